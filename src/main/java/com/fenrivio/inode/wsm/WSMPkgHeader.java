/*
 * Holds a WSM packet header's version, type and attribute count, each one signed byte set once in
 * the constructor.
 */
package com.fenrivio.inode.wsm;

/**
 * WSM报文头：版本、类型、属性个数
 */
public class WSMPkgHeader {
	private byte version;
	private byte type;
	private byte attrNum;

	public WSMPkgHeader(byte version, byte type, byte attrNum) {
		this.version = version;
		this.type = type;
		this.attrNum = attrNum;
	}

	public byte getVersion() {
		return version;
	}

	public byte getType() {
		return type;
	}

	public byte getAttrNum() {
		return attrNum;
	}
}
