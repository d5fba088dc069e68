/*
 * Holds one security application's identity, versions and status, with setters that ignore null, a
 * shallow clone and a one-line text form.
 */
package com.fenrivio.inode.ead;

import com.fenrivio.inode.common.Logger;

public class SecurityAppInfo implements  Cloneable{
	/**
	 * The constructor sets neither productId nor vendor, so they stay -1 and the empty string
	 * until their setters run.
	 */
	private int productId = -1;
	private String id = "";
	private String name = ""; // Application name
	private String vendor = ""; // Application vendor
	private String version = "";
	private String virusDefVersion = "";
	private String virusEngVersion = "";
	private int mainStatus =-1;

	/**
	 * Arguments are assigned as given, so unlike the setters the constructor can store null.
	 */
	public SecurityAppInfo( String sId, String sname,
			String sversion, String svirusDefVersion, String svirusEngVersion, 
			int imainStatus) {
		super();
		this.id = sId;
		this.name = sname;
		this.version = sversion;
		this.virusDefVersion = svirusDefVersion;
		this.virusEngVersion = svirusEngVersion;
		this.mainStatus = imainStatus;
	}

	/**
	 * Object.clone copies the fields one by one; the String fields are immutable, so the copy and
	 * the original share no changeable state. If the catch runs, the error is logged and null is
	 * returned.
	 */
	public Object clone(){
		Object obj = null;
		try
		{
			obj = super.clone();
		}
		catch( CloneNotSupportedException e)
		{
			Logger.writeLog("ead", Logger.Error, e.toString());
		}
		return obj;
	}
	public int getProductId() {
		return productId;
	}

	public void setProductId(int sProductId) {
		productId = sProductId;
	}

	/**
	 * A null argument is ignored and the previous value kept.
	 */
	public void setID(String id) {
		if (id != null) {
			this.id = id;
		}
	}

	public String getID() {
		return this.id;
	}

	public void setName(String avName) {
		if (avName != null) {
			this.name = avName;
		}
	}

	public String getName() {
		return this.name;
	}

	public void setVendor(String strvendor) {
		if (strvendor != null) {
			this.vendor = strvendor;
		}
	}

	public String getVendor() {
		return this.vendor;
	}

	public void setVirusDefVersion(String version) {
		if (version != null) {
			this.virusDefVersion = version;
		}
	}

	public String getVirusDefVersion() {
		return this.virusDefVersion;
	}

	public void setVirusEngVersion(String version) {
		if (version != null) {
			this.virusEngVersion = version;
		}
	}

	public String getVirusEngVersion() {
		return this.virusEngVersion;
	}

	public void setVersion(String ver) {
		if (ver != null) {
			this.version = ver;
		}
	}

	public String getVersion() {
		return this.version;
	}

	public void setMainStatus(int status) {
		 this.mainStatus = status;
	}

	public int getMainStatus() {
		return this.mainStatus;
	}

	/**
	 * Builds one bracketed line from the fields; productId is not included.
	 */
	public String toString() {
		String s = "[ID: " + this.id;
		s += "; name: " + this.name;
		s += "; vendor: " + this.vendor;
		s += "; Ver : " + this.version;
		s += "; DefVer: " + this.virusDefVersion;
		s += "; EngVer: " + this.virusEngVersion;
		s += "; Status: " + this.mainStatus;
		s += "]";
		return s;
	}
}
