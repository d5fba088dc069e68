/*
 * Keeps black-list and white-list software groups built from policy strings, checks them against a
 * list of installed apps, and stores a per-group action taken from a result string. The usual
 * order is: parseBlackGrp and parseWhiteGrp build the groups through parseSoftGroup;
 * check(appList) stores the app list, sets each item's install state and each group's bValid, and
 * rebuilds the two invalid summaries; setResultByBlack and setResultByWhite then attach actions.
 * checkIfSoftInstall reads the app list that the last check call stored, so it only gives results
 * that follow the current groups after check has run.
 */
package com.fenrivio.inode.ead.security;

import com.fenrivio.inode.common.Logger;
import com.fenrivio.inode.ead.constants.ActionConstants;
import com.fenrivio.inode.entity.SoftInfo;

import java.util.Vector;

public class SoftwareCheck implements Cloneable {
    /**
     * Values for SoftwareItem.installState; check resets every item to NONE before evaluating, so
     * NONE marks an item the latest pass did not reach.
     */
    public final static int SOFT_INSTALL_STATE_UNINSTALLED = 0;
    public final static int SOFT_INSTALL_STATE_INSTALLED = 1;
    public final static int SOFT_INSTALL_STATE_NONE = 2;
    
    /**
     * Black groups (bsoftGrpsVc) and white groups (wsoftGrpsVc) hold SoftwareGroup objects, in the
     * order their names first appeared during parsing.
     */
    public Vector bsoftGrpsVc = new Vector();
    public Vector wsoftGrpsVc = new Vector();
    
    /**
     * Both summaries are rebuilt by every check call: the black one holds "group:name,name;" for
     * each black group with an installed item, and the white one holds "group;" for each white
     * group with none installed.
     */
    public String strInvalidBlack = "";
    public String strInvalidWhite = "";
    
    /**
     * Installed apps as SoftInfo entries, replaced by each check call and read by
     * checkIfSoftInstall.
     */
    private Vector softInstalledVc = new Vector();
    
    public String strSoftRepairUrl = "";
  
    public String tip = "";
	@Override
	public Object clone() {
		SoftwareCheck obj = null;
		try {
			// super.clone copies every field, so the copy shares this object's softInstalledVc and
			// strings; the group vectors are then rebuilt from cloned groups, so states and
			// actions set on the copy do not reach this object's groups.
			obj = (SoftwareCheck) super.clone();
			obj.bsoftGrpsVc = new Vector();
			for (int i = 0; i < bsoftGrpsVc.size(); i ++) {
				SoftwareGroup tmpGrp = (SoftwareGroup) bsoftGrpsVc.get(i);
				obj.bsoftGrpsVc.add(tmpGrp.clone());
			}
			obj.wsoftGrpsVc = new Vector();
			for (int i = 0; i < wsoftGrpsVc.size(); i ++) {
				SoftwareGroup tmpGrp = (SoftwareGroup) wsoftGrpsVc.get(i);
				obj.wsoftGrpsVc.add(tmpGrp.clone());				
			}
			return obj;
			
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Reads "group|action;group|action" and sets the action of each named black group through
	 * ActionConstants.getAction. Entries with fewer than two fields or an empty field are skipped,
	 * unknown group names are ignored, and groups that are not mentioned keep their earlier
	 * action.
	 */
	public void setResultByBlack(String softResult) {	
		if (softResult == null || softResult.length() == 0) {
			return;
		}
		String[] groupItems = softResult.split("\\;");
		for (int i = 0; i < groupItems.length; i ++) {
			String[] items = groupItems[i].split("\\|");
			if (items.length >= 2 && items[0].length() > 0 && items[1].length() > 0) {
				SoftwareGroup grp = getSoftwareGrp(items[0], bsoftGrpsVc);
				if (grp != null) {
					grp.action = ActionConstants.getAction(items[1]);					
					Logger.writeLog("ead", Logger.Debug, "[SoftwareCheck::setResultByBlack]Group(" + grp.groupName + ")Action is: " + items[1]);

				}
			}
		}
		
	}
	/**
	 * Uses the same format as setResultByBlack, but first resets every white group's action to 0,
	 * so a null or empty result clears all white actions.
	 */
	public void setResultByWhite(String softResult) {	
		int i = 0;
		for (i = 0; i < wsoftGrpsVc.size(); i ++) {
			SoftwareGroup softGrp = (SoftwareGroup) wsoftGrpsVc.get(i);
			softGrp.action = 0;
		}			
		if (softResult == null || softResult.length() == 0) {
			return;
		}
		String[] groupItems = softResult.split("\\;");
		for (i = 0; i < groupItems.length; i ++) {
			String[] items = groupItems[i].split("\\|");
			if (items.length >= 2 && items[0].length() > 0 && items[1].length() > 0) {
				SoftwareGroup grp = getSoftwareGrp(items[0], wsoftGrpsVc);
				if (grp != null) {
					grp.action = ActionConstants.getAction(items[1]);					
					Logger.writeLog("ead", Logger.Debug, "[SoftwareCheck::setResultByWhite]Group(" + grp.groupName + ")Action is: " + items[1]);
				}
			}
		}		
	}	
	
	/**
	 * Returns the first group whose name matches exactly (case-sensitive), or null when the name
	 * is empty or the vector has no groups.
	 */
	private SoftwareGroup getSoftwareGrp(String group, Vector vecSoftGrp) {
		if (group == null || group.length() == 0 || vecSoftGrp.size() == 0) {
			return null;
		}
		for (int i = 0; i < vecSoftGrp.size(); i++) {
			SoftwareGroup softGrp = (SoftwareGroup) vecSoftGrp.get(i);
			if (softGrp.groupName.equals(group) == true) {
				return softGrp;
			}
		}
		return null;
		
	}
	public void check(Vector<?> appList) {
		strInvalidBlack = "";
		strInvalidWhite = "";
		
		int i, j;
		for (i = 0; i < bsoftGrpsVc.size(); i ++) {
			SoftwareGroup group = (SoftwareGroup) bsoftGrpsVc.get(i);
			for (j = 0; j < group.softList.size(); j ++) {
				SoftwareItem soft = group.softList.get(j);
				soft.installState = SOFT_INSTALL_STATE_NONE;
			}
		}
		for (i = 0; i < wsoftGrpsVc.size(); i ++) {
			SoftwareGroup group = (SoftwareGroup) wsoftGrpsVc.get(i);
			for (j = 0; j < group.softList.size(); j ++) {
				SoftwareItem soft = group.softList.get(j);
				soft.installState = SOFT_INSTALL_STATE_NONE;
			}
		}
		// The vector is stored by reference and not copied, so later changes to appList are seen
		// by checkIfSoftInstall.
		softInstalledVc = (Vector)appList;
		
		// A black group turns invalid when any of its items is installed, and every item is tested
		// so that all installed names are listed. Example: group G with A installed, B not and C
		// installed gives "G:A,C;".
		for (i = 0; i < bsoftGrpsVc.size(); i ++) {
			SoftwareGroup softGroup = (SoftwareGroup) bsoftGrpsVc.get(i);
			softGroup.bValid = true;
			StringBuilder sb = new StringBuilder();
			sb.append(softGroup.groupName).append(":");
			for (j = 0; j < softGroup.softList.size(); j ++) {
				SoftwareItem softItem = softGroup.softList.get(j);
				if (checkIfSoftInstall(softItem)) {
					softItem.installState = SOFT_INSTALL_STATE_INSTALLED;
					softGroup.bValid = false;
					sb.append(softItem.softName).append(",");
				} else {
					softItem.installState = SOFT_INSTALL_STATE_UNINSTALLED;
				}			
			}
			// The buffer ends with a comma only if at least one name was appended; substring drops
			// that last comma before ";" is added.
			if ((!softGroup.bValid) && sb.toString().endsWith(",")){
				strInvalidBlack += sb.substring(0, sb.length() - 1);
				strInvalidBlack += ";";
			}
		}
		
		// A white group becomes valid at its first installed item, and the break leaves the later
		// items at NONE. Example: A not installed, B installed, C untested gives UNINSTALLED,
		// INSTALLED, NONE. A group with an empty softList stays invalid and is listed.
		for (i = 0; i < wsoftGrpsVc.size(); i ++) {
			SoftwareGroup softGroup = (SoftwareGroup) wsoftGrpsVc.get(i);
			softGroup.bValid = false;
			for (j = 0; j < softGroup.softList.size(); j ++) {
				SoftwareItem softItem = softGroup.softList.get(j);
				if (checkIfSoftInstall(softItem)) {
					softItem.installState = SOFT_INSTALL_STATE_INSTALLED;
					softGroup.bValid = true;	
					break;
				} else {
					softItem.installState = SOFT_INSTALL_STATE_UNINSTALLED;
				}
			}
			if (softGroup.bValid == false) {
				strInvalidWhite += softGroup.groupName;
				strInvalidWhite += ";";
			}
		}		
	}
	
    // Wildcard mode of the name: 3 = *x*, 2 = *x (a lone * too), 1 = x*, 0 = exact
    public int checkSoftMach(SoftwareItem softItm)
    {
        String softName = softItm.softName;
        int nameLength = softName.length();      

        // The length check keeps a lone "*" out of mode 3, because its first and last characters
        // are the same '*'.
        if ((nameLength > 1) && (softName.charAt( 0 ) == '*') && 
        	(softName.charAt( nameLength - 1 ) == '*'))
        {
                return 3;
        } 
        else if (softName.charAt( 0 ) == '*')
        {
                return 2;
        }
        else if ( softName.charAt( nameLength - 1 ) == '*')
        {
                return 1;
        }
        else 
        {
		    return 0;
        }
    }
    /**
     * Compares each app label with the item name, both lowercased, using the wildcard mode from
     * checkSoftMach. A non-empty softVersion must also equal getVersionName exactly, with case
     * kept. Returns true at the first app that passes both tests, and false when the name is null
     * or no app matches.
     */
    public boolean checkIfSoftInstall( SoftwareItem softItm ) 
    {
    	String func = "[SoftwareCheck::checkIfSoftInstall] ";
    	if (softItm.softName == null) {
    		Logger.writeLog("ead", Logger.Error, func + "param is null");
    		return false;
    	}
    	if (checkSoftMach(softItm) == 0)
    	{
        		for (int i = 0; i < softInstalledVc.size(); i++) {
        			SoftInfo sfinfo = (SoftInfo) softInstalledVc.get(i);
        			String loweSofName = sfinfo.getAppLabel();
        			if (loweSofName.toLowerCase().equals(softItm.softName.toLowerCase())) {
        				if (softItm.softVersion.length() == 0) {
        					return true;
        				}
        				else if (sfinfo.getVersionName().equals(softItm.softVersion)) {
    						return true;
    					}   					
        			}
        		}
                return false;
	    }
        else if (checkSoftMach(softItm) == 1)
        {
        	String strItname = softItm.softName;
        	// Drops the trailing '*'. Example: "Chat*" becomes the prefix "chat", which matches
        	// the label "ChatTool".
        	strItname = strItname.substring(0, strItname.length() - 1);
        	for (int i = 0; i < softInstalledVc.size(); i++) {
        		SoftInfo sfinfo = (SoftInfo) softInstalledVc.get(i);
        		String loweSofName = sfinfo.getAppLabel();
                if (loweSofName.toLowerCase().startsWith(strItname.toLowerCase())) {
                	if (softItm.softVersion.length() == 0) {
    					return true;
    				}
                	else if (sfinfo.getVersionName().equals(softItm.softVersion)) {
                		return true;
                	}   	
                }                
        	}
    		return false; 
        }
        else if (checkSoftMach(softItm) == 2)
        {
        	String strItname = softItm.softName;
        	// Drops the leading '*'. Example: "*chat" becomes the suffix "chat", which matches the
        	// label "MyChat"; a lone "*" becomes "", which matches every label.
        	strItname = strItname.substring(1);

        	for (int i = 0; i < softInstalledVc.size(); i++) {
        		SoftInfo sfinfo = (SoftInfo) softInstalledVc.get(i);
        		String loweSofName = sfinfo.getAppLabel();
                if (loweSofName.toLowerCase().endsWith(strItname.toLowerCase())) {
                	if (softItm.softVersion.length() == 0) {
    					return true;
    				}
                	else if (sfinfo.getVersionName().equals(softItm.softVersion)) {
                		return true;
                	}   
                }                
        	}
    		return false; 
        }
        else if (checkSoftMach(softItm) == 3)
        {
        	String strItname = softItm.softName;
        	// Drops both '*'. Example: "*chat*" becomes "chat", which matches "MyChatTool"
        	// anywhere in the label.
        	strItname = strItname.substring(1, strItname.length() - 1);
        	
        	for (int i = 0; i < softInstalledVc.size(); i++) {
        		SoftInfo sfinfo = (SoftInfo) softInstalledVc.get(i);
            	String loweSofName = sfinfo.getAppLabel();
                if (loweSofName.toLowerCase().indexOf(strItname.toLowerCase()) != -1) {
                	if (softItm.softVersion.length() == 0) {
    					return true;
    				}
                	else if (sfinfo.getVersionName().equals(softItm.softVersion)) {
                		return true;
                	}   
                }                
        	}
    		return false; 
        }        
        return false;           
    }
    /**
     * Clears the current black groups first, so each call replaces them rather than adding to
     * them. Each element must be a String in the format parseSoftGroup reads, and a null or empty
     * vector leaves no black groups.
     */
    public void parseBlackGrp(Vector vecBSoftGrp) {
    	String func = "[SoftCheck::parseBlackGrp] ";
    	bsoftGrpsVc.clear();
    	if (vecBSoftGrp == null || vecBSoftGrp.size() == 0) {
    		Logger.writeLog("ead", Logger.Error, func + "do not need to check black Soft");
    		return;
    	}
    	for (int i = 0; i < vecBSoftGrp.size(); i ++) {
    		String strBSoftGrp = (String) vecBSoftGrp.get(i);
        	parseSoftGroup(strBSoftGrp,bsoftGrpsVc,SoftwareGroup.GROUP_TYPE_BLACK);
    	}
    }
    
    /**
     * Same as parseBlackGrp, for the white groups.
     */
    public void parseWhiteGrp(Vector vecWSoftGrp) {
    	String func = "[SoftCheck::parseWhiteGrp] ";
    	wsoftGrpsVc.clear();
    	if (vecWSoftGrp == null || vecWSoftGrp.size() == 0) {
    		Logger.writeLog("ead", Logger.Error, func + "do not need to check white Soft");
    		return;
    	}
    	
    	for (int i = 0; i < vecWSoftGrp.size(); i ++) {
    		String strWSoftGrp = (String) vecWSoftGrp.get(i);
    		parseSoftGroup(strWSoftGrp,wsoftGrpsVc,SoftwareGroup.GROUP_TYPE_WHITE);
    	}
    }

     /**
      * Parses one item string and appends the item to the group of the same name in SoftGrps,
      * creating that group with type BWType when none exists. Several strings with the same group
      * name therefore collect in one group, in the order they were given. Returns false and
      * changes nothing when the string is empty or will not parse.
      */
     public boolean parseSoftGroup(String value, Vector SoftGrps,int BWType) {
    	 if (value == null || value.length() == 0) {
    		Logger.writeLog("ead", Logger.Error, "[CheckList::parseSoftsGroup]param is null");
    		return false;
    	 }
    	 SoftwareItem softItem = new SoftwareItem();
    	
    	 if( softItem.parser( value ) == false )
         {
    		Logger.writeLog("ead", Logger.Error, "[CheckList::parseSoftsGroup]parse process item fail");
    		return false;
    	 }
    	 
    	 int iFindIndex = -1;
    	 for( int i = 0; i < SoftGrps.size(); i++)
         {
                 SoftwareGroup SoftGroup =(SoftwareGroup)SoftGrps.get(i);
                 if( SoftGroup.groupName.equals(softItem.groupName) == true)
                 {
                         iFindIndex = i;
                         break;
                 }
         }
    	 SoftwareGroup SoftGroup;
         if( -1 == iFindIndex)
         {
                 SoftGroup =new SoftwareGroup(BWType);    			
                 SoftGroup.groupName = softItem.groupName;			
                 SoftGrps.add(SoftGroup);                                               
         }
         else
        	 SoftGroup = (SoftwareGroup)SoftGrps.get(iFindIndex);
         SoftGroup.softList.add(softItem);
     	 return true;
	}
}
