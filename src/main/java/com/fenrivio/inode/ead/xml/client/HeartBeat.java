/*
 * Heartbeat message body: only the ClientMessage identity elements, wrapped in <data>...</data>.
 * The no-argument constructor leaves those fields as empty strings.
 */
package com.fenrivio.inode.ead.xml.client;

/****************************************************************
 * HeartBeat datagram sent by inode client
 ****************************************************************/
public class HeartBeat extends ClientMessage
{
	public HeartBeat() {
	}
	
	public HeartBeat(String username, String hwaddr, String eventseqid) {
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
