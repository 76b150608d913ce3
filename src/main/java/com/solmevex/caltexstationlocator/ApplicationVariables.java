/*
 * Defines the preference key names the app uses, plus two static helpers that read and write
 * string values under those keys. Both helpers open the same private SharedPreferences file, named
 * after the app's package name, so a value saved with StoreVariable is what RetrieveVariable later
 * returns for that key. Every value is kept as a string, so callers must convert numeric or
 * boolean settings themselves on both the write and read sides.
 */
package com.solmevex.caltexstationlocator;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ApplicationVariables {
	/**
	 * These keys are the plain strings passed to RetrieveVariable and StoreVariable; changing a
	 * key's text leaves any value already saved under the old text unreachable.
	 */
	public static final String DEVICEID = "deviceID";
	public static final String SERVER_RECORD_LAST_MODIFIED_TIME = "ServerRecordLastModifiedTime";
	public static final String DEVICE_NAME = "device_name";
	public static final String APPLICATION_STATUS = "application_status";
	/**
	 * A date is split across three separate keys for day, month and year, so all three must be
	 * written and read together to form one date.
	 */
	public static final String APPLICATION_FIRST_LAUNCH_DAY = "application_first_launch_date";
	public static final String APPLICATION_FIRST_LAUNCH_MONTH = "application_first_launch_month";
	public static final String APPLICATION_FIRST_LAUNCH_YEAR = "application_first_launch_year";
	public static final String ALLOW_LUBE_OIL_CHANGE_ALERT = "allow_lube_oil_change_alert";
	public static final String ALLOW_PROMOTION_ALERT = "allow_promotion_alert";
	public static final String ALLOW_FEEDBACK_ALERT = "allow_feedback_alert";
	public static final String LAST_USED_TIME = "last_used_time";
	public static final String LUBE_OIL_CHANGE_FROM_DAY = "lube_oil_change_from_date";
	public static final String LUBE_OIL_CHANGE_FROM_MONTH = "lube_oil_change_from_month";
	public static final String LUBE_OIL_CHANGE_FROM_YEAR = "lube_oil_change_from_year";
	public static final String LUBE_OIL_CHANGE_FREQUENCY = "lube_oil_change_frequency";
	public static final String USER_SETTINGS_ALLOW_LOCATION_SHARE = "user_settings_allow_location_share";
	public static final String USER_SETTINGS_LAST_KNOWN_LATITUDE = "user_settings_last_known_latitude";
	public static final String USER_SETTINGS_LAST_KNOWN_LONGITUDE = "user_settings_last_known_longitude";
    public static final String USER_SETTINGS_LAST_KNOWN_DIRECTION = "user_settings_last_known_direction";
    public static final String DID_PRELOAD_DATABASE = "did_preload_database";
    public static final String TIME_BASED_POINT = "time_based_point";

    public static final String STATION_FEEDBACK_GEOFENCE_RADIUS = "station_feedback_geofence";
    public static final String PROMOTION_LAST_SYNC_TIME ="promotion_last_sync_time";
	
	public static final String DID_DOWNLOAD_ANALYTICS = "did_download_analytics";
	public static final String CURRENT_COUNTRY_CODE = "current_country_code";
	public static final String NUMBER_FEEDBACK_ALERT_CANCELLED = "number_feedback_cancelled";
	public static final String NUMBER_PROMOTION_ALERT_CANCELLED = "number_promotion_cancelled";
    public static final String ACCEPT_TERM_OF_USE = "accept_term_of_use";


	/**
	 * Looks up the package name to choose the preferences file, then returns the string stored
	 * under the key, or an empty string when nothing has been stored for it yet.
	 */
	public static String RetrieveVariable(Context c, String key){
		String value =  "";
		SharedPreferences settings;
		try {
			PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			String buildIdentifier = packageInfo.packageName;
			// MODE_PRIVATE limits the file to this app, and using the package name as the file
			// name keeps it identical to the one StoreVariable writes.
			settings = c.getSharedPreferences(buildIdentifier, Context.MODE_PRIVATE); 
			value= settings.getString(key, "");
		} catch (PackageManager.NameNotFoundException e) {
			value =e.getMessage();
		}
		return value;
	}
	
	/**
	 * Writes the value under the key in the same package-named file that RetrieveVariable reads,
	 * overwriting any earlier value for that key.
	 */
	public static void StoreVariable(Context c, String key, String value){
		SharedPreferences sp;
		try {
			PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			String buildIdentifier = packageInfo.packageName;
			sp = c.getSharedPreferences(buildIdentifier, Context.MODE_PRIVATE);
			SharedPreferences.Editor Ed=sp.edit();
			Ed.putString(key, value);
			// commit blocks until the write is persisted, and its boolean success result is not
			// checked here.
			Ed.commit();
		} catch (PackageManager.NameNotFoundException e) {
		}   
	}
}
