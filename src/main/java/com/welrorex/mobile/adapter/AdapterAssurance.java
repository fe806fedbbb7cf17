package com.welrorex.mobile.adapter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Insurance alarm rows of AlarmAssuranceFragment: "cid", "name", "dateAssu" and a "state" flag.
 */
public class AdapterAssurance extends CarRowAdapter {

	public AdapterAssurance(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d, "dateAssu", "", true);
	}
}
