package com.drarotix.android.oesis.avs.superdroid;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.drarotix.android.oesis.CommonProduct;
import com.drarotix.local.exceptions.AccessDeniedException;
import com.drarotix.local.exceptions.InternalErrorException;
import com.drarotix.local.exceptions.NotImplementedException;
import com.drarotix.local.exceptions.NotSupportedException;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed identity for the product under "com.superdroid.security2"; only the version is read from
 * the PackageInfo passed in.
 */
public class SuperSecurity extends CommonProduct {

	public SuperSecurity(Context ctx, PackageInfo packageInfo) {
		super(ctx);
		m_packageInfo = packageInfo;
	}

	/**
	 * getProductVendor - Gets the vendor name of the given product
	 * 
	 * @return String to the vendor name
	 */
	public String getProductVendor() throws InternalErrorException {
		return "Superdroid";
	}

	/**
	 * getProductDescription - Gets the name of the product
	 * 
	 * @return String to the product name
	 */
	public String getProductDescription() throws InternalErrorException {
		return "Super Security Standard";
	}

	/**
	 * getProductVersion - Gets the complete version for the anti-activity
	 * application
	 * 
	 * @return string to the full version
	 */
	public String getProductVersion() throws InternalErrorException {
		// May be null when the manifest declares no versionName; throws NullPointerException if
		// built with a null PackageInfo.
		return m_packageInfo.versionName;
	}

	/**
	 * Always throws instead of reporting a state, so any caller of isRunning must catch
	 * NotImplementedException for this product.
	 */
	@Override
	public boolean isRunning() throws AccessDeniedException,InternalErrorException, NotImplementedException, NotSupportedException {
		
		throw new NotImplementedException();
	}
	
	protected String getPackageName() throws NotImplementedException {
		return "com.superdroid.security2";
	}

	protected List<String> getProcessList() throws NotImplementedException {
		List<String> process_list = new ArrayList<String>();
		// Single entry matching getPackageName; a new list is returned each call.
		process_list.add("com.superdroid.security2");
		return process_list;
	}

	public List<String> getCapabilities() throws NotImplementedException {
		List<String> capabilities = new ArrayList<String>();

		capabilities.add("Antivirus");
		capabilities.add("Antispyware");
		capabilities.add("Location Services");
		return capabilities;
	}
	
}
