package com.fenrivio.inode.ead.xml;

/**
 * the message type codes of the datagram
 */
public class MessageType {

	/**
	 * Codes run 0x01 to 0x0A, 0x10 to 0x14, 0x31, 0x32 and 0xA0 to 0xA2; 0x05 has no constant
	 * here.
	 */
	public final static short SEC_NONE = 0x00;

	public final static short SEC_START 
		= 0x01;
	//tell the client to start an security check
	
	public final static short SEC_CHECK_LIST
		= 0x02;
	//the security check list sent to client after SEC_START

	public final static short SEC_CHECK_RESULT
	    = 0x03;
	//the check result returned by client

	public final static short SEC_CHCK_SUCCESS
	    = 0x04;
	//the check success.

    public final static short SEC_CHECK_FAIL
	    = 0x06;

    public final static short SEC_MONITOR_REPORT
	    = 0x07;

    public final static short SEC_MONITOR_RESPOND
	    = 0x08;

    public final static short SEC_REQUEST_ISOLATION
	    = 0x09;

    public final static short SEC_MONITOR_RESULT
	    = 0x0A;

    public final static short SEC_ERR_NOTICE
	    = 0x10;
	
	public final static short SEC_HEARTBEAT
		= 0x11;
	
	public final static short SEC_HEARTBEAT_RESPOND
		= 0x12;

	public final static short SEC_OFFLINE
		= 0x13;
	
	public final static short SEC_OFFLINE_RESPOND
		= 0x14;
	
	public final static short SEC_CHANGE_PASSWORD
		= 0x31;
	
	public  final static short SEC_CHGPASSWD_RESULT
		= 0x32;

	/**
	 * 0xA0 is 160, which still fits a short, and it anchors the two inform codes below.
	 */
	public  final static short SEC_INFORM_NEED_RR
		= 0xA0;
		
	/**
	 * Derived from SEC_INFORM_NEED_RR so the inform codes stay consecutive: 0xA0 + 1 = 0xA1, and +
	 * 2 below gives 0xA2.
	 */
	public final static short SEC_INFORM_RR//0xA1
		= SEC_INFORM_NEED_RR + 1;

	public final static short SEC_INFORM//0xA2
		= SEC_INFORM_NEED_RR + 2;

}
