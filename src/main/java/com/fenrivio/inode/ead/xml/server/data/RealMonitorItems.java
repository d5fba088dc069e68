/*
 * Turns a semicolon-separated list of monitor names into three flags.
 */
package com.fenrivio.inode.ead.xml.server.data;

public class RealMonitorItems
{
	private static final String AVEXCEPT = "avexcept";
	public  boolean bMonitorAVExcept = false;
	private static final String VIRUS = "virus";
	public  boolean bMonitorVirus = false;
	private static final String SOFTWARE = "software";
	public  boolean bMonitorSoftWare = false;
	
	public RealMonitorItems()
	{
		bMonitorVirus = false;
		bMonitorAVExcept = false;
		bMonitorSoftWare = false;
	}
	
	public boolean parser(String data)
	{
		if(data == null || data.length() == 0)
		{
			return true;
		}
		
		// Names match exactly and case-sensitively, so "virus;software" sets bMonitorVirus and
		// bMonitorSoftWare. Unknown names are skipped, and because flags are only ever set, never
		// cleared, repeated calls add up.
		String[] list = data.split(";");
		for(int i = 0; i < list.length; i++)
		{
			if(list[i].equals(VIRUS))
			{
				bMonitorVirus = true;
			}
			else if(list[i].equals(AVEXCEPT))
			{
				bMonitorAVExcept = true;
			}
			else if(list[i].equals(SOFTWARE))
			{
				bMonitorSoftWare = true;
			}
		}
		
		return true;
	}
}
