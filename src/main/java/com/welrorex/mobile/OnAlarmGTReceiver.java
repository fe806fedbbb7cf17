/*
 * On each alarm broadcast, if the account's speed-alert toggle is on, the receiver fetches the
 * account's device list twice, five minutes apart, from the tracker service. The first task stores
 * each device's timestamp in carsList in response order. The second pairs each new timestamp with
 * the stored one at the same index and counts the devices whose timestamp rose. When the count is
 * above zero it posts one notification that opens ListCarsVitesseGroup with a start date 30
 * minutes before the alarm. The fields set in onReceive are the state that both tasks read and
 * write.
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
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.welrorex.mobile.json.JSONParser;
import com.welrorex.mobile.reports.ListCarsVitesseGroup;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnAlarmGTReceiver extends BroadcastReceiver {

    /**
     * Reassigned on every broadcast from the preferences file named after the current accountID.
     */
    static SharedPreferences prefs;
	static int PRIVATE_MODE = 0;
	OnAlarmGTReceiver context;
	JSONArray cars = null,pswd = null;
	public static final String TAG_CARS = "cars";
	public static final String TAG_TIMESTAMP = "timestamp";
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_ACCOUNTID = "accountID";
    public static final String TAG_SPEEDKPH = "speedKPH";
	String accountID,password,serverType,passwordd;
	SessionManager session;
	private static final String NOTIFICATION_CHANNEL_ID = "my_notification_channel";
	private static final int NOTIFICATION_ID = 1;
    /**
     * notifTime is the alarm time minus 30*60000 = 1,800,000 ms; notifTimestamp carries it to the
     * notification as the "dateDebut" extra.
     */
    long notifTime;
	Timestamp notifTimestamp;
	int speedpref;
	JSONParser jParser = new JSONParser();
	/**
	 * The comparison pairs entries by position, so index i must refer to the same device in both
	 * server responses.
	 */
	ArrayList<Long> carsList;
	ArrayList<HashMap<String, String>> carsList1;
	Context ctxt;
	/**
	 * times holds the timestamp the first task read last; times1 holds the one the second task
	 * read last and is reset to 0 before each pass.
	 */
	long times=0; long times1=0;
	/**
	 * Incremented once per device whose timestamp rose; onPostExecute posts only when it is
	 * non-zero.
	 */
	int carsNumber=0;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept so the tasks' onPostExecute can reach resources and the notification service after
        // onReceive returns.
        ctxt = context;
        session = new SessionManager(context);
        HashMap<String, String> user = session.getUserDetails();
        accountID = user.get("accountID");
        HashMap<String, String> server = session.getUserDetails();
        serverType = server.get("server");
        HashMap<String, String> user2 = session.getUserDetails();// recu pwd du server
        password = user2.get("pwd");

        // This must run after accountID is read, because the file name is the account id; the
        // toggle is therefore stored per account.
        prefs= ctxt.getSharedPreferences(accountID, PRIVATE_MODE); //accountID

        carsList = new ArrayList<Long> ();


        notifTime=new Date().getTime()-30*60000;    // 30 minutes
        notifTimestamp= new Timestamp(notifTime);

        // A missing key counts as on, so a new account gets alerts without setting anything.
        boolean tgVitessePreff = prefs.getBoolean("tgVitessePreff", true); //notif ON

        if (tgVitessePreff){

            Log.e("accountID",accountID+"");
                // The request runs off the main thread, and its results land only in the
                // receiver's fields.
                new VerifySpeedCar().execute();  // first list of devices for the account

            // The second snapshot is posted to the main looper 300000 ms later; devices the
            // first task did not record in carsList are skipped.
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {

                            new VerifySpeedCar1().execute(); // second list, compared with the first
                        }
                    },
                    300000); // 5 min

        }



    }

    /**
     * Second snapshot: it compares fresh timestamps with carsList and builds the grouped alert.
     */
    class VerifySpeedCar1 extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... params) {

            List<NameValuePair> param = new ArrayList<>();

            param.add(new BasicNameValuePair("accountID", accountID));


            session.getServerName();

            // This is the same endpoint and accountID parameter as the first task, so both lists
            // come from one source.
            JSONObject json = jParser.makeHttpRequest("https://" + serverType + "-app.tracker-service.example/trackerMobile/get_all_cars_gt.php", "GET", param);

            try {

                // A missing "success" key throws JSONException, which the catch logs, leaving
                // carsNumber unchanged.
                int success = json.getInt(TAG_SUCCESS);

                times1 = 0;

                if (success == 1) { // get all devices


                    cars = json.getJSONArray(TAG_CARS);


                    for (int i = 0; i < cars.length(); i++) {

                        JSONObject c = cars.getJSONObject(i);

                        // The timestamp is read before the bounds check, so times1 still updates
                        // for the entry that triggers the break.
                        times1 = c.getLong(TAG_TIMESTAMP);

                        // Index-based lookup: devices beyond those recorded by the first
                        // snapshot have nothing to compare with and are skipped.
                        if (i >= carsList.size()) {
                            break;
                        }
                        Log.e("times", " "+carsList.get(i));
                        Log.e("times1", " "+times1 + "");

                        HashMap<String, String> map = new HashMap<String, String>();


                        long s1 = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                        long s2 = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                        long sec = times;
                        long sec1 = times;
                        long sec2 = times;


                        // Example: a stored t = 1000 with times1 = 1300 adds one to the count;
                        // times1 = 1000 or lower adds nothing.
                        Long t = carsList.get(i);
                        Log.e("t+86400", " "+(t+86400));

                        // Each device with a newer timestamp adds one to the count.
                        if (times1 > t && times1-t!=0) {

                            carsNumber++;  // for notification with n vehicules

                        }



                    }
                } else {
                    Log.i("Message :", "rien"); // pour test
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * This runs on the main thread after doInBackground returns, so carsNumber is final here.
         */
        protected void onPostExecute(final String result) {

            Log.e("carsNumber", " "+carsNumber);

            if (carsNumber != 0) {    // s'il existe des cars

                Resources res = ctxt.getResources();
                String cars1 = res.getString(R.string.msg_gt);
                String cars2 = res.getString(R.string.msg_gt1);

                // Example: with a count of 1 the title stays msg_gt; with a count of 3 it becomes
                // "3 " followed by msg_gt1.
                if (carsNumber != 1) {
                    cars1 = carsNumber + " " + cars2;
                }


                NotificationManager mNotificationManager =
                        (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);

// The id of the channel.
                String id = NOTIFICATION_CHANNEL_ID;
                // Notification channels exist only from API 26, so older devices skip this block
                // and the builder's channel id has no effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The user-visible name of the channel.
                    CharSequence name = "My Notifications";

                    // The user-visible description of the channel.
                    String description = "Channel description";

                    int importance = NotificationManager.IMPORTANCE_DEFAULT;


                    NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);

                    // Configure the notification channel.
                    mChannel.setDescription(description);

                    mChannel.enableLights(true);
                    // Sets the notification light color for notifications posted to this
                    // channel, if the device supports this feature.
                    mChannel.setLightColor(Color.RED);


                    // The pattern is a 0 ms wait, 1000 ms on, 500 ms off, then 1000 ms on.
                    mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});

                    mChannel.enableVibration(true);

                    mNotificationManager.createNotificationChannel(mChannel);
                }


                Resources res1 = ctxt.getResources();
                String cars3 = res1.getString(R.string.msg_gt2);


                NotificationCompat.Builder mBuilder = null;
                // The channel id given here must match the channel created above so the
                // notification shows on API 26 and later.
                mBuilder = new NotificationCompat.Builder(ctxt, id);


                mBuilder.setContentTitle(cars1)
                        .setContentText(cars3)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(ctxt.getResources(), R.drawable.ic_launcher))
                        .setAutoCancel(true);

                // custom sound in your app
                mBuilder.setSound(Uri.parse("android.resource://"+ctxt.getPackageName()+"/" + R.raw.iphone_notif));


                // This pattern alternates a 1000 ms wait and 1000 ms of vibration, and applies
                // where no channel sets vibration.
                mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
                // The cast keeps the low 32 bits of the millisecond clock, which is used as the
                // PendingIntent request code so separate alerts get separate intents.
                int uniqueInt = (int) (System.currentTimeMillis()); // unique int for every notification

                Intent notificationIntent = new Intent(ctxt, ListCarsVitesseGroup.class);
                notificationIntent.putExtra("vitesse", ""+speedpref);
                notificationIntent.putExtra("dateDebut", ""+notifTimestamp);
                PendingIntent pendingIntent = PendingIntent.getActivity(ctxt,uniqueInt,notificationIntent, 0);
                mBuilder.setContentIntent(pendingIntent);


                // Only the default lights are requested, so the custom sound and vibration set
                // above are not replaced by the system defaults.
                mBuilder.setDefaults(Notification.DEFAULT_LIGHTS); // lights only


                // notificationID allows you to update the notification later on.
                mNotificationManager.notify(1992 , mBuilder.build()); // pour tte list car


            }


        }



    }

    /**
     * First snapshot: it records each device's timestamp in carsList, which the delayed second
     * task reads.
     */
    class VerifySpeedCar extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... params) {

            List<NameValuePair> param = new ArrayList<>();

            param.add(new BasicNameValuePair("accountID", accountID));

            session.getServerName();

            JSONObject json = jParser.makeHttpRequest("https://" + serverType + "-app.tracker-service.example/trackerMobile/get_all_cars_gt.php", "GET", param);

            try {

                   int success = json.getInt(TAG_SUCCESS);

                if (success == 1) {

                        cars = json.getJSONArray(TAG_CARS);

                        for (int i = 0; i < cars.length(); i++) {

                            JSONObject c = cars.getJSONObject(i);
                            // This is overwritten on each pass, so after the loop it holds the
                            // last device's timestamp.
                            times = c.getLong(TAG_TIMESTAMP); //time de t0

                            Log.e("times", " "+times+"");

                            HashMap<String, String> map = new HashMap<String, String>();
                            // Entries are appended in response order; carsList is created fresh in
                            // onReceive, so each alarm starts from an empty list.
                            carsList.add(times);




                        }
                        Log.e("carsList1", " "+carsList+"");

                } else {
                    Log.i("Message :", "rien"); // pour test
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Nothing is done on the main thread here; the second task is scheduled by the handler,
         * not by this method.
         */
        protected void onPostExecute(String result) {

            }


    }


}
