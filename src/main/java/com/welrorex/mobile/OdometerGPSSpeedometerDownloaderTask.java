/*
 * Fetches today's GPS records for a single vehicle id and puts its latest odometer value, scaled
 * by 1000, into a TextView. The background step stores the number in the odometer field rather
 * than returning it. onPostExecute then reads that field on the main thread, so the field is the
 * only link between the two steps.
 */
package com.welrorex.mobile;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.welrorex.mobile.json.JSONArrayParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OdometerGPSSpeedometerDownloaderTask extends AsyncTask<String, String, String> {
	SessionManager session;
	Context context;
	private String data;
	TextView textView1;
	/**
	 * Holds the text computed in the background; it stays empty only if onPostExecute runs before
	 * doInBackground has set it.
	 */
	String odometer ="";
	JSONArrayParser jParserArray = new JSONArrayParser();
	private static String url_all_cars3Odometre = "https://gps.fleet.example/mw/gps";
	
	public OdometerGPSSpeedometerDownloaderTask(Context context, String data, TextView textView1){
		this.context=context;
		this.data=data;
		this.textView1 = textView1;
		session = new SessionManager(context);
	}
	
	@Override
	protected String doInBackground(final String... params) {

		int dist = 0;
		String apiKey = session.getAPIKey().get("apikey");
		List<NameValuePair> params1 = new ArrayList<NameValuePair>();
		params1.add(new BasicNameValuePair("key", apiKey));
		Calendar c = Calendar.getInstance();
		String strDate = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		String dateFrom = strDate+"T00:00:01";
		params1.add(new BasicNameValuePair("from_date", dateFrom));
		// Here data is the vehicle id placed in the URL path, not a list of rows.
		String getCarsURL = url_all_cars3Odometre+"/" + data+"/record/21";
		JSONArray json2 = jParserArray.makeHttpRequest(getCarsURL, "GET",params1);
		if (json2 != null && json2.length() > 0) {
			try {
				int odometerEnd = 0;
				JSONObject jsonOdometerEnd= json2.getJSONObject(json2.length() - 1);
				odometerEnd = jsonOdometerEnd.getInt("GPS_DIST");
				// Integer division keeps whole units only: a GPS_DIST of 9876543 shows as 9876.
				dist = odometerEnd /1000;
				
			} catch (JSONException e) {
				Log.i("Message :","Odometre background errer"+e);
			}
		}
		
		// It is stored without a unit suffix, unlike the list tasks, which append " km". A missing
		// or failed reply shows "0".
		odometer=dist+"";
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Cancellation is not checked, so the view is updated in every case.
		if(isCancelled()){
			
		}
    	//display the data
    	textView1.setText(odometer);
    	
	}
}
