package com.drarotix.android.oesis.avs.bullguard;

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
 * Fixed identity for the product under "com.smobile.securityshield.android.bullguard"; only the
 * version comes from the PackageInfo passed in.
 */
public class Bullguardmobilesecurity extends CommonProduct {

	public Bullguardmobilesecurity(Context ctx, PackageInfo packageInfo) {
		super(ctx);
		m_packageInfo = packageInfo;
	}

	/**
	 * getProductVendor - Gets the vendor name of the given product
	 * 
	 * @return String to the vendor name
	 */
	public String getProductVendor() throws InternalErrorException {
		return "BullGuard Ltd.";
	}

	/**
	 * getProductDescription - Gets the name of the product
	 * 
	 * @return String to the product name
	 */
	public String getProductDescription() throws InternalErrorException {
		return "BullGuard Mobile Security";
	}

	/**
	 * getProductVersion - Gets the complete version for the anti-activity
	 * application
	 * 
	 * @return string to the full version
	 */
	public String getProductVersion() throws InternalErrorException {
		// Null when the manifest sets no versionName; a NullPointerException if the object was
		// built with a null PackageInfo.
		return m_packageInfo.versionName;
	}

	protected String getPackageName() throws NotImplementedException {
		return "com.smobile.securityshield.android.bullguard";
	}

	/**
	 * Overrides the inherited isRunning and always throws, so callers must treat
	 * NotImplementedException as running state unknown for this product.
	 */
	@Override
	public boolean isRunning() throws AccessDeniedException,
			InternalErrorException, NotImplementedException,
			NotSupportedException {
		throw new NotImplementedException();
	}

	protected List<String> getProcessList() throws NotImplementedException {
		List<String> process_list = new ArrayList<String>();
		// Same string as getPackageName, so the two change together.
		process_list.add("com.smobile.securityshield.android.bullguard");
		return process_list;
	}

	public List<String> getCapabilities() throws NotImplementedException {
		List<String> capabilities = new ArrayList<String>();

		capabilities.add("Antivirus");
		capabilities.add("Antispyware");
		capabilities.add("Backup");
		capabilities.add("Device Wipe");
		capabilities.add("Location Services");
		return capabilities;
	}
}
