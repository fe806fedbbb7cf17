package com.welrorex.mobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.welrorex.mobile.json.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alarm receiver that checks the result of stored stop/start SMS commands, posts one success or
 * failure notification, then drops the favorite and cancels the alarm once no favorites remain.
 */
public class OnAlarmSmsReceiver extends BroadcastReceiver {
	static SharedPreferences prefs;
	static int PRIVATE_MODE = 0;
	JSONArray cars = null;
	Context ctxt;
	String accountID,serverType;
	JSONParser jParser = new JSONParser(); // for connexion http
	String cid,numberphone,immobilize,matricule;
	List<Sms> favorites;
	String[] matr;
	String[] acc;
	String[] immo;
	String action;
	String status;
    ArrayList<HashMap<String, String>> listfavorites;
	int carsNumber = 0;
	public static final String TAG_ACCOUNTID = "accountID";

	public static final String TAG_STATUS = "status";
	public static final String TAG_ACTION = "action";
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_IMMOBILIZE = "immobilize";
	public static final String TAG_CID = "cid";
	public static final String TAG_NAME = "name";
	public static final String TAG_CARS = "cars";
	public static final String TAG_SIMPHONENUMBER = "simPhoneNumber";


	public static final String TAG_LOGIN = "accountID";
	SessionManager session;
	
	public OnAlarmSmsReceiver() {			
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ctxt = context;
		session = new SessionManager(ctxt);
		// The file name is accountID as it stands before the session read below, so on a fresh
		// receiver instance it is null.
		prefs= ctxt.getSharedPreferences(accountID, PRIVATE_MODE); //accountID

		HashMap<String, String> user = session.getUserDetails();
		accountID = user.get("accountID");
		HashMap<String, String> server = session.getUserDetails();
		serverType = server.get("server");

		listfavorites = new ArrayList<HashMap<String, String>>(); //new add favorite
		favorites = session.getFavorites(ctxt);

		// Only the last favorite is taken on each alarm, so the request, the notification and the
		// removal all refer to it; the others are taken on later alarms.
		for (Sms dest : favorites) {
			numberphone = dest.getDevice_phone_number();
			immobilize = dest.getImmobilizeID();
			matricule = dest.getMatricule();
			cid = dest.getDeviceID();

			HashMap<String, String> map = new HashMap<String, String>();
			map.put(TAG_SIMPHONENUMBER, numberphone);
			map.put(TAG_NAME, matricule);
			map.put(TAG_IMMOBILIZE, immobilize);
			listfavorites.clear();
			listfavorites.add(map);

		}

								
				// With no favorites the task makes no request and carsNumber stays 0, so nothing
				// is posted.
				new VerifySmsCar().execute();	
	}
	
	
	class VerifySmsCar extends AsyncTask<String, String, String> {
		protected String doInBackground(String... args) {
			// Building Parameters

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// params is never cleared, so the k-th request carries the first k phone numbers, all
			// under the same "accountID" key.
			for (int f = 0; f <(listfavorites.size()); f++) {
				Log.e(TAG_SIMPHONENUMBER,listfavorites.get(f).get(TAG_SIMPHONENUMBER)+"");
				params.add(new BasicNameValuePair(TAG_LOGIN, listfavorites.get(f).get(TAG_SIMPHONENUMBER)));

				session.getServerName();


				/*Get data from Server*/
				JSONObject json = jParser.makeHttpRequest("https://"+serverType+"-app.tracker-service.example/trackerMobile/get_sms.php",
						"GET", params);

				try {

					int success = json.getInt(TAG_SUCCESS);

					if (success == 1) {
						// cars found
						cars = json.getJSONArray(TAG_CARS);
						// The count and the status come from the latest response only; a later
						// failed request resets carsNumber to 0 and hides an earlier success.
						carsNumber =cars.length();


						// Only the first returned entry is read; an empty array throws
						// JSONException and leaves action and status as they were.
						JSONObject c = cars.getJSONObject(0); //get the 1st car from json array

							action = c.getString(TAG_ACTION);
							status = c.getString(TAG_STATUS);

					} else {

						carsNumber = 0;

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}



			}

			return null;

			}

		protected void onPostExecute(String result) {


			if(carsNumber != 0){

				Log.e("action: ", " "+action);

				// Because && binds before ||, this means REPORT with OK, or RECEIVED with any
				// status.
				if((action.equals("REPORT") ) && status.equals("OK") || action.equals("RECEIVED"))
					 {

					String titrer= "Msg Arrêter a été bien transmis";
					String titre= "Msg Démarrer a été bien transmis ";

					// immobilize "1" (ListCars) or "enable_immobilizer" (the commands tab) picks the
					// stop text; any other value gives the start text. A null value throws here.
					if(immobilize.equals("1") || immobilize.equals("enable_immobilizer")){
						titre=titrer;

					}

							NotificationManager nm = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);


					NotificationCompat.Builder mBuilder =
							new NotificationCompat.Builder(ctxt);


					mBuilder.setContentTitle(titre)

							.setContentText("Véhicule :"+matricule)
							.setSmallIcon(R.drawable.ic_launcher)
							.setLargeIcon( BitmapFactory.decodeResource(ctxt.getResources(), R.drawable.ic_launcher))
							.setAutoCancel(true);

					// custom sound in your app
					mBuilder.setSound(Uri.parse("android.resource://"+ctxt.getPackageName()+"/" + R.raw.iphone_notif));


					mBuilder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000});
					// The int-truncated clock gives a distinct request code, so this PendingIntent
					// does not overwrite the extras of an earlier one.
					int uniqueInt = (int) (System.currentTimeMillis()); // unique int for every notification


					Intent notificationIntent = new Intent(ctxt, ListCars.class);
					notificationIntent.putExtra("page", "stopStart");
					notificationIntent.putExtra("notif", titre+" / "+matricule);
					notificationIntent.putExtra("cid", cid);
					notificationIntent.putExtra("numberphone", numberphone);
					notificationIntent.putExtra("immobilize", immobilize);
					notificationIntent.putExtra("accountID", accountID);
					notificationIntent.putExtra("matricule", matricule);
					PendingIntent pendingIntent = PendingIntent.getActivity(ctxt,uniqueInt,notificationIntent, 0);
					mBuilder.setContentIntent(pendingIntent);

					mBuilder.setDefaults(Notification.DEFAULT_LIGHTS); // lights only





					// notificationID allows you to update the notification later on.
					nm.notify(1992, mBuilder.build()); // 1992 as id

					// Removal finds the stored entries by this device id.
					Sms stmp = new Sms(cid, numberphone, immobilize, accountID, matricule);
					session.removeFavorite(ctxt, stmp); // delete from sharedpref
				// The alarm is cancelled only when no other favorites are still stored.
				if (session.getFavorites(ctxt).isEmpty())
				OnBootSmsReceiver.cancelAlarm(ctxt);


				}else {


					String titre;

					// Failure path still removes the favorite, so a failed
					// command is not retried by this receiver.
					if(immobilize.equals("1") || immobilize.equals("enable_immobilizer")){
						titre=" Failed Command Arrêter";
					}else {
						titre=" Failed Command Démarrer";
					}

					NotificationManager nm = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
					NotificationCompat.Builder mBuilder =
							new NotificationCompat.Builder(ctxt);


					mBuilder.setContentTitle(titre)

							.setContentText("Véhicule :"+matricule)
							.setSmallIcon(R.drawable.ic_launcher)
							.setLargeIcon( BitmapFactory.decodeResource(ctxt.getResources(), R.drawable.ic_launcher))
							.setAutoCancel(true);

					// custom sound in your app
					mBuilder.setSound(Uri.parse("android.resource://"+ctxt.getPackageName()+"/" + R.raw.iphone_notif));


					mBuilder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000});
					int uniqueInt = (int) (System.currentTimeMillis()); // unique int for every notification


					Intent notificationIntent = new Intent(ctxt, ListCars.class);
					notificationIntent.putExtra("page", "stopStart");
					notificationIntent.putExtra("notif", titre+" / "+matricule);
					notificationIntent.putExtra("cid", cid);
					notificationIntent.putExtra("numberphone", numberphone);
					notificationIntent.putExtra("immobilize", immobilize);
					notificationIntent.putExtra("accountID", accountID);
					notificationIntent.putExtra("matricule", matricule);
					PendingIntent pendingIntent = PendingIntent.getActivity(ctxt,uniqueInt,notificationIntent, 0);
					mBuilder.setContentIntent(pendingIntent);

					mBuilder.setDefaults(Notification.DEFAULT_LIGHTS); // lights only

					// notificationID allows you to update the notification later on.
					nm.notify(1992, mBuilder.build()); // 1992 as id

					Sms stmp = new Sms(cid, numberphone, immobilize, accountID, matricule);
					session.removeFavorite(ctxt, stmp); // delete from sharedpref
					if (session.getFavorites(ctxt).isEmpty())
					OnBootSmsReceiver.cancelAlarm(ctxt);


				}

			}
		}
	}

	
}
