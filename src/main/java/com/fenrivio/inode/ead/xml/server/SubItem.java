/*
 * One row of check results, held as public text fields that toArrayData lays out as a string
 * array.
 */
package com.fenrivio.inode.ead.xml.server;

public class SubItem
{
	public String itemName;
	public String result;
	public String action;
	public String repairState;
	public String description = "--";
	public String repairUrl;
	public boolean isTitle = false;
	public String remark;
	public String tip;
	
	public SubItem(String itemName, String result, boolean isTitle)
	{
		this.itemName = itemName;
		this.result = result;	
		this.isTitle = isTitle;
	}
	
	public SubItem()
	{		
		
	}
	
	public String[] toArrayData()
	{
		// The order is name, result, action, repairState, description, repairUrl, remark, tip.
		// isTitle is left out, and unset fields come out as null, except description, which
		// defaults to "--".
		String[] strArray = new String[]{itemName, result, action, repairState, description, repairUrl, remark, tip};
		return strArray;
	}

}
