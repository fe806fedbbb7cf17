/*
 * Fills an "odometerKM" value into each vehicle row of a shared list, using one of two modes. If a
 * start-date and an end-date window are both given, it fetches GPS records for each window. The
 * distance is then the last reading of the end window minus the first reading of the start window.
 * With no window, it reports the vehicle's latest total reading for today instead of a difference.
 * Each row is updated on the worker thread, and then an adapter refresh is posted to the main
 * thread.
 */
package com.welrorex.mobile;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.welrorex.mobile.adapter.AdapterOdometerGPS;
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

public class OdometerGPSDownloaderTask extends AsyncTask<String, String, String> {
	SessionManager session;
	Context context;
	private ArrayList<HashMap<String, String>> data;
	AdapterOdometerGPS adapter;
	JSONArrayParser jParserArray = new JSONArrayParser();
	private static String url_all_cars3Odometre = "https://gps.fleet.example/mw/gps";
	/**
	 * These are the from and to bounds of the start window and of the end window, passed as
	 * strings straight into the query.
	 */
	String datedebut1,datedebut2,datefin1,datefin2;
	public OdometerGPSDownloaderTask(Context context, ArrayList<HashMap<String, String>> data, AdapterOdometerGPS adapter,
			String dd1,String dd2,String df1,String df2){
		this.context=context;
		this.data=data;
		this.adapter=adapter;
		datedebut1 = dd1;
		datedebut2 = dd2;
		datefin1 = df1;
		datefin2 = df2;
		session = new SessionManager(context);
	}
	
	@Override
	protected String doInBackground(final String... params) {

		// Each row costs two requests in window mode and one otherwise, all made one after
		// another.
		for(int i=0;i<data.size();i++){
			int dist = 0;
			String apiKey = session.getAPIKey().get("apikey");
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			params1.add(new BasicNameValuePair("key", apiKey));
			params2.add(new BasicNameValuePair("key", apiKey));
			String getCarsURL;
			// Only the two "from" bounds decide the mode; the "to" bounds are sent as they stand.
			if(datedebut1 !=null && datefin1 !=null){
				params1.add(new BasicNameValuePair("from_date", datedebut1));
				params1.add(new BasicNameValuePair("to_date", datedebut2));
				params2.add(new BasicNameValuePair("from_date",datefin1));
				params2.add(new BasicNameValuePair("to_date", datefin2));
				
				getCarsURL = url_all_cars3Odometre+"/" + data.get(i).get("cid")+"/record/21";
				JSONArray json1 = jParserArray.makeHttpRequest(getCarsURL, "GET", params1);
				JSONArray json2 = jParserArray.makeHttpRequest(getCarsURL, "GET", params2);
				// If the end window has no records, dist stays 0 even when the start window has
				// data.
				if (json2 != null && json2.length() > 0) {
					try {
						
						int odometerStart = 0; 
						int odometerEnd = 0;
						if(json1 != null && json1.length() > 0){
							JSONObject jsonOdometerStart= json1.getJSONObject(0);
							JSONObject jsonOdometerEnd= json2.getJSONObject(json2.length() - 1);
							// Store the json item in variable
							odometerStart = jsonOdometerStart.getInt("GPS_DIST");
							odometerEnd = jsonOdometerEnd.getInt("GPS_DIST");
							// For example, readings of 500000 at the start and 742300 at the end
							// give 242 km. A negative span is clamped to 0 so that out-of-order
							// windows never show a negative distance.
							dist = (odometerEnd - odometerStart) / 1000;
							if(dist < 0 ) dist=0;
						}else{
							// With an empty start window, the distance falls back to the span
							// inside the end window alone, and this branch does not clamp it.
							JSONObject jsonOdometerEnd= json2.getJSONObject(json2.length() - 1);
							
							odometerStart = json2.getJSONObject(0).getInt("GPS_DIST");
							odometerEnd = jsonOdometerEnd.getInt("GPS_DIST");
							dist = (odometerEnd - odometerStart) / 1000;
						}
					} catch (JSONException e) {
						Log.i("Message :","Odometre background errer"+e);
					}
				}
			}else{
				Calendar c = Calendar.getInstance();
				String strDate = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
				String dateFrom = strDate+"T00:00:01";
				params1.add(new BasicNameValuePair("from_date", dateFrom));
				getCarsURL = url_all_cars3Odometre+"/" + data.get(i).get("cid")+"/record/21";
				JSONArray json2 = jParserArray.makeHttpRequest(getCarsURL, "GET",params1);
				if (json2 != null && json2.length() > 0) {
					try {
						
						int odometerEnd = 0;
						
						JSONObject jsonOdometerEnd= json2.getJSONObject(json2.length() - 1);
						
						odometerEnd = jsonOdometerEnd.getInt("GPS_DIST");
						// This is the whole reading scaled by 1000, not a difference: a last
						// GPS_DIST of 45678901 shows as 45678 km.
						dist = odometerEnd /1000;
						
					} catch (JSONException e) {
						Log.i("Message :","Odometre background errer"+e);
					}
				}
			}
			String odometer=dist +" km";
			// The row map is written here, before the refresh is posted, so the adapter reads the
			// new value when it redraws.
			data.get(i).put("odometerKM",odometer);
			
			(new Handler(context.getMainLooper())).post(new Runnable() {
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
		
    	return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Cancellation makes no difference; the adapter is refreshed once more after the loop.
		if(isCancelled()){
			
		}
    	//display the data
    	adapter.notifyDataSetChanged();
	}
}
