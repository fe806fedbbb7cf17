/*
 * Fetches the account's cars as JSON with a GET request carrying accountID, and copies each car's
 * "address" into the "adresse" entry of the row in data with the same "cid". The rows are changed
 * in place on the background thread, and the adapter is refreshed once afterwards on the UI
 * thread.
 */
package com.welrorex.mobile;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welrorex.mobile.adapter.AdapterCar;
import com.welrorex.mobile.json.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressDownloaderTask2 extends AsyncTask<String, String, String> {
	
	JSONParser jParser = new JSONParser();
    /**
     * Set only when the response has success equal to 1; it stays null otherwise.
     */
    JSONArray cars = null;
    private String accountID, url;
	Context context;
	AdapterCar adapter;
	private ArrayList<HashMap<String, String>> data;
	
	public AddressDownloaderTask2(Context context, ArrayList<HashMap<String, String>> Ldata, AdapterCar adapter, String accountID, String url) {
		this.context = context;
		this.data = Ldata;
		this.adapter = adapter;
		this.accountID = accountID;
		this.url = url;
	}
	
	/**
     * Getting All Cars from url
     * */
	@SuppressWarnings("null")
	protected String doInBackground(String... args) {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("accountID", accountID));

        // Get JSON string from URL
        JSONObject json = jParser.makeHttpRequest(url, "GET", params);

        try {
            int success = json.getInt("success");
            // Any other success value leaves every row unchanged.
            if (success == 1) {
            	cars = json.getJSONArray("cars");
            	
            	// Each row is checked against the cars in turn, so 20 rows and 30 cars take up to
            	// 600 comparisons.
            	for (int i = 0; i < data.size(); i++) {
	            	// looping through All cars
	                for(int j = 0; j < cars.length(); j++) {
	                	
	                    JSONObject c = cars.getJSONObject(j);
	 
	                    // Cids are compared as strings, and the break keeps only the first
	                    // matching car, so a later car with the same cid is ignored.
	                    if (data.get(i).get("cid").equals(c.getString("cid"))) {
	                    	Log.i("adresse", c.getString("address"));
		                    data.get(i).put("adresse", c.getString("address"));
		                    break;
	                    }
	                }
            	}
            } 
        } catch (JSONException e) {
            // A JSONException, such as a missing "address", stops the remaining rows; rows already
            // filled keep their values.
            e.printStackTrace();
        }
        return null;
	}
	
	/**
     * After completing background task refresh the list
     * **/
    protected void onPostExecute(String file_url) {
        // onPostExecute runs on the UI thread after doInBackground returns, so this refresh sees
        // every address written above.
        isCancelled();
    	// updating UI
        adapter.notifyDataSetChanged();
    }
}
