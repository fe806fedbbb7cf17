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
import com.welrorex.mobile.reports.ListCarsVisiteGroup;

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

/**
 * Asks the account's server for cars with a pending technical visit and posts one summary
 * notification that opens the visit report.
 */
public class OnAlarmVisiteReceiver extends BroadcastReceiver {

	// Strings de vérification
	private static final String NOTIFICATION_CHANNEL_ID = "my_notification_channel";

	private static final int NOTIFICATION_ID = 1;
	public static final String TAG_ACCOUNTID = "accountID";
	public static final String TAG_DATEVISITE = "dateVisite";
	public static final String TAG_CARS = "cars";
	public static final String TAG_SUCCESS = "success";
	String accountID;
	static SharedPreferences prefs;
	Timestamp notifTimestamp;
	String date;

	JSONParser jParser = new JSONParser();

	// Les urls des fichiers contenant les infos sur les véhicule dans le serveur

	private static String url_verify_oil_cars1 = "https://gis1-app.fleettrack.example/trackerMobile/get_cars_visite.php";
	private static String url_verify_oil_cars2 = "https://gis2-app.fleettrack.example/trackerMobile/get_cars_visite.php";
	private static String url_verify_oil_cars3 = "https://gis3-app.fleettrack.example/trackerMobile/get_cars_visite.php";
	private static String url_verify_oil_cars4 = "https://gis4-app.fleettrack.example/trackerMobile/get_cars_visite.php";
	private static String url_verify_oil_cars5 = "https://gis5-app.fleettrack.example/trackerMobile/get_cars_visite.php";
	String serverType;
	JSONArray cars = null;
	SessionManager session;
	long notifTime;
	int carsNumber = 0; 
	int speedpref;
	Context ctxt;
	static int PRIVATE_MODE = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		ctxt = context;
		// Récuperer les information de l'utilisateur depuis sharedpreference Session
		session = new SessionManager(ctxt);
		HashMap<String, String> user = session.getUserDetails();
		accountID = user.get("accountID");
		serverType = user.get("server");
		prefs = ctxt.getSharedPreferences(accountID, PRIVATE_MODE);
		// The int preference "dateVisite", defaulting to 0, is sent to the server as is.
		speedpref= prefs.getInt("dateVisite", 0); // valeur de la préférence dateVisite envoyée au serveur
		Date notifDate = new Date(); 
		// getTime() is in milliseconds, so 2*60*60*1000 puts the window start two hours
		// before now.
		notifTime = (long) (notifDate.getTime() - 2*60*60*1000L);
		notifTimestamp = new Timestamp(notifTime);


		// Uses the same "alarm" switch as the oil-change check, so one setting turns both on or
		// off.
		if(prefs.getBoolean("alarm", true)) { // Si cette section est activé on lance la tache de verification de la visite sinon on ne fais rien

			new VerifyVisite().execute();
		}


	}

	// AsyncTask pour verifier si une date de visite existe
	class VerifyVisite extends AsyncTask<String, String, String> {

		// Vérification en arrière plan
		@Override
		protected String doInBackground(String... args) {

			// Faire les paramètres
			List<NameValuePair> params = new ArrayList<NameValuePair>();  // La liste des paramètre à envoyer au fichier php
			// The server is queried with the account, the dateVisite preference and the "verify"
			// flag.
			params.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
			params.add(new BasicNameValuePair("dateVisite", ""+speedpref));
			params.add(new BasicNameValuePair("verify", "verify"));
			
			session.getServerName();

			// Ouverture de la connexion
			JSONObject json = jParser.makeHttpRequest("https://" + serverType
					+ "-app.fleettrack.example/trackerMobile/get_cars_visite.php", "GET", params);

			try {
				int success = json.getInt(TAG_SUCCESS); 

				if (success == 1) {

					cars = json.getJSONArray(TAG_CARS);
					Log.e("carsssss", " "+cars);
					// Only the first car's dateVisite is kept. If success is 1 but the array is
					// empty, this throws, carsNumber stays unchanged and date stays null.
					JSONObject jsonObj = cars.getJSONObject(0);
					date = jsonObj.getString(TAG_DATEVISITE);
					Log.e("date", " "+date);
					// carsNumber is set only after the date has been read, so a parse failure
					// above leaves the earlier count in place.
					carsNumber = cars.length();
				}
				else {
					carsNumber = 0; 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		// Afficher l'alert
		@Override
		protected void onPostExecute(String result) {
			// Alert visite 

			if (carsNumber!= 0){    
				String textFinal ;
				String text = ctxt.getResources().getString(R.string.msg_visite);
				String part2 =  ctxt.getResources().getString(R.string.msg_visite1);
				// One car uses the singular text; otherwise the count comes before msg_visite1.
				if (carsNumber==1){
					textFinal= text;
				}
				else{
					textFinal= carsNumber+" "+ part2;
				}

				// Obtenir une référence au gestionnaire de notifications
				NotificationManager notificationManager =
				(NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);

				// Méthode à implementer sur les versions d'Android 8 ou plus

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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
				nBuilder.setContentTitle("Alert de visite")
				.setContentText(textFinal)
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(ctxt.getResources(), R.drawable.ic_launcher))
				.setAutoCancel(true);

				nBuilder.setSound(Uri.parse("android.resource://"+ ctxt.getPackageName() + "/" +  R.raw.notif));
				nBuilder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });

				// The current time as int gives a distinct request code, so each alert carries its
				// own extras.
				int code = (int) (System.currentTimeMillis());
				Intent explicitIntent = new Intent(ctxt, ListCarsVisiteGroup.class);
				// Passes the first car's date, which may be null if it was never read, along with
				// the window start.
				explicitIntent.putExtra("dateVisite", date );
				explicitIntent.putExtra("dateDebut", ""+notifTimestamp );
				// L'Intent va démarrer l'activité définie par la classe en paramètre
				PendingIntent pendingIntent = PendingIntent.getActivity(ctxt, code, explicitIntent,
				0);

				nBuilder.setContentIntent(pendingIntent);
				nBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
				Log.i("TAG_DATEVISITE", " dateVisite");
				// ID 1992 is shared with the speed and oil alerts, so only the latest of the three
				// stays visible.
				notificationManager.notify(1992, nBuilder.build());
			}

		}


	}

}
