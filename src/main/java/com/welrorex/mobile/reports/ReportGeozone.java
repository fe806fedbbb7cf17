package com.welrorex.mobile.reports;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welrorex.mobile.BaseActivity;
import com.welrorex.mobile.Main;
import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;
import com.welrorex.mobile.json.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that lists, for one device, its trips from a departure geozone to an arrival geozone.
 * onCreate draws the table header and starts the first load. The options menu opens a period
 * picker that clears the table and loads again. LoadReportStartStop fetches the entries on a
 * background thread into reportArret, then draws one row per entry and adds a date row whenever
 * the entry date changes.
 */
public class ReportGeozone extends BaseActivity {


    /**
     * Start of the period picked in showDatePicker; the month is stored 1-based.
     */
    private int startYear;
    private int startMonth;
    private int startDay;

    /**
     * End of the picked period, also with a 1-based month.
     */
    private int endYear;
    private int endMonth;
    private int endDay;

    /**
     * Period bounds sent to the server as dateDebut and dateFin. They stay null until the user
     * confirms the picker, so the first load started from onCreate sends them unset.
     */
    String dateDebut = null;
    String dateFin = null;


    // Progress Dialog
    private ProgressDialog pDialog;

    /**
     * One parser shared by every LoadReportStartStop run.
     */
    JSONParser jParser = new JSONParser();

    /**
     * Array from the latest successful response; each run overwrites it.
     */
    JSONArray reportstop = null;


    /**
     * Sent with every request; see the preference read in onCreate.
     */
    String app_version;

    /**
     * deviceID and name come from the launching Intent; the other fields are overwritten for each
     * JSON entry inside doInBackground and then copied into a map.
     */
    String deviceID, latitude="0", longitude="0", timestamp, date, statucode, timeStart,
            timeEnd, name, pastTime, geozoneid, geozoneidD, geozoneidA, serverType;

    /**
     * token holds the session's "firebaseid" entry and is sent as firebase_id_token.
     */
    String token, accountID;

    /**
     * One map per report entry, filled on the background thread and read in onPostExecute. It is
     * replaced by a new list before each reload so old entries are not drawn again.
     */
    ArrayList<HashMap<String, String>> reportArret;


    private static final String TAG_SUCCESS = "success";

    //tables Rapports
    private static final String TAG_ACCOUNTID = "accountID";
    private static final String TAG_DEVICEID = "deviceID";
    public static final String TAG_NAME = "name";
    private static final String TAG_Date = "date";
    private static final String TAG_LATITUDE = "latitude";
    private static final String TAG_LONGITUDE = "longitude";
    private static final String TAG_TIMESTAMP = "timestamp";
    private static final String TAG_TIME_START = "timeStart";
    private static final String TAG_TIME_END = "timeEnd";
    /**
     * Keys for the geozone of the entry, of the departure and of the arrival; the table shows only
     * the departure and arrival ones.
     */
    private static final String TAG_GEOZONEID = "geozoneID";
    private static final String TAG_GEOZONEIDD = "geozoneIDD";
    private static final String TAG_GEOZONEIDA = "geozoneIDA";
    private static final String TAG_PASTTIME = "pasttime";
    private static final String TAG_STATU = "statusCode";
    /**
     * Key of the JSON array that holds the report entries in a successful response.
     */
    private static final String TAG_REPOTSTART = "arretCar";

    // Path to get report stops
    static String url_report_arret1 = "https://gis4-app.fleetapp.example/mobileapi/get_repport_geozone2.php";
    static String url_report_arret2 = "https://gis4-app.fleetapp.example/mobileapi/get_repport_geozone2.php";
    static String url_report_arret4 = "https://gis4-app.fleetapp.example/mobileapi/get_repport_geozone2.php";
    static String url_report_arret5 = "https://gis4-app.fleetapp.example/mobileapi/get_repport_geozone2.php";
    static String url_report_arret6 = "https://gis4-app.fleetapp.example/mobileapi/get_repport_geozone2.php";

    /**
     * Supplies login state, accountID, server prefix and token.
     */
    SessionManager session;
    int statuscode;
    double odometer;
    String formattedDate;
    TextView txtdate2, labeldate2;
    TextView txtvehicule2, labeltxt2;

    /**
     * Table that receives the header row, the date rows and the data rows; it is cleared before
     * each reload.
     */
    TableLayout tl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_start_stop);

        // The Up arrow is handled by the android.R.id.home case in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent parentIntent = getIntent();
        // name is only shown as the vehicle label; deviceID is sent with every request.
        deviceID = parentIntent.getStringExtra("deviceID");
        name = parentIntent.getStringExtra("name");

        session = new SessionManager(getApplicationContext());

        // When checkLogin returns true the activity is finished and the rest of onCreate is skipped.
        if (session.checkLogin()) {
            finish();
            return;
        }

        HashMap<String, String> user = session.getUserDetails();

        if (session.isLoggedIn()) {
            // accountID is set only for a logged-in session and otherwise stays null.
            accountID = user.get("accountID");
        }

        // serverType becomes the host prefix of the request URL built in doInBackground.
        serverType = user.get("server");
        token = user.get("firebaseid");

        // Read the version of the app
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Stored as an int and sent as text; 243 is used when no value is stored.
        app_version = String.valueOf(prefs.getInt("app_version", 243));

        reportArret = new ArrayList<HashMap<String, String>>();

        labeltxt2 = (TextView) findViewById(R.id.labelvehicule2);
        txtvehicule2 = (TextView) findViewById(R.id.txtvehicule2);

        labeldate2 = (TextView) findViewById(R.id.labeldate2);
        txtdate2 = (TextView) findViewById(R.id.txtdate2);

        Typeface.createFromAsset(getAssets(), "robotorhin.ttf");

        txtvehicule2.setText(name);

        // Fill the date box
        Calendar c = Calendar.getInstance();
        // Today's date as dd-MM-yyyy is shown in the date box. It is also the first value
        // onPostExecute compares entry dates with, so leading entries whose date string equals it
        // get no date row. The load for today is started after the header is drawn below.
        SimpleDateFormat convertDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        convertDate.setTimeZone(TimeZone.getTimeZone("Africa/Casablanca"));
        formattedDate = convertDate.format(c.getTime());
        txtdate2.setText(formattedDate);

        //CREATION TABLE ******************

        tl = (TableLayout) findViewById(R.id.table_reportStartStop);

        //Function to fill the Header of the table
        hearderTable(tl);
        // lancer le récupération des rapports pour le jour d'aujourd'hui

        new LoadReportStartStop().execute();

    }


    /**
     * Shows a dialog with two date pickers. OK stores both dates, rebuilds the period strings and
     * the date label, resets the list and the table, then starts a new load.
     */
    public void showDatePicker() {

        View promptsView = getLayoutInflater().inflate(
                R.layout.custom_date_picker, null);
        final DatePicker dpStartDate = (DatePicker) promptsView.findViewById(R.id.dpStartDate);
        final DatePicker dpEndDate = (DatePicker) promptsView.findViewById(R.id.dpEndDate);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);

        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setTitle(getResources().getString(R.string.select_periode));
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // DatePicker months are 0-based, so the +1 gives the calendar month: index 2
                // becomes 3.
                startYear = dpStartDate.getYear();
                startMonth = dpStartDate.getMonth();
                startMonth += 1;
                startDay = dpStartDate.getDayOfMonth();

                endYear = dpEndDate.getYear();
                endMonth = dpEndDate.getMonth();
                endMonth += 1;
                endDay = dpEndDate.getDayOfMonth();

                Log.i("month : ", "" + startMonth);

                // Whole days are covered: midnight of the start day to the last second of the end
                // day. The parts are not zero-padded, so day 5 of month index 2 gives "5-3-YYYY
                // 00:00:00".
                dateDebut = startDay + "-" + startMonth + "-" + startYear + " 00:00:00";
                dateFin = endDay + "-" + endMonth + "-" + endYear + " 23:59:59";

                Log.i("date start : ", dateDebut);
                Log.i("date fin : ", dateFin);

                // The date box now shows the range instead of today's date.
                txtdate2.setText(startDay + "-" + startMonth + "-" + startYear + " / " + endDay + "-" + endMonth + "-" + endYear);

                // lancer le récupération des rapports pour la période choisie

                reportArret = new ArrayList<HashMap<String, String>>();

                // Without clearing, the new rows would follow the old ones. The header is removed
                // with them, so it must be drawn again.
                tl.removeAllViews();
                hearderTable(tl);

                // A new task each time, since an AsyncTask instance can be executed only once.
                new LoadReportStartStop().execute();

                dialog.dismiss();

            }
        });
        // Only the positive button is set; the dialog still closes on back or outside touch
        // without loading.
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the action_date_start_stop item handled below.
        getMenuInflater().inflate(R.menu.rapport_start_stop, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            //Home press on action bar
            case android.R.id.home:
                // CLEAR_TOP returns to an existing Main instance and closes the activities above
                // it instead of stacking a new one.
                Intent upIntent = new Intent(this, Main.class);
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(upIntent);
                return true;
            // The menu item opens the period picker, which reloads the report.
            case R.id.action_date_start_stop:
                showDatePicker();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
        super.onDestroy();
    }

    // fonction to fill the header bar of the table
    public void hearderTable(TableLayout tl) {

        // Stretching and shrinking together keep the five columns within the table width.
        tl.setStretchAllColumns(true);
        tl.setShrinkAllColumns(true);
        TableRow tr = new TableRow(this);
        tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        tr.setBackgroundResource(R.drawable.table_header);


        // Column order is departure geozone, departure time, arrival geozone, arrival time,
        // elapsed time. The data rows in onPostExecute add their cells in this order, so both must
        // change together.
        String vehicule = getResources().getString(R.string.geozonedep);
        String cordonee = getResources().getString(R.string.depart);
        String adresse = getResources().getString(R.string.geozonearrive);
        String chaufeur = getResources().getString(R.string.arrive);
        String etat = getResources().getString(R.string.temps);

        // All five header cells share the same white bold centered style on the header background.
        TextView label1 = new TextView(this);
        label1.setText(vehicule);
        label1.setTypeface(null, Typeface.BOLD);
        label1.setTextColor(Color.parseColor("#ffffff"));
        label1.setBackgroundResource(R.drawable.table_header);
        label1.setGravity(Gravity.CENTER);
        label1.setPadding(2, 10, 2, 10);
        tr.addView(label1);

        TextView label2 = new TextView(this);
        label2.setText(cordonee);
        label2.setTextColor(Color.parseColor("#ffffff"));
        label2.setBackgroundResource(R.drawable.table_header);
        label2.setTypeface(null, Typeface.BOLD);
        label2.setGravity(Gravity.CENTER);
        label2.setPadding(2, 10, 2, 10);
        tr.addView(label2);

        TextView label3 = new TextView(this);
        label3.setText(adresse);
        label3.setTypeface(null, Typeface.BOLD);
        label3.setTextColor(Color.parseColor("#ffffff"));
        label3.setBackgroundResource(R.drawable.table_header);
        label3.setGravity(Gravity.CENTER);
        label3.setPadding(2, 10, 2, 10);
        tr.addView(label3);

        TextView label4 = new TextView(this);
        label4.setText(chaufeur);
        label4.setTextColor(Color.parseColor("#ffffff"));
        label4.setBackgroundResource(R.drawable.table_header);
        label4.setGravity(Gravity.CENTER);
        label4.setTypeface(null, Typeface.BOLD);
        label4.setPadding(2, 10, 2, 10);
        tr.addView(label4);

        TextView label5 = new TextView(this);
        label5.setText(etat);
        label5.setTextColor(Color.parseColor("#ffffff"));
        label5.setBackgroundResource(R.drawable.table_header);
        label5.setGravity(Gravity.CENTER);
        label5.setTypeface(null, Typeface.BOLD);
        label5.setPadding(2, 10, 2, 10);
        tr.addView(label5);


        // The header row is always the table's first child, because the table is empty when this
        // runs.
        tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

    }


    /**
     * Background Async Task to load the geozone report by making HTTP Request
     */
    class LoadReportStartStop extends AsyncTask<String, String, String> {
        /**
         * Befors starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(ReportGeozone.this);
            String chargement = getResources().getString(R.string.chargement);
            pDialog.setMessage(chargement);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting the report entries from url
         */
        protected String doInBackground(String... args) {

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Values are sent as held. accountID, dateDebut and dateFin can be null at this point.
            params.add(new BasicNameValuePair("deviceID", deviceID));
            params.add(new BasicNameValuePair("accountID", accountID));
            params.add(new BasicNameValuePair("dateDebut", dateDebut));
            params.add(new BasicNameValuePair("dateFin", dateFin));
            params.add(new BasicNameValuePair("firebase_id_token", token));
            params.add(new BasicNameValuePair("app_version", app_version));

            // The return value is discarded; the host comes from serverType, read in onCreate.
            session.getServerName();

            // getting JSON string from URL
            String gis = "https://" + serverType + "-app.fleetapp.example/mobileapi/get_repport_geozone2.php";
            // GET request to the server chosen by serverType with the parameters above.
            JSONObject json = jParser.makeHttpRequest(gis, "GET", params);

            //Checking for SUCCESS TAG
            try {
                // Only success == 1 leads to parsing; any other value is only logged, and the
                // table keeps just its header.
                int success = json.getInt("success");

                if (success == 1) {
                    // Getting Array of report entries
                    reportstop = json.getJSONArray(TAG_REPOTSTART);

                    // looping through all report entries
                    for (int i = 0; i < reportstop.length(); i++) {
                        // getString throws JSONException when a key is missing. The catch below
                        // ends the loop, so the entries already added stay in the list.
                        JSONObject c = reportstop.getJSONObject(i);

                        // Storing each json item in variable
                        date = c.getString(TAG_Date);
                        geozoneid = c.getString(TAG_GEOZONEID);
                        geozoneidD = c.getString(TAG_GEOZONEIDD);
                        geozoneidA = c.getString(TAG_GEOZONEIDA);
                        pastTime = c.getString(TAG_PASTTIME);
                        statucode = c.getString(TAG_STATU);
                        latitude = c.getString(TAG_LATITUDE);
                        longitude = c.getString(TAG_LONGITUDE);
                        timeStart = c.getString(TAG_TIME_START);
                        timeEnd = c.getString(TAG_TIME_END);

                        // Adding value HashMap key => value
                        HashMap<String, String> map = new HashMap<String, String>();

                        // deviceID and accountID come from this activity, not from the response.
                        map.put(TAG_DEVICEID, deviceID);
                        map.put(TAG_ACCOUNTID, accountID);
                        map.put(TAG_LATITUDE, latitude);
                        map.put(TAG_LONGITUDE, longitude);
                        map.put(TAG_Date, date);
                        map.put(TAG_STATU, statucode);
                        map.put(TAG_GEOZONEID, geozoneid);
                        map.put(TAG_GEOZONEIDD, geozoneidD);
                        map.put(TAG_GEOZONEIDA, geozoneidA);
                        map.put(TAG_PASTTIME, pastTime);
                        map.put(TAG_TIME_START, timeStart);
                        map.put(TAG_TIME_END, timeEnd);

                        // Adding HashList to ArrayList
                        reportArret.add(map);
                    }
                } else {
                    Log.e("message", "rien");
                }

            } catch (JSONException e) {
                // Parsing stops at the first bad entry, and the rows added before it are still
                // drawn.
                e.printStackTrace();
            }

            // The result is unused; onPostExecute reads reportArret directly.
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String file_url) {

            // The activity was destroyed while loading; its dialog and table are gone.
            if (pDialog == null) {
                return;
            }
            // dismiss the dialog after getting the report entries
            pDialog.dismiss();
            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                // onPostExecute already runs on the UI thread, so this Runnable runs at once.
                public void run() {


                    // dateb holds the date of the last date row drawn, starting from today's
                    // formatted date.
                    String dateb = formattedDate;

                    // une nouvelle ligne de date est créée chaque fois que la date change

                    int count = 0;
                    // A date row is inserted before each run of equal dates. For entry dates A, A,
                    // B a date row goes before the first A (when A differs from today's string),
                    // none before the second A, and one before B.
                    for (int j = 0; j < reportArret.size(); j++) {

                        // Dates are compared as exact strings, so different formats of the same
                        // day count as a change.
                        if (!reportArret.get(j).get(TAG_Date).equals(dateb)) {

                            dateb = reportArret.get(j).get(TAG_Date);

                            // creation de la premiere ligne, date
                            TableRow tr2 = new TableRow(getApplicationContext());
                            // Date rows take their ids from count, the number of data rows drawn
                            // so far.
                            tr2.setId(100 + count);

                            TextView t2v = new TextView(getApplicationContext());
                            t2v.setId(200 + count);
                            t2v.setText(reportArret.get(j).get(TAG_Date));
                            t2v.setPadding(2, 10, 2, 10);
                            t2v.setTextColor(Color.WHITE);
                            t2v.setBackgroundColor(Color.parseColor("#7ac158"));
                            t2v.setTypeface(null, Typeface.BOLD);

                            tr2.addView(t2v);
                            tr2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                            tl.addView(tr2, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

                        }

                        //creation table
                        TableRow tr = new TableRow(getApplicationContext());

                        // Data rows alternate colors by count: count 0 gets #a9dde1, count 1 gets
                        // #cde1e3, count 2 gets #a9dde1 again.
                        if ((count % 2 != 0))
                            tr.setBackgroundColor(Color.parseColor("#cde1e3"));
                        else
                            tr.setBackgroundColor(Color.parseColor("#a9dde1"));

                        tr.setId(100 + count);
                        tr.setGravity(Gravity.CENTER);
                        tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));


                        // departure geozone
                        TextView t2vb = new TextView(getApplicationContext());

                        if (count < 2)
                            t2vb.setTextColor(Color.BLACK);
                        else
                            t2vb.setTextColor(Color.parseColor("#000000"));

                        t2vb.setId(200 + count);
                        // The two leading spaces indent the geozone text inside its cell.
                        t2vb.setText("  " + reportArret.get(j).get(TAG_GEOZONEIDD));
                        t2vb.setPadding(2, 7, 2, 7);

                        tr.addView(t2vb);


                        // departure time
                        TextView t3vb = new TextView(getApplicationContext());
                        // Times are drawn in blue to set them apart from the geozone names.
                        t3vb.setTextColor(Color.parseColor("#003CFF"));
                        t3vb.setId(200 + count);
                        t3vb.setText(reportArret.get(j).get(TAG_TIME_START));
                        t3vb.setPadding(2, 7, 2, 7);

                        tr.addView(t3vb);

                        // arrival geozone
                        TextView t5v = new TextView(getApplicationContext());

                        if (count < 2)
                            t5v.setTextColor(Color.BLACK);
                        else
                            t5v.setTextColor(Color.parseColor("#000000"));

                        t5v.setId(200 + count);
                        // Arrival geozone goes in the third column, matching the header order.
                        t5v.setText("  " + reportArret.get(j).get(TAG_GEOZONEIDA));
                        t5v.setPadding(2, 7, 2, 7);

                        tr.addView(t5v);

                        // arrival time
                        TextView t4vb = new TextView(getApplicationContext());
                        t4vb.setTextColor(Color.parseColor("#003CFF"));
                        t4vb.setPadding(2, 7, 2, 7);
                        t4vb.setId(200 + count);
                        // Arrival time is centered, unlike the other data cells.
                        t4vb.setText(reportArret.get(j).get(TAG_TIME_END));
                        t4vb.setGravity(Gravity.CENTER);

                        tr.addView(t4vb);


                        // elapsed time
                        TextView t5vb = new TextView(getApplicationContext());

                        if (count < 2)
                            t5vb.setTextColor(Color.BLACK);
                        else
                            t5vb.setTextColor(Color.parseColor("#000000"));

                        t5vb.setPadding(2, 7, 2, 7);
                        t5vb.setId(200 + count);
                        // Elapsed time is shown as the server sends it, with no reformatting.
                        t5vb.setText(reportArret.get(j).get(TAG_PASTTIME));

                        tr.addView(t5vb);

                        //tableau
                        tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                        // count counts only data rows, not date rows, so colors alternate among
                        // data rows alone.
                        count++;

                    }
                }
            });

        }
    }
}
