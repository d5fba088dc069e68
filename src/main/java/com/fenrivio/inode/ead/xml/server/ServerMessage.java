/*
 * Base for server messages: setAttr ignores every attribute, and toXML returns the inherited
 * xmlMsg with a line break after each closing i tag.
 */
package com.fenrivio.inode.ead.xml.server;

import com.fenrivio.inode.ead.xml.XmlMessage;

public class ServerMessage extends XmlMessage
{	
	public String toXML()
	{
		// Writes back into xmlMsg, so each further call adds another line break after every such
		// tag.
		xmlMsg = xmlMsg.replaceAll("</i>", "</i>\n");
		return xmlMsg;
	}

	public void setAttr(String attrName, String attrVal)
	{
		
	}
	
}
