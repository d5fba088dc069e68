/*
 * Groups SoftwareItem entries under one name, with the type chosen at construction and the results
 * of the latest evaluation. SoftwareCheck.check sets bValid and each item's installState, and the
 * result parsing sets action. The two counters read the items' states.
 */
package com.fenrivio.inode.ead.security;

import java.util.Vector;

public class SoftwareGroup implements Cloneable {
    public final static int GROUP_TYPE_BLACK        =0;
    public final static int GROUP_TYPE_WHITE        =1;
    public final static int GROUP_TYPE_NONE         =2;
    public final static int GROUP_TYPE_PUREWHITE    =3;
    
    public int groupType = GROUP_TYPE_NONE;
    public String groupName = "";
    public Vector<SoftwareItem> softList = new Vector<SoftwareItem>();
    /**
     * Set by check: a black group is valid when none of its items is installed, and a white group
     * is valid when at least one is installed.
     */
    public boolean bValid = true;
    
    public int action = 0;
    
    public SoftwareGroup(int para_groupType){
    	groupType = para_groupType;
    }
    
    @Override
	public Object clone() {
    	SoftwareGroup obj = null;
    	try {
			// Deep-copies softList, so install states changed on the copy's items leave this
			// group's items as they are; if cloning fails, null is returned.
			obj = (SoftwareGroup) super.clone();
			obj.softList = new Vector<SoftwareItem>();
			for (int i = 0; i < softList.size(); i ++) {
				SoftwareItem tmpSoft = softList.get(i);
				obj.softList.add((SoftwareItem)tmpSoft.clone());
			}
    		
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return obj;
    }    
    
    /**
     * Counts items marked INSTALLED. Items still at NONE, such as those after the first match in a
     * white group, are counted by neither this method nor getUnintstalledNums.
     */
    public int getInstalledNums() {
    	int count = 0;
    	for (int i = 0; i < softList.size(); i ++) {
    		if (SoftwareCheck.SOFT_INSTALL_STATE_INSTALLED == softList.get(i).installState) {
    			count ++;
    		}    		
    	}
    	return count;
    }
    
    public int getUnintstalledNums() {
    	int count = 0;
    	for (int i = 0; i < softList.size(); i ++) {
    		SoftwareItem soft = softList.get(i);
    		if (soft.installState == SoftwareCheck.SOFT_INSTALL_STATE_UNINSTALLED) {
    			count ++;
    		}
    	}
    	return count;
    }
}
