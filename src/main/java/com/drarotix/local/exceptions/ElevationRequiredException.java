/*
 * Checked exception for elevation being required; toString gives a fixed text.
 */
package com.drarotix.local.exceptions;

public class ElevationRequiredException extends DRAROTIXException {
  private static final long serialVersionUID = 1L;

  public String toString() {
    return "Elevation Required";
  }
}
