/*
 * Keeps one repeating wake-up alarm for OnAlarmSpeedReceiver. setAlarm, also called from
 * onReceive, arms it five seconds from now, and cancelAlarm removes it through an equal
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

public class OnBootSpeedReceiver extends BroadcastReceiver {

    private static long repeat_alarm_every;
    private static long triggerAtTime;

    public static void setAlarm(Context context) {
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        triggerAtTime = Calendar.getInstance().getTimeInMillis() + 1000 * 5;
         // (1000 × 60) × 30 = 1,800,000 ms, so the alarm repeats every 30 minutes.
         repeat_alarm_every = (1000 * 60) *30;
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
        Intent intent = new Intent(context, OnAlarmSpeedReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each broadcast re-arms the alarm and restarts the five-second first delay. The new alarm
        // replaces the existing one with the same PendingIntent rather than stacking another.
        setAlarm(context);
    }

}
