/*
 * Background service that, on each start command, asks the account's tracking server for a car
 * list by accountID, userID and a fixed verify flag, and posts one notification if the list is
 * non-empty. onCreate loads the account, user and server name from the session and computes a
 * cutoff time. onStartCommand launches VerifyOilChange, whose background step stores the list
 * length in carsNumber and whose main-thread step calls notificationVidange. Tapping the alert
 * opens Alarm2.
 */
package com.welrorex.mobile.reports;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;
import com.welrorex.mobile.json.JSONParser;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificaVidange extends Service {

	private static String url_verify_oil_cars1 = "https://server1.tracking.example/mobile/get_cars_oilchange2.php";
	private static String url_verify_oil_cars2 = "https://server2.tracking.example/mobile/get_cars_oilchange2.php";
	private static String url_verify_oil_cars3 = "https://server3.tracking.example/mobile/get_cars_oilchange2.php";
	private static String url_verify_oil_cars4 = "https://server4.tracking.example/mobile/get_cars_oilchange2.php";
	private static String url_verify_oil_cars5 = "https://server5.tracking.example/mobile/get_cars_oilchange2.php";


	public static final String PREFS_NAME = "WelroRex";

	// JSON Node names
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_CARS = "cars";
	public static final String TAG_ACCOUNTID = "accountID";
	public static final String TAG_SPEEDKPH = "speedKPH";
	Timestamp notifTimestamp;

	/**
	 * Host label for the query URL, taken from the session's server entry.
	 */
	String serverType;

	/**
	 * Shared between the background step, which writes it, and onPostExecute, which reads it.
	 */
	int carsNumber = 0;
	SharedPreferences pref;
	/**
	 * Differs from NotificaSpeed's 1, so these alerts and speed alerts stay separate while each
	 * replaces its own earlier one.
	 */
	private static final int SIMPLE_NOTIFICATION_ID = 2;
	String notificationServiceName = Context.NOTIFICATION_SERVICE;
	NotificationManager mNotificationManagerVidange;
	String accountID;
	long notifTime;
	String userID;
	long triggerAtTime;
	SessionManager session;
	// Creating JSON Parser Object
	JSONParser jParser = new JSONParser();

	// cars JSONArray
	JSONArray cars = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		
		Log.i("onCreate", "onCreatecommandVidange");
		
		mNotificationManagerVidange = (NotificationManager) getSystemService(notificationServiceName);

		// Session class instance
		session = new SessionManager(getApplicationContext());
		HashMap<String, String> user = session.getUserDetails();
		// get user data from session
		accountID = user.get("accountID");
		userID = user.get("userID");
		serverType = user.get("server");

		pref = getSharedPreferences(accountID, Context.MODE_PRIVATE);
		// Notifications cover the last four hours
		notifTime=new Date().getTime()-7200000-7200000;
		// Two 7,200,000 ms steps give 14,400,000 ms, so the cutoff is four hours before onCreate
		// ran.
		notifTimestamp = new Timestamp(notifTime);
		Log.i("date invalid ", ""+notifTimestamp);
		triggerAtTime = System.currentTimeMillis();
		Log.i("time", ""+triggerAtTime);

		super.onCreate();
	}

	@Override
	public void onDestroy() {

		Log.i("destroy", "service stoped");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("onstartcommand", "onstartcommandVidange");

		new VerifyOilChange().execute();
		
		// Requests a stop once no newer start has arrived; the task launched just above is not
		// cancelled by this call.
		stopSelf(startId);
		return 0;
	}

	class VerifyOilChange extends AsyncTask<String, String, String> {

		// getting All cars from url
		protected String doInBackground(String... args) {

			// Unlike the speed query, no threshold or date is sent; verify=verify is a constant.
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
			params.add(new BasicNameValuePair("userID", userID));
			params.add(new BasicNameValuePair("verify", "verify"));
			session.getServerName();

			// getting JSON string from URL
			JSONObject json = jParser
					.makeHttpRequest("https://"+serverType+".tracking.example/mobile/get_cars_oilchange2.php",
							"GET", params);

			// A reply whose success is not 1 sets the count to 0; a JSONException is printed and
			// leaves carsNumber at its prior value, which is 0 on a fresh instance.
			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					// cars found
					// Getting Array of cars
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

		protected void onPostExecute(String filestring) {

			// No notification is posted when the count is zero.
			if (carsNumber != 0) {
				notificationVidange(carsNumber, notifTimestamp);
			}

		}
	}

	/**
	 * Title is msg_vidange for exactly one car and the count plus msg_vidange1 otherwise, so 5
	 * cars gives "5 " + msg_vidange1; no content text is set.
	 */
	@SuppressWarnings("deprecation")
	public void notificationVidange(int carsNumber, Timestamp notifTimestamp) {

		NotificationCompat.Builder mBuilderVidange = new NotificationCompat.Builder(
				this);
		String messageNotificaVidange = getResources().getString(
				R.string.msg_vidange);
		String messageNotificaVidange1 = getResources().getString(
				R.string.msg_vidange1);
		if (carsNumber == 1) {
			mBuilderVidange.setContentTitle(messageNotificaVidange);
		} else {

			mBuilderVidange.setContentTitle(carsNumber + " "
					+ messageNotificaVidange1);
		}

		mBuilderVidange.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true);

		// The time-derived request code keeps each alert's PendingIntent separate from earlier
		// ones.
		int requestID = (int) System.currentTimeMillis();
		// The tap intent carries no extras.
		Intent resultIntent = new Intent(NotificaVidange.this, Alarm2.class);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(
				NotificaVidange.this, requestID, resultIntent, 0);
		mBuilderVidange.setContentIntent(resultPendingIntent);
		mBuilderVidange.setDefaults(Notification.DEFAULT_LIGHTS
				| Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		// Uses the lights, sound and vibration defaults set above and replaces any alert still
		// showing under id 2.
		mNotificationManagerVidange.notify(SIMPLE_NOTIFICATION_ID,
				mBuilderVidange.build());

	}

}
