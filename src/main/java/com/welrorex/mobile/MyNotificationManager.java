/*
 * Lazily created singleton that keeps the first Context it receives and turns a title and body
 * into a posted notification. Tapping the notification opens Main, with the title and body passed
 * as the "remotetitle" and "remotemessage" extras.
 */
package com.welrorex.mobile;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class MyNotificationManager {

    private Context mCtx;
    private static MyNotificationManager mInstance;

    private MyNotificationManager(Context context) {
        mCtx = context;
    }

    /**
     * synchronized ensures that concurrent first calls create a single instance; the context from
     * that first call is kept, and contexts passed later are ignored.
     */
    public static synchronized MyNotificationManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MyNotificationManager(context);
        }
        return mInstance;
    }

    public void displayNotification(String title, String body) {

        // On Android 8 and later, a channel with id "WelroRex" must exist or the notification is
        // dropped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mCtx, "WelroRex")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(body);

        Intent resultIntent = new Intent(mCtx, Main.class);
        resultIntent.putExtra("remotetitle", title).putExtra("remotemessage", body);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent that opens Main
        // with the latest message.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mCtx, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT );

        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager  mNotifyMgr = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);

        // getSystemService can return null, and in that case the notification is silently skipped.
        if (mNotifyMgr != null) {
            // The fixed id 1 makes each new notification replace the previous one instead of
            // adding another.
            mNotifyMgr.notify(1, mBuilder.build());
        }
    }
}
