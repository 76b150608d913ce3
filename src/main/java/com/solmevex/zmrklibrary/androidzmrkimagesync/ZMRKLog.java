/*
 * Wraps android.util.Log so messages print only when shouldLog is true, which it is not by
 * default; the tag argument is ignored and every message goes out under LOG_TAG.
 */
package com.solmevex.zmrklibrary.androidzmrkimagesync;

import android.util.Log;

public class ZMRKLog
{
	public static final String LOG_TAG = "ZMRKImageSync";
	public static boolean shouldLog = false;
		
	public static void e(String tag, String msg)
	{
		if (shouldLog)
		{
			Log.e(LOG_TAG, msg);
		}
	}
	
	public static void i(String tag, String msg)
	{
		if (shouldLog)
		{
			Log.i(LOG_TAG, msg);
		}
	}
	
	public static void d(String tag, String msg)
	{
		if (shouldLog)
		{
			Log.d(LOG_TAG, msg);
		}
	}
	
	public static void w(String tag, String msg)
	{
		if (shouldLog)
		{
			Log.w(LOG_TAG, msg);
		}
	}
	
	public static void v(String tag, String msg)
	{
		if (shouldLog)
		{
			Log.v(LOG_TAG, msg);
		}
	}
}
