package com.welrorex.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welrorex.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Consumption rows of ReportConsommation: "name", "carburantL", "distancekm" and "moyenLKM",
 * filled in place by ConsommationDownloaderTask. The fuel-summary row without its tank line.
 */
public class AdapterConsommation extends FuelSummaryAdapter {

	public AdapterConsommation(Activity a, ArrayList<HashMap<String, String>> d, Context c) {
		super(a, d, c);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = super.getView(position, convertView, parent);
		vi.findViewById(R.id.layoutTankFuel).setVisibility(View.GONE);
		return vi;
	}
}
