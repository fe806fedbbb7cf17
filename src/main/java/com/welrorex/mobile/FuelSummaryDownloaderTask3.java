/*
 * Fetches a fuel-consumption archive for each vehicle in a caller-supplied list, one GET request
 * per entry on a background thread, and writes summary strings back into that entry's map. For
 * each vehicle it also builds a map of per-record chart series and appends it, or null, to a
 * parallel list so indices stay aligned with the vehicle list. After each vehicle the adapter is
 * refreshed on the main thread. Totals across vehicles accumulate in fields and give an overall
 * average once the task completes. Both lists are mutated in place from the background thread.
 */
package com.welrorex.mobile;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.welrorex.mobile.adapter.TempAdapter;
import com.welrorex.mobile.json.JSONParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.LineChartData;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuelSummaryDownloaderTask3 extends AsyncTask<String, String, String> {

	/**
	 * Caller's vehicle list; each map must carry a "cid" key and receives the computed display
	 * strings under keys such as "distancekm", "carburantL" and "moyenLKM".
	 */
	private ArrayList<HashMap<String, String>> data;
	/**
	 * One entry is appended per vehicle processed, in the same order as data, so index i matches
	 * data index i only if the caller passes it empty.
	 */
	private ArrayList<HashMap<String, ArrayList<String>>> dataGraph;
	TempAdapter adapter;
	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_ARCHIVE = "archive";
	private LineChartData lineData;
	Context context;
	TextView textViewTotalCons, textViewTotalDist, textViewMoyenTotal;

	String dateDebut, dateFin;

	/**
	 * Sums only over vehicles whose consumption and distance were both positive; read in
	 * onPostExecute for the overall average.
	 */
	int totalCons = 0;
	double totalDist = 0, moyenTotal = 0;

	private ArrayList<String> graphTimeValues;
	private ArrayList<String> graphSpeedValues;
	private ArrayList<String> graphTemparatureValues;
	private ArrayList<String> graphTemparaturemoniteurValues;
	private ArrayList<String> graphRotationValues;
	private ArrayList<String> graphConsumptionValues;
	private ArrayList<String> graphConsumptionLitresValues;
	private ArrayList<String> graphFuelValues;

	// JSON parser class
	JSONParser jParser = new JSONParser();

	String serverType;
	// Session Manager Class
	SessionManager session;

	String accountID;

	public FuelSummaryDownloaderTask3(Context context,
			ArrayList<HashMap<String, String>> data, TempAdapter adapter,
			ArrayList<HashMap<String, ArrayList<String>>> dataGraph,
			TextView textViewTotalCons, TextView textViewTotalDist,
			TextView textViewMoyenTotal, String dateDebut, String dateFin) {

		this.context = context;

		this.textViewTotalCons = textViewTotalCons;
		this.textViewTotalDist = textViewTotalDist;
		this.textViewMoyenTotal = textViewMoyenTotal;
		this.dateDebut = dateDebut;
		this.dateFin = dateFin;

		this.data = data;
		this.adapter = adapter;
		this.dataGraph = dataGraph;

		// Session class instance
		session = new SessionManager(context);

	}

	/**
	 * Vehicles are handled one after another; a JSON error on one vehicle is caught inside its
	 * iteration, so the loop moves on to the next.
	 */
	protected String doInBackground(String... args) {

		session.getServerName();

		// get user data from session
		HashMap<String, String> user1 = session.getUserDetails();

		// accountID is only set when logged in; otherwise it stays null for a new task and that is
		// what goes into the request parameters.
		if (session.isLoggedIn()) {
			// get accountID
			accountID = user1.get("accountID");
		}

		serverType = user1.get("server");

		for (int i = 0; i < data.size(); i++) {

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("dateDebut", dateDebut));
			params.add(new BasicNameValuePair("dateFin", dateFin));
			params.add(new BasicNameValuePair("CID", data.get(i).get("cid")));
			params.add(new BasicNameValuePair("accountID", accountID));

			// getting JSON string from URL
			Log.e("dateDebut", " " + dateDebut);
			Log.e("dateFin", " " + dateFin);
			JSONObject json;
			json = new JSONObject();
			json = jParser
					.makeHttpRequest(
							"https://" + serverType
									+ "-app.tracker.example/mobile/get_archive_consommation.php",
							"GET", params);

			// Per-vehicle results are reset on each iteration, so a vehicle whose request fails
			// contributes nothing to the totals below.
			String moyenLitreHeure = "", distance = "";

			int fuelLevel = 0, coolantTemp = 0, thermoAverage0 = 0, thermoAverage1 = 0;
			double fuelRemain = 0;

			int fuelTotal = 0;
			int fuelTotall = 0;
			int consumption = 0;
			double distancekm = 0;
			double moyenLKM = 0;

			// Lets the check after the catch tell whether this iteration already appended a graph
			// entry.
			int graphSizeBefore = dataGraph.size();
			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				if (success == 1) {

					// Getting Array of records
					JSONArray archive = json.getJSONArray(TAG_ARCHIVE);
					if (archive != null && archive.length() > 0) {

						// first non-zero fuel counter reading
						for (int u = 0; u < archive.length(); u++) {
							JSONObject c = archive.getJSONObject(u);
							if (c.getInt("fuelTotal") > 0) {
								fuelTotal = c.getInt("fuelTotal");
								break;
							}

						}

						// last non-zero readings (the first record is never checked)
						for (int j = archive.length() - 1; j > 0; j--) {
							JSONObject c = archive.getJSONObject(j);
							if (c.getInt("fuelTotal") > 0) {
								fuelTotall = c.getInt("fuelTotal");
								break;
							}

						}

						for (int j = archive.length() - 1; j > 0; j--) {
							JSONObject c = archive.getJSONObject(j);
							if (c.getInt("coolantTemp") > 0) {
								coolantTemp = c.getInt("coolantTemp");
								break;
							}

						}

						for (int j = archive.length() - 1; j > 0; j--) {
							JSONObject c = archive.getJSONObject(j);
							if (c.getInt("thermoAverage0") > 0) {
								thermoAverage0 = c.getInt("thermoAverage0");
								break;
							}

						}

						for (int j = archive.length() - 1; j > 0; j--) {
							JSONObject c = archive.getJSONObject(j);
							if (c.getInt("thermoAverage1") > 0) {
								thermoAverage1 = c.getInt("thermoAverage1");
								break;
							}

						}
						// The level is scaled by 100 and truncated to a whole percent, e.g. 0.456
						// becomes 45.6 and then 45.
						for (int j = archive.length() - 1; j > 0; j--) {
							JSONObject c = archive.getJSONObject(j);
							if (Double.valueOf(c.getDouble("fuelLevel") * 100)
									.intValue() > 0) {
								fuelLevel = Double
										.valueOf(c.getDouble("fuelLevel") * 100)
										.intValue();
								break;
							}

						}

						for (int j = archive.length() - 1; j > 0; j--) {
							JSONObject c = archive.getJSONObject(j);
							if (c.getDouble("fuelRemain") > 0) {
								fuelRemain = c.getDouble("fuelRemain");
								break;
							}

						}

						JSONObject firstRecord = archive.getJSONObject(0);

						JSONObject lastRecord = archive.getJSONObject(archive
								.length() - 1);

						// getting consumption
						if (fuelTotall > 0 && fuelTotal > 0) {
							consumption = fuelTotall - fuelTotal;
						}

						// Distance uses only the literal first and last records, not the first or
						// last non-zero ones, so a zero odometer at either end leaves distance at
						// 0.
						if (lastRecord.getInt("odometerKM") > 0
								&& firstRecord.getInt("odometerKM") > 0) {
							distancekm = lastRecord.getDouble("odometerKM")
									- firstRecord.getDouble("odometerKM");
						}

						// getting distance
						distance = String.format("%.1f", distancekm) + " " + "km";

						// Guarded so a zero distance leaves the ratio at 0 instead of dividing by
						// zero; e.g. 60 litres over 400 km gives 6000 / 400 = 15.0, the int
						// product being widened to double by the division.
						if (distancekm != 0) {
							moyenLKM = consumption * 100 / distancekm;
						}

						// String.format uses the default locale, so the decimal separator may be a
						// comma.
						moyenLitreHeure = String.format("%.1f", moyenLKM) + " "
								+ "%";

						data.get(i).put("distancekm", distance);

						data.get(i).put("carburantL", consumption + " " + "L");

						data.get(i).put("moyenLKM", moyenLitreHeure);

						data.get(i).put("fuelLevel", fuelLevel + " %");

						data.get(i).put("fuelRemain", (int) fuelRemain + " L");

						data.get(i).put("coolantTemp", coolantTemp + " °C");

						data.get(i).put("thermoAverage0", thermoAverage0 + " °C");

						data.get(i).put("thermoAverage1", thermoAverage1 + " °C");

						// Fresh lists per vehicle, so each graph map holds its own series rather
						// than sharing the previous vehicle's lists.
						graphTimeValues = new ArrayList<String>();
						graphSpeedValues = new ArrayList<String>();
						graphTemparatureValues = new ArrayList<String>();
						graphTemparaturemoniteurValues = new ArrayList<String>();
						graphRotationValues = new ArrayList<String>();
						graphConsumptionValues = new ArrayList<String>();
						graphConsumptionLitresValues = new ArrayList<String>();
						graphFuelValues = new ArrayList<String>();

						// Every record becomes one point in each series, so all eight series have
						// equal length and line up with the time labels.
						for (int i1 = 0; i1 < archive.length(); i1++) {
							JSONObject c = archive.getJSONObject(i1);

							String recordDate = c.getString("date");

							// A string that cannot be parsed leaves the current time, so the point
							// gets the time the task ran.
							SimpleDateFormat dateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
							Date dateCollectedRecord = new Date();

							try {
								dateCollectedRecord = dateFormat.parse(recordDate);

							} catch (ParseException e) {
								e.printStackTrace();
							}

							// Only hours and minutes are kept as the axis label, so records from
							// different days in the range can share a label.
							SimpleDateFormat dateFormat2 = new SimpleDateFormat(
									"HH:mm", Locale.getDefault());
							String recordTime = dateFormat2
									.format(dateCollectedRecord);

							int vitesse = c.getInt("speedKPH");
							int rotation = c.getInt("engineRpm");
							int temperaturemoniteur = c.getInt("coolantTemp");
							double temparature = c.getDouble("thermoAverage0");
							int consommation = (Double.valueOf(
									c.getDouble("fuelLevel") * 100).intValue());
							double consommationLitres = c.getDouble("fuelRemain");

							// Fuel used since the period start: current counter minus the first
							// non-zero counter, kept only when positive and always 0 for the first
							// point; e.g. counters 1200 then 1215 give 15.
							int fuelConsumption = 0;
							if (i1 > 0) {
								if (c.getInt("fuelTotal") - fuelTotal > 0) {
									fuelConsumption = c.getInt("fuelTotal")
											- fuelTotal;
								}
							}

							graphTimeValues.add(recordTime);

							// Negative readings are stored as "0", so no series holds a negative
							// value.
							graphSpeedValues.add((vitesse >= 0 ? ""
									+ vitesse + ""
									: "0"));

							graphTemparatureValues
									.add((temperaturemoniteur >= 0 ? ""
											+ temperaturemoniteur + ""
											: "0"));

							graphTemparaturemoniteurValues
									.add((temparature >= 0 ? ""
											+ temparature + "" : "0.0"));

							graphRotationValues.add((rotation >= 0 ? ""
									+ rotation + "" : "0"));

							graphConsumptionValues.add((consommation >= 0 ? ""
									+ consommation + "" : "0"));

							graphConsumptionLitresValues
									.add((consommationLitres >= 0 ? ""
											+ consommationLitres + "" : "0"));

							graphFuelValues.add((fuelConsumption >= 0 ? ""
									+ fuelConsumption + "" : "0"));

						}

						HashMap<String, ArrayList<String>> hashMap = new HashMap<String, ArrayList<String>>();

						hashMap.put("time", graphTimeValues);
						hashMap.put("speed", graphSpeedValues);
						hashMap.put("rotation", graphRotationValues);
						hashMap.put("consumption", graphConsumptionValues);
						hashMap.put("fuelRemain", graphConsumptionLitresValues);
						hashMap.put("temperature", graphTemparatureValues);
						hashMap.put("temperaturemoniteur",
								graphTemparaturemoniteurValues);
						hashMap.put("fuel", graphFuelValues);

						// dataGraph gets one entry per vehicle, either a map or null. A failed
						// request or a JSON error adds null after the catch, so entries line up
						// with data by index.
						dataGraph.add(hashMap);
					} else {
						data.get(i).put("distancekm", "...");
						data.get(i).put("carburantL", "...");
						data.get(i).put("moyenLKM", "...");
						dataGraph.add(null);
					}

				} else {
					Log.e("message", "rien");

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (dataGraph.size() == graphSizeBefore) {
				dataGraph.add(null);
			}

			// Only vehicles with positive consumption and distance feed the totals, so a counter
			// that went down or a missing odometer does not skew the overall average.
			if (consumption > 0 && distancekm > 0) {

				totalCons += consumption;
				totalDist += distancekm;

			}

			// The adapter must be notified on the UI thread, so the refresh is posted to the main
			// looper after each vehicle, letting rows update as they are filled in.
			new Handler(context.getMainLooper()).post(new Runnable() {
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}

		return null;
	}

	/**
	 * Nothing happens after cancellation; otherwise the overall average is total litres × 100 /
	 * total km when distance is non-zero, e.g. 120 L over 1000 km gives 12.0, and the list is
	 * refreshed once more.
	 */
	protected void onPostExecute(String result) {

		if (isCancelled()) {
		} else {

			if (totalDist != 0) {
				moyenTotal = totalCons * 100 / totalDist;
			}

			String moyen = String.format("%.1f", moyenTotal);
			String dist = String.format("%.1f", totalDist);

			adapter.notifyDataSetChanged();
		}
	}
}
