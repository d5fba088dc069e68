package com.drarotix.android.oesis.avs.symantec;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.drarotix.android.oesis.CommonProduct;
import com.drarotix.local.exceptions.InternalErrorException;
import com.drarotix.local.exceptions.NotImplementedException;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed identity for the product under "com.symantec.mobilesecurity"; the PackageInfo passed in
 * supplies only the version.
 */
public class NortonMobileSecurity extends CommonProduct {

	public NortonMobileSecurity(Context ctx, PackageInfo packageInfo) {
		super(ctx);
		m_packageInfo = packageInfo;
	}

	/**
	 * getProductVendor - Gets the vendor name of the given product
	 * 
	 * @return String to the vendor name
	 */
	public String getProductVendor() throws InternalErrorException {
		return "Symantec Corp.";
	}

	/**
	 * getProductDescription - Gets the name of the product
	 * 
	 * @return String to the product name
	 */
	public String getProductDescription() throws InternalErrorException {
		return "Norton Security";
	}

	/**
	 * getProductVersion - Gets the complete version for the anti-activity
	 * application
	 * 
	 * @return string to the full version
	 */
	public String getProductVersion() throws InternalErrorException {
		// Null when the manifest sets no versionName; a null PackageInfo gives a
		// NullPointerException here.
		return m_packageInfo.versionName;
	}

	protected String getPackageName() throws NotImplementedException {
		return "com.symantec.mobilesecurity";
	}

	protected List<String> getProcessList() throws NotImplementedException {
		List<String> process_list = new ArrayList<String>();
		process_list.add("com.symantec.mobilesecurity");
		return process_list;
	}

	public List<String> getCapabilities() throws NotImplementedException {
		// A new list on each call, in the order added, so callers may modify it freely.
		List<String> capabilities = new ArrayList<String>();

		capabilities.add("Antivirus");
		capabilities.add("Antispyware");
		capabilities.add("SMS Protection");
		capabilities.add("Device Wipe");
		capabilities.add("Location Services");
		return capabilities;
	}
}
