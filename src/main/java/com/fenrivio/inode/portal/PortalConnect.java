/*
 * Runs a UDP-based network-access sign-on client: it learns a redirect ("transfer") address, asks
 * that address for domain settings, logs the user in, keeps the session alive with handshakes, and
 * logs out. Every step reads and fills one shared PortalConfigInfo held by a single process-wide
 * instance. The domain reply supplies the server address, port, password-encryption flag and login
 * timeout that the login needs. The login sets the serial number and user id that logout and
 * handshakes reuse. Calls must follow the order getConnect, requestDomainInfo, onLogin, then
 * sendHandShake/receiveHandshakeData pairs, and finally onLogout, offline or disconnect.
 */
package com.fenrivio.inode.portal;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.fenrivio.inode.R;
import com.fenrivio.inode.common.Base64;
import com.fenrivio.inode.common.ClientVersion;
import com.fenrivio.inode.common.CommonUtil;
import com.fenrivio.inode.common.ErrorCode;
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

	/**
	 * Connect timeout in milliseconds for the TCP probe in getTransfer; only the connect is
	 * bounded by it, not the line reads that follow.
	 */
	private static final int HTTP_REQUEST_TIMEOUT = 6000;

	/**
	 * create the portal connect instance
	 */
	private PortalConnect() {
		// The handler object lives as long as the instance, but each exchange closes and recreates
		// its connection on the current Wi-Fi address before sending.
		udpConn = new PortalConnectionHandler();
		notifyMessage = "";
		Random rand = new Random();
		// nextInt(32767) yields 0..32766, so the cast to short is never negative; sendLoginRequest
		// replaces this value on every login.
		serialNo = (short) rand.nextInt(32767);
	}

	/**
	 * get portal connect instance in single mode
	 * @param context
	 * @return PortalConnect
	 */
	public static PortalConnect getConnect(Context context) {
		// Only the first call builds the instance and opens the database adapter; later calls
		// reuse both until disconnect clears the instance.
		if (connect == null) {
			connect = new PortalConnect();
			connect.dbmAdapter = new DBManagerAdapter(context);
			connect.dbmAdapter.open();
		}
		// A null context keeps the one stored earlier, so a first call with null leaves context
		// unset and requestDomainInfo would fail when it asks for the Wi-Fi service.
		if (null != context) {
			connect.context = context;
		}
		return connect;
	}

	/**
	 * send portal domain request 
	 */
	public void requestDomainInfo(){
		// Requires Wi-Fi with an assigned IPv4 address; it throws NETWORK_ERROR otherwise, because
		// the address is sent as both the public and the private address.
		WifiManager wifiMng = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMng.getConnectionInfo();
		if (wifiInfo == null || wifiInfo.getIpAddress() == 0) {
			throw new PortalException(ErrorCode.NETWORK_ERROR);
		}

		String transferIp = dbmAdapter.getParameterValue("PORTAL_TRANSFER_IP").toString();
		boolean autoRefreshTransferIp = (Boolean)dbmAdapter.getParameterValue("AUTO_REFRESH_SERVER_IP");
		if (transferIp == null || !Pattern.matches("((?:(?:25[0-5]|2[0-4]\\d|[01]?\\d?\\d)\\.){3}(?:25[0-5]|2[0-4]\\d|[01]?\\d?\\d))", transferIp)) {
			// An invalid stored address is fatal unless auto refresh is on, in which case one HTTP
			// probe round must find and save a new transfer IP in cfgInfo.
			if (!autoRefreshTransferIp) {
				throw new PortalException(ErrorCode.NETWORK_ERROR);
			} else if (!getTransferIp(true)) {
				throw new PortalException(ErrorCode.NETWORK_ERROR);
			}
		} else {
			cfgInfo.setTransferIp(transferIp);
		}

		// set userIp
		cfgInfo.setUserIp(CommonUtil.convertWifiIp(wifiInfo.getIpAddress()));

		//send Domain Request
		udpConn.closeConnect();
		// The socket is rebuilt for the address just read from Wi-Fi, so a changed IP since the
		// last exchange does not leave replies going to a stale endpoint.
		udpConn.createConnect(cfgInfo.getUserIp(), 0);

		Logger.writeLog("portal", Logger.Info, "requestDomainInfo:send CODE_PP_DOMAIN_REQUEST");
		if (!sendDomainRequest()){
			Logger.writeLog("portal", Logger.Error, "requestDomainInfo:send CODE_PP_DOMAIN_REQUEST failed");
			throw new PortalException(ErrorCode.NETWORK_ERROR);
		}

		Logger.writeLog("portal", Logger.Info, "requestDomainInfo:receive CODE_PP_DOMAIN_REQUEST");
		// Waits at most DOMAIN_REQUEST_TIMEOUT (5000 ms); a null or empty array means nothing
		// arrived.
		byte[] data = udpConn.receiveData(DOMAIN_REQUEST_TIMEOUT);
		if (data == null || data.length == 0) {
			// With auto refresh on, a silent transfer address triggers exactly one rediscovery and
			// one resend; a second silence throws RECEIVE_DATA_ERROR, with no further retries.
			if (!autoRefreshTransferIp) {
				Logger.writeLog("portal", Logger.Info, "requestDomainInfo:receive CODE_PP_DOMAIN_REQUEST timeout");
				throw new PortalException(ErrorCode.RECEIVE_DATA_ERROR);
			} else if (!getTransferIp(true)) {
				throw new PortalException(ErrorCode.NETWORK_ERROR);
			} else {
				//send Domain Request once again
				udpConn.closeConnect();
				udpConn.createConnect(cfgInfo.getUserIp(), 0);

				Logger.writeLog("portal", Logger.Info, "requestDomainInfo:send CODE_PP_DOMAIN_REQUEST");
				if (!sendDomainRequest()){
					Logger.writeLog("portal", Logger.Error, "requestDomainInfo:send CODE_PP_DOMAIN_REQUEST failed");
					throw new PortalException(ErrorCode.NETWORK_ERROR);
				}

				Logger.writeLog("portal", Logger.Info, "requestDomainInfo:receive CODE_PP_DOMAIN_REQUEST");
				data = udpConn.receiveData(DOMAIN_REQUEST_TIMEOUT);
				if (data == null || data.length == 0) {
					Logger.writeLog("portal", Logger.Info, "requestDomainInfo:receive CODE_PP_DOMAIN_REQUEST timeout");
					throw new PortalException(ErrorCode.RECEIVE_DATA_ERROR);
				}

				if (!parseDomainRsp(data)) {
					Logger.writeLog("portal", Logger.Error, "requestDomainInfo:parse CODE_PP_DOMAIN_REQUEST failed");
					throw new PortalException(ErrorCode.RECEIVE_DATA_ERROR);
				}

			}
		} else if (!parseDomainRsp(data)) {
			Logger.writeLog("portal", Logger.Error, "requestDomainInfo:parse CODE_PP_DOMAIN_REQUEST failed");
			throw new PortalException(ErrorCode.PARSE_DATA_ERROR);
		}
	}

	/**
	 * 发送Domain Request
	 */
	private boolean sendDomainRequest() {
		// 1.write header
		PacketHeader pktHeader = new PacketHeader((byte) PortalConstants.CODE_PP_DOMAIN_REQUEST);
		// Only the type and version are set here; login, logout and handshake also fill serialNo
		// and userIp, which the server does not yet know at this stage.
		pktHeader.version = PortalConstants.PORTAL_VERSION_20;

		PortalPacketBuilder pktBuilder = new PortalPacketBuilder(pktHeader);
		// 2.write attributes
		pktBuilder.addAttr(PortalConstants.EX_ATTR_PUBLIC_IP_ADDRESS, cfgInfo.getUserIp()); // userip
		// The same Wi-Fi address fills both the public and the private address attributes.
		pktBuilder.addAttr(PortalConstants.EX_ATTR_PRIVATE_IP_ADDRESS, cfgInfo.getUserIp());// clientip
		// 3.compose packet
		byte[] sendData = null;
		// A non-empty shared key is passed as its bytes plus its character count; with no key the
		// packet is composed with (null, 0). Every request builder and parser in this class uses
		// this same choice.
		if (cfgInfo.getShareKey() != null && !"".equals(cfgInfo.getShareKey()))
			sendData = pktBuilder.composePacket(cfgInfo.getShareKey().getBytes(), cfgInfo.getShareKey().length());
		else
			sendData = pktBuilder.composePacket(null, 0);
		// A null result from composePacket means the packet could not be built; returning false
		// makes requestDomainInfo throw NETWORK_ERROR.
		if (null == sendData) {
			Logger.writeLog("portal", Logger.Error, "sendDomainRequest failed: sendData is Empty");
			return false;
		}
		pktBuilder.writeLog(PortalConstants.CODE_PP_DOMAIN_REQUEST);
		// 4.send data
		return sendCommonData(sendData, cfgInfo.getTransferIp(), cfgInfo.getTransferPort());
	}

	/** parse Domain Response 
	 * @param recvBuf 
	 * @return true if the domain response is parsed successfully, or false
	 */
	private boolean parseDomainRsp(byte[] recvBuf){	
		// Fills cfgInfo from a domain reply; any false return leaves the fields set before that
		// point already overwritten, so a failed parse can leave a mix of new and old settings.
		String funcName = "parseDomainRsp";
		// 1.check received data
		if (null == recvBuf) {
			Logger.writeLog("portal", Logger.Error, funcName + ":received data is empty.");
			return false;
		}
		PortalPacketAnalyse pktAnalyse = new PortalPacketAnalyse();
		// 2.analyse received data
		boolean bAnalyseResult;
		// The reply is analysed with the same key choice used when sending, so an empty key string
		// counts as no key here too.
		if (cfgInfo.getShareKey() != null && !"".equals(cfgInfo.getShareKey()))
			bAnalyseResult = pktAnalyse.analyse(recvBuf, cfgInfo.getShareKey().getBytes());
		else
			bAnalyseResult = pktAnalyse.analyse(recvBuf, null);

		if (!bAnalyseResult) {
			Logger.writeLog("portal",
					Logger.Error,
					funcName + "Failed to analyse response.");
			return false;
		}

		// 3.check whether the type of analysed packet is right
		pktAnalyse.writeLog();

		// Only a domain-response packet type is accepted; any other type on the socket is treated
		// as a failed parse.
		if (PortalConstants.CODE_PP_DOMAIN_RESPONES != pktAnalyse.getFieldByte((byte) PortalConstants.EX_HEAD_PKT_TYPE).byteValue()) {
			Logger.writeLog("portal",
					Logger.Error,
					funcName + "Must be Domain Response.");
			return false;
		}
		Byte bytValue = null;

		// 4.get ErrCode and check it with CODE_SUCCESS
		bytValue = pktAnalyse.getFieldByte((byte) PortalConstants.EX_HEAD_ERR_CODE);
		if (bytValue.byteValue() != PortalConstants.CODE_SUCCESS) {
			Logger.writeLog("portal", Logger.Error,
					funcName + "Get domain info failed.");
			return false;
		}

		// 5.get encrypt flag
		bytValue = pktAnalyse.getFieldByte((byte) PortalConstants.EX_ATTR_ENCRYPT_FLAG);
		if (null == bytValue) {
			Logger.writeLog("portal",
					Logger.Error, "CODE_PP_DOMAIN_RESPONSE no EX_ATTR_ENCRYPT_FLAG");
			return false;
		}
		// A flag byte of exactly 1 turns on password encryption in sendLoginRequest; any other
		// value sends the password as text.
		cfgInfo.setEncryptFlag(1==bytValue);

		// 6.get login timeout (second)
		Long longValue = 0L;
		longValue = pktAnalyse.getFieldLong((byte) PortalConstants.EX_ATTR_LOGIN_TIMEOUT);
		if (null == longValue) {
			Logger.writeLog("portal", Logger.Error, "CODE_PP_DOMAIN_RESPONSE no EX_ATTR_LOGIN_TIMEOUT");
			return false;
		}
		// The server gives milliseconds and cfgInfo keeps whole seconds, truncated: 8500 becomes
		// 8, and onLogin multiplies by 1000 again, getting 8000.
		cfgInfo.setLoginTimeout((int) (longValue / 1000));

		// 7.get srv id array
		String strValue = "";
		// Service id, description and default are optional; a missing or empty value is stored as
		// null rather than left from an earlier reply.
		strValue = pktAnalyse.getFieldString((byte) PortalConstants.EX_ATTR_SERVER_TYPE_ID);
		if (null == strValue || "".equals(strValue)) {
			Logger.writeLog("portal", Logger.Info, "CODE_PP_DOMAIN_RESPONSE no EX_ATTR_SERVER_TYPE_ID");
			cfgInfo.setAttrSrvId(null);
		} else {
			cfgInfo.setAttrSrvId(strValue);
		}

		// 8.get srv desc array
		strValue = pktAnalyse.getFieldString((byte) PortalConstants.EX_ATTR_SERVER_TYPE_DESC);
		if (null == strValue || "".equals(strValue)) {
			Logger.writeLog("portal", Logger.Info, "CODE_PP_DOMAIN_RESPONSE no EX_ATTR_SERVER_TYPE_DESC");
			cfgInfo.setAttrSrvDesc(null);
		} else {
			cfgInfo.setAttrSrvDesc(strValue);
		}

		// 9.get  srv default
		strValue = pktAnalyse.getFieldString(PortalConstants.EX_ATTR_SERVER_TYPE_DEFAULT);
		if (null == strValue || "".equals(strValue)) {
			Logger.writeLog("portal", Logger.Info, "CODE_PP_DOMAIN_RESPONSE no EX_ATTR_SERVER_TYPE_DEFAULT");
			cfgInfo.setDefaultServiceType(null);
		} else {
			cfgInfo.setDefaultServiceType(strValue);
		}

		// Runs after all three service attributes are stored, because it reads them back through
		// cfgInfo.
		if (!checkServiceType()) {
			Logger.writeLog("portal", Logger.Error, funcName +"Parse service type failed." );
			return false;
		}

		// 10.get portal ip
		strValue = pktAnalyse.getFieldString((byte) PortalConstants.EX_ATTR_PORTAL_SERVER_ADDR);
		// The server address is mandatory because login, logout and handshake packets are all sent
		// to it.
		if (null == strValue || "".equals(strValue)) {
			Logger.writeLog("portal", Logger.Error, "CODE_PP_DOMAIN_RESPONSE no EX_ATTR_PORTAL_SERVER_PORT");
			return false;
		}
		cfgInfo.setPortalIp(strValue);

		// 11.get portal port
		Integer intValue = 0;
		intValue = pktAnalyse.getFieldInt((byte) PortalConstants.EX_ATTR_PORTAL_SERVER_PORT);
		if (null == intValue) {
			Logger.writeLog("portal", Logger.Error, "CODE_PP_DOMAIN_RESPONSE no EX_ATTR_PORTAL_SERVER_PORT");
			return false;
		}
		// The port is the last mandatory field; true is returned only after every required
		// attribute has been stored.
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
		// The arrays come from the id and description strings just stored by parseDomainRsp.
		String[] ids	 = cfgInfo.getAttrSrvIdArray();
		String[] descs = cfgInfo.getAttrSrvDescArray();
		// Each id needs a description at the same position: 3 ids against 2 descriptions gives
		// false.
		if (ids.length != descs.length) {
			return false;
		}
		// With no default, any consistent pair of lists passes; with ids {"1","2"}, a default of
		// "2" passes and "5" fails.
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

		// Probes the addresses in the listed order and stops at the first one that yields a
		// redirect. Entries are not trimmed, so spaces around commas become part of the address.
		// If every probe fails, cfgInfo keeps its previous transfer IP.
		for (String destIp : destIps) {
			if (getTransfer(destIp, loginEntry)) {
				String logContent = "getTransferIp:Retransfer result,transfer address is:"
					+ cfgInfo.getTransferIp() + ":" + cfgInfo.getTransferPort();
				Logger.writeLog("portal",
						Logger.Info,
						logContent);
				return true;
			}
		}
		Logger.writeLog("portal",
				Logger.Error,
				"getTransferIp:Retransfer address failed");
		return false;
	}
	
	/**
	 * Learns the transfer IP from an HTTP redirect: it connects to port 80 of addr, sends a bare
	 * GET, and reads the Location header. It returns true only after storing a host. Every failure
	 * is logged and returns false, and the finally block closes the socket, which also closes the
	 * Scanner and PrintWriter streams.
	 */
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
			// The loop ends when the stream ends, when the status line is not a redirect, or when
			// a Location line is handled.
			while (!referer && in.hasNextLine()) {
				line = in.nextLine();
				rowcount++;
				// The status line must contain "HTTP" and one of 301, 302 or 307 anywhere in it;
				// "HTTP/1.1 200 OK" breaks out, and the method returns false.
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
						// A colon at index 0 is not treated as a port separator, so the whole
						// remaining text is used.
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
			Logger.writeLog("portal", Logger.Error, "Local address and port can not be binded");
		} catch (UnknownHostException uhe) {
			Logger.writeLog("portal",
					Logger.Error, "Unknown Host");
		} catch (ConnectException e) {
			Logger.writeLog("portal",
					Logger.Error, "Connection refused");
		} catch (SocketTimeoutException e) {
			Logger.writeLog("portal", Logger.Error,
					"Timeout");
		} catch (IOException e) {
			Logger.writeLog("portal", Logger.Error,
					"IOException: " + e.getMessage());
		} catch (Exception e) {
			Logger.writeLog("portal", Logger.Error,
					"Exception: " + e.getMessage());
		} finally {
			if (null != socket)
				try {
					socket.close();
				} catch (IOException e) {
					Logger.writeLog("portal", Logger.Error,
							"IOException: " + e.getMessage());
				}
		}
		return false;
	}

	/**
	 * Builds a minimal HTTP/1.1 GET for "/" with Host set to the probe address; the header block
	 * ends with an empty line followed by a NUL character.
	 */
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
		// Relies on requestDomainInfo having filled the server address, port, encryption flag and
		// login timeout. Unlike requestDomainInfo, it does not reject a zero Wi-Fi address.
		WifiManager wifiMng = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMng.getConnectionInfo();
		//set userIp
		cfgInfo.setUserIp(CommonUtil.convertWifiIp(wifiInfo.getIpAddress()));

		//set auth time
		cfgInfo.setAuthTime(new Date().getTime());

		// The state stays CO_GOON if any step below throws; only a fully parsed success moves it
		// to CO_ONLINE.
		cfgInfo.setConnState(PortalConstants.CO_GOON);
		udpConn.closeConnect();
		udpConn.createConnect(cfgInfo.getUserIp(), 0);

		//1. send login request
		if (!sendLoginRequest(user)){
			throw new PortalException(ErrorCode.NETWORK_ERROR);
		}

		//2. receive login response
		Logger.writeLog("portal", Logger.Info, "onLogin:receive CODE_PP_LOGIN_REQUEST");
		// The login wait is the server timeout capped at LOGIN_TIMEOUT_MAX: 5 s gives 5000 ms, and
		// 30 s gives 8000 ms.
		byte[] data = udpConn.receiveData(cfgInfo.getLoginTimeout() * 1000 > LOGIN_TIMEOUT_MAX
				? LOGIN_TIMEOUT_MAX
						: cfgInfo.getLoginTimeout() * 1000);

		//3.deal with login response
		if (data == null || data.length == 0) {
			Logger.writeLog(
					"portal",
					Logger.Error,
					"onLogin:receive CODE_PP_LOGIN_RESPONSE timeout");
			throw new PortalException(ErrorCode.RECEIVE_DATA_ERROR);
		}

		if (!parseLoginRsp(data)) {
			Logger.writeLog(
					"portal",
					Logger.Error,
					"onLogin:receive CODE_PP_LOGIN_RESPONSE failed");
			throw new PortalException(ErrorCode.PARSE_DATA_ERROR);
		}

		// Login time and the online state are set only after parseLoginRsp returns true. Its
		// failure codes throw from inside parseLoginRsp instead of returning false.
		cfgInfo.setLoginTime(new Date());
		cfgInfo.setConnState(PortalConstants.CO_ONLINE);
	}

	/**
	 * @param user
	 * @return true or false
	 */
	private boolean sendLoginRequest(User user) {
		// 1. fill the header
		PacketHeader pktHeader = new PacketHeader((byte) PortalConstants.CODE_PP_LOGIN_REQUEST);
		pktHeader.version = PortalConstants.PORTAL_VERSION_20;
		Random rand = new Random();
		// A fresh serial number for every login, kept in the field so logout and handshake packets
		// carry the same value as this login.
		serialNo = (short) rand.nextInt(32767);
		pktHeader.serialNo = serialNo;
		// The header carries the dotted address text as bytes, the same text that the address
		// attributes carry.
		pktHeader.userIp = cfgInfo.getUserIp().getBytes();

		PortalPacketBuilder pkBuilder = new PortalPacketBuilder(pktHeader);

		// 2. fill the attributes
		// 2.1 relay msg
		byte[] relayMsg = getRelayMsg();
		pkBuilder.addAttr(PortalConstants.ATTR_RELAY_MESSAGE, relayMsg);
		pkBuilder.addAttr(PortalConstants.EX_ATTR_PUBLIC_IP_ADDRESS, cfgInfo.getUserIp());
		pkBuilder.addAttr(PortalConstants.EX_ATTR_PRIVATE_IP_ADDRESS, cfgInfo.getUserIp());

		// 2.2 user name
		String userName = "";

		//set client version into user name
		if (user.isUploadVersion()) {
			Logger.writeLog("portal", Logger.Debug,
					userName + " upload version." );
			byte[] mixedVer = Base64.encode(ClientVersion.getMixedProductVersion());
			userName = new String(mixedVer);
			userName += "  ";
		}

		userName += user.getNameWithDomain();

		// GBK for text
		byte[] userNameByteTmp = null;
		// GBK is tried first; if the runtime lacks it, the platform default charset encodes the
		// name instead.
		try {
			userNameByteTmp = userName.getBytes("GBK"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e1) {
			userNameByteTmp = userName.getBytes();
		}
		//prefix the user name with two marker bytes when the version is uploaded
		byte[] userNameByte = null;
		// The upload form gets the two marker bytes 0x06 0x07 in front. A 7-byte GBK name
		// therefore becomes a 9-byte attribute, and without upload the 7 bytes are copied
		// unchanged.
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

		pkBuilder.addAttr(PortalConstants.EX_ATTR_USER_NAME, userNameByte);

		// 2.3 pass word
		String pwdString = user.getPassword();
		// When the domain reply set the flag, the password bytes in the platform charset are
		// copied into a zero-filled buffer at least 32 bytes long before TEA encryption, and an
		// encrypt-enable byte of 1 is added. An 8-byte password gives 32 bytes, and a 40-byte one
		// gives 40.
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
			pkBuilder.addAttr(PortalConstants.EX_ATTR_USER_PASSWORD, encryptedPwd);
			pkBuilder.addAttr(PortalConstants.EX_ATTR_ENCRYPT_ENABLE, new Byte((byte) 1));
		} else {
			pkBuilder.addAttr(PortalConstants.EX_ATTR_USER_PASSWORD, pwdString);
		}

		// The millisecond auth time is cast to int, so only its low 32 bits are sent. The
		// handshake sends the same truncated value.
		pkBuilder.addAttr(PortalConstants.EX_ATTR_START_TIME,
				new Integer((int) cfgInfo.getAuthTime()));

		// 3. compose login request packet
		byte[] sendData = null;
		if (cfgInfo.getShareKey() != null && !"".equals(cfgInfo.getShareKey()))
			sendData = pkBuilder.composePacket(cfgInfo.getShareKey().getBytes(), cfgInfo.getShareKey().length());
		else
			sendData = pkBuilder.composePacket(null, 0);
		if (null == sendData) {
			Logger.writeLog("portal",
					Logger.Error,
					"sendLoginRequest failed: sendData is Empty");
			return false;
		}
		pkBuilder.writeLog(PortalConstants.CODE_PP_LOGIN_REQUEST);
		// 4. send login request
		return sendCommonData(sendData, cfgInfo.getPortalIp(), cfgInfo.getPortalPort());
	}

	/** get relay msg */
	private byte[] getRelayMsg() {
		return Base64.encode(ClientVersion.getMixedProductVersion());
	}

	/** deal with login response */
	private boolean parseLoginRsp(byte[] recvBuf) {
		// Returns true for success and for codes it does not list. Returns false for a wrong
		// packet type or a missing handshake timing. Throws PortalException, carrying the server
		// code and a localized message, for each listed failure code.
		String funName = "processLoginRsp:";
		// 1. check received data
		if (null == recvBuf) {
			Logger.writeLog("portal", Logger.Error, funName + "recvBuf is empty");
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
		if (PortalConstants.CODE_PP_LOGIN_RESPONSE != pktAnalyse.getFieldByte((byte) PortalConstants.EX_HEAD_PKT_TYPE).byteValue()) {
			Logger.writeLog("portal", Logger.Error, "Must be Login Response.");
			return false;
		}

		// 4. get ErrCode and check it with CODE_SUCCESS
		bytValue = pktAnalyse.getFieldByte((byte) PortalConstants.EX_HEAD_ERR_CODE);
		String errorMsg = null;
		String failReason = null;
		// Switches on the unboxed header error code; the CODE_SUCCESS branch is the only one that
		// reads session settings.
		switch (bytValue) {
		case PortalConstants.CODE_SUCCESS:
			Logger.writeLog("portal", Logger.Info, "ErrCode is CODE_SUCCESS");

			// 5. get handshake interval
			Long tmpLong = null;
			tmpLong = pktAnalyse.getFieldLong((byte) PortalConstants.EX_ATTR_HANDSHAKE_DELAY);
			if (null == tmpLong) {
				Logger.writeLog("portal",
						Logger.Error, "CODE_PP_LOGIN_RESPONSE no EX_ATTR_HANDSHAKE_DELAY");
				return false;
			}
			// The handshake interval and timeout arrive in milliseconds and are stored in whole
			// seconds. Both are required, so a success without them still returns false.
			cfgInfo.setHandshakeInterval((int) (tmpLong / 1000));

			// 6.get  time out(second)
			tmpLong = pktAnalyse.getFieldLong((byte) PortalConstants.EX_ATTR_HANDSHAKE_OVERTIME);
			if (null == tmpLong) {
				Logger.writeLog("portal", Logger.Error, "CODE_PP_LOGIN_RESPONSE no EX_ATTR_HANDSHAKE_OVERTIME");
				return false;
			}
			cfgInfo.setHandshakeTimeOut((int) (tmpLong / 1000));

			// 7. get EAD Agent information
			Integer tmpInt = 0;
			// The agent address comes as an int and is turned into dotted form through its bytes;
			// when it is absent an empty string is stored.
			tmpInt = pktAnalyse.getFieldInt((byte) PortalConstants.EX_ATTR_EAD_AGENT_IP);
			if (null == tmpInt) {
				Logger.writeLog("portal", Logger.Info, "CODE_PP_LOGIN_RESPONSE no EX_ATTR_EAD_AGENT_IP");
				cfgInfo.setEadAgentIp("");
			} else {
				try {
					cfgInfo.setEadAgentIp(InetAddress.getByAddress(CommonUtil.intToBytes(tmpInt)).getHostAddress());
				} catch (IOException e) {
					Logger.writeLog("portal", Logger.Error, "IOException: " + e.getMessage());
				}
			}

			tmpInt = pktAnalyse.getFieldInt((byte) PortalConstants.EX_ATTR_EAD_AGENT_PORT);
			if (null == tmpInt) {
				Logger.writeLog("portal", Logger.Info, "CODE_PP_LOGIN_RESPONSE no EX_ATTR_EAD_AGENT_PORT");
				// When the agent port is missing, 9019 is stored as the default.
				cfgInfo.setEadAgentPort(9019);
			} else {
				cfgInfo.setEadAgentPort(tmpInt);
			}

			// 8.get user id
			tmpLong = pktAnalyse.getFieldLong((byte) PortalConstants.EX_ATTR_USER_ID);
			if (null == tmpLong) {
				Logger.writeLog("portal", Logger.Info, "DomainRsp no EX_ATTR_USER_ID");
			} else {
				cfgInfo.setUserId(tmpLong);
			}

			String strValue = null;
			// 9. get dev port
			strValue = pktAnalyse.getFieldString((byte) PortalConstants.EX_ATTR_USER_PORT_NO);
			// Stored even when null; sendHandShake sends this value back as the user port
			// attribute.
			cfgInfo.setUserDevPort(strValue);

			break;

		case PortalConstants.CODE_REJECT:
			Logger.writeLog("portal", Logger.Info, "Error code: CODE_REJECT");
			// Each failure branch builds its message as localized text + server reason; if the
			// reason attribute is absent, Java concatenation appends the text "null".
			failReason = pktAnalyse.getFieldString((byte) PortalConstants.EX_ATTR_FAILURE_REASON);
			errorMsg = context.getString(R.string.login_reject) + failReason;
			Logger.writeLog("portal", Logger.Info, errorMsg);
			throw new PortalException(PortalConstants.CODE_REJECT, errorMsg);

		case PortalConstants.CODE_CONN_ALR_EXIST:
			Logger.writeLog("portal", Logger.Info, "Error code: CODE_CONN_ALR_EXIST");
			failReason = pktAnalyse.getFieldString((byte) PortalConstants.EX_ATTR_FAILURE_REASON);
			errorMsg = context.getString(R.string.login_conn_alr_exist) + failReason;
			Logger.writeLog("portal", Logger.Info, errorMsg);
			throw new PortalException(PortalConstants.CODE_CONN_ALR_EXIST, errorMsg);

		case PortalConstants.CODE_USER_IS_AUTHING:
			Logger.writeLog("portal", Logger.Info, "Error code: CODE_USER_IS_AUTHING");
			failReason = pktAnalyse.getFieldString((byte) PortalConstants.EX_ATTR_FAILURE_REASON);
			errorMsg = context.getString(R.string.login_user_is_authing) + failReason;
			Logger.writeLog("portal", Logger.Info, errorMsg);
			throw new PortalException(PortalConstants.CODE_USER_IS_AUTHING, errorMsg);

		case PortalConstants.CODE_FAIL:
			Logger.writeLog("portal", Logger.Info, "Error code: CODE_FAIL");
			failReason = pktAnalyse.getFieldString((byte) PortalConstants.EX_ATTR_FAILURE_REASON);
			errorMsg = context.getString(R.string.login_code_fail_4) + failReason;
			Logger.writeLog("portal", Logger.Info, errorMsg);
			throw new PortalException(PortalConstants.CODE_FAIL, errorMsg);

		case PortalConstants.PKT_ERR_CODE_NETWORK_ERROR:
			Logger.writeLog("portal", Logger.Info,"Error code: PKT_ERR_CODE_NETWORK_ERROR");
			failReason = pktAnalyse.getFieldString((byte) PortalConstants.EX_ATTR_FAILURE_REASON);
			errorMsg = context.getString(R.string.login_network_error) + failReason;
			Logger.writeLog("portal",Logger.Info, errorMsg);
			throw new PortalException(PortalConstants.PKT_ERR_CODE_NETWORK_ERROR, errorMsg);

		case PortalConstants.PKT_ERR_CODE_USERINFO_ERROR:
			Logger.writeLog("portal", Logger.Info,"Error code: PKT_ERR_CODE_USERINFO_ERROR");
			failReason = pktAnalyse.getFieldString((byte) PortalConstants.EX_ATTR_FAILURE_REASON);
			errorMsg = context.getString(R.string.login_userinfo_error) + failReason;
			Logger.writeLog("portal",Logger.Info, errorMsg);
			throw new PortalException(PortalConstants.PKT_ERR_CODE_USERINFO_ERROR, errorMsg);

		case PortalConstants.PKT_ERR_CODE_DOMAIN_FAILURE:
			Logger.writeLog("portal", Logger.Info, "Error code: PKT_ERR_CODE_DOMAIN_FAILURE");
			failReason = pktAnalyse.getFieldString((byte) PortalConstants.EX_ATTR_FAILURE_REASON);
			errorMsg = context.getString(R.string.login_domain_fail) + failReason;
			Logger.writeLog("portal", Logger.Info,errorMsg);
			throw new PortalException(PortalConstants.PKT_ERR_CODE_DOMAIN_FAILURE, errorMsg);

		case PortalConstants.PKT_ERR_CODE_SYSTEM_READY_STOP:
			Logger.writeLog("portal", Logger.Info, "Error code: PKT_ERR_CODE_SYSTEM_READY_STOP");
			failReason = pktAnalyse.getFieldString((byte) PortalConstants.EX_ATTR_FAILURE_REASON);
			errorMsg = context.getString(R.string.login_system_ready_stop) + failReason;
			Logger.writeLog("portal",Logger.Info, errorMsg);
			throw new PortalException(PortalConstants.PKT_ERR_CODE_SYSTEM_READY_STOP, errorMsg);

		// Codes not listed fall through to true without reading handshake settings, so onLogin
		// marks the user online.
		default: break;

		}

		return true;
	}


	/** send Logout Request */
	public void onLogout() {
		// With no connection handler there is nothing to send, so the session is simply marked
		// offline.
		if (null == udpConn) {
			cfgInfo.setLoginTime(null);
			cfgInfo.setConnState(PortalConstants.CO_OFFLINE);
			return;
		}

		// An empty user IP means no domain request or login has run, so nothing is sent and the
		// state is left as it is.
		if (null == cfgInfo.getUserIp() || "".equals(cfgInfo.getUserIp())) {
			return;
		}

		// The old state is saved so that a failed send can restore it; while the socket is rebuilt
		// the state is CO_GODOWN.
		int connState = cfgInfo.getConnState();
		cfgInfo.setConnState(PortalConstants.CO_GODOWN);
		WifiManager wifiMng = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// Throwing here leaves the state at CO_GODOWN.
		if (null == wifiMng) {
			throw new PortalException(ErrorCode.NETWORK_ERROR);
		}
		WifiInfo wifiInfo = wifiMng.getConnectionInfo();
		cfgInfo.setUserIp(CommonUtil.convertWifiIp(wifiInfo.getIpAddress()));

		udpConn.closeConnect();
		udpConn.createConnect(cfgInfo.getUserIp(), 0);

		// The session is marked offline before sending. If the send fails only the state is
		// restored, and the login time stays null.
		cfgInfo.setLoginTime(null);
		cfgInfo.setConnState(PortalConstants.CO_OFFLINE);

		if (!sendLogoutReq())	{
			cfgInfo.setConnState(connState);
		}
	}

	private boolean sendLogoutReq() {
		// 1. fill the header
		PacketHeader pktHeader = new PacketHeader((byte) PortalConstants.CODE_PP_LOGOUT_REQUEST);
		pktHeader.version = PortalConstants.PORTAL_VERSION_20;
		// Reuses the serial number and the user id from the login, so the server can match this
		// logout to that session.
		pktHeader.serialNo = serialNo;
		pktHeader.userIp = cfgInfo.getUserIp().getBytes();

		PortalPacketBuilder pkBuilder = new PortalPacketBuilder(pktHeader);
		// 2. fill the attributes
		pkBuilder.addAttr(PortalConstants.EX_ATTR_PUBLIC_IP_ADDRESS, cfgInfo.getUserIp());
		pkBuilder.addAttr(PortalConstants.EX_ATTR_PRIVATE_IP_ADDRESS, cfgInfo.getUserIp());
		pkBuilder.addAttr(PortalConstants.EX_ATTR_USER_ID, new Long(cfgInfo.getUserId()));
		// 3. compose packet
		byte[] sendData = null;
		if (cfgInfo.getShareKey() != null && !"".equals(cfgInfo.getShareKey()))
			sendData = pkBuilder.composePacket(cfgInfo.getShareKey().getBytes(), cfgInfo.getShareKey().length());
		else
			sendData = pkBuilder.composePacket(null, 0);
		if (null == sendData) {
			Logger.writeLog("portal", Logger.Error,"sendLogoutReq failed: data is empty");
			return false;
		}

		pkBuilder.writeLog(PortalConstants.CODE_PP_LOGOUT_REQUEST);
		// 4. send logout request twice
		sendCommonData(sendData, cfgInfo.getPortalIp(),cfgInfo.getPortalPort());
		return sendCommonData(sendData, cfgInfo.getPortalIp(),cfgInfo.getPortalPort());

	}

	/** send hand shake packet */
	public boolean sendHandShake() {

		// 1. fill the header
		PacketHeader pktHeader = new PacketHeader((byte) PortalConstants.CODE_PP_HANDSHAKE);
		pktHeader.version = PortalConstants.PORTAL_VERSION_20;
		// Keeps the login's serial number; the old and current address attributes both hold the
		// present Wi-Fi address.
		pktHeader.serialNo = serialNo;
		pktHeader.userIp = cfgInfo.getUserIp().getBytes();

		PortalPacketBuilder pkBuilder = new PortalPacketBuilder(pktHeader);

		// 2. fill the attributes
		pkBuilder.addAttr(PortalConstants.EX_ATTR_OLD_PUBLIC_IP, cfgInfo.getUserIp());
		pkBuilder.addAttr(PortalConstants.EX_ATTR_OLD_PRIVATE_IP, cfgInfo.getUserIp());
		pkBuilder.addAttr(PortalConstants.EX_ATTR_PUBLIC_IP_ADDRESS, cfgInfo.getUserIp());
		pkBuilder.addAttr(PortalConstants.EX_ATTR_PRIVATE_IP_ADDRESS, cfgInfo.getUserIp());
		// Echoes the device port and user id stored by parseLoginRsp, and the same truncated start
		// time as the login.
		pkBuilder.addAttr(PortalConstants.EX_ATTR_USER_PORT_NO, cfgInfo.getUserDevPort());
		pkBuilder.addAttr(PortalConstants.EX_ATTR_USER_ID, new Long(cfgInfo.getUserId()));
		pkBuilder.addAttr(PortalConstants.EX_ATTR_START_TIME,
				new Integer((int) cfgInfo.getAuthTime()));

		pkBuilder.addAttr(PortalConstants.EX_ATTR_USER_STATUS, new Byte((byte) 99));
		pkBuilder.addAttr(PortalConstants.EX_ATTR_HEARTBEAT_TYPE, new Byte((byte) PortalConstants.CLIENT_HEART_BEAT_TYPE));

		// 3. compose packet
		byte[] sendData = null;
		// Same key rule as the other builders: an empty key counts as no key.
		if (cfgInfo.getShareKey() != null && cfgInfo.getShareKey().length() != 0)
			sendData = pkBuilder.composePacket(cfgInfo.getShareKey().getBytes(), cfgInfo.getShareKey().length());
		else
			sendData = pkBuilder.composePacket(null, 0);
		if (null == sendData) {
			return false;
		}
		pkBuilder.writeLog(PortalConstants.CODE_PP_HANDSHAKE);
		// 4. send data
		return sendCommonData(sendData, cfgInfo.getPortalIp(), cfgInfo.getPortalPort());
	}

	/** receive handshake packet */
	public boolean receiveHandshakeData(){
		// Waits a fixed 20000 ms, independent of the handshake timeout stored from the server;
		// false means no reply.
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
			Logger.writeLog("portal", Logger.Error, func + "recvBuf is empty");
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
		Byte headType = pktAnalyse.getFieldByte((byte) PortalConstants.EX_HEAD_PKT_TYPE);
		// A server notification ends an online session by throwing PortalException(3); when the
		// user is not online, it is ignored and true is returned.
		if (PortalConstants.CODE_PP_PORTAL_NTF == headType.byteValue()) {
			Logger.writeLog("portal", Logger.Error, func + "process CODE_PP_PORTAL_NTF");
			if (isUserOnline()) {
				throw new PortalException(3);
			}
		} else if (PortalConstants.CODE_PP_HANDSHAKE_RESPONSE == headType.byteValue()) {
			Logger.writeLog("portal", Logger.Info,
					func + "process CODE_PP_HANDSHAKE_RESPONSE");
			// 3. get beat state
			Byte beatState = pktAnalyse.getFieldByte((byte) PortalConstants.EX_ATTR_BEAT_STATUS);
			// Any beat status other than BEAT_NORMAL ends the session the same way as a
			// notification.
			if (beatState.byteValue() != PortalConstants.BEAT_NORMAL) {
				Logger.writeLog("portal", Logger.Info,
						func + "Beat State is " + beatState);
				throw new PortalException(3);
			}

			Long longTmp = null;

			// 4. get handshake interval
			longTmp = pktAnalyse.getFieldLong((byte) PortalConstants.EX_ATTR_HANDSHAKE_DELAY);
			// Unlike at login, the timings are optional here; only values present in the reply
			// replace the stored interval and timeout.
			if (null != longTmp) {
				cfgInfo.setHandshakeInterval((int) (longTmp / 1000));
			}

			// 5. get handshake time out
			longTmp = pktAnalyse.getFieldLong((byte) PortalConstants.EX_ATTR_HANDSHAKE_OVERTIME);
			if (null != longTmp) {
				cfgInfo.setHandshakeTimeOut((int) (longTmp / 1000));
			}
		} else	{
			Logger.writeLog("portal", Logger.Error,
					func + "Error Head Type");
			return false;
		}
		return true;
	}

	/**
	 * Every caller checks for null before this; an empty array is refused here, and the handler
	 * reports whether the send succeeded.
	 */
	private boolean sendCommonData(byte[] sendData, String ipAddr, int port) {
		if (sendData.length == 0) {
			Logger.writeLog("portal",
					Logger.Error, "sendCommonData sendData is empty");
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
		// Each entry is stamped as year-month-day hour:minute:second and put in front, so the
		// newest message comes first.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateStr = sdf.format(new Date());
		notifyMessage = (dateStr + " " + message + "\n") + notifyMessage;
	}

	/** is user in online */
	private boolean isUserOnline() {
		return cfgInfo.getConnState() == PortalConstants.CO_ONLINE;
	}

	/** disconnect the portal connect */
	public static void disconnect() {
		// Logs out if the session is not offline, then resets the config, closes the database
		// adapter and drops the instance. The next getConnect therefore builds a fresh instance
		// with a new serial number and reopens the database. An exception from onLogout skips the
		// steps that follow.
		if (null != connect) {
			PortalConfigInfo info = connect.cfgInfo;
			if (info.getConnState() != PortalConstants.CO_OFFLINE) {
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
		// Same logout as disconnect, but exceptions are swallowed, and the instance, config and
		// database adapter are kept for reuse.
		if (null != connect) {
			PortalConfigInfo info = connect.cfgInfo;
			if (info.getConnState() != PortalConstants.CO_OFFLINE) {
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
		// Returns the shared handler; every exchange in this class closes and recreates its
		// connection, so callers should expect the socket to change.
		return udpConn;
	}

	/**
	 * get PortalConfigInfo instance
	 */
	public PortalConfigInfo getCfgInfo() {
		// Returns the live config object that all the methods here update, not a copy.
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
