/*
 * Schedules, and can cancel, a repeating wake-up alarm that broadcasts to OnAlarmAssuranceReceiver
 * every 12 hours, with the first trigger 5 seconds after setAlarm runs. Receiving any broadcast
 * calls setAlarm.
 */
package com.welrorex.mobile;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;

public class OnBootAssuranceReceiver extends BroadcastReceiver {
    private static long triggerAtTime;
    private static long repeat_alarm_every;
   private static final String PREF_NAME = "Welrorex";
    static SharedPreferences prefs;
    static int PRIVATE_MODE = 0;

    public static void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        
        final Calendar TIME = Calendar.getInstance(); 
        // Current time plus 5,000 ms; the getInstance call through TIME is static and reads the
        // clock again.
        triggerAtTime = TIME.getInstance().getTimeInMillis()+5*1000;
			 // 12*60*60*1000 = 43,200,000 ms, which fits in int before the cast.
			 repeat_alarm_every = (long) 12*60*60*1000;
        // Alarme répétée toutes les 12 heures
        Log.e("setAlarm", "setAlarm");
        // RTC_WAKEUP wakes the device at the wall-clock time; an equal PendingIntent replaces any
        // earlier alarm, so repeated calls leave one alarm.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime,repeat_alarm_every, getPendingIntent(context));

    }
  
    public static void cancelAlarm(Context context) {
    	Log.i("noooooo", "cancelalarm");
    	
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
       alarmManager.cancel(getPendingIntent(context));
    }

    private static PendingIntent getPendingIntent(Context context) {
        // The fixed request code and intent give setAlarm and cancelAlarm matching PendingIntents,
        // so cancel removes the scheduled alarm.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, OnAlarmAssuranceReceiver.class), 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        setAlarm(context);
      
    }
}
