// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessagingService: no push service; FirebaseMessaging.deliver hands messages in.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    /** Called for each message handed in by FirebaseMessaging.deliver; does nothing here. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Gives a service made by FirebaseMessaging.deliver its context, as the system would. */
    void attach(Context base) {
        attachBaseContext(base);
    }
}
