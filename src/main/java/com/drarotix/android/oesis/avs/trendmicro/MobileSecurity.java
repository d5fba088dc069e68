package com.drarotix.android.oesis.avs.trendmicro;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.drarotix.android.oesis.CommonProduct;
import com.drarotix.local.exceptions.InternalErrorException;
import com.drarotix.local.exceptions.NotImplementedException;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed identity for the product under "com.trendmicro.tmmssuite"; only the version comes from the
 * PackageInfo passed in.
 */
public class MobileSecurity extends CommonProduct {

	public MobileSecurity(Context ctx, PackageInfo packageInfo) {
		super(ctx);
		m_packageInfo = packageInfo;
	}

	/**
	 * getProductVendor - Gets the vendor name of the given product
	 * 
	 * @return String to the vendor name
	 */
	public String getProductVendor() throws InternalErrorException {
		return "Trend Micro, Inc.";
	}

	/**
	 * getProductDescription - Gets the name of the product
	 * 
	 * @return String to the product name
	 */
	public String getProductDescription() throws InternalErrorException {
		return "Mobile Security";
	}

	/**
	 * getProductVersion - Gets the complete version for the anti-activity
	 * application
	 * 
	 * @return string to the full version
	 */
	public String getProductVersion() throws InternalErrorException {
		// Null if the manifest declares no versionName; fails with a NullPointerException when the
		// PackageInfo was null.
		return m_packageInfo.versionName;
	}

	protected String getPackageName() throws NotImplementedException {
		return "com.trendmicro.tmmssuite";
	}

	protected List<String> getProcessList() throws NotImplementedException {
		List<String> process_list = new ArrayList<String>();
		// Mirrors getPackageName; the two values change together.
		process_list.add("com.trendmicro.tmmssuite");
		return process_list;
	}

	public List<String> getCapabilities() throws NotImplementedException {
		List<String> capabilities = new ArrayList<String>();

		capabilities.add("Antivirus");
		capabilities.add("Antispyware");
		capabilities.add("SMS Protection");
		return capabilities;
	}
}
