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
 * Oil-change alarm rows of AlarmOilChangeFragment: "cid", "name", "distanceOilchange" and a "state"
 * flag. The fragment reads the tapped car back from cidOilChange.
 */
public class AdapterOilChange extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater = null;

	public AdapterOilChange(Activity a,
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
		distance.setText("" + song.get("distanceOilchange"));
		// The "Désactivée" badge is shown while the alarm of this car is not active ("1" = active).
		if ("1".equals(song.get("state"))) {
			t.setVisibility(View.GONE);
		} else {
			t.setVisibility(View.VISIBLE);
		}
		return vi;
	}

}
