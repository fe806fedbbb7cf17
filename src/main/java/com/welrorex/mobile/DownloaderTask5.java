/*
 * Looks up the account's cars at a given URL in the background and copies each car's "address"
 * into the list row with the same "cid", under the row's "adresse" key. doInBackground only
 * records the matches, in two parallel lists. onPostExecute then writes them into the rows and
 * refreshes the adapter. The rows the adapter shows are not edited while the background step runs.
 */
package com.welrorex.mobile;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.BaseAdapter;

import com.welrorex.mobile.json.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloaderTask5 extends AsyncTask<String, String, String> {

	private String accountID,url;

	BaseAdapter adapter;

	Context context;

	private ArrayList<HashMap<String, String>> data;

	JSONParser jParser = new JSONParser();

	JSONArray cars = null;

	/**
	 * Parallel to matchedAddresses: entry k here receives address k there, because both lists are
	 * appended together at each match.
	 */
	private final ArrayList<HashMap<String, String>> matchedRows = new ArrayList<HashMap<String, String>>();

	private final ArrayList<String> matchedAddresses = new ArrayList<String>();

	public DownloaderTask5(Context context, ArrayList<HashMap<String, String>> data, BaseAdapter adapter,
			String accountID, String url) {
		this.context = context;
		this.data = data;
		this.adapter = adapter;
		this.accountID = accountID;
		this.url = url;
	}

	@Override
	protected String doInBackground(String... arg0) {

		// ///////////////////////////////////adresse////////////////////

		List<NameValuePair> params2 = new ArrayList<NameValuePair>();
		params2.add(new BasicNameValuePair("accountID", accountID));

		JSONObject json2 = jParser.makeHttpRequest(url, "GET", params2);

		try {
			// If "success" is anything other than 1, nothing is matched and onPostExecute only
			// refreshes the adapter. A JSONException ends the scan early, but matches already
			// recorded are still applied.
			int success = json2.getInt("success");

			if (success == 1) {
				cars = json2.getJSONArray("cars");

				// Rows are scanned in the outer loop and cars in the inner one, so the cost is
				// rows times cars. The break keeps only the first car whose cid matches; rows with
				// no match keep their current "adresse".
				for (int i = 0; i < data.size(); i++) {

					for (int l = 0; l < cars.length(); l++) {
						JSONObject c2 = cars.getJSONObject(l);

						// The row's "cid" and the car's "cid" are compared as strings, so "12" and
						// "012" do not match.
						if (data.get(i).get("cid").equals(c2.getString("cid"))) {
							Log.i("adresse", c2.getString("address"));

							matchedRows.add(data.get(i));
							matchedAddresses.add(c2.getString("address"));

							break;
						}
					}

				}

			}

		} catch (JSONException e) {

			e.printStackTrace();

		}

		// The result string is not used; matches reach onPostExecute through the two fields.
		return null;

	}

	@Override
	protected void onPostExecute(String result) {

		if (isCancelled()) {
			result = null;

		}

		// This runs on the UI thread, so the rows matched in the background are changed and appear
		// only here.
		for (int k = 0; k < matchedRows.size(); k++) {
			matchedRows.get(k).put("adresse", matchedAddresses.get(k));
		}
		// Called even when nothing matched.
		adapter.notifyDataSetChanged();

	}

}
