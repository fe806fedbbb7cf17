/*
 * Works out, for every vehicle row in a shared list, how far it has travelled since the start of
 * today, and shows the result in a list adapter. A background loop requests today's GPS records
 * for each row's "cid". It subtracts the first record's GPS_DIST from the last one and writes the
 * result into the row as "odometerKM". Each row's write and its adapter refresh are posted to the
 * main thread. A final refresh after the loop redraws the rows whose own refresh was skipped.
 */
package com.welrorex.mobile;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.welrorex.mobile.adapter.AdapterCar;
import com.welrorex.mobile.json.JSONArrayParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OdometerDownloaderTask extends AsyncTask<String, String, String> {
	SessionManager session;
	Context context;
	private ArrayList<HashMap<String, String>> data;
	AdapterCar adapter;
	JSONArrayParser jParserArray = new JSONArrayParser();
	private static String url_all_cars3Odometre = "https://gps.fleet.example/mw/gps";
	
	public OdometerDownloaderTask(Context context, ArrayList<HashMap<String, String>> data, AdapterCar adapter){
		this.context=context;
		this.data=data;
		this.adapter=adapter;
		session = new SessionManager(context);
	}
	
	@Override
	protected String doInBackground(final String... params) {

		// Runs one blocking request per row, in list order, so total time grows with the number of
		// vehicles.
		for(int i=0;i<data.size();i++){
			int dist = 0;
			Calendar c = Calendar.getInstance();
			// The window starts at today's date plus "T00:00:01", so only records from the current
			// calendar day are returned.
			String strDate = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
			String dateFrom = strDate+"T00:00:01";
			String apiKey = session.getAPIKey().get("apikey");
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			params1.add(new BasicNameValuePair("key", apiKey));
			params1.add(new BasicNameValuePair("from_date", dateFrom));
			String getCarsURL = url_all_cars3Odometre+"/" + data.get(i).get("cid")+"/record/21";
			JSONArray json2 = jParserArray.makeHttpRequest(getCarsURL, "GET",params1);
			String odometer = "";
			try {
				// A null or empty reply leaves dist at 0, so the row shows "0 km" and is not left
				// blank.
				if (json2 != null && json2.length() > 0) {
					JSONObject jsonOdometerStart= json2.getJSONObject(0);
					JSONObject jsonOdometerEnd= json2.getJSONObject(json2.length() - 1);
					// Store the json item in variable
					int odometerStart = jsonOdometerStart.getInt("GPS_DIST");
					int odometerEnd = jsonOdometerEnd.getInt("GPS_DIST");
					// Integer division truncates: a start of 120500 and an end of 134200 give
					// 13700 / 1000 = 13.
					dist = (odometerEnd - odometerStart) / 1000;
				}
				
			} catch (JSONException e) {
				// If a record lacks GPS_DIST, dist keeps its last value, normally 0, and the loop
				// goes on to the next vehicle.
				Log.i("Message :","Odometre background errer");
			}
			odometer=dist +" km";
			// The row and the text are copied into final locals so that the posted Runnable can
			// read them after the loop has moved on.
			final HashMap<String, String> row = data.get(i);
			final String odometerValue = odometer;
			// Only rows 0 to 10 refresh the adapter as they arrive; later rows wait for the
			// refresh in onPostExecute.
			final boolean refresh = i <= 10;
			(new Handler(context.getMainLooper())).post(new Runnable() {
				public void run() {
					row.put("odometerKM",odometerValue);
					if(refresh)
					adapter.notifyDataSetChanged();
				}
			});
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Cancellation is not handled here, so the adapter is refreshed in every case.
		if(isCancelled()){
			
		}
    	//display the data
    	adapter.notifyDataSetChanged();
	}
}
