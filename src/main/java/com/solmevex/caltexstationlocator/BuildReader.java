/*
 * Reads this app's own package information through PackageManager and returns the version name,
 * the version code as text, or the package name. Each getter returns null when the lookup throws
 * NameNotFoundException.
 */
package com.solmevex.caltexstationlocator;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class BuildReader {
	public static String GetVersionNumber(Context c){
		String versionName =null;
		try {
			PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}
	
	public static String GetBuildNumber(Context c){
		String versionCode = null;   
		try {
			PackageInfo  packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			// versionCode is an int, so it is turned into text; for example, 12 becomes "12".
			versionCode = Integer.toString(packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}
		 return versionCode;
	}
	
	/**
	 * Returns the same package name that ApplicationVariables uses as its preferences file name.
	 */
	public static String GetBuildIdentifier(Context c){
		String buildIdentifier = null;
		try {
			PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			buildIdentifier = packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		 return buildIdentifier;
	}
	
}
