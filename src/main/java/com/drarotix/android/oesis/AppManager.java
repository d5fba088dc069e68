/*
 * Finds installed apps from a fixed set of known packages and wraps each match in a
 * product-specific Application object. A caller builds an AppManager with a Context, then calls
 * openAllApps, which reads the installed-package list from the PackageManager and returns one
 * wrapper per recognised package. Every wrapper receives the same Context and its own PackageInfo.
 * getSdkVersion is a static constant lookup that needs no instance.
 */
package com.drarotix.android.oesis;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drarotix.android.oesis.avs.avg.AntiVirusFree;
import com.drarotix.android.oesis.avs.bullguard.Bullguardmobilesecurity;
import com.drarotix.android.oesis.avs.lookout.Lookout;
import com.drarotix.android.oesis.avs.smrtphonesolutions.SmrtGuard;
import com.drarotix.android.oesis.avs.superdroid.SuperSecurity;
import com.drarotix.android.oesis.avs.symantec.NortonMobileSecurity;
import com.drarotix.android.oesis.avs.trendmicro.MobileSecurity;
import com.drarotix.android.oesis.avs.webroot.WebrootSecurity;
import com.drarotix.android.oesis.geo.foursquare.Foursquare;
import com.drarotix.android.oesis.geo.loopt.Loopt;
import com.drarotix.android.oesis.spy.retinaxstudios.MobileSpy;
import com.drarotix.android.oesis.spy.spybubble.Spybubble;

import java.util.List;
import java.util.Vector;

public class AppManager
{
	private Context m_Context;
	
	public AppManager(Context callerContext) 
	{
		m_Context = callerContext;
	}
	
	/**
	 * The license argument is not read here. Every call rescans the installed packages, so the
	 * result reflects the device at call time, and an empty list means no package matched.
	 */
	public List<Application>  openAllApps(String license)
	{
		List<Application> appsFound = new Vector<Application>();
		PackageManager pm = m_Context.getPackageManager();
		
		List<PackageInfo> packages;
		// GET_META_DATA asks the platform to include each package's meta-data in the PackageInfo
		// that is handed to the wrappers.
		packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
		
		for (PackageInfo app : packages)
		{
			// Matching uses contains rather than equality, and the else-if chain stops at the
			// first hit. Each package therefore yields at most one wrapper, and a name containing
			// several of these fragments goes to the earliest branch.
			if (app.packageName.contains("com.symantec.mobilesecurity"))
				appsFound.add(new NortonMobileSecurity(m_Context, app));			
			
			else if (app.packageName.contains("com.antivirus")) 
				appsFound.add(new AntiVirusFree(m_Context, app));			
			
			else if (app.packageName.contains("com.lookout")) 
				appsFound.add(new Lookout(m_Context, app));			
			
			else if (app.packageName.contains("com.webroot.security")) 
				appsFound.add(new WebrootSecurity(m_Context, app));			
			
			else if (app.packageName.contains("com.superdroid.security2")) 
				appsFound.add(new SuperSecurity(m_Context, app));			

			else if (app.packageName.contains("com.trendmicro.tmmssuite")) 
				appsFound.add(new MobileSecurity(m_Context, app));						
			
			else if (app.packageName.contains("com.smobile.securityshield.android.bullguard")) 
				appsFound.add(new Bullguardmobilesecurity (m_Context, app));
			
			else if (app.packageName.contains("com.smrtguard")) 
				appsFound.add(new SmrtGuard (m_Context, app));
			
			else if (app.packageName.contains("com.joelapenna.foursquared")) 
				appsFound.add(new Foursquare(m_Context, app));
			
			else if (app.packageName.contains("com.loopt")) 
				appsFound.add(new Loopt(m_Context, app));
			
			else if (app.packageName.contains("com.dreamstep.webWidget.wMobile_Spy")) 
				appsFound.add(new MobileSpy(m_Context, app));
			
			else if (app.packageName.contains("com.mobilespy")) 
				appsFound.add(new Spybubble(m_Context, app));												
		}
		
		return appsFound;
	}
	
	public static String getSdkVersion()
	{
		return "2.0.0.0";
	}
}
