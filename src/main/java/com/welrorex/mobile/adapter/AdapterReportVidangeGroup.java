package com.welrorex.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrorex.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of ListCarsOilChangeGroup, the cars due for an oil change: "cid", "name" and
 * "intervalOilChange" (km).
 */
public class AdapterReportVidangeGroup extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater = null;

	public AdapterReportVidangeGroup(Activity a,
			ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	// create a view for each items in the list
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.list_item_oil_change, null);

		TextView cid = (TextView) vi.findViewById(R.id.cidOilChange);
		TextView devices = (TextView) vi.findViewById(R.id.nameOilChange);
		TextView t = (TextView) vi.findViewById(R.id.StateOilChange);
		TextView distance = (TextView) vi.findViewById(R.id.odometerOilChange);

		HashMap<String, String> song = data.get(position);

		// setting all values in listview
		cid.setText("" + song.get("cid"));
		devices.setText("" + song.get("name"));
		distance.setText("" + song.get("intervalOilChange") + " km");
		// no alarm state in these rows
		t.setVisibility(View.GONE);
		return vi;
	}

}
