/*
 * Keeps one repeating wake-up alarm that broadcasts to OnAlarmVidangeReceiver. onReceive and
 * setAlarm arm it, and cancelAlarm removes it. Both build the same PendingIntent, so they refer to
 * the same alarm.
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

public class OnBootReceiver extends BroadcastReceiver {

	// Shared Preferences
	static SharedPreferences prefs;
	static int PRIVATE_MODE = 0;
	private static final String PREF_NAME = "Welrorex";

	private static long repeat_alarm_every;
	private static long triggerAtTime;

	public static void setAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		triggerAtTime = Calendar.getInstance().getTimeInMillis() + 1000 * 5;
		// 60,000 ms × 720 = 43,200,000 ms, so after the first firing five seconds from now the
		// alarm repeats every 12 hours.
		repeat_alarm_every = (1000 * 60) * 720;
		Log.e("setAlarm", "setAlarm");
		am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, repeat_alarm_every, getPendingIntent(context));
	}

	public static void cancelAlarm(Context context) {
		Log.i("noooooo", "cancelalarm");
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(getPendingIntent(context));
	}

	private static PendingIntent getPendingIntent(Context context) {
		Intent intent = new Intent(context, OnAlarmVidangeReceiver.class);
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Re-arming replaces any alarm already set for an equal PendingIntent instead of adding a
		// second one.
		setAlarm(context);
	}

}
