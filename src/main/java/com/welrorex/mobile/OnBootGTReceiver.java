/*
 * Schedules, and can cancel, a repeating wake-up alarm that broadcasts to OnAlarmGTReceiver every
 * 10 minutes, with the first trigger one second after setAlarm runs. Any broadcast this receiver
 * gets calls setAlarm, and cancelAlarm rebuilds the same PendingIntent so AlarmManager can match
 * and drop it.
 */
package com.welrorex.mobile;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class OnBootGTReceiver extends BroadcastReceiver {
    private static long triggerAtTime;
    private static long repeat_alarm_every;

    public static void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Calendar TIME = Calendar.getInstance(); 
        // Current time plus 1,000 ms, read through a static getInstance call.
        triggerAtTime = TIME.getInstance().getTimeInMillis()+1*1000;
			 // 10*60*1000 = 600,000 ms, widened to long on assignment.
			 repeat_alarm_every = 10*60*1000;
        // Alarme répétée toutes les 10 minutes
        Log.e("setAlarm", "setAlarm");
        // Re-registering with an equal PendingIntent replaces the earlier alarm instead of adding
        // a second one.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime,repeat_alarm_every, getPendingIntent(context));
    }
  
    public static void cancelAlarm(Context context) {
    	Log.i("noooooo", "cancelalarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
       alarmManager.cancel(getPendingIntent(context));
    }

    private static PendingIntent getPendingIntent(Context context) {
    	Log.e("getPendingIntent", "getPendingIntent");
    	Intent intent = new Intent(context, OnAlarmGTReceiver.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // setFlags remplace les drapeaux précédents
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with the same target class each time makes setAlarm and cancelAlarm refer
        // to one PendingIntent.
        return PendingIntent.getBroadcast(context, 0,intent , 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        setAlarm(context);
    
    }
}
