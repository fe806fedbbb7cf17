/*
 * Receives Firebase Cloud Messaging messages, lets the base service handle each one first, then
 * logs the sender and, when the message has one, the notification body.
 */
package com.welrorex.mobile;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FireBaseForNotifService extends FirebaseMessagingService {

        private static final String TAG = "FCM Service";

		@Override
		public void onMessageReceived(RemoteMessage remoteMessage) {

            // The base FirebaseMessagingService handling runs before the logging below.
            super.onMessageReceived(remoteMessage);

            Log.d(TAG, "From: " + remoteMessage.getFrom());
            // data-only messages carry no notification payload
            if (remoteMessage.getNotification() != null) {
                Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
            }
        }
}
