/*
 * Holds the fields of a 16-byte portal packet header as public members for the code that encodes
 * and decodes packets. Each constructor first calls initial(), which sets version to 2, userIp to
 * a zeroed 4-byte array and every other field to zero. The constructor then overlays the given
 * type, the error code or another header's values. toString renders the fields and the IPv4
 * address for logging.
 */
package com.fenrivio.inode.portal;

public class PacketHeader {

	/**
	 * Byte count of the fields: 1+1+1+1+2+2+4+2+1+1 = 16.
	 */
	public static final int PACKET_HEADER_LEN = 16;
	
	public byte version;
	public byte type;
	public byte papOrChap;
	public byte reserved;
	public short serialNo;
	public short reqId;
	public byte[] userIp;
	public short userPort;
	public byte errCode;
	public byte attrNum;
	
	public void initial() {
		version = 0x2;
		type = 0x0; 
		papOrChap = 0x0;
		reserved = 0x0;
		serialNo = 0;
		reqId = 0;
		userIp = new byte[4];
		userPort = 0;
		errCode = 0x0;
		attrNum = 0x0;
	}
	
	public PacketHeader() {
		super();
		initial();
	}

	public PacketHeader(byte type) {
		super();
		initial();
		this.type = type;
		this.errCode = 0; 
	}
	
	public PacketHeader(byte type,byte errCode) {
		super();
		initial();
		this.type = type;
		this.errCode = errCode;
	}

	/**
	 * Copies every field, but userIp refers to the same array as in header, so a change to its
	 * bytes shows in both headers.
	 */
	public PacketHeader(PacketHeader header) {
		super();
		initial();
		this.version = header.version;
		this.type = header.type;
		this.papOrChap = header.papOrChap;
		this.reserved = header.reserved;
		this.serialNo = header.serialNo;
		this.reqId = header.reqId;
		this.userIp = header.userIp;
		this.userPort = header.userPort;
		this.errCode = header.errCode;
		this.attrNum = header.attrNum;
	}
	
	@Override
	public String toString(){
		
		String version = "Version: " + this.version + "  ";
		String type = "HeadType: " + this.type + "  ";
		String papOrChap = "PapOrChap " + this.papOrChap + "  ";
		String reserved = "Rsvd: " + this.reserved + "  ";
		String serialNo = "SerioNo: " + this.serialNo + "  ";
		String reqId = "ReqId: " + this.reqId + "  ";
		String userPort = "UserPort: " + this.userPort + "  ";
		String errCode = "ErrCode: " + this.errCode + "  ";
		String attrNum = "AttrNum: " + this.attrNum + "\n";
		
		// Each address byte is masked with 0xff so it prints as 0..255 rather than negative; e.g.
		// byte -64 prints as 192. userIp must hold at least four bytes.
		String inf = "Header:\n" + version + type + papOrChap + reserved + serialNo + reqId + "UserIP: " + (userIp[0] & 0xff) + "." + (userIp[1] & 0xff) + "." + (userIp[2] & 0xff) + "." + (userIp[3] & 0xff) + "  " + userPort + errCode + attrNum;
		
		return inf;
	}
}
