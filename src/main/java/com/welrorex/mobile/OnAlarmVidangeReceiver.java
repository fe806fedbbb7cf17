/*
 * Handles an alarm broadcast by asking the account's server which vehicles are due for an oil
 * change, and posts a notification when any are. onReceive reads the account ID and server prefix
 * from the session and loads the per-account preferences into instance fields, then starts
 * VerifyOilChange if alarms are enabled. doInBackground sends the account ID with a verify flag
 * and leaves the number of returned cars in carsNumber. onPostExecute reads that count on the main
 * thread and builds an alert whose tap opens ListCarsOilChangeGroup.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.welrorex.mobile.json.JSONParser;
import com.welrorex.mobile.reports.ListCarsOilChangeGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnAlarmVidangeReceiver extends BroadcastReceiver {

	// Strings de vérification
	private static final String NOTIFICATION_CHANNEL_ID = "my_notification_channel";

	private static final int NOTIFICATION_ID = 1;
	public static final String TAG_ACCOUNTID = "accountID";
	public static final String TAG_SPEEDKPH = "speedKPH";
	public static final String TAG_CARS = "cars";
	public static final String TAG_SUCCESS = "success";
	/**
	 * Written in onReceive before the task starts, then read by doInBackground.
	 */
	String accountID;
	/**
	 * Static, so each onReceive replaces it with the preferences file named after the current
	 * account.
	 */
	static SharedPreferences prefs;


	JSONParser jParser = new JSONParser();

	// Les urls des fichiers contenant les infos sur les véhicules dans le serveur

	private static String url_verify_oil_cars1 = "https://gis1-app.fleettrack.example/trackerMobile/get_cars_oilchange.php";
	private static String url_verify_oil_cars2 = "https://gis2-app.fleettrack.example/trackerMobile/get_cars_oilchange.php";
	private static String url_verify_oil_cars3 = "https://gis3-app.fleettrack.example/trackerMobile/get_cars_oilchange.php";
	private static String url_verify_oil_cars4 = "https://gis4-app.fleettrack.example/trackerMobile/get_cars_oilchange.php";
	private static String url_verify_oil_cars5 = "https://gis5-app.fleettrack.example/trackerMobile/get_cars_oilchange.php";
	/**
	 * Host prefix taken from the session's "server" entry and joined into the request address.
	 */
	String serverType;
	JSONArray cars = null;
	SessionManager session;
	/**
	 * Result passed from doInBackground to onPostExecute; a parse failure leaves it at its prior
	 * value.
	 */
	int carsNumber = 0; 
	int speedpref;
	Context ctxt;
	/**
	 * 0 is the value of Context.MODE_PRIVATE.
	 */
	static int PRIVATE_MODE = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		ctxt = context;
		// Récuperer les information de l'utilisateur depuis sharedpreference Session
		session = new SessionManager(ctxt);
		HashMap<String, String> user = session.getUserDetails();
		accountID = user.get("accountID");
		serverType = user.get("server");
		// One preferences file per account ID keeps each account's switches apart.
		prefs = ctxt.getSharedPreferences(accountID, PRIVATE_MODE);
		
		// A missing "alarm" key counts as enabled.
		if(prefs.getBoolean("alarm", true)) {// Si cette section est activé on lance la tache de la verification
			
			new VerifyOilChange().execute();
		}
	}

	// AsyncTask pour verifier si la vidange est necessaire
	class VerifyOilChange extends AsyncTask<String, String, String> {

		
		@Override
		protected String doInBackground(String... args) {

			// Faire les paramètres
			List<NameValuePair> params = new ArrayList<NameValuePair>();  // La liste des paramètre à envoyer au fichier php
			params.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
			// Constant flag sent alongside the account ID on every check.
			params.add(new BasicNameValuePair("verify", "verify"));
			
			session.getServerName();
			// Ouverture de la connexion
			JSONObject json = jParser.makeHttpRequest("https://" + serverType
					+ "-app.fleettrack.example/trackerMobile/get_cars_oilchange.php", "GET", params);
			try {
				// A reply without a success field throws JSONException and skips the count update.
				int success = json.getInt(TAG_SUCCESS);

				if (success == 1) {

					// Each entry is one vehicle the server reports as due, so the array length is
					// the alert count.
					cars = json.getJSONArray(TAG_CARS);
					Log.e("cars", " "+cars);
					carsNumber = cars.length();
					Log.i("carsNumber", String.valueOf(carsNumber));
				}
				else {
					// Any success value other than 1 means no alert.
					carsNumber = 0; 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Alert vidange 

			if (carsNumber!= 0){    
				// Reached only with a non-zero count, so the notification is posted only when a
				// car is due.
				String textFinal ;
				String text = ctxt.getResources().getString(R.string.msg_vidange);
				String part2 =  ctxt.getResources().getString(R.string.msg_vidange1);
				// One car uses msg_vidange unchanged; for 4 cars the text becomes "4 " followed by
				// msg_vidange1.
				if (carsNumber==1){
					textFinal= text;
				}
				else{
					textFinal= carsNumber+" "+ part2;
				}
				Log.i("textContent :", ""+textFinal);
				// Obtenir une référence au gestionnaire de notifications
				NotificationManager notificationManager =
				(NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);

				// Méthode à implementer sur les versions d'Android 8 ou plus

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// Channels exist only from Android 8; this uses the same channel ID as the
					// speed receiver, so both share one channel.
					int importance = NotificationManager.IMPORTANCE_DEFAULT;
					// Configurer le canal d'entrée du gestionnaire
					NotificationChannel channel = new NotificationChannel(
					NOTIFICATION_CHANNEL_ID, "My Notifications", importance);
					channel.setDescription("Channel description");
					channel.enableLights(true);
					channel.setLightColor(Color.RED);
					channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
					channel.enableVibration(true);
					notificationManager.createNotificationChannel(channel);
				}

				// Construire la notification pour ce canal
				NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(ctxt, NOTIFICATION_CHANNEL_ID);
				// Here the title is fixed and the count text goes in the body.
				nBuilder.setContentTitle("Alert de vidange")
				.setContentText(textFinal)
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(ctxt.getResources(), R.drawable.ic_launcher))
				.setAutoCancel(true);

				nBuilder.setSound(Uri.parse("android.resource://"+ ctxt.getPackageName() + "/" +  R.raw.notif));
				nBuilder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });

				// Current millis cast to int gives a fresh request code, so earlier PendingIntents
				// are not matched and reused.
				int code = (int) (System.currentTimeMillis());
				Intent explicitIntent = new Intent(ctxt, ListCarsOilChangeGroup.class);
				explicitIntent.putExtra("intervalOilChange", ""+speedpref);
				// L'Intent va démarrer l'activité définie par la classe en paramètre
				PendingIntent pendingIntent = PendingIntent.getActivity(ctxt, code, explicitIntent,
				0);

				nBuilder.setContentIntent(pendingIntent);
				nBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
				// Same ID 1992 as the speed alert, so a newer alert replaces the one on screen.
				notificationManager.notify(1992, nBuilder.build());
			}

		}


	}

}
