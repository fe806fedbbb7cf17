/*
 * Handles an alarm broadcast by asking the account's server which vehicles have an insurance date
 * to report, and posts a notification if any do. onReceive reads the account id and server name
 * from the session. It checks an "alarm" flag kept in preferences named after the account, then
 * starts VerifyAssurance. The background step fills carsNumber and date from the reply.
 * onPostExecute uses them to build the message and a tap intent that opens the insurance list.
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
import com.welrorex.mobile.reports.ListCarsAssuranceGroup;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnAlarmAssuranceReceiver extends BroadcastReceiver {
	SessionManager session;
	JSONParser jParser = new JSONParser();
	String accountID, serverType;
	/**
	 * This static field is reassigned on each broadcast to the preferences file named by the
	 * current account id.
	 */
	static SharedPreferences prefs;

	private static final int NOTIFICATION_ID = 1;
	private static final String NOTIFICATION_CHANNEL_ID = "my_notification_channel";
	// JSON Node names
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_ACCOUNTID = "accountID";
	public static final String TAG_DATEASSURANCE = "dateAssu";
	public static final String TAG_CARS = "cars";
	JSONArray cars = null;
	Context ctxt;
	/**
	 * This is sent as the dateAssu query value; it is an int field and is not set in this class.
	 */
	int speedpref;
	static int PRIVATE_MODE;

	int carsNumber = 0;

	private static String url_verify_oil_cars5 = "https://gis5-app.fleet.example/fleetMobile/get_cars_assurance.php";
	private static String url_verify_oil_cars3 = "https://gis3-app.fleet.example/fleetMobile/get_cars_assurance.php";
	private static String url_verify_oil_cars2 = "https://gis2-app.fleet.example/fleetMobile/get_cars_assurance.php";
	private static String url_verify_oil_cars1 = "https://gis1-app.fleet.example/fleetMobile/get_cars_assurance.php";
	private static String url_verify_oil_cars4 = "https://gis4-app.fleet.example/fleetMobile/get_cars_assurance.php";
	String date;
	@Override
	public void onReceive(Context context, Intent intent) {
		// The context is kept in a field because onPostExecute, which runs later, needs it for
		// resources and system services.
		ctxt = context;
		session = new SessionManager(context);

		accountID = session.getUserDetails().get(TAG_ACCOUNTID);
		serverType = session.getUserDetails().get("server");
		prefs = context.getSharedPreferences(accountID, PRIVATE_MODE);
		// The flag defaults to true, so alerts run until the user turns the "alarm" preference
		// off.
		Boolean okpref = prefs.getBoolean("alarm", true);
		if (okpref) {
			new VerifyAssurance().execute();
		}
	}

	class VerifyAssurance extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
			params.add(new BasicNameValuePair(TAG_DATEASSURANCE, ""
					+ speedpref));
			params.add(new BasicNameValuePair("verify", "verify"));
			session.getServerName();
			// The host is chosen per account from the stored server name, for example "gis3" gives
			// the gis3-app host.
			String getGeozoneURL ="https://"+ serverType + "-app.fleet.example/fleetMobile/get_cars_assurance.php";

			JSONObject json = jParser.makeHttpRequest(getGeozoneURL, "GET", params);

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);
				
				// Any success value other than 1 sets the count to 0, so no notification is
				// posted.
				if (success == 1) {
					cars = json.getJSONArray(TAG_CARS);
					Log.e("carsssss", " " + cars);
					
					// Only the first car's date is read; it is passed on to the list screen as the
					// date for the whole alert.
					JSONObject c = cars.getJSONObject(0);
					
					// storing each json item in variable
					date = c.getString(TAG_DATEASSURANCE);

					Log.e("date", " " + date);
					carsNumber = cars.length();
				} else {

					carsNumber = 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * This runs on the main thread after doInBackground, so carsNumber and date have already
		 * been filled in.
		 */
		protected void onPostExecute(String file_url) {
			
			if (carsNumber != 0) {
				String message,message1;
				message = ctxt.getResources().getString(R.string.msg_assurance);
				message1= ctxt.getResources().getString(R.string.msg_assurance1);
				// For a single car the msg_assurance text is used as it is. For more cars the
				// count is put in front of msg_assurance1, so 3 cars give "3 " followed by that
				// text.
				if (carsNumber != 1) {
					message = carsNumber + " " + message1;
				}
				NotificationManager nm = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
				// Channels exist only from Android O onward. Creating one whose id is already
				// registered is allowed, so repeating this on every alarm is harmless.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Notifications",NotificationManager.IMPORTANCE_DEFAULT);
					channel.setDescription("Channel description");
					channel.enableLights(true);
					channel.setLightColor(Color.RED);
					channel.setVibrationPattern(new long[]{0,1000,500,1000});
					channel.enableVibration(true);
					nm.createNotificationChannel(channel);
				}
				// Build notification
				

				NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(ctxt, NOTIFICATION_CHANNEL_ID);
				// Set the notification content
				 mNotifyBuilder.setContentTitle("Alert d'assurance")
						.setContentText(message)
						.setSmallIcon(R.drawable.ic_launcher)
						.setLargeIcon(
								BitmapFactory.decodeResource(
										ctxt.getResources(),
										R.drawable.ic_launcher))
						.setAutoCancel(true);
				// The request code comes from the clock, so each alert gets its own PendingIntent
				// rather than reusing an earlier one with an older date extra.
				int requestID = (int) System.currentTimeMillis();
				Intent mIntent = new Intent(ctxt,ListCarsAssuranceGroup.class);
				mIntent.putExtra(TAG_DATEASSURANCE, date);

				PendingIntent p = PendingIntent.getActivity(ctxt, requestID, mIntent, 0);
				
				mNotifyBuilder.setContentIntent(p);
				
				mNotifyBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
				// The id 1992 is paired with this receiver's class name as tag, so other alerts
				// using the same id do not replace this notification.
				nm.notify(OnAlarmAssuranceReceiver.class.getName(), 1992, mNotifyBuilder.build());
			}

		}
	}

}
