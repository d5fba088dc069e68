/*
 * Builds the client's start-of-authentication request as an XML text block. Both constructors run
 * the superclass constructor and then init, which sets every field to its default. Callers then
 * change fields through the setters or the public clientDisVersion field. toXML serializes the
 * current state, writing the superclass output first inside a data element and then this class's
 * fields. Some of those elements are left out depending on field values.
 */
package com.fenrivio.inode.ead.xml.client;

import com.fenrivio.inode.ead.xml.XmlFormatter;

/**
 * 用于向服务器发送开始认证
 */
public class SecAuthStart extends ClientMessage{ 
	/**
	 * 重认证类型, 0:新的认证会话 1:重现认证 2:恢复运行 3:轻认证-检测不通过
	 */
	private int isReauth;
	/**
	 * EAD安全客户端侦听端口, 供EAD服务器端发送数据使用
	 */
	private int clientPort;
	/**
	 * EAD安全客户端版本号
	 */
	private String clientVersion;
	/**
	 * Public and without accessors, so callers assign it directly. init sets it to an empty
	 * string, and toXML always writes it after passing it through XmlFormatter.shiftString.
	 */
	public  String clientDisVersion ;
	/**
	 * 独立认证标识, 0:EAD客户端,1:EAD独立客户端
	 */
	private int isIndependent;
	/**
	 * 补丁描述
	 */
	private String patchStamp;
	/**
	 * 计算机名
	 */
	private String hostname;
	/**
	 * 是否为域用户
	 */
	private boolean IsDomainUser;
	/**
	 * 绑定域名
	 */
	private String BindToDomain;
	/**
	 * 登陆域名, 仅在域用户时发送
	 */
	private String LogonDomain;
	/**
	 * 客户端ip 地址
	 */
	private String ipAddr;
	/**
	 * 是否支持移动存储控制
	 */
	private boolean iSupCmp;
	/**
	 * 是否支持现场符合ACL检测
	 */
	private boolean iSupACL;
	/**
	 * 是否支持Wan控制
	 */
	private boolean iSupWanControl;
	/**
	 * 是否支持disc
	 */
	private boolean iSSupDMA;
	/**
	 * 是否支持只允许WAV文件通过
	 */
	private boolean iSupOnlyWAV;
	/**
	 * 是否支持黑白名单软件策略控制
	 */
	private boolean supBlackWhiteGroup;
	/**
	 * 是否支持黑白名单软件版本信息收集
	 */
	private boolean supBWGroupWithDtl;
	/**
	 * 是否支持白名单软件策略控制
	 */
	private boolean supPureWhiteGroup;
	/**
	 * 是否支持进程MD5检查
	 */
	private boolean supProcessCheckMD5;
	/**
	 * 是否支持32位系统检查64位
	 */
	private boolean iSupRegHighOS;
	
	/**
	 * 是否支持别名
	 */
	private boolean iSupAlias;

	/**
	 * Sets the defaults that both constructors rely on: a new session (isReauth 0), port 10102,
	 * independent flag 1, empty strings for the text fields, and a fixed mix of capability flags.
	 * Any setter calls made before a constructor finishes are overwritten here.
	 */
	private void init(){
			isReauth = 0;
			clientPort = 10102;
			clientVersion = "";
			clientDisVersion = "";
			isIndependent = 1;
			patchStamp = "";
			hostname = "";
			IsDomainUser = false;
			BindToDomain = "";
			LogonDomain = "";
			ipAddr = "";
			iSupCmp = true;
			iSupACL = false;
			iSupWanControl = false;
			this.iSSupDMA=false;
			this.iSupOnlyWAV=true;
			this.supBlackWhiteGroup = true;
			this.supBWGroupWithDtl = true;
			supPureWhiteGroup = true;
			this.iSupAlias = true;
	}
	public SecAuthStart(){
		super();
		init();
	}

	/**
	 * Passes the three strings to ClientMessage unchanged, then applies the same defaults as the
	 * no-argument constructor.
	 */
	public SecAuthStart(String us, String hw, String eventSeq){
		super(us, hw, eventSeq);
		init();
	}
	/**
	 * 返回重认证类型
	 * @return 重认证类型
	 */
	public int getIsReauth(){
		return isReauth;
	}
	/**
	 * 设置重认证类型
	 * @param a_isReauth
	 */
	public void setIsReauth(int a_isReauth){
		// Any int is stored; toXML only separates 0 and 3 from every other value.
		isReauth = a_isReauth;
	}
	/**
	 * 返回EAD安全客户端侦听端口
	 * @return EAD安全客户端侦听端口
	 */
	public int getClientPort(){
		return clientPort;
	}
	/**
	 * 设置EAD安全客户端侦听端口
	 * @param a_clientPort EAD安全客户端侦听端口
	 */
	public void setClientPort(int a_clientPort){
		clientPort = a_clientPort;
	}
	/**
	 * 返回EAD安全客户端版本号
	 * @return EAD安全客户端版本号
	 */
	public String getClientVersion(){
		return clientVersion;
	}
	/**
	 * 设置EAD安全客户端版本号
	 * @param a_clientVersion EAD安全客户端版本号
	 */
	public void setclientVersion(String a_clientVersion){
		clientVersion = a_clientVersion;
	}
	/**
	 * 返回独立认证标识
	 * @return 独立认证标识
	 */
	public int getIsIndependent(){
		return isIndependent;
	}
	/**
	 * 设置独立认证标识
	 * @param a_isIndependent 独立认证标识
	 */
	public void setIsIndependent(int a_isIndependent){
		isIndependent = a_isIndependent;
	}
	/**
	 * 返回补丁描述
	 * @return 补丁描述
	 */
	public String getPatchStamp(){
		return patchStamp;
	}
	/**
	 * 设置补丁描述
	 * @param a_patchStamp 补丁描述
	 */
	public void setPatchStamp(String a_patchStamp){
		patchStamp = a_patchStamp;
	}
	/**
	 * 返回计算机名
	 * @return 计算机名
	 */
	public String getHostname(){
		return hostname;
	}
	/**
	 * 设置计算机名
	 * @param a_hostname 计算机名
	 */
	public void setHostname(String a_hostname){
		hostname = a_hostname;
	}
	/**
	 * 返回是否为域用户
	 * @return 是否为域用户
	 */
	public boolean getIsDomainUser(){
		return IsDomainUser;
	}
	/**
	 * 设置是否为域用户
	 * @param a_IsDomainUser 是否为域用户
	 */
	public void setIsDomainUser(boolean a_IsDomainUser){
		// This flag also decides whether toXML writes LogonDomain.
		IsDomainUser = a_IsDomainUser;
	}
	/**
	 * 返回绑定域名
	 * @return 绑定域名
	 */
	public String getBindToDomain(){
		return BindToDomain;
	}
	/**
	 * 设置绑定域名
	 * @param a_BindToDomain 绑定域名
	 */
	public void setBindToDomain(String a_BindToDomain){
		BindToDomain = a_BindToDomain;
	}
	/**
	 * 返回登陆域名
	 * @return 登陆域名
	 */
	public String getLogonDomain(){
		return LogonDomain;
	}
	/**
	 * 设置登陆域名
	 * @param a_LogonDomain 登陆域名
	 */
	public void setLogonDomain(String a_LogonDomain){
		LogonDomain = a_LogonDomain;
	}
	/**
	 * 设置客户端ip
	 * @param a_ipAddr 客户端ip
	 */
	public void setIpAddr(String a_ipAddr){
		// There is no getter; the value is read only by toXML.
		ipAddr = a_ipAddr;
	}
	/**
	 * 获得是否支持移动存储控制
	 * @return 是否支持移动存储控制
	 */
	public boolean getISupCmp(){
		return iSupCmp;
	}
	/**
	 * 设置是否支持移动存储控制
	 * @param a_iSupCmp 是否支持移动存储控制
	 */
	public void setISupCmp(boolean a_iSupCmp){
		iSupCmp = a_iSupCmp;
	}
	/**
	 * 获得是否支持现场符合ACL检测
	 * @return 是否支持现场符合ACL检测
	 */
	public boolean getISupACL(){
		return iSupACL;
	}
	/**
	 * 设置是否支持现场符合ACL检测
	 * @param a_iSupACL 是否支持现场符合ACL检测
	 */
	public void setISupACL(boolean a_iSupACL){
		iSupACL = a_iSupACL;
	}
	/**
	 * 获得是否支持Wan控制
	 * @return 是否支持Wan控制
	 */
	public boolean getISupWanControl(){
		return iSupWanControl;
	}
	/**
	 * 设置是否支持Wan控制
	 * @param a_iSupWanControl 是否支持Wan控制
	 */
	public void setISupWanControl(boolean a_iSupWanControl){
		iSupWanControl = a_iSupWanControl;
	}
	/**
	 * 设置是否支持DMA盘控制
	 * @param isSupDMA
	 */
	public void setIsSupDMA(boolean isSupDMA){
		// Stored in iSSupDMA, which toXML writes whether it is true or false.
		iSSupDMA = isSupDMA;
	}
	/**
	 * 设置是否支持只允许WAV文件通过
	 * @param isSupOnlyWAV
	 */
	public void setIsSupOnlyWAV(boolean isSupOnlyWAV){
		iSupOnlyWAV = isSupOnlyWAV;
	}
	/**
	 * Returns the whole request. It calls super.toXML once and inserts that text right after the
	 * opening data tag, so the parent's elements come before all of this class's elements.
	 */
	@Override
	public String toXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<data>\n");
		sb.append(super.toXML());
		// isReauth is not copied: 0 and 3 leave the element out, and any other value writes the
		// literal 1. Example: isReauth 2 gives isReauth 1, while isReauth 3 gives no isReauth
		// element, the same as 0.
		if (!(isReauth==0||isReauth==3)){
			sb.append(XmlFormatter.formatElement("isReauth", 1));
		}
		
		sb.append(XmlFormatter.formatElement("clientPort", clientPort));
		// Text fields go through XmlFormatter.shiftString before formatting, while numeric and
		// boolean fields go to formatElement directly.
		sb.append(XmlFormatter.formatElement("clientVersion", XmlFormatter.shiftString(clientVersion)));
		sb.append(XmlFormatter.formatElement("clientDisVersion", XmlFormatter.shiftString(clientDisVersion)));
		sb.append(XmlFormatter.formatElement("isIndependent",isIndependent));
		sb.append(XmlFormatter.formatElement("patchStamp", XmlFormatter.shiftString(patchStamp)));
		sb.append(XmlFormatter.formatElement("hostname", XmlFormatter.shiftString(hostname)));
		sb.append(XmlFormatter.formatElement("BindToDomain", XmlFormatter.shiftString(BindToDomain)));
		// IsDomainUser is always written, and LogonDomain follows only when it is true. A false
		// value therefore drops LogonDomain even if a domain was set.
		sb.append(XmlFormatter.formatElement("IsDomainUser", IsDomainUser));
		if(IsDomainUser){
			sb.append(XmlFormatter.formatElement("LogonDomain", XmlFormatter.shiftString(LogonDomain)));
		}
		sb.append(XmlFormatter.formatElement("ipAddr", XmlFormatter.shiftString(ipAddr)));
		// 支持disc控制
		sb.append(XmlFormatter.formatElement("iSSupDMA", this.iSSupDMA));
		// These four flags, and iSSupDMA above, are written in both states.
		sb.append(XmlFormatter.formatElement("iSupCmp", iSupCmp));
		sb.append(XmlFormatter.formatElement("iSupACL", iSupACL));
		sb.append(XmlFormatter.formatElement("iSupWanControl", iSupWanControl));
		sb.append(XmlFormatter.formatElement("iSupOnlyWAV", iSupOnlyWAV));
		// From here on, each capability flag is written only when it is true; a false flag
		// produces no element at all rather than a false one.
		if (supBlackWhiteGroup){
			sb.append(XmlFormatter.formatElement("supBlackWhiteGroup",supBlackWhiteGroup));
		}
		if(supBWGroupWithDtl){
			sb.append(XmlFormatter.formatElement("supBWGroupWithDtl",supBWGroupWithDtl));
		}
		if(supPureWhiteGroup){
			sb.append(XmlFormatter.formatElement("supPureWhiteGroup", supPureWhiteGroup));
		}
		if(supProcessCheckMD5){
			sb.append(XmlFormatter.formatElement("supProcessCheckMD5", supProcessCheckMD5));
		}
		if(iSupRegHighOS){
			sb.append(XmlFormatter.formatElement("iSupRegHighOS", iSupRegHighOS));
		}
		if(iSupAlias){
			sb.append(XmlFormatter.formatElement("iSupAlias", iSupAlias));
		}
		// ClientType and osType are fixed constants, not fields, so every request carries the same
		// two values.
		sb.append(XmlFormatter.formatElement("ClientType", "AC"));
		sb.append(XmlFormatter.formatElement("osType", "Android"));
		
		sb.append("</data>\n");
		return sb.toString();
	}
}
