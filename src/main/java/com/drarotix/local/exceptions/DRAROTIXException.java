/*
 * Checked base exception that the other library exceptions extend; toString returns a fixed label.
 */
package com.drarotix.local.exceptions;

public class DRAROTIXException extends Exception {
	private static final long serialVersionUID = 1L;

	public String toString() {
    return "DRAROTIX Exception";
  }
}
