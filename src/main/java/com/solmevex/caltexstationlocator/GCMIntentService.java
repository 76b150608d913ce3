/*
 * Receives Google Cloud Messaging callbacks and turns them into MainActivity launches or
 * status-bar notifications. onMessage branches on the action extra: a datasync message restarts
 * MainActivity only while the app is recorded as foreground and MainActivity.thisActivity is set,
 * while a broadcast message, handled only after the terms of use are accepted, opens MainActivity
 * directly in the foreground or posts a notification otherwise. onRegistered forwards the new
 * registration id to MainActivity, and every launch carries its data in the Action extra plus
 * related string extras.
 */
package com.solmevex.caltexstationlocator;

import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.Random;

public class GCMIntentService extends GCMBaseIntentService {

    public static final String TAG = "GCMIntentService";

    /**
     * The no-argument constructor takes its sender id from Utility; the varargs form lets the
     * caller supply the ids.
     */
    public GCMIntentService() {
        super(Utility.getGCMSenderID());
        ZMRKLog.i(TAG, "Starting GCM Intent Service");
    }

    public GCMIntentService(String... senderId) {
        super(senderId);
        ZMRKLog.i(TAG, "Starting GCM Intent Service");
    }

    @Override
    protected void onError(Context context, String errorId) {
        ZMRKLog.i(TAG, errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        ZMRKLog.d(TAG, "Receive message");

        // Messages without an action extra, or with an unrecognised action, are only logged.
        if (intent.hasExtra("action")) {
            String action = intent.getStringExtra("action");

            if (action.equals("datasync")) {
                Intent newIntent = new Intent(this, MainActivity.class);
                // A service is not an activity context, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                newIntent.putExtra("Action", "Datasync");

                String applicationStatus = ApplicationVariables.RetrieveVariable(this, ApplicationVariables.APPLICATION_STATUS);

                // Outside the foreground, or with no live MainActivity, the datasync message is
                // dropped and no notification is posted for it.
                if (applicationStatus.equalsIgnoreCase("foreground") && MainActivity.thisActivity != null) {
                    ZMRKLog.e(TAG, "Calling data sync");
                    startActivity(newIntent);
                }
            } else if (action.equals("broadcast")) {
                if (Utility.hasAcceptedTermOfUse(this)) {
                    // Missing text or url extras fall back to empty strings, so MainActivity
                    // always receives both keys.
                    String text = "";
                    String url = "";

                    if (intent.hasExtra("text")) {
                        text = intent.getStringExtra("text");
                    }

                    if (intent.hasExtra("url")) {
                        url = intent.getStringExtra("url");
                    }

                    Intent newIntent = new Intent(this, MainActivity.class);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    newIntent.putExtra("Action", "Broadcast");
                    newIntent.putExtra("Text", text);
                    newIntent.putExtra("URL", url);

                    String applicationStatus = ApplicationVariables.RetrieveVariable(this, ApplicationVariables.APPLICATION_STATUS);

                    if (applicationStatus.equalsIgnoreCase("foreground")) {
                        startActivity(newIntent);
                    } else {
                        // Background path: the message becomes an auto-cancelling notification
                        // with default sound and vibration whose tap opens MainActivity with the
                        // BroadcastFromBackground action.
                        String ns = Context.NOTIFICATION_SERVICE;
                        NotificationManager notificationManager = (NotificationManager) getSystemService(ns);

                        int icon = R.drawable.caltexlogobroadcast;
                        CharSequence tickerText = "Message from Caltex";
                        long when = System.currentTimeMillis();

                        Notification notification = new Notification(icon, tickerText, when);

                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        notification.defaults |= Notification.DEFAULT_SOUND;
                        notification.defaults |= Notification.DEFAULT_VIBRATE;

                        CharSequence contentTitle = "Message from Caltex";
                        CharSequence contentText = text;

                        Intent notificaionIntent = new Intent(this, MainActivity.class);
                        notificaionIntent.putExtra("Action", "BroadcastFromBackground");
                        notificaionIntent.putExtra("Text", text);
                        notificaionIntent.putExtra("URL", url);

                        Random r = new Random();
                        // PendingIntents that differ only in extras count as the same intent, so a
                        // random request code keeps this one from reusing an earlier message's
                        // text and URL.
                        int requestCode = r.nextInt();

                        PendingIntent contentIntent = PendingIntent.getActivity(this, requestCode, notificaionIntent, 0);

                        notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);

                        final int HELLO_ID = 0; // our status bar notification IDs
                        notification.number += 1;
                        // The fixed id 0 means each new broadcast replaces the previous
                        // notification rather than stacking.
                        notificationManager.notify(HELLO_ID, notification);
                    }
                }
            }
        }
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        ZMRKLog.i(TAG, "Device registered: regId = " + regId);
        // The registration id is passed to MainActivity under the RegistrationID extra, with no
        // foreground check before the launch.
        Intent newIntent = new Intent(this, MainActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.putExtra("Action", "On Registered");
        newIntent.putExtra("RegistrationID", regId);
        startActivity(newIntent);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        ZMRKLog.i(TAG, "Device unregistered");
    }

}
