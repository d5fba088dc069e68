/*
 * Records version requirements and action codes from pipe-separated entries. Each parser call
 * handles one entry and overwrites only the fields that entry's kind names, so the full set is
 * built by calling it once per entry.
 */
package com.fenrivio.inode.ead.xml.server.data;

import com.fenrivio.inode.common.Logger;
import com.fenrivio.inode.ead.constants.ActionConstants;

public class ASdissatisfactory
{
	public String defEntryVersion = "";
	public int action4LowDefVer = 0;
	public String engEntryVersion = "";
	public int action4LowEngVer = 0;
	public int action4AsSoftware = 0;
	public int action4AsException = 0;

	public boolean parser(String param)
	{
		String funcName = "[ASdissatisfactory::parser]";
		// Null or empty input is logged as an error and changes nothing.
		if(param == null || param.length() == 0)
		{
			Logger.writeLog("ead", Logger.Error, 
					funcName + "param is null");
			return false;
		}
		
		String[] tmp = param.split("\\|");
		if(tmp.length >= 2)
		{
			// For example, "Def-Version|v2|X" stores "v2" in defEntryVersion and getAction("X") in
			// action4LowDefVer; without the third field the action keeps its previous value. Kinds
			// match ignoring case, and unknown kinds or single-field input change nothing.
			if(tmp[0].equalsIgnoreCase("Def-Version"))
			{
				if(tmp.length >= 2)
				{
					defEntryVersion = tmp[1];
				}

				if(tmp.length >= 3)
				{
					action4LowDefVer = ActionConstants.getAction(tmp[2]);
				}
			}
			else if(tmp[0].equalsIgnoreCase("Engine-Version"))
			{
				if(tmp.length >= 2)
				{
					engEntryVersion = tmp[1];
				}

				if(tmp.length >= 3)
				{
					action4LowEngVer = ActionConstants.getAction(tmp[2]);
				}
			}
			else if(tmp[0].equalsIgnoreCase("AS-Software"))
			{
				action4AsSoftware = ActionConstants.getAction(tmp[1]);
			}
			else if(tmp[0].equalsIgnoreCase("AS-Client-Exception"))
			{
				action4AsException = ActionConstants.getAction(tmp[1]);
			}
		}
		
		return false;
	}
}
