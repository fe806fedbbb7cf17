/*
 * Background service that, on each start command, queries the account's tracking server with the
 * user's saved speed threshold and a cutoff time, then posts one notification if the reply lists
 * any cars. onCreate loads the account, user, server name, threshold and cutoff into fields.
 * onStartCommand launches VerifySpeedCar, whose background step stores the car count in carsNumber
 * and whose main-thread step passes it to notification.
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificaSpeed extends Service {

	private static String url_report_vitesse_group1 = "https://server1.tracking.example/mobile/get_all_cars_rvg2.php";
	private static String url_report_vitesse_group2 = "https://server2.tracking.example/mobile/get_all_cars_rvg2.php";
	private static String url_report_vitesse_group3 = "https://server3.tracking.example/mobile/get_all_cars_rvg2.php";
	private static String url_report_vitesse_group4 = "https://server4.tracking.example/mobile/get_all_cars_rvg2.php";
	private static String url_report_vitesse_group5 = "https://server5.tracking.example/mobile/get_all_cars_rvg2.php";

	public static final String PREFS_NAME = "WelroRex";

	// JSON Node names
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_CARS = "cars";
	public static final String TAG_ACCOUNTID = "accountID";
	public static final String TAG_SPEEDKPH = "speedKPH";
	/**
	 * Cutoff fixed in onCreate; it is sent as dateDebut and forwarded in the tap intent, both
	 * times as Timestamp text in yyyy-mm-dd hh:mm:ss.fffffffff form.
	 */
	Timestamp notifTimestamp ;
	
	/**
	 * Server name from the session, used as the host label: a value s sends the query to
	 * s.tracking.example.
	 */
	String serverType;

	int speedpref;
	/**
	 * Written by the background step and read by onPostExecute on the main thread.
	 */
	int carsNumber = 0;
	SharedPreferences pref;
	/**
	 * Fixed id, so a new speed alert replaces the previous one; NotificaVidange uses 2, so the two
	 * kinds never replace each other.
	 */
	private static final int SIMPLE_NOTIFICATION_ID = 1;
	String notificationServiceName = Context.NOTIFICATION_SERVICE;
	NotificationManager mNotificationManager;
	String accountID;
	String userID;
	long notifTime;
	long triggerAtTime;
	Calendar cal;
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
		
		mNotificationManager = (NotificationManager) getSystemService(notificationServiceName);
		// Session class instance
		session = new SessionManager(getApplicationContext());
		HashMap<String, String> user = session.getUserDetails();
		// get user data from session
		accountID = user.get("accountID");
		userID = user.get("userID");
		serverType = user.get("server");

		pref = getSharedPreferences(accountID, Context.MODE_PRIVATE);
		speedpref = pref.getInt("speedalarm", 0);

		// Notifications cover the last three hours
		notifTime=new Date().getTime()-7200000-3600000;
		// 7,200,000 + 3,600,000 ms = 10,800,000 ms, three hours before onCreate ran; later start
		// commands on the same instance reuse this cutoff.
		notifTimestamp = new Timestamp(notifTime);
		Log.i("date invalid : ", ""+notifTimestamp);
		triggerAtTime = System.currentTimeMillis();
		Log.i("time", ""+triggerAtTime);

		Log.i("onCreate", "onCreatecommand");
		super.onCreate();
	}

	@Override
	public void onDestroy() {

		Log.i("destroy", "service stoped");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		Log.i("onstartcommand", "onstartcommand");
		new VerifySpeedCar().execute();
				
		// stopSelf(startId) stops the service only if no newer start request has arrived since
		// this one.
		stopSelf(startId);
		return 0;
	}

	class VerifySpeedCar extends AsyncTask<String, String, String> {

		// getting All cars from url
		protected String doInBackground(String... args) {

			// Four GET parameters are sent; speedKPH is the threshold as text, "0" when the
			// speedalarm preference is unset.
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
			params.add(new BasicNameValuePair(TAG_SPEEDKPH, ""+speedpref));
			params.add(new BasicNameValuePair("dateDebut", ""+notifTimestamp));
			params.add(new BasicNameValuePair("userID", userID));
			session.getServerName();

			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest("https://"+serverType+".tracking.example/mobile/get_all_cars_rvg2.php",
					"GET", params);

			// Only success == 1 sets the count from the cars array length, and any other value
			// sets 0; a missing key throws JSONException, which is printed and leaves carsNumber
			// at its previous value.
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

			// A zero count posts nothing.
			if (carsNumber != 0) {
				notification(carsNumber,speedpref,notifTimestamp);

			}

		}
	}

	
	/**
	 * Title is msg_vitesse for exactly one car, otherwise the count plus msg_vitesse1, so 3 cars
	 * gives "3 " + msg_vitesse1; the text shows vitess_max, the threshold and km/h.
	 */
	@SuppressWarnings("deprecation")
	public void notification(int carsNumber,int speed,Timestamp notifTimestamp){
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this);
		String messageNotificaVit = getResources().getString(
				R.string.msg_vitesse);
		String messageNotificaVit1 = getResources().getString(
				R.string.msg_vitesse1);
		String vitesseMax=getResources().getString(R.string.vitess_max);
		if(carsNumber==1){
			mBuilder.setContentTitle(messageNotificaVit);
		}else{
			mBuilder.setContentTitle(carsNumber + " " + messageNotificaVit1);
		}
		
		mBuilder.setContentText(vitesseMax+" :"+speed+" km/h.")
				.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true);

		// The current time cast to int serves as the request code, so each alert gets its own
		// PendingIntent; with flags 0 and a repeated code, an existing one holding older extras
		// would be reused.
		int requestID = (int) System.currentTimeMillis();
		Intent resultIntent = new Intent(NotificaSpeed.this,
				ListCarsVitesseGroup.class);
		resultIntent.putExtra("vitesse", ""+speed);
		resultIntent.putExtra("dateDebut", ""+notifTimestamp);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(
				NotificaSpeed.this, requestID, resultIntent, 0);
		mBuilder.setContentIntent(resultPendingIntent);
		mBuilder.setDefaults(Notification.DEFAULT_LIGHTS
				| Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		mNotificationManager.notify(SIMPLE_NOTIFICATION_ID, mBuilder.build());

	}
	
	
}
