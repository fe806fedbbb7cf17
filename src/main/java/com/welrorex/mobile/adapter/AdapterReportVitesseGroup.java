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
 * Rows of ListCarsVitesseGroup, the cars over the speed threshold: "cid", "name", "speedKPH" and
 * "statusCode" (already "En marche", "Moteur arrêté" or "En park"). The activity reads the tapped
 * car back from cidRVG and nameRVG.
 */
public class AdapterReportVitesseGroup extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater = null;

	public AdapterReportVitesseGroup(Activity a,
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
			vi = inflater.inflate(R.layout.row_report_vitesse_group, null);

		TextView cid = (TextView) vi.findViewById(R.id.cidRVG);
		TextView name = (TextView) vi.findViewById(R.id.nameRVG);
		TextView speed = (TextView) vi.findViewById(R.id.speedRVG);
		TextView status = (TextView) vi.findViewById(R.id.statusRVG);

		HashMap<String, String> song = data.get(position);

		// setting all values in listview
		cid.setText("" + song.get("cid"));
		name.setText("" + song.get("name"));
		speed.setText(song.get("speedKPH") + " km/h");
		status.setText("" + song.get("statusCode"));
		// green badge while moving, blue otherwise
		if ("En marche".equals(song.get("statusCode")))
			status.setBackgroundResource(R.color.barvert);
		else
			status.setBackgroundResource(R.color.barbleu);
		return vi;
	}

}
