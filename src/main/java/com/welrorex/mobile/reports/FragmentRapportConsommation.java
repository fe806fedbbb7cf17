/*
 * Shows a per-car fuel consumption summary for the logged-in account, with totals for fuel,
 * distance and average at the top. On view creation it reads the session, then starts LoadAllCars,
 * which fetches the car list on a background thread. Its onPostExecute binds carsList to a
 * FuelSummaryAdapter and hands the lists, adapter, total views and the two date strings to
 * FuelSummaryDownloaderTask2. The date menu opens two dialogs: one sets dateDebut, and the other
 * sets dateFin and reloads. A row tap opens FuelSummaryReportDetail for that car once dataGraph
 * holds an entry at its position.
 */
package com.welrorex.mobile.reports;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welrorex.mobile.FuelSummaryDownloaderTask2;
import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;
import com.welrorex.mobile.adapter.FuelSummaryAdapter;
import com.welrorex.mobile.json.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRapportConsommation extends Fragment implements AdapterView.OnItemClickListener {

	private ActionBar actionBar;
	// Progress Dialog
	private ProgressDialog pDialog;
    /**
     * Hour and minute from the first-built dialog's time picker; they go into dateFin, while
     * mHourfin and mMinutefin from the second dialog go into dateDebut.
     */
    int mHour;

    int mHourfin;
  int mMinute;
    int mMinutefin;

    /**
     * The start fields are filled by the first-built dialog and the end fields by the second,
     * except endDay, which both dialogs write.
     */
    private int startDay;
    private int startMonth;
    private int startYear;
    private int endDay;
    private int endMonth;
    private int endYear;

    // Creating JSON Parser object
	JSONParser jParser = new JSONParser();

	//  cars JSONArray
	JSONArray cars = null;

	// cars list
	ArrayList<HashMap<String, String>> carsList;
	
	//List
	ListView listFuelSummary;
	FuelSummaryAdapter fuelSummaryAdapter;

	//ProgressBar
	ProgressBar progressBarGraph; 
	String id;
	Typeface font;
	/**
	 * Per-row chart series keyed by "speed", "rotation", "temperature", "fuel", "time" and others,
	 * passed to FuelSummaryDownloaderTask2 and read by onItemClick at the tapped row's position.
	 */
	private ArrayList<HashMap<String, ArrayList<String>>> dataGraph;
	/**
	 * Keys for the request parameters and JSON fields; TAG_CID and TAG_NAME also serve as row map
	 * keys and as intent extra names.
	 */
	private static final String TAG_ACCOUNTID = "accountID";
	public static final String TAG_CARS = "cars";
	public static final String TAG_CID = "cid";
	public static final String TAG_NAME = "name";
	public static final String TAG_STATU = "statusCode";
	public static final String TAG_SPEEDKPH = "speedKPH";
	public static final String TAG_CONSOMNORMAL = "normal";
	public static final String TAG_ODOMETERKM = "odometerKM";
	public static final String TAG_SIMPHONENUMBER = "simPhoneNumber";
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_LATITUDE = "latitude";
	public static final String TAG_LONGITUDE = "longitude";

	/**
	 * Both stay null until a date dialog is confirmed, so the first load after onCreateView passes
	 * null dates to the downloader task.
	 */
	String dateDebut = null;
	String dateFin = null;
	Calendar cal = Calendar.getInstance();
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Built once when the fragment is constructed, for example "2024-03-05" plus "T00:00:01", and
	 * copied into dateDebutGPS.
	 */
	String today = df.format(cal.getTime())+"T00:00:01";
	String dateDepart;
	String datearrivee;
	String dateDebutGPS = today;
	String dateFinGPS;
	String accountID;
	String app_version;
	TextView txtcarburant, labelcarburant, labeltotal, labeldistance, labelmoyenne, txtdistance, txtmoyenne;
	// url to get all cars list
	private static String url_all_cars1 = "https://gis1-app.fleettracker.example/mobileapi/get_all_cars2.php";
	private static String url_all_cars2 = "https://gis2-app.fleettracker.example/mobileapi/get_all_cars2.php";
	private static String url_all_cars4 = "https://gis3-app.fleettracker.example/mobileapi/get_all_cars2.php";
	private static String url_all_cars5 = "https://gis4-app.fleettracker.example/mobileapi/get_all_cars2.php";
	private static String url_all_cars6 = "https://gis5-app.fleettracker.example/mobileapi/get_all_cars2.php";
	private static String url_all_cars7 = "https://gis6-app.fleettracker.example/mobileapi/get_all_cars2.php";

	/**
	 * Created in onCreateView and read again by LoadAllCars.doInBackground, so the task must not
	 * run before onCreateView has set it.
	 */
	SessionManager session;
	String token,userID;
	String serverType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fuel_summary_report_2, container, false);

		//session manager
		session = new SessionManager(getActivity().getApplicationContext());
		setHasOptionsMenu(true);
		// When checkLogin returns true the host activity is finished and the view is returned
		// without the rest of setup.
		if (session.checkLogin()) {
			getActivity().finish();
			return view;
		}

		HashMap<String, String> user = session.getUserDetails();

		// Account, user, server and token fields stay null if the session is not logged in, and
		// the request then sends null values.
		if (session.isLoggedIn() == true) {
			accountID = user.get("accountID");
			userID = user.get("userID");
			serverType = user.get("server");
			token = user.get("firebaseid");
		}

		// Falls back to 243 when no "app_version" preference has been stored.
		int version = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("app_version", 243);
		app_version = String.valueOf(version);

		listFuelSummary = (ListView) view.findViewById(R.id.listFuelSummary);
		// set Filter text action
		listFuelSummary.setTextFilterEnabled(true);
		listFuelSummary.setFooterDividersEnabled(false);
		listFuelSummary.setHeaderDividersEnabled(false);

		dataGraph = new ArrayList<HashMap<String, ArrayList<String>>>();

		carsList = new ArrayList<HashMap<String, String>>();
		// Safe to start before the text views are looked up: onPreExecute runs now, but
		// onPostExecute is posted to the main thread and runs after onCreateView returns.
		new LoadAllCars().execute();

		  labeltotal = (TextView) view.findViewById(R.id.labeltotal);
	        labelcarburant = (TextView) view.findViewById(R.id.labelcarburant);
	        txtcarburant = (TextView) view.findViewById(R.id.txtcarburant);
		    labeldistance = (TextView) view.findViewById(R.id.labeldistance);
	        txtdistance = (TextView) view.findViewById(R.id.txtdistance);
		    labelmoyenne = (TextView) view.findViewById(R.id.labelmoyenne);
	        txtmoyenne = (TextView) view.findViewById(R.id.txtmoyenne);

		String labeltl = getResources().getString(R.string.total);
		Calendar c1 = Calendar.getInstance();
		SimpleDateFormat df1 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
		String today1 = df1.format(c1.getTime());
		// Example: with today's date the label reads the total string followed by " (05-03-2024)".
		labeltotal.setText(labeltl + " ("+today1+")");
		listFuelSummary.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.rapport_menu_consommation, menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The home item is consumed here and does nothing else.
		if (id == android.R.id.home) {
			return true;
		} else if(id == R.id.action_date_consommation) {
			showDatePicker();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * Both dialogs are built and shown together. The second, shown last, sits on top, so the user
     * confirms dateDebut first and then dateFin; only the dateFin dialog's OK starts a reload.
     */
    public void showDatePicker() {

		final DatePicker dpStartDate;
        LayoutInflater inflate = getLayoutInflater();
        View DatePickerView = inflate.inflate(R.layout.custom_datepicker_bycar, null);
        dpStartDate = (DatePicker) DatePickerView.findViewById(R.id.dpStartDate);
        final TimePicker timePicker =(TimePicker) DatePickerView.findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setView(DatePickerView);
        dialog.setTitle(getResources().getString(R.string.select_date));
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface Dialog, int which) {
                mHour = timePicker.getCurrentHour();
                mMinute = timePicker.getCurrentMinute();
                startYear = dpStartDate.getYear();
                startMonth = dpStartDate.getMonth();

                // DatePicker months are zero-based, so index 2 becomes 3 for March.
                startMonth = startMonth +1;
                startDay = dpStartDate.getDayOfMonth();
                endDay = dpStartDate.getDayOfMonth();

                Log.i("mHour : ", "" + mHour);
                Log.i("mMinute : ", "" + mMinute);

				// Fields are not zero-padded: day 5, month 3, hour 9, minute 7 gives "5-3-2024
				// 9:7:59". The ":59" makes the end time inclusive of that minute.
				dateFin = startDay+"-"+startMonth+"-"+startYear+" "+mHour+":"+mMinute+":59";
                Log.i("dateFin: ", dateFin);
                String labeltl = getResources().getString(R.string.total);
                labeltotal.setText(labeltl + " (" + dateDebut + "/" + dateFin+")");

				// Placeholders shown until the new load and its downloader fill the totals again.
				txtcarburant.setText("...");
				txtdistance.setText("...");
				txtmoyenne.setText("...");
				fuelSummaryAdapter = null;

				// New lists are assigned, not cleared, so the previous adapter and downloader task
				// keep their own lists and cannot write into the rows of the new load.
				dataGraph = new ArrayList<HashMap<String, ArrayList<String>>>();

				carsList = new ArrayList<HashMap<String, String>>();
                new LoadAllCars().execute();

                Dialog.dismiss();
                Log.e("mHour", " " + mHour);
            }
        });

        // Shown before dialog2_, so it ends up underneath and is answered second.
        AlertDialog dialog1 = dialog.create();
        //show date picker dialog
        dialog1.show();


		//start date, shown above the end date dialog
        LayoutInflater inflate2 = getLayoutInflater();
        View DatePickerFin = inflate2.inflate(R.layout.custom_datepickerfin_bycar, null);
        final DatePicker dpfinDate = (DatePicker) DatePickerFin.findViewById(R.id.dpfinDate);

        final TimePicker timePickerFin =(TimePicker) DatePickerFin.findViewById(R.id.time_pickerfin);
        timePickerFin.setIs24HourView(true);

        AlertDialog.Builder dialog2 = new AlertDialog.Builder(getActivity());
        dialog2.setView(DatePickerFin);
        dialog2.setTitle(getResources().getString(R.string.select_date));

        dialog2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface Dialog, int which) {
                mHourfin = timePickerFin.getCurrentHour();
                mMinutefin = timePickerFin.getCurrentMinute();
                endYear = dpfinDate.getYear();
                endMonth= dpfinDate.getMonth();
                endMonth = endMonth +1;
                endDay = dpfinDate.getDayOfMonth();
				endDay = dpfinDate.getDayOfMonth();
                Log.i("mHour : ", "" + mHour);
                Log.i("mMinute : ", "" + mMinute);

				// Same unpadded format as dateFin but with ":00", for example "5-3-2024 9:7:00".
				dateDebut = endDay+"-"+endMonth+"-"+endYear+" "+mHourfin+":"+mMinutefin+":00";
                Log.i("dateDebut : ", dateDebut);

                Dialog.dismiss();
				// New lists, as the first dialog makes, so the adapter and downloader keep theirs
				// and a tap on a shown row is ignored until the first dialog reloads.
				dataGraph = new ArrayList<HashMap<String, ArrayList<String>>>();
				carsList = new ArrayList<HashMap<String, String>>();
                Log.e("mHour", " " + mHour);
            }
        });

        AlertDialog dialog2_ = dialog2.create();
        //show date picker dialog
        dialog2_.show();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)  {

		// Rows whose graph data has not been stored yet are ignored, as are rows on a list that
		// was just replaced by a date dialog.
		if (dataGraph.size() > position && dataGraph.get(position) != null) {
			HashMap<String, ArrayList<String>> listTemp = dataGraph.get(position);

			ArrayList<String> speedValues = listTemp.get("speed");
			ArrayList<String> altitudeValues = listTemp.get("rotation");
			ArrayList<String> temperatureValues = listTemp.get("temperature");
			ArrayList<String> temperatureMoniteurValues = listTemp.get("temperaturemoniteur");
			ArrayList<String> fuelConsumptionValues = listTemp.get("consumption");
			ArrayList<String> remainingFuelValues = listTemp.get("fuelRemain");
			ArrayList<String> consumptionValues = listTemp.get("fuel");
			ArrayList<String> timeValues = listTemp.get("time");

			Log.i("timeValues : ", ""+timeValues);

			// The detail screen gets the current date range and account, plus the car id and name
			// from carsList at the same position used to index dataGraph.
			Intent intent = new Intent(getContext(), FuelSummaryReportDetail.class);
			intent.putExtra("dateDebut", dateDebut);
			intent.putExtra("dateFin", dateFin);
			intent.putExtra("accountID", accountID);
			intent.putExtra(TAG_CID , carsList.get(position).get(TAG_CID));
			intent.putExtra(TAG_NAME , carsList.get(position).get(TAG_NAME));
			Log.i("TAG_CIDDD", ""+carsList.get(position).get(TAG_CID));
			// start tis new activity and wait for response
			startActivityForResult(intent, 100);
		}


	}

	@Override
	public void onDestroyView() {
		// Closes a still-open progress dialog before the view goes away, so the window it belongs
		// to is not leaked.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		super.onDestroyView();
	}

	/**
	 * Background Async Task to Load all cars by making HTTP Request
	 * */
	class LoadAllCars extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces the shared pDialog field, which onPostExecute and onDestroyView dismiss
			// later.
			pDialog = new ProgressDialog(getContext());
			String msg = getResources().getString(R.string.chargementtt);
			pDialog.setMessage(msg);
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting All cars from url
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// accountID, userID and token come from the session fields read in onCreateView, and
			// app_version comes from preferences.
			params.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
			params.add(new BasicNameValuePair("userID", userID));
			params.add(new BasicNameValuePair("firebase_id_token", token));
			params.add(new BasicNameValuePair("app_version", app_version));

			session.getServerName();
			// getting JSON string from URL
			JSONObject json = new JSONObject();
			// The host is built from the session's serverType with an "-app" suffix; a null return
			// from the parser skips all parsing and leaves carsList empty.
			json = jParser.makeHttpRequest("https://"+serverType+"-app.fleettracker.example/mobileapi/get_all_cars2.php", "GET", params);

		if (json != null) {
			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				// 1 means the account's cars were returned, and 0 triggers a second request with
				// an empty userID.
				if (success == 1) {
					// cars found
					// Getting Array of carsList
					cars = json.getJSONArray(TAG_CARS);
					Log.e("cars ", ""+cars);

					// looping through All carsList
					for (int i = 0; i < cars.length(); i++) {
						// Each car needs both cid and name, or getString throws and the catch ends
						// parsing, keeping the rows already added.
						JSONObject c = cars.getJSONObject(i);

						// Storing each json item in variable
						id = c.getString(TAG_CID);
						String name = c.getString(TAG_NAME);

						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						map.put(TAG_CID, id);
						map.put(TAG_NAME, name);
						// Each row starts with "..." for its six metric keys, so the adapter has
						// values to show before any totals arrive.
						map.put("carburantL", "...");
						map.put("distancekm", "...");
						map.put("moyenLKM", "...");

						map.put("fuelRemain", "...");
						map.put("fuelLevel", "...");
						map.put("coolantTemp", "...");

						carsList.add(map);
						// Cancellation is checked after the current car is added, so a cancelled
						// task keeps that row and stops before the next.
						if (isCancelled()) {
							break;
						} else {
							Log.i("isCancelled",  "isCancelled");
						}
					}
					Log.i("carsList :", "carsList"+carsList);
				} else if (success == 0) {

					// retry without the user id
					// Building Parameters
					List<NameValuePair> params2 = new ArrayList<NameValuePair>();

					params2.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
					// Same request as the first, with userID sent as an empty string.
					params2.add(new BasicNameValuePair("userID", ""));
					params2.add(new BasicNameValuePair("firebase_id_token", token));
					params2.add(new BasicNameValuePair("app_version", app_version));

					// getting JSON string from URL
					json = new JSONObject();
					json = jParser.makeHttpRequest("https://"+serverType+"-app.fleettracker.example/mobileapi/get_all_cars2.php", "GET", params2);

					// Unlike the first branch, this response's success flag is not read, so the
					// cars array must be present or the JSONException catch ends the load.
					cars = json == null ? new JSONArray() : json.getJSONArray(TAG_CARS);
					Log.e("cars ", ""+cars);

					// looping through All carsList
					for (int i = 0; i < cars.length(); i++) {
						JSONObject c = cars.getJSONObject(i);

						// Storing each json item in variable
						id = c.getString(TAG_CID);
						String name = c.getString(TAG_NAME);

						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						map.put(TAG_CID, id);
						map.put(TAG_NAME, name);
						map.put("carburantL", "...");
						map.put("distancekm", "...");
						map.put("moyenLKM", "...");

						map.put("fuelRemain", "...");
						map.put("fuelLevel", "...");
						map.put("coolantTemp", "...");

						carsList.add(map);
						if (isCancelled()) {
							break;
						} else {
							Log.i("isCancelled",  "isCancelled");
						}
					}
					Log.i("carsList :", "carsList"+carsList);
				}
				else {
					// Any other success value leaves carsList empty, and the adapter then shows no
					// rows.
					Log.i("Message :", "rien");
				}
			} catch (JSONException e) {
				Log.i("Message :", "rien");
            }

        }

			// The result is unused; onPostExecute reads the shared carsList field instead.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all cars
			pDialog.dismiss();
			// The dialog is dismissed before this check so it closes even when the fragment has
			// been detached; without the check, getActivity() would fail below.
			if (getActivity() == null) return;
			// updating UI from Background Thread
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					/**
					 * Updating parsed JSON data into ListView
					 * */
					fuelSummaryAdapter = new FuelSummaryAdapter(getActivity(), carsList, getContext());

					// updating listview

					listFuelSummary.setAdapter(fuelSummaryAdapter);

					// The task gets the current carsList, dataGraph and adapter, plus the three
					// total views and the dates in effect now, so a later date change needs a new
					// load to take effect.
					FuelSummaryDownloaderTask2 task = new FuelSummaryDownloaderTask2(getContext(), carsList, fuelSummaryAdapter, dataGraph, txtcarburant, txtdistance, txtmoyenne, dateDebut, dateFin);
					// initiate downloadercars
					task.execute();
				}
			});

		}
	}
}
