/*
 * Carries the user name, hardware address and optional event sequence ID that client messages
 * share, and renders them as the leading elements of a message body. Subclasses call super.toXML()
 * inside their own <data> wrapper.
 */
package com.fenrivio.inode.ead.xml.client;

import com.fenrivio.inode.ead.xml.XmlFormatter;
import com.fenrivio.inode.ead.xml.XmlMessage;

/**
 * the base class of the messages sent by inode client
 */
public class ClientMessage extends XmlMessage {
	private String userName;
	private String hwAddr;
        private String eventSeqID;
	
	/**
	 * Leaves eventSeqID null, so toXML omits that element.
	 */
	public ClientMessage(String s_username, String s_hwAddr) {
		this.userName = s_username;
		this.hwAddr = s_hwAddr;
	}

        public ClientMessage(String s_userName, String s_hwAddr, String s_eventSeqId) {
                this.userName = s_userName;
                this.hwAddr = s_hwAddr;
                this.eventSeqID = s_eventSeqId;
        }
		
    	/**
    	 * Starts with empty strings, so toXML emits empty userName and hwAddr elements and no
    	 * eventSeqID.
    	 */
    	public ClientMessage() {
    	    userName = "";
            hwAddr = "";
            eventSeqID = "";
    	}
	
	public String getUserName() {
	    return userName;
	}
	
	public void setUserName(String username) {
	    this.userName = username;
	}
    
    public String getHwAddr() {
		return hwAddr;
	}

	public void setHwAddr(String h) {
		this.hwAddr = h;
	}
	
    public String getEventSeqID() {
                return eventSeqID;
        }

    public void setEventSeqID(String e) {
        this.eventSeqID = e;
    }
	
	
	/*
	 * 转换成字符串; 有一些数据要shift转义, 对象类型会依据本xml 模板的对应规则shift转义
	 */
	public String toXML() {
		// userName and hwAddr are always written; shiftString turns null into "", which gives an
		// element with no text.
		StringBuffer sb = new StringBuffer();
		
		//用户名称
		sb.append(XmlFormatter.formatElement("userName", XmlFormatter.shiftString(userName)));
		// MAC
		sb.append(XmlFormatter.formatElement("hwAddr", XmlFormatter.shiftString(hwAddr)));
        // If eventSeqID is set
		if(eventSeqID != null && eventSeqID.length() > 0) {
            sb.append(XmlFormatter.formatElement("eventSeqID", XmlFormatter.shiftString(eventSeqID)));
		}
		
		return sb.toString();
	}
	
	/**
	 * 解析xml data; always succeeds
	 */
	public boolean parseXML(String xmlData) {
		return true;
	}

}
