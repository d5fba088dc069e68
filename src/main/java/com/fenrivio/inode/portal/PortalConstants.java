/*
 * Holds the fixed numbers of a portal protocol: port numbers, header and buffer sizes, version
 * bytes, packet type codes, result codes, attribute type ids, heartbeat and connection states, and
 * default quick-auth strings. getAttrsByByte turns an attribute id back into its constant name for
 * log text. Attribute ids, packet codes and result codes are separate number spaces that overlap.
 * For example, 100 is both CODE_PP_LOGIN_REQUEST and EX_ATTR_USER_ID, so a number means something
 * only once you know which field it came from.
 */
package com.fenrivio.inode.portal;

public class PortalConstants {

	/**
	 * These are compile-time constants, so javac copies their values into every class that uses
	 * them, and changing one means recompiling those classes too.
	 */
	public static final int PORTAL_KERNEL_PORT = 50100;

	public static final int PORTAL_TRANSFER_PORT = 50200;

	/**
	 * The 32 bytes are the 16-byte header followed by the 16-byte authenticator slot, the layout
	 * composePacket writes. A packet with no attributes is exactly 32 bytes long.
	 */
	public static final int MIN_PACKET_BUF_LEN = 32;

	/**
	 * header length
	 */
	public static final int HEADER_LEN = 16;

	/**
	 * 16 bytes is the length of an MD5 digest, which composePacket writes into the slot at offset
	 * 16 (32 - 16).
	 */
	public static final int AUTHENTICATOR_LEN = 16;

	//portal version
	public static final byte PORTAL_VERSION_UNKNOWN = (byte) 0xCC;

	/**
	 * Candidate values for the version byte, which composePacket writes as byte 0 of the packet.
	 * The 0xCC above marks an unknown version.
	 */
	public static final byte PORTAL_VERSION_10 = 0x01;

	public static final byte PORTAL_VERSION_20 = 0x02;

	public static final byte PORTAL_VERSION_22 = 0x12;

	// packet code

	public static final int CODE_PP_PWD = 98;

	public static final int CODE_PP_PWD_ACK = 99;

	/**
	 * Most request codes pair with a response code one higher: LOGIN_REQUEST 100 pairs with
	 * LOGIN_RESPONSE 101, and likewise 98/99, 102/103, 104/105, 110/111 and 116/117. PORTAL_NTF
	 * 118 has no partner, and 119 pairs with 120. writeLog switches on these values.
	 */
	public static final int CODE_PP_LOGIN_REQUEST = 100;

	public static final int CODE_PP_LOGIN_RESPONSE = 101;

	public static final int CODE_PP_LOGOUT_REQUEST = 102;

	public static final int CODE_PP_LOGOUT_RESPONSE = 103;

	public static final int CODE_PP_HANDSHAKE = 104;

	public static final int CODE_PP_HANDSHAKE_RESPONSE = 105;

	public static final int CODE_PP_DOMAIN_REQUEST = 110;
	
	public static final int CODE_PP_DOMAIN_RESPONES = 111;
	
	public static final int CODE_PP_NTF_USERDISCOVER = 116;
	
	public static final int CODE_PP_USERDISCOVER_RESPONSE = 117;
	
	public static final int CODE_PP_PORTAL_NTF = 118;
	
	public static final int CODE_PP_PORTAL_USER_CUSTOM_INFO = 119;
	
	public static final int CODE_PP_PORTAL_USER_CUSTOM_INFO_RESPONSE = 120;

	/**
	 * Result bytes for the header error field at offset 14. They are declared out of numeric order
	 * (3 comes before 2), and no value 5 is defined.
	 */
	public static final byte CODE_SUCCESS = 0x0;

	public static final byte CODE_REJECT = 0x1;

	public static final byte CODE_USER_IS_AUTHING = 0x3;

	public static final byte CODE_CONN_ALR_EXIST = 0x2;
	
	public static final byte CODE_FAIL = 0x4;

	/**
	 * The logout codes below reuse the values 0 to 3 with different meanings; for example, 2 is
	 * CODE_CONN_ALR_EXIST here but CODE_LOGOUT_FAIL there. Read the byte according to the packet
	 * it came in.
	 */
	public static final byte CODE_CLIENT_CHECK_FAIL = (byte) 0x6;
	
	//logout below
	public static final byte CODE_LOGOUT_REJECT = 0x1;
	//fail
	public static final byte CODE_LOGOUT_FAIL = 0x2;
	//already logout
	public static final byte CODE_LOGOUT_ALR_COMPLETE = 0x3;
	//logout success
	public static final byte CODE_LOGOUT_SUCCESS = 0x0;

	/**
	 * Of the ATTR_* ids, getAttrsByByte names only ATTR_RELAY_MESSAGE. The ids 10, 34 to 39 and 41
	 * map to null.
	 */
	public static final int ATTR_PORTAL_BAS_IP = 10;

	public static final int ATTR_RELAY_MESSAGE = 33;

	public static final int ATTR_PORTAL_SRV_IP = 34;

	public static final int ATTR_PORTAL_SRV_PORT = 35;

	public static final int ATTR_NOTIFICATION = 36;
	
	public static final int ATTR_DEVICE_IP = 37;
	
	public static final int ATTR_DEVICE_STARTTIME = 38;
	
	public static final int ATTR_DEVICE_UPLINK_IP = 39;

	public static final int ATTR_EVENT_SEQ_ID = 41;

	public static final byte AUTH_TYPE_CHAP = 0x00;

	public static final byte AUTH_TYPE_PAP = 0x01;	

	/**
	 * The EX_HEAD_* ids 80 to 91 are named in the same order as the header fields composePacket
	 * writes, from version through authenticator.
	 */
	public static final int EX_HEAD_VERSION = 80;

	public static final int EX_HEAD_PKT_TYPE = 81;

	public static final int EX_HEAD_CHAP_PAP = 82;

	public static final int EX_HEAD_RESERVED = 83;

	public static final int EX_HEAD_SERIAL_NO = 84;

	public static final int EX_HEAD_REQ_ID0 = 85;

	public static final int EX_HEAD_REQ_ID1 = 86;

	public static final int EX_HEAD_USER_IP = 87;

	public static final int EX_HEAD_USER_PORT = 88;

	public static final int EX_HEAD_ERR_CODE = 89;

	public static final int EX_HEAD_ATTR_NUM = 90;

	public static final int EX_HEAD_AUTHENTICATOR = 91;

	/**
	 * addAttr casts an attribute type to a byte. Every EX_ATTR id here is at most 127, so the type
	 * byte on the wire stays non-negative.
	 */
	public static final int EX_ATTR_NOTIFY_MESSAGE_ZH = 92;

	public static final int EX_ATTR_NOTIFY_MESSAGE_EN = 93;

	public static final int EX_ATTR_PORTAL_URL = 94;

	public static final int EX_ATTR_USER_SELF_SERVICE_URL = 95;

	public static final int EX_ATTR_HEARTBEAT_TYPE = 96;

	public static final int EX_ATTR_PORTAL_SERVER_ADDR = 97;

	public static final int EX_ATTR_PORTAL_SERVER_PORT = 98;

	public static final int EX_ATTR_DEVICE_IP2FLAG = 99;

	public static final int EX_ATTR_USER_ID = 100;

	public static final int EX_ATTR_USER_NAME = 101;

	public static final int EX_ATTR_USER_PASSWORD = 102;

	public static final int EX_ATTR_PRIVATE_IP_ADDRESS = 103;

	public static final int EX_ATTR_PUBLIC_IP_ADDRESS = 104;

	public static final int EX_ATTR_NAT_TYPE = 105;

	public static final int EX_ATTR_PROTOCAL_TYPE = 106;

	public static final int EX_ATTR_LOGIN_LANGUAGE = 107;

	public static final int EX_ATTR_NEED_NAME = 108;

	public static final int EX_ATTR_HANDSHAKE_DELAY = 109;

	public static final int EX_ATTR_LOGIN_FRONTPAGE = 110;

	public static final int EX_ATTR_BEAT_STATUS = 111;
	
	public static final int EX_ATTR_PORTAL_VERSION = 112;
	
	public static final int EX_ATTR_START_TIME = 113;
	
	public static final int EX_ATTR_USER_PORT_NO = 114;
	
	public static final int EX_ATTR_FAILURE_REASON = 115;

	public static final int EX_ATTR_LOGIN_TIMEOUT = 116;
	
	public static final int EX_ATTR_LOGOUT_TIMEOUT = 117;
	
	public static final int EX_ATTR_FRESH_USER = 118;
	
	public static final int EX_ATTR_HANDSHAKE_OVERTIME = 119;
	
	public static final int EX_ATTR_IP_CONFIG = 120;
	
	public static final int EX_ATTR_USER_MAC = 121;
	
	public static final int EX_ATTR_TIME_STAMP = 122;
	
	public static final int EX_ATTR_DHCP_DELAY = 123;
	
	public static final int EX_ATTR_DHCP_TIMES = 124;
	
	public static final int EX_ATTR_USER_STATUS = 125;
	
	/**
	 * The PKT_ERR_CODE_* values 124 to 126 equal EX_ATTR_DHCP_TIMES, EX_ATTR_USER_STATUS and
	 * EX_ATTR_OLD_PRIVATE_IP. Because of this, getAttrsByByte(126) returns
	 * "EX_ATTR_OLD_PRIVATE_IP".
	 */
	public static final int PKT_ERR_CODE_DOMAIN_FAILURE = 126;
	
	public static final int PKT_ERR_CODE_USERINFO_ERROR = 125;
	
	public static final int PKT_ERR_CODE_NETWORK_ERROR = 124;
	
	public static final int EX_ATTR_OLD_PRIVATE_IP = 126;
	
	public static final int EX_ATTR_OLD_PUBLIC_IP = 127;
			
	
	
	/**
	 * 0x7F is 127, the same number as EX_ATTR_OLD_PUBLIC_IP.
	 */
	public static final int PKT_ERR_CODE_SYSTEM_READY_STOP = 0x7F;

	/**
	 * A lower block of extended ids, declared out of order: 55, 56, 58 to 63 and 79. No 57 is
	 * defined.
	 */
	public static final int EX_ATTR_SHARE_KEY = 59;

	public static final int EX_ATTR_BAS_IP = 58;

	public static final int EX_ATTR_ENCRYPT_FLAG = 55;

	public static final int EX_ATTR_SERVER_TYPE_ID = 60;

	public static final int EX_ATTR_SERVER_TYPE_DESC = 61;

	public static final int EX_ATTR_EAD_AGENT_IP = 62;

	public static final int EX_ATTR_EAD_AGENT_PORT = 63;

	public static final int EX_ATTR_ENCRYPT_ENABLE = 56;
	
	public static final int EX_ATTR_USERIP_ADDRESS = 79;

	public static final byte EX_ATTR_SERVER_TYPE_DEFAULT = (byte) 'G'; // "G"
	// is
	// default
	// server
	// type

	public static final int PKT_ATTRIBUTE_BUFFER_MAX_LEN = 1368;

	public static final int CLIENT_HEART_BEAT_TYPE = 1;

	/**
	 * Heartbeat status bytes 0 to 5, with 0 meaning normal.
	 */
	public static final byte BEAT_CLOSE_WINDOW = 0x1;

	public static final byte BEAT_DEVICE_LOGOUT = 0x2;

	public static final byte BEAT_NORMAL = 0x0;

	public static final byte BEAT_ABNORMAL = 0x3;

	public static final byte BEAT_REGECT = 0x4;

	public static final byte BEAT_TIMEOUT = 0x5;

	/**
	 * Two-state send flag, 0 for waiting and 1 for sending.
	 */
	public static final int HEARTBEAT_WAIT_SEND = 0;

	public static final int HEARTBEAT_IS_SENDING = 1;
	
	/**
	 * Connection states numbered 0 to 3 in the order offline, go-on, online, go-down.
	 */
	public static final int CO_OFFLINE = 0;
	
	public static final int CO_GOON = 1;
	
	public static final int CO_ONLINE = 2;
	
	public static final int CO_GODOWN = 3;
	
	/**
	 * The two ip-config values are the opposites +1 and -1, so sign alone separates them.
	 */
	public static final int IPCONFIG_IP2_PNP = 1;
	
	public static final int IPCONFIG_IP2_NPNP = -1;
	
	public static final String QUICKAUTH_USERNAME_DEFAULT = "anonymous";
	
	public static final String QUICKAUTH_USERPWD_DEFAULT = "QUICKAUTH_DEFAULT_PASSWORD";
	
	
	/**
	 * Maps an attribute id to its constant's name so addAttr can label log lines. For example, 101
	 * gives "EX_ATTR_USER_NAME", while 10 and any id not listed give null. addAttr appends that
	 * null through StringBuilder, which writes the text "null".
	 */
	public static String getAttrsByByte(int attr){
		String str = null;
		// Case labels must be distinct constants. Adding a name whose value is already a case,
		// such as PKT_ERR_CODE_USERINFO_ERROR (125), would not compile.
		switch(attr){
			case ATTR_RELAY_MESSAGE: str="ATTR_RELAY_MESSAGE";break;
			case EX_HEAD_VERSION: str="EX_HEAD_VERSION";break;
			case EX_HEAD_PKT_TYPE: str="EX_HEAD_PKT_TYPE";break;
			case EX_HEAD_CHAP_PAP: str="EX_HEAD_CHAP_PAP";break;
			case EX_HEAD_RESERVED: str="EX_HEAD_RESERVED";break;
			case EX_HEAD_SERIAL_NO: str="EX_HEAD_SERIAL_NO";break;
			case EX_HEAD_REQ_ID0: str="EX_HEAD_REQ_ID0";break;
			case EX_HEAD_REQ_ID1: str="EX_HEAD_REQ_ID1";break;
			case EX_HEAD_USER_IP: str="EX_HEAD_USER_IP";break;
			case EX_HEAD_USER_PORT: str="EX_HEAD_USER_PORT";break;
			case EX_HEAD_ERR_CODE: str="EX_HEAD_ERR_CODE";break;
			case EX_HEAD_ATTR_NUM: str="EX_HEAD_ATTR_NUM";break;
			case EX_HEAD_AUTHENTICATOR: str="EX_HEAD_AUTHENTICATOR";break;
			case EX_ATTR_NOTIFY_MESSAGE_ZH: str="EX_ATTR_NOTIFY_MESSAGE_ZH";break;
			case EX_ATTR_NOTIFY_MESSAGE_EN: str="EX_ATTR_NOTIFY_MESSAGE_EN";break;
			case EX_ATTR_PORTAL_URL: str="EX_ATTR_PORTAL_URL";break;
			case EX_ATTR_USER_SELF_SERVICE_URL: str="EX_ATTR_USER_SELF_SERVICE_URL";break;
			case EX_ATTR_HEARTBEAT_TYPE: str="EX_ATTR_HEARTBEAT_TYPE";break;
			case EX_ATTR_PORTAL_SERVER_ADDR: str="EX_ATTR_PORTAL_SERVER_ADDR";break;
			case EX_ATTR_PORTAL_SERVER_PORT: str="EX_ATTR_PORTAL_SERVER_PORT";break;
			case EX_ATTR_DEVICE_IP2FLAG: str="EX_ATTR_DEVICE_IP2FLAG";break;
			case EX_ATTR_USER_ID: str="EX_ATTR_USER_ID";break;
			case EX_ATTR_USER_NAME: str="EX_ATTR_USER_NAME";break;
			case EX_ATTR_USER_PASSWORD: str="EX_ATTR_USER_PASSWORD";break;
			case EX_ATTR_PRIVATE_IP_ADDRESS: str="EX_ATTR_PRIVATE_IP_ADDRESS";break;
			case EX_ATTR_PUBLIC_IP_ADDRESS: str="EX_ATTR_PUBLIC_IP_ADDRESS";break;
			case EX_ATTR_NAT_TYPE: str="EX_ATTR_NAT_TYPE";break;
			case EX_ATTR_PROTOCAL_TYPE: str="EX_ATTR_PROTOCAL_TYPE";break;
			case EX_ATTR_LOGIN_LANGUAGE: str="EX_ATTR_LOGIN_LANGUAGE";break;
			case EX_ATTR_NEED_NAME: str="EX_ATTR_NEED_NAME";break;
			case EX_ATTR_HANDSHAKE_DELAY: str="EX_ATTR_HANDSHAKE_DELAY";break;
			case EX_ATTR_LOGIN_FRONTPAGE: str="EX_ATTR_LOGIN_FRONTPAGE";break;
			case EX_ATTR_BEAT_STATUS: str="EX_ATTR_BEAT_STATUS";break;
			case EX_ATTR_PORTAL_VERSION: str="EX_ATTR_PORTAL_VERSION";break;
			case EX_ATTR_START_TIME: str="EX_ATTR_START_TIME";break;
			case EX_ATTR_USER_PORT_NO: str="EX_ATTR_USER_PORT_NO";break;
			case EX_ATTR_FAILURE_REASON: str="EX_ATTR_FAILURE_REASON";break;
			case EX_ATTR_LOGIN_TIMEOUT: str="EX_ATTR_LOGIN_TIMEOUT";break;
			case EX_ATTR_LOGOUT_TIMEOUT: str="EX_ATTR_LOGOUT_TIMEOUT";break;
			case EX_ATTR_FRESH_USER: str="EX_ATTR_FRESH_USER";break;
			case EX_ATTR_HANDSHAKE_OVERTIME: str="EX_ATTR_HANDSHAKE_OVERTIME";break;
			case EX_ATTR_IP_CONFIG: str="EX_ATTR_IP_CONFIG";break;
			case EX_ATTR_USER_MAC: str="EX_ATTR_USER_MAC";break;
			case EX_ATTR_TIME_STAMP: str="EX_ATTR_TIME_STAMP";break;
			case EX_ATTR_DHCP_DELAY: str="EX_ATTR_DHCP_DELAY";break;
			case EX_ATTR_DHCP_TIMES: str="EX_ATTR_DHCP_TIMES";break;
			case EX_ATTR_USER_STATUS: str="EX_ATTR_USER_STATUS";break;
			case EX_ATTR_OLD_PRIVATE_IP: str="EX_ATTR_OLD_PRIVATE_IP";break;
			case EX_ATTR_OLD_PUBLIC_IP: str="EX_ATTR_OLD_PUBLIC_IP";break;
			case EX_ATTR_SHARE_KEY: str="EX_ATTR_SHARE_KEY";break;
	        case EX_ATTR_BAS_IP: str="EX_ATTR_BAS_IP"; break;
	        case EX_ATTR_ENCRYPT_FLAG: str="EX_ATTR_ENCRYPT_FLAG";break;
	        case EX_ATTR_SERVER_TYPE_ID: str="EX_ATTR_SERVER_TYPE_ID";break;
	        case EX_ATTR_SERVER_TYPE_DESC: str="EX_ATTR_SERVER_TYPE_DESC";break;
	        case EX_ATTR_EAD_AGENT_IP: str="EX_ATTR_EAD_AGENT_IP";break;
	        case EX_ATTR_EAD_AGENT_PORT: str="EX_ATTR_EAD_AGENT_PORT";break;
	        case EX_ATTR_ENCRYPT_ENABLE: str="EX_ATTR_ENCRYPT_ENABLE";break;
	        case EX_ATTR_USERIP_ADDRESS: str="EX_ATTR_USERIP_ADDRESS";break;
		}
		return str;
	}
}
