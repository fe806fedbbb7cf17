/*
 * Shows the distance per vehicle for the logged-in account over a period, as a two-column table.
 * onCreate loads the session values, draws the header row and starts LoadReportOdometer before any
 * period is set. Choosing a period from the menu clears the table, redraws the header and starts
 * another load. doInBackground fetches report entries into reportOdometerKM and, for the "gps"
 * server, a car list into carsListGPSOdometre. onPostExecute then turns each report entry into a
 * table row below the header. The lists and the scratch string fields are written by the
 * background task and read on the UI thread.
 */
package com.welrorex.mobile.reports;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welrorex.mobile.Main;
import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;
import com.welrorex.mobile.json.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reportodometer extends AppCompatActivity {

	// ///// web services
	static String url_all_carsName = "https://gps.tracking.example/mw/gps";
	static String url_report_odometer1 = "https://gis1-app.tracking.example/trackerMobile/get_report_odometer2.php";
	static String url_report_odometer2 = "https://gis2-app.tracking.example/trackerMobile/get_report_odometer2.php";
	static String url_report_odometer3 = "https://gis3-app.tracking.example/trackerMobile/get_report_odometer2.php";
	static String url_report_odometer4 = "https://gis4-app.tracking.example/trackerMobile/get_report_odometer2.php";
	static String url_report_odometer5 = "https://gis5-app.tracking.example/trackerMobile/get_report_odometer2.php";
	
	// ///////// json Node tagodomter
	
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_ACCOUNTID = "accountID";
	/**
	 * Keys of the report response: the success flag, the array name and the per-entry fields.
	 * TAG_NAME and TAG_ODOMETER also key the row maps that onPostExecute reads.
	 */
	private static final String TAG_REPORTODOMETER = "reportOdometer";
	private static final String TAG_DEVICEID = "deviceID";
	private static final String TAG_Date = "date";
	private static final String TAG_NAME = "name";
	private static final String TAG_ODOMETER = "odometerKM";
	/**
	 * Key of the car id in each carsListGPSOdometre map.
	 */
	public static final String TAG_CID = "cid";

	// Progress Dialog
	private ProgressDialog pDialog;
	
	//// table
	TableLayout tl;
	
	String accountID, userID;
	/**
	 * Null until a period is chosen, so the first load from onCreate sends both parameters as
	 * null.
	 */
	String dateDebut = null, dateFin = null;
	SessionManager session;

	// JSON parser class
	JSONParser jParser = new JSONParser();

	JSONArray reportodometer = null;

	/**
	 * carsListGPSOdometre gets one cid/name map per car from the car-list request.
	 * reportOdometerKM gets one map per report entry, in response order, and each map becomes one
	 * table row.
	 */
	ArrayList<HashMap<String, String>> carsListGPSOdometre;
	ArrayList<HashMap<String, String>> reportOdometerKM;

	/**
	 * Scratch values that the background loop overwrites for every entry. serverType is the
	 * session's "server" value and picks the report host.
	 */
	String name, odometer, deviceID, date, serverType;
	int k = 0;

	private int startYear,startDay,startMonth;
	private int endYear,endDay,endMonth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_odometer);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		session = new SessionManager(getApplicationContext());

		if (session.checkLogin()) {
			finish();
			return;
		}

		HashMap<String, String> user = session.getUserDetails();

		if (session.isLoggedIn()) {
			accountID = user.get("accountID");
			userID = user.get("userID");
			serverType = user.get("server");
		}
		
		reportOdometerKM = new ArrayList<HashMap<String, String>>();
		carsListGPSOdometre = new ArrayList<HashMap<String, String>>();
		
		tl = (TableLayout) findViewById(R.id.table_reportOdometer);
		// The header is added first so the data rows appended by onPostExecute appear beneath it.
		hearderTable(tl);
		
		new LoadReportOdometer().execute();

	}
	
	public void showDatePicker() {
		
		LayoutInflater inflater = getLayoutInflater();
		
		View customView = inflater.inflate(R.layout.custom_date_picker, null);
		
		final DatePicker dpStartDate = (DatePicker) customView.findViewById(R.id.dpStartDate);
		final DatePicker dpEndDate = (DatePicker) customView.findViewById(R.id.dpEndDate);
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setView(customView);

		dialogBuilder.setTitle("S\u00e9lectionner une p\u00e9riode");
		
		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				startYear = dpStartDate.getYear();
				startMonth = dpStartDate.getMonth();
				// DatePicker months are zero-based; adding 1 turns a picker value of 2 into month
				// 3.
				startMonth = startMonth + 1;
				startDay = dpStartDate.getDayOfMonth();
				
				endYear = dpEndDate.getYear();
				endMonth = dpEndDate.getMonth();
				endMonth = endMonth + 1;
				endDay = dpEndDate.getDayOfMonth();

				Log.i("month : ", "" + startMonth);
				
				// Same unpadded format as the speed screen: day 5 of month 3 gives "5-3-", then
				// the year and " 00:00:00".
				dateDebut = startDay + "-" + startMonth + "-" + startYear + " 00:00:00";
				dateFin = endDay + "-" + endMonth + "-" + endYear + " 23:59:59";
				
				Log.i("date start : ", dateDebut);
				Log.i("date fin : ", dateFin);
				
				// A fresh list is needed because the task only appends; reusing the old one would
				// draw earlier rows again above the new ones.
				reportOdometerKM = new ArrayList<HashMap<String, String>>();
				
				// removeAllViews also drops the header row, so the header is rebuilt before the
				// new load adds data rows.
				tl.removeAllViews();
				hearderTable(tl);

				new LoadReportOdometer().execute();
				
				dialog.dismiss();
			}
		});
		
		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// inflate menu
		getMenuInflater().inflate(R.menu.menu_odometer, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case R.id.action_date_odometer:
			
			showDatePicker();
			return true;

		case android.R.id.home:
			Intent i = new Intent(this, Main.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Loads the odometer report in the background and fills the table
	 */

	@Override
	protected void onDestroy() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	class LoadReportOdometer extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled and stays until onPostExecute dismisses it, which
			// blocks input while the request runs.
			pDialog = new ProgressDialog(Reportodometer.this);
			String msge = getResources().getString(R.string.chargementtt);
			pDialog.setMessage(msge);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			// /// reportOdometer par compte

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("accountID", accountID));
			params.add(new BasicNameValuePair("dateDebut", dateDebut));
			params.add(new BasicNameValuePair("dateFin", dateFin));
			params.add(new BasicNameValuePair("userID", userID));

			HashMap<String, String> server = session.getServerName();
			
			// The host name is built from serverType, so the session decides which report server
			// is queried.
			String url = "https://" + serverType + "-app.tracking.example/trackerMobile/get_report_odometer2.php";

			JSONObject json = jParser.makeHttpRequest(url, "GET", params);

			try {
				int success = json.getInt(TAG_SUCCESS);
				// Any success value other than 1 leaves the list unchanged, so only the header is
				// shown.
				if (success == 1) {
					reportodometer = json.getJSONArray(TAG_REPORTODOMETER);
					// loop through all data
					for (int i = 0; i < reportodometer.length(); i++) {
						JSONObject c = reportodometer.getJSONObject(i);

						// Storing each json item in variable
						deviceID = c.getString(TAG_DEVICEID);
						date = c.getString(TAG_Date);
						name = c.getString(TAG_NAME);
						odometer = c.getString(TAG_ODOMETER);

						// creating new HashMap
						HashMap<String, String> map2 = new HashMap<String, String>();

						// Strong JSON Data In HashMap
						map2.put(TAG_DEVICEID, deviceID);
						map2.put(TAG_Date, date);
						map2.put(TAG_NAME, name);
						map2.put(TAG_ODOMETER, odometer);

						reportOdometerKM.add(map2);
					}

				} else {
					Log.e("message", "rien");

				}
			} catch (JSONException e) {
				// A malformed entry stops the loop, but entries already added stay in the list and
				// are still drawn.
				Log.e("message", "probleme connexion");
			}

			// The separate car list is requested only when the session server is "gps", using the
			// stored API key as the "key" parameter.
			if (server.get("server").equals("gps")) {

				String apikey = (String) session.getAPIKey().get("apikey");

				List<NameValuePair> params2 = new ArrayList<NameValuePair>();

				params2.add(new BasicNameValuePair("key", apikey));

				JSONObject carsList_gps_md = jParser.makeHttpRequest(
						url_all_carsName, "GET", params2);

				try {

					// The response is an object keyed per car, and each value holds gps_alias and
					// gps_id. Keys are read in whatever order the JSON object iterates them.
					Iterator<String> iter = carsList_gps_md.keys();

					while (iter.hasNext()) {
						String key = iter.next();
						JSONObject cars = carsList_gps_md.getJSONObject(key);

						String name = cars.getString("gps_alias");
						String cid = cars.getString("gps_id");

						// creating new HashMap
						HashMap<String, String> map4 = new HashMap<String, String>();

						Log.i("car", "ID :" + cid + " name :" + name);

						// Strong JSON Data In HashMap

						map4.put(TAG_CID, cid);
						map4.put(TAG_NAME, name);

						carsListGPSOdometre.add(map4);

					}
				} catch (JSONException e) {
					Log.i("Message :", "rien");
				}
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog
			pDialog.dismiss();

			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {

					for (int i = 0; i < reportOdometerKM.size(); i++) {

						// TableRow
						TableRow tr = new TableRow(getApplicationContext());
						// Row ids are offset by 100 and cell ids by 200, so entry 3 gets row id
						// 103 and cell id 203.
						tr.setId(100 + i);
						tr.setLayoutParams(new LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT));
						/******************** Captures data from the table [0][0]*************/
						TextView rowContact = new TextView(
								getApplicationContext());
						// A width of 0 with weights 0.7 and 0.3 splits each row 70/30, the same
						// split as the header built in hearderTable.
						rowContact.setId(200 + i);
						rowContact.setText(reportOdometerKM.get(i).get(
								TAG_NAME));
						rowContact.setPadding(2, 0, 5, 20);

						if (i % 2 != 0) {
							rowContact.setTextColor(Color.BLACK);
						} else {
							rowContact.setTextColor(Color.BLACK);

						}

						/******************** Set data to TableRow [0][0]*************/

						tr.addView(rowContact, new TableRow.LayoutParams(0,
								LayoutParams.WRAP_CONTENT, 0.7f));

						/******************** Captures data from the table [0][1]*************/

						TextView rowContact1 = new TextView(
								getApplicationContext());
						rowContact1.setId(200 + i);

						rowContact1.setPadding(10, 0, 30, 20);
						rowContact1.setGravity(Gravity.CENTER);
						// The odometer text is shown exactly as the server returned it, with no
						// unit or rounding added.
						rowContact1.setText(reportOdometerKM.get(i).get(
								TAG_ODOMETER));

						if (i % 2 != 0) {
							rowContact1.setTextColor(Color.BLACK);
						} else {
							rowContact1.setTextColor(Color.BLACK);
						}
						/******************** Set data to TableRow [0][1]*************/
						tr.addView(rowContact1, new TableRow.LayoutParams(
								0, LayoutParams.WRAP_CONTENT, 0.3f));

						// /// add table
						tl.addView(tr, new TableLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT));

					}
				}
			});
		}
	}
	
	public void hearderTable(TableLayout tl){
		// Stretching and shrinking all columns lets both columns fill the width and wrap long text
		// instead of overflowing.
		tl.setStretchAllColumns(true);
		tl.setShrinkAllColumns(true);
		
		// Header row with the same 0.7/0.3 weights that the data rows use, so the column edges
		// line up.
		TableRow tr = new TableRow(this);
		tr.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		TextView t = new TextView(this);
		t.setText("Description");
		t.setTextColor(Color.BLACK);
		t.setPadding(5, 5, 5, 5);
		tr.addView(t, new TableRow.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 0.7f));

		TextView t1 = new TextView(this);
		t1.setText("Distance en Km");
		t1.setTextColor(Color.BLACK);
		t1.setPadding(5, 5, 5, 5);
		t1.setGravity(Gravity.CENTER);
		tr.addView(t1, new TableRow.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 0.3f));

		tl.addView(tr, new TableLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

	}

}
