/*
 * Lists the account's cars from get_all_cars_rvg2.php, filtered by the "vitesse", "dateDebut" and
 * "dateFin" values passed in the launching intent. onCreate gathers session data, the intent
 * filter and a stored app_version, creates carsList and starts LoadReportVitesseGroupCars. That
 * task sends the filter with a token, parses each car and maps its raw status code to a text label
 * before binding the rows through AdapterReportVitesseGroup. Tapping a row opens
 * DetailReportVitesseByGroup for that car with the same filter.
 */
package com.welrorex.mobile.reports;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrorex.mobile.BaseActivity;
import com.welrorex.mobile.Main;
import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;
import com.welrorex.mobile.adapter.AdapterReportVitesseGroup;
import com.welrorex.mobile.json.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListCarsVitesseGroup extends BaseActivity {


    /**
     * Assigned after the task starts. onPostExecute runs on the UI thread only after onCreate
     * returns, so lv exists when the adapter is set.
     */
    ListView lv;

    // Creating JSON Parser object
    JSONParser jParser = new JSONParser();

    /**
     * One map per car with the TAG_STATU, TAG_CID, TAG_NAME and TAG_SPEEDKPH keys, filled in the
     * background and shown once the task ends.
     */
    ArrayList<HashMap<String, String>> carsList;
    AdapterReportVitesseGroup adapterReportVitesseGroup;

    // cars JSONArray
    JSONArray cars = null;

    // Progress Dialog
    private ProgressDialog pDialog;

    // JSON Node names
    public static final String TAG_CARS = "cars";
    /**
     * Shared names for request parameters, response fields and row map keys. TAG_SPEEDKPH carries
     * the filter out and each car's value back.
     */
    public static final String TAG_CID = "cid";
    public static final String TAG_NAME = "name";
    public static final String TAG_STATU = "statusCode";
    public static final String TAG_SUCCESS = "success";
    public static final String TAG_ACCOUNTID = "accountID";
    public static final String TAG_SPEEDKPH = "speedKPH";

    /**
     * accountID, userID, serverType and token are copied from the session only when isLoggedIn is
     * true; otherwise they stay null and are sent as null parameter values.
     */
    String accountID;
    SessionManager session;
    String dateDebut;
    String dateFin;
    String vitesseString;
    String userID;
    String serverType;
/**
 * Taken from the session's "firebaseid" entry and sent as the firebase_id_token parameter.
 */
String token;
    String app_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_cars_vitesse_by_group);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        session = new SessionManager(getApplicationContext());
        // When checkLogin returns true the activity is finished and the rest of onCreate is skipped.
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
            token=user.get("firebaseid");

        }


        Intent in = getIntent();
        // All three filter values serve twice: they go into the list request, and the click
        // handler forwards them to the detail screen. Each is null if its extra is absent.
        vitesseString = in.getStringExtra("vitesse");
        dateDebut = in.getStringExtra("dateDebut");
        dateFin = in.getStringExtra("dateFin");

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ListCarsVitesseGroup.this);
        // Read as an int from the default shared preferences, falling back to the given default
        // when the key is missing. It is turned into a string because request parameters are
        // strings.
        app_version = String.valueOf(pref.getInt("app_version",243));

        // Hashmap for ListView
        carsList = new ArrayList<HashMap<String, String>>();

        // Loading records in Background Thread
        new LoadReportVitesseGroupCars().execute();


        // getting listview
        lv = (ListView) findViewById(R.id.listCarVitesseByGroup);
        // on selecting a car, open its speed report detail
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The id and name are read from the tapped row's cidRVG and nameRVG views rather than
            // from carsList. This relies on the adapter filling those views in every row.
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // getting values from selected ListItem
                String cid = ((TextView) view.findViewById(R.id.cidRVG)).getText()
                        .toString();
                String name = ((TextView) view.findViewById(R.id.nameRVG)).getText()
                        .toString();


                // Starting new intent
                Intent in = new Intent(getApplicationContext(),
                        DetailReportVitesseByGroup.class);
                // sending car id to next activity
                in.putExtra("deviceID", cid);
                // The same speed and date filter is forwarded, so the detail screen covers the
                // same query as this list.
                in.putExtra("name", name);
                in.putExtra("vitesse", vitesseString);
                in.putExtra("dateDebut",dateDebut);
                in.putExtra("dateFin",dateFin);
                // The detail activity is started for a result with request code 100.
                Log.i("info req",cid+"-"+name+"-"+vitesseString+"-"+dateDebut);

                // starting new activity and expecting some response back
                startActivityForResult(in, 100);
            }
        });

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
        // The up arrow starts Main with FLAG_ACTIVITY_CLEAR_TOP, removing the activities above an
        // existing Main, this one included.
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
    class LoadReportVitesseGroupCars extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the list stays hidden behind the dialog until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(ListCarsVitesseGroup.this);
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
            // Seven GET parameters: account, speedKPH filter, date range, user id, the token and
            // app_version.
            params.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
            params.add(new BasicNameValuePair(TAG_SPEEDKPH, vitesseString));
            params.add(new BasicNameValuePair("dateDebut", dateDebut));
            params.add(new BasicNameValuePair("dateFin", dateFin));
            params.add(new BasicNameValuePair("userID", userID));
            params.add(new BasicNameValuePair("firebase_id_token",token));
            params.add(new BasicNameValuePair("app_version", app_version));
            Log.e(" app_version cars",""+app_version);
            // getting JSON string from URL
            session.getServerName();
            // The host comes from serverType each run, so the request reaches the session's
            // server.
            JSONObject json = jParser.makeHttpRequest("https://"+serverType+"-app.fleet-tracker.example/trackerMobile/get_all_cars_rvg2.php", "GET", params);

            try {
                // A missing success field throws. Any value other than 1 leaves carsList empty, so
                // the list is empty and the title shows (0).
                int success = json.getInt(TAG_SUCCESS);

                if (success == 1) {
                    // carss found
                    // Getting Array of cars
                    cars = json.getJSONArray(TAG_CARS);
                    Log.e("cars"," "+cars);
                    // looping through All cars
                    for (int i = 0; i < cars.length(); i++) {
                        // Each car needs cid, name, statusCode and speedKPH. A missing one throws
                        // and ends the loop, keeping rows already added. For example, an error on
                        // the second car shows one row.
                        JSONObject c = cars.getJSONObject(i);

                        // Storing each json item in variable
                        String cid = c.getString(TAG_CID);
                        String name = c.getString(TAG_NAME);
                        String statusCode = c.getString(TAG_STATU);
                        String speedKPH = c.getString(TAG_SPEEDKPH);

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();


                        // The raw code is replaced by a label through exact string matches: three
                        // listed codes give "En marche", three others give "Moteur arrêté", and
                        // any other value gives "En park". The adapter therefore only ever
                        // receives one of these three labels.
                        if(statusCode.equals("61714") || statusCode.equals("61724") || statusCode.equals("62496")){statusCode="En marche";} else if (statusCode.equals("61472") || statusCode.equals("61715") || statusCode.equals("62528")) {statusCode="Moteur arr\u00e9t\u00e9";} else statusCode="En park";


                        // adding each child node to HashMap key => value
                        map.put(TAG_STATU, statusCode);
                        map.put(TAG_CID, cid);
                        map.put(TAG_NAME, name);
                        map.put(TAG_SPEEDKPH, speedKPH);

                        // adding HashList to ArrayList
                        carsList.add(map);
                    }
                }
            } catch (JSONException e) {
                // The error is only printed, so onPostExecute still shows whatever was parsed.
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

                    adapterReportVitesseGroup= new AdapterReportVitesseGroup(ListCarsVitesseGroup.this,carsList);
                    // The adapter is built over the finished list; no adapter existed on lv
                    // before.
                    lv.setAdapter(adapterReportVitesseGroup);
                    ActionBar actionBar = getSupportActionBar();
                    // Title is the text_cars string followed by the row count in parentheses, for
                    // example "(4)" for four cars.
                    actionBar.setTitle(getResources().getString(R.string.text_cars)+" ("+carsList.size()+")");

                }
            });

        }


    }
}
