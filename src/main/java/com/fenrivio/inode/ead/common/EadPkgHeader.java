/*
 * Holds the fixed 28-byte EAD header as public mutable fields. EadPkgCreator fills and serialises
 * them, and EadPkgParser fills them while reading. Field order and widths match the layout drawn
 * below (4+2+16+4+2 bytes).
 */
package com.fenrivio.inode.ead.common;

/**
 * 
 * EAD包头结构<br>
 * 
 * 28字节包头<br>
 * 
 * <pre>
 * |-  4 -|-  2 -|-   16  -|-   4   -|-  2 -|-   N -|
 * +------+------+---------+--------+------+-------+
 * |EADhead|bodylan|checknum|msgid|msgtype|msgbody|
 * +------+------+---------+--------+------+-------+
 * </pre>
 * 
 */
public class EadPkgHeader {
	
	/**<b>EAD包头大小（28字节）</b>*/
	final public static int EAD_PKG_HEADER_LEN = 28;
	
	
/*/
 ***********************************************************************************************************
**************************			Field Area				*************************************
 ***********************************************************************************************************
*/	
	/**EAD包头标识*/
	public int msgHead = 0;
	
	/**数据体长度，包括包头长度*/
	public short msgLen = 0;
	
	/**EAD包检查字节*/
	final static private int CHECKSUM_LEN = 16;
	/**
	 * Sixteen bytes, the size of an MD5 digest, which brings the header to 28 bytes; combinePkg
	 * writes this array unchanged.
	 */
	public byte[] checkSum = new byte[CHECKSUM_LEN];
	
	/**EAD包信息ID*/
	public int msgID = 0;
	
	/**EAD消息类型*/
	public short msgType = 0;

	
	/**
	 * 构造函数，创建一个EAD空包实例
	 *
	 */
	public EadPkgHeader(){
		// Zeroes the checksum so a fresh header serialises with the blank digest field that the
		// MD5 calculation on both sides expects.
		for(int i = 0; i<checkSum.length; i++)
			checkSum[i] = 0;
		
		msgID = 0;
		
		msgType = 0;
	}
	
	
	
}
