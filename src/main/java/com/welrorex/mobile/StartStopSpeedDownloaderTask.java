/*
 * Downloads the GPS records of one vehicle and finds the overall top speed and the top speed of
 * each segment between records with trigger source "02" and "01". The constructor takes the shared
 * row list, its adapter, the vehicle id, an optional date range and the label for the overall
 * speed. doInBackground writes each segment's top speed into the next row as "VMax". onPostExecute
 * shows GlobalMaxSpeed and tells the adapter to redraw those rows.
 */
package com.welrorex.mobile;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.welrorex.mobile.adapter.AdapterStartStopGPS;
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

public class StartStopSpeedDownloaderTask extends AsyncTask<String, String, String>
{
	/**
	 * Rows owned by the adapter; segment results go into them in order, row 0 first, and rows past
	 * the end are skipped.
	 */
	private ArrayList<HashMap<String, String>> data;
	Context context;
	TextView txtvitesse;
	AdapterStartStopGPS adapter;
	SessionManager session;
	/**
	 * Highest GPS_TRIPMAXSPEED seen in any record, starting at 0; written in the background and
	 * read in onPostExecute.
	 */
	int GlobalMaxSpeed = 0;
	String cid , dateDebutGPS,dateFinGPS;

	// Creating JSON Parser object
	JSONArrayParser jParserArray = new JSONArrayParser();

	private static String url_speed = "https://gps.fleet.example/mw/gps";

	public StartStopSpeedDownloaderTask(Context activity, ArrayList<HashMap<String, String>> data, AdapterStartStopGPS adpt,String cid,String dateDebutGPS ,String dateFinGPS, TextView txtvitesse)
	{
		this.context = activity;
		this.data = data;
		this.cid = cid;
		this.adapter = adpt;
		this.session = new SessionManager(activity);
		this.dateDebutGPS = dateDebutGPS;
		this.dateFinGPS = dateFinGPS;
		this.txtvitesse = txtvitesse;
	}
	/**
	 * Downloading speed in background thread
	 * */
	@Override
	protected String doInBackground(String... param1)
	{
		// The session API key is sent as the "key" parameter of the request.
		HashMap<String, String> user = session.getAPIKey();
		String apikey = user.get("apikey");

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("key", apikey));

		// A range is sent only when both dates are given; otherwise from_date is today in
		// yyyy-MM-dd followed by "T00:00:01", and to_date is not sent.
		if ((dateDebutGPS != null) && (dateFinGPS != null))
		{
			params.add(new BasicNameValuePair("from_date", dateDebutGPS));

			params.add(new BasicNameValuePair("to_date", dateFinGPS));
		}
		else
		{
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String formattedDate = df.format(c.getTime());
			String newformattedDate = formattedDate + "T00:00:01";
			params.add(new BasicNameValuePair("from_date", newformattedDate));
		}
		// The vehicle id goes into the path, followed by the fixed "/record/21" suffix.
		String urlSpeed = url_speed+"/" + cid + "/record/21";

		JSONArray mGrpoupArray = jParserArray.makeHttpRequest(urlSpeed, "GET", params);
		try
		{
			//if its not empty
			int GlobalMaxSpeed_temp = 0;
			if (mGrpoupArray.length() > 0)
			{
				// maxspeed true means no segment is open, ON true means one is open, and k is the
				// index of the next row to fill.
				boolean maxspeed = true;
				int k = 0;
				boolean ON = false;

				for (int i = 0; i < mGrpoupArray.length(); i++)
				{
					JSONObject json = mGrpoupArray.getJSONObject(i);
					if (json.getInt("GPS_TRIPMAXSPEED") > GlobalMaxSpeed)
					{
						GlobalMaxSpeed = json.getInt("GPS_TRIPMAXSPEED");
					}
					// A "02" record opens a segment, or keeps one open, and its speed counts
					// toward that segment's maximum.
					if (json.getString("TRIGGER_SOURCE").equals("02"))
					{
						if (json.getInt("GPS_TRIPMAXSPEED") > GlobalMaxSpeed_temp)
						{
							GlobalMaxSpeed_temp = json.getInt("GPS_TRIPMAXSPEED");
						}
						ON = true;
						maxspeed = false;
					}
					else
					{
						// Any other record, including the closing "01", counts toward the segment
						// maximum only while a segment is open.
						if (ON == true)
						{
							if (json.getInt("GPS_TRIPMAXSPEED") > GlobalMaxSpeed_temp)
							{
								GlobalMaxSpeed_temp = json.getInt("GPS_TRIPMAXSPEED");
							}
						}
					}
					// A "01" record closes an open segment; a "01" with no open segment changes
					// nothing. For example 02 at 40, 03 at 65 and 01 at 30 give the row "65km/h"
					// and a GlobalMaxSpeed of 65.
					if (json.getString("TRIGGER_SOURCE").equals("01"))
					{
						if (maxspeed == false)
						{
							if (k < data.size())
							{
								data.get(k).put("VMax", "" + GlobalMaxSpeed_temp + "km/h");
							}
							// k advances even when there is no row left for it, so later segments
							// are dropped rather than written out of range.
							k++;
							ON = false;
							maxspeed = true;
							GlobalMaxSpeed_temp = 0;

						}
					}
				}
			}
			else
			{
				Log.e("message", "rien");
			}
		}
		catch (JSONException e)
		{
				e.printStackTrace();
		}

		return null;
	}

	/**
	 * After completing background task
	 * **/
	@Override
	protected void onPostExecute(String dummy)
	{
		boolean taskState = isCancelled();
        // onPostExecute runs on the UI thread, after doInBackground has filled GlobalMaxSpeed and
        // the rows.
        txtvitesse.setText(GlobalMaxSpeed + " km/h");
        adapter.notifyDataSetChanged();
	}

}
