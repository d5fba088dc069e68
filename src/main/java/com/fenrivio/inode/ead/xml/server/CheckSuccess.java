/*
 * Adds the success-only fields to the check-result reply: an ok message, the real-time monitoring
 * switch, its interval and the monitor-all switch.
 */
package com.fenrivio.inode.ead.xml.server;

public class CheckSuccess extends CheckResultRespond
{
	public boolean realtimeMonitorAll = false;
	/**
	 * True only when both switches are on; isRealtimeMonitor starts true and realtimeMonitorAll
	 * starts false.
	 */
	public boolean isMonitorAll()
	{
		return  (isRealtimeMonitor && realtimeMonitorAll);
	}
	public String okMessage = "";
	public boolean isRealtimeMonitor = true;
	public int monitorInterval = 0;

	public void setAttr(String attrName, String attrVal)
	{
		if(attrName == null || attrName.length() == 0)
		{
			return;
		}

		// The parent handles the shared names first. None of the names below is among them, so
		// each attribute is acted on once.
		super.setAttr(attrName, attrVal);
		
		if(attrName.equals("okMessage"))
		{
			if(attrVal.length() > 0)
			{
				okMessage = attrVal;
			}
		}
		else if(attrName.equals("isRealtimeMonitor"))
		{
			if(attrVal.length() > 0)
			{
				// Any value except exactly "false" means true, so "False" or "0" turns it on.
				isRealtimeMonitor = !attrVal.equals("false") ? true : false;
			}
		}
		else if(attrName.equals("monitorInterval"))
		{
			if(attrVal.length() > 0)
			{
				// A non-numeric value throws NumberFormatException and leaves the interval
				// unchanged.
				monitorInterval = Integer.parseInt(attrVal);
			}
		}
		else if(attrName.equals("realtimeMonitorAll"))
		{
			if(attrVal.length() > 0)
			{
				realtimeMonitorAll = !attrVal.equals("false") ? true : false;
			}
		}
	}
}
