/*
 * Builds a one-day trip report for one GPS device: a list of trips, each a start event paired with
 * the next stop event, plus header totals for parking time, parking count and ignition-on and
 * ignition-off durations. onCreate reads the device id and account from the intent and session,
 * sets up the header views and starts DetailReportStartStop. That task fetches the day's records
 * on a worker thread and writes into shared outer fields: detailStartStop, parkingNbre and the
 * header strings. Its post-execute step shows those values and passes the same list and adapter to
 * two further tasks that fill in speed and address. Choosing a date from the options menu resets
 * that shared state and runs the task again for the chosen day.
 */
package com.welrorex.mobile.reports;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.welrorex.mobile.AddressStartStopGPSDownloaderTask;
import com.welrorex.mobile.BaseActivity;
import com.welrorex.mobile.Main;
import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;
import com.welrorex.mobile.StartStopSpeedDownloaderTask;
import com.welrorex.mobile.adapter.AdapterStartStopGPS;
import com.welrorex.mobile.json.JSONArrayParser;
import com.welrorex.mobile.json.JSONParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportStartStopGPS extends BaseActivity {

    private ProgressDialog pDialog;
    public static final String TAG_CID = "cid";
    private static final String TAG_ACCOUNTID = "accountID";
    public static final String TAG_NAME = "name";
    /**
     * Base address for the record request; doInBackground appends "/" plus the device id and then
     * "/record/18" to it.
     */
    private static String url_start_stop_gps = "https://gps.telematics.example/mw/gps";
    SessionManager session;
    JSONParser jParser = new JSONParser();
    JSONArrayParser jParserArray = new JSONArrayParser();
    /**
     * Holds one map per completed trip, filled on the worker thread and read by the adapter and
     * the follow-up tasks; the date picker swaps in a new list rather than clearing this one.
     */
    ArrayList<HashMap<String, String>> detailStartStop;
    String accountID;
    String CID;
    String name;
    String today1 = "2014-09-25T00:00:01";
    String today2 = "2014-09-25T23:59:59";
    String timestampStart2;
    String timestampStart;
    String timestampStop;
    AdapterStartStopGPS adapterStartStopGPS;
    ListView lv;
    TextView labeltotal, labelparkingtime, txtparkingtime, labelparkingnbr,
            txtparkingnbr, labelcontacton, txtcontacton, labelcontactof,
            txtcontactof, labelvitesse, txtvitesse;
    String parkingTimeString;
    /**
     * Summed across every trip of a run, so it must be zeroed before each new run, which the date
     * picker does.
     */
    int parkingNbre = 0;
    private int startYear, startMonth, startDay;
    String totalContactON;
    String totalContactOF;
    /**
     * Both stay null until a day is picked; null selects the "today" request in doInBackground,
     * and the values are passed as they are to the speed and address tasks.
     */
    String dateDebutGPS = null;
    String dateFinGPS = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_start_stop_gps);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent in = getIntent();
        accountID = in.getStringExtra(TAG_ACCOUNTID);
        CID = in.getStringExtra("deviceID");
        session = new SessionManager(getApplicationContext());
        // When checkLogin returns true the activity is finished and the rest of onCreate is skipped.
        if (session.checkLogin()) {
            finish();
            return;
        }
        HashMap<String, String> user = session.getUserDetails();
        // When a session is active, the account id stored in the session replaces the one read
        // from the intent.
        if (session.isLoggedIn()) {
            accountID = user.get("accountID");
        }
        detailStartStop = new ArrayList<HashMap<String, String>>();
        // execute() runs onPreExecute at once on this thread, and it only needs the activity to
        // show a dialog; onPostExecute runs later on the main thread, after onCreate has looked up
        // the views it writes to.
        new DetailReportStartStop().execute();
        lv = (ListView) findViewById(R.id.liststartstopgps);
        lv.setDivider(null);
        labeltotal = (TextView) findViewById(R.id.labeltotal);
        labelparkingtime = (TextView) findViewById(R.id.labelparkingtime);
        txtparkingtime = (TextView) findViewById(R.id.txtparkingtime);
        labelparkingnbr = (TextView) findViewById(R.id.labelparkingnbr);
        txtparkingnbr = (TextView) findViewById(R.id.txtparkingnbr);
        labelcontacton = (TextView) findViewById(R.id.labelcontacton);
        txtcontacton = (TextView) findViewById(R.id.txtcontacton);
        labelcontactof = (TextView) findViewById(R.id.labelcontactof);
        txtcontactof = (TextView) findViewById(R.id.txtcontactof);
        labelvitesse = (TextView) findViewById(R.id.labelvitesse);
        txtvitesse = (TextView) findViewById(R.id.txtvitesse);
        Typeface face = Typeface.createFromAsset(getAssets(), "robotorhin.ttf");
        labeltotal.setTypeface(face);
        labelparkingtime.setTypeface(face);
        txtparkingtime.setTypeface(face);
        labelparkingnbr.setTypeface(face);
        txtparkingnbr.setTypeface(face);
        labelcontacton.setTypeface(face);
        txtcontacton.setTypeface(face);
        labelcontactof.setTypeface(face);
        txtcontactof.setTypeface(face);
        labelvitesse.setTypeface(face);
        txtvitesse.setTypeface(face);
        Calendar cal = Calendar.getInstance();
        // The header label shows the device's current date in day-month-year order until a day is
        // picked.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String date = dateFormat.format(cal.getTime());
        String labelstatistique = "Statistique(" + date + ")";
        labeltotal.setText(labelstatistique);

    }

    @Override
    protected void onDestroy() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Every step reports through outer fields rather than a result; doInBackground always returns
     * null.
     */
    class DetailReportStartStop extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ReportStartStopGPS.this);
            String messagetosetpDialog = getResources().getString(R.string.chargementtt);
            pDialog.setMessage(messagetosetpDialog);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting the start/stop records of the device and building the trip list
         */
        protected String doInBackground(String... args) {
            // --------check the server name --------------
            String serverName = session.getServerName().get("server");
            // Only the server named "gps" is queried; for any other name nothing is fetched, and
            // onPostExecute still shows whatever the shared fields already hold.
            if (serverName.equals("gps")) {
                String apiKey = session.getAPIKey().get("apikey");
                // body of request
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("key", apiKey));
                //    date selected from date picker
                if (dateDebutGPS != null && dateFinGPS != null) {
                    params.add(new BasicNameValuePair("from_date", dateDebutGPS));
                    params.add(new BasicNameValuePair("to_date", dateFinGPS));
                    //  current date
                } else {
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String date = dateFormat.format(cal.getTime());
                    date = date + "T00:00:01";
                    params.add(new BasicNameValuePair("from_date", date));
                }
                // The request address is the base, then "/", then the device id, then the fixed
                // record path.
                String urlCID = url_start_stop_gps + "/" + CID;
                String queryParams = "/record/18";
                JSONArray json = jParserArray.makeHttpRequest(urlCID + queryParams,
                        "GET", params);
                try {
                    // An empty array adds no rows and resets the header strings to placeholders.
                    if (json.length() > 0) {

                        // Record timestamps must match this pattern, with a space between date and
                        // time, because the time of day is taken as the text after that space.
                        SimpleDateFormat ft = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        // j is the pairing state: 0 while waiting for a start and 1 while waiting
                        // for a stop. A second start while j is 1 is ignored, so the first start
                        // of a pair wins, and a stop while j is 0 is ignored.
                        int j = 0;
                        long tripDistance = 0;
                        long stop = 0;
                        long start = 0;
                        parkingTimeString = "...";
                        totalContactON = "...";
                        totalContactOF = "...";
                        // contact ON

                        long lastcontacton = json.getJSONObject(json.length() - 1).getLong("TOTALIGNITIONON");
                        // TOTALIGNITIONON is a running counter, so the day's total is the last
                        // record's value minus the first's. For example, 50400 minus 36000 gives
                        // 14400 seconds, which is shown as "04 h 00 min".
                        long firstconton = json.getJSONObject(0).getLong("TOTALIGNITIONON");
                        long intervaltransp = lastcontacton - firstconton;
                        totalContactON = timestimptodate(intervaltransp);

                        // contact Off
                        long lastcontactof = json.getJSONObject(json.length() - 1).getLong("TOTALIGNITIONOFF");
                        // Ignition-off time is the same last-minus-first difference, taken over
                        // the TOTALIGNITIONOFF counter.
                        long firstcontof = json.getJSONObject(0).getLong("TOTALIGNITIONOFF");
                        long intervalspark = lastcontactof - firstcontof;
                        totalContactOF = timestimptodate(intervalspark);
                        //  parking time
                        long tripStationaryTime = 0;
                        // Each start ("02") opens a trip and each following stop ("01") closes it,
                        // adding one row; the stationary totals are summed along the way.
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jsonevent = json.getJSONObject(i);

                            // "02" marks a trip start
                            if (jsonevent.getString("TRIGGER_SOURCE").equals("02") && j == 0){
                                // The start's GPSDIST value is kept so the stop can subtract it to
                                // get the trip distance.
                                timestampStart = jsonevent.getString("TIMESTAMP");
                                start = jsonevent.getLong("GPSDIST");
                                // When an earlier trip exists, its placeholder is replaced with
                                // the gap from its stop to this start. For example, a stop at
                                // 10:15:00 and a start at 11:45:30 gives "01 h 30 min", with the
                                // seconds dropped.
                                if (detailStartStop.size() > 0) {
                                    Date dateStop = ft.parse(detailStartStop.get(detailStartStop.size() - 1).get("StopTimeString"));
                                    Date dateStartNow = ft.parse(timestampStart);
                                    detailStartStop.get(detailStartStop.size() - 1).put("PastTimeFromStop", printDifference(dateStop, dateStartNow));
                                }
                                j = 1;
                            }
                            // "01" marks a trip stop
                            if (jsonevent.getString("TRIGGER_SOURCE").equals("01") && j == 1) {
                                // parking
                                JSONObject jsonStationary = json.getJSONObject(i - 1);
                                // Stationary time and count are read from the record just before
                                // the stop, not from the stop itself, and added to the running
                                // totals.
                                tripStationaryTime += jsonStationary.getLong("TRIPSTATIONARYTIME");
                                parkingNbre += jsonStationary.getLong("TRIPSTATIONARYCOUNT");
                                timestampStop = jsonevent.getString("TIMESTAMP");
                                stop = jsonevent.getLong("GPSDIST");
                                tripDistance = stop - start;
                                Date dateStart = ft.parse(timestampStart);
                                Date dateStop = ft.parse(timestampStop);
                                HashMap<String, String> map = new HashMap<String, String>();
                                // split(" ")[1] keeps only the HH:mm:ss part for the row; the full
                                // stop timestamp is kept separately under StopTimeString so the
                                // next start can be compared with it.
                                map.put("StartTime", timestampStart.split(" ")[1]);
                                map.put("StopTime", timestampStop.split(" ")[1]);
                                map.put("StopTimeString", timestampStop);
                                // The GPSDIST difference is divided by 1000 and shown with two
                                // decimals, so 12345 becomes "12.35"; the decimal separator
                                // follows the default locale.
                                map.put("Odometre", String.format("%.2f", ((double) tripDistance / 1000)));
                                map.put("PastTimeFromStart", printDifference(dateStart, dateStop));
                                // VMax and address are placeholders for the follow-up tasks to
                                // fill. PastTimeFromStop stays "..." on the last trip, because no
                                // later start replaces it.
                                map.put("VMax", "...");
                                map.put("address", "...");
                                map.put("PastTimeFromStop", "...");
                                // adding to list
                                detailStartStop.add(map);
                                // Resetting j lets the next start open a new trip.
                                j = 0;
                            }
                            // parkingTimeString is built only once, on the final index, from the
                            // stationary time summed up to that point.
                            if (i == json.length() - 1) {
                                parkingTimeString = timestimptodate(tripStationaryTime);
                                Log.e("parking time ", "" + tripStationaryTime);
                                Log.e("parking time string ", "" + parkingTimeString);
                            }
                        }
                    } else {
                        parkingTimeString = "...";
                        totalContactON = "...";
                        totalContactOF = "...";
                        Log.e("message", "rien");
                    }
                } catch (JSONException e) {
                    // Either exception ends the loop early, but rows already added stay in the
                    // list, and onPostExecute still shows them.
                    e.printStackTrace();
                }
                catch (ParseException e) {
                    e.printStackTrace();
                }

                return null;
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting the records
            pDialog.dismiss();
            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                public void run() {
                    /**
                     * Updating header with  parking time , parking number , total
                     * time engin ON, total time engin off , vitesse moyenne depad
                     ***/
                    txtparkingtime.setText(parkingTimeString);
                    // Concatenating with an empty string turns the int count into text; setText
                    // with a bare int would look it up as a resource id instead.
                    txtparkingnbr.setText("" + parkingNbre);
                    txtcontacton.setText(totalContactON);
                    txtcontactof.setText(totalContactOF);

                    /**
                     * Updating parsed JSON data into ListView
                     * */
                    adapterStartStopGPS = new AdapterStartStopGPS(ReportStartStopGPS.this,
                            detailStartStop, getApplicationContext());
                    // A new adapter is built over the list as it stands after the run, replacing
                    // any earlier one.
                    lv.setAdapter(adapterStartStopGPS);
                    // Speed and address are fetched after the list is shown; both tasks get the
                    // same list and adapter and the current day bounds, which are null when no day
                    // has been picked.
                    StartStopSpeedDownloaderTask startStopSpeedDownloaderTask = new StartStopSpeedDownloaderTask(ReportStartStopGPS.this, detailStartStop, adapterStartStopGPS,
                            CID, dateDebutGPS, dateFinGPS, txtvitesse);
                    startStopSpeedDownloaderTask.execute();
                    AddressStartStopGPSDownloaderTask addressStartStopGPSDownloaderTask = new AddressStartStopGPSDownloaderTask(ReportStartStopGPS.this, detailStartStop, adapterStartStopGPS,
                            CID, dateDebutGPS, dateFinGPS);
                    addressStartStopGPSDownloaderTask.execute();

                }
            });
        }
    }

    /**
     *  Display the DatePicker dialog and reload the report for the chosen day
     */
    public void showDatePicker() {
        // Inflate de DatePicker view, will use for set the date
        LayoutInflater inflater = getLayoutInflater();
        // The view is inflated without a parent because the dialog builder attaches it.
        View dialogView = inflater.inflate(
                R.layout.custom_date_picker_consommation, null);
        final DatePicker dpStartDate = (DatePicker) dialogView
                .findViewById(R.id.dpStartDate);
        // Creates the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setTitle(getResources().getString(R.string.select_date));

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Get the date from the datePicker
                        startYear = dpStartDate.getYear();
                        startMonth = dpStartDate.getMonth();
                        // DatePicker months start at 0, so 1 is added. For example, a picker month
                        // of 8 becomes 9 and is then padded to "09".
                        startMonth = startMonth + 1;
                        startDay = dpStartDate.getDayOfMonth();
                        String month = "";
                        // Month and day are padded to two digits so the bounds match the
                        // yyyy-MM-dd form that the default request also uses.
                        if (startMonth <= 9) {
                            month = "0" + startMonth;
                        } else {
                            month = startMonth + "";
                        }
                        String day = (startDay <= 9) ? "0" + startDay : startDay + "";
                        // A picked day covers 00:00:00 to 23:59:59, while the default request
                        // starts at 00:00:01 and has no end bound.
                        dateDebutGPS = startYear + "-" + month + "-" + day + "T00:00:00";
                        dateFinGPS = startYear + "-" + month + "-" + day + "T23:59:59";
                        // The header label uses day-month-year order, matching the label built in
                        // onCreate.
                        labeltotal.setText("Statistique(" + day + "-" + month + "-" + startYear + ")");
                        /** vider les champs de  header*/
                        txtparkingtime.setText("...");
                        txtparkingnbr.setText("...");
                        txtcontacton.setText("...");
                        txtcontactof.setText("...");
                        txtvitesse.setText("...");
                        /**
                         *  fait  vider adapter
                         *  creat  new list
                         */
                        adapterStartStopGPS = null;
                        detailStartStop = new ArrayList<HashMap<String, String>>();
                        parkingNbre = 0;

                        /** fait call asynctask */
                        new DetailReportStartStop().execute();

                        // The report reload has already started before the dialog is closed.
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rapport_menu_consommation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            // The up button opens Main with CLEAR_TOP, so an existing Main in the back stack is
            // brought forward and the activities above it are closed.
            case android.R.id.home:
                Intent intent = new Intent(ReportStartStopGPS.this, Main.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            // The date item opens the picker, and its OK button reloads the report for the chosen
            // day.
            case R.id.action_date_consommation:
                showDatePicker();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * convert date in seconde to hours and minute format
     *
     * @param date
     * @return
     */
    public String timestimptodate(long date) {
        // The input is a count of seconds, and the modulo keeps only the part within one day. For
        // example, 90061 becomes 3661, which is shown as "01 h 01 min"; whole days and the
        // leftover seconds are dropped.
        long currentSecond = date % 86400;
        long hours = currentSecond / 3600;
        long minutes = (currentSecond % 3600) / 60;
        // Hours and minutes are padded to two digits, so the result is always "HH h MM min" for
        // inputs that are not negative.
        String cacul = (hours < 10) ? "0" + hours : "" + hours;
        cacul += " h ";
        cacul += (minutes < 10) ? "0" + minutes : "" + minutes;
        cacul += " min";
        return cacul;
    }

    /**
     * Get a diff between two dates
     *
     * @param date1    the oldest date
     * @param date2    the newest date
     * @return the remaining hours and minutes after subtracting the days,
     * formatted as "HH h MM min"
     */
    public String printDifference(Date date1, Date date2) {
        //milliseconds
        long different = date2.getTime() - date1.getTime();

        // These are millisecond sizes of one second, minute, hour and day, used to break the Date
        // difference into whole units.
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;
        // Whole days are removed before hours are counted. For example, a gap of 26 h 5 min 40 s
        // is shown as "02 h 05 min", with the seconds dropped.
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        String elapsedH = "";
        String elapsedM = "";
        // Hours and minutes are padded the same way as in timestimptodate, so both kinds of value
        // look alike in the list and the header.
        elapsedH = (elapsedHours < 10) ? "0" + elapsedHours : "" + elapsedHours;
        elapsedM = (elapsedMinutes < 10) ? "0" + elapsedMinutes : "" + elapsedMinutes;
        String elapsedMin = elapsedH + " h " + elapsedM + " min";
        return elapsedMin;
    }

}
