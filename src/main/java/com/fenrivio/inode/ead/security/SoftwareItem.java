/*
 * Holds one software policy entry: the group it belongs to, a name that may start or end with '*',
 * an optional version, a description and an alias. parser fills it from a semicolon-separated
 * string, installState records the latest check result, and clone makes a field copy.
 */
package com.fenrivio.inode.ead.security;

import com.fenrivio.inode.common.Logger;

public class SoftwareItem implements Cloneable {
    public String groupName = "";
	public String softName = "";
	/**
	 * When softVersion is empty, checkIfSoftInstall accepts any installed version.
	 */
	public String softVersion = "";
    public String softDesc = "";
    public String softAlias = "";
    public int installState = SoftwareCheck.SOFT_INSTALL_STATE_NONE;	
    
    @Override
	public Object clone() {
    	SoftwareItem obj = null;
    	try {
			// The fields are Strings and an int, so the copy made by super.clone stands on its
			// own.
			obj = (SoftwareItem) super.clone();
			return obj;
			
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return obj;

    }
	/**
	 * Reads "group;name[;version[;desc[;alias]]]", split on ';'. The group and name must be
	 * non-empty, and fields after the fifth are ignored. Example: "G;App*;2.0" gives group G, name
	 * "App*" and version 2.0. When the name is missing, groupName has already been set before
	 * false is returned.
	 */
	public boolean parser(String softGroup) {
		boolean ret = true;
		do {
			if (softGroup == null || softGroup.length() == 0) {
				ret = false;
				Logger.writeLog("ead", Logger.Error, "SoftwareItem.parser failed: param is null");
				break;
			}
			// String.split drops trailing empty strings, so "G;App;" yields two fields and leaves
			// the version empty.
			String[] items = softGroup.split(";");
			if (items.length < 1 || items[0].length() <= 0) {
				ret = false;
				break;
			}
            this.groupName = items[0];
            if( items.length >= 2 && items[1].length() > 0 ) {
            	this.softName = items[1];
            }
            else {
            	ret = false;
            	break;
            }      
            
            if( items.length >= 3) {
            	this.softVersion = items[2];
            }            
            if( items.length >= 4) {
            	this.softDesc = items[3];
            }
            if( items.length >= 5) {
            	this.softAlias = items[4];
            }
		} while (false);
		
		return ret;
	}   
	
	/**
	 * Adds only the fields that are non-empty, so an item with just a name prints as "[Name:x]".
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (this.softName.length() > 0) sb.append("[Name:" + this.softName);		
		if (this.softVersion.length() > 0) sb.append("; Version:" + this.softVersion);
		if (this.softDesc.length() > 0) sb.append("; Desc:" + this.softDesc);
		if (this.softAlias.length() > 0) sb.append("; Alias:" + this.softAlias);
		sb.append("]");
		return sb.toString();
		
	}

}
