/*
 * Handles an alarm broadcast by asking the account's server which vehicles went over the user's
 * speed limit in the last 30 minutes, and posts a notification if any did. onReceive reads the
 * account ID, server prefix and limit from the session and per-account preferences, and stores
 * them with the window start in instance fields before starting VerifySpeedCar. Its doInBackground
 * sends these as GET parameters and leaves the number of returned cars in carsNumber.
 * onPostExecute then reads that count on the main thread and builds the alert, whose tap opens
 * ListCarsVitesseGroup with the same limit and start time.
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
import com.welrorex.mobile.reports.ListCarsVitesseGroup;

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

public class OnAlarmSpeedReceiver extends BroadcastReceiver {
 
    // Strings de vérification
    private static final String NOTIFICATION_CHANNEL_ID = "my_notification_channel";

    private static final int NOTIFICATION_ID = 1;
	public static final String TAG_ACCOUNTID = "accountID";
	public static final String TAG_SPEEDKPH = "speedKPH";
	public static final String TAG_CARS = "cars";
	public static final String TAG_SUCCESS = "success";
	/**
	 * Set in onReceive and read later by the background task and onPostExecute, so they must be
	 * filled before execute() is called.
	 */
	String accountID;
	/**
	 * Static, so each onReceive overwrites it with the preferences file named after the current
	 * account ID.
	 */
	static SharedPreferences prefs;
	Timestamp notifTimestamp;
	
	JSONParser jParser = new JSONParser();
	
	 // Les urls des fichiers contenant les infos sur les véhicule dans le serveur
	
	private static String url_report_vitesse_group1 = "https://gis1-app.fleettrack.example/trackerMobile/get_all_cars_rvg.php";
	private static String url_report_vitesse_group2 = "https://gis2-app.fleettrack.example/trackerMobile/get_all_cars_rvg.php";
	private static String url_report_vitesse_group3 = "https://gis3-app.fleettrack.example/trackerMobile/get_all_cars_rvg.php";
	private static String url_report_vitesse_group4 = "https://gis4-app.fleettrack.example/trackerMobile/get_all_cars_rvg.php";
	private static String url_report_vitesse_group5 = "https://gis5-app.fleettrack.example/trackerMobile/get_all_cars_rvg.php";
	/**
	 * Value of the session's "server" entry, used as the host prefix when building the request
	 * address.
	 */
	String serverType;
	/**
	 * Filled by doInBackground; only its length is used afterwards.
	 */
	JSONArray cars = null;
    SessionManager session;
    long notifTime;
    /**
     * Count handed from doInBackground to onPostExecute; it keeps its prior value (0 on a fresh
     * instance) when the reply cannot be parsed.
     */
    int carsNumber = 0; 
    int speedpref;
    /**
     * Kept so onPostExecute can reach resources and the notification service after onReceive has
     * returned.
     */
    Context ctxt;
	 /**
	  * 0 is the value of Context.MODE_PRIVATE, so the preferences file is private to the app.
	  */
	 static int PRIVATE_MODE = 0;
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	ctxt = context;
    	// Récuperer les information de l'utilisateur depuis sharedpreference Session
        session = new SessionManager(ctxt);
        // The map's get returns null for a missing key, which then flows into the preferences name
        // and the request.
        HashMap<String, String> user = session.getUserDetails();
        accountID = user.get("accountID");
        serverType = user.get("server");
        // One preferences file per account, so each account's alarm settings stay separate.
        prefs = ctxt.getSharedPreferences(accountID, PRIVATE_MODE);
        speedpref= prefs.getInt("speedalarm", 0); // speedpref est la vitesse maximale supérieur à cette valeur
        Date notifDate = new Date(); 
        // 30*60*1000 = 1,800,000 ms, computed in int without overflow; at 10:00:00 the window
        // starts at 09:30:00.
        notifTime = (long) (notifDate.getTime() - 30*60*1000);
        notifTimestamp = new Timestamp(notifTime);
        
		// A missing key counts as enabled, so the check runs until the user turns it off.
		if(prefs.getBoolean("tgVitessePref", true)) {// Si cette section est activé on lance la tache de verification de la vitesse depasser sinon on ne fais rien
			Log.e(TAG_ACCOUNTID,""+accountID);
			 // The network call runs on a background thread while onReceive returns at once.
			 new VerifySpeedCar().execute();
		}
		
    
    }
    
    // AsyncTask pour verifier si les vitesses des vehicules depasse la vitesse maximal que l'utilisateur a mis dans parametre
    
    class VerifySpeedCar extends AsyncTask<String, String, String> {
        
        // Vérification en arrière plan
		@Override
        protected String doInBackground(String... args) {
           
            // Faire les paramètres
            List<NameValuePair> params = new ArrayList<NameValuePair>();  // La liste des paramètre à envoyer au fichier php
            params.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
            // Sent as text; 0 when the user never set a limit.
            params.add(new BasicNameValuePair(TAG_SPEEDKPH, ""+speedpref));
            // Concatenation uses Timestamp.toString, which runs from the year down to fractional
            // seconds.
            params.add(new BasicNameValuePair("dateDebut", ""+notifTimestamp));
            
           session.getServerName();

           
            // Ouverture de la connexion
            JSONObject json = jParser.makeHttpRequest("https://" + serverType
                    + "-app.fleettrack.example/trackerMobile/get_all_cars_rvg.php", "GET", params);

			try {
                // getInt throws JSONException when the reply has no success field, which skips the
                // count update.
                int success = json.getInt(TAG_SUCCESS); 
                
                // Only 1 is treated as success; any other value resets the count so no alert is
                // shown.
                if (success == 1) {
                    
                    // Each array entry is one vehicle the server reports as over the limit, so the
                    // length is the alert count.
                    cars = json.getJSONArray(TAG_CARS);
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
        	Log.e("carsNumber", " "+carsNumber);
            // A zero count ends the task without any notification.
            if (carsNumber!= 0){    
                String textFinal ;
                String text = ctxt.getResources().getString(R.string.msg_vitesse);
                String part2 =  ctxt.getResources().getString(R.string.msg_vitesse1);
                // One car uses msg_vitesse as is; for 3 cars the title becomes "3 " followed by
                // msg_vitesse1.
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
        			// Channels exist only from Android 8; creating one whose ID already exists
        			// keeps the settings it was first made with.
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
            	// The title carries the car count, and the body carries the limit that was
            	// checked.
            	nBuilder.setContentTitle(textFinal)
            	.setContentText("la vitesse maximale est :"+speedpref+" km/h.")
            	.setSmallIcon(R.drawable.ic_launcher)
            	.setLargeIcon(BitmapFactory.decodeResource(ctxt.getResources(), R.drawable.ic_launcher))
            	.setAutoCancel(true);

        		// Sound comes from the app's raw notif resource, addressed by package name and
        		// resource ID.
        		nBuilder.setSound(Uri.parse("android.resource://"+ ctxt.getPackageName() + "/" +  R.raw.notif));
        		nBuilder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });
        		
        		// Current millis cast to int gives a changing request code, so a new PendingIntent
        		// with fresh extras is made instead of an earlier one being matched and reused.
        		int code = (int) (System.currentTimeMillis());
        		Intent explicitIntent = new Intent(ctxt, ListCarsVitesseGroup.class);
        		// Same limit and start time as the request, so the opened list can query the same
        		// window.
        		explicitIntent.putExtra("vitesse", ""+speedpref);
        		explicitIntent.putExtra("dateDebut", ""+notifTimestamp);
        		// L'Intent va démarrer l'activité définie par la classe en paramètre
        		PendingIntent pendingIntent = PendingIntent.getActivity(ctxt, code, explicitIntent,
        		0);
        		 
        		nBuilder.setContentIntent(pendingIntent);
        		nBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        		// Fixed ID 1992, also used by the oil-change receiver, so a later alert replaces
        		// whichever of these is showing.
        		notificationManager.notify(1992, nBuilder.build());
            }
        	
        }
		

    }

}
