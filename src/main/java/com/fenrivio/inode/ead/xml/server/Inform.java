/*
 * Parses a server notification into a type, offline or inform, plus its message text, both read
 * through getters.
 */
package com.fenrivio.inode.ead.xml.server;

public class Inform extends ServerMessage
{
	public static final int NOTIFY_TYPE_OFFLINE = 1;
	public static final int NOTIFY_TYPE_INFORM = 2;
	
	/**
	 * Stays NOTIFY_TYPE_INFORM unless a notifyType of "offline" arrives.
	 */
	private int notifyType = NOTIFY_TYPE_INFORM;
	private String notifyMessage = "";
	
	public Inform()
	{
		
	}
	
	public int getNotifyType() {
		return notifyType;
	}


	public String getNotifyMessage() {
		return notifyMessage;
	}
	
	public void setAttr(String attrName, String attrVal)
	{
		if(attrName == null || attrName.length() == 0)
			return;
		if(attrName.equals("notifyType"))
		{
			if(attrVal.length() > 0)
			{
				// Values other than "offline" and "inform" keep the current type, so an unknown
				// word does not undo an earlier offline.
				if(attrVal.equals("offline"))
				{
					notifyType = NOTIFY_TYPE_OFFLINE;
				}
				else if(attrVal.equals("inform"))
				{
					notifyType = NOTIFY_TYPE_INFORM;
				}
			}
		} else if(attrName.equals("notifyMessage"))
		{
			if(attrVal.length() > 0)
				notifyMessage = attrVal;
		}
	}
}
