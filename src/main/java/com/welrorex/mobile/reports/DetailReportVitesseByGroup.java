/*
 * Shows a speed report for one vehicle as a table. The activity reads the vehicle, a speed value
 * and an optional date range from the launching Intent, and takes the account and server from the
 * session. It then starts a background task that requests the report as JSON and fills the shared
 * speedCar list with one string map per record. When the task finishes, the rows are built on the
 * UI thread below a header row that onCreate adds first. Each row ends with a map button whose id
 * is its index into speedCar, so a click can find that record's timestamp and open LastPosition.
 */
package com.welrorex.mobile.reports;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welrorex.mobile.BaseActivity;
import com.welrorex.mobile.LastPosition;
import com.welrorex.mobile.Main;
import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;
import com.welrorex.mobile.json.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailReportVitesseByGroup extends BaseActivity {

    /**
     * Holds the last speedCar JSON array read by the background task; only doInBackground reads
     * it.
     */
    JSONArray speedC = null;
    JSONParser jParser = new JSONParser();
    TableLayout tl;
    /**
     * One map per report record, in server order, all values stored as strings. The background
     * task fills it, and the row builder and the map buttons read it by index.
     */
    ArrayList<HashMap<String, String>> speedCar;

    TextView labeltxt3;
    TextView txtvehicule3;
    TextView labeldate3;
    TextView txtdate3;

    String deviceID;
    String accountID;
    SessionManager session;
    String date;
    String time;
    /**
     * date, time, statuscode, speedKPH and timestamp are scratch fields overwritten for every
     * record in the parsing loop; only the copies put into each map are kept.
     */
    int statuscode;
    double speedKPH;
    String timestamp;
    /**
     * Overwritten from each record before being stored, so the "0" start values never reach the
     * list once a record is parsed.
     */
    String latitude = "0";
    String longitude = "0";
    String name;
    /**
     * Speed value from the Intent, sent to the server unchanged as the speedKPH request parameter.
     */
    String vitesse;
    String sp;
    String dateDebut;
    String dateFin;
    private ProgressDialog pDialog;

    static String url_report_speed1 = "https://gis1-app.fleet.example/fleetMobile/get_report_speed.php";
    static String url_report_speed2 = "https://gis2-app.fleet.example/fleetMobile/get_report_speed.php";
    static String url_report_speed3 = "https://gis3-app.fleet.example/fleetMobile/get_report_speed.php";
    static String url_report_speed4 = "https://gis4-app.fleet.example/fleetMobile/get_report_speed.php";
    static String url_report_speed5 = "https://gis5-app.fleet.example/fleetMobile/get_report_speed.php";

    private static final String TAG_SUCCESS = "success";
    private static final String TAG_LATITUDE = "latitude";
    private static final String TAG_LONGITUDE = "longitude";
    private static final String TAG_ACCOUNTID = "accountID";
    private static final String TAG_DEVICEID = "deviceID";
    private static final String TAG_STATU = "statusCode";
    private static final String TAG_SPEEDCAR = "speedCar";
    private static final String TAG_Date = "date";
    private static final String TAG_SPEEDKPH = "speedKPH";
    private static final String TAG_TIME = "time";
    private static final String TAG_TIMESTAMP = "timestamp";

    //Variable_ENvironement
    String serverType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_report_vitesse_by_group);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent in = getIntent();
        // Any extra the caller did not put in the Intent is null here.
        deviceID = in.getStringExtra("deviceID");
        name = in.getStringExtra("name");
        vitesse = in.getStringExtra("vitesse");


        // Both bounds are optional and are sent to the server exactly as received, including null.
        dateDebut = in.getStringExtra("dateDebut");
        dateFin = in.getStringExtra("dateFin");

        // Session class instance
        session = new SessionManager(getApplicationContext());

        // When checkLogin returns true the activity is asked to finish and onCreate stops there,
        // so no request is started.
        if (session.checkLogin()) {
            finish();
            return;
        }
        // get user data from session
        HashMap<String, String> user = session.getUserDetails();

        // accountID stays null unless the session reports a logged-in user, and it is sent that
        // way.
        if (session.isLoggedIn()) {
            accountID = user.get("accountID");
        }
        //Variable_Environement
        serverType = user.get("server");
        labeltxt3 = (TextView) findViewById(R.id.labelvehicule3);
        txtvehicule3 = (TextView) findViewById(R.id.txtvehicule3);
        labeldate3 = (TextView) findViewById(R.id.labeldate3);
        txtdate3 = (TextView) findViewById(R.id.txtdate3);

        Typeface.createFromAsset(getAssets(), "robotorhin.ttf");

        txtvehicule3.setText(name);

        // Today's date as two-digit day, two-digit month and four-digit year joined by dashes,
        // used when no full range was given.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df1 = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df1.format(c.getTime());
        // Label cases: neither bound shows today; both bounds show "start / end"; only dateDebut
        // shows today; only dateFin leaves the label as the layout set it.
        if (dateDebut == null && dateFin == null) {
            txtdate3.setText(formattedDate);
        } else {
            if ((dateDebut != null) && (dateFin != null)) {
                // Cutting the last 9 characters assumes each bound ends with a space and an
                // HH:mm:ss time, so only the date part remains; each bound must be at least 9
                // characters long or substring throws.
                txtdate3.setText(dateDebut.substring(0, dateDebut.length() - 9) + " / " + dateFin.substring(0, dateFin.length() - 9));

            } else {

                if (dateDebut != null) {
                    txtdate3.setText(formattedDate);

                }

            }
        }


        tl = (TableLayout) findViewById(R.id.table_report_bygroup);
        // Added before the task starts, so the header is always the first row and data rows follow
        // it.
        hearderTable(tl);

        // Created before execute so the background thread has a list to add to; a new activity
        // always starts from an empty list.
        speedCar = new ArrayList<HashMap<String, String>>();
        new LoadSpeedCar().execute();

    }

    @Override
    protected void onDestroy() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.rapports_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button returns to Main; FLAG_ACTIVITY_CLEAR_TOP clears the activities above an
        // existing Main instead of stacking a new one.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                Intent intent = new Intent(this, Main.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
        }
        // Every other item, including those from rapports_menu, is left to the base class.
        return super.onOptionsItemSelected(item);

    }

    /**
     * Builds the header with four columns, Date, Heure, Vitesse and Lieu, matching the three text
     * cells and the map button each data row adds. Stretching and shrinking all columns makes them
     * share the table width.
     */
    public void hearderTable(TableLayout tl) {
        tl.setStretchAllColumns(true);
        tl.setShrinkAllColumns(true);

        TableRow header = new TableRow(this);
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        header.setLayoutParams(lp);
        header.setBackgroundResource(R.drawable.table_header);

        TextView headerText;

        headerText = new TextView(this);
        headerText.setText("Date");
        headerText.setTextColor(Color.parseColor("#ffffff"));
        headerText.setTypeface(null, Typeface.BOLD);
        headerText.setPadding(2, 12, 2, 12);
        headerText.setGravity(Gravity.CENTER);
        headerText.setBackgroundResource(R.drawable.table_header);
        header.addView(headerText);

        headerText = new TextView(this);
        headerText.setText("Heure");
        headerText.setTextColor(Color.parseColor("#ffffff"));
        headerText.setTypeface(null, Typeface.BOLD);
        headerText.setPadding(2, 12, 2, 12);
        headerText.setGravity(Gravity.CENTER);
        headerText.setBackgroundResource(R.drawable.table_header);
        header.addView(headerText);

        headerText = new TextView(this);
        headerText.setText("Vitesse");
        headerText.setTextColor(Color.parseColor("#ffffff"));
        headerText.setTypeface(null, Typeface.BOLD);
        headerText.setPadding(2, 12, 2, 12);
        headerText.setGravity(Gravity.CENTER);
        headerText.setBackgroundResource(R.drawable.table_header);

        header.addView(headerText);

        headerText = new TextView(this);
        headerText.setText("Lieu");
        headerText.setTextColor(Color.parseColor("#ffffff"));
        headerText.setTypeface(null, Typeface.BOLD);
        headerText.setPadding(2, 12, 2, 12);
        headerText.setGravity(Gravity.CENTER);
        headerText.setBackgroundResource(R.drawable.table_header);
        header.addView(headerText);

        tl.addView(header, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Runs the report request off the UI thread; its String parameters and result are not used,
     * and doInBackground always returns null.
     */
    class LoadSpeedCar extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it blocks the screen until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(DetailReportVitesseByGroup.this);
            String chargement = getResources().getString(R.string.chargement);
            pDialog.setMessage(chargement);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {
            // Sent with the GET request: vehicle, account, speed value and both date bounds.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("deviceID", deviceID));
            params.add(new BasicNameValuePair("accountID", accountID));
            params.add(new BasicNameValuePair("speedKPH", vitesse));
            params.add(new BasicNameValuePair("dateDebut", dateDebut));
            params.add(new BasicNameValuePair("dateFin", dateFin));
            session.getServerName();

            // getting JSON string from URL
            JSONObject jsonOb = jParser.makeHttpRequest("https://"+serverType+"-app.fleet.example/fleetMobile/get_report_speed.php", "GET", params);

            try {

                // success
                int success = jsonOb.getInt(TAG_SUCCESS);

                // Any success value other than 1 only logs and adds no rows, so the table shows
                // just the header.
                if (success == 1) {

                    // Getting Array of speedCar
                    speedC = jsonOb.getJSONArray(TAG_SPEEDCAR);

                    // looping through All speedCar
                    for (int i = 0; i < speedC.length(); i++) {
                        // Each record must have all seven keys read below; a missing one throws
                        // JSONException, which stops the loop but keeps the records already added.
                        JSONObject c = speedC.getJSONObject(i);
                        // Storing each json item in variable

                        date = c.getString(TAG_Date);
                        time = c.getString(TAG_TIME);
                        statuscode = c.getInt(TAG_STATU);
                        latitude = c.getString(TAG_LATITUDE);
                        longitude = c.getString(TAG_LONGITUDE);
                        speedKPH = c.getDouble(TAG_SPEEDKPH);
                        timestamp = c.getString(TAG_TIMESTAMP);

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put(TAG_DEVICEID, deviceID);
                        map.put(TAG_ACCOUNTID, accountID);
                        map.put(TAG_LATITUDE, latitude);
                        map.put(TAG_LONGITUDE, longitude);
                        map.put(TAG_Date, date);
                        map.put(TAG_TIME, time);
                        // The speed is shown as Double.toString gives it, so 87 becomes "87.0".
                        map.put(TAG_SPEEDKPH, Double.toString(speedKPH));
                        map.put(TAG_STATU, Integer.toString(statuscode));
                        map.put(TAG_TIMESTAMP, timestamp);

                        // adding HashList to ArrayList
                        speedCar.add(map);
                    }
                } else {
                    Log.e("message", "rien");
                }

            } catch (JSONException e) {
                // After a JSON error the task still ends normally, so the dialog closes and any
                // rows parsed so far are shown.
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Called on the UI thread, where runOnUiThread runs the Runnable immediately.
         */
        protected void onPostExecute(String file_url) {
            pDialog.dismiss(); // dismiss the dialog after getting all speedCar
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    int i = 0;
                    while (i < speedCar.size()) {
                        TableRow tr = new TableRow(getApplicationContext());
                        // Rows alternate colours: even indexes, starting with the first row at 0,
                        // get #a9dde1 and odd ones get #cde1e3.
                        if (i % 2 != 0) {
                            tr.setBackgroundColor(Color.parseColor("#cde1e3"));
                        } else {
                            tr.setBackgroundColor(Color.parseColor("#a9dde1"));
                        }
                        // Row ids start at 100; the three text cells of a row all share the id 200
                        // plus the index, so those ids are not unique within a row.
                        tr.setId(100 + i);
                        tr.setGravity(Gravity.CENTER);
                        LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

                        tr.setLayoutParams(param);

                        TextView txtdate;
                        txtdate = new TextView(getApplicationContext());
                        txtdate.setId(i + 200);
                        // The two leading spaces indent only the date column.
                        txtdate.setText("  " + speedCar.get(i).get(TAG_Date));
                        txtdate.setPadding(2, 7, 2, 7);
                        txtdate.setGravity(Gravity.CENTER);
                        txtdate.setTextColor(Color.parseColor("#000000"));

                        tr.addView(txtdate);
                        TextView txttime;
                        txttime = new TextView(getApplicationContext());
                        txttime.setId(i + 200);
                        txttime.setText(speedCar.get(i).get(TAG_TIME));
                        txttime.setTextColor(Color.parseColor("#000000"));
                        txttime.setGravity(Gravity.CENTER);

                        tr.addView(txttime);
                        TextView txtspeedKPH;
                        txtspeedKPH = new TextView(getApplicationContext());
                        txtspeedKPH.setId(i + 200);
                        txtspeedKPH.setText(speedCar.get(i).get(TAG_SPEEDKPH));
                        txtspeedKPH.setTextColor(Color.parseColor("#000000"));
                        txtspeedKPH.setGravity(Gravity.CENTER);

                        tr.addView(txtspeedKPH);

                        ImageButton imageBtnMap = new ImageButton(getApplicationContext());
                        imageBtnMap.setImageResource(R.drawable.position_table);
                        // the button id is the row index, used to look up the timestamp on click
                        imageBtnMap.setId(i);
                        imageBtnMap.setBackgroundColor(Color.TRANSPARENT);
                        // Opens the recorded position on the map
                        imageBtnMap.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getApplicationContext(), LastPosition.class);
                                intent.putExtra("page", "reportSpeed");
                                intent.putExtra("cid", deviceID);
                                intent.putExtra("name", name);
                                // v.getId() returns the button's row index, so this reads the
                                // timestamp of the clicked row; that only holds while the button
                                // ids stay 0 to size minus 1 and speedCar keeps its order after
                                // the rows are built.
                                intent.putExtra("timestamp", speedCar.get(v.getId()).get(TAG_TIMESTAMP));
                                startActivity(intent);
                            }
                        });
                        tr.addView(imageBtnMap);

                        // Rows are appended after the header in list order, so the table shows the
                        // records in the order the server sent them.
                        tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

                        i++;
                    }

                }

            });

        }
    }
}
