/*
 * Holds shared string labels for product capabilities; the values are plain display text that
 * includes spaces, so comparisons should use equals rather than identity.
 */
package com.drarotix.android.oesis;

public class Capability 
{
	public static final String ANTIVIRUS	= "Antivirus";
	public static final String ANTISPYWARE 	= "Antispyware";
	public static final String FIREWALL 	= "Firewall";
	public static final String BACKUP 		= "Backup";
	public static final String DEVICWIPE 	= "Device Wipe";
	public static final String GEOLOCATION	= "GeoLocation";
	public static final String SMSPROTECTION = "SMS Protection";
	public static final String LOCATIONSERVICES = "Location Services";
	public static final String MONITORINGTOOL = "Monitoring Tool";		
}
