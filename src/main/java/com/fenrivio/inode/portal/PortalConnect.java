package com.fenrivio.inode.portal;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.fenrivio.inode.R;
import com.fenrivio.inode.common.Base64;
import com.fenrivio.inode.common.ClientVersion;
import com.fenrivio.inode.common.CommonUtil;
import com.fenrivio.inode.common.Logger;
import com.fenrivio.inode.database.dao.DBManagerAdapter;
import com.fenrivio.inode.ead.common.TeaEncrypt;
import com.fenrivio.inode.entity.PortalConfigInfo;
import com.fenrivio.inode.entity.User;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.Scanner;
import java.util.regex.Pattern;

public class PortalConnect {

	// Portal config info
	private PortalConfigInfo cfgInfo = new PortalConfigInfo();

	// Portal connection handler
	private PortalConnectionHandler udpConn;

	// Portal connect
	private static PortalConnect connect = null;

	// Notify message
	private String notifyMessage;

	// DBM adapter
	private DBManagerAdapter dbmAdapter;

	// Handler to UI
	private Handler handler;

	// Context
	private Context context;

	// Serial No in a login session
	private short serialNo;

	/** Domain Request Constants */
	private static final int DOMAIN_REQUEST_TIMEOUT = 5000;

	/** LOGIN Constants */
	// Time out for receiving Login Response (ms)
	private static final int LOGIN_TIMEOUT_MAX = 8000;

	private static final int HTTP_REQUEST_TIMEOUT = 6000;

	/**
	 * create the portal connect instance
	 */
	private PortalConnect() {
		udpConn = new PortalConnectionHandler();
		notifyMessage = "";
		Random rand = new Random();
		serialNo = (short) rand.nextInt(32767);
	}

	/**
	 * get portal connect instance in single mode
	 * @param context
	 * @return PortalConnect
	 */
	public static PortalConnect getConnect(Context context) {
		if (connect == null) {
			connect = new PortalConnect();
			connect.dbmAdapter = new DBManagerAdapter(context);
			connect.dbmAdapter.open();
		}
		if (null != context) {
			connect.context = context;
		}
		return connect;
	}

	/**
	 * send portal domain request 
	 */
	public void requestDomainInfo(){
		WifiManager wifiMng = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMng.getConnectionInfo();
		if (wifiInfo == null || wifiInfo.getIpAddress() == 0) {
			throw new PortalException(200);
		}

		String transferIp = dbmAdapter.getParameterValue("PORTAL_TRANSFER_IP").toString();
		boolean autoRefreshTransferIp = (Boolean)dbmAdapter.getParameterValue("AUTO_REFRESH_SERVER_IP");
		if (transferIp == null || !Pattern.matches("((?:(?:25[0-5]|2[0-4]\\d|[01]?\\d?\\d)\\.){3}(?:25[0-5]|2[0-4]\\d|[01]?\\d?\\d))", transferIp)) {
			if (!autoRefreshTransferIp) {
				throw new PortalException(200);
			} else if (!getTransferIp(true)) {
				throw new PortalException(200);
			}
		} else {
			cfgInfo.setTransferIp(transferIp);
		}

		// set userIp
		cfgInfo.setUserIp(CommonUtil.convertWifiIp(wifiInfo.getIpAddress()));

		//send Domain Request
		udpConn.closeConnect();
		udpConn.createConnect(cfgInfo.getUserIp(), 0);

		Logger.writeLog("portal", 3, "requestDomainInfo:send CODE_PP_DOMAIN_REQUEST");
		if (!sendDomainRequest()){
			Logger.writeLog("portal", 1, "requestDomainInfo:send CODE_PP_DOMAIN_REQUEST failed");
			throw new PortalException(200);
		}

		Logger.writeLog("portal", 3, "requestDomainInfo:receive CODE_PP_DOMAIN_REQUEST");
		byte[] data = udpConn.receiveData(DOMAIN_REQUEST_TIMEOUT);
		if (data == null || data.length == 0) {
			if (!autoRefreshTransferIp) {
				Logger.writeLog("portal", 3, "requestDomainInfo:receive CODE_PP_DOMAIN_REQUEST timeout");
				throw new PortalException(204);
			} else if (!getTransferIp(true)) {
				throw new PortalException(200);
			} else {
				//send Domain Request once again
				udpConn.closeConnect();
				udpConn.createConnect(cfgInfo.getUserIp(), 0);

				Logger.writeLog("portal", 3, "requestDomainInfo:send CODE_PP_DOMAIN_REQUEST");
				if (!sendDomainRequest()){
					Logger.writeLog("portal", 1, "requestDomainInfo:send CODE_PP_DOMAIN_REQUEST failed");
					throw new PortalException(200);
				}

				Logger.writeLog("portal", 3, "requestDomainInfo:receive CODE_PP_DOMAIN_REQUEST");
				data = udpConn.receiveData(DOMAIN_REQUEST_TIMEOUT);
				if (data == null || data.length == 0) {
					Logger.writeLog("portal", 3, "requestDomainInfo:receive CODE_PP_DOMAIN_REQUEST timeout");
					throw new PortalException(204);
				}

				if (!parseDomainRsp(data)) {
					Logger.writeLog("portal", 1, "requestDomainInfo:parse CODE_PP_DOMAIN_REQUEST failed");
					throw new PortalException(204);
				}

			}
		} else if (!parseDomainRsp(data)) {
			Logger.writeLog("portal", 1, "requestDomainInfo:parse CODE_PP_DOMAIN_REQUEST failed");
			throw new PortalException(205);
		}
	}

	/**
	 * 发送Domain Request
	 */
	private boolean sendDomainRequest() {
		// 1.write header
		PacketHeader pktHeader = new PacketHeader((byte) 110);
		pktHeader.version = 2;

		PortalPacketBuilder pktBuilder = new PortalPacketBuilder(pktHeader);
		// 2.write attributes
		pktBuilder.addAttr(104, cfgInfo.getUserIp()); // userip
		pktBuilder.addAttr(103, cfgInfo.getUserIp());// clientip
		// 3.compose packet
		byte[] sendData = null;
		if (cfgInfo.getShareKey() != null && !"".equals(cfgInfo.getShareKey()))
			sendData = pktBuilder.composePacket(cfgInfo.getShareKey().getBytes(), cfgInfo.getShareKey().length());
		else
			sendData = pktBuilder.composePacket(null, 0);
		if (null == sendData) {
			Logger.writeLog("portal", 1, "sendDomainRequest failed: sendData is Empty");
			return false;
		}
		pktBuilder.writeLog(110);
		// 4.send data
		return sendCommonData(sendData, cfgInfo.getTransferIp(), cfgInfo.getTransferPort());
	}

	/** parse Domain Response 
	 * @param recvBuf 
	 * @return true if the domain response is parsed successfully, or false
	 */
	private boolean parseDomainRsp(byte[] recvBuf){	
		String funcName = "parseDomainRsp";
		// 1.check received data
		if (null == recvBuf) {
			Logger.writeLog("portal", 1, funcName + ":received data is empty.");
			return false;
		}
		PortalPacketAnalyse pktAnalyse = new PortalPacketAnalyse();
		// 2.analyse received data
		boolean bAnalyseResult;
		if (cfgInfo.getShareKey() != null && !"".equals(cfgInfo.getShareKey()))
			bAnalyseResult = pktAnalyse.analyse(recvBuf, cfgInfo.getShareKey().getBytes());
		else
			bAnalyseResult = pktAnalyse.analyse(recvBuf, null);

		if (!bAnalyseResult) {
			Logger.writeLog("portal",
					1,
					funcName + "Failed to analyse response.");
			return false;
		}

		// 3.check whether the type of analysed packet is right
		pktAnalyse.writeLog();

		if (111 != pktAnalyse.getFieldByte((byte) 81).byteValue()) {
			Logger.writeLog("portal",
					1,
					funcName + "Must be Domain Response.");
			return false;
		}
		Byte bytValue = null;

		// 4.get ErrCode and check it with CODE_SUCCESS
		bytValue = pktAnalyse.getFieldByte((byte) 89);
		if (bytValue.byteValue() != 0) {
			Logger.writeLog("portal", 1,
					funcName + "Get domain info failed.");
			return false;
		}

		// 5.get encrypt flag
		bytValue = pktAnalyse.getFieldByte((byte) 55);
		if (null == bytValue) {
			Logger.writeLog("portal",
					1, "CODE_PP_DOMAIN_RESPONSE no EX_ATTR_ENCRYPT_FLAG");
			return false;
		}
		cfgInfo.setEncryptFlag(1==bytValue);

		// 6.get login timeout (second)
		Long longValue = 0L;
		longValue = pktAnalyse.getFieldLong((byte) 116);
		if (null == longValue) {
			Logger.writeLog("portal", 1, "CODE_PP_DOMAIN_RESPONSE no EX_ATTR_LOGIN_TIMEOUT");
			return false;
		}
		cfgInfo.setLoginTimeout((int) (longValue / 1000));

		// 7.get srv id array
		String strValue = "";
		strValue = pktAnalyse.getFieldString((byte) 60);
		if (null == strValue || "".equals(strValue)) {
			Logger.writeLog("portal", 3, "CODE_PP_DOMAIN_RESPONSE no EX_ATTR_SERVER_TYPE_ID");
			cfgInfo.setAttrSrvId(null);
		} else {
			cfgInfo.setAttrSrvId(strValue);
		}

		// 8.get srv desc array
		strValue = pktAnalyse.getFieldString((byte) 61);
		if (null == strValue || "".equals(strValue)) {
			Logger.writeLog("portal", 3, "CODE_PP_DOMAIN_RESPONSE no EX_ATTR_SERVER_TYPE_DESC");
			cfgInfo.setAttrSrvDesc(null);
		} else {
			cfgInfo.setAttrSrvDesc(strValue);
		}

		// 9.get  srv default
		strValue = pktAnalyse.getFieldString((byte) 71);
		if (null == strValue || "".equals(strValue)) {
			Logger.writeLog("portal", 3, "CODE_PP_DOMAIN_RESPONSE no EX_ATTR_SERVER_TYPE_DEFAULT");
			cfgInfo.setDefaultServiceType(null);
		} else {
			cfgInfo.setDefaultServiceType(strValue);
		}

		if (!checkServiceType()) {
			Logger.writeLog("portal", 1, funcName +"Parse service type failed." );
			return false;
		}

		// 10.get portal ip
		strValue = pktAnalyse.getFieldString((byte) 97);
		if (null == strValue || "".equals(strValue)) {
			Logger.writeLog("portal", 1, "CODE_PP_DOMAIN_RESPONSE no EX_ATTR_PORTAL_SERVER_PORT");
			return false;
		}
		cfgInfo.setPortalIp(strValue);

		// 11.get portal port
		Integer intValue = 0;
		intValue = pktAnalyse.getFieldInt((byte) 98);
		if (null == intValue) {
			Logger.writeLog("portal", 1, "CODE_PP_DOMAIN_RESPONSE no EX_ATTR_PORTAL_SERVER_PORT");
			return false;
		}
		cfgInfo.setPortalPort(intValue);
		return true;
	}

	/**
	 * check service type from server
	 * The id and desc arrays must have the same length; if a default service type
	 * is given, it must be one of the service ids
	 * @return true or false
	 */
	private boolean checkServiceType() {
		String[] ids	 = cfgInfo.getAttrSrvIdArray();
		String[] descs = cfgInfo.getAttrSrvDescArray();
		if (ids.length != descs.length) {
			return false;
		}
		if (cfgInfo.getDefaultServiceType() == null || "".equals(cfgInfo.getDefaultServiceType()))
			return true;
		for (String id: ids) {
			if (id.equals(cfgInfo.getDefaultServiceType())) {
				return true;
			}
		}
		return false;
	}


	/**
	 * get transferIp from the redirect of a probe HTTP request
	 * @param loginEntry whether to store the transfer ip in the database
	 */
	public boolean getTransferIp(boolean loginEntry) {
		// 探测地址可由系统属性inode.probe.addresses指定（逗号分隔）
		String[] destIps = System.getProperty("inode.probe.addresses", "1.0.0.1,169.169.169.100,176.179.179.100").split(",");

		for (String destIp : destIps) {
			if (getTransfer(destIp, loginEntry)) {
				String logContent = "getTransferIp:Retransfer result,transfer address is:"
					+ cfgInfo.getTransferIp() + ":" + cfgInfo.getTransferPort();
				Logger.writeLog("portal",
						3,
						logContent);
				return true;
			}
		}
		Logger.writeLog("portal",
				1,
				"getTransferIp:Retransfer address failed");
		return false;
	}
	
	private boolean getTransfer(String addr, boolean loginEntry) {
		Socket socket = null;
		try {
			socket = new Socket();
			InetSocketAddress remoteaddr = new InetSocketAddress(addr, 80);

			// Connect to remoteaddr
			socket.connect(remoteaddr, HTTP_REQUEST_TIMEOUT);

			Scanner in = new Scanner(socket.getInputStream());
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			String httpReq = genHttpReq(addr);

			out.println(httpReq);

			// Receive the response
			boolean referer = false;
			String line;
			int rowcount = 0;
			String transferIp = "";
			while (!referer && in.hasNextLine()) {
				line = in.nextLine();
				rowcount++;
				if (rowcount == 1) {
					if (-1 != line.indexOf("HTTP")
						&& (-1 != line.indexOf("302")
							|| -1 != line.indexOf("301") 
							|| -1 != line.indexOf("307"))) {
						continue;
					} else {
						break;
					}
				}
				if (line.startsWith("Location")) {
					int start = line.indexOf("http://");
					if (-1 == start) {
						throw new IOException("Get transfer ip from Location failed.");
					} else {
						String newLine = line.substring(start + 7);
						int end = newLine.indexOf("/");
						if (end >= 0) {
							newLine = newLine.substring(0, end);
						}
						end = newLine.indexOf(":");
						if (end > 0) {
							transferIp = newLine.substring(0, end);
						} else {
							transferIp = newLine;
						}

						// Set the transfer IP
						if (loginEntry) {
							dbmAdapter.setParameterValue("PORTAL_TRANSFER_IP", transferIp);
						}
						cfgInfo.setTransferIp(transferIp);
						return true;
					}
				}
			}
		} catch (BindException e) {
			Logger.writeLog("portal", 1, "Local address and port can not be binded");
		} catch (UnknownHostException uhe) {
			Logger.writeLog("portal",
					1, "Unknown Host");
		} catch (ConnectException e) {
			Logger.writeLog("portal",
					1, "Connection refused");
		} catch (SocketTimeoutException e) {
			Logger.writeLog("portal", 1,
					"Timeout");
		} catch (IOException e) {
			Logger.writeLog("portal", 1,
					"IOException: " + e.getMessage());
		} catch (Exception e) {
			Logger.writeLog("portal", 1,
					"Exception: " + e.getMessage());
		} finally {
			if (null != socket)
				try {
					socket.close();
				} catch (IOException e) {
					Logger.writeLog("portal", 1,
							"IOException: " + e.getMessage());
				}
		}
		return false;
	}

	private String genHttpReq(String addr) {
		StringBuilder builder = new StringBuilder();

		builder.append("GET / HTTP/1.1\r\n")
			.append("Accept-Language: zh-cn\r\n")
			.append("Accept-Encoding: gzip, deflate\r\n")
			.append("Host: ").append(addr).append("\r\n")
			.append("Connection: Keep-alive\r\n").append("\r\n").append("\0");
		return builder.toString();
	}

	/**
	 * send Login Request
	 */
	public void onLogin(User user) {
		WifiManager wifiMng = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMng.getConnectionInfo();
		//set userIp
		cfgInfo.setUserIp(CommonUtil.convertWifiIp(wifiInfo.getIpAddress()));

		//set auth time
		cfgInfo.setAuthTime(new Date().getTime());

		cfgInfo.setConnState(1);
		udpConn.closeConnect();
		udpConn.createConnect(cfgInfo.getUserIp(), 0);

		//1. send login request
		if (!sendLoginRequest(user)){
			throw new PortalException(200);
		}

		//2. receive login response
		Logger.writeLog("portal", 3, "onLogin:receive CODE_PP_LOGIN_REQUEST");
		byte[] data = udpConn.receiveData(cfgInfo.getLoginTimeout() * 1000 > LOGIN_TIMEOUT_MAX
				? LOGIN_TIMEOUT_MAX
						: cfgInfo.getLoginTimeout() * 1000);

		//3.deal with login response
		if (data == null || data.length == 0) {
			Logger.writeLog(
					"portal",
					1,
					"onLogin:receive CODE_PP_LOGIN_RESPONSE timeout");
			throw new PortalException(204);
		}

		if (!parseLoginRsp(data)) {
			Logger.writeLog(
					"portal",
					1,
					"onLogin:receive CODE_PP_LOGIN_RESPONSE failed");
			throw new PortalException(205);
		}

		cfgInfo.setLoginTime(new Date());
		cfgInfo.setConnState(2);
	}

	/**
	 * @param user
	 * @return true or false
	 */
	private boolean sendLoginRequest(User user) {
		// 1. fill the header
		PacketHeader pktHeader = new PacketHeader((byte) 100);
		pktHeader.version = 2;
		Random rand = new Random();
		serialNo = (short) rand.nextInt(32767);
		pktHeader.serialNo = serialNo;
		pktHeader.userIp = cfgInfo.getUserIp().getBytes();

		PortalPacketBuilder pkBuilder = new PortalPacketBuilder(pktHeader);

		// 2. fill the attributes
		// 2.1 relay msg
		byte[] relayMsg = getRelayMsg();
		pkBuilder.addAttr(33, relayMsg);
		pkBuilder.addAttr(104, cfgInfo.getUserIp());
		pkBuilder.addAttr(103, cfgInfo.getUserIp());

		// 2.2 user name
		String userName = "";

		//set client version into user name
		if (user.isUploadVersion()) {
			Logger.writeLog("portal", 4,
					userName + " upload version." );
			byte[] mixedVer = Base64.encode(ClientVersion.getMixedProductVersion());
			userName = new String(mixedVer);
			userName += "  ";
		}

		userName += user.getNameWithDomain();

		// GBK for text
		byte[] userNameByteTmp = null;
		try {
			userNameByteTmp = userName.getBytes("GBK"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e1) {
			userNameByteTmp = userName.getBytes();
		}
		//prefix the user name with two marker bytes when the version is uploaded
		byte[] userNameByte = null;
		if (user.isUploadVersion()) {
			userNameByte = new byte[userNameByteTmp.length + 2];
			userNameByte[0] = 0x06;
			userNameByte[1] = 0x07;
			System.arraycopy(userNameByteTmp,
					0,
					userNameByte,
					2,
					userNameByteTmp.length);
		} else {
			userNameByte = new byte[userNameByteTmp.length];
			System.arraycopy(userNameByteTmp,
					0,
					userNameByte,
					0,
					userNameByteTmp.length);
		}

		pkBuilder.addAttr(101, userNameByte);

		// 2.3 pass word
		String pwdString = user.getPassword();
		if (cfgInfo.isEncryptFlag()) {
			//encrypt password with tea arithmetic
			TeaEncrypt teaEncrypt = TeaEncrypt.getInstance();
			int[] key = new int[4];
			key[0] = 0x00000000;
			key[1] = 0x00000000;
			key[2] = 0x00000000;
			key[3] = 0x00000000;
			byte[] pwdByte = new byte[Math.max(32, pwdString.getBytes().length)];
			System.arraycopy(pwdString.getBytes(), 0,pwdByte, 0, pwdString.getBytes().length);
			byte[] encryptedPwd = teaEncrypt.encrypt(pwdByte, key);
			pkBuilder.addAttr(102, encryptedPwd);
			pkBuilder.addAttr(56, new Byte((byte) 1));
		} else {
			pkBuilder.addAttr(102, pwdString);
		}

		pkBuilder.addAttr(113,
				new Integer((int) cfgInfo.getAuthTime()));

		// 3. compose login request packet
		byte[] sendData = null;
		if (cfgInfo.getShareKey() != null && !"".equals(cfgInfo.getShareKey()))
			sendData = pkBuilder.composePacket(cfgInfo.getShareKey().getBytes(), cfgInfo.getShareKey().length());
		else
			sendData = pkBuilder.composePacket(null, 0);
		if (null == sendData) {
			Logger.writeLog("portal",
					1,
					"sendLoginRequest failed: sendData is Empty");
			return false;
		}
		pkBuilder.writeLog(100);
		// 4. send login request
		return sendCommonData(sendData, cfgInfo.getPortalIp(), cfgInfo.getPortalPort());
	}

	/** get relay msg */
	private byte[] getRelayMsg() {
		return Base64.encode(ClientVersion.getMixedProductVersion());
	}

	/** deal with login response */
	private boolean parseLoginRsp(byte[] recvBuf) {
		String funName = "processLoginRsp:";
		// 1. check received data
		if (null == recvBuf) {
			Logger.writeLog("portal", 1, funName + "recvBuf is empty");
			return false;
		}
		Byte bytValue = null;
		PortalPacketAnalyse pktAnalyse = new PortalPacketAnalyse();

		// 2. analyse received data
		if (cfgInfo.getShareKey() == null) {
			pktAnalyse.analyse(recvBuf, null);
		} else {
			pktAnalyse.analyse(recvBuf, cfgInfo.getShareKey().getBytes());
		}

		// 3. check whether the type of analysed packet is right
		pktAnalyse.writeLog();
		if (101 != pktAnalyse.getFieldByte((byte) 81).byteValue()) {
			Logger.writeLog("portal", 1, "Must be Login Response.");
			return false;
		}

		// 4. get ErrCode and check it with CODE_SUCCESS
		bytValue = pktAnalyse.getFieldByte((byte) 89);
		String errorMsg = null;
		String failReason = null;
		switch (bytValue) {
		case 0:
			Logger.writeLog("portal", 3, "ErrCode is CODE_SUCCESS");

			// 5. get handshake interval
			Long tmpLong = null;
			tmpLong = pktAnalyse.getFieldLong((byte) 109);
			if (null == tmpLong) {
				Logger.writeLog("portal",
						1, "CODE_PP_LOGIN_RESPONSE no EX_ATTR_HANDSHAKE_DELAY");
				return false;
			}
			cfgInfo.setHandshakeInterval((int) (tmpLong / 1000));

			// 6.get  time out(second)
			tmpLong = pktAnalyse.getFieldLong((byte) 119);
			if (null == tmpLong) {
				Logger.writeLog("portal", 1, "CODE_PP_LOGIN_RESPONSE no EX_ATTR_HANDSHAKE_OVERTIME");
				return false;
			}
			cfgInfo.setHandshakeTimeOut((int) (tmpLong / 1000));

			// 7. get EAD Agent information
			Integer tmpInt = 0;
			tmpInt = pktAnalyse.getFieldInt((byte) 62);
			if (null == tmpInt) {
				Logger.writeLog("portal", 3, "CODE_PP_LOGIN_RESPONSE no EX_ATTR_EAD_AGENT_IP");
				cfgInfo.setEadAgentIp("");
			} else {
				try {
					cfgInfo.setEadAgentIp(InetAddress.getByAddress(CommonUtil.intToBytes(tmpInt)).getHostAddress());
				} catch (IOException e) {
					Logger.writeLog("portal", 1, "IOException: " + e.getMessage());
				}
			}

			tmpInt = pktAnalyse.getFieldInt((byte) 63);
			if (null == tmpInt) {
				Logger.writeLog("portal", 3, "CODE_PP_LOGIN_RESPONSE no EX_ATTR_EAD_AGENT_PORT");
				cfgInfo.setEadAgentPort(9019);
			} else {
				cfgInfo.setEadAgentPort(tmpInt);
			}

			// 8.get user id
			tmpLong = pktAnalyse.getFieldLong((byte) 100);
			if (null == tmpLong) {
				Logger.writeLog("portal", 3, "DomainRsp no EX_ATTR_USER_ID");
			} else {
				cfgInfo.setUserId(tmpLong);
			}

			String strValue = null;
			// 9. get dev port
			strValue = pktAnalyse.getFieldString((byte) 114);
			cfgInfo.setUserDevPort(strValue);

			break;

		case 1:
			Logger.writeLog("portal", 3, "Error code: CODE_REJECT");
			failReason = pktAnalyse.getFieldString((byte) 115);
			errorMsg = context.getString(R.string.login_reject) + failReason;
			Logger.writeLog("portal", 3, errorMsg);
			throw new PortalException(1, errorMsg);

		case 2:
			Logger.writeLog("portal", 3, "Error code: CODE_CONN_ALR_EXIST");
			failReason = pktAnalyse.getFieldString((byte) 115);
			errorMsg = context.getString(R.string.login_conn_alr_exist) + failReason;
			Logger.writeLog("portal", 3, errorMsg);
			throw new PortalException(2, errorMsg);

		case 3:
			Logger.writeLog("portal", 3, "Error code: CODE_USER_IS_AUTHING");
			failReason = pktAnalyse.getFieldString((byte) 115);
			errorMsg = context.getString(R.string.login_user_is_authing) + failReason;
			Logger.writeLog("portal", 3, errorMsg);
			throw new PortalException(3, errorMsg);

		case 4:
			Logger.writeLog("portal", 3, "Error code: CODE_FAIL");
			failReason = pktAnalyse.getFieldString((byte) 115);
			errorMsg = context.getString(R.string.login_code_fail_4) + failReason;
			Logger.writeLog("portal", 3, errorMsg);
			throw new PortalException(4, errorMsg);

		case 124:
			Logger.writeLog("portal", 3,"Error code: PKT_ERR_CODE_NETWORK_ERROR");
			failReason = pktAnalyse.getFieldString((byte) 115);
			errorMsg = context.getString(R.string.login_network_error) + failReason;
			Logger.writeLog("portal",3, errorMsg);
			throw new PortalException(124, errorMsg);

		case 125:
			Logger.writeLog("portal", 3,"Error code: PKT_ERR_CODE_USERINFO_ERROR");
			failReason = pktAnalyse.getFieldString((byte) 115);
			errorMsg = context.getString(R.string.login_userinfo_error) + failReason;
			Logger.writeLog("portal",3, errorMsg);
			throw new PortalException(125, errorMsg);

		case 126:
			Logger.writeLog("portal", 3, "Error code: PKT_ERR_CODE_DOMAIN_FAILURE");
			failReason = pktAnalyse.getFieldString((byte) 115);
			errorMsg = context.getString(R.string.login_domain_fail) + failReason;
			Logger.writeLog("portal", 3,errorMsg);
			throw new PortalException(126, errorMsg);

		case 127:
			Logger.writeLog("portal", 3, "Error code: PKT_ERR_CODE_SYSTEM_READY_STOP");
			failReason = pktAnalyse.getFieldString((byte) 115);
			errorMsg = context.getString(R.string.login_system_ready_stop) + failReason;
			Logger.writeLog("portal",3, errorMsg);
			throw new PortalException(127, errorMsg);

		default: break;

		}

		return true;
	}


	/** send Logout Request */
	public void onLogout() {
		if (null == udpConn) {
			cfgInfo.setLoginTime(null);
			cfgInfo.setConnState(0);
			return;
		}

		if (null == cfgInfo.getUserIp() || "".equals(cfgInfo.getUserIp())) {
			return;
		}

		int connState = cfgInfo.getConnState();
		cfgInfo.setConnState(3);
		WifiManager wifiMng = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if (null == wifiMng) {
			throw new PortalException(200);
		}
		WifiInfo wifiInfo = wifiMng.getConnectionInfo();
		cfgInfo.setUserIp(CommonUtil.convertWifiIp(wifiInfo.getIpAddress()));

		udpConn.closeConnect();
		udpConn.createConnect(cfgInfo.getUserIp(), 0);

		cfgInfo.setLoginTime(null);
		cfgInfo.setConnState(0);

		if (!sendLogoutReq())	{
			cfgInfo.setConnState(connState);
		}
	}

	private boolean sendLogoutReq() {
		// 1. fill the header
		PacketHeader pktHeader = new PacketHeader((byte) 102);
		pktHeader.version = 2;
		pktHeader.serialNo = serialNo;
		pktHeader.userIp = cfgInfo.getUserIp().getBytes();

		PortalPacketBuilder pkBuilder = new PortalPacketBuilder(pktHeader);
		// 2. fill the attributes
		pkBuilder.addAttr(104,cfgInfo.getUserIp());
		pkBuilder.addAttr(103,cfgInfo.getUserIp());
		pkBuilder.addAttr(100, new Long(cfgInfo.getUserId()));
		// 3. compose packet
		byte[] sendData = null;
		if (cfgInfo.getShareKey() != null && !"".equals(cfgInfo.getShareKey()))
			sendData = pkBuilder.composePacket(cfgInfo.getShareKey().getBytes(), cfgInfo.getShareKey().length());
		else
			sendData = pkBuilder.composePacket(null, 0);
		if (null == sendData) {
			Logger.writeLog("portal", 1,"sendLogoutReq failed: data is empty");
			return false;
		}

		pkBuilder.writeLog(102);
		// 4. send logout request twice
		sendCommonData(sendData, cfgInfo.getPortalIp(),cfgInfo.getPortalPort());
		return sendCommonData(sendData, cfgInfo.getPortalIp(),cfgInfo.getPortalPort());

	}

	/** send hand shake packet */
	public boolean sendHandShake() {

		// 1. fill the header
		PacketHeader pktHeader = new PacketHeader((byte) 104);
		pktHeader.version = 2;
		pktHeader.serialNo = serialNo;
		pktHeader.userIp = cfgInfo.getUserIp().getBytes();

		PortalPacketBuilder pkBuilder = new PortalPacketBuilder(pktHeader);

		// 2. fill the attributes
		pkBuilder.addAttr(127,cfgInfo.getUserIp());
		pkBuilder.addAttr(126,cfgInfo.getUserIp());
		pkBuilder.addAttr(104,cfgInfo.getUserIp());
		pkBuilder.addAttr(103,cfgInfo.getUserIp());
		pkBuilder.addAttr(114, cfgInfo.getUserDevPort());
		pkBuilder.addAttr(100, new Long(cfgInfo.getUserId()));
		pkBuilder.addAttr(113,
				new Integer((int) cfgInfo.getAuthTime()));

		pkBuilder.addAttr(125, new Byte((byte) 99));
		pkBuilder.addAttr(96, new Byte((byte) 1));

		// 3. compose packet
		byte[] sendData = null;
		if (cfgInfo.getShareKey() != null && cfgInfo.getShareKey().length() != 0)
			sendData = pkBuilder.composePacket(cfgInfo.getShareKey().getBytes(), cfgInfo.getShareKey().length());
		else
			sendData = pkBuilder.composePacket(null, 0);
		if (null == sendData) {
			return false;
		}
		pkBuilder.writeLog(104);
		// 4. send data
		return sendCommonData(sendData, cfgInfo.getPortalIp(), cfgInfo.getPortalPort());
	}

	/** receive handshake packet */
	public boolean receiveHandshakeData(){
		byte[] data = udpConn.receiveData(20000);
		if (data == null || data.length <= 0) {
			return false;
		} else {
			return processHandShakeRsp(data);
		}
	}

	/** deal with hand shake response */
	private boolean processHandShakeRsp(byte[] recvBuf) {
		String func = "processHandShakeRsp: ";
		// 1.check received data
		if (null == recvBuf) {
			Logger.writeLog("portal", 1, func + "recvBuf is empty");
			return false;
		}
		PortalPacketAnalyse pktAnalyse = new PortalPacketAnalyse();

		// 2. analyse received data
		if (cfgInfo.getShareKey() == null) {
			pktAnalyse.analyse(recvBuf, null);
		} else {
			pktAnalyse.analyse(recvBuf, cfgInfo.getShareKey().getBytes());
		}

		// 3. check whether the type of analysed packet is right
		pktAnalyse.writeLog();
		Byte headType = pktAnalyse.getFieldByte((byte) 81);
		if (118 == headType.byteValue()) {
			Logger.writeLog("portal", 1, func + "process CODE_PP_PORTAL_NTF");
			if (isUserOnline()) {
				throw new PortalException(3);
			}
		} else if (105 == headType.byteValue()) {
			Logger.writeLog("portal", 3,
					func + "process CODE_PP_HANDSHAKE_RESPONSE");
			// 3. get beat state
			Byte beatState = pktAnalyse.getFieldByte((byte) 111);
			if (beatState.byteValue() != 0) {
				Logger.writeLog("portal", 3,
						func + "Beat State is " + beatState);
				throw new PortalException(3);
			}

			Long longTmp = null;

			// 4. get handshake interval
			longTmp = pktAnalyse.getFieldLong((byte) 109);
			if (null != longTmp) {
				cfgInfo.setHandshakeInterval((int) (longTmp / 1000));
			}

			// 5. get handshake time out
			longTmp = pktAnalyse.getFieldLong((byte) 119);
			if (null != longTmp) {
				cfgInfo.setHandshakeTimeOut((int) (longTmp / 1000));
			}
		} else	{
			Logger.writeLog("portal", 1,
					func + "Error Head Type");
			return false;
		}
		return true;
	}

	private boolean sendCommonData(byte[] sendData, String ipAddr, int port) {
		if (sendData.length == 0) {
			Logger.writeLog("portal",
					1, "sendCommonData sendData is empty");
			return false;
		}
		return udpConn.sendData(sendData,ipAddr, port);
	}


	/** get notify message */
	public String getMessage() {
		return notifyMessage;
	}

	/**
	 * set notify message
	 * @param message
	 */
	public void setMessage(String message) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateStr = sdf.format(new Date());
		notifyMessage = (dateStr + " " + message + "\n") + notifyMessage;
	}

	/** is user in online */
	private boolean isUserOnline() {
		return cfgInfo.getConnState() == 2;
	}

	/** disconnect the portal connect */
	public static void disconnect() {
		if (null != connect) {
			PortalConfigInfo info = connect.cfgInfo;
			if (info.getConnState() != 0) {
				connect.onLogout();
			}
			
			info.reset();

			//close dbmadapter db-connect
			connect.dbmAdapter.close();
			connect.dbmAdapter = null;
			connect = null;
		}
	}

	/**
	 * set portal connect info offline
	 */
	public static void offline() {
		if (null != connect) {
			PortalConfigInfo info = connect.cfgInfo;
			if (info.getConnState() != 0) {
				try {
					connect.onLogout();
				} catch (Exception e) {
					// Ignore
				}
			}
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * get PortalConnectionHandler instance
	 */
	public PortalConnectionHandler getUdpConn() {
		return udpConn;
	}

	/**
	 * get PortalConfigInfo instance
	 */
	public PortalConfigInfo getCfgInfo() {
		return cfgInfo;
	}

	/**
	 * get DBManagerAdapter instance
	 * @return DBManagerAdapter
	 */
	public DBManagerAdapter getDbmAdapter() {
		return dbmAdapter;
	}
}
