/*
 * Stand-in for Facebook of the old Facebook Android SDK (com.facebook.android), which cannot be
 * had. It signs nobody in and posts nothing off this machine. authorize() reports success at once
 * with a null Bundle, as the app's listener expects before it opens the post dialog; dialog() only
 * logs what would have been posted and reports success with a non-null Bundle, which ends the
 * app's listener.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Facebook {

	private static final String LOG_TAG = "Facebook";

	public Facebook(String appId) {
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		listener.onComplete(null);
	}

	/**
	 * authorize() starts no activity, so no result ever waits here.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		Log.i(LOG_TAG, action + " not sent: " + parameters);
		listener.onComplete(new Bundle());
	}

	public static interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
