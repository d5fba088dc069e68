/*
 * Holds the check list the server sends, built one attribute at a time through setAttr. setAttr
 * matches names case-insensitively and converts each value into a public field, and the isNeed
 * methods read those fields to tell the caller which checks to run. Most attributes overwrite
 * their field, but blackSoftGroup and whiteSoftGroup append, so repeated attributes accumulate
 * there. Parsing of the checkList attribute is handed to CheckListData, and several other values
 * go to FuncUtil, AvModeConstants, StrategyModeConstants and WSMConfig.
 */
package com.fenrivio.inode.ead.xml.server;

import com.fenrivio.inode.ead.common.FuncUtil;
import com.fenrivio.inode.ead.constants.AvModeConstants;
import com.fenrivio.inode.ead.constants.StrategyModeConstants;
import com.fenrivio.inode.entity.WebURLItem;

import java.util.Vector;

/**
 * 待检测列表信息
 */
public class CheckList extends ServerMessage 
{
	/**
	 * 绑定域名错误
	 */
	public static final String DOMAIN_BINDERR = "BindErr";
	/**
	 * 登陆域名错误
	 */
	public static final String DOMAIN_LOGONERR = "LogonErr";
	/**
	 * setAttr sets autoLocation, autoLock and blueTooth to true only when the trimmed value equals
	 * true in any case. Any other non-empty value sets them to false, and they default to false.
	 */
	public boolean autoLocation;
	public boolean autoLock;
	public boolean blueTooth;
	public String shareKey;
	public long servTime;
	
	/**
	 * These defaults stay in effect when the server sends no value, since setAttr ignores empty
	 * values.
	 */
	public int heartBeatInterval = 60;
	public int heartBeatOutTimes = 3;
	public WebURLItem webURL;
	public String eventSeqID = "";
	public String serverVersion = "";
	public String clientUpdateUrl;
	public String updateVersion;
	
	/**
	 * mac抗抵赖验证
	 */
	public boolean macCheck = false;
	
	/**
	 * 如果服务的控制了余额，则此字段为用户余额，否则为空字符串
	 */
	public String userBalance = "";
	
	/**
	 * 实时给用户返回后台管理员消息
	 */
	public String userMessage = "";
	
	/**
	 * 系统消息
	 */
	public String systemMessage = "";
	
	/**
	 * WSM参数配置
	 */
	public WSMConfig wsmConfig = null;
	
	/**
	 * 策略模式 0：按条件进行策略控制 1：忽略所有条件直接使用 checkList
	 */
	public int strategyMode = 0;
	
	/**
	 * 待检测列表 Flag常数
	 */
	public CheckListData checkList  = new CheckListData();
	
	/**
	 * 防病毒管控范围
	 */
	public int AVMode = 0;
	
	/**
	 * 强安AV软件名
	 */
	public String[] forcedAVs = new String[0];
	
	/**
	 * 格式同上，以｜分隔
	 * */
	public String strforcedAVs = "";
	/**
	 * 格式同上，以｜分隔
	 * */
	public String strAVConfigNames = "";
	/**
	 * 强安ds软件名
	 */
	public String[] forcedASs = new String[0];

	/**
	 * 控制软件黑名单，与白名单互斥
	 * 格式为软件组名+"|"+更新地址+"|"支持最新版本列表+"|"记录软件版本信息开关(软件安装时间，版本。。。等)
	 * 如SSL|http://203.0.113.10/globaldir/config/groupinstall/SSL/1445846803796.xml|ALL|ON
	 * 当最低支持版本为ALL表示所有版本
	 */
	public Vector<String> blackSoftGroup = new Vector<String>();
	
	/**
	 *	控制软件白名单，与黑名单互斥
	 *	规则同黑名单
	 */
	public Vector<String> whiteSoftGroup = new Vector<String>();
	
    /**
     * 控制软件纯白名单
     */
    public String pureWhiteSoftGroup = "";
	
	/**
	 * 同步用户错误
	 */
	public String syncUserError = "";
	/**
	 * 同步计算机名错误
	 */
	public String syncHostNameError = "";
	
	/**
	 * 在web端需要指定登陆域时，登陆域名错误
	 */
	public String sysDomainError = "";
	
	/**
	 * 系统错误提示英文信息
	 */
	public String errMsgEn = "";
	
	/**
	 * 系统错误提示中文信息
	 */
	public String errMsgZh = "";
	
	/**
	 * Stays zero until the server sends forceChangePassword, which is read with Integer.parseInt.
	 */
	public int forceChangePassword;
	
	public String forceChgPwdMessage;
	/**
	     * 空闲计时器持续时间
	     */
	public int sessionTimeout = -1;
	
	/**保存数据包信息*/
	public String PktLarge = "";
	
	public boolean isNeedLocationChk(){
		return autoLocation;
	}
	
	public boolean isNeedAutoLockChk(){
		return autoLock;
	}
	
	public boolean isNeedBlueToothChk(){
		return blueTooth;
	}
	
	/**
	 * A non-empty pureWhiteSoftGroup takes precedence and turns this off; otherwise any entry in
	 * either list turns it on. Example: one blackSoftGroup entry with an empty pure white string
	 * gives true, but the same with pureWhiteSoftGroup set gives false.
	 */
	public boolean isNeedBwSoftChk(){
		if(isNeedPurewhiteChk())
			return false;
		else
			return blackSoftGroup.size()>0||whiteSoftGroup.size()>0;
	}
	
	public boolean isNeedPurewhiteChk(){
		return pureWhiteSoftGroup.length()>0;
	}

	/**
	 * True once forcedASs has at least one entry; setAttr fills it by splitting on the pipe.
	 */
	public boolean isNeedAsChk(){
		return forcedASs.length > 0;
	}
	/**
	 * Any AVMode returned by AvModeConstants.getAvMode other than AVMODE_NoNeed calls for an
	 * antivirus check.
	 */
	public boolean isNeedAvCheck(){
		return AVMode != AvModeConstants.AVMODE_NoNeed;
	}
	@Override
	public void setAttr(String attr,String value){
        // Null or empty names are ignored, value must be non-null, and an empty value leaves the
        // field as it was. The first matching branch wins, and unknown names fall through with no
        // effect.
        if (attr != null && attr.length() != 0){
        	// Numeric attributes go through Integer.parseInt or Long.parseLong, which throw on
        	// non-numeric text. macCheck becomes true only for exactly true in lower case, and no
        	// branch sets it back to false.
        	if (attr.equalsIgnoreCase("heartBeatInterval") && value.length() > 0)
        		heartBeatInterval = Integer.parseInt(value);
        	else if (attr.equalsIgnoreCase("heartBeatOutTimes") && value.length() > 0)
        		heartBeatOutTimes = Integer.parseInt(value);
        	else if (attr.equalsIgnoreCase("eventSeqID") && value.length() > 0)
        		eventSeqID = value;
        	else if (attr.equalsIgnoreCase("serverVersion") && value.length() > 0)
        		serverVersion = value;
        	else if (attr.equalsIgnoreCase("macCheck") && value.length() > 0 && value.equals("true"))
        		macCheck = true;
        	else if (attr.equalsIgnoreCase("userBalance") && value.length() > 0)
        		userBalance = value;
        	else if (attr.equalsIgnoreCase("userMessage") && value.length() > 0)
        		userMessage = value;
        	else if (attr.equalsIgnoreCase("systemMessage") && value.length() > 0)
        		systemMessage = value;
        	else if (attr.equalsIgnoreCase("strategyMode") && value.length() > 0)
        		strategyMode = StrategyModeConstants.getStratetyMode(value);
        	else if (attr.equalsIgnoreCase("checkList") && value.length() > 0)
        		checkList.parser(value);
        	else if (attr.equalsIgnoreCase("AVMode") && value.length() > 0)
        		AVMode = AvModeConstants.getAvMode(value);
        	else if (attr.equalsIgnoreCase("forcedAVs") && value.length() > 0)
        		{
        			// Keeps the raw text and the split list side by side. Example: A|B|C gives
        			// strforcedAVs A|B|C and a forcedAVs array of three entries, A, B and C.
        			strforcedAVs = value;
        			forcedAVs = value.split("\\|");
        		}
        	else if (attr.equalsIgnoreCase("AVConfigNames") && value.length() > 0)
    			strAVConfigNames = value;
        	
        	// 软件控制相关
        	else if (attr.equalsIgnoreCase("forcedASs") && value.length() > 0)
        		forcedASs = value.split("\\|");
        		
        	else if (attr.equalsIgnoreCase("blackSoftGroup") && value.length() > 0)
        		blackSoftGroup.add(value);
        	
        	else if (attr.equalsIgnoreCase("whiteSoftGroup") && value.length() > 0)
        		whiteSoftGroup.add(value);      		
        	else if (attr.equalsIgnoreCase("pureWhiteSoftGroup") && value.length() > 0)
        		pureWhiteSoftGroup = value;

        	else if (attr.equalsIgnoreCase("syncUserError") && value.length() > 0)
        		syncUserError = value;
        	
        	else if (attr.equalsIgnoreCase("syncHostNameError") && value.length() > 0)
        		syncHostNameError = value;
        	
        	else if (attr.equalsIgnoreCase("sysDomainError") && value.length() > 0)
        		sysDomainError = value;
        	
        	else if (attr.equalsIgnoreCase("errMsgEn") && value.length() > 0)
        		errMsgEn = value;
        	else if (attr.equalsIgnoreCase("errMsgZh") && value.length() > 0)
        		errMsgZh = value;else if (attr.equalsIgnoreCase("sessionTimeout") && value.length() > 0)
   				sessionTimeout = Integer.parseInt(value);else if (attr.equalsIgnoreCase("PktLarge") && value.length() > 0)
   				PktLarge = value;
   			else if (attr.equalsIgnoreCase("autoLocation") && value.length() > 0)
   				autoLocation = value.trim().equalsIgnoreCase("true");
   			else if (attr.equalsIgnoreCase("blueTooth") && value.length() > 0)
   				blueTooth = value.trim().equalsIgnoreCase("true");
   			else if (attr.equalsIgnoreCase("autoLock") && value.length() > 0)
   				autoLock = value.trim().equalsIgnoreCase("true");
   			else if (attr.equalsIgnoreCase("WSMConfig") && value.length() > 0)
   				wsmConfig = new WSMConfig(value);
   			else if (attr.equalsIgnoreCase("ITWebShareKey") && value.length() > 0)
   				shareKey = FuncUtil.decryptData(value);
   			else if (attr.equalsIgnoreCase("ITWebServerTime") && value.length() > 0)
   				servTime = Long.parseLong(value.trim());
   			else if (attr.equalsIgnoreCase("ITWebDoors") && value.length() > 0)
   				webURL = FuncUtil.getOpenWebURLItem(value);
   			else if (attr.equalsIgnoreCase("smClientUpdateInfo") && value.length() > 0)
   			{
   				// parseUpdateInfo runs twice on the same text, taking index 0 as the version and
   				// index 1 as the download address. Its result therefore needs at least two
   				// entries.
   				updateVersion = FuncUtil.parseUpdateInfo(value)[0];
   				clientUpdateUrl = FuncUtil.parseUpdateInfo(value)[1];
   			}
   			else if (attr.equalsIgnoreCase("forceChangePassword") && value.length() > 0)
   				forceChangePassword = Integer.parseInt(value);
   			else if (attr.equalsIgnoreCase("forceChgPwdMessage") && value.length() > 0)
   				forceChgPwdMessage = value;
        }
	}
}
