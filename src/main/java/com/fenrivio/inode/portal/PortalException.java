/*
 * Unchecked exception that carries an int error code and a message string, so callers are not
 * forced to declare it.
 */
package com.fenrivio.inode.portal;

public class PortalException extends RuntimeException {

	private static final long serialVersionUID = 4115868293252211677L;

	private String errorMsg = "";

	private int errorCode;
	
	public PortalException(int errorCode)
	{
		this.errorCode = errorCode;
		this.errorMsg = "";
	}

	public PortalException(int errorCode, String errorMsg) {
		super();
		
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}
	
	public PortalException(String errorMsg)
	{
		// Only this constructor passes the text to RuntimeException. With the other two,
		// getMessage() is null, while getErrorMessage() and toString() return errorMsg.
		super(errorMsg);
		this.errorMsg = errorMsg;
	}

	public String getErrorMessage() {
		return errorMsg;
	}
	
	public int getErrorCode() 
	{
		return errorCode;
	}
	
	
	@Override
	public String toString() {

		return getErrorMessage();
	}

	
	
}
