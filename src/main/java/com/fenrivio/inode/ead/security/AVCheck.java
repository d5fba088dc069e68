package com.fenrivio.inode.ead.security;

import android.content.Context;

import com.fenrivio.inode.ead.SecurityAppInfo;
import com.fenrivio.inode.ead.common.FuncUtil;
import com.fenrivio.inode.ead.constants.ActionConstants;
import com.fenrivio.inode.entity.SoftInfo;
import com.drarotix.android.oesis.Application;
import com.drarotix.local.exceptions.InternalErrorException;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * <p>Title: AVCheck.java</p>
 * <p>Description:杀毒软件检查项</p>
 */
public class AVCheck implements Cloneable
{
	/**
	 * 当前杀毒软件
	 */
	private SecurityAppInfo currentAV;

	/**
	 * 杀毒软件没有安装时，修复动作
	 */
	public int action4Lack;

	/**
	 * 杀毒软件不正常时，修复动作
	 */
	public int action4Abnormal;
	
	/**
	 * 杀毒软件病毒库版本不够新时的，修复动作
	 */
	public int action4LowerDefVer;
	
	/**
	 * 杀毒软件引擎版本不够新时的，修复动作
	 */
	public int action4LowerEngVer;
	
	/**
	 * 杀毒软件病毒库版本不够新时的，错误信息
	 */
	public String strNeedLowDefVer;
	
	/**
	 * 杀毒软件引擎版本不够新时的，错误信息
	 */
	public String strNeedLowEngVer;
	
	/**
	 * 杀毒软件主页
	 */
	public String strAVURL;
	
	/**
	 * 杀毒软件Tips
	 */
	public String tip;
	
	/**
	 * 是否检查杀毒软件
	 */
	public boolean ifCheck;

	/**
	 * 杀毒软件产品列表
	 */
	public String[] checkAvSofts;
	
	/**
	 * 通过OPSWAT检测的杀毒软件厂商
	 */
	private static List<String> drarotixAvs = new ArrayList<String>();
	
	/**
	 * Vendors listed here go through the DRAROTIX scan, and any other requested name is matched
	 * against installed app labels. contains() is exact and case-sensitive, so "avg" takes the
	 * label path.
	 */
	static
	{
		drarotixAvs.add("AVG");
		drarotixAvs.add("BullGuard");
		drarotixAvs.add("Lookout");
		drarotixAvs.add("Smrtphone Solutions");
		drarotixAvs.add("Superdroid");
		drarotixAvs.add("Symantec");
		drarotixAvs.add("Trend Micro");
		drarotixAvs.add("Webroot");

	}

	/**
	 * 构造函数
	 */
	public AVCheck(){
		currentAV = null;
		ifCheck = false;
		action4Lack = ActionConstants.ACTION_PASS;
		action4Abnormal = ActionConstants.ACTION_PASS;
		action4LowerDefVer = ActionConstants.ACTION_PASS;
		action4LowerEngVer = ActionConstants.ACTION_PASS;
		strNeedLowDefVer = "";
		strNeedLowEngVer = "";
		strAVURL = "";
		tip = "";
	}

	/**
	 * 功能:克隆函数
	 * 参数：无
	 * 返回值：克隆对象本身
	 */
	@Override
	public Object clone(){
		AVCheck o = null;
		try {
			// The shallow copy shares checkAvSofts with the original; only currentAV is copied
			// separately.
			o = (AVCheck) super.clone();
			if(currentAV==null){
				o.currentAV = null;
			}else{
				o.currentAV = (SecurityAppInfo)currentAV.clone();
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
	
	/**
	 * 功 能：重置
	 * 返回值：无
	 */
	public void reset(){
		currentAV = null;
		ifCheck = false;
		action4Lack = ActionConstants.ACTION_PASS;
		action4Abnormal = ActionConstants.ACTION_PASS;
		action4LowerDefVer = ActionConstants.ACTION_PASS;
		action4LowerEngVer = ActionConstants.ACTION_PASS;
		strNeedLowDefVer = "";
		strNeedLowEngVer = "";
		strAVURL = "";
		tip = "";
	}

	/**
	 * 是否显示杀毒软件引擎版本检查项
	 * @return boolean  true表示显示，false表示不显示
	 */
	public boolean isShowAVEngVer(){
		boolean res = false;
		// The rule is the same as for anti-spyware, but the known version checked here is
		// getVirusEngVersion().
		if(action4Lack == ActionConstants.ACTION_PASS && currentAV!=null){
			if(currentAV.getName().length() != 0){
				if(action4Abnormal == ActionConstants.ACTION_PASS){
					if((action4LowerEngVer != ActionConstants.ACTION_PASS) || 
							currentAV.getVirusEngVersion().length() != 0){
						res = true;
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * 检查完毕后，清空当前杀毒软件及相关修复动作
	 */
	public void clearMonInfo(){
		// ifCheck, the version actions, the messages, the URL and the tip are kept.
		currentAV = null;
		action4Lack = ActionConstants.ACTION_PASS;
		action4Abnormal = ActionConstants.ACTION_PASS;
	}	
	/**
	 * 功 能：获取检查到的杀毒软件
	 * 返回值：当前杀毒软件，未检查到时为null
	 */
	public SecurityAppInfo getCurrentAV()
	{
		return currentAV;
	}

	/**
	 * 功 能：获取杀毒软件检查结果
	 * 返回值： 检查结果
	 */
	public Vector<String> getAVChkResult(){
		// The first entry is "AV-Software|id"; engine and definition entries follow only when they
		// are non-empty.
		Vector<String> result = new Vector<String>();
		String tem = "";
		if(currentAV!=null && currentAV.getID().length()>0){
			tem = "AV-Software|"+currentAV.getID();
			result.add(tem);
			if(currentAV.getVirusEngVersion().length()>0){
				tem = "Engine-Version|"+currentAV.getVirusEngVersion();
				result.add(tem);
			}
			if(currentAV.getVirusDefVersion().length()>0){
				tem = "Def-Version|"+currentAV.getVirusDefVersion();
				result.add(tem);
			}
		}
		return result;
	}

	/**
	 * 功 能：检查杀毒软件，找到第一个已安装的要求软件即停止
	 * 参 数：  String[] 要求的杀毒软件, String strForcedAVs, String strAVConfigNames, Context
	 * 返回值： 无
	 */
	public void check(String[] avChecks, String strForcedAVs, String strAVConfigNames,Context mContext){
		ifCheck = true;
		// Cleared first so that a scan with no match leaves null, not an old result.
		currentAV = null;

		// The DRAROTIX list is queried even when no software is requested.
		List<Application> lstAvApp = FuncUtil.getAllAvSoftware(mContext);

		if(avChecks==null || avChecks.length==0){
			this.checkAvSofts = null;
		}else{
			this.checkAvSofts = avChecks;
			
			// The method returns on the first hit, so the order of avChecks decides which product
			// is reported.
			for(String av:checkAvSofts)
			{
				// 非OPSWAT支持的软件，按已安装应用名称匹配
				if (!drarotixAvs.contains(av)) {
					// The installed list is read again for every non-DRAROTIX name. Label and name
					// are both lowercased and trimmed, so "Guard" matches the label " Mobile guard
					// Pro".
					List<SoftInfo> infor = FuncUtil.getInstalledApps(mContext);
					for (SoftInfo app : infor) {
						if (app.getAppLabel().toLowerCase().trim()
								.contains(av.toLowerCase().trim())) {
							currentAV = new SecurityAppInfo(av, av,
									app.versionName,
									app.versionName,
									app.versionName, -1);
							return;
						}
					}
					// A non-DRAROTIX name with no match never falls through to the DRAROTIX scan.
					continue;
				}
				
				
					String vendorName = "";
					String version = "";
					for(Application app:lstAvApp)
					{
						vendorName = "";
						version = "";
						
						try {
							vendorName = app.getProductVendor();
							version = app.getProductVersion();
						} catch (InternalErrorException e) {}
	
						// This is a substring match ignoring case, so "Trend Micro" matches the
						// vendor "Trend Micro Inc.". The requested name is stored, not the vendor
						// string.
						if(vendorName.toLowerCase().contains(av.toLowerCase()))
						{
							currentAV = new SecurityAppInfo(av,av,version,version,version,-1);
							return;
						}
					}
				
			}
		}
	}
}
