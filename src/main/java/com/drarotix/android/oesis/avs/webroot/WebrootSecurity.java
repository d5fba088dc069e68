package com.drarotix.android.oesis.avs.webroot;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.drarotix.android.oesis.CommonProduct;
import com.drarotix.local.exceptions.InternalErrorException;
import com.drarotix.local.exceptions.NotImplementedException;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed identity for the product under "com.webroot.security"; the version is the only value read
 * from the PackageInfo passed in.
 */
public class WebrootSecurity extends CommonProduct {

	public WebrootSecurity(Context ctx, PackageInfo packageInfo) {
		super(ctx);
		m_packageInfo = packageInfo;
	}

	/**
	 * getProductVendor - Gets the vendor name of the given product
	 * 
	 * @return String to the vendor name
	 */
	public String getProductVendor() throws InternalErrorException {
		return "Webroot Software, Inc.";
	}

	/**
	 * getProductDescription - Gets the name of the product
	 * 
	 * @return String to the product name
	 */
	public String getProductDescription() throws InternalErrorException {
		return "Webroot Security";
	}

	/**
	 * getProductVersion - Gets the complete version for the anti-activity
	 * application
	 * 
	 * @return string to the full version
	 */
	public String getProductVersion() throws InternalErrorException {
		// May return null when no versionName is declared; a null PackageInfo throws a
		// NullPointerException here.
		return m_packageInfo.versionName;
	}

	protected String getPackageName() throws NotImplementedException {
		return "com.webroot.security";
	}

	protected List<String> getProcessList() throws NotImplementedException {
		List<String> process_list = new ArrayList<String>();
		// Same value as getPackageName, wrapped in a new list on each call.
		process_list.add("com.webroot.security");
		return process_list;
	}

	public List<String> getCapabilities() throws NotImplementedException {
		List<String> capabilities = new ArrayList<String>();

		capabilities.add("Antivirus");
		capabilities.add("Antispyware");
		capabilities.add("SMS Protection");
		capabilities.add("Location Services");
		return capabilities;
	}
}
