/*
 * Shows a per-vehicle fuel consumption report for one day, with totals at the top. onCreate
 * resolves the account from the session, styles the header and total views, and starts
 * LoadAllCars. That task builds one row per vehicle on a background thread, binds them to the
 * list, and then hands the rows, adapter, total views and date range to ConsommationDownloaderTask
 * to fill in the figures. Picking a date from the menu resets the rows and totals and runs the
 * same load again. The date range stays null until a date is picked.
 */
package com.welrorex.mobile.reports;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.welrorex.mobile.ConsommationDownloaderTask;
import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;
import com.welrorex.mobile.adapter.AdapterConsommation;
import com.welrorex.mobile.json.JSONArrayParser;
import com.welrorex.mobile.json.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportConsommation extends AppCompatActivity {


    JSONParser jParser = new JSONParser();
    JSONArrayParser jParserArray = new JSONArrayParser();

    ListView lv;
    SessionManager session;
    AdapterConsommation adapterConsommation;
    String accountID;

    /**
     * Row maps shared by LoadAllCars, the adapter and ConsommationDownloaderTask, each holding
     * cid, name and three metric values. A new list replaces it on every date selection.
     */
    ArrayList<HashMap<String, String>> carsListConsommation;

    /**
     * Vehicle list endpoint, queried with GET and a single "key" parameter taken from the session.
     */
    private static String url_all_carsName =  "https://fleet.example/mw/gps";

    private static final String TAG_ACCOUNTID = "accountID";
    /**
     * Keys under which each row map stores the vehicle id and display alias.
     */
    public static final String TAG_CID = "cid";
    public static final String TAG_NAME = "name";

    TextView labeltotal;

    TextView labelcarburant;
    TextView txtcarburant;

    TextView labeldistance;
    TextView txtdistance;

    TextView labelmoyenne;
    TextView txtmoyenne;

    private ProgressDialog pDialog;

    String name;

    /**
     * Left null on the first load, so ConsommationDownloaderTask receives null bounds until a date
     * is chosen in showDatePicker.
     */
    String dateDebutGPS = null;
    String dateFinGPS = null;


    /**
     * Set from the picker on OK; startMonth is stored 1-based after the increment there.
     */
    private int startYear;
    private int startMonth;
    private int startDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.report_consommation);

        // 	LES ELEMENT DE LA TOOLBAR
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Initial value from the launching intent; it is replaced by the session value below when
        // the user is logged in.
        accountID = getIntent().getStringExtra("accountID");

        // Session class instance
        session = new SessionManager(getApplicationContext());

        // When checkLogin returns true the activity is finished and the rest of onCreate is skipped.
        if (session.checkLogin()) {
            finish();
            return;
        }

        // get user data from session
        HashMap<String, String> user = session.getUserDetails();

        // get account ID
        if (session.isLoggedIn()) {
            accountID = user.get(TAG_ACCOUNTID);
        }

        // Must exist before LoadAllCars starts, because doInBackground appends to it.
        carsListConsommation = new ArrayList<HashMap<String, String>>();

        labeltotal = (TextView) findViewById(R.id.labeltotal);
        // Started before lv is assigned. This works because onPostExecute runs on the main thread
        // only after onCreate has returned.
        new LoadAllCars().execute();



        lv = (ListView) findViewById(R.id.listconsommation);
        lv.setDivider(null);


        labelcarburant = (TextView) findViewById(R.id.labelcarburant);
        txtcarburant = (TextView) findViewById(R.id.txtcarburant);

        labeldistance = (TextView) findViewById(R.id.labeldistance);
        txtdistance = (TextView) findViewById(R.id.txtdistance);

        labelmoyenne = (TextView) findViewById(R.id.labelmoyenne);
        txtmoyenne = (TextView) findViewById(R.id.txtmoyenne);


        // Loaded once and applied to the header and the three label/value pairs.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "robotorhin.ttf");


        labeltotal.setTypeface(typeFace);

        labelcarburant.setTypeface(typeFace);

        txtcarburant.setTypeface(typeFace);

        labeldistance.setTypeface(typeFace);

        txtdistance.setTypeface(typeFace);

        labelmoyenne.setTypeface(typeFace);

        txtmoyenne.setTypeface(typeFace);





        Calendar now = Calendar.getInstance();
        String dateFormat2 = "dd-MM-yyyy";
        SimpleDateFormat sdf2 = new SimpleDateFormat(dateFormat2);
        String formattedDate2 = sdf2.format(now.getTime());
        // Header defaults to today's date in day-month-year form, matching the format used after a
        // date is picked.
        labeltotal.setText("Total("+formattedDate2+")");



    }

    /**
     * Shows a dialog with a custom date picker layout. Only the OK button is wired, and it
     * rebuilds the date range and reloads the whole report.
     */
    public void showDatePicker(){

        LayoutInflater li = getLayoutInflater();
        View v = li.inflate(R.layout.custom_date_picker_consommation, null);

        final DatePicker dpStartDate = (DatePicker) v.findViewById(R.id.dpStartDate);

        AlertDialog.Builder builder = new AlertDialog.Builder(ReportConsommation.this);
        builder.setView(v);
        builder.setTitle(getResources().getString(R.string.select_date));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override	public void onClick(DialogInterface dialog, int which) {

                startYear = dpStartDate.getYear();
                startMonth = dpStartDate.getMonth();
                // DatePicker months are 0-based, so the third month comes back as 2, becomes 3
                // here, and is padded to "03" below.
                startMonth = startMonth + 1;
                startDay = dpStartDate.getDayOfMonth();

                String startMonthString;

                if(startMonth <= 9){
                    startMonthString = "0"+startMonth;
                }

                else {

                    startMonthString = ""+startMonth;
                }

                // Month and day are zero-padded, so day 5 of month 3 yields "-03-05T00:00:00". The
                // pair covers the whole chosen day.
                dateDebutGPS = ""+startYear+"-"+startMonthString+"-"+(startDay <= 9 ? "0"+startDay : ""+startDay)+"T"+"00:00:00";
                dateFinGPS = ""+startYear+"-"+startMonthString+"-"+(startDay <= 9 ? "0"+startDay : ""+startDay)+"T"+"23:59:59";


                labeltotal.setText("Total("+startDay+"-"+startMonthString+"-"+startYear+")");

                // Totals show the same "..." placeholder as the rows until the downloader refills
                // them.
                txtcarburant.setText("...");
                txtdistance.setText("...");
                txtmoyenne.setText("...");

                // A fresh list keeps the new load from appending to rows still shown by the old
                // adapter, which stays bound until onPostExecute sets a new one.
                adapterConsommation = null;

                carsListConsommation = new ArrayList<HashMap<String, String>>();

                new LoadAllCars().execute();

                dialog.dismiss();
            }

        });


        AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.rapport_menu_consommation, menu);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case  android.R.id.home:
                // CLEAR_TOP brings an existing Reports instance to the front and closes the
                // activities above it, including this one.
                Intent intent = new Intent(this, Reports.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                return true;

            case R.id.action_date_consommation:

                // Menu entry from rapport_menu_consommation that triggers a reload for a chosen
                // day.
                showDatePicker();

                return true;

            default:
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
     * Loads the vehicle rows off the main thread behind a blocking progress dialog, then binds
     * them and starts the consumption download.
     */
    class LoadAllCars extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ReportConsommation.this);

            String progress_chargement = (String) getResources().getString(R.string.chargement);

            pDialog.setMessage(progress_chargement);
            pDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot dismiss it while rows are loading.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {

            String  serverName;

            HashMap<String, String> server = session.getServerName();
            serverName = server.get("server");


            // Only the "gps" server triggers a request. For any other value the list stays empty
            // and an empty adapter is bound.
            if(serverName.equals("gps")){

                String apiKey;
                HashMap<String, String> apikey = session.getAPIKey();
                apiKey = apikey.get("apikey");

                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                params.add(new BasicNameValuePair("key", apiKey));

                // getting JSON string from URL
                JSONObject jsonObjectNameCars = jParser.makeHttpRequest(url_all_carsName, "GET",params);

                try {

                    // The response is an object keyed by arbitrary ids. Each value is an object
                    // carrying gps_alias and gps_id, read below.
                    Iterator it = jsonObjectNameCars.keys();

                    while (it.hasNext()) {

                        String n = (String)it.next();

                        JSONObject c = jsonObjectNameCars.getJSONObject(n);

                        String name = c.getString("gps_alias");
                        String cid = c.getString("gps_id");


                        HashMap<String, String> map1 = new HashMap<String, String>();
                        Log.i("car", "ID :" + cid + " name :" + name);

                        map1.put(TAG_CID, cid);
                        map1.put(TAG_NAME, name);

                        // Placeholders shown in each row until ConsommationDownloaderTask supplies
                        // the real values.
                        map1.put("carburantL", "...");
                        map1.put("distancekm", "...");
                        map1.put("moyenLKM", "...");

                        // adding HashList to ArrayList
                        carsListConsommation.add(map1);
                    }

                }

                catch (JSONException e) {
                    // On a JSON error, rows added before the failure are kept and onPostExecute
                    // still binds them.
                    Log.i("Message :", "rien");
                }

            }


            return null;
        }

        protected void onPostExecute(String file_url) {

            pDialog.dismiss();
            // onPostExecute already runs on the UI thread, so runOnUiThread executes this Runnable
            // immediately.
            runOnUiThread(new Runnable() {

                public void run() {


                    adapterConsommation = new AdapterConsommation(
                            ReportConsommation.this, carsListConsommation,
                            getApplicationContext());


                    lv.setAdapter(adapterConsommation);


                    // Receives the same list and adapter, so it can update rows in place, plus the
                    // total views and the current date range, which may be null.
                    new ConsommationDownloaderTask(ReportConsommation.this, carsListConsommation, adapterConsommation, txtcarburant, txtdistance, txtmoyenne, dateDebutGPS, dateFinGPS).execute();

                }

            });

        }
    }




}
