// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessaging: only a way to hand a push message to the app.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;

public final class FirebaseMessaging {
    private static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    private FirebaseMessaging() {
    }

    /**
     * Delivers the message, on the calling thread, to each service that the app's manifest declares
     * for the action com.google.firebase.MESSAGING_EVENT: the service is made, attached to the
     * application, created, given the message and destroyed. Returns how many services got it.
     */
    public static int deliver(Context context, RemoteMessage message) {
        Intent intent = new Intent(MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        int delivered = 0;
        for (ResolveInfo info : services) {
            FirebaseMessagingService service;
            try {
                service = (FirebaseMessagingService) Class.forName(info.serviceInfo.name, true,
                        context.getClassLoader()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                Log.e("FirebaseMessaging", "cannot make " + info.serviceInfo.name, e);
                continue;
            }
            service.attach(context.getApplicationContext());
            service.onCreate();
            try {
                service.onMessageReceived(message);
            } finally {
                service.onDestroy();
            }
            delivered++;
        }
        return delivered;
    }
}
