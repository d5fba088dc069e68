/*
 * Encodes a user name and a MAC address as two consecutive type-length-value records for WSM
 * packets. Each record is one type byte, then one length byte that counts those two header bytes
 * plus the value, then the value bytes. getLen sizes the buffer to exactly these two records.
 */
package com.fenrivio.inode.wsm;

import com.fenrivio.inode.common.CommonUtil;

public class ConnectionInfo {

	public byte[] USERNAME;
	public byte[] MAC;

	/**
	 * build the connection information
	 * @param userName,the userName
	 * @param MAC,the mac of host computer
	 */
	public ConnectionInfo(String userName, String MAC) {
		this.USERNAME = userName.getBytes();
		this.MAC = CommonUtil.convert(MAC);
	}

	public byte[] toTLVBytes() {
		byte[] content = new byte[getLen()];
		int index = 0;
		
		content[index] = WSMConstants.TYPE_USER_NAME;
		index++;

		// For example, a 5-byte user name gives a length byte of 7.
		content[index] = (byte) (WSMConstants.ATTR_HEAD_LEN + USERNAME.length);
		index++;

		System.arraycopy(USERNAME, 0, content, index, USERNAME.length);
		index += USERNAME.length;

		
		content[index] = WSMConstants.TYPE_CIENT_MAC_ADDRESS;
		index++;

	
		content[index] = (byte) (WSMConstants.ATTR_HEAD_LEN + MAC.length);
		index++;
		
		System.arraycopy(MAC, 0, content, index, MAC.length);
		index += MAC.length;

		return content;
	}

	/**
	 * 
	 * @return The length of The ConnectionInfo instance
	 */
	private int getLen() {
		int len = 0;
		len = len + 2 + 2;
		len += USERNAME.length + MAC.length;
		return len;
	}

}
