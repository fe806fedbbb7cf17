/*
 * Lists the vehicles of the logged-in account and starts a follow-up download for them for one
 * day. onCreate reads the account, user and server from SessionManager, prepares the list and
 * starts LoadAllCars, which fetches the cars in the background and builds one map per car with
 * "..." placeholders. onPostExecute binds a FuelSummaryAdapter to that list and passes the same
 * list, adapter, dataGraph, the three total views and the date range to
 * FuelSummaryDownloaderTask2. Picking a date resets this shared state and reloads, and tapping a
 * row sends that row's dataGraph entry to FuelSummaryReportDetail.
 */
package com.welrorex.mobile.reports;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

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

/**
 * The activity is its own row-click listener, so onItemClick can use the tapped row position
 * directly as an index into dataGraph.
 */
public class FuelSummaryReport3 extends AppCompatActivity implements AdapterView.OnItemClickListener {

	// Progress Dialog
	private ProgressDialog pDialog;

	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();

	/**
	 * Holds one map per car, keyed by cid, name and five display fields. A new list is built for
	 * every load rather than cleared, so the adapter and downloader of an earlier load keep their
	 * own list.
	 */
	ArrayList<HashMap<String, String>> carsList;

	FuelSummaryAdapter fuelSummaryAdapter;

	ListView listFuelSummary;

	/**
	 * Only created empty here and handed to FuelSummaryDownloaderTask2; onItemClick reads it by
	 * row position, so entry i is expected to belong to row i of carsList.
	 */
	private ArrayList<HashMap<String, ArrayList<String>>> dataGraph;

	ProgressBar progressBarGraph;

	// url to get all cars list
	private static String url_all_cars1 = "https://gis1-app.tracking.example/mobileapi/get_all_cars2.php"; 
	private static String url_all_cars2 = "https://gis2-app.tracking.example/mobileapi/get_all_cars2.php"; 
	private static String url_all_cars4 = "https://gis3-app.tracking.example/mobileapi/get_all_cars2.php"; 
	private static String url_all_cars5 = "https://gis4-app.tracking.example/mobileapi/get_all_cars2.php"; 
	private static String url_all_cars6 = "https://gis5-app.tracking.example/mobileapi/get_all_cars2.php"; 

	// JSON Node names
	private static final String TAG_ACCOUNTID = "accountID";
	public static final String TAG_CARS = "cars";
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_CID = "cid";
	public static final String TAG_NAME = "name";
	public static final String TAG_LATITUDE = "latitude";
	public static final String TAG_LONGITUDE = "longitude";
	public static final String TAG_SPEEDKPH = "speedKPH";
	public static final String TAG_ODOMETERKM = "odometerKM";
	public static final String TAG_CONSOMNORMAL = "normal";
	public static final String TAG_SIMPHONENUMBER = "simPhoneNumber";
	public static final String TAG_STATU = "statusCode";

	// cars JSONArray
	JSONArray cars = null;
	/**
	 * Both dates stay null until a day is chosen in showDatePicker, so the first load passes null
	 * for the date range.
	 */
	String dateDebut = null;
	/**
	 * Built from unpadded numbers: day 5 with picker month 2 gives "5-3-" followed by the year and
	 * " 23:59:59".
	 */
	String dateFin = null;
	SessionManager session;
	String accountID;
	String userID;
	/**
	 * Supplies the host part of the request URL built in doInBackground.
	 */
	String serverType;
	TextView txtcarburant;
	TextView txtdistance;
	TextView txtmoyenne;
	TextView labeltotal;
	TextView labelcarburant;
	TextView labeldistance;
	TextView labelmoyenne;

	Typeface font;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fuel_summary_report_2);

		// Enabling Up / Back navigation
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		Intent intent = getIntent();

		// Recuparation des parametres envoyés de l'activité main
		accountID = intent.getStringExtra(TAG_ACCOUNTID);

		session = new SessionManager(getApplicationContext());

		// finish() does not stop this method, so it returns right away when checkLogin
		// returns true.
		if (session.checkLogin()) {
			this.finish();
			return;
		}

		HashMap<String, String> user = session.getUserDetails();

		// return true if logged
		if (session.isLoggedIn()) {
			// Replaces the accountID read from the intent extra above, so the session value wins
			// whenever the user is logged in.
			accountID = user.get("accountID");
			userID = user.get("userID");
			serverType = user.get("server");

		}
		// getting listview from layout fuel_summary_report_2.xml
		listFuelSummary = (ListView) findViewById(R.id.listFuelSummary);
		listFuelSummary.setDivider(new ColorDrawable(Color.parseColor("#626262")));
		listFuelSummary.setDividerHeight(2);
		listFuelSummary.setTextFilterEnabled(true);

		// Both lists must exist before LoadAllCars starts, since doInBackground appends to
		// carsList.
		dataGraph = new ArrayList<HashMap<String, ArrayList<String>>>();

		carsList = new ArrayList<HashMap<String, String>>();

		// starting task in background
		new LoadAllCars().execute();

		// Recuperation des zones de valurs

		labeltotal = (TextView) findViewById(R.id.labeltotal);
		// These lookups come after the load is started, which is still in time: onPostExecute runs
		// on the main thread and cannot hand these views to the downloader before onCreate
		// returns.
		labelcarburant = (TextView) findViewById(R.id.labelcarburant);
		txtcarburant = (TextView) findViewById(R.id.txtcarburant);
		labeldistance = (TextView) findViewById(R.id.labeldistance);
		txtdistance = (TextView) findViewById(R.id.txtdistance);
		labelmoyenne = (TextView) findViewById(R.id.labelmoyenne);
		txtmoyenne = (TextView) findViewById(R.id.txtmoyenne);

		// initialisation des labels :
		Calendar c = Calendar.getInstance();
		// The default label uses zero-padded dd-MM-yyyy, while labels set from the date picker are
		// not padded.
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
		String formattedDate = df.format(c.getTime());
		labeltotal.setText("Total(" + formattedDate + ")");

		// listening to single list item on click
		listFuelSummary.setOnItemClickListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.rapport_menu_consommation, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {

		case R.id.action_date_consommation:
			// Reloading happens only from the dialog's OK button, not here.
			showDatePicker();
			return true;

		case android.R.id.home:
			this.finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	private int startYear;
	private int startMonth;
	private int startDay;

	/**
	 * Only the OK button is defined, so closing the dialog any other way leaves the dates, labels
	 * and lists as they were.
	 */
	public void showDatePicker() {

		View v = getLayoutInflater().inflate(
				R.layout.custom_date_picker_consommation, null);

		final DatePicker dpStartDate = (DatePicker) v
				.findViewById(R.id.dpStartDate);

		// Create an Alert Dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(v);
		builder.setTitle(getResources().getString(R.string.select_date));

		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						startYear = dpStartDate.getYear();
						startMonth = dpStartDate.getMonth();
						// DatePicker months run from 0 to 11, so 1 is added before the month is
						// written into the date strings.
						startMonth++;// car Month commence par 0
						startDay = dpStartDate.getDayOfMonth();

						// The start and end strings together cover the whole chosen day, from
						// midnight to the last second.
						dateDebut = ""+startDay+"-"+startMonth +"-"+startYear+" 00:00:00";
						dateFin = ""+startDay+"-"+startMonth +"-"+startYear+" 23:59:59";
						labeltotal.setText("Total(" + startDay + "-" + startMonth + "-" + startYear   + ")");
						txtcarburant.setText("...");
						txtdistance.setText("...");
						txtmoyenne.setText("...");

						// Fresh lists are assigned instead of being cleared, so the new load
						// starts empty while objects held by earlier tasks stay untouched.
						fuelSummaryAdapter = null;
						dataGraph = new ArrayList<HashMap<String, ArrayList<String>>>();
						carsList = new ArrayList<HashMap<String, String>>();
						new LoadAllCars().execute();				
						

					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	@Override
	protected void onDestroy() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		super.onDestroy();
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
			pDialog = new ProgressDialog(FuelSummaryReport3.this);
			String loadingLabel = getResources().getString(R.string.chargement);
			pDialog.setMessage(loadingLabel);
			pDialog.setIndeterminate(false);
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting All cars from url
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
			params.add(new BasicNameValuePair("userID", userID));

			session.getServerName();

			JSONObject json = new JSONObject();

			// The host is built from serverType read from the session in onCreate.
			String urlr = "https://"+serverType+"-app.tracking.example/mobileapi/get_all_cars2.php";

			// getting JSON string from URL
			json = jParser.makeHttpRequest(urlr , "GET", params);

			// When the request yields null, nothing is added and onPostExecute still binds an
			// adapter over an empty list.
			if(json != null) {
				// Checking for SUCCESS TAG

				try {
					int success = json.getInt(TAG_SUCCESS);
					if (success == 1) {

						// cars found
						// Getting Array of cars
						cars = json.getJSONArray(TAG_CARS);
						Log.e("cars ",""+cars);
						// looping through All cars
						for (int i = 0; i < cars.length(); i++) {
							// getString throws JSONException when cid or name is missing; the
							// catch below then ends the loop, and cars added before that one stay
							// in the list.
							JSONObject c = cars.getJSONObject(i);

							// Storing each json item in variable
							String cid = c.getString(TAG_CID);
							String name = c.getString(TAG_NAME);

							// creating new HashMap
							HashMap<String, String> map = new HashMap<String, String>();

							// adding each child node to HashMap key => value
							map.put(TAG_CID, cid);
							map.put(TAG_NAME, name);
							// The "..." values are placeholders shown until other code overwrites
							// them in the shared map.
							map.put("carburantL", "...");
							map.put("distancekm","...");
							map.put("moyenLKM", "...");
							map.put("fuelRemain", "...");
							map.put("fuelLevel", "...");

							// adding HashList to ArrayList
							carsList.add(map);
						}

						Log.i("carsList :","carsList"+ carsList);


					} else {
						// no cars found
						Log.i("Message :","rien");
					}

				} catch (JSONException e) {
					Log.i("Message :","rien");
				}

			} 

			// The result is ignored by onPostExecute, which works only on the shared fields.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all cars
			pDialog.dismiss();
			// updating UI on the main thread
			runOnUiThread(new Runnable() {
				// The adapter and downloader receive the same carsList, so values written by the
				// downloader show up in the rows this adapter draws.
				public void run() {

					// Updating Asynchronously parsed JSON data into ListView
					fuelSummaryAdapter = new FuelSummaryAdapter(FuelSummaryReport3.this, carsList,
							getApplicationContext());
					// updating listview
					listFuelSummary.setAdapter(fuelSummaryAdapter);

					//DOWNLOAD GRAPH DATA
					FuelSummaryDownloaderTask2 downloader = new FuelSummaryDownloaderTask2(FuelSummaryReport3.this, carsList,
							fuelSummaryAdapter, dataGraph, txtcarburant, txtdistance, txtmoyenne, dateDebut, dateFin);
					downloader.execute();


				} 
			});

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are ignored until dataGraph holds an entry for the tapped position.
		if(dataGraph.size() > position) {
			HashMap<String, ArrayList<String>> data = dataGraph.get(position);

			ArrayList<String> speed = data.get("speed");
			ArrayList<String> rotation = data.get("rotation");
			ArrayList<String> temperature = data.get("temperature");
			ArrayList<String> temperaturemoniteur = data.get("temperaturemoniteur");
			ArrayList<String> consumption = data.get("consumption");

			ArrayList<String> fuelRemain = data.get("fuelRemain");
			ArrayList<String> fuel =  data.get("fuel");
			ArrayList<String> time = data.get("time");


			// Open the detail screen with the graph data of the selected car
			final Intent intent = new Intent(this.getApplicationContext(),
					FuelSummaryReportDetail.class);

			intent.putExtra("speed", speed);
			intent.putExtra("rotation", rotation);
			intent.putExtra("temperature", temperature);
			intent.putExtra("temperaturemoniteur", temperaturemoniteur);
			intent.putExtra("consumption", consumption);

			intent.putExtra("fuelRemain", fuelRemain);
			intent.putExtra("fuel",fuel);
			intent.putExtra("time", time);


			// Started with request code 100.
			startActivityForResult(intent, 100);
		}
		
	}


}
