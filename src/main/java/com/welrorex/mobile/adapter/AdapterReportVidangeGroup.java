package com.welrorex.mobile.adapter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of ListCarsOilChangeGroup, the cars due for an oil change: "cid", "name" and "intervalOilChange" (km).
 */
public class AdapterReportVidangeGroup extends CarRowAdapter {

	public AdapterReportVidangeGroup(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d, "intervalOilChange", " km", false);
	}
}
