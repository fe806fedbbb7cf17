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
 * Temperature rows of FragmentRapportTemperature: "name", the two thermometer averages
 * "thermoAverage0" and "thermoAverage1", and the engine "coolantTemp". FuelSummaryDownloaderTask3
 * replaces the "..." placeholders in place.
 */
public class TempAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private Context context;

	public TempAdapter(Activity a, ArrayList<HashMap<String, String>> d, Context c) {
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
			vi = LayoutInflater.from(context).inflate(R.layout.row_temp, null);

		TextView name = (TextView) vi.findViewById(R.id.nameTemp);
		TextView thermo1 = (TextView) vi.findViewById(R.id.thermo1Temp);
		TextView thermo2 = (TextView) vi.findViewById(R.id.thermo2Temp);
		TextView moteur = (TextView) vi.findViewById(R.id.moteurTemp);

		HashMap<String, String> song = data.get(position);

		// setting all values in listview
		name.setText("" + song.get("name"));
		thermo1.setText("" + song.get("thermoAverage0"));
		thermo2.setText("" + song.get("thermoAverage1"));
		moteur.setText("" + song.get("coolantTemp"));
		return vi;
	}

}
