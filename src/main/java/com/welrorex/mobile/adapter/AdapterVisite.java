/*
 * Lists visit entries in list_item_oil_change rows, each entry a HashMap with cid, name,
 * dateVisite and state. The StateOilChange view shows only for rows whose state is not "1".
 */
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

public class AdapterVisite extends BaseAdapter{
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater = null;
	ArrayList<HashMap<String, String>> mOriginalValues;

	public AdapterVisite(Activity a,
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
	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.list_item_oil_change, null);

		TextView cid = (TextView) vi.findViewById(R.id.cidOilChange);
		TextView devices = (TextView) vi.findViewById(R.id.nameOilChange);
		TextView t = (TextView) vi.findViewById(R.id.StateOilChange);
		TextView date = (TextView) vi.findViewById(R.id.odometerOilChange);

		HashMap<String, String> song = new HashMap<String, String>();
		// Each field is prefixed with "", so a missing key shows the text "null".
		song = data.get(position);

		// setting all values in listview
		cid.setText("" + song.get("cid"));
		devices.setText("" + song.get("name"));
		date.setText(""+song.get("dateVisite"));
		 // Only the exact text "1" hides the state view, and any other value shows it. The else
		 // branch resets recycled rows. Each row must carry state.
		 if(song.get("state").equals("1")){
			 t.setVisibility(View.GONE);
		 }else{
			 t.setVisibility(View.VISIBLE);
		 }
				return vi;
	}

}
