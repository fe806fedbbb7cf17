/*
 * Shows, for one device, what share of time its engine was stopped, as a two-slice pie chart.
 * onCreate leaves at once if the login check ends the activity. Otherwise it takes account, server
 * and token from SessionManager and the device ID, name and app version from the launching intent,
 * then starts LoadArchive. LoadArchive's background step requests the stop report, sums the stop
 * durations into sum and divides by the last record's end time to set pourcentage; it also
 * collects per-stop start and end strings in archiveList. onPostExecute then builds the chart from
 * pourcentage on the UI thread.
 */
package com.welrorex.mobile;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.welrorex.mobile.json.JSONParser;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartActivity extends BaseActivity {


    // JSON Node names
    private static final String TAG_CID = "cid";
    private static final String TAG_LOGIN = "accountID";
    private static final String TAG_DEVICEID = "deviceID";

    private static final String TAG_NAME = "name";

    private static final String TAG_STATU = "statusCode";

    private static final String TAG_LASTBATTERYLEVEL = "lastBatteryLevel";
    private static final String TAG_ODOMETERKM = "odometerKM";
    private static final String TAG_HEADING = "heading";
    private static final String TAG_LATITUDE = "latitude";
    private static final String TAG_LONGITUDE = "longitude";
    private static final String TAG_SPEEDKPH = "speedKPH";
    private static final String TAG_SIGNALSTRENGTH = "signalStrength";
    private static final String TAG_SATELLITE = "satelliteCount";

    public static final String TAG_FIREBASE_ID = "firebaseid";
    public static final String TAG_APP_VERSION = "app_version";
    private static final String TAG_TIME_PAST = "pasttime";
    private static final String TAG_TIME_START = "timeStart";
    private static final String TAG_TIME_END = "timeEnd";
   /**
    * These fields are shared by onCreate and LoadArchive: onCreate sets the account, server, token
    * and intent values that doInBackground sends.
    */
   String cid, accountID, idserver, serverType, token, datearrivee, title, shapeColor, name,
            dateDepart, timeStart, timeEnd, geozone, radius, dateDebut,
            pastTime, app_version, date, zoneType;
    private static final String TAG_Date = "date";


    private static final String TAG_REPOTSTART = "arretCar";


    private static final String TAG_SUCCESS = "success";
    SessionManager session;

    WebView webView;

    int num1, num2, num3, num4, num5, statuscode, statuscodee;

    /**
     * Total stop time in seconds, added to once per record in the report loop.
     */
    long sum = 0 ;

    /**
     * Whole-number percentage of stopped time; it stays 0 unless the report is read through and
     * the last end time is non-zero.
     */
    long pourcentage = 0 ;

    JSONArray archives = null;
    JSONParser jParser = new JSONParser();
    ArrayList<ArrayList<String>> archiveList;
    PieChart pieChart;
    PieChart pieChart2;

    /**
     * Entries for pieChart: the list is created in doInBackground and filled in onPostExecute,
     * after the background step has finished.
     */
    ArrayList<PieEntry> NoOfEmp;
    ArrayList<PieEntry> NoOfEmp2;
    String item1;
    String item2;
    String item3;
    String date3;
    String date33;
    String date1;
    String date11;
    String date2;
    String date22;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_piechart);

        session = new SessionManager(getApplicationContext());


        // checkLogin() returning true ends the activity and the rest of onCreate is skipped.
        if (session.checkLogin()) {
            finish();
            return;
        }

        // get user data from session
        HashMap<String, String> user = session.getUserDetails();

        if (session.isLoggedIn()) {
            accountID = user.get(TAG_LOGIN);
        }
        // idserver and serverType both take the "server" entry; serverType becomes the host prefix
        // of the request URL.
        idserver = user.get("server");
        serverType = user.get("server");
        token = user.get(TAG_FIREBASE_ID);

        Intent intent = getIntent();
        // The intent's cid is sent to the server as deviceID.
        cid = intent.getStringExtra(TAG_CID);
        name = intent.getStringExtra(TAG_NAME);
        app_version = intent.getStringExtra(TAG_APP_VERSION);
        archiveList = new ArrayList<ArrayList<String>>();
        new LoadArchive().execute();

        // Looking up the charts after execute() works because onPostExecute is posted to the main
        // thread, which cannot run it until onCreate returns.
        pieChart = (PieChart) findViewById(R.id.piechart);
        pieChart2 = (PieChart) findViewById(R.id.piechart2);



    }


    class LoadArchive extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            // Building Parameters
            List params = new ArrayList();
            // The request carries device, account, token and app version as GET parameters.
            params.add(new BasicNameValuePair(TAG_DEVICEID, cid));
            params.add(new BasicNameValuePair(TAG_LOGIN, accountID));
            params.add(new BasicNameValuePair("firebase_id_token", token));
            params.add(new BasicNameValuePair(TAG_APP_VERSION, app_version));

            // The host is built from serverType; a null serverType is concatenated as the text
            // "null".
            String url = "https://" + serverType + "-app.fleettrack.example/fleettrackMobile/get_report_arret.php";
            Log.e("dateDebut", "" + dateDebut);
            Log.e("dateFin", "" + datearrivee);

            NoOfEmp = new ArrayList<>();
            NoOfEmp2 = new ArrayList<>();


            // getting JSON Object
            JSONObject json = jParser.makeHttpRequest(url, "GET", params);
            Log.i("the request",json+"");



            try {
                // A missing success key throws JSONException, caught below, so no record is read
                // and pourcentage stays 0.
                if (json.getInt(TAG_SUCCESS) == 1) {

                    // Each element of arretCar is one stop, read for its date, timeStart, timeEnd
                    // and pasttime fields.
                    archives = json.getJSONArray(TAG_REPOTSTART);

                    for (int i = 0; i < archives.length(); i++) {
                        JSONObject c = archives.getJSONObject(i);

                        date= c.getString(TAG_Date);
                        timeStart = c.getString(TAG_TIME_START);
                        timeEnd = c.getString(TAG_TIME_END);
                        pastTime = c.getString(TAG_TIME_PAST);

                        // The pattern "HH" reads 24-hour hours. The format uses UTC, so
                        // getTime() gives the seconds of the duration itself.
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date mDate = sdf.parse(pastTime);
                        // Example: pasttime "01:30:00" parses to 5,400,000 ms after the epoch in
                        // UTC, giving 5400 seconds added to sum.
                        long oldMillis = mDate.getTime()/1000;
                        Log.e("oldMillis",""+oldMillis);
                        sum+=oldMillis;


                        SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm:ss");
                        long startD = sdf2.parse("05:37:15").getTime()/1000;
                        long endD = sdf2.parse("14:57:06").getTime()/1000;
                        Log.e("05:37:15",""+startD);
                        Log.e("14:57:06",""+endD);


                        Time end = Time.valueOf(timeEnd);
                        SimpleDateFormat sdf3 = new SimpleDateFormat("hh:mm");
                        // The "hh:mm" pattern reads only hours and minutes, so sU and sU2 come out
                        // 0; for example "08:15:42" gives 8, 15, 0.
                        Date date = sdf3.parse(timeStart);
                        Date date2 = sdf3.parse(timeEnd);
                        int hU = date.getHours();
                        int mU = date.getMinutes();
                        int sU = date.getSeconds();

                        int hU2 = date2.getHours();
                        int mU2 = date2.getMinutes();
                        int sU2 = date2.getSeconds();

                        ArrayList<String> arrList = new ArrayList<String>();

                        String sst = timeEnd.replace(":", ",");
                        String sst2 = timeStart.replace(":", ",");


                        // Builds JavaScript Date constructor text for the start and end, for
                        // example "new Date(0,0,0,8,15,0)"; one start/end pair per record goes
                        // into archiveList.
                        String param1 = "new Date(0,0,0," + hU + "," + mU + "," + sU + ")";
                        String param2 = "new Date(0,0,0," + hU2 + "," + mU2 + "," + sU2 + ")";

                        arrList.add(param1);
                        arrList.add(param2);

                        archiveList.add(arrList);


                    }


                    Log.e("archiveList",""+archiveList);
                    Log.e("sum",""+sum);
                    Log.e("timeEnd",""+timeEnd);
                    // Parsing in UTC makes the last end time a count of seconds since midnight;
                    // for example "14:00:00" gives dtimeEnd 50400.
                    SimpleDateFormat sdfFin = new SimpleDateFormat("HH:mm:ss");
                    sdfFin.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // timeEnd still holds the last record's value; it is null when the array
                    // is empty.
                    long dtimeEnd = timeEnd == null ? 0 : sdfFin.parse(timeEnd).getTime()/1000;
                    Log.e("dtimeEnd",""+dtimeEnd);
                    // The percentage is the total stopped seconds over the last end time in
                    // seconds; integer division truncates. If dtimeEnd is 0, pourcentage keeps
                    // its value.
                    if (dtimeEnd != 0) {
                        // Example: sum 7200 and dtimeEnd 50400 give 720000 / 50400 = 14.
                        pourcentage = sum*100/dtimeEnd ;
                    }
                    Log.e("pourcentage",""+pourcentage);

                } else {
                    Log.e("message", "rien");
                }
            } catch (JSONException e) {
                // JSON and time-format failures are only logged; onPostExecute still draws the
                // chart with whatever pourcentage holds.
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }


            return null;
        }

        /**
         * After completing background task
         * **/
        protected void onPostExecute(String file_url) {

            // onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable at
            // once.
            runOnUiThread(new Runnable() {
                public void run() {


                        // The two slices always add to 100, for example 14 stopped and 86 running;
                        // slice text is turned off below, so the labels appear only in the legend.
                        NoOfEmp.add(new PieEntry((long) pourcentage, "% Pourcentage temps moteur arrêté"));
                        NoOfEmp.add(new PieEntry((long) (100 - pourcentage), "% Pourcentage temps en marche"));

                    PieDataSet dataSet = new PieDataSet(NoOfEmp, "");



                    PieData data = new PieData(dataSet);
                    pieChart.setData(data);
                    dataSet.setColors(ColorTemplate.VORDIPLOM_COLORS);
                    pieChart.setDrawSliceText(false);
                    pieChart.getDescription().setEnabled(false);

                    // The legend sits outside the chart, in a vertical list centred on the right
                    // side.
                    Legend l = pieChart.getLegend();
                    l.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
                    l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
                    l.setOrientation(Legend.LegendOrientation.VERTICAL);
                    l.setDrawInside(false);
                        pieChart.animateXY(200,200);

                }
            });







        }



    }

}
