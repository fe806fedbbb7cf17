/*
 * Handles push-message intents passed on by the GCM broadcast receiver, turning each message into
 * a status-bar notification and then releasing the receiver's wake lock. The notification opens
 * the supplied site when it is a valid URL, otherwise the main activity carrying the message text.
 */
package com.welrorex.mobile;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.webkit.URLUtil;

public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	private final String TAG = "GcmIntentService";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Bundle extras = intent.getExtras();

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			String message=extras.getString("message");
			String site=extras.getString("site");

			Log.i("message", "la " + extras.getString("message"));
			/**
			 * Filtering the messages
			 * 
			 */
			if (extras.getString("message") != null) {

				// The "registerindatabase" message produces no notification; message is non-null
				// here because of the check above.
				if(!message.equals("registerindatabase")){

					sendNotification(message,site);
				}

			}

			Log.i(TAG, "Received: " + extras.toString());
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(String msg, String site) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notIntent;

		// Only a non-empty string that URLUtil accepts as a URL is opened in a viewer.
		if (site != null && !site.equals("") && site.length() > 0
				&& URLUtil.isValidUrl(site)) {

			Uri webpage = Uri.parse(site);
			notIntent = new Intent(Intent.ACTION_VIEW, webpage);
		} else {
			Log.i("we are ", "here");
			Log.i("msg ", msg);
			notIntent = new Intent(this, Main.class);
			notIntent.putExtra("notif", msg);
			// CLEAR_TOP closes any activities above an existing Main instance instead of stacking
			// a new one on top.
			notIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		// Request code 0 is reused for every notification; FLAG_CANCEL_CURRENT cancels the
		// previous PendingIntent so the new extras are delivered.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Tracker").setAutoCancel(true)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);

		mBuilder.setContentIntent(contentIntent);
		// The fixed NOTIFICATION_ID means each new message replaces the previous notification
		// rather than adding another.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
