/*
 * Parses a heartbeat reply into a notify code saying whether re-authentication is asked for, an
 * error type with two message texts, and a session timeout.
 */
package com.fenrivio.inode.ead.xml.server;

public class HeartBeatRespond extends ServerMessage
{
	public static final int NOTIFY_TYPE_NONE = 0;
	public static final int NOTIFY_TYPE_REAUTH = 1;
	
	public int notify;
	public int errMsgType = 0;
	public String errMsgZh = "";
	public String errMsgEn = "";
	/**
	 * Stays -1 until a reply carries a non-empty sessionTimeout.
	 */
	public int sessionTimeout = -1;
	
	public HeartBeatRespond()
	{
		notify = NOTIFY_TYPE_NONE;
	}
	
	public void setAttr(String attrName, String attrVal)
	{
		if(attrName == null || attrName.length() == 0)
		{
			return;
		}
		
		if(attrName.equals("action"))
		{
			if(attrVal.length() > 0)
			{
				// Any non-empty action other than "reauth" resets notify to NOTIFY_TYPE_NONE, so a
				// later action cancels an earlier reauth request.
				if(attrVal.equals("reauth"))
				{
					notify = NOTIFY_TYPE_REAUTH;
				}
				else
				{
					notify = NOTIFY_TYPE_NONE;
				}
			}
		}
		else if(attrName.equals("errMsgType"))
		{
			if(attrVal.length() > 0)
			{
				// Non-numeric text here or in sessionTimeout makes Integer.parseInt throw
				// NumberFormatException.
				errMsgType = Integer.parseInt(attrVal);
			}
		}
		else if(attrName.equals("errMsgZh"))
		{
			if(attrVal.length() > 0)
			{
				errMsgZh = attrVal;
			}
		}
		else if(attrName.equals("errMsgEn"))
		{
			if(attrVal.length() > 0)
			{
				errMsgEn = attrVal;
			}
		}

		if (attrName.equals("sessionTimeout"))
		{
			if (attrVal.length() > 0)
			{
				sessionTimeout = Integer.parseInt(attrVal);
			}
		}
	}
}
