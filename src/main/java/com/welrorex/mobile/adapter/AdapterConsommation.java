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
 * Consumption rows of ReportConsommation: "name", "carburantL", "distancekm" and "moyenLKM",
 * filled in place by ConsommationDownloaderTask. Uses the fuel-summary row without its tank line.
 */
public class AdapterConsommation extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private Context context;

	public AdapterConsommation(Activity a, ArrayList<HashMap<String, String>> d, Context c) {
		activity = a;
		data = d;
		this.context = c;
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
		if (convertView == null) {
			vi = LayoutInflater.from(context).inflate(R.layout.row_fuel_summary, null);
			vi.findViewById(R.id.layoutTankFuel).setVisibility(View.GONE);
		}

		TextView name = (TextView) vi.findViewById(R.id.nameFuel);
		TextView carburant = (TextView) vi.findViewById(R.id.carburantFuel);
		TextView distance = (TextView) vi.findViewById(R.id.distanceFuel);
		TextView moyenne = (TextView) vi.findViewById(R.id.moyenneFuel);

		HashMap<String, String> song = data.get(position);

		// setting all values in listview
		name.setText("" + song.get("name"));
		carburant.setText("" + song.get("carburantL"));
		distance.setText("" + song.get("distancekm"));
		moyenne.setText("" + song.get("moyenLKM"));
		return vi;
	}

}
