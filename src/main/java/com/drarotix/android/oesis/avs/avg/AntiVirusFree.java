package com.drarotix.android.oesis.avs.avg;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.drarotix.android.oesis.CommonProduct;
import com.drarotix.local.exceptions.InternalErrorException;
import com.drarotix.local.exceptions.NotImplementedException;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed identity for the product installed under "com.antivirus"; only the version is read from
 * the PackageInfo given at construction.
 */
public class AntiVirusFree extends CommonProduct
{
	public AntiVirusFree(Context ctx, PackageInfo packageInfo)
	{        
        super(ctx);
		// Kept for getProductVersion; a null PackageInfo is accepted here and fails only later,
		// when the version is read.
		m_packageInfo = packageInfo;
	}
	
	/**
	 * getProductVendor - Gets the vendor name of the given product
	 * @return String to the vendor name
	 */
	@Override
	public String getProductVendor() throws InternalErrorException 
	{
        return "AVG Technologies";
	}

	/**
	 * getProductDescription - Gets the name of the product
	 * @return String to the product name
	 */
	@Override
	public String getProductDescription() throws InternalErrorException
	{
        return "Anti-Virus Free";
	}
	
	/**
	 * getProductVersion - Gets the complete version for the anti-activity application 
	 * @return string to the full version 
	 */
	@Override
	public String getProductVersion() throws InternalErrorException
	{
		// Android leaves versionName null when the manifest declares none, so this may return
		// null.
		return m_packageInfo.versionName;
	}
	
	protected String getPackageName() throws NotImplementedException
	{
		return "com.antivirus";
	}

	protected List<String> getProcessList() throws NotImplementedException
	{
		List<String> process_list = new ArrayList<String>();
		process_list.add("com.antivirus");
		return process_list;
	}

	public List<String> getCapabilities() throws NotImplementedException {
		List<String> capabilities = new ArrayList<String>();

		capabilities.add("Antivirus");
		capabilities.add("Antispyware");
		capabilities.add("Backup");
		capabilities.add("Device Wipe");
		capabilities.add("Location Services");
		capabilities.add("SMS Protection");
		return capabilities;
	}
}
