/*
 * Static wrappers over android.util.Log that print only while the public shouldLog flag is true,
 * and it starts false. Every method ignores its tag argument and logs under LOG_TAG instead.
 */
package com.sybevo.polaris;

import android.util.Log;

public class ZMRKLog {
	public static boolean shouldLog = false;
	
	public static String LOG_TAG = "Polaris";
	
	public static void e(String tag, String text) {
		if(shouldLog) {
			Log.e( LOG_TAG, text);
		}
	}
	public static void i(String tag, String text) {
		if(shouldLog) {
			Log.i( LOG_TAG, text);
		}
	}
	public static void d(String tag, String text) {
		if(shouldLog) {
			Log.d( LOG_TAG, text);
		}
	}
	public static void w(String tag, String text) {
		if(shouldLog) {
			Log.w( LOG_TAG, text);
		}
	}
	public static void v(String tag, String text) {
		if(shouldLog) {
			Log.v( LOG_TAG, text);
		}
	}
}
