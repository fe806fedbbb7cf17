/*
 * On each incoming Firebase message, shows a system notification from the message's notification
 * title and body. Data-only messages, which carry no notification part, produce nothing.
 */
package com.welrorex.mobile;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyNotif extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        message.getData().size();
        if (message.getNotification() != null) {
            MyNotificationManager.getInstance(getApplicationContext()).displayNotification(
                    message.getNotification().getTitle(), message.getNotification().getBody());
        }
    }
}
