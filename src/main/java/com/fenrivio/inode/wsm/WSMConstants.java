/*
 * Protocol constants shared by the packet builder, the parser and the TLV encoders. A packet
 * starts with a 16-byte header whose first byte holds the version, second byte the type and last
 * byte the attribute count. A 16-byte authenticator follows, so any packet is at least 32 bytes.
 * Attributes come after that as a type byte, a length byte and the value, except container items,
 * which use a two-byte length. The string names pair with the numeric TYPE_ codes, and the two
 * message fields point to app string resources.
 */
package com.fenrivio.inode.wsm;

import com.fenrivio.inode.R;

public class WSMConstants {
	/**
	 * ---HEADER---
	/**/
	public static final int HEADER_LEN = 16;
	public static final int AUTHENTICATOR_LEN = 16;
	
	/**
	 * The minimizeBufferLen of one packet
	 */
	public static final int MIN_PACKET_BUF_LEN = HEADER_LEN + AUTHENTICATOR_LEN;
	
	/**
	 * define the header's packet referenced constants
	 */
	public static final byte VERSION = (byte) 0x00;
	public static final byte WLAN_INFO_REPORT = (byte) 0x01;
	public static final byte CLINET_OFFLINE_CMD = (byte) 0x02;
	public static final byte CLINET_MSG_CMD = (byte) 0x04;
	

	/**
	 * ---ATTRIBUTE---
	/**/
	public static final int WSM_NOTIFY_MSG = R.string.WSM_notify_msg;
	public static final int WSM_OFFLINE_MSG = R.string.WSM_offline_msg;

	public static final String REPORT_INTERVAL = "REPORT_INTERVAL";
	public static final String SAMPLE_TIMESTAMP = "SAMPLE_TIMESTAMP";
	public static final String CONTAINER_ITEM = "CONTAINER_ITEM";
	public static final String AP_BSSID = "AP_BSSID";
	public static final String AP_SSID = "AP_SSID";
	public static final String AP_CHANNEL = "AP_CHANNEL";
	public static final String AP_RSSI = "AP_RSSI";
	public static final String USER_NAME = "USER_NAME";
	public static final String CIENT_MAC_ADDRESS = "CIENT_MAC_ADDRESS";
	public static final String ERROR_CODE = "ERROR_CODE";
	public static final String INFO_MESSAGE= "INFO_MESSAGE";
	
	/**
	 * define the attribute's packet referenced constants
	 */
	public static final byte ATTR_HEAD_LEN = 2;
	/**
	 * Three bytes of overhead: one type byte plus a two-byte length.
	 */
	public static final byte ATTR_CONTAINER_LEN = 3;
	public static final byte TYPE_REPORT_INTERVAL = 3;
	public static final byte TYPE_SAMPLE_TIMESTAMP = 2;
	public static final byte TYPE_CONTAINER_ITEM = 1;
	public static final byte TYPE_AP_BSSID = 33;
	public static final byte TYPE_AP_SSID = 34;
	public static final byte TYPE_AP_CHANNEL = 35;
	public static final byte TYPE_AP_RSSI = 36;
	public static final byte TYPE_USER_NAME = 17;
	public static final byte TYPE_CIENT_MAC_ADDRESS = 18;
	public static final byte TYPE_ERROR_CODE = 60;
	public static final byte TYPE_INFO_MESSAGE = 61;
	
	/**
	 * define a shared key to authenticate the entire packet 
	 */
	public static final String INODE_WSM_SHAREKEY = "WSM_SHARED_KEY_PLACEHOLDER";

}
