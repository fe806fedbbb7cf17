/*
 * Lists GPS devices with an odometer value for each over a chosen period. onCreate checks the
 * session and starts LoadReportOdometer. That task shows a progress dialog and, when the session's
 * server is "gps", fetches the device list in the background into carsListGPSOdometre, one map per
 * device. On the UI thread the list is bound to an AdapterOdometerGPS and passed, with the four
 * date strings, to OdometerGPSDownloaderTask. Choosing a period from the menu rebuilds the dates
 * and the list, then runs the same load again.
 */
package com.welrorex.mobile.reports;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TableLayout;

import com.welrorex.mobile.Main;
import com.welrorex.mobile.OdometerGPSDownloaderTask;
import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;
import com.welrorex.mobile.adapter.AdapterOdometerGPS;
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

public class ReportodometerGPS extends AppCompatActivity {
	
	JSONParser jParser = new JSONParser();
	/**
	 * Rows for the adapter; each map holds TAG_CID, TAG_NAME and "odometerKM". A fresh list is
	 * assigned before each reload so rows from an earlier period are not kept.
	 */
	ArrayList<HashMap<String, String>> carsListGPSOdometre;

	ListView lv;
	JSONArray reportodometer = null;


	String deviceID;
	String accountID;
	String name;
	String date;
	TableLayout tl;
	String odometer;
	private ProgressDialog pDialog;
	private boolean destroyed = false;
	
	private int startYear;
	private int startMonth;
	private int startDay;

	private int endYear;
	private int endMonth;
	private int endDay;
	/**
	 * Start and end of the first and last selected days, in yyyy-MM-ddTHH:mm:ss form, passed
	 * unchanged to OdometerGPSDownloaderTask; they stay null until the user confirms a period, so
	 * the load started from onCreate passes four nulls.
	 */
	String dateDebutGPS1 = null;
	String dateDebutGPS2 = null ;
	String dateFinGPS1 = null;
	String dateFinGPS2 = null ;
	int k = 0 ;
	private static final String TAG_ACCOUNTID = "accountID";
	SessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_odometer_gps);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Session class instance
		session = new SessionManager(getApplicationContext());

		if(session.checkLogin()) {
			finish();
			return;
		}
		HashMap<String, String> user = session.getUserDetails();
        // accountID is set only for a logged-in session; otherwise it stays null.
        if(session.isLoggedIn()){
           accountID = user.get(TAG_ACCOUNTID);
         
        }

		lv = (ListView) findViewById(R.id.listcarOdometer);
		lv.setDivider(null);
		carsListGPSOdometre = new ArrayList<HashMap<String, String>>();
		tl = (TableLayout) findViewById(R.id.table_reportOdometer);
		new LoadReportOdometer().execute();


	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	public void showDatePicker() {

		LayoutInflater li = getLayoutInflater();
		View v = li.inflate(R.layout.custom_date_picker, null);
		final DatePicker dpStartDate = (DatePicker) v.findViewById(R.id.dpStartDate);
		final DatePicker dpEndDate = (DatePicker) v.findViewById(R.id.dpEndDate);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(v);
		alertDialogBuilder.setTitle("Sélectionner une période");

		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
				startYear = dpStartDate.getYear();
				startMonth = dpStartDate.getMonth();
				// DatePicker months are zero-based, so one is added: January comes back as 0, is
				// stored as 1 and later written as "01".
				startMonth = startMonth + 1;
				startDay = dpStartDate.getDayOfMonth();

				endYear = dpEndDate.getYear();
				endMonth = dpEndDate.getMonth();
				endMonth = endMonth + 1;
				endDay = dpEndDate.getDayOfMonth();
				String smo= ""+startMonth,smd= ""+endMonth;
				// Pad months and days to two digits so the strings sort and parse as fixed width:
				// 3 becomes "03", 11 stays "11".
				if(startMonth<=9)
				{
					smo="0"+startMonth;
				}
				if(endMonth<=9)
				{
					smd="0"+endMonth;
				}
				// two-digit days, like the months
				String sdo = startDay <= 9 ? "0" + startDay : "" + startDay;
				String sdd = endDay <= 9 ? "0" + endDay : "" + endDay;
			    // Each chosen day gives an opening and a closing bound; year Y, month 3, day 7
			    // yields Y-03-07T00:00:00 and Y-03-07T23:59:59.
			    dateDebutGPS1=""+startYear+'-'+smo+'-'+sdo+"T00:00:00";
			    dateDebutGPS2=""+startYear+'-'+smo+'-'+sdo+"T23:59:59";
				dateFinGPS1=""+endYear+'-'+smd+'-'+sdd+"T00:00:00";
				dateFinGPS2=""+endYear+'-'+smd+'-'+sdd+"T23:59:59";
				// A new list is assigned before the task starts, so doInBackground fills it from
				// empty and the new adapter holds only this period's devices.
				carsListGPSOdometre = new ArrayList<HashMap<String, String>>();
				new LoadReportOdometer().execute();
				dialog.dismiss();
            }
        });
		AlertDialog alertDialog = alertDialogBuilder.create();
        // show alert
        alertDialog.show();
	

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_odometer, menu);

		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Home returns to Main, and CLEAR_TOP removes the activities above an existing Main instance
	 * instead of stacking a new one.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_date_odometer:
			showDatePicker();
			return true;
		case android.R.id.home:
			Intent intent = new Intent(this, Main.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		
	}
	private static final String TAG_NAME = "name";
	static String url_all_carsName = "https://gps.tracker.example/mw/gps";
	public static final String TAG_CID = "cid";
	/**
	 * Works directly on the enclosing activity's fields, so carsListGPSOdometre and the date
	 * strings must be set before execute() is called.
	 */
	class LoadReportOdometer extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ReportodometerGPS.this);
			String chaine = getResources().getString(R.string.chargement);
			pDialog.setMessage(chaine);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// Devices are fetched only for the "gps" server; for any other server the list stays
			// empty and the adapter shows no rows.
			if(((String) session.getServerName().get("server")).equals("gps")){

                String apikey = (String) session.getAPIKey().get("apikey");
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("key", apikey));
                // The response object is keyed per device, and each value must hold "gps_alias"
                // and "gps_id".
                JSONObject json = jParser.makeHttpRequest(url_all_carsName, "GET", params);

                try {
                    Iterator<String> iter = json.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        JSONObject arrayList = json.getJSONObject(key);
                        if (!arrayList.has("gps_alias") || !arrayList.has("gps_id")) {
                            continue;
                        }
                        String deviceName = arrayList.getString("gps_alias");
                        String deviceId = arrayList.getString("gps_id");

                        HashMap<String, String> map = new HashMap<>();
                        Log.i("car", "ID :" + deviceId + " name :" + deviceName);
                        map.put(TAG_CID, deviceId);
                        map.put(TAG_NAME, deviceName);
                        // Placeholder shown until OdometerGPSDownloaderTask supplies the real
                        // reading.
                        map.put("odometerKM", "...");
                        carsListGPSOdometre.add(map);

                    }

                } catch (JSONException e) {
                    // A JSONException ends the loop: devices parsed before the bad entry are kept,
                    // the rest are dropped, and only a log line records it.
                    Log.i("Message :", "rien");

                }

            }
			return null;
		}

		protected void onPostExecute(String file_url) {
			if (destroyed) {
				return;
			}
			pDialog.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {


					AdapterOdometerGPS adapter = new AdapterOdometerGPS(ReportodometerGPS.this, carsListGPSOdometre,getApplicationContext());

					lv.setAdapter(adapter);
					// The downloader gets the same list and adapter that the ListView uses, so it
					// can update the rows in place once values arrive.
					new OdometerGPSDownloaderTask(ReportodometerGPS.this,carsListGPSOdometre,adapter,dateDebutGPS1,dateDebutGPS2,dateFinGPS1,dateFinGPS2).execute();
				}
			});
		}
	}
}
