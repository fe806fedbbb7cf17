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
 * GPS-odometer rows of ReportodometerGPS: "cid", "name" and "odometerKM", filled in place by
 * OdometerGPSDownloaderTask. Uses the oil-change row without its state badge.
 */
public class AdapterOdometerGPS extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater = null;

	public AdapterOdometerGPS(Activity a,
			ArrayList<HashMap<String, String>> d, Context c) {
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
		TextView odometer = (TextView) vi.findViewById(R.id.odometerOilChange);

		HashMap<String, String> song = data.get(position);

		// setting all values in listview
		cid.setText("" + song.get("cid"));
		devices.setText("" + song.get("name"));
		odometer.setText("" + song.get("odometerKM"));
		// no alarm state in these rows
		t.setVisibility(View.GONE);
		return vi;
	}

}
