/*
 * Holds the anti-spyware check settings and the outcome of the last run. check() matches requested
 * vendor names against installed anti-spyware apps from FuncUtil and stores the first hit in
 * currentAS. getASChkResult and isShowASEngVer then read that stored app together with the
 * per-failure actions. Until check finds a match, those readers see a null currentAS. reset and
 * clearMonInfo return the state to its defaults, fully or partly.
 */
package com.fenrivio.inode.ead.security;

import android.content.Context;

import com.fenrivio.inode.ead.SecurityAppInfo;
import com.fenrivio.inode.ead.common.FuncUtil;
import com.fenrivio.inode.ead.constants.ActionConstants;
import com.drarotix.android.oesis.Application;
import com.drarotix.local.exceptions.InternalErrorException;

import java.util.List;
import java.util.Vector;

/**
 * <p>Title: ASCheck.java</p>
 * <p>Description:防间谍软件检查项 </p>
 */
public class ASCheck implements Cloneable
{
	/**
	 * 当前防间谍软件
	 */
	protected SecurityAppInfo currentAS;

	/**
	 * 防间谍软件没有安装时，修复动作
	 */
	public int action4Lack;

	/**
	 * 防间谍软件不正常时，修复动作
	 */
	public int action4Abnormal;
	
	/**
	 * 防间谍软件病毒库版本不够新时的，修复动作
	 */
	public int action4LowerDefVer;
	
	/**
	 * 防间谍软件引擎版本不够新时的，修复动作
	 */
	public int action4LowerEngVer;
	
	/**
	 * 防间谍软件病毒库版本不够新时的，错误信息
	 */
	public String strNeedLowDefVer;
	
	/**
	 * 防间谍软件引擎版本不够新时的，错误信息
	 */
	public String strNeedLowEngVer;
	
	/**
	 * 防间谍软件主页
	 */
	public String strASURL;
	
	/**
	 * 防间谍软件 Tips
	 */
	public String tip;
	
	/**
	 * 是否检查防间谍软件
	 */
	public boolean ifCheck;

	/**
	 * 防间谍软件产品列表
	 */
	public String[] checkAsSofts;
	
	/**
	 * 构造函数
	 */
	public ASCheck(){
		currentAS = null;
		ifCheck = false;
		action4Lack = ActionConstants.ACTION_PASS;
		action4Abnormal = ActionConstants.ACTION_PASS;
		action4LowerDefVer = ActionConstants.ACTION_PASS;
		action4LowerEngVer = ActionConstants.ACTION_PASS;
		strNeedLowDefVer = "";
		strNeedLowEngVer = "";
		strASURL = "";
		tip = "";
	}

	/**
	 * 功能:克隆函数
	 * 参数：无
	 * 返回值：克隆对象本身
	 */
	@Override
	public Object clone(){
		ASCheck o = null;
		try {
			// super.clone copies every field shallowly, so checkAsSofts and the strings stay
			// shared with the original. Only currentAS is cloned separately, so changes to one
			// object's SecurityAppInfo do not show in the other.
			o = (ASCheck) super.clone();
			if(currentAS==null){
				o.currentAS = null;
			}else{
				o.currentAS = (SecurityAppInfo)currentAS.clone();
			}
		} catch (CloneNotSupportedException e) {
			// If cloning throws, o stays null and null is returned.
			e.printStackTrace();
		}
		return o;
	}
	
	/**
	 * 功 能：重置
	 * 返回值：无
	 */
	public void reset(){
		currentAS = null;
		ifCheck = false;
		action4Lack = ActionConstants.ACTION_PASS;
		action4Abnormal = ActionConstants.ACTION_PASS;
		action4LowerDefVer = ActionConstants.ACTION_PASS;
		action4LowerEngVer = ActionConstants.ACTION_PASS;
		strNeedLowDefVer = "";
		strNeedLowEngVer = "";
		strASURL = "";
		tip = "";
	}

	/**
	 * 检查完毕后，清空当前防间谍软件及相关修复动作
	 */
	public void clearMonInfo(){
		// Unlike reset, this keeps ifCheck, both version actions, the messages, URL, tip and
		// checkAsSofts as they were.
		currentAS = null;
		action4Lack = ActionConstants.ACTION_PASS;
		action4Abnormal = ActionConstants.ACTION_PASS;
	}

	/**
	 * 是否显示防间谍软件引擎版本检查项
	 * @return boolean  true表示显示，false表示不显示
	 */
	public boolean isShowASEngVer(){
		boolean res = false;
		// Example: with action4Lack PASS, a current app with a non-empty name, action4Abnormal
		// PASS, action4LowerEngVer PASS and an empty version, the result is false. A non-PASS
		// engine-version action alone would make it true.
		if(action4Lack == ActionConstants.ACTION_PASS && currentAS!=null){
			if(currentAS.getName().length() != 0){
				if(action4Abnormal == ActionConstants.ACTION_PASS){
					if((action4LowerEngVer != ActionConstants.ACTION_PASS) || 
							currentAS.getVersion().length() != 0){
						res = true;
					}
				}
			}
		}
		return res;
	}

	/**
	 * 功 能：获取检查到的防间谍软件
	 * 返回值：当前防间谍软件，未检查到时为null
	 */
	public SecurityAppInfo getCurrentAS()
	{
		return currentAS;
	}

	/**
	 * 功 能：获取间谍软件检查结果
	 * 返回值： 检查结果
	 */
	public Vector<String> getASChkResult(){
		Vector<String> result = new Vector<String>();
		String tem = "";
		// Returns an empty vector unless check has set currentAS with a non-empty ID. For example,
		// ID "X", engine "1.0" and an empty def version give ["AS-Software|X",
		// "Engine-Version|1.0"].
		if(currentAS!=null && currentAS.getID().length()>0){
			tem = "AS-Software|"+currentAS.getID();
			result.add(tem);
			if(currentAS.getVirusEngVersion().length()>0){
				tem = "Engine-Version|"+currentAS.getVirusEngVersion();
				result.add(tem);
			}
			if(currentAS.getVirusDefVersion().length()>0){
				tem = "Def-Version|"+currentAS.getVirusDefVersion();
				result.add(tem);
			}
		}
		return result;
	}

	/**
	 * 功 能：检查防间谍软件
	 * 参 数：  String[] 要求的防间谍软件厂商, Context
	 * 返回值： 无
	 */
	public void check(String[] asChecks,Context mContext){
		ifCheck = true;
		// Clearing first means a run with no match, or with no requested vendors, leaves currentAS
		// null.
		currentAS = null;

		if(asChecks==null || asChecks.length==0){
			this.checkAsSofts = null;
		}else{
			boolean bShow = false;

			this.checkAsSofts = asChecks;
			String vendorName = "";
			String version = "";
			List<Application> lstAsApp = FuncUtil.getAllAsSoftware(mContext);
			
			for(String as:checkAsSofts)
			{
				for(Application app:lstAsApp)
				{
					vendorName = "";
					version = "";
					
					// If the vendor lookup throws, the name stays empty, and the comparison below
					// then matches only an empty requested vendor string.
					try {
						vendorName = app.getProductVendor();
						version = app.getProductVersion();
					} catch (InternalErrorException e) {}

					// Vendors compare by whole-string, case-insensitive equality, not by
					// substring. Requested names are tried in array order, and the first installed
					// app matching the earliest name wins.
					if(vendorName.equalsIgnoreCase(as))
					{
						bShow = true;
						// Breaking here keeps vendorName and version holding the matched app's
						// values; continuing would reset them at the top of the next pass.
						break;
					}
				}
				
				if(bShow)
				{
					break;
				}
			}
			
			if(bShow)
			{
				currentAS = new SecurityAppInfo(vendorName,vendorName,version,version,version,-1);
			}
		}
	}
}
