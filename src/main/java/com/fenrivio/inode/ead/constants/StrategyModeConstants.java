/*
 * Turns a strategy mode string into a strategy code, recognising only "autoAdapt" as the mixing
 * mode.
 */
package com.fenrivio.inode.ead.constants;

public class StrategyModeConstants {

    /** 策略类型:无脚本策略类型 */
    public static final int STRATEGYMODE_NONE = 0;
    /** 策略类型:监控脚本策略类型 */
    public static final int STRATEGYMODE_MONITOR = 1;

    /** 策略类型:提醒脚本策略类型 */
    public static final int STRATEGYMODE_REMIND = 2;

    /** 策略类型:修复脚本策略类型 */
    public static final int STRATEGYMODE_REPAIR = 3;
    
    /** 策略类型:混合修复类型 */
    public static final int STRATEGYMODE_MIXING = 4;

    /**策略类型:混合修复类型*/
    private static final String STRATEGYMODE_MIXING_STR = "autoAdapt";

    public static int getStratetyMode(String mode) {
        int stratetyMode;

        // Null or empty input returns STRATEGYMODE_NONE (0) before any comparison.
        if(mode==null || mode.length() == 0)
            return STRATEGYMODE_NONE;

        // Comparison is case-sensitive: "autoAdapt" yields 4, while "AutoAdapt" or any other text
        // yields 0.
        if("autoAdapt".equals(mode))
        {
            stratetyMode = STRATEGYMODE_MIXING;
        }
        else
        {
            stratetyMode = STRATEGYMODE_NONE;
        }
        return stratetyMode;
    }
}
