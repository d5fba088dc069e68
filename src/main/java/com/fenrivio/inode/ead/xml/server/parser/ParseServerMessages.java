/*
 * Turns a server message into its typed object: the type code picks the class, and each item
 * element in the text becomes one setAttr call. Names and values are unescaped before being
 * stored, and the raw text is kept too.
 */
package com.fenrivio.inode.ead.xml.server.parser;

import com.fenrivio.inode.ead.xml.MessageType;
import com.fenrivio.inode.ead.xml.client.MonitorResult;
import com.fenrivio.inode.ead.xml.server.ChangePwdResp;
import com.fenrivio.inode.ead.xml.server.CheckFail;
import com.fenrivio.inode.ead.xml.server.CheckList;
import com.fenrivio.inode.ead.xml.server.CheckSuccess;
import com.fenrivio.inode.ead.xml.server.ErrNotice;
import com.fenrivio.inode.ead.xml.server.HeartBeatRespond;
import com.fenrivio.inode.ead.xml.server.Inform;
import com.fenrivio.inode.ead.xml.server.ServerMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析服务器下发的xml报文：<data><i n="name">value</i>...</data>
 */
public class ParseServerMessages {

	/**
	 * Group 1 is the quoted name and group 2 the value; DOTALL lets a value span lines, and the
	 * lazy match ends each value at the first closing tag.
	 */
	private static final Pattern ITEM = Pattern.compile("<i n=\"([^\"]*)\">(.*?)</i>", Pattern.DOTALL);

	/**
	 * Returns the message that the type stands for, filled item by item; null for an unknown
	 * type or a text without <data>.
	 */
	public ServerMessage parserServerMessage(short type, String xml) {
		ServerMessage message;
		// The type is checked before the text, so an unknown type gives null even when the XML is
		// valid; both inform codes give an Inform.
		switch (type) {
		case MessageType.SEC_CHECK_LIST: message = new CheckList(); break;
		case MessageType.SEC_CHCK_SUCCESS: message = new CheckSuccess(); break;
		case MessageType.SEC_CHECK_FAIL: message = new CheckFail(); break;
		case MessageType.SEC_MONITOR_RESPOND: message = new ServerMessage(); break;
		case MessageType.SEC_MONITOR_RESULT: message = new MonitorResult(); break;
		case MessageType.SEC_ERR_NOTICE: message = new ErrNotice(); break;
		case MessageType.SEC_HEARTBEAT_RESPOND: message = new HeartBeatRespond(); break;
		case MessageType.SEC_CHGPASSWD_RESULT: message = new ChangePwdResp(); break;
		case MessageType.SEC_INFORM_NEED_RR:
		case MessageType.SEC_INFORM: message = new Inform(); break;
		default: return null;
		}
		if (xml == null || xml.indexOf("<data>") < 0) {
			return null;
		}
		message.setXml(xml);
		Matcher matcher = ITEM.matcher(xml);
		// Items are passed in document order, so a name that appears twice reaches setAttr twice.
		while (matcher.find()) {
			message.setAttr(unshift(matcher.group(1)), unshift(matcher.group(2)));
		}
		return message;
	}

	/**
	 * Undoes XmlFormatter.shiftString; &amp; goes last.
	 */
	private static String unshift(String str) {
		// &amp; is replaced last so an escaped entity survives: &amp;lt; becomes &lt;, not <.
		return str.replace("&lt;", "<").replace("&gt;", ">").replace("&#034;", "\"")
				.replace("&#039;", "'").replace("&amp;", "&");
	}
}
