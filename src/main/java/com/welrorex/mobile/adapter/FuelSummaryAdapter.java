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
 * Fuel-summary rows: "name", then "carburantL", "distancekm", "moyenLKM" and the tank values
 * "fuelLevel", "fuelRemain", "coolantTemp". The rows start as "..." and the FuelSummaryDownloaderTask
 * classes fill them in place; a key a screen never sets shows "-".
 */
public class FuelSummaryAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private Context context;

	public FuelSummaryAdapter(Activity a, ArrayList<HashMap<String, String>> d, Context c) {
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
		if (convertView == null)
			vi = LayoutInflater.from(context).inflate(R.layout.row_fuel_summary, null);

		TextView name = (TextView) vi.findViewById(R.id.nameFuel);
		TextView carburant = (TextView) vi.findViewById(R.id.carburantFuel);
		TextView distance = (TextView) vi.findViewById(R.id.distanceFuel);
		TextView moyenne = (TextView) vi.findViewById(R.id.moyenneFuel);
		TextView niveau = (TextView) vi.findViewById(R.id.niveauFuel);
		TextView reste = (TextView) vi.findViewById(R.id.resteFuel);
		TextView moteur = (TextView) vi.findViewById(R.id.moteurFuel);

		HashMap<String, String> song = data.get(position);

		// setting all values in listview
		name.setText(text(song, "name"));
		carburant.setText(text(song, "carburantL"));
		distance.setText(text(song, "distancekm"));
		moyenne.setText(text(song, "moyenLKM"));
		niveau.setText(text(song, "fuelLevel"));
		reste.setText(text(song, "fuelRemain"));
		moteur.setText(text(song, "coolantTemp"));
		return vi;
	}

	private static String text(HashMap<String, String> row, String key) {
		String value = row.get(key);
		return value == null ? "-" : value;
	}

}
