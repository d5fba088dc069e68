/*
 * Collects a server check-result reply into public fields, one attribute at a time, through
 * setAttr. Plain text values are copied as given. Action words become ints through
 * ActionConstants.getAction. Structured values go to the parser of RealMonitorItems,
 * Dissatisfactory, ASdissatisfactory or RepairPolicy, and each of those folds every call into its
 * own state. So repeated attributes build up in those objects and in the
 * regMonitorSingleFailPrompt vector instead of replacing them.
 */
package com.fenrivio.inode.ead.xml.server;

import com.fenrivio.inode.ead.constants.ActionConstants;
import com.fenrivio.inode.ead.xml.server.data.ASdissatisfactory;
import com.fenrivio.inode.ead.xml.server.data.Dissatisfactory;
import com.fenrivio.inode.ead.xml.server.data.RealMonitorItems;
import com.fenrivio.inode.ead.xml.server.data.RepairPolicy;

import java.util.Vector;

public class CheckResultRespond extends ServerMessage
{
	public int action = 0;
	public RealMonitorItems realtimeMonitorItems = new RealMonitorItems();
	public String avFailMessage = "";
	public String softFailMessage = "";
	public String smTermFailMessage = "";
	public String asFailMessage = "";
	public Dissatisfactory dissatisfactory = new Dissatisfactory();
	public ASdissatisfactory asDis = new ASdissatisfactory();
	public String blackSofts = "";
	public String whiteSofts = "";
	public int virusAction = 0;
	public int abnormalAction = 0;
	public RepairPolicy repailPolicy = new RepairPolicy();
	public String virusUpdateUrl = "";
	public String softwareUpdateUrl = "";
	public String softRepairUrl = "";
	public String regMonitorFailPrompt = "";
	/**
	 * Gets one entry per non-empty "regMonitorSingleFailPrompt" attribute, in arrival order;
	 * nothing here removes entries.
	 */
	public Vector regMonitorSingleFailPrompt = new Vector();
	public String strAsUpdateUrl = "";
	
	/**
	 * These three are filled only from "Androiddissatisfactory" values, one per value, chosen by
	 * the name before the pipe.
	 */
	public int locationChkAction = 0;
	public int blueToothChkAction = 0;
	public int autoLockChkAction = 0;
		
	/**
	 * Every branch ignores an empty attrVal, so a blank attribute never clears a value set by an
	 * earlier one. Names are matched case-sensitively and unknown names are ignored.
	 */
	public void setAttr(String attrName, String attrVal)
	{
		if(attrName == null || attrName.length() == 0)
		{
			return;
		}
		
		if(attrName.equals("action"))
		{
			if(attrVal.length() > 0)
			{
				action = ActionConstants.getAction(attrVal);
			}
		}
		else if(attrName.equals("realtimeMonitorItems"))
		{
			if(attrVal.length() > 0)
			{
				// The field is public and may have been set to null from outside, so it is rebuilt
				// before parsing. Its parser only sets flags, so items from earlier calls stay
				// set.
				if(realtimeMonitorItems == null)
				{
					realtimeMonitorItems = new RealMonitorItems();
				}
				
				realtimeMonitorItems.parser(attrVal);
			}
		}
		else if(attrName.equals("avFailMessage"))
		{
			if(attrVal.length() > 0)
			{
				avFailMessage = attrVal;
			}
		}
		else if(attrName.equals("smConGroupFailMessage"))
		{
			if(attrVal.length() > 0)
			{
				softFailMessage = attrVal;
			}
		}
		else if(attrName.equals("asFailMessage"))
		{
			if(attrVal.length() > 0)
			{
				asFailMessage = attrVal;
			}
		}
		else if(attrName.equals("dissatisfactory"))
		{
			if(attrVal.length() > 0)
			{
				dissatisfactory.parser(attrVal);
			}
		}
		else if(attrName.equals("ASdissatisfactory"))
		{
			if(attrVal.length() > 0)
			{
				asDis.parser(attrVal);
			}
		}
		else if(attrName.equals("blackSofts"))
		{
			if(attrVal.length() > 0)
			{
				blackSofts = attrVal;
			}
		}
		else if(attrName.equals("whiteSofts"))
		{
			if(attrVal.length() > 0)
			{
				whiteSofts = attrVal;
			}
		}
		else if(attrName.equals("virusAction"))
		{
			if(attrVal.length() > 0)
			{
				virusAction = ActionConstants.getAction(attrVal);
			}
		}
		else if(attrName.equals("abnormalAction"))
		{
			if(attrVal.length() > 0)
			{
				abnormalAction = ActionConstants.getAction(attrVal);
			}
		}
		else if(attrName.equals("repairPolicy"))
		{
			if(attrVal.length() > 0)
			{
				// Rebuilt if nulled. Each value names one policy, so virus and software settings
				// arrive as separate attributes and both remain in the same object.
				if(repailPolicy == null)
				{
					repailPolicy = new RepairPolicy();
				}
				
				repailPolicy.parse(attrVal);
			}
		}
		else if(attrName.equals("virusUpdateUrl"))
		{
			if(attrVal.length() > 0)
			{
				virusUpdateUrl = attrVal;
			}
		}		
		else if(attrName.equals("softwareUpdateUrl"))
		{
			if(attrVal.length() > 0)
			{
				softwareUpdateUrl = attrVal;
			}
		}
		else if(attrName.equals("softRepairUrl"))
		{
			if(attrVal.length() > 0)
			{
				softRepairUrl = attrVal;
			}
		}
		else if(attrName.equals("regMonitorFailPrompt"))
		{
			if(attrVal.length() > 0)
			{
				regMonitorFailPrompt = attrVal;
			}
		}
		else if(attrName.equals("regMonitorSingleFailPrompt"))
		{
			if(attrVal.length() > 0)
			{
				regMonitorSingleFailPrompt.add(attrVal);
			}
		}
		else if(attrName.equals("asUpdateUrl"))
		{
			if(attrVal.length() > 0)
			{
				strAsUpdateUrl = attrVal;
			}
		}
		else if(attrName.equals("smTermFailMessage"))
		{
			if(attrVal.length() > 0)
			{
				smTermFailMessage = attrVal;
			}
		}
		else if(attrName.equals("Androiddissatisfactory"))
		{
			if(attrVal.length() > 0)
			{
				// The value is "Kind|action". For example, "LocationFail|X" sets locationChkAction
				// to getAction("X"). Kind is matched ignoring case. A value with no pipe or an
				// unknown kind changes nothing, and fields after the second are ignored.
				String tmp[] = attrVal.split("\\|");
				if(tmp.length >= 2)
				{
					if(tmp[0].equalsIgnoreCase("LocationFail"))
					{
						locationChkAction = ActionConstants.getAction(tmp[1]);
					}
					else if(tmp[0].equalsIgnoreCase("AutoLockFail"))
					{
						autoLockChkAction = ActionConstants.getAction(tmp[1]);
					}
					else if(tmp[0].equalsIgnoreCase("BlueToothFail"))
					{
						blueToothChkAction = ActionConstants.getAction(tmp[1]);
					}
				}		
			}
		}		
	}

}
