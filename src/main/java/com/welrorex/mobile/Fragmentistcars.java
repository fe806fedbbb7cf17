/*
 * Shows the vehicles of the logged-in account as a searchable list and opens a start/stop report
 * for the vehicle that is tapped. onCreateView reads the account, user, server and token from the
 * session into fields, then starts LoadAllCars. That task fills carsList on a worker thread with
 * one string map per vehicle, taken from the fleet server and, for the "gps" server, also from a
 * second GPS source. onPostExecute then builds AdaptercarReport over carsList, hands both to
 * DownloaderTask3 and puts the row count in the action bar title. The search box filters through
 * adapterCar, which is assigned only once loading has finished.
 */
package com.welrorex.mobile;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welrorex.mobile.adapter.AdaptercarReport;
import com.welrorex.mobile.json.JSONArrayParser;
import com.welrorex.mobile.json.JSONParser;
import com.welrorex.mobile.reports.ReportStartStop;
import com.welrorex.mobile.reports.ReservoirValue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragmentistcars extends Fragment {
	/**
	 * These tags serve twice: as field names read from each car object in the fleet JSON, and as
	 * keys of the row maps put in carsList for the adapter, so renaming one changes both.
	 */
	public static final String TAG_CARS = "cars";

	public static final String TAG_CID = "cid";
	public static final String TAG_SIMPHONENUMBER = "simPhoneNumber";
	public static final String TAG_NAME = "name";
	public static final String TAG_STATU = "statusCode";
	public static final String TAG_ODOMETERKM = "odometerKM";
	public static final String TAG_CONSOMNORMAL = "normal";
	public static final String TAG_LATITUDE = "latitude";
	public static final String TAG_LONGITUDE = "longitude";
	public static final String TAG_LOGIN = "accountID";
	public static final String TAG_IMEI = "imeiNumber";
	public static final String TAG_DEVICECODE = "deviceCode";
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_SPEEDKPH = "speedKPH";
	public static final String TAG_TIMESTAMP = "timestamp";
	private static final String TAG_DATE = "date";
	private static final int PERMISSION_SEND_SMS = 1;
	// Progress Dialog
	private ProgressDialog pDialog;
	// Tableau JSON
	JSONParser jParser = new JSONParser();
	/**
	 * Holds the most recently parsed car array. Each success branch reassigns it.
	 */
	JSONArray cars = null;
	/**
	 * Rows are appended on the worker thread and never removed. The list is recreated in
	 * onCreateView, so a rebuilt view does not keep rows from an earlier load.
	 */
	ArrayList<HashMap<String, String>> carsList;
	public ArrayList<ArrayList<ReservoirValue>> carsListReservoirGraph;
	private MenuItem refreshMenuItem;

	String name, p;
	String token;
	String accountID, userID;
	String imei, urlReverse;
	String app_version;
	ListView lv;
	String devicecode;
	EditText inputSearch;
	SessionManager session;
	String simNumber;
	SimpleAdapter adapter;
	String serverType;
	/**
	 * Set in onCreate, so it always refers to the most recently created instance of this fragment.
	 */
	public static Fragmentistcars mContext;
	AdaptercarReport adapterCar;

	int textlength = 0;
	/**
	 * Both GPS endpoints are queried with the same key parameter. doInBackground pairs their
	 * responses by top-level key, taking id, engine state and position from this one and alias and
	 * phone from the other.
	 */
	private static String url_all_cars3 = "https://gps.fleetapi.example/mw/fleet/hello";
	private static String url_all_cars3Name = "https://gps.fleetapi.example/mw/gps";

	JSONArrayParser jParserArray = new JSONArrayParser();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this call, onCreateOptionsMenu is never invoked and the search view is never set
		// up.
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.fragment_fragmentistcars,
				container, false);
		session = new SessionManager(getActivity().getApplicationContext());
		// checkLogin() returning true finishes the host activity, and this method returns the view
		// without loading cars.
		if (session.checkLogin()) {
			getActivity().finish();
			return rootView;
		}
		HashMap<String, String> user = session.getUserDetails();
		// When the session is not logged in, these fields stay null and are still sent as request
		// parameters.
		if (session.isLoggedIn()) {

			accountID = user.get("accountID");
			userID = user.get("userID");
			serverType = user.get("server");
			token = user.get("firebaseid");
		}

		// App version :
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		// Falls back to 243 when no app version has been stored.
		int app_version_int = settings.getInt("app_version", 243);
		app_version = String.valueOf(app_version_int);

		session.getServerName();
		// Built from the session's server entry and passed to DownloaderTask3 once loading
		// completes.
		urlReverse = "https://" + serverType
				+ "-app.fleetapi.example/fleetMobile/reverse.php";

		((AppCompatActivity) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);

		carsList = new ArrayList<HashMap<String, String>>();
		carsListReservoirGraph = new ArrayList<ArrayList<ReservoirValue>>();

		// lv is assigned below before this method returns, and onPostExecute, which uses it, runs
		// later on the main thread.
		new LoadAllCars().execute();

		lv = (ListView) rootView.findViewById(R.id.listcar);

		lv.setDivider(null);

		lv.setTextFilterEnabled(true);

		// The id and name are read from the tapped row's own views, not from carsList, so the
		// lookup follows what is displayed even after filtering has changed the positions.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// getting values from selected ListItem
				String idm = ((TextView) view.findViewById(R.id.cid)).getText()
						.toString();
				name = ((TextView) view.findViewById(R.id.name)).getText()
						.toString();

				Intent report = new Intent(getActivity()
						.getApplicationContext(), ReportStartStop.class);
				// sending data to new activity
				report.putExtra("deviceID", idm);
				report.putExtra("name", name);
				report.putExtra("accountID", accountID);
				Log.d("name", name + "");
				// Request code 100 identifies this report launch in any result sent back.
				startActivityForResult(report, 100);

			}
		});

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.list_car_command, menu);

		SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(menu.findItem(R.id.action_search));

		// Each keystroke filters the adapter. Returning true on submit marks the query as handled
		// by this listener.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {

				adapterCar.getFilter().filter(newText);
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;

			}
		});
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_search:
			return true;
		// Relaunches the host activity's own class with FLAG_ACTIVITY_CLEAR_TOP, clearing any
		// activities above its existing instance in the task.
		case android.R.id.home:
			Intent upIntent = new Intent(getActivity(),
					getActivity().getClass());
			upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(upIntent);
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroyView() {
		// The progress dialog is attached to the activity window, so it is dismissed here if the
		// view goes away while loading is still running.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		super.onDestroyView();
	}

	/**
	 * None of the AsyncTask type parameters carry data. Input comes from the fragment's fields and
	 * output goes into carsList.
	 */
	class LoadAllCars extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so it stays visible until onPostExecute or onDestroyView dismisses
			// it.
			pDialog = new ProgressDialog(getActivity());

			String pDialogString = getResources().getString(R.string.chargement);
			pDialog.setMessage(pDialogString);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting All cars from url
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("accountID", accountID));
			params.add(new BasicNameValuePair("userID", userID));
			params.add(new BasicNameValuePair("firebase_id_token", token));
			params.add(new BasicNameValuePair("app_version", app_version));

			// Only the "server" entry is used, after the fleet rows are parsed, to decide whether
			// GPS rows are added.
			HashMap<String, String> server = session.getServerName();

			String urlFleet = "https://" + serverType
					+ "-app.fleetapi.example/fleetMobile/get_all_cars2.php";

			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(urlFleet, "GET", params);

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt("success");

				if (success == 1) {
					// cars found
					cars = json.getJSONArray(TAG_CARS);

					// getString throws for any missing key. That ends the loop but keeps the rows
					// already added, and execution still reaches the GPS section.
					for (int i = 0; i < cars.length(); i++) {

						JSONObject c = cars.getJSONObject(i);

						// Storing each json item in variable
						String cid = c.getString(TAG_CID);

						String name = c.getString(TAG_NAME);

						String p = c.getString(TAG_SIMPHONENUMBER);

						String statut = c.getString(TAG_STATU);

						String odometer = c.getString(TAG_ODOMETERKM);

						String latitude = c.getString(TAG_LATITUDE);

						String longitude = c.getString(TAG_LONGITUDE);

						String imei = c.getString(TAG_IMEI);

						String device = c.getString(TAG_DEVICECODE);
						String timestamp = c.getString(TAG_TIMESTAMP);

						// The value is discarded. Its only effect is that a car without a date
						// field throws and stops the loop.
						c.getString(TAG_DATE);

						String dateF = "";
						// A "0" timestamp shows a single space as its date. Any other value is
						// taken as seconds and multiplied by 1000, so "90" becomes 90000 ms. A
						// non-numeric value throws NumberFormatException.
						if (timestamp.equals("0")) {
							dateF = " ";
							Log.e(" timestamp0 ", " ");
						} else {
							long MiliTimestamp = Long.parseLong(timestamp) * 1000;// to millis
							dateF = getDate(MiliTimestamp);

							Log.e(" timestamp1 ", dateF + "");
						}

						double odo = Double.parseDouble(odometer);

						// The cast truncates toward zero, so 12345.9 km displays as "12345 km". A
						// non-numeric odometer throws NumberFormatException, which ends the loop
						// like a JSONException.
						int intOdo = (int) odo;

						String data = intOdo + " km";

						HashMap<String, String> map = new HashMap<String, String>();

						// / check if the car is running (off or on)
						if (statut.equals("61713") || statut.equals("61714")
								|| statut.equals("62496")
								|| statut.equals("61968")
								|| statut.equals("62000")
								|| statut.equals("61971")
								|| statut.equals("62003")) {

							map.put(TAG_STATU, "En marche");
						} else if (statut.equals("61472")
								|| statut.equals("61715")
								|| statut.equals("62528"))

						{
							map.put(TAG_STATU, "Moteur arr\u00e9t\u00e9");
						} else {
							map.put(TAG_STATU, "En park");
						}

						map.put(TAG_CID, cid);
						map.put(TAG_NAME, name);
						map.put(TAG_SIMPHONENUMBER, p);
						map.put(TAG_ODOMETERKM, data);

						// ajout Latitude et Longitude
						map.put(TAG_LATITUDE, latitude);
						map.put(TAG_LONGITUDE, longitude);
						// Fleet rows start with "..." as their address, while GPS rows start with
						// an empty string.
						map.put("adresse", "...");// Default
						map.put(TAG_CONSOMNORMAL, "true");

						map.put(TAG_IMEI, imei);
						map.put(TAG_DEVICECODE, device);
						map.put(TAG_TIMESTAMP, timestamp);
						map.put(TAG_DATE, dateF);

						// adding HashList to ArrayList
						carsList.add(map);

					}
				} else if (success == 0) {
					// Building Parameters
					List<NameValuePair> params1 = new ArrayList<NameValuePair>();
					params1.add(new BasicNameValuePair("accountID", accountID));
					params1.add(new BasicNameValuePair("userID", ""));
					params1.add(new BasicNameValuePair("firebase_id_token",
							token));
					params1.add(new BasicNameValuePair("app_version",
							app_version));

					json = jParser
							.makeHttpRequest(
									"https://" + serverType
											+ "-app.fleetapi.example"
											+ "/fleetMobile/get_all_cars2.php",
									"GET", params1);

					// A null response yields an empty array, so this branch then adds no rows.
					cars = json == null ? new JSONArray() : json.getJSONArray(TAG_CARS);

					// Repeats the parsing of the success == 1 branch, so any change to the row
					// format must be made in both places.
					for (int i = 0; i < cars.length(); i++) {
						JSONObject c = cars.getJSONObject(i);

						// Storing each json item in variable
						String cid = c.getString(TAG_CID);

						String name = c.getString(TAG_NAME);

						String p = c.getString(TAG_SIMPHONENUMBER);

						String statut = c.getString(TAG_STATU);

						String odometer = c.getString(TAG_ODOMETERKM);

						String latitude = c.getString(TAG_LATITUDE);

						String longitude = c.getString(TAG_LONGITUDE);

						String imei = c.getString(TAG_IMEI);

						String device = c.getString(TAG_DEVICECODE);
						String timestamp = c.getString(TAG_TIMESTAMP);

						c.getString(TAG_DATE);

						String dateF = "";
						if (timestamp.equals("0")) {
							dateF = " ";
							Log.e(" timestamp0 ", " ");
						} else {
							long MiliTimestamp = Long.parseLong(timestamp) * 1000;// to millis
							dateF = getDate(MiliTimestamp);

							Log.e(" timestamp1 ", dateF + "");
						}

						double odo = Double.parseDouble(odometer);

						int intOdo = (int) odo;

						String data = intOdo + " km";

						HashMap<String, String> map = new HashMap<String, String>();

						// / check if the car is running (off or on)
						if (statut.equals("61713") || statut.equals("61714")
								|| statut.equals("62496")
								|| statut.equals("61968")
								|| statut.equals("62000")
								|| statut.equals("61971")
								|| statut.equals("62003")) {

							map.put(TAG_STATU, "En marche");
						} else if (statut.equals("61472")
								|| statut.equals("61715")
								|| statut.equals("62528"))

						{
							map.put(TAG_STATU, "Moteur arr\u00e9t\u00e9");
						} else {
							map.put(TAG_STATU, "En park");
						}

						map.put(TAG_CID, cid);
						map.put(TAG_NAME, name);
						map.put(TAG_SIMPHONENUMBER, p);
						map.put(TAG_ODOMETERKM, data);

						// ajout Latitude et Longitude
						map.put(TAG_LATITUDE, latitude);
						map.put(TAG_LONGITUDE, longitude);
						map.put("adresse", "...");// Default
						map.put(TAG_CONSOMNORMAL, "true");

						map.put(TAG_IMEI, imei);
						map.put(TAG_DEVICECODE, device);
						map.put(TAG_TIMESTAMP, timestamp);
						map.put(TAG_DATE, dateF);

						// adding HashList to ArrayList
						carsList.add(map);

					}
				} else {
					// No cars found
					Log.i("Message :", "rien");

				}
			} catch (JSONException e) {
				// Either exception only ends the fleet parse. Rows added so far remain, and the
				// GPS section below still runs.
				Log.i("Message :", "rien");
			} catch (NumberFormatException e) {
				Log.i("Message :", "rien");
			}

			// GPS rows are appended after the fleet rows, so both sources share one list and one
			// count.
			if (server.get("server").equals("gps")) {
				/******************************** GPS Integration : ************************/

				HashMap<String, String> apiKey = session.getAPIKey();
				String api = apiKey.get("apikey");

				// Building Parameters

				List<NameValuePair> paramsGPS = new ArrayList<NameValuePair>();

				paramsGPS.add(new BasicNameValuePair("key", api));

				// getting JSON string from URL
				JSONObject jsonGPS = jParser.makeHttpRequest(url_all_cars3,
						"GET", paramsGPS);
				JSONObject jsonGPSName = jParser.makeHttpRequest(
						url_all_cars3Name, "GET", paramsGPS);

				try {
					JSONObject jsonObj = jsonGPS;
					JSONObject jsonObjName = jsonGPSName;

					// Iterates the keys of the first response. A key missing from the name
					// response throws JSONException, which ends the merge but keeps the rows
					// already added.
					Iterator<String> iter = jsonObj.keys();
					while (iter.hasNext()) {

						String key = iter.next();

						JSONObject car = jsonObj.getJSONObject(key);
						JSONObject carGPS = jsonObjName.getJSONObject(key);

						String cid = car.getString("gps_id");
						String name = carGPS.getString("gps_alias");
						String tel = carGPS.getString("tel");

						// Drops the first two and the last two characters of tel and prefixes "+".
						// For example, "00212600000000" becomes "+2126000000". A tel shorter than
						// 4 characters is kept as it is.
						String p = tel.length() >= 4 ? "+"
								+ tel.substring(2, tel.length() - 2) : tel;

						String statut = car.getString("ENGINESTAT");
						String latitude = car.getString("LAT");

						String longitude = car.getString("LON");

						HashMap<String, String> map = new HashMap<String, String>();

						// Only "1" and "0" are mapped. Any other engine state leaves the row
						// without a status entry.
						if (statut.equals("1")) {

							map.put(TAG_STATU, "En marche");
						} else if (statut.equals("0")) {
							map.put(TAG_STATU, "Moteur arr\u00e9t\u00e9");
						}

						map.put(TAG_CID, cid);
						map.put(TAG_NAME, name);
						map.put(TAG_SIMPHONENUMBER, p);
						// GPS rows carry no IMEI, device code, timestamp or date entries, and they
						// show "..." as their odometer.
						map.put(TAG_ODOMETERKM, "...");

						// ajout Latitude et Longitude
						map.put(TAG_LATITUDE, latitude);
						map.put(TAG_LONGITUDE, longitude);
						map.put("adresse", "");// Default
						map.put(TAG_CONSOMNORMAL, "true");
						// adding HashList to ArrayList
						carsList.add(map);
					}
				} catch (JSONException e) {
					Log.i("Message :", "rien");
				}

				/***************************************************************************/

			}

			// The result is ignored. onPostExecute reads carsList instead.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog **
		 * */
		protected void onPostExecute(String result) {
			// dismiss the dialog after getting all cars
			pDialog.dismiss();
			// getActivity() is null if the fragment was detached while loading.
			if (getActivity() == null) return;
			// updating UI from Background Thread
			getActivity().runOnUiThread(new Runnable() {
				// onPostExecute already runs on the main thread, so runOnUiThread executes this
				// Runnable immediately.
				public void run() {
					/**
					 * Updating parsed JSON data into ListView
					 * */

					adapterCar = new AdaptercarReport(getActivity(), carsList,
							getActivity().getApplicationContext());
					lv.setAdapter(adapterCar);

					new DownloaderTask3(getActivity(), carsList, adapterCar,
							accountID, urlReverse).execute();
					Log.i("longeur : ", carsList.size() + "");
					((AppCompatActivity) getActivity())
							.getSupportActionBar().setTitle(
									getResources()
											.getString(R.string.text_cars)
											+ " (" + carsList.size() + ")");

					session.getServerName();

				}
			});

		}

	}

	/**
	 * Formats epoch milliseconds as "dd-MM-yyyy HH:mm:ss" in the device's default locale and time
	 * zone. Any exception while formatting returns "xx".
	 */
	private String getDate(long timeStamp) {

		try {
			DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			Date netDate = (new Date(timeStamp));
			return sdf.format(netDate);
		} catch (Exception ex) {
			return "xx";
		}
	}
}
