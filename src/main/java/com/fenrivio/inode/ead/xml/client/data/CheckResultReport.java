/*
 * Collects the results of antivirus and patch checks and turns them into XML elements. Setters
 * fill the fields, reset returns them all to empty or false, and toXML writes one element for each
 * field that holds something, in a fixed order. The antivirus and Windows values share the
 * checkResult element name and are told apart by a text prefix joined with a pipe. The three patch
 * results use their own element names.
 */
package com.fenrivio.inode.ead.xml.client.data;

import com.fenrivio.inode.ead.xml.XmlFormatter;

/**
 * 各种检测结果报告
 */
public class CheckResultReport
{
	/**
	 * Element name shared by the first five outputs of toXML; the next five constants are the
	 * prefixes that tell those outputs apart.
	 */
	private static final String	ATTR_CHECKRESULT		= "checkResult";
	private static final String	AV_SOFTWARE				= "AV-Software";
	private static final String	ENG_VERSION				= "Virus-Engine-Version";
	private static final String	DEF_VERSION				= "Virus-Def-Version";
	private static final String WINDOWS 				= "Windows";
	private static final String AV_CLIENT_EXCEPTION		= "AV-Client-Exception";

	/**
	 * Element names for the patch results, which toXML writes with the raw field value and no
	 * prefix.
	 */
	private static final String PATCH_CHECK_FAIL = "patchCheckFail";
	private static final String PATCH_LEVEL_CHECK_FAIL = "patchLevelCheckFail";
	private static final String PATCH_INSTALL_FAIL = "patchInstallFail";
	private String				curAvId;																		// 当前安装的AVId
	private String 				curAvEngineVer;
	private String				curAvDefineVer;
	/**
	 * Read by getPatchInfo and written by setPathInfo; toXML sends it with the Windows prefix.
	 */
	private String 				pathInfo;
	private String 				lackPatchInfo;																	// 缺少的补丁信息
	private String 				lackPatchLevelInfo;
	/**
	 * Written by setReinstallPatchInfo and read by getReinstallPatchLevelInfo, and serialized as
	 * patchInstallFail.
	 */
	private String 				ReinstallPatchInfo;

	// 客户端检测到防毒客户端不正常
	private boolean				avClientException;

	/**
	 * Empties every field, so toXML returns an empty string until something is set. The
	 * constructor calls it, and calling it again lets one instance be reused.
	 */
	public void reset() {
		curAvId = "";
		curAvEngineVer= "";
		curAvDefineVer = "";
		pathInfo = "";
		avClientException = false;
		lackPatchInfo = "";
		lackPatchLevelInfo = "";
		ReinstallPatchInfo = "";
	}

	public CheckResultReport() {
		reset();
	}

	/**
	 * 获取当前防病毒软件系列AV-ID
	 * 
	 * @return 当前防病毒软件系列AV-ID
	 */
	public String getCurAvId() {
		return curAvId;
	}

	/**
	 * 设置当前防病毒软件系列AV-ID
	 * 
	 * @param s_curAvId -
	 *            当前防病毒软件系列AV-ID
	 */
	public void setCurAvId(String s_curAvId) {
		curAvId = s_curAvId;
	}

	/**
	 * 获取当前防病毒软件版本-病毒引擎
	 * 
	 * @return 当前防病毒软件版本-病毒引擎
	 */
	public String getCurAvEngineVer() {
		return curAvEngineVer;
	}

	/**
	 * 设置当前防病毒软件版本-病毒引擎
	 * 
	 * @param s_curAvEngineVer -
	 *            当前防病毒软件版本-病毒引擎
	 */
	public void setCurAvEngineVer(String s_curAvEngineVer) {
		curAvEngineVer = s_curAvEngineVer;
	}

	/**
	 * 获取当前防病毒软件版本-病毒库
	 * 
	 * @return 当前防病毒软件版本-病毒库
	 */
	public String getCurAvDefineVer() {
		return curAvDefineVer;
	}

	/**
	 * 设置当前防病毒软件版本-病毒库
	 * 
	 * @param s_curAvDefineVer -
	 *            当前防病毒软件版本-病毒库
	 */
	public void setCurAvDefineVer(String s_curAvDefineVer) {
		curAvDefineVer = s_curAvDefineVer;
	}
	
	/**
	 * 返回补丁信息
	 * @return 补丁信息
	 */
	public String getPatchInfo(){
		return pathInfo;
	}
	/**
	 * 设置补丁信息
	 * @param s_pathInfo
	 */
	public void setPathInfo(String s_pathInfo){
		pathInfo = s_pathInfo;
	}

	/**
	 * 返回缺少的补丁信息
	 * @return 缺少的补丁信息
	 */
	public String getLackPatchInfo(){ return lackPatchInfo; }

	/**
	 * 设置缺少的补丁信息
	 * @param s_lackpatchInfo
	 */
	public void setLackPatchInfo(String s_lackpatchInfo){ lackPatchInfo = s_lackpatchInfo; }

	/**
	 * 返回缺代数补丁信息
	 * @return 缺代数补丁信息
	 */
	public String getLackPatchLevelInfo(){ return lackPatchLevelInfo; }
	/**
	 * 设置需重新安装补丁信息
	 * @param s_ReinstallPatchInfo
	 */
	public void setReinstallPatchInfo(String s_ReinstallPatchInfo){ ReinstallPatchInfo = s_ReinstallPatchInfo; }
	/**
	 * 获取需重新安装补丁信息
	 * @return 需重新安装补丁信息
	 */
	public String getReinstallPatchLevelInfo(){ return ReinstallPatchInfo; }

	/**
	 * 设置缺代数补丁信息
	 * @param s_lackPatchLevelInfo
	 */
	public void setLackPatchLevelInfo(String s_lackPatchLevelInfo){ lackPatchLevelInfo = s_lackPatchLevelInfo; }

	public boolean getAvClientException() {
		return avClientException;
	}

	public void setAvClientException(boolean b_avClientException) {
		avClientException = b_avClientException;
	}

	/**
	 * Returns bare elements with no enclosing element, and treats null and empty strings alike as
	 * absent. Example: curAvId X, avClientException true and everything else empty gives a
	 * checkResult of AV-Software|X followed by a checkResult of AV-Client-Exception.
	 */
	public String toXML() {
		StringBuilder sb = new StringBuilder(); 
		if (curAvId != null && curAvId.length() > 0) {
			sb.append(XmlFormatter.formatElement(ATTR_CHECKRESULT, AV_SOFTWARE+"|"+curAvId));
		}

		if (curAvEngineVer != null && curAvEngineVer.length() > 0) {
			sb.append(XmlFormatter.formatElement(ATTR_CHECKRESULT, ENG_VERSION+"|"+curAvEngineVer));
		}

		if (curAvDefineVer != null && curAvDefineVer.length() > 0) {
			sb.append(XmlFormatter.formatElement(ATTR_CHECKRESULT, DEF_VERSION+"|"+curAvDefineVer));
		}
		if(pathInfo != null && pathInfo.length() > 0){
			sb.append(XmlFormatter.formatElement(ATTR_CHECKRESULT, WINDOWS+"|"+pathInfo));
		}

		// This is a flag with no value, so only the AV-Client-Exception prefix is written, without
		// a pipe.
		if(avClientException) {
			sb.append(XmlFormatter.formatElement(ATTR_CHECKRESULT, AV_CLIENT_EXCEPTION));
		}

		if ((lackPatchInfo != null) && (lackPatchInfo.length() > 0)){
			sb.append(XmlFormatter.formatElement(PATCH_CHECK_FAIL, lackPatchInfo));
		}

		if ((lackPatchLevelInfo != null) && (lackPatchLevelInfo.length() > 0)){
			sb.append(XmlFormatter.formatElement(PATCH_LEVEL_CHECK_FAIL, lackPatchLevelInfo));
		}

		if ((ReinstallPatchInfo != null) && (ReinstallPatchInfo.length() > 0)){
			sb.append(XmlFormatter.formatElement(PATCH_INSTALL_FAIL, ReinstallPatchInfo));
		}

		return sb.toString();
	}
}
