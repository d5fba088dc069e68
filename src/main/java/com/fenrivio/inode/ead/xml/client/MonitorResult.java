/*
 * Holds the actions a monitor result sets for the client, filled one attribute at a time. Callers
 * pass each attribute name and value to setAttr, which maps action words through
 * ActionConstants.getAction, parses timeouts as integers and splits the prefix|action pairs for
 * the antivirus, antispyware and Android checks. reset sets the action codes to 0, the timeouts to
 * -1 and both lists to empty; the constructor calls it.
 */
package com.fenrivio.inode.ead.xml.client;

import com.fenrivio.inode.ead.constants.ActionConstants;
import com.fenrivio.inode.ead.xml.server.ServerMessage;

/*
 * Datagram: Monitor Result
 */
public class MonitorResult extends ServerMessage {
	public int action;
	public int timeout;
	public int isolateTimeout;
	public int action4AvClientExcept;
	public int action4LackAV;
	public int action4ASClientException = 0;
	public int action4LackAS = 0;
	public int locationChkAction = 0;
	public int blueToothChkAction = 0;
	public int autoLockChkAction = 0;
	
    public String blackSofts = "";
    public String whiteSofts = "";

	public MonitorResult() {
	        reset();
	}

	private static final String AV_CLIENT_EXCEPTION = "AV-Client-Exception|";
	
	/**
	 * Timeouts start at -1 and keep that value unless setAttr receives a timeout or isolateTimeout
	 * attribute.
	 */
	public void reset() {
	        this.action = 0;
	        this.timeout = -1;
	        this.isolateTimeout = -1;
	        this.action4AvClientExcept = 0;
	        this.action4LackAV = 0;
                this.action4ASClientException = 0;
                this.action4LackAS = 0;
	        this.blackSofts = "";
                this.whiteSofts = "";
	}
	
	/**
	 * A null or empty name is ignored, and each branch skips an empty value; a null value with a
	 * known name throws NullPointerException. Unknown names leave the object unchanged.
	 */
	public void setAttr(String attr, String value) {
	    if(attr == null || attr.length() == 0) return;
	    
	    if(attr.equals("action")  && value.length() > 0) {
	        this.action = ActionConstants.getAction(value);
	        return;
	    }
	    
	    if(attr.equals("timeout") && value.length() > 0) {
	        // Non-numeric text throws NumberFormatException out of setAttr.
	        this.timeout = Integer.parseInt(value);
	        return;
	    }
	    
	    if(attr.equals("isolateTimeout") && value.length() > 0) {
	        this.isolateTimeout = Integer.parseInt(value);
	        return;
	    }
	    
	    if(attr.equals("exception") && value.length() > 0) {
	    	this.parseException(value);
	    	return;
	    }
	    
	    // Format is prefix|action, e.g. "No-AS-Client|x" sets action4LackAS from x. Prefixes match
	    // case-sensitively. Fewer than two parts or an unknown prefix changes nothing.
	    if(attr.equals("ASdissatisfactory") && value.length() > 0) {
                String[] items = value.split("\\|");
                if(items.length < 2) return;

                if(items[0].equals("AS-Client-Exception")) {
                    this.action4ASClientException = ActionConstants.getAction(items[1]);
                } else if(items[0].equals("No-AS-Client")) {
                    this.action4LackAS = ActionConstants.getAction(items[1]);
                }

                return;
            }
	    // These two branches do not return, so checking continues to the Android test below, which
	    // cannot match the same name.
	    if(attr.equals("blackSofts") && value.length() > 0) {
	            this.blackSofts = value;
	    }
            if(attr.equals("whiteSofts") && value.length() > 0) {
                    this.whiteSofts = value;
            }
	    
	    if(attr.equals("Androiddissatisfactory") && value.length() > 0) {
                String[] items = value.split("\\|");
                if(items.length < 2) return;

                // Unlike the AS prefixes, these match ignoring case, so "locationfail|x" sets
                // locationChkAction from x.
                if(items[0].equalsIgnoreCase("LocationFail")) {
                    this.locationChkAction = ActionConstants.getAction(items[1]);
                } else if(items[0].equalsIgnoreCase("AutoLockFail")) {
                    this.autoLockChkAction = ActionConstants.getAction(items[1]);
                } else if(items[0].equalsIgnoreCase("BlueToothFail")) {
                    this.blueToothChkAction = ActionConstants.getAction(items[1]);
                }

                return;
        }
	}

	/**
	 * Only the second |-separated part is used: "AV-Client-Exception|y" sets action4AvClientExcept
	 * from y, and "No-AV-Client|z" sets action4LackAV from z. With no second part, as in
	 * "AV-Client-Exception|", split drops the trailing empty string and nothing changes.
	 */
	private void parseException(String value) {
	        if(value == null || value.length() == 0) return;

	        if(value.startsWith(AV_CLIENT_EXCEPTION)) {
	                String[] list = value.split("\\|");
	                for(int i = 0; i < list.length; i++) {
	                        if(i == 1) {
	                               this.action4AvClientExcept = ActionConstants.getAction(list[1]);
	                        }
	                }
	        }
		else if(value.startsWith("No-AV-Client")) {
	                String[] list = value.split("\\|");
	                for(int i = 0; i < list.length; i++) {
	                        if(i == 1) {
	                               this.action4LackAV = ActionConstants.getAction(list[1]);
	                        }
	                }
	        }
	}
}
