package com.welrorex.mobile.adapter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Oil-change alarm rows of AlarmOilChangeFragment: "cid", "name", "distanceOilchange" and a "state" flag.
 */
public class AdapterOilChange extends CarRowAdapter {

	public AdapterOilChange(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d, "distanceOilchange", "", true);
	}
}
