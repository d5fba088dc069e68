package com.drarotix.android.oesis.avs.smrtphonesolutions;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.drarotix.android.oesis.CommonProduct;
import com.drarotix.local.exceptions.InternalErrorException;
import com.drarotix.local.exceptions.NotImplementedException;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed identity for the product under "com.smrtguard"; only the version depends on the
 * PackageInfo passed in.
 */
public class SmrtGuard extends CommonProduct {

	public SmrtGuard(Context ctx, PackageInfo packageInfo) {

		super(ctx);
		m_packageInfo = packageInfo;
	}

	/**
	 * getProductVendor - Gets the vendor name of the given product
	 * 
	 * @return String to the vendor name
	 */
	public String getProductVendor() throws InternalErrorException {

		return "Smrtphone Solutions, Inc.";
	}

	/**
	 * getProductDescription - Gets the name of the product
	 * 
	 * @return String to the product name
	 */
	public String getProductDescription() throws InternalErrorException {

		return "SmrtGuard";
	}

	/**
	 * getProductVersion - Gets the complete version for the anti-activity
	 * application
	 * 
	 * @return string to the full version
	 */
	public String getProductVersion() throws InternalErrorException {

		// Returns null when the manifest has no versionName; a NullPointerException if the
		// PackageInfo was null.
		return m_packageInfo.versionName;
	}

	protected String getPackageName() throws NotImplementedException {
		return "com.smrtguard";
	}

	protected List<String> getProcessList() throws NotImplementedException {
		List<String> process_list = new ArrayList<String>();
		// Must stay equal to getPackageName.
		process_list.add("com.smrtguard");
		return process_list;
	}

	public List<String> getCapabilities() throws NotImplementedException {
		// Built fresh on every call, so a caller may change the returned list without affecting
		// later calls.
		List<String> capabilities = new ArrayList<String>();

		capabilities.add("Antivirus");
		capabilities.add("Antispyware");
		capabilities.add("Backup");
		capabilities.add("SMS Protection");
		capabilities.add("Location Services");
		return capabilities;
	}
}
