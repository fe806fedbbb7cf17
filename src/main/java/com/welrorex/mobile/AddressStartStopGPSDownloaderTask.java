/*
 * Downloads the GPS records of one car (cid) for a date range and finds, for each row of data, the
 * records whose TIMESTAMP time matches the row's "StopTime". Each matching record's LAT/LON is
 * reverse-geocoded and stored under the row's "address". When both dates are given they become
 * from_date and to_date. Otherwise the range starts at today's first second and no to_date is
 * sent. Refreshes are posted to the main looper for the first eleven rows while the work runs, and
 * once more in onPostExecute.
 */
package com.welrorex.mobile;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.welrorex.mobile.adapter.AdapterStartStopGPS;
import com.welrorex.mobile.json.JSONArrayParser;

import java.io.IOException;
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

public class AddressStartStopGPSDownloaderTask extends AsyncTask<String, String, String> {
	
    /**
     * Parses the response body as a JSONArray of records instead of an object.
     */
    JSONArrayParser jParserArray = new JSONArrayParser();
    String cid;
    SessionManager session;
    String dateDebutGPS;
    String dateFinGPS;

    /**
     * The cid and "/record/16" are appended to this base in doInBackground.
     */
    private static String url_address = "https://gps.tracker.example/mw/gps";
    
	Context context;
	AdapterStartStopGPS adapter;
	private ArrayList<HashMap<String, String>> data;
	int GlobalMaxSpeed = 0;
	
	public AddressStartStopGPSDownloaderTask(Context context, ArrayList<HashMap<String, String>> Ldata, AdapterStartStopGPS adapter, String cid, String dateDebutGPS, String dateFinGPS) {
		this.context = context;
		this.data = Ldata;
		this.cid = cid;
		this.adapter = adapter;
		
		// Built from the given context; it provides the API key sent as "key".
		session = new SessionManager(context);
		this.dateDebutGPS = dateDebutGPS;
		this.dateFinGPS = dateFinGPS;
	}
	
	/**
     * Getting the GPS records from url and resolving the address of each stop
     * */
	@SuppressWarnings("null")
	protected String doInBackground(String... args) {
		
		String api_key = session.getAPIKey().get("apikey"); // cle api
        
        // Get JSON string from URL
        List<NameValuePair> apiKeyParams = new ArrayList<NameValuePair>();
        apiKeyParams.add(new BasicNameValuePair("key", api_key));
        
        // on ajoute les dates au format datetime
        if (dateDebutGPS != null && dateFinGPS != null) {
        	apiKeyParams.add(new BasicNameValuePair("from_date", this.dateDebutGPS));
        	apiKeyParams.add(new BasicNameValuePair("to_date", this.dateFinGPS));
        } else {
        	// on ajoute les dates au format datetime
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        	
        	// Local date in yyyy-MM-dd, plus "T00:00:01", gives a from_date at the first second of
        	// today.
        	String formattedDate = df.format(c.getTime()) + "T00:00:01";
        	apiKeyParams.add(new BasicNameValuePair("from_date", formattedDate));
      	}
        // For example, a cid of "42" gives the base followed by "/42/record/16".
        String url_get_gps_localisation = url_address + "/" + cid + "/record/16";
        JSONArray json = jParserArray.makeHttpRequest(url_get_gps_localisation, "GET", apiKeyParams);
        
        if (json.length() > 0) {
	        try {
	        	for (int i = 0; i < data.size(); i++) {
		        	// looping through All records
		            for(int j = 0; j < json.length(); j++) {
		            	
		                JSONObject c = json.getJSONObject(j);
		                
		                // Takes the text after the first space of TIMESTAMP, which must equal
		                // StopTime exactly to count as a match.
		                String stopDate = c.getString("TIMESTAMP").split(" ")[1];
		                
		                // Every matching record is geocoded, so when several match, the last one's
		                // address is kept.
		                if (stopDate.equals(data.get(i).get("StopTime"))) {
		                	// Creating the geocoder
		                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
	
		        			List<Address> addresses = null;
		    				// On an IOException the addresses stay null and the row is left
		    				// unchanged.
		    				try {
		    					 Log.i("LAT : ", "" + Double.parseDouble(c.getString("LAT")));
		    					 Log.i("LON : ", "" + Double.parseDouble(c.getString("LON")));
		    					addresses = geocoder.getFromLocation(Double.parseDouble(c.getString("LAT")), Double.parseDouble(c.getString("LON")),1);
		    				} catch (IOException e) {
		    					Log.e("TAG", "Impossible to connect to Geocoder", e);
		    				}
		    				
		    				if (addresses != null && addresses.size() > 0) {
		    					Address address = addresses.get(0);	
		    					
		    					String adresse = address.getMaxAddressLineIndex() >= 1 ? address.getAddressLine(0) + ", " + address.getAddressLine(1) : address.getAddressLine(0);
		    					
		    					data.get(i).put("address", adresse);
		    				}   	
		                }
		            }
		            
		            // refresh the list on the UI thread for the first entries only
		            if (i <= 10) {
		            	new Handler(context.getMainLooper()).post(new Runnable() {
		        			public void run() {
		        				adapter.notifyDataSetChanged();
		        			}
		        		});
		            }
	       	   }
	        } catch (JSONException e) {
	            // A JSONException ends the scan of all remaining rows, while rows already done
	            // keep their addresses.
	            e.printStackTrace();
	        }
        } else {
        	// An empty array leaves every row without an address.
        	Log.e("message", "rien");
        }	
        return null;
	}
	
	/**
     * After completing background task refresh the list
     * **/
    protected void onPostExecute(String file_url) {
        // Runs on the UI thread once doInBackground returns, so all rows are redrawn.
        isCancelled();
    	// updating UI
        adapter.notifyDataSetChanged();
    }
}
