/*
 * Describes one installed Android app to the surrounding product framework: fixed vendor and name
 * strings, a version read from the PackageInfo given at construction, the package and process
 * names used to match the app, and one capability category. The constructor must run before
 * getProductVersion, because that method reads the stored package info.
 */
package com.drarotix.android.oesis.geo.foursquare;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.drarotix.android.oesis.CommonProduct;
import com.drarotix.local.exceptions.AccessDeniedException;
import com.drarotix.local.exceptions.InternalErrorException;
import com.drarotix.local.exceptions.NotImplementedException;
import com.drarotix.local.exceptions.NotSupportedException;

import java.util.ArrayList;
import java.util.List;

public class Foursquare extends CommonProduct {

	/**
	 * Stores the PackageInfo in the inherited field; a null here makes getProductVersion throw a
	 * NullPointerException later.
	 */
	public Foursquare(Context context, PackageInfo packageInfo) {
		super(context);
		
		m_packageInfo = packageInfo;
	}
	
	@Override
	public String getProductVendor() throws InternalErrorException {
		return "foursquare";
	}
	
	@Override
	public String getProductDescription() throws InternalErrorException {
		return "Foursquare";
	}
	
	@Override
	public String getProductVersion() throws InternalErrorException {
		return m_packageInfo.versionName;
	}

	@Override
	protected String getPackageName() throws NotImplementedException {
		return "com.jdoe.foursquared";
	}
	
	@Override
	public boolean isRunning() throws AccessDeniedException,
			InternalErrorException, NotImplementedException,
			NotSupportedException {
		throw new NotImplementedException();
	}
	
	@Override
	protected List<String> getProcessList() throws NotImplementedException {
		// Each call builds a new list, so a caller may change it without affecting later calls.
		List<String> process_list = new ArrayList<String>();
		process_list.add("com.jdoe.foursquared");
		return process_list;
	}

	@Override
	public List<String> getCapabilities() throws NotImplementedException {
		List<String> capabilities = new ArrayList<String>();
		capabilities.add("GeoLocation");
		return capabilities;
	}
}
