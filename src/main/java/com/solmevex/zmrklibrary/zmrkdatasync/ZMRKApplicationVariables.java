package com.solmevex.zmrklibrary.zmrkdatasync;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept for the sync library, such as the ServerRecordLastModifiedTime mark, in the same
 * preferences file as the app's ApplicationVariables (named after the package).
 */
public class ZMRKApplicationVariables {

	public static void storeVariable(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Returns "" when the key was never stored.
	 */
	public static String retrieveVariable(Context context, String key) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(key, "");
	}
}
