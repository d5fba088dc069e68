/*
 * Provides a base Application implementation that product wrappers extend. Description, version,
 * vendor and capabilities throw until a subclass overrides them. isRunning is shared: it compares
 * the running services reported by ActivityManager against the process names a subclass supplies
 * through getProcessList. toString falls back to the exception's text when no description is
 * available.
 */
package com.drarotix.android.oesis;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.drarotix.local.exceptions.AccessDeniedException;
import com.drarotix.local.exceptions.InternalErrorException;
import com.drarotix.local.exceptions.NotImplementedException;
import com.drarotix.local.exceptions.NotSupportedException;
import com.drarotix.local.exceptions.DRAROTIXException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CommonProduct implements Application
{
	protected Context 		m_ctx;
	/**
	 * This class never assigns it, so it stays null unless a subclass constructor stores the
	 * PackageInfo.
	 */
	protected PackageInfo 	m_packageInfo;
	
	public CommonProduct(Context ctx)
	{
		m_ctx = ctx;
	}

	public String getProductDescription() throws InternalErrorException
	{
		throw new InternalErrorException();
	}

	public String getProductVersion() throws InternalErrorException
	{
		throw new InternalErrorException();
	}

	public String getProductVendor() throws InternalErrorException
	{
		throw new InternalErrorException();
	}

	public boolean isRunning() throws AccessDeniedException, InternalErrorException, NotImplementedException, NotSupportedException 
	{
		ActivityManager activity_manager = (ActivityManager) m_ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// 9999 is the maximum number of services requested. The map records only each service's
		// process name, so several services in one process collapse into a single key.
		List<RunningServiceInfo> services = activity_manager.getRunningServices(9999);
		HashMap<String, Integer> services_map = new HashMap<String, Integer>();
		
		Iterator iterator = services.iterator();
		while (iterator.hasNext())
		{
			RunningServiceInfo rsi = (RunningServiceInfo)iterator.next();
			services_map.put(rsi.process, 1);
		}
				
		// Every listed process must have a running service: one missing name returns false, and an
		// empty list returns true. Without a subclass override, getProcessList throws
		// NotImplementedException out of this method.
		List<String> check_services = getProcessList();
		iterator = check_services.iterator();
		while (iterator.hasNext())
		{
			String check = (String)iterator.next();
			if (services_map.containsKey(check) == false)
				return false;
		}
		
		return true;
	}
	
	protected String getPackageName() throws NotImplementedException
	{
		throw new NotImplementedException();
	}
	
	protected List<String> getProcessList() throws NotImplementedException
	{
		throw new NotImplementedException();
	}

	public String toString()
	{
		String product_str = "";
		
		try 
		{
			// A failing description call does not propagate; the exception's own text becomes the
			// result, so the base class returns the InternalErrorException's string.
			product_str = getProductDescription();
		} 
		catch (DRAROTIXException oe) 
		{
			product_str = oe.toString();
		}		
		
		return product_str;
	}

	@Override
	public List<String> getCapabilities() throws NotImplementedException 
	{
		throw new NotImplementedException();
	}
}
