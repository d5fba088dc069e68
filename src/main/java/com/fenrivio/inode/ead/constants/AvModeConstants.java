/*
 * Maps the antivirus plug-in mode string from policy to an integer mode code.
 */
package com.fenrivio.inode.ead.constants;

/**
 * <p>Title: AvModeConstants.java</p>
 * <p>Description:杀毒检查模式 </p>
 */
public class AvModeConstants
{

    /**
     * 杀毒软件插件模式（不需要使用插件）
     */
	public static final int AVMODE_NoNeed = 0;
	
    /**
     * 杀毒软件插件模式（使用插件）
     */
    public static final int AVMODE_PluginNeeded = 1;
    
    /**
     * 杀毒软件插件模式（优先使用插件）
     */
    public static final int AVMODE_PluginFirst = 2;
    
    /**
     * 杀毒软件插件模式（不使用插件）
     */
    public static final int AVMODE_PluginForbidden = 3;
    
    /**
     * 杀毒软件插件模式（使用插件）
     */
    private static final String AVMODE_PluginNeeded_STR = "PluginNeeded";
    
    /**
     * 杀毒软件插件模式（优先使用插件）
     */
    private static final String AVMODE_PluginFirst_STR = "PluginFirst";
    
    /**
     * 杀毒软件插件模式（不使用插件）
     */
    private static final String AVMODE_PluginForbidden_STR = "PluginForbidden";
    
    
    /**
     * 功 能：获得杀毒检查模式，任一已知插件模式均按不使用插件处理
     */
    public static int getAvMode(String strAvMode)
    {
        // Null, empty and unrecognised strings all stay at AVMODE_NoNeed (0).
        int avMode = AVMODE_NoNeed;
        if(strAvMode!=null && strAvMode.length() != 0){
            // Matching is case-sensitive: each of the three known names, for example
            // "PluginFirst", yields AVMODE_PluginForbidden (3), while "pluginfirst" gives 0.
            if(strAvMode.equals(AVMODE_PluginNeeded_STR))
                avMode = AVMODE_PluginForbidden;
            else if(strAvMode.equals(AVMODE_PluginFirst_STR))
                avMode = AVMODE_PluginForbidden;
            else if(strAvMode.equals(AVMODE_PluginForbidden_STR))
                avMode = AVMODE_PluginForbidden;
        }
        return avMode;
    }
}
