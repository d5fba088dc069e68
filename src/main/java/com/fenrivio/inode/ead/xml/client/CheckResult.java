/*
 * Holds a client's security check outcome and renders it as one <data> block. Callers fill the
 * public vectors and strings (or use the patch setters), then call toXML; reset empties them
 * before the object is reused. toXML writes the ClientMessage identity elements first, then the
 * abnormal notes, the nested CheckResultReport, the patch failures and the per-category results,
 * in a fixed order. Each string is escaped with shiftString before it is wrapped.
 */
package com.fenrivio.inode.ead.xml.client;

import com.fenrivio.inode.ead.xml.XmlFormatter;
import com.fenrivio.inode.ead.xml.client.data.CheckResultReport;

import java.util.ArrayList;
import java.util.Vector;

/***************************************************************
 * the 'CheckResult' type message sent by inode client
 ****************************************************************/
public class CheckResult extends ClientMessage {
	
	/**
	 * Owned report whose own toXML output is spliced into the body; reset clears it in place
	 * rather than replacing it.
	 */
	private CheckResultReport chkResult = new CheckResultReport();

	/**
	 * Clears the collections and blanks the strings so the object can be refilled; ifCheckAndroid,
	 * autoLocation, autoLock and blueTooth keep their values.
	 */
	public void reset() {
		secAbnormal.clear();
		// If chkResult came in through setChkResult, this also clears the caller's report, because
		// only the reference was stored.
		chkResult.reset();
		virusAlert.clear();
		patchCheckFail = "";
		patchLevelCheckFail = "";
		patchInstallFail = "";
		
		asChkResult.clear();
		apChkResult.clear();
		fwChkResult.clear();
		hdChkResult = "";
		
		blackSofts = "";
		whiteSofts = "";
		pureWhiteSofts = "";
		blackProcess = "";
		whiteProcess = "";
		blackServices = "";
		whiteServices = "";
		inValidFileGroup = "";
		whiteFiles = "";
		blackFiles = "";
		
		regReport = "";
	}
	
	/**
	 * 
	 * 系统是否安全状态
	 * 
	 */
	public Vector secAbnormal = new Vector();
	
	/**
	 * the check result report of the system safe status
	 */
	public CheckResultReport getChkResult() {
		return chkResult;
	}

	/**
	 * Stores the reference itself, not a copy; passing null makes later toXML and reset calls
	 * throw NullPointerException.
	 */
	public void setChkResult(CheckResultReport o_chkResult) {
		this.chkResult = o_chkResult;
	}
	
	/**
	 * 
	 * 病毒库升级报警
	 * 
	 */
	private ArrayList virusAlert = new ArrayList();

	/**
	 * 补丁勾选中未安装补丁
	 * 
	 */
	private String patchCheckFail = "";
	
	/**
	 * 补丁级别错误 
	 * 
	 */
	public String patchLevelCheckFail = "";
	/**
	 * 补丁安装失败
	 */
	private String patchInstallFail = "";
	
	// AScheckResult entries
	public Vector asChkResult = new Vector(); 
	// APcheckResult entries
	public Vector apChkResult = new Vector();	
	// FWcheckResult entries
	public Vector fwChkResult = new Vector();
	// HDcheckResult  //硬盘空间检测结果
	public String hdChkResult = "";		
	
	//数据集合
	public String blackSofts = "";
	public String whiteSofts = "";
	//可选白名单
	public String pureWhiteSofts = "";
	public String blackProcess = "";
	public String whiteProcess = "";
	public String blackServices = "";
	public String whiteServices = "";
	public String inValidFileGroup = "";
	public String whiteFiles = "";
	public String blackFiles = "";
	
	public String regReport = "";
	
	
	public String getPatchCheckFail() {
		return patchCheckFail;
	}

	public void setPatchCheckFail(String s_patchCheckFail) {
		this.patchCheckFail = s_patchCheckFail;
	}
	
	
	public String getPatchInstallFail() {
		return patchInstallFail;
	}

	public void setPatchInstallFail(String s_patchInstallFail) {
		this.patchInstallFail = s_patchInstallFail;
	}

	
	//android 手机报文域
	public boolean ifCheckAndroid = false;
    public boolean autoLocation;
    public boolean autoLock;
    public boolean blueTooth;
	
	public String toXML() {
		
		StringBuilder sb = new StringBuilder();
		sb.append("<data>\n");
		
		sb.append(super.toXML());
		
		// Each element is cast to String, so the vector must hold only strings or a
		// ClassCastException is thrown; one secCheckAbnormal element is written per entry.
		for(int i=0; i < this.secAbnormal.size(); i++) {
			sb.append(XmlFormatter.formatElement("secCheckAbnormal", XmlFormatter.shiftString((String)secAbnormal.get(i))));
		}
		
		sb.append(chkResult.toXML());
		
		// Patch failures are optional: a null or empty value writes no element at all, unlike the
		// list fields below.
		if(this.patchCheckFail != null && this.patchCheckFail.length() > 0) {
			sb.append(XmlFormatter.formatElement("patchCheckFail", XmlFormatter.shiftString(this.patchCheckFail)));	
		}
		
		if(this.patchLevelCheckFail != null && this.patchLevelCheckFail.length() > 0) {
			sb.append(XmlFormatter.formatElement("patchLevelCheckFail", XmlFormatter.shiftString(this.patchLevelCheckFail)));	
		}
		
		if(this.patchInstallFail != null && this.patchInstallFail.length() > 0) {
			sb.append(XmlFormatter.formatElement("patchInstallFail", XmlFormatter.shiftString(this.patchInstallFail)));	
		}
		
		if(asChkResult.size() > 0) {
			int count = asChkResult.size();
			for(int i = 0; i < count; i++) {
				sb.append(XmlFormatter.formatElement("AScheckResult", XmlFormatter.shiftString((String)asChkResult.get(i))));	
			}
		} else {
			// An empty vector still emits one element with no text, <i n="AScheckResult"></i>,
			// because the two-argument formatElement allows empty values; the AP and FW results
			// follow the same rule.
			sb.append(XmlFormatter.formatElement("AScheckResult", ""));	
		}

		if(apChkResult.size() > 0) {
			int count = apChkResult.size();
			for(int i = 0; i < count; i++) {
				sb.append(XmlFormatter.formatElement("APcheckResult", XmlFormatter.shiftString((String)apChkResult.get(i))));
			}
		} else {
			sb.append(XmlFormatter.formatElement("APcheckResult", ""));	
		}

		if(fwChkResult.size() > 0) {
			int count = fwChkResult.size();
			for(int i = 0; i < count; i++) {
				sb.append(XmlFormatter.formatElement("FWcheckResult", XmlFormatter.shiftString((String)fwChkResult.get(i))));	
			}
		} else {
			sb.append(XmlFormatter.formatElement("FWcheckResult", ""));	
		}		

		// These fields are written even when empty, so the receiver always sees every tag;
		// inValidFileGroup is sent under the name NoValidFileGroup.
		sb.append(XmlFormatter.formatElement("HDcheckResult", XmlFormatter.shiftString(hdChkResult)));
		
		sb.append(XmlFormatter.formatElement("blackSofts", XmlFormatter.shiftString(blackSofts)));
		sb.append(XmlFormatter.formatElement("whiteSofts", XmlFormatter.shiftString(whiteSofts)));
		sb.append(XmlFormatter.formatElement("pureWhiteSofts", XmlFormatter.shiftString(pureWhiteSofts)));
		sb.append(XmlFormatter.formatElement("blackProcess", XmlFormatter.shiftString(blackProcess)));
		sb.append(XmlFormatter.formatElement("whiteProcess", XmlFormatter.shiftString(whiteProcess)));
		sb.append(XmlFormatter.formatElement("blackServices", XmlFormatter.shiftString(blackServices)));
		sb.append(XmlFormatter.formatElement("whiteServices", XmlFormatter.shiftString(whiteServices)));
		sb.append(XmlFormatter.formatElement("NoValidFileGroup", XmlFormatter.shiftString(inValidFileGroup)));
		sb.append(XmlFormatter.formatElement("whiteFiles", XmlFormatter.shiftString(whiteFiles)));
		sb.append(XmlFormatter.formatElement("blackFiles", XmlFormatter.shiftString(blackFiles)));
		
		if(regReport != null && regReport.length() > 0) { 
		    sb.append(XmlFormatter.formatElement("regReport", XmlFormatter.shiftString(regReport)));
		}
		
		/* Special for android version */
		if(ifCheckAndroid) {
		    // The three device flags are sent, as the text true or false, only when ifCheckAndroid
		    // is set.
		    sb.append(XmlFormatter.formatElement("isAutoLocation", XmlFormatter.shiftString(autoLocation ? "true" : "false")));
		    sb.append(XmlFormatter.formatElement("isAutoLock", XmlFormatter.shiftString(autoLock ? "true" : "false")));
		    sb.append(XmlFormatter.formatElement("isBlueTooth", XmlFormatter.shiftString(blueTooth ? "true" : "false")));
		}
		
		sb.append("</data>\n");
		
		return sb.toString();
	}
	
}
