package com.welrorex.mobile.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Geozone rows ("geozoneID", "zoneType", "radius" as AlarmGeozoneFragment loads them), one line
 * per geozone ID. AlarmGeozoneFragment only declares a field of this type.
 */
public class AdapterGeozone extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;

	public AdapterGeozone(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) vi.findViewById(android.R.id.text1)).setText("" + data.get(position).get("geozoneID"));
		return vi;
	}

}
