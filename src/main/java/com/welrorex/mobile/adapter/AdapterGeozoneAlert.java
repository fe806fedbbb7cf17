package com.welrorex.mobile.adapter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Geozone alarm rows of AlarmGeozoneFragment: "cid", "name", "geozonename" and a "state" flag.
 */
public class AdapterGeozoneAlert extends CarRowAdapter {

	public AdapterGeozoneAlert(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d, "geozonename", "", true);
	}
}
