/*
 * Defines integer codes for check outcomes (pass, remind, isolate, offline, non-check, none) and
 * for screen actions, and converts outcome codes to and from lowercase policy strings and to
 * localized display text. getActionStr and getAction round-trip codes 0 to 3, with "repair"
 * standing for the isolate code 2. getActionResource covers the display side and also handles -1
 * and 4.
 */
package com.fenrivio.inode.ead.constants;

import android.content.Context;

import com.fenrivio.inode.R;

/**
 * 操作类型常量
 */
public class ActionConstants
{
    /**
     * 强制修改密码
     */
    public static final int ACTION_TO_FORCECHANGEPWD = 101;
    /**
     * 强制修改密码(失败)
     */
    public static final int ACTION_TO_FORCECHANGEPWD_FAIL = 102;
    /**
     * 检查杀毒软件
     */
    public static final int ACTION_CHECK_AVSOFT = 103;
    /**
     * 检查防间谍软件
     */
    public static final int ACTION_CHECK_ASSOFT = 104;
    /**
     * 跳转到检查结果
     */
    public static final int ACTION_TO_RESULT = 5;


    /**
     * 类型：0通过
     */
    public static final int ACTION_PASS = 0;
    
    /**
     * 类型：1警告
     */
    public static final int ACTION_REMIND = 1;
    
    /**
     * 类型：2隔离
     */
    public static final int ACTION_ISOLATE = 2;
    
    /**
     * 类型：3离线
     */
    public static final int ACTION_OFFLINE = 3;

    public static final int ACTION_CHECK_SOFT = 105;

    public static final int ACTION_CHECK_CONFIG = 106;

    public static final int ACTION_TIMEOUT = 107;

    /**  类型：4 不检查*/
    public static final int ACTION_NON_CHECK = 4;

    /** 类型：-1 无*/
	public static final int ACTION_NONE = -1;
    /**
     * 操作：通过
     */
    private static final String ACTION_PASS_STR = "pass";

    /**
     * 操作：警告
     */
    private static final String ACTION_REMIND_STR = "remind";

    /**
     * 操作：隔离
     */
    private static final String ACTION_ISOLATE_STR = "repair";

    /**
     * 操作：离线
     */
    private static final String ACTION_OFFLINE_STR = "offline";

    /**
     * 操作：监控
     */
    private static final String ACTION_MONITOR_STR = "monitor";

    /**
     * 功 能：得到操作
     * @param iAction int 操作类型
     * @return String 操作类型字符串
     */
    public static String getActionStr(int iAction)
    {
        // Codes without a policy string, such as ACTION_NONE (-1), ACTION_NON_CHECK (4) or the 10x
        // action codes, return this empty string.
        String strActions = "";

        switch(iAction)
        {
            case ACTION_PASS:
            {
                strActions = ACTION_PASS_STR;
                break;
            }
            case ACTION_REMIND:
            {
                strActions = ACTION_REMIND_STR;
                break;

            }
            // The isolate code maps to "repair", not "isolate", so getAction("repair") gives back
            // 2.
            case ACTION_ISOLATE:
            {
                strActions = ACTION_ISOLATE_STR;
                break;

            }
            case ACTION_OFFLINE:
            {
            	strActions = ACTION_OFFLINE_STR;
                break;
            }
        }
        return strActions;
    }
    
    /**
     * 功 能：获取Action对应的资源字符串
     */
    public static String getActionResource(int action,Context c)
    {
        // Any code outside the six listed cases returns an empty string without reading a
        // resource, for example 5 or 101.
        String str="";
        // c is dereferenced only inside a matching case, so it must be non-null only when action
        // is -1, 0, 1, 2, 3 or 4.
        switch(action)
        {
            case ActionConstants.ACTION_NONE:
                str = c.getString(R.string.SUI_gszActionNONE);
                break;
            case ActionConstants.ACTION_PASS:
                str = c.getString(R.string.SUI_gszActionPASS);
                break;
            case ActionConstants.ACTION_REMIND:
                str = c.getString(R.string.SUI_gszActionREMIND);
                break;
            case ActionConstants.ACTION_ISOLATE:
				str = c.getString(R.string.SUI_gszActionISOLATE);
				break;
            case ActionConstants.ACTION_OFFLINE:
                str = c.getString(R.string.SUI_gszActionOFFLINE);
                break;
            case ActionConstants.ACTION_NON_CHECK:
                str = c.getString(R.string.SUI_gszActionNONCHECK);
                break;
                
        }     
        return str;
    }
    
    /**
     * 功 能：根据操作字符串获取操作类型
     * 参 数：String strAction
     */
    public static int getAction(String strAction)
    {
        // Starting at ACTION_PASS makes null, empty and unrecognised strings all resolve to pass,
        // for example getAction("unknown") returns 0.
        int action = ActionConstants.ACTION_PASS;
        // The null test guards only this branch; the later branches call equalsIgnoreCase on the
        // constant, which returns false for null, so null still ends at pass. "monitor" is folded
        // into pass, and case is ignored, so "PASS" and "Monitor" both give 0.
        if(strAction!=null && (ACTION_PASS_STR.equalsIgnoreCase(strAction) || ACTION_MONITOR_STR.equalsIgnoreCase(strAction))){
            action = ActionConstants.ACTION_PASS ;
        }else if(ACTION_REMIND_STR.equalsIgnoreCase(strAction)){
            action = ActionConstants.ACTION_REMIND ;
        }else if(ACTION_ISOLATE_STR.equalsIgnoreCase(strAction)){
            action = ActionConstants.ACTION_ISOLATE ;
        }else if(ACTION_OFFLINE_STR.equalsIgnoreCase(strAction)){
            action = ActionConstants.ACTION_OFFLINE;
        }
        return action;
    }
}
