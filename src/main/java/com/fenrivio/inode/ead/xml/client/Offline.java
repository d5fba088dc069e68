/*
 * Offline message body: only the ClientMessage identity elements inside a <data>...</data>
 * wrapper.
 */
package com.fenrivio.inode.ead.xml.client;

public class Offline extends ClientMessage {
	public Offline() {
	}
	
	public Offline(String username, String hwaddr, String eventseqid) {
		super(username, hwaddr, eventseqid);
	}
	
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<data>\n");

		sb.append(super.toXML());
		
		sb.append("</data>\n");
		return sb.toString();
	}
}
