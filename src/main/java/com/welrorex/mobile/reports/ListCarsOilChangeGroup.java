/*
 * Lists the account's cars using the get_all_cars_vidangenot.php endpoint, filtered by the
 * intervalOilChange value passed in the launching intent. onCreate copies account, user and server
 * from the session and reads the intent. It then creates the empty carsList and starts
 * LoadReportVisiteGroupCars. That task shows a blocking progress dialog, requests and parses the
 * JSON on a background thread into carsList, then binds the list through AdapterReportVidangeGroup
 * and puts the row count in the action bar title. The menu's home item returns to Main.
 */
package com.welrorex.mobile.reports;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.welrorex.mobile.BaseActivity;
import com.welrorex.mobile.Main;
import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;
import com.welrorex.mobile.adapter.AdapterReportVidangeGroup;
import com.welrorex.mobile.json.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListCarsOilChangeGroup extends BaseActivity {


    /**
     * Assigned at the end of onCreate, after the task is started. The task only uses it in
     * onPostExecute, which runs on the UI thread after onCreate has returned, so it is set by
     * then.
     */
    ListView lv;

    // Creating JSON Parser object
    JSONParser jParser = new JSONParser();

    /**
     * One map per car, keyed by TAG_CID, TAG_NAME and TAG_DISTANCE. It is filled on the background
     * thread and handed to the adapter only once the task is done.
     */
    ArrayList<HashMap<String, String>> carsList;
    AdapterReportVidangeGroup adapterReportVidangeGroup;

    // cars JSONArray
    JSONArray cars = null;

    // Progress Dialog
    private ProgressDialog pDialog;

    // records JSON url
    private static String url_report_vitesse_group1 = "https://gis1-app.fleet-tracker.example/trackerMobile/get_all_cars_vidangenot.php";
    private static String url_report_vitesse_group2 = "https://gis2-app.fleet-tracker.example/trackerMobile/get_all_cars_vidangenot.php";
    private static String url_report_vitesse_group3 = "https://gis3-app.fleet-tracker.example/trackerMobile/get_all_cars_vidangenot.php";
    private static String url_report_vitesse_group4 = "https://gis4-app.fleet-tracker.example/trackerMobile/get_all_cars_vidangenot.php";
    private static String url_report_vitesse_group5 = "https://gis5-app.fleet-tracker.example/trackerMobile/get_all_cars_vidangenot.php";

    // JSON Node names
    public static final String TAG_CARS = "cars";
    /**
     * These keys serve three roles: request parameter names, JSON field names in the response, and
     * map keys the adapter reads. TAG_DISTANCE is both the filter sent and a field read back per
     * car.
     */
    public static final String TAG_CID = "cid";
    public static final String TAG_NAME = "name";
    public static final String TAG_STATU = "statusCode";
    public static final String TAG_SUCCESS = "success";
    public static final String TAG_ACCOUNTID = "accountID";
    public static final String TAG_DISTANCE = "intervalOilChange";
    public static final String TAG_ODOMETERKM = "odometerKM";

    /**
     * accountID, userID and serverType are copied from the session only when isLoggedIn is true;
     * otherwise they stay null and go into the request as null values.
     */
    String accountID;
    SessionManager session;
    String dateDebut;
    String dateFin;
    String visiteString;
    String userID;
    /**
     * Host prefix from the session's "server" entry. doInBackground splices it into the request
     * URL, so it decides which server is queried.
     */
    String serverType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_cars_vitesse_by_group);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When checkLogin returns true the activity is finished and the rest of onCreate is
        // skipped.
        session = new SessionManager(getApplicationContext());
        if (session.checkLogin()) {
            finish();
            return;
        }

        // get user data from session
        HashMap<String, String> user = session.getUserDetails();
        if (session.isLoggedIn()) {
            accountID = user.get("accountID");
            userID=user.get("userID");
            serverType=user.get("server");

        }


        // The filter and the empty list must exist before the task starts, because doInBackground
        // reads visiteString and appends to carsList.
        Intent in = getIntent();
        // Null when the intent has no intervalOilChange extra; it is forwarded unchanged as the
        // same-named request parameter.
        visiteString = in.getStringExtra(TAG_DISTANCE);

        // Hashmap for ListView
        carsList = new ArrayList<HashMap<String, String>>();

        // Loading records in Background Thread
        new LoadReportVisiteGroupCars().execute();


        // getting listview
        lv = (ListView) findViewById(R.id.listCarVitesseByGroup);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.rapports_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow starts Main with FLAG_ACTIVITY_CLEAR_TOP, so if Main is already in the back
        // stack, the activities above it, this one included, are cleared.
        if (itemId == android.R.id.home) {
            Intent intent = new Intent(this, Main.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }


    @Override
    protected void onDestroy() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Background Async Task to Load all cars by making HTTP Request
     * */
    class LoadReportVisiteGroupCars extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
            pDialog = new ProgressDialog(ListCarsOilChangeGroup.this);
            String Str=getResources().getString(R.string.chargementtt);
            pDialog.setMessage(Str);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting All carss from url
         * */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Sent with the GET request: account, the intervalOilChange filter and the user id.
            params.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
            params.add(new BasicNameValuePair(TAG_DISTANCE, visiteString));
            params.add(new BasicNameValuePair("userID", userID));

            // getting JSON string from URL
            session.getServerName();
            // The URL is rebuilt from serverType on each run, so the endpoint path is the same but
            // the host follows the session's server.
            JSONObject json = jParser.makeHttpRequest("https://"+serverType+"-app.fleet-tracker.example/trackerMobile/get_all_cars_vidangenot.php", "GET", params);

            try {
                // getInt throws JSONException when success is missing. Any value other than 1
                // leaves carsList empty, which shows an empty list and a count of 0 in the title.
                int success = json.getInt(TAG_SUCCESS);

                if (success == 1) {
                    // carss found
                    // Getting Array of cars
                    cars = json.getJSONArray(TAG_CARS);
                    Log.e("cars"," "+cars);
                    // looping through All cars
                    for (int i = 0; i < cars.length(); i++) {
                        // Each car must carry cid, name and intervalOilChange. A missing field
                        // throws and ends the loop, while rows already added stay. For example, if
                        // the third of five cars lacks name, two rows are shown.
                        JSONObject c = cars.getJSONObject(i);

                        // Storing each json item in variable
                        String cid = c.getString(TAG_CID);
                        String name = c.getString(TAG_NAME);
                        String intervalOilChange = c.getString(TAG_DISTANCE);

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put(TAG_CID, cid);
                        map.put(TAG_NAME, name);
                        map.put(TAG_DISTANCE, intervalOilChange);

                        // adding HashList to ArrayList
                        carsList.add(map);
                    }
                }
            } catch (JSONException e) {
                // The exception is only printed, so onPostExecute still runs and shows whatever
                // was parsed before the failure.
                e.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task
         * Dismiss the progress dialog after getting all cars
         * **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all cars
            pDialog.dismiss();
            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                public void run() {
                    /**
                     * Updating parsed JSON data into ListView
                     * */

                    adapterReportVidangeGroup= new AdapterReportVidangeGroup(ListCarsOilChangeGroup.this,carsList);
                    // The adapter is built over the finished list; no adapter was set on lv before
                    // this point.
                    lv.setAdapter(adapterReportVidangeGroup);

                    ActionBar actionBar = getSupportActionBar();
                    Log.i("car list.size()"," "+carsList.size());
                    // Title is the text_cars string followed by the row count in parentheses, for
                    // example "(3)" when three cars were parsed.
                    actionBar.setTitle(getResources().getString(R.string.text_cars)+" ("+carsList.size()+")");

                }
            });

        }


    }
}
