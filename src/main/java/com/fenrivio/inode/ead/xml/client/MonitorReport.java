/*
 * Collects the client's monitoring findings as eight strings and renders them as a <data> block
 * after the ClientMessage identity fields. Both constructors call reset, so every field starts as
 * "" and the non-null assumptions in equals and isMonitorExcept hold until a caller assigns null.
 * isMonitorExcept tells whether anything is worth reporting, and equals compares two reports field
 * by field.
 */
package com.fenrivio.inode.ead.xml.client;

import com.fenrivio.inode.ead.xml.XmlFormatter;

/****************************************************************
* monitor info collected by inode client
****************************************************************/
public class MonitorReport extends ClientMessage{
	
	//black soft monitor result
	public String blackSofts;
	//white soft monitor result
	public String whiteSofts;
	//exception alert 
	public String exceptionAlert;
	//anti-virus program exception
	public String AVexception;
	//anti-spyware program exception
	public String ASexception;
	
    /**
     * Blanks all eight finding fields; the identity fields from ClientMessage are left alone.
     */
    public void reset() {
		this.blackSofts = "";
		this.whiteSofts = "";
		this.exceptionAlert = "";
		this.AVexception = "";
		this.ASexception = "";
		this.location = "";
		this.autoLock = "";
		this.blueTooth = "";
	}
	
    public MonitorReport() {
    	super();
    	reset();
    }
	
    public MonitorReport(String username, String hwaddr, String eventseqid) {
    	super(username, hwaddr, eventseqid);
    	reset();
    }
    
    public String location;
    public String autoLock;
    public String blueTooth;
    
    /**
     * Compares only the eight finding fields, not the user name, hardware address or sequence ID;
     * any other type gives false. A null field in this object throws NullPointerException.
     */
    public boolean equals(Object obj) {
    	boolean retVal = false;
    	
    	if(obj instanceof MonitorReport) {
    		MonitorReport monReport = (MonitorReport)obj;
    		
    		if(!this.blackSofts.equals(monReport.blackSofts)) return false;
    		if(!this.whiteSofts.equals(monReport.whiteSofts)) return false;
    		if(!this.exceptionAlert.equals(monReport.exceptionAlert)) return false;
    		if(!this.AVexception.equals(monReport.AVexception)) return false;
    		if(!this.ASexception.equals(monReport.ASexception)) return false;
    		
    		if(!this.location.equals(monReport.location)) return false;
    		if(!this.autoLock.equals(monReport.autoLock)) return false;
    		if(!this.blueTooth.equals(monReport.blueTooth)) return false;

    		retVal = true;
    	}
    	
    	return retVal;
    }
    
    /**
     * The constant keeps the hashCode contract with equals, since equal reports always share it,
     * but every report lands in the same hash bucket.
     */
    public int hashCode() {
    	return 42;
    	
    }

    /**
     * Returns true as soon as any finding field is non-empty; a report fresh from reset gives
     * false.
     */
    public boolean isMonitorExcept() {
        if(this.blackSofts.length() > 0) return true;
        if(this.whiteSofts.length() > 0) return true;
        if(this.exceptionAlert.length() > 0) return true;
        if(this.AVexception.length() > 0) return true;
        if(this.ASexception.length() > 0) return true;
        if(this.location.length() > 0) return true;
        if(this.autoLock.length() > 0) return true;
        if(this.blueTooth.length() > 0) return true;
        
        return false;
    }
    
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<data>\n");

		sb.append(super.toXML());

		// blackSofts and whiteSofts are always written, even as empty elements; the remaining
		// fields appear only when non-empty.
		sb.append(XmlFormatter.formatElement("blackSofts", XmlFormatter.shiftString(this.blackSofts)));
		sb.append(XmlFormatter.formatElement("whiteSofts", XmlFormatter.shiftString(this.whiteSofts)));
		
		if(this.exceptionAlert != null && this.exceptionAlert.length() > 0) {
			sb.append(XmlFormatter.formatElement("exceptionAlert", XmlFormatter.shiftString(this.exceptionAlert)));
		}
		
		if(this.AVexception != null && this.AVexception.length() > 0) {
			sb.append(XmlFormatter.formatElement("AVexception", XmlFormatter.shiftString(this.AVexception)));
		}
		
		if(this.ASexception != null && this.ASexception.length() > 0) {
			sb.append(XmlFormatter.formatElement("ASexception", XmlFormatter.shiftString(this.ASexception)));
		}

		// location, autoLock and blueTooth go out under the tags isAutoLocation, isAutoLock and
		// isBlueTooth.
		if(this.location != null && this.location.length() > 0) {
		    sb.append(XmlFormatter.formatElement("isAutoLocation", XmlFormatter.shiftString(this.location)));
		}
		
		if(this.autoLock != null && this.autoLock.length() > 0) {
		    sb.append(XmlFormatter.formatElement("isAutoLock", XmlFormatter.shiftString(this.autoLock)));
		}
		
		if(this.blueTooth != null && this.blueTooth.length() > 0) {
		    sb.append(XmlFormatter.formatElement("isBlueTooth", XmlFormatter.shiftString(this.blueTooth)));
		}
		
		sb.append("</data>\n");
		return sb.toString();
	}

}
