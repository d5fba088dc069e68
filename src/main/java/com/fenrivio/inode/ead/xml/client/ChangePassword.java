/*
 * Builds the XML body of a change-password request: the inherited ClientMessage fields, then
 * newPassword and oldPassword as escaped elements, all inside one data element.
 */
package com.fenrivio.inode.ead.xml.client;

import com.fenrivio.inode.ead.xml.XmlFormatter;

/****************************************************************
 * ChangePassword datagram sent by inode client
 ****************************************************************/
public class ChangePassword extends ClientMessage
{
	/**
	 * Both passwords default to empty, so an unset one gives an empty element rather than the text
	 * null.
	 */
	private String newPassword = "";
	private String oldPassword = "";

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	/**
	 * The identity fields, then the new and the old password, inside <data>.
	 */
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<data>\n");

		sb.append(super.toXML());
		// shiftString escapes the value so that characters such as < or & in a password can't
		// break the markup.
		sb.append(XmlFormatter.formatElement("newPassword", XmlFormatter.shiftString(newPassword)));
		sb.append(XmlFormatter.formatElement("oldPassword", XmlFormatter.shiftString(oldPassword)));

		sb.append("</data>\n");
		return sb.toString();
	}
}
