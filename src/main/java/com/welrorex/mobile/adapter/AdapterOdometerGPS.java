package com.welrorex.mobile.adapter;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * GPS-odometer rows of ReportodometerGPS: "cid", "name" and "odometerKM", filled in place by OdometerGPSDownloaderTask.
 */
public class AdapterOdometerGPS extends CarRowAdapter {

	public AdapterOdometerGPS(Activity a, ArrayList<HashMap<String, String>> d, Context c) {
		super(a, d, "odometerKM", "", false);
	}
}
