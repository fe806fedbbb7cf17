/*
 * Binds per-device rows, each a HashMap of string fields, to list_item views, and lets the list be
 * narrowed by device name. getView fills the text fields and colours the last-report date by its
 * age. It also picks a running or parked label from statusCode, shows a battery icon for GT710,
 * GT720 and TK10 devices, and sets a lock icon from the favorites kept by SessionManager.
 * getFilter searches a snapshot of the rows taken on its first pass and swaps the filtered list
 * into data, which getCount and getView then read. The parking and marche labels come from
 * RapportVit.mContext, so that static must be set before the adapter is built.
 */
package com.welrorex.mobile.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;
import com.welrorex.mobile.Sms;
import com.welrorex.mobile.reports.RapportVit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdapterReportvitesse extends BaseAdapter implements
		Filterable {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater = null;
	LinearLayout linearLayout2;
	private String accountID;
	SessionManager session;
	private Context context;
	/**
	 * Snapshot of the unfiltered rows, null until the first filter pass sets it to the list data
	 * held at that moment.
	 */
	ArrayList<HashMap<String, String>> mOriginalValues;
	/**
	 * Read once per adapter when it is created, and the constructor calls getResources on it, so a
	 * null RapportVit.mContext at that point makes construction throw.
	 */
	private RapportVit mmcontext = RapportVit.mContext;
	List<Sms> products;
	int cursor = 0;
	String parking;
	String marche;
	Animation animationlist;


	public AdapterReportvitesse(Activity a,
			ArrayList<HashMap<String, String>> d, Context context) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		session = new SessionManager(context);
		// Both labels are resolved once here and reused for every row in getView.
		parking = (String) mmcontext.getResources().getString(R.string.parking);
		marche = (String) mmcontext.getResources().getString(R.string.marche);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself, boxed, rather than the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	// create a view for each items in the list
	@SuppressWarnings("deprecation")
	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row keeps the visibility, colours and images of its previous bind, which is
		// why the branches below set them explicitly.
		if (convertView == null)
			vi = LayoutInflater.from(context).inflate(R.layout.list_item, null);
		TextView cid = (TextView) vi.findViewById(R.id.cid);
		TextView name = (TextView) vi.findViewById(R.id.name);
		TextView simPhoneNumber = (TextView) vi
				.findViewById(R.id.simPhoneNumber);
		TextView equipmentType = (TextView) vi.findViewById(R.id.imei);
		TextView departTempsText = (TextView) vi
				.findViewById(R.id.deviceCode);
		TextView speedtext = (TextView) vi
				.findViewById(R.id.statu);
		TextView odometer = (TextView) vi
				.findViewById(R.id.km);
		TextView battery = (TextView) vi.findViewById(R.id.battery);
		ImageView batteryimg = (ImageView) vi.findViewById(R.id.batterylevel);
		TextView date = (TextView) vi.findViewById(R.id.date);

		HashMap<String, String> song = new HashMap<String, String>();
		// Each row should carry "timestamp" as epoch seconds in decimal text. A missing or
		// non-numeric value skips the date colouring.
		song = data.get(position);
		// setting all values in listview
		cid.setText("" + song.get("cid"));
		// Concatenating with "" turns a missing key into the text "null" instead of passing null.
		name.setText("" + song.get("name"));
		simPhoneNumber.setText("" + song.get("simPhoneNumber"));
		equipmentType.setText("" + song.get("equipmentType"));
		departTempsText.setText("" + song.get("deviceCode"));
		speedtext.setText("" + song.get("adresse"));
		odometer.setText("" + song.get("odometerKM"));
		// Devices other than GT710 and GT720 hide the battery views here. TK10 passes this test
		// too, and the battery block below makes its views visible again when its level parses.
		if (!"GT710".equals(song.get("equipmentType"))
				&& !"GT720".equals(song.get("equipmentType"))) {
			battery.setVisibility(View.GONE);
			batteryimg.setVisibility(View.GONE);
			date.setVisibility(View.VISIBLE);
			date.setText("" + song.get("date"));
			// +24h
			try {
			// Current time in whole seconds minus the row's timestamp, so diff is the age of the
			// last report in seconds.
			long diff = TimeUnit.SECONDS
					.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS)
					- Long.parseLong(song.get("timestamp"));
			// 86400 s is 24 h. With now at 1,000,100,000 and timestamp 1,000,000,000 the diff is
			// 100,000, which is over the limit, so the date turns orange. A diff of 86,400 or less
			// shows green.
			if (diff > 86400) {
				date.setTextColor(Color.parseColor("#F46320"));
			} else if (diff <= 86400) {
				date.setTextColor(Color.parseColor("#2a5a07"));
			}
			} catch (NumberFormatException nfe) {
				Log.i("error :", "error");
			}
		}
		
		// Only the exact text "En marche" selects the running label with the green bar. Any other
		// status, including a different letter case, shows parking in blue. The row must carry
		// statusCode.
		if (song.get("statusCode").equals("En marche")){
			name.setTextColor(Color.parseColor("#353646"));
			name.setTypeface(name.getTypeface(), Typeface.BOLD_ITALIC);
			TextView statuImg = (TextView) vi.findViewById(R.id.imagestat);
			statuImg.setText(marche);
			Log.e("marche", " "+marche);
			ImageView bar = (ImageView) vi.findViewById(R.id.etatbar);
			statuImg.setBackgroundResource(R.color.barvert);
			bar.setBackgroundResource(R.drawable.barshapevert);
		}else{
			name.setTextColor(Color.parseColor("#353646"));
			name.setTypeface(name.getTypeface(), Typeface.BOLD_ITALIC);
			TextView statuImg = (TextView) vi.findViewById(R.id.imagestat);
			ImageView bar = (ImageView) vi.findViewById(R.id.etatbar);
			statuImg.setText(parking);
			Log.e("parking", " "+parking);
			statuImg.setBackgroundResource(R.color.barbleu);
			bar.setBackgroundResource(R.drawable.barshapebleu);
		}	

		// check level battery multi devices
		try {
			// Both parses run before the device check. An unparseable level or timestamp therefore
			// skips the whole battery block for any device type and leaves the views as set above.
			int percent = Integer.valueOf(song
					.get("lastBatteryLevel"));
			long diff = TimeUnit.SECONDS
					.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS)
					- Long.parseLong(song.get("timestamp"));
			if (song.get("equipmentType").equals("GT710")
					|| song.get("equipmentType").equals("GT720")
					|| song.get("equipmentType").equals("TK10")) {
				// Buckets are 80 and up for ic_bat100, 60-79 for ic_bat60, 40-59 for ic_bat30,
				// 10-39 for ic_bat10 and 0-9 for ic_bat5. A negative level matches none and
				// changes nothing. For example, 45 falls to ic_bat30.
				if (percent < 80 && percent >= 60) {
					batteryimg.setVisibility(View.VISIBLE);
					batteryimg.setImageResource(R.drawable.ic_bat60);
					battery.setVisibility(View.VISIBLE);
					battery.setText("" + song.get("lastBatteryLevel") + " %");
					date.setVisibility(View.VISIBLE);
					date.setText("" + song.get("date"));
					// Same 24-hour colouring as earlier, repeated here because GT710 and GT720
					// skip that first block.
					if (diff > 86400) {
						date.setTextColor(Color.parseColor("#F46320"));
					} else if (diff <= 86400) {
						date.setTextColor(Color.parseColor("#2a5a07"));
					}
				} else if (percent < 60 && percent >= 40) {
					batteryimg.setVisibility(View.VISIBLE);
					batteryimg.setImageResource(R.drawable.ic_bat30);
					battery.setVisibility(View.VISIBLE);
					battery.setText("" + song.get("lastBatteryLevel") + " %");
					date.setVisibility(View.VISIBLE);
					date.setText("" + song.get("date"));
					if (diff > 86400) {
						date.setTextColor(Color.parseColor("#F46320"));
					} else if (diff <= 86400) {
						date.setTextColor(Color.parseColor("#2a5a07"));
					}
				} else if (percent < 40 && percent >= 10) {
					batteryimg.setVisibility(View.VISIBLE);
					batteryimg.setImageResource(R.drawable.ic_bat10);
					battery.setVisibility(View.VISIBLE);
					battery.setText("" + song.get("lastBatteryLevel") + " %");
					date.setVisibility(View.VISIBLE);
					date.setText("" + song.get("date"));
					if (diff > 86400) {
						date.setTextColor(Color.parseColor("#F46320"));
					} else if (diff <= 86400) {
						date.setTextColor(Color.parseColor("#2a5a07"));
					}
				} else if (percent < 10 && percent >= 1) {
					batteryimg.setVisibility(View.VISIBLE);
					batteryimg.setImageResource(R.drawable.ic_bat5);
					battery.setVisibility(View.VISIBLE);
					battery.setText("" + song.get("lastBatteryLevel") + " %");
					date.setVisibility(View.VISIBLE);
					date.setText("" + song.get("date"));
					if (diff > 86400) {
						date.setTextColor(Color.parseColor("#F46320"));
					} else if (diff <= 86400) {
						date.setTextColor(Color.parseColor("#2a5a07"));
					}
				} else if (percent == 0) {
					batteryimg.setVisibility(View.VISIBLE);
					batteryimg.setImageResource(R.drawable.ic_bat5);
					battery.setVisibility(View.VISIBLE);
					battery.setText("" + song.get("lastBatteryLevel") + " %");
					date.setVisibility(View.VISIBLE);
					date.setText("" + song.get("date"));
					if (diff > 86400) {
						date.setTextColor(Color.parseColor("#F46320"));
					} else if (diff <= 86400) {
						date.setTextColor(Color.parseColor("#2a5a07"));
					}
				} else if (percent >= 80) {
					batteryimg.setVisibility(View.VISIBLE);
					batteryimg.setImageResource(R.drawable.ic_bat100);
					battery.setVisibility(View.VISIBLE);
					battery.setText("" + song.get("lastBatteryLevel") + " %");
					date.setVisibility(View.VISIBLE);
					date.setText("" + song.get("date"));
					if (diff > 86400) {
						date.setTextColor(Color.parseColor("#F46320"));
					} else if (diff <= 86400) {
						date.setTextColor(Color.parseColor("#2a5a07"));
					}
				}

			}
		} catch (NumberFormatException nfe) {
			Log.i("error :", "error");
		}
		ImageView smsImg = (ImageView) vi.findViewById(R.id.imagesms);
		// Favorites are fetched from the session on every bind.
		List<Sms> favorites = session.getFavorites(context);
		if (favorites != null) {
			Log.e("favorites size", " " + favorites.size());
			// The scan stops at the first favorite whose device ID equals this row's "cid" and
			// whose immobilize flag is "1" (lock off) or "0" (lock start). Any non-matching entry
			// before it sets the icon transparent. An empty list leaves the icon transparent.
			smsImg.setImageResource(android.R.color.transparent);
			for (Sms devID : favorites) {
				// check for equipement with status immobilisee
				if (devID.getDeviceID().equals(song.get("cid"))
						&& devID.getImmobilizeID().equals("1")) {
					smsImg.setImageResource(R.drawable.ic_iclockoff);
					break;
				} else if (devID.getDeviceID().equals(song.get("cid"))
						&& devID.getImmobilizeID().equals("0")) {
					smsImg.setImageResource(R.drawable.ic_iclockstart);
					break;
				} else {
					smsImg.setImageResource(android.R.color.transparent);
				}
			}
		} else {
			smsImg.setImageResource(android.R.color.transparent);
		}
		Typeface font = Typeface.createFromAsset(activity.getAssets(),
				"robotolight.ttf");
		linearLayout2 = (LinearLayout) vi.findViewById(R.id.linearLayout2);
		// Fades the row content in from transparent over 250 ms after a 100 ms delay, and
		// fill-after keeps it fully opaque. It replays each time a row is bound, including while
		// scrolling.
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(250); // fade-in duration
		anim.setFillAfter(true);
		anim.setStartOffset(100);
		linearLayout2.startAnimation(anim);

		return vi;
	}

	/**
	 * Looks only at the stored favorites. It returns true once any has immobilize ID "1", and
	 * false for a null or empty list or when none match.
	 */
	public boolean checkFavoriteItem(Sms products) {
		boolean check = false;
		List<Sms> favorites = session.getFavorites(context);
		if (favorites != null) {
			for (Sms sms : favorites) {
				if (sms.getImmobilizeID().equals("1")) {
					check = true;
					break;
				}
			}
		} else {
			check = false;
		}
		return check;
	}

	@Override
	public Filter getFilter() {
		Filter localSearch = new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// Runs on the UI thread. Replacing data changes what getCount and getView see, and
				// notifyDataSetChanged then redraws the list.
				data = (ArrayList<HashMap<String, String>>) results.values;
				notifyDataSetChanged();

			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults oReturn = new FilterResults();
				ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
				// The first pass keeps the list data held at that time. Later passes search this
				// snapshot, not the previous filtered result, so widening a query brings rows
				// back.
				if (mOriginalValues == null) {
					mOriginalValues = data;
				}
				for (int i = 0; i < data.size(); i++) {

				}

				if (constraint != null && constraint.length() != 0) {

					// Both the query and each name are lowercased, so matching ignores case: "van"
					// matches "Red VAN 2".
					constraint = constraint.toString().toLowerCase();

					for (int i = 0; i < mOriginalValues.size(); i++) {

						HashMap<String, String> nSearch = mOriginalValues.get(i);

						String compareValue = nSearch.get("name").toLowerCase();

						if (compareValue.contains(constraint.toString())) {

							results.add(nSearch);

						}

					}

					oReturn.count = results.size();
					oReturn.values = results;

				} else {
					// A null or empty query restores the full snapshot.
					oReturn.count = mOriginalValues.size();
					oReturn.values = mOriginalValues;
				}

				return oReturn;
			}
		};
		return localSearch;
	}

}
