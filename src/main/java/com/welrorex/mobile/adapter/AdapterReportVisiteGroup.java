package com.welrorex.mobile.adapter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of ListCarsVisiteGroup, the cars whose technical visit is due: "cid", "name" and "dateVisite".
 */
public class AdapterReportVisiteGroup extends CarRowAdapter {

	public AdapterReportVisiteGroup(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d, "dateVisite", "", false);
	}
}
