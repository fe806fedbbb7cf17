/*
 * Runs a splash screen that shows a combined count from seven servers and then hands over to
 * Login. onCreate shows the layout only when this activity is the root of its task. It starts a
 * thread that opens Login after five seconds. onStart launches LoadCars, which queries the seven
 * get_nbrgps URLs one after another on a background thread and stores each raw answer in
 * nbr1..nbr7. onPostExecute then turns those strings into total and writes it to txtView. onPause
 * closes the activity, so it does not stay behind Login.
 */
package com.welrorex.mobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.welrorex.mobile.json.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity
{
	/**
	 * Label found by id cid; it shows "+ " followed by total once LoadCars finishes.
	 */
	public TextView txtView;

	private ProgressDialog pDialog;

	/**
	 * Written only in LoadCars.onPostExecute and read right after for the label; it stays 0 until
	 * then.
	 */
	int total;
	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();

	ArrayList<HashMap<String, String>> carsList;


	// gis1 , gis2 , gis3 , gis4 , gis5 , gis6 , gis7
	private static String url_all_cars1 = "https://gis1-app.fleet.example/fleetMobile/get_nbrgps.php";
	private static String url_all_cars2 = "https://gis2-app.fleet.example/fleetMobile/get_nbrgps.php";
	private static String url_all_cars3 = "https://gis3-app.fleet.example/fleetMobile/get_nbrgps.php";
	private static String url_all_cars4 = "https://gis4-app.fleet.example/fleetMobile/get_nbrgps.php";
	private static String url_all_cars5 = "https://gis5-app.fleet.example/fleetMobile/get_nbrgps.php";
	private static String url_all_cars6 = "https://gis6-app.fleet.example/fleetMobile/get_nbrgps.php";
	private static String url_all_cars7 = "https://gis7-app.fleet.example/fleetMobile/get_nbrgps.php";

	// JSON Node names
	private static final String TAG_nbr = "nbr";
	/**
	 * Key read from every server response; its value becomes the matching nbrN string.
	 */
	private static final String TAG_SUCCESS = "nbrgps";

	JSONArray group = null;

	/**
	 * One per server; "1000" when the request returns no JSON, still null when the JSON lacks the
	 * key and getString throws.
	 */
	String nbr1,nbr2,nbr3,nbr4,nbr5,nbr6,nbr7;

	final int totalx=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the splash is not the task root it closes at once, before any layout or timer is
		// set up.
		if (!isTaskRoot()) {
			finish();
			return;
		}

		setContentView(R.layout.activity_splash_screen);

		txtView =(TextView)findViewById(R.id.cid);

		// The finally block makes Login open even when the sleep is interrupted.
		Thread timerThread = new Thread() {
			public void run() {
				try {
					sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					Intent i = new Intent(SplashScreen.this, Login.class);
					startActivity(i);
				}
			}
		};
		timerThread.start();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, but onPause finishes this activity, so one instance runs it only
		// once.
		new LoadCars().execute();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Closing on pause removes the splash from the back stack once Login comes to the front.
		finish();
	}

	/**
	 * Fills the nbr fields in doInBackground; onPostExecute combines them on the UI thread.
	 */
	class LoadCars extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Fetches the GPS count of each server, "1000" when a server gives no answer
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// Unlike the later blocks, the request for server 1 sits inside the try; the null and
			// missing-key outcomes are the same.
			JSONObject json1 = null;
			try {
				// getting JSON string from URL
				json1 = jParser.makeHttpRequest(url_all_cars1, "GET", params);
				if(json1!=null)	nbr1 = json1.getString(TAG_SUCCESS);
				else nbr1="1000";
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Each request blocks until its server answers, so the total wait is the sum of all
			// seven calls.
			JSONObject json2 = jParser.makeHttpRequest(url_all_cars2, "GET", params);
			try
			{
				if(json2!=null) nbr2 = json2.getString(TAG_SUCCESS);
				else nbr2="1000";
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			JSONObject json3 = jParser.makeHttpRequest(url_all_cars3, "GET", params);
			try
			{
				if(json3!=null) nbr3 = json3.getString(TAG_SUCCESS);
				else nbr3="1000";
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			JSONObject json4 = jParser.makeHttpRequest(url_all_cars4, "GET", params);
			try
			{
				if(json4!=null) nbr4 = json4.getString(TAG_SUCCESS);
				else nbr4="1000";
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			JSONObject json5 = jParser.makeHttpRequest(url_all_cars5, "GET", params);
			try
			{
				if(json5!=null) nbr5 = json5.getString(TAG_SUCCESS);
				else nbr5="1000";
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			JSONObject json6 = jParser.makeHttpRequest(url_all_cars6, "GET", params);
			try
			{
				if(json6!=null) nbr6 = json6.getString(TAG_SUCCESS);
				else nbr6="1000";
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			JSONObject json7 = jParser.makeHttpRequest(url_all_cars7, "GET", params);
			try
			{
				if(json7!=null) nbr7 = json7.getString(TAG_SUCCESS);
				else nbr7="1000";
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			// The results travel through the nbr fields, not through this return value.
			return null;
		}

		/**
		 * After completing background task show the total in UI
		 * **/
		protected void onPostExecute(String file_url) {
			// onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable at
			// once, before setText below reads total.
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					// All seven are null only when every server returned JSON without the key; the
					// label then shows 20000.
					if((nbr1 == null) && (nbr2 == null) && (nbr3 == null) && (nbr4 == null) && (nbr5 == null) && (nbr6 == null) && (nbr7 == null))
					{
						total = 20000;
					}
					else
					{
						Log.e("nbr1", " "+nbr1);
						Log.e("nbr2", " "+nbr2);
						Log.e("nbr3", " "+nbr3);
						Log.e("nbr4", " "+nbr4);
						Log.e("nbr5", " "+nbr5);
						Log.e("nbr6", " "+nbr6);
						Log.e("nbr7", " "+nbr7);
						// A null field counts as 1000, and 10000 is added; for example "120", "80"
						// and five nulls give 120 + 80 + 5000 + 10000 = 15200.
						total = (Integer.parseInt(nbr1 == null ? "1000" : nbr1) +
								Integer.parseInt(nbr2 == null ? "1000" : nbr2) +
								Integer.parseInt(nbr3 == null ? "1000" : nbr3) +
								Integer.parseInt(nbr4 == null ? "1000" : nbr4) +
								Integer.parseInt(nbr5 == null ? "1000" : nbr5) +
								Integer.parseInt(nbr6 == null ? "1000" : nbr6) +
								Integer.parseInt(nbr7 == null ? "1000" : nbr7)+10000);
						Log.e("total", " "+total);
					}
				}
			});

			// With the example above this shows "+ 15200".
			txtView.setText("+ " + total);

		}
	}
}
