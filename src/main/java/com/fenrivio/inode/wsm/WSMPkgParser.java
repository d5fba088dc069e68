/*
 * Turns a received byte array into a WSMPacket. It reads the version, type and attribute count
 * from the header, copies out the 16-byte authenticator and zeroes it in the caller's array, then
 * walks the TLV attributes into the packet. It returns null on any size or count mismatch.
 */
package com.fenrivio.inode.wsm;

import com.fenrivio.inode.common.Logger;

public class WSMPkgParser {

	public WSMPkgParser() {
		super();
	}

	public WSMPacket parse(byte[] data,byte[] shareKey) {
		if (data.length < WSMConstants.MIN_PACKET_BUF_LEN) {
			Logger.writeLog("portal",Logger.Error,"receive buffer is too small");
			return null;
		}
	
		byte version = data[0];
		byte type = data[1];
		byte attrNum = data[15];
		WSMPkgHeader wsmPkgHeader= new WSMPkgHeader(version, type, attrNum);
    	
		// take the authenticator out of the packet, then clear it
		byte[] authenticator = new byte[WSMConstants.AUTHENTICATOR_LEN];
		System.arraycopy(data, WSMConstants.HEADER_LEN, authenticator, 0, WSMConstants.AUTHENTICATOR_LEN);
    	// This writes into the passed-in array, which also becomes the packet's content, so
    	// toBytes on the result returns the zeroed form.
    	for(int i=0;i<16;i++){
    		data[i+16]=0x00;
    	}
    	
    	int index = WSMConstants.MIN_PACKET_BUF_LEN;
    	byte attrCount = 0;
    	WSMPacket packet = new WSMPacket(wsmPkgHeader,data,authenticator);
    	
    	while (index + 1 < data.length) {
    		byte attrType = data[index++];
    		// A length byte below 2 is treated as 2, meaning an empty value; such attributes still
    		// count toward attrNum but are not stored.
    		int attrLen = data[index++] & 0xff;
    		
    		attrCount++;
    		
    		if (attrLen < WSMConstants.ATTR_HEAD_LEN) {
    			attrLen = WSMConstants.ATTR_HEAD_LEN;
    		}
    		
    		int actualLen = attrLen - WSMConstants.ATTR_HEAD_LEN;
    		
    		if((index + actualLen)>data.length){
    			Logger.writeLog("portal",Logger.Error,"attribute length is beyond buffer total length");
    			return null;
    		}
    		
    		if(attrCount > attrNum){
    			Logger.writeLog("portal",Logger.Error,"attribute number is more than head length");
    			return null;
    		}
    			
    		if(0 == actualLen){
    			continue;
    		}else{
    			byte[] attrValue = new byte[actualLen];
    			System.arraycopy(data, index, attrValue, 0, actualLen);
    			packet.AddAttribute(attrType, attrValue);
    			index += actualLen;
    			// Stopping once attrNum attributes have been read leaves any trailing bytes
    			// unread.
    			if(attrNum == attrCount)
    				break;
    		}
    	}
    	
    	if (attrNum != attrCount){
        	Logger.writeLog("portal",Logger.Error,"head attribute number is not equal to packet attribute number");
        	packet = null;
        }
    	return packet;
	}
}
