/*
 * Schedules a repeating RTC_WAKEUP alarm that broadcasts to OnAlarmSmsReceiver and re-arms it on
 * every broadcast this receiver gets. cancelAlarm removes the alarm by rebuilding the same
 * PendingIntent.
 */
package com.welrorex.mobile;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class OnBootSmsReceiver extends BroadcastReceiver {

    private static long repeat_alarm_every;
    private static long triggerAtTime;

    public static void setAlarm(Context context) {
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        // The first firing comes 60,000 ms after now, longer than the five-second delay the other
        // schedulers use.
        triggerAtTime = Calendar.getInstance().getTimeInMillis() + 1000 * 60;
         // Repeats every minute, the shortest period among these alarm schedulers.
         repeat_alarm_every = 60 * 1000;
        Log.e("setAlarm","setAlarm");
        am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime,
                repeat_alarm_every, getPendingIntent(context));
    }


    public static void cancelAlarm(Context context){
        Log.i("noooooo", "cancelalarm");
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getPendingIntent(context));
    }
    private static PendingIntent getPendingIntent(Context context) {
        Log.e("getPendingIntent","getPendingIntent");
        Intent intent = new Intent(context, OnAlarmSmsReceiver.class);
        // Request code 0 with no extras, so the target class alone tells this PendingIntent apart
        // from the other schedulers'.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        setAlarm(context);
    }

}
