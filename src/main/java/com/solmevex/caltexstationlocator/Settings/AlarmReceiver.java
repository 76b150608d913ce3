/*
 * Handles an alarm broadcast for the oil change reminder. If the stored application_status is
 * "foreground", it opens MainActivity at once with an Action extra. Otherwise it posts a
 * notification whose tap opens MainActivity with a different Action value, marking which route was
 * taken.
 */
package com.solmevex.caltexstationlocator.Settings;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solmevex.caltexstationlocator.ApplicationVariables;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.R;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent receivedIntent) {
		
	try {
		
		// The comparison ignores case, so "Foreground" also opens the activity directly.
		if (ApplicationVariables.RetrieveVariable(context, "application_status").equalsIgnoreCase("foreground")) {
			
			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("Action", "LubeOilChange");
			// A receiver's Context is not an Activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		else {
            // A fixed ID makes each new reminder replace the previous one rather than stack.
            int NOTIFICATION_ID = 0;

            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager)
            		context.getSystemService(ns);

            int icon = R.drawable.caltexlogobroadcast;
            CharSequence tickerText = "Oil Change Reminder";
            long when = System.currentTimeMillis();

            Notification notification = new Notification(icon, tickerText, when);
            // The notification is removed when tapped, and it uses the default sound and
            // vibration.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;

            Context appContext = context;
            CharSequence contentTitle = "Oil Change Reminder";
            CharSequence contentText = "It is time to change the Lube Oil of your vehicle.";
          
            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.putExtra("Action", "LubeOilChangeFromBackground");
          
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            notification.setLatestEventInfo(appContext, contentTitle, contentText, contentIntent);
            // number starts at 0 on a new Notification, so this sets it to 1.
            notification.number++;

            mNotificationManager.notify(NOTIFICATION_ID, notification);
		}
		}
		catch(Exception e) {
			
			e.printStackTrace();
		}
	}
}
