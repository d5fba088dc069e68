/*
 * Collects unsatisfied checks from pipe-separated entries, one per parser call, as required
 * versions and action codes, and flags that at least one was seen.
 */
package com.fenrivio.inode.ead.xml.server.data;

import com.fenrivio.inode.ead.constants.ActionConstants;

public class Dissatisfactory
{
	// 对不满意项的处理方式
	public int action4AvExcept = 0;
	public int action4LackAv = 0;
	public int action4LowEngVer = 0;
	public int action4LowDefVer = 0;
	public String needLowEngVer = "";

	public String needLowDevVer = "";

	/**
	 * has dissatisfactory or not
	 */
	private boolean isHasDissatisfactory = false;
	
	public boolean isHasDissatisfactory()
	{
		return isHasDissatisfactory;
	}


	public boolean parser(String param)
	{
		if(param == null || param.length() == 0)
		{
			return false;
		}
		
		
		String[] tmp = param.split("\\|");
		// Entries need at least two fields and a non-empty kind; anything else is ignored.
		if(tmp.length >= 2 && tmp[0].length() > 0)
		{
			// For example, "Virus-Def-Version|v9|X" stores "v9" in needLowDevVer and
			// getAction("X") in action4LowDefVer. The engine entry fills needLowEngVer and
			// action4LowEngVer the same way. Without a third field, the action code keeps its
			// previous value.
			if(tmp[0].equalsIgnoreCase("Virus-Def-Version"))
			{
				isHasDissatisfactory = true;
				needLowDevVer = tmp[1];
				if(tmp.length >= 3)
				{
					action4LowDefVer = ActionConstants.getAction(tmp[2]);
				}
			}
			else if(tmp[0].equalsIgnoreCase("Virus-Engine-Version"))
			{
				isHasDissatisfactory = true;
				needLowEngVer = tmp[1];
				if(tmp.length >= 3)
				{
					action4LowEngVer = ActionConstants.getAction(tmp[2]);
				}
			}
			else if(tmp[0].equalsIgnoreCase("AV-Software")) // 缺少杀毒软件
			{
				isHasDissatisfactory = true;
				action4LackAv = ActionConstants.getAction(tmp[1]);
			}
			else if(tmp[0].equalsIgnoreCase("AV-Client-Exception"))
			{
				isHasDissatisfactory = true;
				action4AvExcept = ActionConstants.getAction(tmp[1]);
			}
			else if(tmp[0].equalsIgnoreCase("AV-Software"))
			{
				isHasDissatisfactory = true;
				action4LackAv = ActionConstants.getAction(tmp[1]);
			}
		}
		
		return false;
	}
}
