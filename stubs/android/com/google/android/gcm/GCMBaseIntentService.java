/*
 * Stand-in for GCMBaseIntentService of Google's GCM client library (com.google.android.gcm), which
 * cannot be had: an IntentService that hands each intent it is given to the app's callbacks.
 * A registration intent (action INTENT_REGISTRATION, sent by GCMRegistrar.register) goes to
 * onRegistered, onUnregistered or onError by its extras. Any other intent is a push message and
 * goes to onMessage with the message's data as its extras (for this app "action", "text", "url").
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	public static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();

		if (INTENT_REGISTRATION.equals(intent.getAction())) {
			if (intent.hasExtra(EXTRA_REGISTRATION_ID)) {
				onRegistered(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
			} else if (intent.hasExtra(EXTRA_UNREGISTERED)) {
				onUnregistered(context, intent.getStringExtra(EXTRA_UNREGISTERED));
			} else {
				onError(context, intent.getStringExtra(EXTRA_ERROR));
			}
		} else {
			onMessage(context, intent);
		}
	}
}
