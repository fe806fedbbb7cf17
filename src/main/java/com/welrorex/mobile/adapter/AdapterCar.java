/*
 * Binds each vehicle map to the list_item row: text fields, a moving or parked badge, a colour for
 * how old the last report is, an optional battery gauge, and the lock icon of a pending command.
 * The lock icon comes from the favourites list that SessionManager returns. getFilter narrows rows
 * by name and swaps the list the adapter reads. getCount and getView then index the filtered list,
 * while mOriginalValues keeps every row. The Filter framework runs performFiltering off the UI
 * thread, then publishResults on it.
 */
package com.welrorex.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrorex.mobile.ListCars;
import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;
import com.welrorex.mobile.Sms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Vehicle rows of ListCars (list_item), filtered by name. Keys read from each map: cid, name,
 * simPhoneNumber, equipmentType, deviceCode, adresse, odometerKM, normal, statusCode, date,
 * timestamp and lastBatteryLevel. ListCars reads a tapped row back from its views, so the filtered
 * positions need no mapping.
 */
public class AdapterCar extends BaseAdapter implements Filterable {
	private ListCars activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Full unfiltered list. It is the same object as data until a filter publishes. Each query is
	 * matched against all of it, so typing a longer query never searches only the previous result.
	 */
	ArrayList<HashMap<String, String>> mOriginalValues;
	private Context context;
	SessionManager session;
	/**
	 * Status labels, resolved once in the constructor instead of on every getView call.
	 */
	String parking, marche;

	public AdapterCar(ListCars a, ArrayList<HashMap<String, String>> b, Context c) {
		activity = a;
		data = b;
		mOriginalValues = b;
		this.context = c;
		this.session = new SessionManager(c);

		parking = activity.getResources().getString(R.string.parking);
		marche = activity.getResources().getString(R.string.marche);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Views are recycled, so every widget whose look depends on the row is set or reset on each
	 * call. Otherwise it would keep the state of an earlier car.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = LayoutInflater.from(context).inflate(R.layout.list_item, null);
		}
		TextView cid = (TextView) vi.findViewById(R.id.cid);
		TextView title = (TextView) vi.findViewById(R.id.name);
		TextView tSim = (TextView) vi.findViewById(R.id.simPhoneNumber);
		TextView tModel = (TextView) vi.findViewById(R.id.imei);
		TextView tCode = (TextView) vi.findViewById(R.id.deviceCode);
		TextView address = (TextView) vi.findViewById(R.id.statu);
		TextView km = (TextView) vi.findViewById(R.id.km);
		TextView battery = (TextView) vi.findViewById(R.id.battery);
		ImageView batterylevel = (ImageView) vi.findViewById(R.id.batterylevel);
		TextView date = (TextView) vi.findViewById(R.id.date);
		TextView imagestatu = (TextView) vi.findViewById(R.id.imagestat);
		ImageView mvmt = (ImageView) vi.findViewById(R.id.etatbar);
		ImageView img = (ImageView) vi.findViewById(R.id.imagesms);

		HashMap<String, String> song = data.get(position);

		// Rows of the GPS platform carry only cid, name, phone, position and status, so absent
		// keys are shown empty rather than as "null".
		cid.setText(text(song, "cid"));
		title.setText(text(song, "name"));
		tSim.setText(text(song, "simPhoneNumber"));
		tModel.setText(text(song, "equipmentType"));
		tCode.setText(text(song, "deviceCode"));
		address.setText(text(song, "adresse"));
		km.setText(text(song, "odometerKM"));
		// The tank-level list flags an abnormal fuel drop with normal = "false".
		if ("false".equals(song.get("normal")))
			km.setTextColor(Color.parseColor("#C62828"));
		else
			km.setTextColor(Color.parseColor("#424242"));

		// Dates older than one day are shown in orange, newer ones in green.
		date.setText(text(song, "date"));
		// Stays 0 when the timestamp is absent or not a number, so such rows are treated as fresh
		// and shown in green.
		long interval = 0;
		try {
			long timstp = Long.parseLong(song.get("timestamp"));
			// The timestamp is taken as epoch seconds. For example, now = 1,700,090,000 s and
			// timestamp = 1,700,000,000 gives an interval of 90,000 s, which is over 86,400, so
			// the date is orange.
			interval = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - timstp;
		} catch (NumberFormatException nfe) {
			Log.e("AdapterCar", "timestamp " + song.get("timestamp"));
		}
		if (interval > 86400)
			date.setTextColor(Color.parseColor("#F46320"));
		else
			date.setTextColor(Color.parseColor("#2a5a07"));

		// Only "En marche" counts as moving; "Moteur arrêté", "En park" or no status show parking.
		if ("En marche".equals(song.get("statusCode"))) {
			imagestatu.setText(marche);
			imagestatu.setBackgroundResource(R.color.barvert);
			mvmt.setBackgroundResource(R.drawable.barshapevert);
		} else {
			imagestatu.setText(parking);
			imagestatu.setBackgroundResource(R.color.barbleu);
			mvmt.setBackgroundResource(R.drawable.barshapebleu);
		}

		// Battery level (percent) only for the battery trackers.
		battery.setVisibility(View.GONE);
		batterylevel.setVisibility(View.GONE);
		String type = song.get("equipmentType");
		if ("GT710".equals(type) || "GT720".equals(type) || "TK10".equals(type)) {
			try {
				int batLevel = Integer.valueOf(song.get("lastBatteryLevel"));
				// Lower bounds are checked from the top down. 80 or more shows full, 65 shows
				// ic_bat60, 39 shows ic_bat10, and 9 shows ic_bat5. The gauge becomes visible only
				// after a successful parse.
				if (batLevel >= 80)
					batterylevel.setImageResource(R.drawable.ic_bat100);
				else if (batLevel >= 60)
					batterylevel.setImageResource(R.drawable.ic_bat60);
				else if (batLevel >= 40)
					batterylevel.setImageResource(R.drawable.ic_bat30);
				else if (batLevel >= 10)
					batterylevel.setImageResource(R.drawable.ic_bat10);
				else
					batterylevel.setImageResource(R.drawable.ic_bat5);
				batterylevel.setVisibility(View.VISIBLE);
				battery.setVisibility(View.VISIBLE);
				battery.setText(batLevel + " %");
			} catch (NumberFormatException nfe) {
				Log.e("AdapterCar", "lastBatteryLevel " + song.get("lastBatteryLevel"));
			}
		}

		// Pending stop ("1") / start ("0") command sent from ListCars for this car.
		img.setImageResource(android.R.color.transparent);
		// Read on every getView call. The first Sms whose device id equals the row's cid decides
		// the icon. Any command value other than "1" or "0" leaves the icon transparent.
		List<Sms> favorites = session.getFavorites(context);
		if (favorites != null) {
			for (Sms pr : favorites) {
				if (pr.getDeviceID().equals(song.get("cid"))) {
					if ("1".equals(pr.getImmobilizeID()))
						img.setImageResource(R.drawable.ic_iclockoff);
					else if ("0".equals(pr.getImmobilizeID()))
						img.setImageResource(R.drawable.ic_iclockstart);
					break;
				}
			}
		}

		return vi;
	}

	/**
	 * An absent key yields "" instead of null.
	 */
	private static String text(HashMap<String, String> row, String key) {
		String value = row.get(key);
		return value == null ? "" : value;
	}

	public Filter getFilter() {
		return new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Swaps the backing list. getCount, getItem and getView now index the filtered
				// rows, and notifyDataSetChanged redraws the list.
				data = (ArrayList<HashMap<String, String>>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// A null or empty query restores the original list object itself, not a copy.
				if (constraint == null || constraint.length() == 0) {
					results.count = mOriginalValues.size();
					results.values = mOriginalValues;
					return results;
				}
				// case-insensitive match on the vehicle name
				String query = constraint.toString().toLowerCase();
				ArrayList<HashMap<String, String>> filtered = new ArrayList<HashMap<String, String>>();
				for (HashMap<String, String> row : mOriginalValues) {
					String name = row.get("name");
					// Rows with no name never match. For example, the query "ren" matches "Renault
					// Clio" but not "Peugeot".
					if (name != null && name.toLowerCase().contains(query))
						filtered.add(row);
				}
				Log.e("AdapterCar filter", query + " " + filtered.size());
				results.count = filtered.size();
				results.values = filtered;
				return results;
			}
		};
	}
}
