/*
 * Handles incoming Firebase Cloud Messaging messages by logging the sender and, when present, the
 * notification body, without calling the base class handler.
 */
package com.welrorex.mobile;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FireBaseService extends FirebaseMessagingService {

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
