/*
 * Holds one WSM packet, either as raw received bytes or as a header plus attributes waiting to be
 * serialised. Plain attributes go into a map keyed by type and container items into an ordered
 * list. Each add grows length, which toBytes later uses as the buffer size. toBytes returns the
 * raw content when present; otherwise it lays out header space, attributes and container items,
 * then stamps an MD5 authenticator and the header bytes.
 */
package com.fenrivio.inode.wsm;

import com.fenrivio.inode.common.CommonUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WSMPacket {
	private WSMPkgHeader header;

	private byte[] content = null;
	private byte[] authenticator = null;

	/**
	 * Starts at 32 for the header and authenticator. AddAttribute adds 2 plus the value size for a
	 * plain attribute and 3 plus the value size for a container item; one 6-byte BSSID and one
	 * 10-byte container item give 32 + 8 + 13 = 53.
	 */
	private int length = WSMConstants.MIN_PACKET_BUF_LEN;

	private Map<Byte, byte[]> attributes = new HashMap<Byte, byte[]>();
	private List<byte[]> containerItems = new ArrayList<byte[]>();

	public WSMPacket(WSMPkgHeader header) {
		this.header = header;
	}
	
	

	public WSMPacket(WSMPkgHeader header, byte[] content, byte[] authenticator) {
		this.header = header;
		this.content = content;
		this.authenticator = authenticator;
	}

	public byte[] getAttribute(byte attrType) {
		return attributes.get(attrType);
	}

	public void AddAttribute(Byte attrType, byte[] attrValue) {
		if (WSMConstants.TYPE_CONTAINER_ITEM == attrType.byteValue()) {
			containerItems.add(attrValue);
			length += WSMConstants.ATTR_CONTAINER_LEN + attrValue.length;
		} else {
			attributes.put(attrType, attrValue);
			length += WSMConstants.ATTR_HEAD_LEN + attrValue.length;
		}
	}

	public WSMPkgHeader getHeader() {
		return header;
	}

	public void setHeader(WSMPkgHeader header) {
		this.header = header;
	}

	public byte[] getContent() {
		return content;
	}

	public byte[] getAuthenticator() {
		return authenticator;
	}

	public void setAuthenticator(byte[] authenticator) {
		this.authenticator = authenticator;
	}

	public byte[] toBytes() {
		byte[] result = null;
		// A packet built by the parser carries the received bytes, so they are returned unchanged,
		// with the authenticator region as the parser left it.
		if (null != content && content.length > 0) {
			result = content;
			return result;
		}

		result = new byte[length];
		int index = WSMConstants.MIN_PACKET_BUF_LEN;

		// clear the packet buffer first
		for (int i = 0; i < index; i++) {
			result[i] = 0;
		}

		// put attributes which does not have container
		Set<Byte> key = attributes.keySet();
		// HashMap iteration order is unspecified, so plain attributes come out in no fixed order;
		// WSMPkgParser reads them by type, not position.
		for (Iterator<Byte> it = key.iterator(); it.hasNext();) {
			byte s = it.next();

			// attribute type
			result[index] = s;
			index++;

			// attribute value
			byte[] value = attributes.get(s);
			result[index] = (byte) (WSMConstants.ATTR_HEAD_LEN + value.length);
			index++;
			System.arraycopy(value, 0, result, index, value.length);
			index += value.length;
		}

		// put the container and its items
		for (Iterator<byte[]> it = containerItems.iterator(); it.hasNext();) {
			byte[] value = it.next();

			// attribute type
			result[index] = WSMConstants.TYPE_CONTAINER_ITEM;
			index++;

			// container length
			byte[] contaitnerIntLen = CommonUtil
					.changByteIndex(CommonUtil.shortToBytes((short) (WSMConstants.ATTR_CONTAINER_LEN + value.length)));

			System.arraycopy(contaitnerIntLen, 0, result, index,
					contaitnerIntLen.length);
			index += contaitnerIntLen.length;

			System.arraycopy(value, 0, result, index, value.length);
			index += value.length;
		}

		byte[] shareKey = WSMConstants.INODE_WSM_SHAREKEY.getBytes();
		byte[] buf4Authen = new byte[result.length + shareKey.length];
		System.arraycopy(result, 0, buf4Authen, 0, result.length);
		System.arraycopy(shareKey, 0, buf4Authen, result.length,
				shareKey.length);

		try {
			// put authenticator
			MessageDigest MD5 = MessageDigest.getInstance("MD5");
			byte[] MD5result = MD5.digest(buf4Authen);
			System.arraycopy(MD5result, 0, result, WSMConstants.HEADER_LEN,
					MD5result.length);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// put header
		result[0] = header.getVersion();
		result[1] = header.getType();
		result[15] = header.getAttrNum();

		return result;
	}
}
