package com.welrorex.mobile;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.welrorex.mobile.adapter.AdapterCar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Fills an "adresse" entry into each row of the shared list in the background, then has the
 * adapter redraw; rows keep their order and rows with no result keep no "adresse" key.
 */
public class AddressDownloaderTask extends AsyncTask<String, String, String> {
	
	Context context;
	AdapterCar adapter;
	private ArrayList<HashMap<String, String>> data;
	
	public AddressDownloaderTask(Context context, ArrayList<HashMap<String, String>> Ldata, AdapterCar adapter) {
		this.context = context;
		this.data = Ldata;
		this.adapter = adapter;
	}
	
	/**
     * Resolving the address of each car from its coordinates
     * */
	@SuppressWarnings("null")
	protected String doInBackground(String... args) {
		for (int i = 0; i < data.size(); i++) {
			Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = null;
			try {
				// Each row must hold parseable "latitude" and "longitude" strings; a malformed one
				// throws NumberFormatException, which is not caught and stops the loop.
				addresses = geocoder.getFromLocation(Double.parseDouble(data.get(i).get("latitude")), Double.parseDouble(data.get(i).get("longitude")),1);
			} catch (IOException e) {
				Log.e("TAG", "Impossible to connect to Geocoder", e);
			}
			
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);	
				
				// Joins the first two address lines; if the second is absent, only the first is kept.
				String adresse = address.getAddressLine(0);
				if (address.getMaxAddressLineIndex() >= 1) {
					adresse += ", " + address.getAddressLine(1);
				}
				
				final HashMap<String, String> row = data.get(i);
				final String value = adresse;
				new Handler(context.getMainLooper()).post(new Runnable() {
					public void run() {
						row.put("adresse", value);
					}
				});
			}
			
			// refresh the list on the UI thread for the first entries only
			if (i <= 10) {
				// Adapters must be notified on the main thread, so the call is posted to the main
				// looper rather than made here; i <= 10 covers eleven rows, indexes 0 to 10.
				new Handler(context.getMainLooper()).post(new Runnable() {
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
        return null;
	}
	
	/**
     * After completing background task refresh the list
     * **/
    protected void onPostExecute(String file_url) {
        isCancelled();
    	// updating UI
        adapter.notifyDataSetChanged();
    }
}
