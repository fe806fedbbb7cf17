/*
 * Works in the background through every car row in data. For each car it fetches the records since
 * the start of today from the GPS service using the session's API key. It turns them into a
 * fuel-level series, a displayed level and a "normal" flag, deriving consumption from odometer and
 * fuel differences carried across records in the distance, distanceParc and niveau fields. Each
 * car's result is posted to the main thread, which updates the row, appends to dataGraph and may
 * refresh the adapter.
 */
package com.welrorex.mobile;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.welrorex.mobile.adapter.AdapterCar;
import com.welrorex.mobile.json.JSONArrayParserConsumption;
import com.welrorex.mobile.reports.ReservoirValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservoirDownloaderTask extends AsyncTask <String, String, String> {
	SessionManager session;
	// Creating JSON Parser object
	JSONArrayParserConsumption jParserArray = new JSONArrayParserConsumption();
	private static String url_all_carsReservoir = "https://gps.fleet.example/mw/gps";
	private ArrayList<HashMap<String, String>> data;
	private ArrayList<ReservoirValue> reservoirValues;
	private ArrayList<ArrayList<ReservoirValue>> dataGraph;

	Context context;
	AdapterCar adapter;
	/**
	 * distance is reset for each car at the top of the loop, while distanceParc and niveau are
	 * reset only for records after the first.
	 */
	double distance = 0.0, distanceParc = 0.0;
	double niveau = 0.0;

	public ReservoirDownloaderTask(Context context, ArrayList<HashMap<String, String>> data, ArrayList<ArrayList<ReservoirValue>> dataGraph, AdapterCar adapter) {
		this.context = context;
		this.data = data;
		this.dataGraph = dataGraph;
		this.adapter = adapter;

		session = new SessionManager(context);
	}

	// Downloader magic happens here
	@Override
	protected String doInBackground(String... params0) {

		for (int i = 0; i < data.size(); i++) {
			// Defaults kept when no array comes back or the array is empty.
			String fuellvl = "...";
			String isNonZero = "true";
			distance = 0.0;
			reservoirValues = new ArrayList<>();
			Calendar now = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			String nowTime = sdf.format(now.getTime());
			// The date in yyyy-MM-dd form followed by "T00:00:01", one second after local
			// midnight.
			nowTime = nowTime.concat("T00:00:01");

			// get API key
			HashMap<String, String> apiKey = session.getAPIKey();
			String key = apiKey.get("apikey");

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("key", key));
			params.add(new BasicNameValuePair("from_date", nowTime));

			String url_select_last_records_cars_reservoir = url_all_carsReservoir + "/" + data.get(i).get("cid") + "/record/96";
			// The parser returns an Object: a JSONArray of records, a JSONObject on error, or
			// anything else, which leaves the defaults in place.
			Object json = jParserArray.makeHttpRequest(url_select_last_records_cars_reservoir, "GET", params); // getting JSON string from URL

			double disInt = 0, IsMinus = 0;

			if (json instanceof JSONArray) {
				JSONArray contacts = (JSONArray) json;

				if (contacts != null && contacts.length() > 0) {
					try {
						// The last element's FUELLVL becomes the level shown for this car.
						JSONObject result = contacts.getJSONObject(contacts.length() - 1);

						fuellvl = result.getString("FUELLVL") + " %";

						// adding record reservoir to a collection
						reservoirValues = new ArrayList<>();

						Log.i("car :", "" + result.getString("gps_id"));

						try {
							for (int j = 0; j < contacts.length(); j++) {
								JSONObject record = contacts.getJSONObject(j);
								String dateNow = record.getString("TIMESTAMP");
								SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
								// falls back to the current time when the timestamp can't be parsed
								Date date = new Date();

								try {

									date = format.parse(dateNow);
								} catch (ParseException e) {
									e.printStackTrace();
								}

								// A missing or non-numeric field throws JSONException, which ends
								// this car's loop; records already added stay in the series.
								double fuelLevel = record.getDouble("FUELLVL");
								double odometren = 0;

								// the first record keeps the level and distance left from the previous one
								if (j > 0) {
									distanceParc = 0;
									niveau = 0;

									JSONObject recordminus = contacts.getJSONObject(j - 1);

									disInt = record.getInt("VEHDIST") - recordminus.getInt("VEHDIST");
									IsMinus = recordminus.getDouble("FUELLVL") - record.getDouble("FUELLVL");
									niveau = IsMinus;

									Log.i("disInt :", "" + disInt);
									Log.i("niveauI-1 :", "" + recordminus.getDouble("FUELLVL"));
									Log.i("niveauI :", "" + record.getDouble("FUELLVL"));
									Log.i("niveau :", "" + niveau);

									// Trace: a 60 to 50 drop gives niveau 10. With disInt 120 and
									// nothing pending, odometren is 120 / 10 = 12 and distanceParc
									// is 120, then distance is cleared. A change above -10 and up
									// to 0 only adds disInt, so the next drop divides the combined
									// distance. A rise of 10 or more clears distance.
									if (niveau > 0) {
										distance = distance + disInt;
										odometren = distance / niveau;
										Log.i("moyen :", "" + distance / niveau);
										distanceParc = disInt;
										distance = 0;
									} else if (niveau > -10) {
										distance = distance + disInt;
									} else {
										distance = 0;
									}

									Log.i("+++++++", "+++++++++++");
								}

								// Once any record has a ratio between 0 and 100 and a drop above
								// 10, the car is flagged "false" for the rest of its records.
								if (odometren < 100 && odometren > 0 && niveau > 10) {
									isNonZero = "false";
								}

								// niveau is rounded to two decimals; odometren stays 0 for the
								// first record.
								ReservoirValue reservoirValue = new ReservoirValue(date.getTime(), fuelLevel, odometren, distanceParc, round(niveau, 2));
								reservoirValues.add(reservoirValue);

							}

						} catch (JSONException e) {
							Log.i("Message :", "Odometre background errer");
						}
					} catch (JSONException e) {
						Log.i("Message :", "Odometre background errer");
					}
				}

			} else if (json instanceof JSONObject) {// ......... error message
				JSONObject result = (JSONObject) json;
				Log.i("Message :", "the record 96 does not exist :" + result);
			}

			// Final copies are needed because the runnable runs later on the main thread, after
			// the loop has moved on.
			final HashMap<String, String> row = data.get(i);
			final String level = fuellvl;
			final String normal = isNonZero;

			// If this car had no records, an empty list is added.
			final ArrayList<ReservoirValue> series = reservoirValues;

			// Only cars at indexes 0 to 10 refresh the adapter as they arrive; the rest wait for
			// onPostExecute.
			final boolean refresh = i <= 10;
			Handler mainHandler = new Handler(context.getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					row.put("odometerKM", level);
					row.put("normal", normal);
					// One series per car, appended in loop order because posts to the same Handler
					// run in the order they were posted.
					dataGraph.add(series);
					if (refresh) {
						adapter.notifyDataSetChanged();
					}
				}
			};
			mainHandler.post(myRunnable);
		}

		return null;
	}

	// After completing background task
	@Override
	protected void onPostExecute(String odometer) {
		isCancelled();

		adapter.notifyDataSetChanged();
	}

	/**
	 * Scales by 10^places, rounds to the nearest long and scales back. For example, 3.14159 with
	 * places 2 becomes 314.159, then 314, then 3.14. Negative places throw.
	 */
	public static double round(double value, int places) {
		if (places < 0) {
			throw new IllegalArgumentException();
		}

		long factor = (long) Math.pow(10, places);
		value = value * factor;
		long tmp = Math.round(value);
		return (double) tmp / factor;
	}
}
