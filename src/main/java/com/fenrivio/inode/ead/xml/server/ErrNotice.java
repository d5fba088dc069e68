/*
 * Reads a server error notice, turning its errorType attribute into an int code.
 */
package com.fenrivio.inode.ead.xml.server;

public class ErrNotice extends ServerMessage
{
	public static final int USER_NOT_ONLINE = 1;

	private int errorType = 0;

	public int getErrorType() {
		return errorType;
	}


	public void setAttr(String attrName, String attrVal)
	{
		if(attrName == null || attrName.length() == 0)
			return;
		if(attrName.equals("errorType"))
		{
			if(attrVal.length() > 0)
			{
				// Only "userNotOnline" is recognised; any other value leaves errorType as it was,
				// 0 by default.
				if(attrVal.equals("userNotOnline"))
				{
					errorType = USER_NOT_ONLINE;
				}
			}
		}
	}
}
