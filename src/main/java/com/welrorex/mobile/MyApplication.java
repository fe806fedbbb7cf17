/*
 * Installs MultiDex when the application attaches, and keeps a process-wide flag that
 * activityResumed sets to true, activityPaused sets to false, and isActivityVisible reads. Callers
 * must invoke the two setters from their lifecycle methods for the flag to be accurate.
 */
package com.welrorex.mobile;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class MyApplication extends Application {
    public static String smsName = "";
    private static boolean listCarsVisible;

    public static boolean isActivityVisible() {
        return listCarsVisible;
    }

    public static void activityResumed() {
        listCarsVisible = true;
    }

    public static void activityPaused() {
        listCarsVisible = false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing in attachBaseContext loads the secondary dex files before any other
        // application code runs.
        MultiDex.install(this);
    }
}
