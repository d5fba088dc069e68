/*
 * Decodes one received portal protocol packet into fields, so callers can read header values and
 * attributes by id, and keeps a readable text form of the packet for logging. The caller runs
 * analyse on the raw bytes first. That call fills the header fields, the attribute value fields
 * and one presence flag per attribute, and rebuilds the two text strings. After that, the
 * getFieldByte, getFieldShort, getFieldInt, getFieldLong, getFieldBytes and getFieldString
 * accessors look up a value by its PortalConstants id, and writeLog prints the stored text. Parsed
 * values stay in the fields until a later analyse call overwrites them, so one instance holds the
 * state of the packets it has parsed.
 */
package com.fenrivio.inode.portal;

import com.fenrivio.inode.common.CommonUtil;
import com.fenrivio.inode.common.Logger;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;

//Parses a received portal protocol packet into its header fields and attribute values.

public class PortalPacketAnalyse {
	/**
	 * Each attribute starts with a one-byte type and a one-byte total length, and that length
	 * counts these two bytes. So an attribute whose length byte is 6 carries 4 value bytes.
	 */
	public static final int ATTR_HEAD_LEN=2;
	/**
	 * analyse rebuilds this header text and the attribute text below, and writeLog joins them into
	 * one log entry.
	 */
	private String pkgHeaderInfo="";
	private String pkgAttrsInfo="";
	private byte headVersion=(byte)0;
	private byte headType=(byte)0;
	private byte headPapOrChap=(byte)0;
	private byte headReseved=(byte)0;
	private short headSerialNo=0;
	private byte headReqId0=(byte)0;
	private byte headReqId1=(byte)0;
	/**
	 * The user address is kept as a packed int. The text form in analyse prints its top byte
	 * first, as the first dotted part.
	 */
	private int  headUserIp=0;
	private short headUserPort=0;
	private byte headErrCode=(byte)0;
	private byte headAttrNum=(byte)0;
	/**
	 * analyse fills this only when the header length equals MIN_PACKET_BUF_LEN. For other header
	 * sizes it keeps whatever it held before.
	 */
	private byte authenticator[]=new byte[PortalConstants.AUTHENTICATOR_LEN];
	/**
	 * Variable-length attributes such as this one are allocated at the value length of the first
	 * packet that carries them. Later packets copy into the same array.
	 */
	private byte relayMessage[]=null;
	private int portalSvrIp=0;
	private int portalSvrPort=0;
	private byte notification[]=null;
	private int deviceIp=0;
	private int devStartTime=0;
	private int devUplinkIp=0;
	private byte ip2Flag=0;
	private int baseIp=0;
	/**
	 * Eight-byte attributes are decoded with CommonUtil.bytesToLong from the attribute's value
	 * offset.
	 */
	private long attrUserId=0;
	private byte attrBeatStatus=0;
	private long attrShkOverTime=0;
	private long attrTimeStamp=0;
	private byte attrUserStatus=0;
	private long attrShkDly=0;
	private long attrDHCPDelay=0;
	private int  attrDHCPTimes=0;
	private byte[] attrPortalUrl=null;
	private byte[] attrSelfServiceUrl=null;
	private byte[] attrSrvAddr=null;
	private int attrSrvPort=0;
	private int attrIpConfig=0;
	private byte[] attrNotifyMsgZH=null;
	private byte[] attrNotifyMsgEN=null;
	private byte[] attrUserPortInDev=null;//名称形式的交换机端口
	private byte[] attrFailReason=null;//注意，BYTE转换或变为字符串时，是：Gb2312,
	private byte attrPortalVer=0;
	private long attrLoginTimeout=0;
	private long attrLogoutTimeout=0;
	private byte[] attrUserIp=null;
	
	private byte[] attrSrvId=null;
	private byte[] defaultSrvId=null;
	private byte[] attrSrvDesc=null;

	private int attrEadAgentIp=0;
	private int attrEadAgentPort=0;
		
	private byte[] attrEventSeqID;
	private int attrIsEncryptPwd = 0;
	
	//扩展字段标识
	private boolean attrExUserIDRF=false;
	/**
	 * Each flag is set when analyse parses the matching attribute's value. While a flag is false,
	 * the accessors return null or an empty array for that id instead of the default field value.
	 */
	private boolean attrExBeatStatusRF=false;
	private boolean attrExShkOverTimeRF=false;
	private boolean attrExTimeStampRF=false;
	private boolean attrExUserStatusRF=false;
	private boolean attrExShkDlyRF=false;
	private boolean attrExDHCPDelayRF=false;
	private boolean attrExDHCPTimesRF=false;
	private boolean attrExPortalUrlRF=false;
	private boolean attrExSelfServiceUrlRF=false;
	private boolean attrExServerAddrRF=false;
	private boolean attrExServerPortRF=false;
	private boolean attrExIPConfigRF=false;
	private boolean attrExNotifyMessageZHRF=false;
	private boolean attrExNotifyMessageENRF=false;
	private boolean attrExUserPortNoRF=false;
	private boolean attrExFailureReasonRF=false;
	private boolean attrExVersionRF=false;
	private boolean attrExLoginTimeOutRF=false;
	private boolean attrExLogoutTimeOutRF=false;
	private boolean attrExUserIPAddressRF=false;
	private boolean attrExServiceTypeIDRF=false;
	private boolean attrExDefaultSrvTypeIDRF=false;
	private boolean attrExServiceTypeDescRF=false;
	private boolean attrExIp2FlagRF=false;
	private boolean attrExRelayMsgRF=false;
	private boolean attrExPortalSrvIPRF=false;
	private boolean attrExPortalSrvPortRF=false;
	private boolean attrExDevIPRF=false;
	private boolean attrExDevStartTimeRF=false;
	private boolean attrExNotificationRF=false;
	private boolean attrExDevUplinkIPRF=false;
	private boolean attrEXEventSeqIDRF=false;
	private boolean attrExIsEncryptPwd=false;
	private boolean attrExBaseIpRF=false;
	
	private boolean attrExEadAgentIPRF=false;
	private boolean attrExEadAgentPortRF=false;

	public String getPkgHeaderInfo()
	{return this.pkgHeaderInfo;}

	public String getPkgAttrsInfo()
	{return this.pkgAttrsInfo;} 
	
	//write the packet to the log
	
	public void  writeLog()
	{
		// Stays empty when the packet type matches none of the known response codes. In that case
		// the log entry begins directly with the header text.
		String msg="";
		// The packet type is a header field, so getFieldByte always returns a non-null Byte here.
		Byte type=getFieldByte((byte)PortalConstants.EX_HEAD_PKT_TYPE);
		if(PortalConstants.CODE_PP_PORTAL_NTF==type.byteValue())
		   msg="receive CODE_PP_PORTAL_NTF:\n";
		else if(PortalConstants.CODE_PP_PWD_ACK==type.byteValue())
		   msg="receive CODE_PP_PWD_ACK:\n";
		else if(PortalConstants.CODE_PP_LOGIN_RESPONSE==type.byteValue())
		   msg="receive CODE_PP_LOGIN_RESPONSE:\n";
		else if(PortalConstants.CODE_PP_HANDSHAKE_RESPONSE==type.byteValue())
	       msg="receive CODE_PP_HANDSHAKE_RESPONSE:\n";
	    else if(PortalConstants.CODE_PP_DOMAIN_RESPONES==type.byteValue())
	       msg="receive CODE_PP_DOMAIN_RESPONES:\n";
	    else if(PortalConstants.CODE_PP_PORTAL_USER_CUSTOM_INFO_RESPONSE==type.byteValue())
	       msg="receive CODE_PP_PORTAL_USER_CUSTOM_INFO_RESPONSE:\n";
	    else if(PortalConstants.CODE_PP_USERDISCOVER_RESPONSE==type.byteValue())
	       msg="receive CODE_PP_USERDISCOVER_RESPONSE:\n";
	    else if(PortalConstants.CODE_PP_LOGOUT_RESPONSE==type.byteValue())
	       msg="receive CODE_PP_LOGOUT_RESPONSE:\n";
			
       msg=msg+getPkgHeaderInfo();
       msg=msg+getPkgAttrsInfo();  
	   
       // Written under the portalpkg category at Info level, apart from the portal category that
       // analyse uses for its errors.
       Logger.writeLog("portalpkg", Logger.Info, msg);	
	}
		
	//parses the received packet; returns false if the packet is malformed
	public boolean analyse(byte[] packet,byte [] keyValue)
	{
		// Every early return below yields false. A true result means the header was usable and the
		// parsed attribute count matched the header's count.
		boolean ret=true;

		//make sure the packet size is at least header plus authenticator
		if(packet.length<PortalConstants.MIN_PACKET_BUF_LEN)
		{
			// This check runs before the text strings are cleared, so a rejected short buffer
			// leaves the previous packet's text in place for writeLog.
			Logger.writeLog("portal", Logger.Error, "receive buffer is too small");
			ret=false;
			return ret;
		}
		this.pkgAttrsInfo="";
		this.pkgHeaderInfo="";
		// Read cursor into the packet. It advances past each field in wire order.
		int  curIndex=0;

		// The fixed header fields take 16 bytes: four single bytes, a two-byte serial number, two
		// request-id bytes, a four-byte user address, a two-byte port, the error code and the
		// attribute count.
		headVersion=packet[curIndex];
		curIndex++;
		headType=packet[curIndex];
		curIndex++;
		headPapOrChap = packet[curIndex];
		curIndex++;	
		headReseved = packet[curIndex];
		curIndex++;	
		// bytesToShort gives a signed short, so serial numbers and ports above 32767 show as
		// negative values in the text and in getFieldShort.
		headSerialNo =CommonUtil.bytesToShort(packet,curIndex);
		curIndex=curIndex+2;
		headReqId0 = packet[curIndex];
		curIndex++;	
		headReqId1 = packet[curIndex];
		curIndex++;	
		headUserIp = CommonUtil.bytesToInt(packet,curIndex);
		curIndex=curIndex+4;
		headUserPort = CommonUtil.bytesToShort(packet,curIndex);
		curIndex=curIndex+2;
		headErrCode = packet[curIndex];
		curIndex++;	
		headAttrNum = packet[curIndex];
		curIndex++;	
			
		//write packet header info
		this.pkgHeaderInfo="Version:"+headVersion;
		this.pkgHeaderInfo=this.pkgHeaderInfo+" HeadType:"+headType;
		this.pkgHeaderInfo=this.pkgHeaderInfo+" PapOrChap:"+headPapOrChap;
		this.pkgHeaderInfo=this.pkgHeaderInfo+" Rsvd:"+headReseved;
		this.pkgHeaderInfo=this.pkgHeaderInfo+" SerioNo:"+headSerialNo;
		this.pkgHeaderInfo=this.pkgHeaderInfo+" ReqId0:"+headReqId0;
		this.pkgHeaderInfo=this.pkgHeaderInfo+" ReqId1:"+headReqId1;
		// Shifts and masks each byte of the packed int to build dotted text. For example,
		// 0xC0A80001 prints as 192.168.0.1.
		this.pkgHeaderInfo=this.pkgHeaderInfo+" UserIP:"+((headUserIp>>24)&0xff)+"."+((headUserIp>>16)&0xff)
						        +"."+((headUserIp>>8)&0xff)+"."+(headUserIp&0xff);
		this.pkgHeaderInfo=this.pkgHeaderInfo+" UserPort:"+headUserPort;
		this.pkgHeaderInfo=this.pkgHeaderInfo+" ErrCode:"+headErrCode;
		this.pkgHeaderInfo=this.pkgHeaderInfo+" AttrNum:"+headAttrNum;
		this.pkgHeaderInfo=this.pkgHeaderInfo+"\n";
		this.pkgAttrsInfo="Attributes:\n";

			
		// Stays -1 for an unrecognised version, and the length check below rejects that. Version 1
		// uses HEADER_LEN, while the two later versions use the longer length that includes the
		// authenticator.
		int headLen=-1;
		if(this.headVersion==PortalConstants.PORTAL_VERSION_10)
		    headLen=PortalConstants.HEADER_LEN;
		else if((this.headVersion==PortalConstants.PORTAL_VERSION_20)||(this.headVersion==PortalConstants.PORTAL_VERSION_22)){
		    headLen=PortalConstants.MIN_PACKET_BUF_LEN;
			}
	
		//check buffer size
		if((headLen<0)||(packet.length>1368)||(packet.length<headLen))
		{
		 // This rejects an unknown version, a buffer longer than 1368 bytes, or a buffer shorter
		 // than the header the version requires.
		 Logger.writeLog("portal", Logger.Error, "portal Packet len is error");
		 ret=false;
		 return ret;
		}
			
		// only the 32-byte header (versions 2 and 18) carries the authenticator
		if(headLen==PortalConstants.MIN_PACKET_BUF_LEN){
			// Moves the cursor past the authenticator, so attribute parsing starts right after it.
			System.arraycopy(packet, curIndex, this.authenticator, 0,PortalConstants.AUTHENTICATOR_LEN);
			curIndex=curIndex+PortalConstants.AUTHENTICATOR_LEN;
		}

		//parse attributes
		// reqPktLen is the entire packet length, headLen is the header length
		int reqPktLen=packet.length;
		// Running total of attribute bytes consumed, measured against the space after the header
		// (packet length minus headLen).
		int actualSize=0;
		int attrElemType;
		int attrElemLen;
		int attrElemValuteLen; 
		// Counts every attribute read, including empty and unknown ones, so it can be checked
		// against the header's attribute count.
		int  realCount=0;

		// Runs until the attribute bytes are used up. It can also stop early once the declared
		// number of attributes has been read.
		while(actualSize<(reqPktLen-headLen))
		{
			// The type byte is sign-extended into an int before the switch compares it.
			attrElemType=packet[curIndex];
			curIndex++;
			// Masking gives a length from 0 to 255 instead of a negative number for bytes at or
			// above 0x80.
			attrElemLen=packet[curIndex]&0xff;
			curIndex++;
			realCount++;

			// A length of 0 or 1 is raised to 2 so that each pass consumes at least the type and
			// length bytes. Without this the loop could stop making progress.
			if(attrElemLen<ATTR_HEAD_LEN)
				attrElemLen=ATTR_HEAD_LEN;
			attrElemValuteLen=attrElemLen-ATTR_HEAD_LEN;
			actualSize+=attrElemLen;

			// Worked example: with 10 attribute bytes after the header, a first attribute of
			// length 6 brings the total to 6. A second one of length 6 brings it to 12, which is
			// more than 10, so the packet is rejected before any value is copied past the buffer
			// end.
			if((actualSize>(reqPktLen-headLen))||(attrElemLen>(reqPktLen-headLen)))
			{
				Logger.writeLog("portal", Logger.Error, "attribute length is beyond buffer total length");
				ret=false;
				return ret;
			}		

			// Rejects a packet that carries more attributes than the header's count byte declares.
			if(realCount>headAttrNum)
			{
				Logger.writeLog("portal", Logger.Error, "attribute number is more than head length");
				ret=false;
				return ret;
			}

			// An empty attribute is counted but not stored. Because continue skips the early break
			// at the bottom of the loop, any further bytes are read as another attribute and then
			// fail the count check above.
			if(attrElemValuteLen==0)
			 continue;

			// Each case stores the value, sets its presence flag and appends a labelled line to
			// the attribute text. Types not listed fall to default, so they are counted and
			// skipped without being stored.
			switch(attrElemType)
			{

				case PortalConstants.ATTR_RELAY_MESSAGE:
			 		if(relayMessage==null)
			 		    relayMessage=new byte[attrElemValuteLen];
			 		System.arraycopy(packet, curIndex,relayMessage,0,attrElemValuteLen);
					this.attrExRelayMsgRF=true;
			 		this.pkgAttrsInfo=this.pkgAttrsInfo+ "ATTR_RELAY_MESSAGE:    ";	
			 	    this.pkgAttrsInfo=this.pkgAttrsInfo+new String(this.relayMessage)+"\n";
			 	break;
					
				case PortalConstants.ATTR_PORTAL_SRV_IP:
					// Reads four bytes from the value offset. This does not depend on the length
					// byte.
					portalSvrIp=CommonUtil.bytesToInt(packet,curIndex);
					this.attrExPortalSrvIPRF=true;
			 		this.pkgAttrsInfo=this.pkgAttrsInfo+ "ATTR_PORTAL_SRV_IP:    ";	
					byte[] srvIpBytes=CommonUtil.intToBytes(portalSvrIp);
			 	    this.pkgAttrsInfo=this.pkgAttrsInfo+(srvIpBytes[0]&0xff)+"."+(srvIpBytes[1]&0xff)+"."+(srvIpBytes[2]&0xff)+"."+(srvIpBytes[3]&0xff)+"\n";
				break;
					
				case PortalConstants.ATTR_PORTAL_SRV_PORT:
					// Masking turns the signed short into 0 to 65535. For example, a short of -256
					// (0xFF00) becomes 65280.
					portalSvrPort=CommonUtil.bytesToShort(packet,curIndex)&0xffff;
					this.attrExPortalSrvPortRF=true;
	               this.pkgAttrsInfo=this.pkgAttrsInfo+"ATTR_PORTAL_SRV_PORT:    ";	
	               this.pkgAttrsInfo=this.pkgAttrsInfo+portalSvrPort+"\n";
				break;
						 	
				case PortalConstants.ATTR_NOTIFICATION:
					if(notification==null)
					   notification=new byte[attrElemValuteLen];
					
					System.arraycopy(packet, curIndex,notification,0,attrElemValuteLen);
					this.attrExNotificationRF=true;
					// The text for the log is decoded with the platform default charset, not
					// gb2312 as getFieldString uses.
					String tmpNotification=new String(notification);
				    this.pkgAttrsInfo=this.pkgAttrsInfo+"ATTR_NOTIFICATION:    ";	
				    this.pkgAttrsInfo=this.pkgAttrsInfo+tmpNotification+"\n";
				break;
						
				case PortalConstants.ATTR_DEVICE_IP:
					deviceIp = CommonUtil.bytesToInt(packet, curIndex);
					this.attrExDevIPRF=true;
				    this.pkgAttrsInfo=this.pkgAttrsInfo+"ATTR_DEVICE_IP:    ";	
					byte[] devIpBytes=CommonUtil.intToBytes(deviceIp);
				    this.pkgAttrsInfo=this.pkgAttrsInfo+(devIpBytes[0]&0xff)+"."+(devIpBytes[1]&0xff)+"."+(devIpBytes[2]&0xff)+"."+(devIpBytes[3]&0xff)+"\n";
				break;
					
				case PortalConstants.ATTR_DEVICE_STARTTIME:
					devStartTime = CommonUtil.bytesToInt(packet, curIndex);
					this.attrExDevStartTimeRF=true;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"ATTR_DEVICE_STARTTIME:    ";	
					this.pkgAttrsInfo=this.pkgAttrsInfo+devStartTime+"\n";
				break;
					
				case PortalConstants.ATTR_DEVICE_UPLINK_IP:
					devUplinkIp = CommonUtil.bytesToInt(packet, curIndex);
					this.attrExDevUplinkIPRF=true;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"ATTR_DEVICE_UPLINK_IP:    ";
					byte[] uplinkIpBytes=CommonUtil.intToBytes(devUplinkIp);
					this.pkgAttrsInfo=this.pkgAttrsInfo+(uplinkIpBytes[0]&0xff)+"."+(uplinkIpBytes[1]&0xff)+"."+(uplinkIpBytes[2]&0xff)+"."+(uplinkIpBytes[3]&0xff)+"\n";
				break;
					
				case PortalConstants.EX_ATTR_DEVICE_IP2FLAG:
					// A one-byte attribute keeps only the first value byte.
					ip2Flag=packet[curIndex];
					this.attrExIp2FlagRF=true;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_DEVICE_IP2FLAG:    ";
					this.pkgAttrsInfo=this.pkgAttrsInfo+ip2Flag;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"\n";
				break;
				
				case PortalConstants.ATTR_PORTAL_BAS_IP:
					baseIp=CommonUtil.bytesToInt(packet,curIndex);
					this.attrExBaseIpRF=true;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"ATTR_PORTAL_BAS_IP:      ";
					byte[] basIpBytes=CommonUtil.intToBytes(baseIp);
					this.pkgAttrsInfo=this.pkgAttrsInfo+(basIpBytes[0]&0xff)+"."+(basIpBytes[1]&0xff)+"."+(basIpBytes[2]&0xff)+"."+(basIpBytes[3]&0xff)+"\n";
				break;
					
				case PortalConstants.EX_ATTR_USER_ID:
					attrUserId = CommonUtil.bytesToLong(packet, curIndex);
					this.attrExUserIDRF=true;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_USER_ID:    ";
					// The user id is logged in hexadecimal, while the other numeric attributes are
					// logged in decimal.
					this.pkgAttrsInfo=this.pkgAttrsInfo+Long.toHexString(attrUserId)+"\n";
				break;
									
				case PortalConstants.EX_ATTR_BEAT_STATUS:
					attrBeatStatus = packet[curIndex];
					this.attrExBeatStatusRF=true;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_BEAT_STATUS:    ";
					this.pkgAttrsInfo=this.pkgAttrsInfo+attrBeatStatus+"\n";
				break;
					
				case PortalConstants.EX_ATTR_HANDSHAKE_OVERTIME:
					attrShkOverTime = CommonUtil.bytesToLong(packet, curIndex);
					this.attrExShkOverTimeRF=true;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_HANDSHAKE_OVERTIME:    ";
					this.pkgAttrsInfo=this.pkgAttrsInfo+attrShkOverTime+"\n";
				break;
					
				case PortalConstants.EX_ATTR_TIME_STAMP:
					attrTimeStamp = CommonUtil.bytesToLong(packet, curIndex);
					this.attrExTimeStampRF=true;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_TIME_STAMP:    ";
					this.pkgAttrsInfo=this.pkgAttrsInfo+attrTimeStamp+"\n";
				break;
					
				case PortalConstants.EX_ATTR_USER_STATUS:
					attrUserStatus = packet[curIndex];
					this.attrExUserStatusRF=true;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_USER_STATUS:    ";
					this.pkgAttrsInfo=this.pkgAttrsInfo+attrUserStatus+"\n";
				break;
					
				case PortalConstants.EX_ATTR_HANDSHAKE_DELAY:			
					attrShkDly = CommonUtil.bytesToLong(packet, curIndex);
					this.attrExShkDlyRF=true;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_HANDSHAKE_DELAY:    ";
					this.pkgAttrsInfo=this.pkgAttrsInfo+attrShkDly+"\n";
				break;
					
				case PortalConstants.EX_ATTR_DHCP_DELAY:
					attrDHCPDelay = CommonUtil.bytesToLong(packet, curIndex);	
					this.attrExDHCPDelayRF=true;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_DHCP_DELAY:    ";
					this.pkgAttrsInfo=this.pkgAttrsInfo+attrDHCPDelay;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"\n";
				break;	
					
				case PortalConstants.EX_ATTR_DHCP_TIMES:
					attrDHCPTimes = CommonUtil.bytesToInt(packet, curIndex);
					this.attrExDHCPTimesRF=true;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_DHCP_TIMES:    ";
					this.pkgAttrsInfo=this.pkgAttrsInfo+attrDHCPTimes;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"\n";
				break;
					
				case PortalConstants.EX_ATTR_PORTAL_URL:
					if(attrPortalUrl==null)
					   attrPortalUrl=new byte[attrElemValuteLen];
						System.arraycopy(packet, curIndex,attrPortalUrl,0,attrElemValuteLen);
						this.attrExPortalUrlRF=true;
						this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_PORTAL_URL:    ";
						this.pkgAttrsInfo=this.pkgAttrsInfo+new String(attrPortalUrl);
						this.pkgAttrsInfo=this.pkgAttrsInfo+"\n";
				break;

				case PortalConstants.EX_ATTR_USER_SELF_SERVICE_URL:
					if(attrSelfServiceUrl==null)
					   attrSelfServiceUrl=new byte[attrElemValuteLen];
						System.arraycopy(packet, curIndex,attrSelfServiceUrl,0,attrElemValuteLen);
						this.attrExSelfServiceUrlRF=true;
						this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_USER_SELF_SERVICE_URL:    ";
						this.pkgAttrsInfo=this.pkgAttrsInfo+new String(attrSelfServiceUrl);
						this.pkgAttrsInfo=this.pkgAttrsInfo+"\n";
				break;

				case PortalConstants.EX_ATTR_PORTAL_SERVER_ADDR:
					if(attrSrvAddr==null)
						attrSrvAddr=new byte[attrElemValuteLen];
					  System.arraycopy(packet, curIndex,attrSrvAddr,0,attrElemValuteLen);
					  this.attrExServerAddrRF=true;
					  this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_PORTAL_SERVER_ADDR:    ";
					  this.pkgAttrsInfo=this.pkgAttrsInfo+new String(attrSrvAddr);
				      this.pkgAttrsInfo=this.pkgAttrsInfo+"\n";
				break;

				case PortalConstants.EX_ATTR_PORTAL_SERVER_PORT:
					attrSrvPort = CommonUtil.bytesToInt(packet, curIndex);
					this.attrExServerPortRF=true;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_PORTAL_SERVER_PORT:    ";
					this.pkgAttrsInfo=this.pkgAttrsInfo+attrSrvPort;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"\n";
				break;
					
				case PortalConstants.EX_ATTR_IP_CONFIG:
					attrIpConfig = CommonUtil.bytesToInt(packet, curIndex);
					this.attrExIPConfigRF=true;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_IP_CONFIG:    ";
					this.pkgAttrsInfo=this.pkgAttrsInfo+attrIpConfig;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"\n";
				break;	
					
				case PortalConstants.EX_ATTR_NOTIFY_MESSAGE_ZH:
					if(attrNotifyMsgZH==null)
					   attrNotifyMsgZH=new byte[attrElemValuteLen];
						
					System.arraycopy(packet, curIndex,attrNotifyMsgZH,0,attrElemValuteLen);
					this.attrExNotifyMessageZHRF=true;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_NOTIFY_MESSAGE_ZH:    ";
					this.pkgAttrsInfo=this.pkgAttrsInfo+new String(attrNotifyMsgZH);
					this.pkgAttrsInfo=this.pkgAttrsInfo+"\n";
				break;
					
				case PortalConstants.EX_ATTR_NOTIFY_MESSAGE_EN:
					if(attrNotifyMsgEN==null)
					   attrNotifyMsgEN=new byte[attrElemValuteLen];
					
					System.arraycopy(packet, curIndex,attrNotifyMsgEN,0,attrElemValuteLen);
					this.attrExNotifyMessageENRF=true;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_NOTIFY_MESSAGE_EN:";
					this.pkgAttrsInfo=this.pkgAttrsInfo+new String(attrNotifyMsgEN);	
					this.pkgAttrsInfo=this.pkgAttrsInfo+"\n";
				break;	
					
				case PortalConstants.EX_ATTR_USER_PORT_NO:
					if(attrUserPortInDev==null)
					   attrUserPortInDev=new byte[attrElemValuteLen];
						
					System.arraycopy(packet, curIndex,attrUserPortInDev,0,attrElemValuteLen);
					this.attrExUserPortNoRF=true;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_USER_PORT_NO:    ";
					this.pkgAttrsInfo=this.pkgAttrsInfo+new String(attrUserPortInDev);	
					this.pkgAttrsInfo=this.pkgAttrsInfo+"\n";
				break;
				case PortalConstants.EX_ATTR_FAILURE_REASON:
					if(attrFailReason==null)
					   attrFailReason=new byte[attrElemValuteLen];
						
					System.arraycopy(packet, curIndex,attrFailReason,0,attrElemValuteLen);
					this.attrExFailureReasonRF=true;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_FAILURE_REASON:    ";
					this.pkgAttrsInfo=this.pkgAttrsInfo+new String(attrFailReason);
					this.pkgAttrsInfo=this.pkgAttrsInfo+"\n";
				break; 
				case PortalConstants.EX_ATTR_PORTAL_VERSION:
					attrPortalVer = packet[curIndex];
					this.attrExVersionRF=true;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_PORTAL_VERSION:    ";
					this.pkgAttrsInfo=this.pkgAttrsInfo+attrPortalVer;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"\n";
				break;
					
				case PortalConstants.EX_ATTR_LOGIN_TIMEOUT:
					attrLoginTimeout=CommonUtil.bytesToLong(packet, curIndex);
					this.attrExLoginTimeOutRF=true;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_LOGIN_TIMEOUT:    ";
		            this.pkgAttrsInfo=this.pkgAttrsInfo+attrLoginTimeout;
				    this.pkgAttrsInfo=this.pkgAttrsInfo+"\n";
				break;

				case PortalConstants.EX_ATTR_LOGOUT_TIMEOUT:
					attrLogoutTimeout=CommonUtil.bytesToLong(packet, curIndex);
					this.attrExLogoutTimeOutRF=true;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_LOGOUT_TIMEOUT:    ";
					this.pkgAttrsInfo=this.pkgAttrsInfo+attrLogoutTimeout;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"\n";
				break;

				case PortalConstants.EX_ATTR_USERIP_ADDRESS:
					if(attrUserIp==null)
					   attrUserIp=new byte[attrElemValuteLen];
						
					System.arraycopy(packet, curIndex,attrUserIp,0,attrElemValuteLen);
					this.attrExUserIPAddressRF=true;
					this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_USERIP_ADDRESS:    ";
					this.pkgAttrsInfo=this.pkgAttrsInfo+new String(attrUserIp);
					this.pkgAttrsInfo=this.pkgAttrsInfo+"\n";
				break;

				case PortalConstants.EX_ATTR_EAD_AGENT_IP:
					// The agent address is stored as an int. Only the log line converts it to
					// dotted text through InetAddress.
					attrEadAgentIp = CommonUtil.bytesToInt(packet, curIndex);
					// InetAddress.getByAddress throws UnknownHostException only for an array of
					// illegal length. In that case only the log text is lost, and the stored value
					// is kept.
					try{
						this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_EAD_AGENT_IP:   ";
						this.pkgAttrsInfo=this.pkgAttrsInfo+InetAddress.getByAddress(CommonUtil.intToBytes(attrEadAgentIp)).getHostAddress();
						this.pkgAttrsInfo=this.pkgAttrsInfo+"\n";
					}catch(UnknownHostException e){
						Logger.writeLog("portal", Logger.Error,"PortalPacketAnalyse: get ead agent ip exeception");	
					}
					// The flag is set after the try, so getFieldInt returns the address even if
					// formatting the log text failed.
					this.attrExEadAgentIPRF=true;
					break;
            case PortalConstants.EX_ATTR_EAD_AGENT_PORT:
            	this.attrEadAgentPort = CommonUtil.bytesToInt(packet, curIndex);
            	this.attrExEadAgentPortRF=true;
            	this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_EAD_AGENT_PORT:    ";
            	this.pkgAttrsInfo=this.pkgAttrsInfo+attrEadAgentPort;
            	this.pkgAttrsInfo=this.pkgAttrsInfo+"\n";
            break;
			case PortalConstants.EX_ATTR_SERVER_TYPE_ID:
			    if(this.attrSrvId==null)
			      this.attrSrvId=new byte[attrElemValuteLen];
					
				System.arraycopy(packet, curIndex,this.attrSrvId,0,attrElemValuteLen);
				this.attrExServiceTypeIDRF=true;
				this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_SERVER_TYPE_ID:    ";
				this.pkgAttrsInfo=this.pkgAttrsInfo+new String(this.attrSrvId);
				this.pkgAttrsInfo=this.pkgAttrsInfo+"\n";
			break;

			case PortalConstants.EX_ATTR_SERVER_TYPE_DEFAULT:
			   if(this.defaultSrvId==null)
			    this.defaultSrvId=new byte[attrElemValuteLen];
					
				System.arraycopy(packet, curIndex,this.defaultSrvId,0,attrElemValuteLen);
				this.attrExDefaultSrvTypeIDRF=true;
				this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_SERVER_TYPE_DEFAULT:    ";
				this.pkgAttrsInfo=this.pkgAttrsInfo+new String(this.defaultSrvId);
				this.pkgAttrsInfo=this.pkgAttrsInfo+"\n";
			break;

			case PortalConstants.EX_ATTR_SERVER_TYPE_DESC:
			    if(this.attrSrvDesc==null)
				  this.attrSrvDesc=new byte[attrElemValuteLen];
					
				System.arraycopy(packet, curIndex,this.attrSrvDesc,0,attrElemValuteLen);
				this.attrExServiceTypeDescRF=true;
				this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_SERVER_TYPE_DESC:    ";
				this.pkgAttrsInfo=this.pkgAttrsInfo+new String(this.attrSrvDesc);
				this.pkgAttrsInfo=this.pkgAttrsInfo+"\n";
			break;
			case PortalConstants.ATTR_EVENT_SEQ_ID:
			    if(this.attrEventSeqID==null)
			    	this.attrEventSeqID=new byte[attrElemValuteLen];
					
				System.arraycopy(packet, curIndex,this.attrEventSeqID,0,attrElemValuteLen);
				this.attrEXEventSeqIDRF=true;
				this.pkgAttrsInfo=this.pkgAttrsInfo+"ATTR_EVENT_SEQ_ID:    ";
				this.pkgAttrsInfo=this.pkgAttrsInfo+new String(this.attrEventSeqID);
				this.pkgAttrsInfo=this.pkgAttrsInfo+"\n";
			break;			
			case PortalConstants.EX_ATTR_ENCRYPT_FLAG:
				// The byte is sign-extended into the int field. getFieldByte narrows it back, so
				// the value round-trips unchanged.
				this.attrIsEncryptPwd = packet[curIndex];
				this.attrExIsEncryptPwd=true;
				this.pkgAttrsInfo=this.pkgAttrsInfo+"EX_ATTR_ENCRYPT_FLAG:    ";
				this.pkgAttrsInfo=this.pkgAttrsInfo+this.attrIsEncryptPwd;
				this.pkgAttrsInfo=this.pkgAttrsInfo+"\n";
			break;
			default:break;
		}
		// Skips the value bytes. Together with the two header bytes already read, the cursor moves
		// by exactly attrElemLen.
		curIndex +=attrElemValuteLen;
		// Stops once the declared count is reached, so trailing bytes after the last declared
		// attribute are ignored.
		if(this.headAttrNum==realCount)
		  break;
		} 
		// Covers packets whose attribute bytes ran out before the declared count was reached. For
		// example, a header declaring 3 attributes with room for only 2 fails here.
		if(this.headAttrNum!=realCount)
		{
			Logger.writeLog("portal", Logger.Error,"head attribute number is not equal to packet attribute number");
		    ret =false;
		}
		return ret;
	}

	//returns a one-byte header or attribute field, or null if it is absent
	public Byte getFieldByte(byte id)
	{
		// Header fields are returned on every call, even before any analyse. Attribute fields
		// return a value only when their flag is set, and unknown ids return null.
		switch(id)
		{
			case PortalConstants.EX_HEAD_VERSION:
				return new Byte(headVersion);
			case PortalConstants.EX_HEAD_PKT_TYPE:
				return new Byte(headType);
			case PortalConstants.EX_HEAD_CHAP_PAP:
				return new Byte(headPapOrChap);
			case PortalConstants.EX_HEAD_RESERVED:
				return new Byte(headReseved);
			case PortalConstants.EX_HEAD_REQ_ID0:
				return new Byte(headReqId0);
			case PortalConstants.EX_HEAD_REQ_ID1:
				return new Byte(headReqId1);
			case PortalConstants.EX_HEAD_ERR_CODE:
				return new Byte(headErrCode);
			case PortalConstants.EX_HEAD_ATTR_NUM:
				return new Byte(headAttrNum);
			// The attribute cases break out of the switch when the flag is false, so they fall
			// through to the null return.
			case PortalConstants.EX_ATTR_BEAT_STATUS:
				 if(attrExBeatStatusRF)
					return new Byte(attrBeatStatus);
				break; 			
			case PortalConstants.EX_ATTR_PORTAL_VERSION:
				if(attrExVersionRF)			
					return new Byte(attrPortalVer);
				break;
			case PortalConstants.EX_ATTR_USER_STATUS:
				if(attrExUserStatusRF)
					return new Byte(attrUserStatus);
				break;
			case PortalConstants.EX_ATTR_DEVICE_IP2FLAG:
			    if(attrExIp2FlagRF)
			    	return new Byte(ip2Flag);
			    break;
			case PortalConstants.EX_ATTR_ENCRYPT_FLAG:
				if(this.attrExIsEncryptPwd)
					return new Byte((byte)this.attrIsEncryptPwd);
				break;
		}
		return null;
	}

	//returns a two-byte header field, or null for an unknown id
	public Short getFieldShort(byte id)
	{

		// Only the serial number and user port are two-byte fields. Any other id leaves the value
		// null.
		Short value=null;
		switch(id)
		{
			case PortalConstants.EX_HEAD_SERIAL_NO:
				value=  new Short(headSerialNo);
			break;  
			case PortalConstants.EX_HEAD_USER_PORT:
				value= new Short(headUserPort);
			break;  
		}
		return value;
	}
	
	//returns a four-byte attribute field, or null if it is absent
	public Integer getFieldInt(byte id)
	{

		// Returns null for an absent attribute or an unknown id, so a real zero value can be told
		// apart from "not present".
		switch(id)
		{
			case PortalConstants.ATTR_PORTAL_SRV_IP:
				 if(this.attrExPortalSrvIPRF)
				   return new Integer(portalSvrIp);
			break;
			
			case PortalConstants.ATTR_PORTAL_BAS_IP:
				if(this.attrExBaseIpRF)
				   return new Integer(baseIp);
			break;

			// The server port was masked to 0 to 65535 during parsing, so the Integer is never
			// negative.
			case PortalConstants.ATTR_PORTAL_SRV_PORT:
				 if(this.attrExPortalSrvPortRF)
					  return new Integer(portalSvrPort);
			break;

			case PortalConstants.ATTR_DEVICE_STARTTIME:
				if(this.attrExDevStartTimeRF)
				  return new Integer(devStartTime);
			break;

			case PortalConstants.ATTR_DEVICE_UPLINK_IP:
				 if(this.attrExDevUplinkIPRF)
				   return new Integer(devUplinkIp);
			break;

			case PortalConstants.ATTR_DEVICE_IP:
				 if(this.attrExDevIPRF)
					  return new Integer(deviceIp);
			break;
							
			case PortalConstants.EX_ATTR_DHCP_TIMES:
				if(this.attrExDHCPTimesRF)
				 return new Integer(attrDHCPTimes);
			break;	
			
			case PortalConstants.EX_ATTR_PORTAL_SERVER_PORT:
				 if(this.attrExServerPortRF)
				   return new Integer(attrSrvPort);
			break;
			
			case PortalConstants.EX_ATTR_IP_CONFIG:
				if(this.attrExIPConfigRF)
				 return new Integer(attrIpConfig);
			break;   
			case PortalConstants.EX_ATTR_EAD_AGENT_IP:
				if(this.attrExEadAgentIPRF)
					return new Integer(this.attrEadAgentIp);
				break;
			case PortalConstants.EX_ATTR_EAD_AGENT_PORT:
            	if(this.attrExEadAgentPortRF)
            		return new Integer(this.attrEadAgentPort);
            	break;
		}
		return null;
	}

	//retruns one long to indicate a head's or atrribute/value pairs field item's data.
	public Long getFieldLong(byte id)
	{
		// Returns the eight-byte attributes, or null when the attribute was absent or the id is
		// not one of these.
		switch(id)
		{
			case PortalConstants.EX_ATTR_USER_ID:
				if(this.attrExUserIDRF)	
					  return new Long(attrUserId);
            break;
		
			case PortalConstants.EX_ATTR_HANDSHAKE_DELAY:				
			    if(this.attrExShkDlyRF)	
					  return new Long(attrShkDly);
			break; 	 

			case PortalConstants.EX_ATTR_HANDSHAKE_OVERTIME:
				 if(this.attrExShkOverTimeRF)	
					  return new Long(attrShkOverTime);
			break;

			case PortalConstants.EX_ATTR_DHCP_DELAY:
				if(this.attrExDHCPDelayRF)
				 return new Long(attrDHCPDelay);
			break;

			case PortalConstants.EX_ATTR_TIME_STAMP:
				if(this.attrExTimeStampRF)
			      	return new Long(attrTimeStamp);
			break;
			
			case PortalConstants.EX_ATTR_LOGIN_TIMEOUT:
				if(this.attrExLoginTimeOutRF)
				  return new Long(this.attrLoginTimeout);
			break;

			case PortalConstants.EX_ATTR_LOGOUT_TIMEOUT:
				if(this.attrExLogoutTimeOutRF)
				 return new Long(this.attrLogoutTimeout);
			break;
		}
		return null;
	}
	
	//returns a byte-array attribute decoded as a gb2312 string
	public String getFieldString(byte id)
	{
		// Builds on getFieldBytes, so the IP attributes come back as dotted text and absent
		// attributes come back as an empty string.
		String value=null;

		// getFieldBytes returns an empty array rather than null, so an absent attribute reaches
		// the decode branches and becomes "".
		byte[] bTemp=this.getFieldBytes(id);

		if(bTemp==null)
		   value="";
		else if(id==PortalConstants.EX_ATTR_FAILURE_REASON)
		{
		  // Decodes as gb2312. If the JVM lacks that charset, it logs the error and falls back to
		  // the platform default.
		  try {value=new String(bTemp,"gb2312");} //Be Caution of here JVM's Character set stuff
		  catch(UnsupportedEncodingException e){Logger.writeLog("portal", Logger.Error, "UnsupportedEncodingException "+e.getMessage());value=new String(bTemp);}
	  	}	  
	  	else
	  	{try{value=new String(bTemp,"gb2312");}
		   catch(UnsupportedEncodingException e){Logger.writeLog("portal", Logger.Error, "UnsupportedEncodingException "+e.getMessage());value=new String(bTemp);}
		}
		return value;
	}
	
	/**
	 * Returns a separate array so that callers cannot change the stored attribute bytes through
	 * the returned value.
	 */
	private byte[] getCopy(byte[] byInput)
	{
	  byte[] byOutput ;
	  
	  // Null and zero-length inputs both give a fresh empty array, so callers never receive null.
	  if(byInput==null||0==byInput.length)
	  {
	    byOutput = new byte[0];
	    return byOutput;
	  }
	  byOutput= new byte[byInput.length];
	  System.arraycopy(byInput,0,byOutput,0,byInput.length);
	  
	  return byOutput;
	}

	// Optional: retruns an empty byte array to avoid the "null" puts somewhere in your codes.  
	public byte[] getFieldBytes(byte id)
	{
		// Byte-valued attributes come back as copies. IP attributes come back as the bytes of
		// their dotted text. Absent attributes and unknown ids give an empty array.
		switch(id)
		{
			case PortalConstants.ATTR_RELAY_MESSAGE:
				if(this.attrExRelayMsgRF)
					return getCopy(this.relayMessage);
			break;

			case PortalConstants.ATTR_PORTAL_SRV_IP:
				if(this.attrExPortalSrvIPRF)
				{
					// Builds dotted text from the packed int, first byte first, and encodes it
					// with the platform default charset.
					byte[] baddr2 = CommonUtil.intToBytes(portalSvrIp);
					return(new StringBuilder((baddr2[0]&0xff)+"."+(baddr2[1]&0xff)+"."+(baddr2[2]&0xff)+"."+(baddr2[3]&0xff))).toString().getBytes();
				}
			break;

			case PortalConstants.ATTR_PORTAL_BAS_IP:
				if(this.attrExBaseIpRF)
				{
					byte[] baddr = CommonUtil.intToBytes(baseIp);
					return(new StringBuilder((baddr[0]&0xff)+"."+(baddr[1]&0xff)+"."+(baddr[2]&0xff)+"."+(baddr[3]&0xff))).toString().getBytes();
				}
			break;	
				
			case PortalConstants.ATTR_NOTIFICATION:
				if(this.attrExNotificationRF)
					return getCopy(this.notification);
			break; 

			case PortalConstants.ATTR_DEVICE_IP:
				if(this.attrExDevIPRF)
				{
					byte[] baddr2 = CommonUtil.intToBytes(deviceIp);
				    return (new StringBuilder((baddr2[0]&0xff)+"."+(baddr2[1]&0xff)+"."+(baddr2[2]&0xff)+"."+(baddr2[3]&0xff))).toString().getBytes();
				}
			break;
			case PortalConstants.ATTR_DEVICE_UPLINK_IP:
				if(this.attrExDevUplinkIPRF)
				{
					byte[] baddr2 = CommonUtil.intToBytes(devUplinkIp);
				    return (new StringBuilder((baddr2[0]&0xff)+"."+(baddr2[1]&0xff)+"."+(baddr2[2]&0xff)+"."+(baddr2[3]&0xff))).toString().getBytes();
				}
				break;

			case PortalConstants.EX_ATTR_PORTAL_URL:
				if(this.attrExPortalUrlRF)
				   return getCopy(this.attrPortalUrl);
			break;

			case PortalConstants.EX_ATTR_USER_SELF_SERVICE_URL:
				 if(this.attrExSelfServiceUrlRF)
				 return getCopy(this.attrSelfServiceUrl);
			break;

			case PortalConstants.EX_ATTR_PORTAL_SERVER_ADDR:
				if(this.attrExServerAddrRF)
				   return getCopy(this.attrSrvAddr);
			break;

			case PortalConstants.EX_ATTR_NOTIFY_MESSAGE_EN:
				if(this.attrExNotifyMessageENRF)
					return getCopy(this.attrNotifyMsgEN);
			break;

			case PortalConstants.EX_ATTR_NOTIFY_MESSAGE_ZH:
				if(this.attrExNotifyMessageZHRF)
					return getCopy(this.attrNotifyMsgZH);		
			break;

			case PortalConstants.EX_ATTR_USER_PORT_NO:
				 if(this.attrExUserPortNoRF)
				 return getCopy(this.attrUserPortInDev);
			break;	
			
			case PortalConstants.EX_ATTR_FAILURE_REASON:
			   if(this.attrExFailureReasonRF)
			   	return getCopy(this.attrFailReason);
			break; 

			case PortalConstants.ATTR_EVENT_SEQ_ID:
				   if(this.attrEXEventSeqIDRF)
				   	return getCopy(this.attrEventSeqID);
			break;

			case PortalConstants.EX_ATTR_USERIP_ADDRESS:
			   if(this.attrExUserIPAddressRF)
			   	return getCopy(this.attrUserIp);		
			break;

			case PortalConstants.EX_ATTR_SERVER_TYPE_ID:
			   if(this.attrExServiceTypeIDRF)
			   	return getCopy(this.attrSrvId);
			break;

			case PortalConstants.EX_ATTR_SERVER_TYPE_DEFAULT:
			    if(this.attrExDefaultSrvTypeIDRF)
				 	return getCopy(this.defaultSrvId);
			break;

			case PortalConstants.EX_ATTR_SERVER_TYPE_DESC:
			    if(this.attrExServiceTypeDescRF)
					return getCopy(this.attrSrvDesc);		
			break;			

		}
	   // A new empty array is returned for every absent or unknown id, never null, so callers can
	   // check the length instead of testing for null.
	   byte[] nullbytes = new byte[0];
	   return nullbytes;
	}

}
