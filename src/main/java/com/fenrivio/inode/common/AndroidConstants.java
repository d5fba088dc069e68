/*
 * Holds shared numeric settings: receive timeout, scan and resend timing, delays before
 * authentication and reporting, and reference screen values.
 */
package com.fenrivio.inode.common;

public class AndroidConstants {
	
    public static final int PKG_RECEIVE_TIMEOUT = 500;
    
    /**
     * Scan interval.
     */
    public static final long SCAN_INTERVAL = 100;
    
    /**
     * Re Send Number.
     */
    public static final int RE_SEND_NUMBER = 4;    
    
    /**
     * Re Send Interval.
     */
    public static final int RE_SEND_INTERVAL = 5;
    
	public static final long DELAY_BEFORE_EAD_AUTH = 3000;
	public static final long DELAY_BEFORE_REPORT_TO_WSM = 5000;
	
	public static final int SCREEN_DISPLAY = 518400;
	
	/**
	 * Screen's Density - dpi
	 */
	public static final int SCREEN_DENSITYDPI = 240;
}
