/*
 * Holds the client-side portal session state: server and transfer addresses, handshake timing, the
 * logged-in User, and password and upgrade flags. The constructor calls reset(), and calling
 * reset() again returns the object to that offline starting state. Service types arrive as two
 * parallel comma-separated strings, one of ids and one of descriptions. getAttrSrvIdArray and
 * getAttrSrvDescArray split them, getServiceTypes pairs them by position into a description-to-id
 * map, and getDefaultServIndex finds where the configured default id sits in the id list.
 * loginTimeInterval measures time from the stored login Date.
 */
package com.fenrivio.inode.entity;

import com.fenrivio.inode.portal.PortalConstants;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PortalConfigInfo {
	
	/**
	 * Values for forceChangePwdState; reset() sets FORCE_CHANGE_NONE.
	 */
	public static final int FORCE_CHANGE_NONE = 0;
	public static final int FORCE_CHANGE_FAIL = 1;
	public static final int FORCE_CHANGE_PASS = 2;
	
	/**
	 * Values for upGradeState; reset() sets UPGRADE_NONE.
	 */
	public static final int UPGRADE_NONE = 0;
	public static final int UPGRADE_FINISH = 1;
	

	/**
	 * Comma-separated ids; the nth id is paired with the nth entry of attrSrvDesc in
	 * getServiceTypes.
	 */
	private String attrSrvId;  //attribute service type id
	private String attrSrvDesc; //attribute service type description
	private String transferIp; 
	private int transferPort; 
	private String portalIp; 
	private int portalPort; 
	private String shareKey; 
	private boolean encryptFlag; 
	private int loginTimeout; 
	private String defaultServiceType;
	private long authTime;
	private int handshakeInterval;
	private int handshakeTimeOut;
	private String eadAgentIp;
	private int eadAgentPort;
	private long userId;
	private String userDevPort;
	/**
	 * Starts as PortalConstants.CO_OFFLINE after reset().
	 */
	private int connState;
	private boolean ifRequireDomain;
	private User user;
	private boolean reAuth;
	/**
	 * reset() does not touch userIp, so it keeps its value across resets and is null only until it
	 * is first set.
	 */
	private String userIp;
	private Date loginTime;
	private boolean pwdStart;
	
	private int forceChangePwdState;
	private int upGradeState;

	public PortalConfigInfo() {
		super();
		reset();
	}

	/**
	 * Restores every field except userIp. Ports come from PortalConstants, loginTimeout becomes 5,
	 * encryptFlag becomes true, and user and loginTime become null.
	 */
	public void reset() {
		attrSrvId = "";
		attrSrvDesc = "";
		transferIp = "";
		transferPort = PortalConstants.PORTAL_TRANSFER_PORT;
		portalIp = "";
		portalPort = PortalConstants.PORTAL_KERNEL_PORT;
		shareKey = "SHARE_KEY_PLACEHOLDER";
		encryptFlag = true;
		loginTimeout = 5;
		loginTime = null;
		defaultServiceType = "";
		authTime = 0;
		handshakeInterval = 0;
		handshakeTimeOut = 0;
		eadAgentIp = "";
		eadAgentPort = 0;
		userId = 0;
		userDevPort = "";
		connState = PortalConstants.CO_OFFLINE;
		ifRequireDomain = false;
		user = null;
		reAuth = false;
		pwdStart = false;
		forceChangePwdState = FORCE_CHANGE_NONE;
		upGradeState = UPGRADE_NONE;
	}
	
	public String getUserIp() {
		return userIp;
	}

	public void setUserIp(String userIp) {
		this.userIp = userIp;
	}

	public void setAttrSrvId(String attrSrvId) {
		this.attrSrvId = attrSrvId;
	}

	public void setAttrSrvDesc(String attrSrvDesc) {
		this.attrSrvDesc = attrSrvDesc;
	}

	/**
	 * Null and empty both give an empty array; otherwise the string is split on commas, so "1,2,5"
	 * gives ["1","2","5"]. String.split drops trailing empty entries, so "1,2," gives ["1","2"].
	 */
	public String[] getAttrSrvIdArray() {
		if (attrSrvId != null && !"".equals(attrSrvId))
			return attrSrvId.split(",");
		else
			return new String[0];
	}
	
	public String[] getAttrSrvDescArray(){
		if (attrSrvDesc != null && !"".equals(attrSrvDesc))
			return attrSrvDesc.split(",");
		else
			return new String[0];
	}
	
	/**
	 * Keys are descriptions and values are ids, so two services with the same description collapse
	 * into the later one. The map always holds a "" to "" entry, even with no service types set.
	 * Example: ids "1,2" and descriptions "Internet,Campus" give {""="", "Internet"="1",
	 * "Campus"="2"}.
	 */
	public Map<String,String> getServiceTypes(){
		Map<String,String> srvTypes = new HashMap<String,String>();
		srvTypes.put("", "");
		String[] srvIdArry = getAttrSrvIdArray();
		String[] srvDescArry = getAttrSrvDescArray();
		for (int i = 0; i < srvIdArry.length; i++) {
			srvTypes.put(srvDescArry[i],srvIdArry[i]);
		}
		return srvTypes;
	}

	/**
	 * Returns -1 when no default is configured, the index of the first matching id when there is a
	 * match, and 0 when the default is set but absent. Example: ids "3,7,9" with default "7" give
	 * 1; default "8" gives 0.
	 */
	public int getDefaultServIndex() {
		
		if (defaultServiceType != null && !"".equals(defaultServiceType)) {
			String[] srvIdArry = getAttrSrvIdArray();
			for (int i = 0; i < srvIdArry.length; i++) {
				if (srvIdArry[i] != null && srvIdArry[i].equals(defaultServiceType)) {
					return i;
				}
			}
			return 0;
		} else {
			return -1;
		}
	}

	// milliseconds elapsed since login, 0 if no login time is set
	public long loginTimeInterval() {
		if (loginTime == null)
			return 0;
		else {
			long startTime = loginTime.getTime();
			long now = System.currentTimeMillis();
			// Measured against the wall clock; e.g. loginTime at 1000 ms and now at 61000 ms give
			// 60000.
			return now - startTime;
		}
	}

	// getters and setters

	public String getTransferIp() {
		return transferIp;
	}

	public void setTransferIp(String transferIp) {
		this.transferIp = transferIp;
	}

	public int getTransferPort() {
		return transferPort;
	}

	public void setTransferPort(int transferPort) {
		this.transferPort = transferPort;
	}

	public String getPortalIp() {
		return portalIp;
	}

	public void setPortalIp(String portalIp) {
		this.portalIp = portalIp;
	}

	public int getPortalPort() {
		return portalPort;
	}

	public void setPortalPort(int portalPort) {
		this.portalPort = portalPort;
	}

	public String getShareKey() {
		return shareKey;
	}

	public void setShareKey(String shareKey) {
		this.shareKey = shareKey;
	}

	public boolean isEncryptFlag() {
		return encryptFlag;
	}

	public void setEncryptFlag(boolean encryptFlag) {
		this.encryptFlag = encryptFlag;
	}

	public int getLoginTimeout() {
		return loginTimeout;
	}

	public void setLoginTimeout(int loginTimeout) {
		this.loginTimeout = loginTimeout;
	}

	public String getDefaultServiceType() {
		return defaultServiceType;
	}

	public void setDefaultServiceType(String defaultServiceType) {
		this.defaultServiceType = defaultServiceType;
	}

	public long getAuthTime() {
		return authTime;
	}

	public void setAuthTime(long authTime) {
		this.authTime = authTime;
	}

	public int getHandshakeInterval() {
		return handshakeInterval;
	}

	public void setHandshakeInterval(int handshakeInterval) {
		this.handshakeInterval = handshakeInterval;
	}

	public int getHandshakeTimeOut() {
		return handshakeTimeOut;
	}

	public void setHandshakeTimeOut(int handshakeTimeOut) {
		this.handshakeTimeOut = handshakeTimeOut;
	}

	public String getEadAgentIp() {
		return eadAgentIp;
	}

	public void setEadAgentIp(String eadAgentIp) {
		this.eadAgentIp = eadAgentIp;
	}

	public int getEadAgentPort() {
		return eadAgentPort;
	}

	public void setEadAgentPort(int eadAgentPort) {
		this.eadAgentPort = eadAgentPort;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserDevPort() {
		return userDevPort;
	}

	public void setUserDevPort(String userDevPort) {
		this.userDevPort = userDevPort;
	}

	public int getConnState() {
		return connState;
	}

	public void setConnState(int connState) {
		this.connState = connState;
	}

	public boolean isIfRequireDomain() {
		return ifRequireDomain;
	}

	public void setIfRequireDomain(boolean ifRequireDomain) {
		this.ifRequireDomain = ifRequireDomain;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setLoginTime(Date loginTime) {
		this.loginTime = loginTime;
	}

	public Date getLoginTime() {
		return loginTime;
	}

	public boolean isReAuth() {
		return reAuth;
	}

	public void setReAuth(boolean reAuth) {
		this.reAuth = reAuth;
	}

	public boolean isPwdStart() {
		return pwdStart;
	}

	public void setPwdStart(boolean pwdStart) {
		this.pwdStart = pwdStart;
	}

	public int getForceChangePwdState() {
		return forceChangePwdState;
	}

	public void setForceChangePwdState(int forceChangePwdState) {
		this.forceChangePwdState = forceChangePwdState;
	}

	public int getUpGradeState() {
		return upGradeState;
	}

	public void setUpGradeState(int upGradeState) {
		this.upGradeState = upGradeState;
	}
	
	
}
