/*
 * Stand-in for GCMRegistrar of Google's GCM client library (com.google.android.gcm), which cannot
 * be had. It checks nothing and never throws, and it asks no server: register() hands the app's
 * GCMIntentService a registration intent carrying an id made on this machine (kept in the same
 * preferences file as the library's, so the id stays the same from one start to the next).
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String registrationId = preferences.getString(PROPERTY_REG_ID, null);

		if (registrationId == null) {
			registrationId = "local-" + UUID.randomUUID();
			preferences.edit().putString(PROPERTY_REG_ID, registrationId).commit();
		}

		// The library names the app's service <package>.GCMIntentService.
		Intent intent = new Intent(GCMBaseIntentService.INTENT_REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId);
		context.startService(intent);
	}
}
