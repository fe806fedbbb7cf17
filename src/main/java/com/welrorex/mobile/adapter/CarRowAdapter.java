/*
 * Shared row binder for the single-value car lists. Each subclass only picks which map key fills
 * the value field, a unit suffix, and whether the alarm-state badge applies. getView reads the row
 * map at the given position and sets cid, name and value on the list_item_oil_change layout.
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

/**
 * One row per car on the oil-change row layout: "cid" (the screens read the tapped car back from
 * cidOilChange), "name", one value, and the "Désactivée" badge where the rows carry an alarm "state"
 * ("1" = active).
 */
abstract class CarRowAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;
	private String valueKey;
	private String unit;
	private boolean withState;

	CarRowAdapter(Activity a, ArrayList<HashMap<String, String>> d, String valueKey, String unit,
			boolean withState) {
		data = d;
		inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.valueKey = valueKey;
		this.unit = unit;
		this.withState = withState;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.list_item_oil_change, null);

		HashMap<String, String> song = data.get(position);
		((TextView) vi.findViewById(R.id.cidOilChange)).setText("" + song.get("cid"));
		((TextView) vi.findViewById(R.id.nameOilChange)).setText("" + song.get("name"));
		((TextView) vi.findViewById(R.id.odometerOilChange)).setText("" + song.get(valueKey) + unit);
		// With withState set, the badge shows for any state other than "1", including a row with
		// no state at all. Without withState it is always hidden.
		vi.findViewById(R.id.StateOilChange).setVisibility(
				withState && !"1".equals(song.get("state")) ? View.VISIBLE : View.GONE);
		return vi;
	}
}
