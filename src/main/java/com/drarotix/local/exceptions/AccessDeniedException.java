/*
 * Checked exception for denied access; toString always returns one fixed label.
 */
package com.drarotix.local.exceptions;

public class AccessDeniedException extends DRAROTIXException {
    private static final long serialVersionUID = 1L;

    public String toString() {
    	return "Access Denied";
    }
}
