/*
 * Records whether virus and software updates are automatic, from one policy name per parse call.
 */
package com.fenrivio.inode.ead.xml.server.data;

public class RepairPolicy
{
	private static final String VIRUS_AUTO_UPDATE = "Virus-Auto-Update";
	private static final String VIRUS_MANUL_UPDATE = "Virus-Manual-Update";
	public  boolean bVirusAutoUpdate = false;
	
	private static final String SOFTWARE_AUTO_UPDTE = "Software-Auto-Update";
	private static final String SOFTWARE_MANUL_UPDATE = "Software-Manual-Update";
	public  boolean bSoftAutoUpdate = false;
	
	public boolean parse(String data)
	{
		if(data == null || data.length() == 0)
		{
			return false;
		}
		
		// The virus and software flags are independent, so "Virus-Auto-Update" followed by
		// "Software-Manual-Update" leaves virus on and software off. Unknown names change nothing
		// but still return true; only null or empty input returns false.
		if(data.equals(VIRUS_AUTO_UPDATE))
		{
			bVirusAutoUpdate = true;			
		}
		else if(data.equals(VIRUS_MANUL_UPDATE))
		{
			bVirusAutoUpdate = false;		
		}
		else if(data.equals(SOFTWARE_AUTO_UPDTE))
		{
			bSoftAutoUpdate = true;
		}
		else if(data.equals(SOFTWARE_MANUL_UPDATE))
		{
			bSoftAutoUpdate = false;
		}
		
		return true;
	}
}
