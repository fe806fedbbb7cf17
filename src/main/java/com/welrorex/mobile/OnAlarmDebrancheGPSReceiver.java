/*
 * Handles an alarm broadcast by asking the account's server whether the configured vehicle has
 * geozone entry or exit events, and notifies the user if there are any. onReceive loads the
 * account id, server, vehicle CID and geozone id from the session and from preferences named after
 * the account. If the "tgGeozonePref" flag is on, it starts VerifyDebrancheGPS. The background
 * step counts the entries of the reply's "position" array. onPostExecute turns that count into a
 * notification that opens the GPS list with the same CID and geozone id.
 */
package com.welrorex.mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.welrorex.mobile.json.JSONParser;
import com.welrorex.mobile.reports.ListCarsGPSDebrancheActivity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnAlarmDebrancheGPSReceiver extends BroadcastReceiver {
	SessionManager session;
	JSONParser jParser = new JSONParser();
	String accountID, serverType;
	static SharedPreferences prefs;
	/**
	 * This is the current time minus 30 minutes, in epoch milliseconds; 30 * 60000 is 1,800,000
	 * ms.
	 */
	long notifTime;
	Timestamp notifTimestamp;
	private static final String NOTIFICATION_CHANNEL_ID = "my_notification_channel";
	// JSON Node names
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_ACCOUNTID = "accountID";
	public static final String TAG_CID = "CID";
	public static final String TAG_GEOZONEID = "geozoneID";
	public static final String TAG_CARS = "position";
	JSONArray cars = null;

	Context ctxt;
	int debranchepref;
	static int PRIVATE_MODE;
	String CID;
	String geozoneID;
	int carsNumber = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		ctxt = context;
		session = new SessionManager(context);

		accountID = session.getUserDetails().get(TAG_ACCOUNTID);
		serverType = session.getUserDetails().get("server");
		prefs = context.getSharedPreferences(accountID, PRIVATE_MODE);
		// Both ids default to an empty string when they have not been stored, and are then sent
		// and passed on as empty values.
		CID = prefs.getString("CID", "");
		geozoneID = prefs.getString("geozoneID", "");
		notifTime = new Date().getTime() - (30 * 60000);
		notifTimestamp = new Timestamp(notifTime);
		// The flag defaults to true, so geozone alerts run until the preference is switched off.
		if(prefs.getBoolean("tgGeozonePref", true)){
			Log.i("yes3", "set it");
			Log.e("accountIDD", "" + accountID);
			Log.e(TAG_GEOZONEID, "" + geozoneID);
			Log.e(TAG_CID, "" + CID);
			new VerifyDebrancheGPS().execute();
		}
	}

	class VerifyDebrancheGPS extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
			params.add(new BasicNameValuePair(TAG_CID, "" + CID));
			params.add(new BasicNameValuePair(TAG_GEOZONEID, "" + geozoneID));
			session.getServerName();
			// The request is built on the account's own server host, in the same way as the other
			// alarm receivers.
			String getGeozoneURL = "https://" + serverType + "-app.fleet.example/fleetMobile/set_geozone.php";
			JSONObject json = jParser.makeHttpRequest(getGeozoneURL, "GET",
					params);
			Log.i("json g:", "" + json);

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				// The count is the length of the "position" array; any other success value leaves
				// 0 and no notification.
				if (success == 1) {
					cars = json.getJSONArray(TAG_CARS);
					carsNumber = cars.length();
				} else {

					carsNumber = 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(String file_url) {

			if (carsNumber != 0) {
				String message;
				// One event gives the plain text, while several give the count in front of it, for
				// example "4  arrive-depart-geozone".
				if (carsNumber == 1) {
					message = "arrive-depart-geozone";
				} else {
					message = carsNumber + "  arrive-depart-geozone";
				}
				NotificationManager nm = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
				// API level 26 is Android O, the first version that needs a notification channel
				// before posting.
				if (Build.VERSION.SDK_INT >= 26) {
					NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);
					channel.setDescription("Channel description");
					channel.enableLights(true);
					channel.setLightColor(Color.RED);
					channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
					channel.enableVibration(true);
					nm.createNotificationChannel(channel);
				}

				NotificationCompat.Builder mNotifyBuilder;

				// Build notification
				mNotifyBuilder = new NotificationCompat.Builder(ctxt, NOTIFICATION_CHANNEL_ID);
				// Set the notification content
				mNotifyBuilder.setContentTitle("Alert de geozone")
						.setContentText(message)
						.setSmallIcon(R.drawable.ic_launcher)
						.setLargeIcon(
								BitmapFactory.decodeResource(
										ctxt.getResources(),
										R.drawable.ic_launcher))
						.setAutoCancel(true);
				// The clock-based request code keeps each alert's PendingIntent and its extras
				// separate from earlier ones.
				int requestID = (int) System.currentTimeMillis();
				Intent mIntent = new Intent(ctxt,ListCarsGPSDebrancheActivity.class);

				mIntent.putExtra(TAG_CID, "" + CID);
				mIntent.putExtra(TAG_GEOZONEID, "" + geozoneID);
				Log.e("geozoneIDIntent", "" + geozoneID);
				PendingIntent p = PendingIntent.getActivity(ctxt, requestID, mIntent, 0);
				mNotifyBuilder.setContentIntent(p);
				mNotifyBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
				// This is posted without a tag, so any later untagged notify with id 1992 replaces
				// it. The insurance receiver adds a tag to the same id, so the two alerts do not
				// overwrite each other.
				nm.notify(1992, mNotifyBuilder.build());
			}

		}
	}

}
