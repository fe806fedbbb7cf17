/*
 * Builds a per-vehicle speed report as a table. onCreate takes the vehicle from the launching
 * intent and the account, server and token from the session. The date menu item fills the period
 * fields through a two-date picker, and a submitted search query is stored in sp, redraws the
 * header and starts LoadSpeedCar. That task queries the session's server and, when the session
 * server is "gps", a second endpoint, appending every record as a string map to the shared
 * speedCar list. When it finishes, one tinted row is added per entry, and each row's button opens
 * LastPositionReportStart with that entry's position, time, speed and status.
 */
package com.welrorex.mobile.reports;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welrorex.mobile.BaseActivity;
import com.welrorex.mobile.LastPositionReportStart;
import com.welrorex.mobile.Main;
import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;
import com.welrorex.mobile.json.JSONArrayParser;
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

/**
 * Activity state lives in fields shared between the UI thread and LoadSpeedCar's background
 * thread; the task takes no real arguments and reads the period, query and identifiers from these
 * fields when it runs.
 */
public class ReportVitesseByCar extends BaseActivity {
    EditText ETSpeed;
    /**
     * Current report rows, one map per record keyed by the TAG_ constants. A new empty list is
     * assigned on each search submit and filled by LoadSpeedCar, and an entry's index here is also
     * the id of its row's position button.
     */
    ArrayList<HashMap<String, String>> speedCar;
    private ProgressDialog pDialog;
    JSONParser jParser = new JSONParser();
    JSONArrayParser jParserArray = new JSONArrayParser();
    /**
     * deviceID and name come from the launching intent; accountID, serverType and token are read
     * or replaced from the session in onCreate.
     */
    String deviceID, accountID, name, serverType, token;
    /**
     * These keys name intent extras, session entries, request parameters and JSON fields alike, so
     * changing one changes it in every place it is used.
     */
    public static final String TAG_FIREBASE_ID = "firebaseid";
    public static final String TAG_APP_VERSION = "app_version";
    public static final String TAG_NAME = "name";
    String app_version;
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_ACCOUNTID = "accountID";
    private static final String TAG_DEVICEID = "deviceID";
    private static final String TAG_SPEEDKPH = "speedKPH";
    private static final String TAG_TIME = "time";
    private static final String TAG_Date = "date";
    private static final String TAG_STATU = "statusCode";
    private static final String TAG_LATITUDE = "latitude";
    private static final String TAG_LONGITUDE = "longitude";
    private static final String TAG_SPEEDCAR = "speedCar";
    private static final String TAG_TIMESTAMP = "timestamp";
    /**
     * Scratch fields overwritten for each parsed record in doInBackground and copied into a fresh
     * map before the next record, so they hold only the last record after a load.
     */
    double speedKPH;
    int statuscode;
    String date, time, latitude = "0", longitude = "0", timestamp;
    TextView txtdate, labeldate, labeltxt, txtview, txtvehicule;
    Button btnSpeed;
    JSONArray speedC = null;
    TableLayout tl;
    /**
     * Months here are stored 1-based, already shifted from the picker's 0-based value.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;
    /**
     * Both stay null until the picker's OK button is pressed, and are then sent as they stand with
     * the first request.
     */
    String dateDebut = null, dateFin = null;
    SessionManager session;
    /**
     * Raw search query text; it is sent as the speedKPH parameter of the first request and parsed
     * as a double threshold for the second source.
     */
    String sp;


    static String url_report_speed1 = "https://gis1-app.tracker.example/mobile/get_report_speed.php";
    static String url_report_speed2 = "https://gis2-app.tracker.example/mobile/get_report_speed.php";
    /**
     * Base of the second request; doInBackground appends deviceID and "/record/16" to it.
     */
    static String url_report_speed3 = "https://gps.tracker.example/mw/gps/";
    static String url_report_speed4 = "https://gis3-app.tracker.example/mobile/get_report_speed.php";
    static String url_report_speed5 = "https://gis4-app.tracker.example/mobile/get_report_speed.php";
    static String url_report_speed6 = "https://gis5-app.tracker.example/mobile/get_report_speed.php";

    /**
     * The same period in year-month-dayTtime form, used only by the second request.
     */
    String dateDebutGPS = null, dateFinGPS = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intent extras are read before the session so that the session's accountID can override
        // the intent's value below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_vitesse_bycar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent i = getIntent();
        deviceID = i.getStringExtra(TAG_DEVICEID);
        accountID = i.getStringExtra(TAG_ACCOUNTID);
        name = i.getStringExtra(TAG_NAME);
        app_version = i.getStringExtra(TAG_APP_VERSION);

        session = new SessionManager(getApplicationContext());

        // When checkLogin returns true the activity is finished and the rest of onCreate is skipped.
        if (session.checkLogin()) {
            finish();
            return;
        }

        // get user data from session
        HashMap<String, String> user = session.getUserDetails();

        // When logged in, the session's account replaces whatever the intent supplied.
        if (session.isLoggedIn()) {
            accountID = user.get(TAG_ACCOUNTID);
        }
        // serverType becomes the host prefix of the first request URL in doInBackground.
        serverType = user.get("server");
        token = user.get(TAG_FIREBASE_ID);

        tl = findViewById(R.id.table_report);

        txtview = findViewById(R.id.inialtext);
        labeltxt = findViewById(R.id.labelvehicule);
        txtvehicule = findViewById(R.id.txtvehicule);
        labeldate = findViewById(R.id.labeldate);
        txtdate = findViewById(R.id.txtdate);
        txtvehicule.setText(name);

        // The date label starts at today's date; dateDebut and dateFin are not set from it and
        // remain null until a period is picked.
        final Calendar c = Calendar.getInstance();

        // dd-MM-yyyy pads day and month to two digits, unlike the unpadded labels the picker
        // writes later.
        SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy");
        String format = s.format(c.getTime());

        txtdate.setText(format);

	}

	/**
	 * Shows a dialog with start and end pickers; OK writes both date formats to fields, clears the
	 * table and updates the labels, but does not start a load: the next search submit uses these
	 * values.
	 */
	public void showDatePicker() {

		LayoutInflater factory = getLayoutInflater();

		final View DialogView = factory.inflate(
				R.layout.custom_date_picker, null);

		final DatePicker dpStartDate = (DatePicker) DialogView
				.findViewById(R.id.dpStartDate);
		final DatePicker dpEndDate = (DatePicker) DialogView
				.findViewById(R.id.dpEndDate);

		AlertDialog.Builder builder = new AlertDialog.Builder(ReportVitesseByCar.this);
		builder.setView(DialogView);
		builder.setTitle(getResources().getString(R.string.select_periode));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				startYear = dpStartDate.getYear();
				startMonth = dpStartDate.getMonth();
				// DatePicker months are 0-based, so picking the third month gives 2 here and 3
				// after this line.
				startMonth = startMonth + 1;
				startDay = dpStartDate.getDayOfMonth();

				endYear = dpEndDate.getYear();
				endMonth = dpEndDate.getMonth();
				endMonth = endMonth + 1;
				endDay = dpEndDate.getDayOfMonth();

				Log.i("month : ", "" + startMonth);

				// Day and month are not padded: day 5 of month 3 gives "5-3-" plus year and "
				// 00:00:00"; the end date takes " 23:59:59" so the range covers both whole days.
				dateDebut = startDay + "-" + startMonth + "-" + startYear
						+ " 00:00:00";
				dateFin = endDay + "-" + endMonth + "-" + endYear
						+ " 23:59:59";

				Log.i("date start : ", dateDebut);
				Log.i("date fin : ", dateFin);

				String sM = "", eM = "";

				// Only the month is padded for the second form: month 3 gives "03", month 11 stays
				// "11", while the day is still written as picked.
				if (startMonth <= 9)
					sM = "0" + startMonth;
				else
					sM = "" + startMonth;

				if (endMonth <= 9)
					eM = "0" + endMonth;
				else
					eM = "" + endMonth;

				// With day 5 of month 3 this yields year + "-03-5T00:00:00", and the end date gets
				// "T23:59:59".
				dateDebutGPS = startYear + "-" + sM + "-" + startDay
						+ "T00:00:00";
				dateFinGPS = endYear + "-" + eM + "-" + endDay + "T23:59:59";

				String test = getResources().getString(R.string.select_vitesse);

				// Removing all views also drops the header row; hearderTable puts it back on the
				// next search submit.
				tl.removeAllViews();

				txtdate.setText(startDay + "-" + startMonth + "-" + startYear
						+ " / " + endDay + "-" + endMonth + "-" + endYear);
				txtview.setText(test);

				// The dialog is created only after this listener is set, so the listener uses the
				// interface it is handed rather than the local dialog below.
				dialog.dismiss();

			}

		});

		final AlertDialog dialog = builder.create();
		dialog.show();

	}

    /**
     * Inflates the report menu and wires the search box so that a submitted query runs a report;
     * typing alone does nothing, since onQueryTextChange only returns true.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.rapport_menu, menu);

        // SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu
                .findItem(R.id.action_search_rapport));
        if (null != searchView) {
            searchView.setSearchableInfo(searchManager
                    .getSearchableInfo(getComponentName()));
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // A new list is assigned before the task starts, so rows from the previous search
                // are not rendered again.
                speedCar = new ArrayList<>();

                sp = query;
                tl.removeAllViews();
                // The header is added before the task so data rows are appended beneath it in
                // onPostExecute.
                hearderTable(tl);
                // The empty argument array is ignored; doInBackground reads sp, the dates and the
                // identifiers from fields.
                new LoadSpeedCar().execute(new String[0]);

                txtview.setText("");

                return true;

            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Returns to Main; CLEAR_TOP finishes activities above an existing Main instance
            // instead of stacking a new one.
            case android.R.id.home:
                Intent intent = new Intent(this, Main.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;

            // Returns true without further action because the action view handles the search
            // itself.
            case R.id.action_search_rapport:

                return true;

            case R.id.action_date_vetissecar:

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
     * Loads the report in the background; it requires speedCar to be a list when it starts, which
     * onQueryTextSubmit ensures before each execute.
     */
    class LoadSpeedCar extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be cancelled, so the screen is blocked until
            // onPostExecute dismisses it.
            pDialog = new ProgressDialog(ReportVitesseByCar.this);

            String t = getResources().getString(R.string.chargement);
            pDialog.setMessage(t);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params1 = new ArrayList<>();
            params1.add(new BasicNameValuePair(TAG_DEVICEID, deviceID));
            params1.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
            params1.add(new BasicNameValuePair(TAG_SPEEDKPH, sp));
            params1.add(new BasicNameValuePair("dateDebut", dateDebut));
            params1.add(new BasicNameValuePair("dateFin", dateFin));
            params1.add(new BasicNameValuePair("firebase_id_token", token));
            params1.add(new BasicNameValuePair(TAG_APP_VERSION, app_version));

            HashMap<String, String> server = session.getServerName();

            // The host is built from the session's server name, so serverType "gis2" targets the
            // gis2 host; the static URL fields are not used for this request.
            String fullUrl1 = "https://"+serverType+"-app.tracker.example/mobile/get_report_speed.php";

            JSONObject json1 = jParser.makeHttpRequest(fullUrl1, "GET",
                    params1);

            try {
                // A missing success or speedCar key throws JSONException, which skips the rest of
                // this block but still lets the second request below run.
                int success = json1.getInt(TAG_SUCCESS);

                if (success == 1) {

                    speedC = json1.getJSONArray(TAG_SPEEDCAR);

                    // Records are appended in the server's order, which becomes the row order in
                    // the table.
                    for (int i = 0; i < speedC.length(); i++) {

                        JSONObject c = speedC.getJSONObject(i);
                        date = c.getString(TAG_Date);
                        time = c.getString(TAG_TIME);
                        statuscode = c.getInt(TAG_STATU);
                        latitude = c.getString(TAG_LATITUDE);
                        longitude = c.getString(TAG_LONGITUDE);
                        // getInt turns a fractional speed into an int, so 72.9 becomes 72, and it
                        // is stored below as "72".
                        speedKPH = c.getInt(TAG_SPEEDKPH);
                        timestamp = c.getString(TAG_TIMESTAMP);

                        HashMap<String, String> map = new HashMap<>();

                        // adding each child node to HashMap key => value
                        map.put(TAG_DEVICEID, deviceID);
                        map.put(TAG_ACCOUNTID, accountID);
                        map.put(TAG_LATITUDE, latitude);
                        map.put(TAG_LONGITUDE, longitude);
                        map.put(TAG_Date, date);
                        map.put(TAG_TIME, time);
                        map.put(TAG_SPEEDKPH, Integer.toString((int) speedKPH));
                        map.put(TAG_STATU, Integer.toString(statuscode));
                        map.put(TAG_TIMESTAMP, timestamp);

                        // adding HashList to ArrayList
                        speedCar.add(map);
                    }
                } else {

                    Log.e("message", "rien");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The second source is chosen from session.getServerName(), not from serverType, and
            // its records are appended after the first source's records.
            if (server.get("server").equals("gps")) {

                HashMap<String, String> gpsKey = session.getAPIKey();
                String key = gpsKey.get("apikey");

                List<NameValuePair> params2 = new ArrayList<>();
                params2.add(new BasicNameValuePair("key", key));
                params2.add(new BasicNameValuePair("from_date", dateDebutGPS));
                params2.add(new BasicNameValuePair("to_date", dateFinGPS));

                // Only deviceID varies in this path; the key and the GPS-form dates go as query
                // parameters.
                String fullUrl2 = url_report_speed3 + deviceID + "/record/" + "16";

                JSONArray gpsJson = jParserArray.makeHttpRequest(fullUrl2,
                        "GET", params2);

                try {
                    // An empty array only logs; nothing is added for this source.
                    if (gpsJson.length() > 0) {

                        for (int j = 0; j < gpsJson.length(); j++) {
                            JSONObject gc = gpsJson.getJSONObject(j);
                            latitude = gc.getString("LAT");
                            longitude = gc.getString("LON");
                            timestamp = gc.getString("TIMESTAMP");
                            // SOG is read as a double and becomes the record's speed value.
                            speedKPH = gc.getDouble("SOG");

                            // status code depends on whether the vehicle is moving
                            if (speedKPH != 0.0) {
                                // Any non-zero speed, even 0.1, takes the first code; only exactly
                                // 0.0 takes the second.
                                statuscode = 0xF112;
                            } else {
                                statuscode = 0xF020;
                            }

                            // The timestamp is split on spaces: the part before the first space
                            // becomes the date and the next part the time.
                            String arrayDate[] = timestamp.split(" ");
                            date = arrayDate[0];
                            time = arrayDate[1];

                            // keep only records at or above the requested speed
                            if (speedKPH >= Double.parseDouble(sp)) {
                                // sp is parsed again for each record: with sp "60", SOG 72.5 is
                                // kept and 59.9 dropped, and a stopped record is kept only when sp
                                // is 0 or less.
                                HashMap<String, String> map = new HashMap<>();
                                // adding each child node to HashMap key =>
                                // value
                                map.put(TAG_DEVICEID, deviceID);
                                map.put(TAG_ACCOUNTID, accountID);
                                map.put(TAG_LATITUDE, latitude);
                                map.put(TAG_LONGITUDE, longitude);
                                map.put(TAG_Date, date);
                                map.put(TAG_TIME, time);
                                // Double.toString keeps the decimal part, so 72.0 is shown as
                                // "72.0", while speeds from the first source have none.
                                map.put(TAG_SPEEDKPH,
                                        Double.toString(speedKPH));
                                map.put(TAG_STATU, Integer.toString(statuscode));
                                map.put(TAG_TIMESTAMP, timestamp);

                                // adding HashList to ArrayList
                                speedCar.add(map);
                            }
                        }
                    } else {
                        Log.e("message", "rien");
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                } catch (NumberFormatException e) {

                    e.printStackTrace();
                }
            }

            // The result is unused; onPostExecute reads speedCar directly.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // The dialog is dismissed before the rows are built, so building a long table happens
            // without it.
            pDialog.dismiss();

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // color counts rendered rows and always equals j, so it serves as the row tint
                    // selector, the base for view ids and the button's list index.
                    int color = 0;

                    for (int j = 0; j < speedCar.size(); j++) {

                        TableRow rowt = new TableRow(getApplicationContext());
                        // Even rows, including the first, get #a9dde1 and odd rows #cde1e3, giving
                        // alternating stripes.
                        if (color % 2 != 0) {
                            rowt.setBackgroundColor(Color.parseColor("#cde1e3"));
                        } else {
                            rowt.setBackgroundColor(Color.parseColor("#a9dde1"));
                        }
                        // Row ids start at 100 and text view ids at 200, both offset by the row
                        // index.
                        rowt.setId(100 + color);
                        rowt.setGravity(Gravity.CENTER);
                        rowt.setLayoutParams(new LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT));

                        TextView date_v = new TextView(getApplicationContext());
                        date_v.setId(200 + color);
                        date_v.setText("  " + speedCar.get(j).get(TAG_Date));
                        date_v.setPadding(2, 7, 2, 7);
                        // Both branches set black text, so every cell looks the same whatever the
                        // row index.
                        if (color < 2)
                            date_v.setTextColor(Color.BLACK);
                        else
                            date_v.setTextColor(Color.parseColor("#000000"));
                        date_v.setGravity(Gravity.CENTER);

                        rowt.addView(date_v);

                        TextView time_v = new TextView(getApplicationContext());
                        time_v.setId(200 + color);
                        time_v.setText(speedCar.get(j).get(TAG_TIME));
                        if (color < 2)
                            time_v.setTextColor(Color.BLACK);
                        else
                            time_v.setTextColor(Color.parseColor("#000000"));
                        time_v.setGravity(Gravity.CENTER);
                        time_v.setPadding(2, 7, 2, 7);

                        rowt.addView(time_v);

                        TextView speed_v = new TextView(getApplicationContext());
                        speed_v.setId(200 + color);
                        speed_v.setText(speedCar.get(j).get(TAG_SPEEDKPH));
                        if (color < 2)
                            speed_v.setTextColor(Color.BLACK);
                        else
                            speed_v.setTextColor(Color.parseColor("#000000"));
                        speed_v.setGravity(Gravity.CENTER);
                        speed_v.setPadding(2, 7, 2, 7);

                        rowt.addView(speed_v);

                        // The fourth cell is a button under the header's place column rather than
                        // a place text.
                        ImageButton imbt = new ImageButton(getApplicationContext());
                        imbt.setBackgroundColor(Color.TRANSPARENT);
                        imbt.setImageResource(R.drawable.position_table);
                        // the button id is the row index in speedCar
                        imbt.setId(color);

                        imbt.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getApplicationContext(), LastPositionReportStart.class);
                                intent.putExtra("page", "reportSpeed");
                                intent.putExtra("cid", deviceID);
                                intent.putExtra("namee", name);

                                // The entry is looked up by the clicked view's id when the click
                                // happens, from whatever list speedCar refers to at that moment.
                                intent.putExtra("longitudee", speedCar.get(v.getId()).get(TAG_LONGITUDE));

                                intent.putExtra("latitudee", speedCar.get(v.getId()).get(TAG_LATITUDE));

                                intent.putExtra("timestamp", speedCar.get(v.getId()).get(TAG_TIMESTAMP));

                                // The extra named dateA carries the time and dateD carries the
                                // date.
                                intent.putExtra("dateA", speedCar.get(v.getId()).get(TAG_TIME));

                                intent.putExtra("dateD", speedCar.get(v.getId()).get(TAG_Date));

                                intent.putExtra("speedKPH", speedCar.get(v.getId()).get(TAG_SPEEDKPH));

                                intent.putExtra("statuscode", speedCar.get(v.getId()).get(TAG_STATU));

                                startActivity(intent);

                            }
                        });
                        rowt.addView(imbt);

                        // Rows are appended after the header row added by hearderTable, in
                        // speedCar order.
                        tl.addView(rowt, new TableLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT));

                        color++;
                    }
                }
            });

        }
    }

    /**
     * Adds a single header row with date, time, speed and place titles; it is called after the
     * table is cleared on each search, since clearing removes the previous header.
     */
    public void hearderTable(TableLayout t1) {
        // Stretch and shrink on all columns share the width among the four columns so the data
        // rows line up under these titles.
        t1.setStretchAllColumns(true);
        t1.setShrinkAllColumns(true);

        TableRow h = new TableRow(this);

        h.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        h.setBackgroundResource(R.drawable.table_header);

        String date = getResources().getString(R.string.date);
        String heure = getResources().getString(R.string.heure);
        String vitesse = getResources().getString(R.string.alarm_vitesse);
        String lieu = getResources().getString(R.string.lieu);

        final String FONTS = "robotorhin.ttf";
        Typeface.createFromAsset(
                this.getAssets(), FONTS);

        // Each title cell is styled the same way: bold white text on the header drawable with
        // 12-pixel vertical padding.
        TextView d = new TextView(this);
        d.setText(date);
        d.setTypeface(null, Typeface.BOLD);
        d.setTextColor(Color.parseColor("#ffffff"));
        d.setBackgroundResource(R.drawable.table_header);
        d.setPadding(2, 12, 2, 12);
        d.setGravity(Gravity.CENTER);
        h.addView(d);

        TextView hr = new TextView(this);
        hr.setText(heure);
        hr.setTypeface(null, Typeface.BOLD);
        hr.setTextColor(Color.parseColor("#ffffff"));
        hr.setBackgroundResource(R.drawable.table_header);
        hr.setPadding(2, 12, 2, 12);
        hr.setGravity(Gravity.CENTER);
        h.addView(hr);

        TextView speed_v = new TextView(this);
        speed_v.setText(vitesse);
        speed_v.setTextColor(Color.parseColor("#ffffff"));
        speed_v.setBackgroundResource(R.drawable.table_header);
        speed_v.setPadding(2, 12, 2, 12);
        speed_v.setTypeface(null, Typeface.BOLD);
        speed_v.setGravity(Gravity.CENTER);
        h.addView(speed_v);

        TextView l = new TextView(this);
        l.setText(lieu);
        l.setTextColor(Color.parseColor("#ffffff"));
        l.setBackgroundResource(R.drawable.table_header);
        l.setPadding(2, 12, 2, 12);
        l.setTypeface(null, Typeface.BOLD);
        l.setGravity(Gravity.CENTER);
        h.addView(l);

        // The header is always the first child of the table because it is added before
        // LoadSpeedCar appends any data rows.
        t1.addView(h, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
    }

}
