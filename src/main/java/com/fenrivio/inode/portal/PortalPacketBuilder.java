/*
 * Assembles one outgoing portal packet. addAttr appends type-length-value attributes into a
 * 1368-byte buffer and keeps a readable log line for each one. composePacket then lays out a
 * 16-byte header, a 16-byte authenticator slot and the attributes, and fills the slot with an MD5
 * digest. attrBuf, attrBufLen and attrNum are shared between these calls, so add every attribute
 * before composing. Composing does not reset the builder, so a second call includes the same
 * attributes. writeLog prints the header and the accumulated attribute text.
 */
package com.fenrivio.inode.portal;

import com.fenrivio.inode.common.CommonUtil;
import com.fenrivio.inode.common.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PortalPacketBuilder {

	private PacketHeader packHeader;

	/**
	 * Sized at 1368 bytes. With the 32-byte prefix, that gives a packet of at most 1400 bytes. A
	 * write past the end throws ArrayIndexOutOfBoundsException.
	 */
	private byte[] attrBuf;

	/**
	 * Both the count of attribute bytes used and the offset where addAttr writes next.
	 */
	private int attrBufLen;

	/**
	 * Stored as the header attribute count when composePacket runs. The cast to byte keeps only
	 * the low 8 bits.
	 */
	private int attrNum;

	private String attributeString;

	public PortalPacketBuilder() {
		packHeader = new PacketHeader();
		attrBuf = new byte[PortalConstants.PKT_ATTRIBUTE_BUFFER_MAX_LEN];
		attrBufLen = 0;
		attrNum = 0;
		attributeString = "";
	}

	public PortalPacketBuilder(PacketHeader header) {
		packHeader = new PacketHeader(header);
		attrBuf = new byte[PortalConstants.PKT_ATTRIBUTE_BUFFER_MAX_LEN];
		attrBufLen = 0;
		attrNum = 0;
		attributeString = "";
	}

	/**
	 * The runtime type of valueObj chooses the encoding: a Byte becomes one byte, an Integer or
	 * Long goes through CommonUtil's converters, a byte[] is used as is, and a String becomes
	 * either an IP conversion or getBytes(). A null value returns false. Any other type adds
	 * nothing yet still returns true.
	 */
	public boolean addAttr(int type, Object valueObj) {
		if (valueObj == null) {
			Logger.writeLog("portal", Logger.Error,
					"PortalPacketBuilder::addAttr: valueObj is null");
			return false;
		}

		byte[] value = null;
		if (valueObj instanceof Byte) {

			Byte bValue = (Byte) valueObj;
			attributeString = new StringBuilder(String.valueOf(attributeString)).append(
					PortalConstants.getAttrsByByte(type)).append(":    ").append(
					bValue.byteValue()).toString();
			attributeString = new StringBuilder(String.valueOf(attributeString)).append("\n")
					.toString();
			value = new byte[] { bValue.byteValue() };
		} else if (valueObj instanceof Integer) {

			Integer iValue = (Integer) valueObj;
			attributeString = new StringBuilder(String.valueOf(attributeString)).append(
					PortalConstants.getAttrsByByte(type)).append(":    ").append(
					iValue.intValue()).toString();
			attributeString = new StringBuilder(String.valueOf(attributeString)).append("\n")
					.toString();
			value = CommonUtil.intToBytes(iValue.intValue());

		} else if (valueObj instanceof Long) {
			Long lValue = (Long) valueObj;

			// A Long user id is logged as the hex of its bytes; other Longs are logged as decimal.
			if (type == PortalConstants.EX_ATTR_USER_ID) {
				attributeString = new StringBuilder(String.valueOf(attributeString)).append(
						PortalConstants.getAttrsByByte(type)).append(":    ").toString();
				attributeString = new StringBuilder(String.valueOf(attributeString)).append(
						CommonUtil.toHexString(CommonUtil.longToBytes(lValue.longValue()))).toString();
				attributeString = new StringBuilder(String.valueOf(attributeString)).append("\n")
						.toString();
			} else {

				attributeString = new StringBuilder(String.valueOf(attributeString)).append(
						PortalConstants.getAttrsByByte(type)).append(":    ").append(
						lValue.longValue()).toString();
				attributeString = new StringBuilder(String.valueOf(attributeString)).append("\n")
						.toString();
			}

			value = CommonUtil.longToBytes(lValue.longValue());

		} else if (valueObj instanceof byte[]) {

			value = (byte[]) valueObj;
			switch (type) {
			// The relay message and the password are masked as "******" in the log text; the real
			// bytes still go into the packet.
			case PortalConstants.ATTR_RELAY_MESSAGE:
				attributeString = new StringBuilder(String.valueOf(attributeString)).append(
						PortalConstants.getAttrsByByte(type)).append(":******").toString();
				break;
			case PortalConstants.EX_ATTR_USER_NAME:
				attributeString = new StringBuilder(String.valueOf(attributeString)).append(
						PortalConstants.getAttrsByByte(type)).append(":    ").append(
						new String(value)).toString();
				break;
			case PortalConstants.EX_ATTR_USER_PASSWORD:
				attributeString = new StringBuilder(String.valueOf(attributeString)).append(
						PortalConstants.getAttrsByByte(type)).append(":******").toString();
				break;
			default:
				attributeString = new StringBuilder(String.valueOf(attributeString)).append(
						PortalConstants.getAttrsByByte(type)).append(":    ").append(
						CommonUtil.toHexString(value)).toString();
			}
			attributeString = new StringBuilder(String.valueOf(attributeString)).append("\n")
					.toString();

		} else if (valueObj instanceof String) {
			String sValue = (String) valueObj;
			switch (type) {
			case PortalConstants.EX_ATTR_USER_PASSWORD:
				attributeString = new StringBuilder(String.valueOf(attributeString)).append(
						PortalConstants.getAttrsByByte(type)).append(":******").toString();
				break;
			default:
				attributeString = new StringBuilder(String.valueOf(attributeString)).append(
						PortalConstants.getAttrsByByte(type)).append(":    ").append(sValue)
						.toString();
			}

			attributeString = new StringBuilder(String.valueOf(attributeString)).append("\n")
					.toString();

			// The four IP attribute types are converted from dotted text with convertIp; other
			// strings become their raw bytes.
			switch (type) {
			case PortalConstants.EX_ATTR_PUBLIC_IP_ADDRESS:
			case PortalConstants.EX_ATTR_PRIVATE_IP_ADDRESS:
			case PortalConstants.EX_ATTR_OLD_PRIVATE_IP:
			case PortalConstants.EX_ATTR_OLD_PUBLIC_IP:
				value = CommonUtil.convertIp(sValue);
				break;
			default:
				value = sValue.getBytes();

			}
		}
		// When value is null (an unsupported type), nothing is written and attrNum stays the same.
		if (value != null) {
			attrBuf[(attrBufLen++)] = ((byte) type);
			// The length byte counts the type byte, the length byte and the value: a 4-byte value
			// gives 6. A value longer than 253 bytes wraps through the byte cast; for example, 300
			// + 2 = 302 becomes 46.
			attrBuf[(attrBufLen++)] = ((byte) (value.length + 2));
			System.arraycopy(value, 0, attrBuf, attrBufLen, value.length);
			attrBufLen += value.length;
			attrNum += 1;
		}

		return true;
	}

	public String getAttrsString() {
		return attributeString;
	}

	/**
	 * With a null shareKey the digest covers the packet alone, and shareKeyLen is ignored.
	 * Otherwise the first shareKeyLen bytes of shareKey are appended before hashing, and a length
	 * larger than the array throws.
	 */
	public byte[] composePacket(byte[] shareKey, int shareKeyLen) {

		int outbufLen = 0;

		// For example, attributes of 6 and 10 bytes give 16 + 32 = 48 bytes.
		int totalLen = attrBufLen + PortalConstants.MIN_PACKET_BUF_LEN;
		byte[] outbuf = new byte[totalLen];

		packHeader.attrNum = ((byte) attrNum);

		// Header offsets: 0 version, 1 type, 2 papOrChap, 3 reserved, 4-5 serialNo, 6-7 reqId,
		// 8-11 userIp, 12-13 userPort, 14 errCode, 15 attrNum. userIp needs at least 4 bytes, or
		// arraycopy throws.
		outbuf[(outbufLen++)] = packHeader.version;
		outbuf[(outbufLen++)] = packHeader.type;
		outbuf[(outbufLen++)] = packHeader.papOrChap;
		outbuf[(outbufLen++)] = packHeader.reserved;

		System
				.arraycopy(CommonUtil.shortToBytes(packHeader.serialNo), 0, outbuf, outbufLen, 2);
		outbufLen += 2;
		System.arraycopy(CommonUtil.shortToBytes(packHeader.reqId), 0, outbuf, outbufLen, 2);
		outbufLen += 2;

		System.arraycopy(packHeader.userIp, 0, outbuf, outbufLen, 4);
		outbufLen += 4;

		System.arraycopy(CommonUtil.shortToBytes(packHeader.userPort), 0, outbuf, outbufLen, 2);
		outbufLen += 2;

		outbuf[(outbufLen++)] = packHeader.errCode;
		outbuf[(outbufLen++)] = packHeader.attrNum;

		// Bytes 16 to 31 must be zero when the digest is computed, because the hash covers the
		// authenticator slot itself.
		for (int i = 0; i < PortalConstants.MIN_PACKET_BUF_LEN - PortalConstants.HEADER_LEN; ++i) {
			outbuf[(PortalConstants.HEADER_LEN + i)] = 0;
		}

		outbufLen += PortalConstants.MIN_PACKET_BUF_LEN - PortalConstants.HEADER_LEN;

		System.arraycopy(attrBuf, 0, outbuf, outbufLen, attrBufLen);
		outbufLen = PortalConstants.MIN_PACKET_BUF_LEN + attrBufLen;
		
		
		MessageDigest md5;
		// The 16-byte digest overwrites offset 16 exactly, and the rest of the packet is
		// untouched.
		if (shareKey == null) {
			try {
				md5 = MessageDigest.getInstance("MD5");
				byte[] md5result = md5.digest(outbuf);
				System.arraycopy(md5result, 0, outbuf, PortalConstants.MIN_PACKET_BUF_LEN - PortalConstants.HEADER_LEN,
						md5result.length);

			} catch (NoSuchAlgorithmException e) {
				// If MD5 is unavailable, the slot stays zero and the packet is still returned.
				Logger.writeLog("ead", Logger.Error, e.toString());
			}
		} else {
			// The key bytes exist only in authenBuf and are never copied into outbuf.
			byte[] authenBuf = new byte[outbufLen + shareKeyLen];

			System.arraycopy(outbuf, 0, authenBuf, 0, outbufLen);
			System.arraycopy(shareKey, 0, authenBuf, outbufLen, shareKeyLen);
			try {
				md5 = MessageDigest.getInstance("MD5");
				byte[] md5result = md5.digest(authenBuf);
				System.arraycopy(md5result, 0, outbuf, PortalConstants.MIN_PACKET_BUF_LEN - PortalConstants.HEADER_LEN,
						md5result.length);
			} catch (NoSuchAlgorithmException e) {
				// Just as in the unkeyed branch, a missing MD5 leaves the slot zero.
				e.printStackTrace();
			}
		}

		return outbuf;
	}

	/**
	 * pkgType only chooses the label; an unmatched type gets an empty label, and the header and
	 * attributes are logged anyway.
	 */
	public void writeLog(int pkgType) {

		String tmp = "";
		switch (pkgType) {
		case PortalConstants.CODE_PP_LOGIN_REQUEST:
			tmp = "send CODE_PP_LOGIN_REQUEST\n";
			break;
		case PortalConstants.CODE_PP_LOGOUT_REQUEST:
			tmp = "send CODE_PP_LOGOUT_REQUEST\n";
			break;
		case PortalConstants.CODE_PP_HANDSHAKE:
			tmp = "send CODE_PP_HANDSHAKE\n";
			break;
		case PortalConstants.CODE_PP_DOMAIN_REQUEST:
			tmp = "send CODE_PP_DOMAIN_REQUEST\n";
			break;
		case PortalConstants.CODE_PP_NTF_USERDISCOVER:
			tmp = "send CODE_PP_NTF_USERDISCOVER\n";
			break;
		case PortalConstants.CODE_PP_PORTAL_USER_CUSTOM_INFO:
			tmp = "send CODE_PP_PORTAL_USER_CUSTOM_INFO\n";
			break;
		case PortalConstants.CODE_PP_PORTAL_NTF:
			tmp = "send CODE_PP_PORTAL_NTF\n";
			break;
		case PortalConstants.CODE_PP_PWD:
			tmp = "send CODE_PP_PWD";
			break;
		}
		
		if(packHeader!=null)
		{
			tmp = new StringBuilder(String.valueOf(tmp)).append(this.packHeader.toString())
			.toString();
		}

		tmp = new StringBuilder(String.valueOf(tmp)).append("Attributes: ").toString();
		tmp = new StringBuilder(String.valueOf(tmp)).append(this.getAttrsString()).append("\n").toString();
		// Written at Info level to the "portalpkg" log. The attribute text already has passwords
		// and relay messages masked.
		Logger.writeLog("portalpkg", Logger.Info, tmp);
	}
}
