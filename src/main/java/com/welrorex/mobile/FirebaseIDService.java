/*
 * Logs the sender of each incoming Firebase Cloud Messaging message and, if a notification payload
 * exists, its body; the base class handler is not called.
 */
package com.welrorex.mobile;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseIDService extends FirebaseMessagingService {

        private static final String TAG = "FCM Service";

		@Override
		public void onMessageReceived(RemoteMessage remoteMessage) {

            Log.d(TAG, "From: " + remoteMessage.getFrom());
            // data-only messages carry no notification payload
            if (remoteMessage.getNotification() != null) {
                Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
            }
        }

}
