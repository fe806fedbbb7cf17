/*
 * Lists the account's cars using the get_all_cars_visitenot.php endpoint, filtered by the
 * dateVisite value passed in the launching intent. onCreate takes account, user and server from
 * the session and reads the intent. It then creates the empty carsList and starts
 * LoadReportVisiteGroupCars. That task blocks the screen with a progress dialog, fetches and
 * parses the JSON in the background into carsList, then binds the list through
 * AdapterReportVisiteGroup and shows the count in the action bar title. The home menu item goes
 * back to Main.
 */
package com.welrorex.mobile.reports;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.welrorex.mobile.Main;
import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;
import com.welrorex.mobile.adapter.AdapterReportVisiteGroup;
import com.welrorex.mobile.json.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListCarsVisiteGroup extends AppCompatActivity {


    /**
     * Set at the end of onCreate, after the task starts. It is only read in onPostExecute, which
     * runs on the UI thread once onCreate has finished.
     */
    ListView lv;

    // Creating JSON Parser object
    JSONParser jParser = new JSONParser();

    /**
     * Rows for the adapter, one map per car with the cid, name and dateVisite keys. They are
     * appended on the background thread and displayed only after the task completes.
     */
    ArrayList<HashMap<String, String>> carsList;
    AdapterReportVisiteGroup adapterReportVisiteGroup;

    // cars JSONArray
    JSONArray cars = null;

    // Progress Dialog
    private ProgressDialog pDialog;

    // Task started in onCreate; cancelled in onDestroy.
    private LoadReportVisiteGroupCars loadTask;

    // records JSON url
    private static String url_report_vitesse_group1 = "https://gis1-app.fleet-tracker.example/trackerMobile/get_all_cars_visitenot.php";
    private static String url_report_vitesse_group2 = "https://gis2-app.fleet-tracker.example/trackerMobile/get_all_cars_visitenot.php";
    private static String url_report_vitesse_group3 = "https://gis3-app.fleet-tracker.example/trackerMobile/get_all_cars_visitenot.php";
    private static String url_report_vitesse_group4 = "https://gis4-app.fleet-tracker.example/trackerMobile/get_all_cars_visitenot.php";
    private static String url_report_vitesse_group5 = "https://gis5-app.fleet-tracker.example/trackerMobile/get_all_cars_visitenot.php";

    // JSON Node names
    public static final String TAG_CARS = "cars";
    /**
     * These names are used as request parameters, as JSON fields in the response and as map keys
     * for the adapter. TAG_DATEVISITE is both sent as the filter and read back for each car.
     */
    public static final String TAG_CID = "cid";
    public static final String TAG_NAME = "name";
    public static final String TAG_STATU = "statusCode";
    public static final String TAG_SUCCESS = "success";
    public static final String TAG_ACCOUNTID = "accountID";
    public static final String TAG_DATEVISITE = "dateVisite";

    /**
     * accountID, userID and serverType are copied from the session only while isLoggedIn is true;
     * otherwise they stay null and are sent as null values.
     */
    String accountID;

    SessionManager session;
    String dateDebut;
    String dateFin;
    String visiteString;
    String userID;
    /**
     * Comes from the session's "server" entry and becomes the host prefix of the request URL in
     * doInBackground.
     */
    String serverType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_cars_vitesse_by_group);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        session = new SessionManager(getApplicationContext());
        // If checkLogin returns true the activity is finished and the rest of onCreate is skipped.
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


        // visiteString and carsList must be ready before execute is called, since doInBackground
        // reads the first and appends to the second.
        Intent in = getIntent();
        // Null when the launching intent carries no dateVisite extra; passed unchanged to the
        // server under the same name.
        visiteString = in.getStringExtra(TAG_DATEVISITE);

        // Hashmap for ListView
        carsList = new ArrayList<HashMap<String, String>>();

        // Loading records in Background Thread
        loadTask = new LoadReportVisiteGroupCars();
        loadTask.execute();


        // getting listview
        lv = (ListView) findViewById(R.id.listCarVitesseByGroup);

    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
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
        // The up arrow opens Main with FLAG_ACTIVITY_CLEAR_TOP, clearing the activities stacked
        // above an existing Main, including this one.
        if (itemId == android.R.id.home) {
            Intent intent = new Intent(this, Main.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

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
            // A non-cancelable dialog, so the user waits until onPostExecute dismisses it.
            pDialog = new ProgressDialog(ListCarsVisiteGroup.this);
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
            // GET parameters: account, the dateVisite filter and the user id.
            params.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
            params.add(new BasicNameValuePair(TAG_DATEVISITE, visiteString));
            params.add(new BasicNameValuePair("userID", userID));

            // getting JSON string from URL
            session.getServerName();
            // The host part comes from serverType each time the task runs, so the query goes to
            // the session's server.
            JSONObject json = jParser.makeHttpRequest("https://"+serverType+"-app.fleet-tracker.example/trackerMobile/get_all_cars_visitenot.php", "GET", params);

            try {
                // A missing success field throws JSONException. Any value but 1 leaves carsList
                // empty, so the list is empty and the title shows (0).
                int success = json.getInt(TAG_SUCCESS);

                if (success == 1) {
                    // carss found
                    // Getting Array of cars
                    cars = json.getJSONArray(TAG_CARS);
                    Log.e("cars"," "+cars);
                    // looping through All cars
                    for (int i = 0; i < cars.length(); i++) {
                        // Every car needs cid, name and dateVisite. The first car missing one
                        // throws and stops the loop, keeping the earlier rows. For example, a
                        // failure on the fourth car leaves three rows.
                        JSONObject c = cars.getJSONObject(i);

                        // Storing each json item in variable
                        String cid = c.getString(TAG_CID);
                        String name = c.getString(TAG_NAME);
                        String dateVisite = c.getString(TAG_DATEVISITE);

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put(TAG_CID, cid);
                        map.put(TAG_NAME, name);
                        map.put(TAG_DATEVISITE, dateVisite);

                        // adding HashList to ArrayList
                        carsList.add(map);
                    }
                }
            } catch (JSONException e) {
                // The error is only printed, so the task still completes and onPostExecute shows
                // the rows gathered so far.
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

                    adapterReportVisiteGroup= new AdapterReportVisiteGroup(ListCarsVisiteGroup.this,carsList);
                    // The adapter is created over the completed list; lv had no adapter before
                    // this.
                    lv.setAdapter(adapterReportVisiteGroup);

                    ActionBar actionBar = getSupportActionBar();
                    Log.i("car list.size()"," "+carsList.size());
                    // Title is text_cars plus the number of rows in parentheses, for example "(5)"
                    // for five parsed cars.
                    actionBar.setTitle(getResources().getString(R.string.text_cars)+" ("+carsList.size()+")");

                }
            });

        }


    }
}
