/*
 * Captures one Wi-Fi scan result and serialises it as four TLV records in fixed order: BSSID,
 * SSID, channel, then a signal field. The constructor converts the scan fields to bytes once.
 * toTLVBytes and getLen both derive the signal bytes from RSSI in the same way, so the buffer size
 * always matches what is written.
 */
package com.fenrivio.inode.wsm;

import android.net.wifi.ScanResult;

import com.fenrivio.inode.common.CommonUtil;

public class ScanAPInfo {
	public byte[] BSSID;
	public byte[] SSID;
	public byte[] CHANNEL;
	public int RSSI;

	public ScanAPInfo(ScanResult apInfo) {
		BSSID = CommonUtil.convert(apInfo.BSSID.trim());
		// getBytes uses the platform default charset, so the SSID byte count can exceed its
		// character count.
		SSID = apInfo.SSID.trim().getBytes();
		CHANNEL = CommonUtil.changByteIndex(CommonUtil
				.intToBytes(apInfo.frequency));
		RSSI = apInfo.level;
	}

	public byte[] toTLVBytes() {
		byte[] content = new byte[getLen()];
		int index = 0;
		
		content[index] = WSMConstants.TYPE_AP_BSSID;
		index++;
		content[index] = (byte) (WSMConstants.ATTR_HEAD_LEN + BSSID.length);
		index++;
		System.arraycopy(BSSID, 0, content, index, BSSID.length);
		index += BSSID.length;

		
		content[index] = WSMConstants.TYPE_AP_SSID;
		index++;
		content[index] = (byte) (WSMConstants.ATTR_HEAD_LEN + SSID.length);
		index++;
		System.arraycopy(SSID, 0, content, index, SSID.length);
		index += SSID.length;

	
		content[index] = WSMConstants.TYPE_AP_CHANNEL;
		index++;
		content[index] = (byte) (WSMConstants.ATTR_HEAD_LEN + CHANNEL.length);
		index++;
		System.arraycopy(CHANNEL, 0, content, index, CHANNEL.length);
		index += CHANNEL.length;

		
		// The value written is 95 added to the stored level; a level of -60 gives 35, which then
		// passes through the same conversions as the channel.
		byte[] temp = CommonUtil.changByteIndex(CommonUtil
				.intToBytes(+95 + RSSI));
		content[index] = WSMConstants.TYPE_AP_RSSI;
		index++;
		content[index] = (byte) (WSMConstants.ATTR_HEAD_LEN + temp.length);
		index++;
		System.arraycopy(temp, 0, content, index, temp.length);
		index += temp.length;

		return content;
	}

	private int getLen() {
		int len = 0;
		len += 2 + 2 + 2 + 2;
		len = len + BSSID.length + SSID.length + CHANNEL.length
				+ CommonUtil.changByteIndex(CommonUtil.intToBytes(+95 + RSSI)).length;
		return len;
	}
}
