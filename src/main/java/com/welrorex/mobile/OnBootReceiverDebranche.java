/*
 * Schedules alarms the same way as OnBootReceiver but aims them at OnAlarmDebrancheGPSReceiver
 * with a 30-minute period. Every scheduler here uses request code 0, so its PendingIntent differs
 * from the others only by target class.
 */
package com.welrorex.mobile;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class OnBootReceiverDebranche extends BroadcastReceiver {

	private static long repeat_alarm_every;
	private static long triggerAtTime;

	public static void setAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		triggerAtTime = Calendar.getInstance().getTimeInMillis() + 1000 * 5;
		// 60,000 ms × 30 = 1,800,000 ms, a 30-minute repeat after a first firing five seconds from
		// now.
		repeat_alarm_every = (1000 * 60) * 30;
		am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, repeat_alarm_every, getPendingIntent(context));
	}

	private static PendingIntent getPendingIntent(Context context) {
		Log.i("yes2", "set it");
		Intent intent = new Intent(context, OnAlarmDebrancheGPSReceiver.class);
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	public static void cancelAlarm(Context context) {
		Log.i("noooooo", "cancelalarm");
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// cancel matches an equal PendingIntent, so it clears only the alarm that setAlarm here
		// scheduled.
		am.cancel(getPendingIntent(context));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		setAlarm(context);
	}

}
