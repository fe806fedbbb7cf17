/*
 * Loads one vehicle's archive for a date range and draws two temperature line charts from it.
 * onCreate reads the report parameters from the launching Intent, replaces the account with the
 * session's values and starts the background task. That task requests the archive from a host
 * chosen by the session's server value and fills this activity's list fields, one entry per
 * archive record, all aligned by index. onPostExecute then draws the two thermo series from those
 * fields. The chart methods read the lists directly, so they must run only after the task has
 * filled them. A failed or empty reply leaves the lists empty, and the charts are then hidden.
 */
package com.welrorex.mobile.reports;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.welrorex.mobile.BaseActivity;
import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;
import com.welrorex.mobile.json.JSONParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose fields are shared between the background task, which writes them, and the chart
 * methods on the main thread, which read them after the task finishes.
 */
public class TemperatureReportDetail extends BaseActivity {

    /**
     * Set in onCreate and read again in doInBackground for the account id, user id and server
     * value.
     */
    SessionManager session;
    private static final String TAG_SUCCESS = "success";
    /**
     * One parser instance, used only by the single background request.
     */
    JSONParser jParser = new JSONParser();
    private ProgressDialog pDialog;
    private TextView name ,Temp_max,Temp_min;
    private static final String TAG_ACCOUNTID = "accountID";
    private static final String TAG_DATEDEBUT = "dateDebut";
    private static final String TAG_DATEFIN = "dateFin";
    private static final String TAG_CID = "cid";
    private static final String TAG_NAME = "name";
    private static final String TAG_ARCHIVE = "archive";
    static String url_archive_car1 = "https://gis1-app.fleet.example/mobileapi/get_archive_consommation.php";
    static String url_archive_car2 = "https://gis2-app.fleet.example/mobileapi/get_archive_consommation.php";
    static String url_archive_car3 = "https://gis3-app.fleet.example/mobileapi/get_archive_consommation.php";
    static String url_archive_car4 = "https://gis4-app.fleet.example/mobileapi/get_archive_consommation.php";
    static String url_archive_car5 = "https://gis5-app.fleet.example/mobileapi/get_archive_consommation.php";
    /**
     * Collects one map per successful load, keyed by series name; the two thermo lists are not
     * placed in it, since the charts read those fields directly.
     */
    private ArrayList<HashMap<String, ArrayList<String>>> dataGraph;
    /**
     * HH:mm labels, one per archive record, at the same index as the value lists below, so each
     * chart can label its x positions with it.
     */
    private ArrayList<String> graphTimeValues;
    private ArrayList<String> graphSpeedValues;
    private ArrayList<String> graphTemparatureValues;
    private ArrayList<String> graphTemparaturemoniteurValues;
    private ArrayList<String> graphRotationValues;
    private ArrayList<String> graphConsumptionValues;
    private ArrayList<String> graphConsumptionLitresValues;
    private ArrayList<String> graphFuelValues;
    /**
     * Integer strings of thermoAverage0 per record; drawTermAver0Diagram parses them with
     * Integer.parseInt, so only whole-number text may be stored here.
     */
    private ArrayList<String> graphTermAver0;
    /**
     * Decimal strings of thermoAverage1 per record; drawTermAver1Diagram parses them as doubles.
     */
    private ArrayList<String> graphTermAver1;
    private LineChartView chartTermAver0, chartTermAver1, chartConsumption, chartConsumptionlitre, chartRotation,chartVitesse, chartTemperature, chartTemperaturemoniteur, chartFuel;
    /**
     * accountID is first taken from the Intent and then replaced by the session value when logged
     * in; serverType picks the request host.
     */
    String accountID, userID, dateDebut, dateFin,cid,namee,serverType;
    private LineChartData lineData;
    /**
     * Wires the views, reads the report parameters, prepares empty series lists and starts the
     * load; the lists start empty so the chart methods can always iterate them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temperature_report_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        name = (TextView) findViewById(R.id.name);
        Temp_min = (TextView) findViewById(R.id.Temp_min);
        Temp_max = (TextView) findViewById(R.id.Temp_max);
        Intent in = getIntent();
        // getStringExtra returns null for a missing extra, and a null date or cid is passed on
        // as-is to the request parameters.
        accountID = in.getStringExtra(TAG_ACCOUNTID);
        dateDebut = in.getStringExtra(TAG_DATEDEBUT);
        dateFin = in.getStringExtra(TAG_DATEFIN);
        cid = in.getStringExtra(TAG_CID);
        namee = in.getStringExtra(TAG_NAME);
        name.setText(namee);
        dataGraph = new ArrayList<>();
        graphTimeValues = new ArrayList<String>();
        graphSpeedValues = new ArrayList<String>();
        graphTemparatureValues = new ArrayList<String>();
        graphTemparaturemoniteurValues = new ArrayList<String>();
        graphRotationValues = new ArrayList<String>();
        graphConsumptionValues = new ArrayList<String>();
        graphConsumptionLitresValues = new ArrayList<String>();
        graphFuelValues = new ArrayList<String>();
        graphTermAver0 = new ArrayList<String>();
        graphTermAver1 = new ArrayList<String>();
        Log.i("TAG_ACCOUNTID", "" + accountID);
        Log.i("TAG_DATEDEBUT", "" + dateDebut);
        Log.i("TAG_DATEFIN", "" + dateFin);
        Log.i("TAG_CID", "" + cid);

        session = new SessionManager(getApplicationContext());
        if (session.checkLogin()) {
            finish();
            return;
        }
        // When logged in, the session's account, user and server values take precedence over the
        // Intent's.
        HashMap<String, String> user = session.getUserDetails();
        if (session.isLoggedIn()) {
            accountID = user.get("accountID");
            userID = user.get("userID");
            serverType = user.get("server");
        }

        // The result does not come back here: the task fills the list fields and draws the charts
        // from onPostExecute.
        new Fueldetails().execute();
    }

    /**
     * Background loader. Its generic arguments are unused, doInBackground always returns null, and
     * all output goes into the activity fields.
     */
    class Fueldetails extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the screen stays blocked until onPostExecute dismisses it.
            pDialog = new ProgressDialog(TemperatureReportDetail.this);
            String chrg = getResources().getString(R.string.chargement);
            pDialog.setMessage(chrg);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            session.getServerName();
            HashMap<String, String> user = session.getUserDetails();
            // Re-reads the account id on the background thread so the request uses the session's
            // current value.
            if (session.isLoggedIn()) {
                accountID = user.get("accountID");
            }
            int success;
            double consumption = 0;
            double distanceParcouru = 0;
            try {
                // Query parameters for the archive request; the account parameter reuses the
                // TAG_ACCOUNTID key name.
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("dateDebut", dateDebut));
                params.add(new BasicNameValuePair("dateFin", dateFin));
                params.add(new BasicNameValuePair("CID", cid));
                params.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
                Log.e("dateDebut", " " + dateDebut);
                Log.e("dateFin", " " + dateFin);

                JSONObject json = new JSONObject();

                // the host depends on the server assigned to the logged-in user
                String site = "https://"+serverType+"-app.fleet.example/mobileapi/get_archive_consommation.php";
                // A missing success field makes getInt throw JSONException. The outer catch logs
                // it, the method returns null, and the lists stay empty.
                json = jParser.makeHttpRequest(site, "GET", params);
                success = json.getInt(TAG_SUCCESS);
                try {
                    if (success == 1) {
                        JSONArray archive = json.getJSONArray(TAG_ARCHIVE);
                        if (archive != null && archive.length() > 0) {
                            // minFuel is the first positive fuelTotal, reading forward. Example:
                            // fuelTotal values 0, 120, 130, 0 give minFuel = 120.
                            int minFuel = 0, index1;
                            int maxFuel =0;
                            double fuelEndArchiveRemain = 0;
                            for (index1 = 0; index1 < archive.length(); index1++) {
                                JSONObject c = archive.getJSONObject(index1);

                                int fueltotall = c.getInt("fuelTotal");
                                if(fueltotall > 0){
                                    minFuel = c.getInt("fuelTotal");
                                    break;
                                }
                            }
                            // The backward scans go from the last record down to index 1 and keep
                            // the first positive value. With the example above, index 3 is 0 and
                            // index 2 gives maxFuel = 130.
                            for (int index = archive.length()-1; index > 0; index--) {
                                JSONObject c = archive.getJSONObject(index);

                                int fueltotall = c.getInt("fuelTotal");
                                if(fueltotall > 0){
                                    maxFuel = c.getInt("fuelTotal");
                                    break;
                                }
                            }
                            for (int index = archive.length()-1; index > 0; index--) {
                                JSONObject c = archive.getJSONObject(index);
                                Double fuelEndArchiveRemainValue = c.getDouble("fuelLevel") * 100;
                                if(fuelEndArchiveRemainValue.intValue() > 0){
                                    fuelEndArchiveRemainValue = c.getDouble("fuelLevel") * 100;
                                    break;
                                }
                            }
                            for (int index = archive.length()-1; index > 0; index--) {
                                JSONObject c = archive.getJSONObject(index);

                                double fueltotall = c.getDouble("fuelRemain");
                                if(fueltotall > 0){
                                    fuelEndArchiveRemain = c.getDouble("fuelRemain");
                                    break;
                                }
                            }
                            // This local double shadows the list field of the same name, which is
                            // why the field is reached below through TemperatureReportDetail.this.
                            double graphTermAver0 = 0;
                            for (int index = archive.length()-1; index > 0; index--) {
                                JSONObject c = archive.getJSONObject(index);

                                double fueltotall = c.getDouble("thermoAverage0");
                                if(fueltotall > 0){
                                    graphTermAver0 = c.getDouble("thermoAverage0");
                                    break;
                                }
                            }
                            double graphTermAver1 = 0;
                            for (int index = archive.length()-1; index > 0; index--) {
                                JSONObject c = archive.getJSONObject(index);

                                double fueltotall = c.getDouble("thermoAverage1");
                                if(fueltotall > 0){
                                    graphTermAver1 = c.getDouble("thermoAverage1");
                                    break;
                                }
                            }
                            // fuelUsed stays 0 unless both endpoints were found. Example: 130 -
                            // 120 = 10.
                            double fuelUsed = 0;
                            JSONObject c1 = archive.getJSONObject(0);

                            JSONObject c2 = archive.getJSONObject(archive.length() - 1);
                                if (maxFuel > 0 && minFuel > 0) {
                                    fuelUsed = maxFuel - minFuel;
                                }

                            // Distance is computed only when both the first and last records have
                            // a positive odometer reading.
                            if (c2.getInt("odometerKM") > 0 && c1.getInt("odometerKM") > 0) {
                            distanceParcouru = c2.getDouble("odometerKM") - c1.getDouble("odometerKM");
                           }
                            // Skipping zero distance avoids dividing by zero. Example: 10 used
                            // over 200 km gives 10 * 100 / 200 = 5.0 per 100 km.
                            if (distanceParcouru != 0) {
                                consumption = fuelUsed * 100 / distanceParcouru;
                            }
                            String dist = String.format("%.1f", distanceParcouru);
                            String conso = String.format("%.1f", consumption);

                            // New lists replace the ones made in onCreate, so a repeated load
                            // never appends to an earlier result.
                            graphTimeValues = new ArrayList<String>();
                            graphSpeedValues = new ArrayList<String>();
                            graphTemparatureValues = new ArrayList<String>();
                            graphTemparaturemoniteurValues = new ArrayList<String>();
                            graphRotationValues = new ArrayList<String>();
                            graphConsumptionValues = new ArrayList<String>();
                            graphConsumptionLitresValues = new ArrayList<String>();
                            graphFuelValues = new ArrayList<String>();
                            TemperatureReportDetail.this.graphTermAver0 = new ArrayList<String>();
                            TemperatureReportDetail.this.graphTermAver1 = new ArrayList<String>();
                            List<String> currentValuesDiff = new ArrayList<String>();
                            List<String> currentValues = new ArrayList<String>();
                            for (int index = 0; index < archive.length(); index++) {
                                JSONObject c = archive.getJSONObject(index);

                                // Storing each json item in variable
                                String dateArchive = c.getString("date");
                                String gtimearchive;
                                // A new formatter per record; SimpleDateFormat is not thread-safe,
                                // so sharing one across threads would need care.
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                Date datee = new Date();
                                try {
                                    // If parsing fails, datee keeps the current time from new
                                    // Date(), so that point is labeled with the current HH:mm
                                    // rather than the record's time.
                                    datee = format.parse(dateArchive);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                                gtimearchive = dateFormat.format(datee);

                                int speedKPH = c.getInt("speedKPH");
                                int engineRpm = c.getInt("engineRpm");
                                int temperature = c.getInt("coolantTemp");
                                double tempmoniteur = c.getDouble("thermoAverage0");
                                // fuelLevel is scaled by 100 and truncated by intValue. Example:
                                // 0.456 becomes 45.6 and then 45.
                                Double fuel1 = c.getDouble("fuelLevel") * 100;
                                int fuel = fuel1.intValue();
                                Double fuelremain = c.getDouble("fuelRemain");
                                // getInt on a fractional thermo value truncates it, e.g. 4.7
                                // becomes 4, which keeps the text valid for Integer.parseInt in
                                // drawTermAver0Diagram.
                                int tempmoniteurmin = c.getInt("thermoAverage0");
                                double tempmoniteurmax = c.getDouble("thermoAverage1");

                                // The first record always gets 0. Later records get fuelTotal
                                // minus minFuel when that is positive. Example: with minFuel 120,
                                // fuelTotal 135 gives 15, and 110 gives 0.
                                int fuelGraph = 0;
                                if (index > 0){
                                    int fuelGraph1 = c.getInt("fuelTotal") - minFuel ;
                                    if(fuelGraph1 > 0){
                                        fuelGraph = c.getInt("fuelTotal") - minFuel;
                                    }
                                }
                                graphTimeValues.add(gtimearchive);
                                // Each series clamps negative readings to zero. This keeps every
                                // list non-negative, so a maximum of 0 in the chart methods means
                                // all points are zero.
                                if (speedKPH >= 0) {
                                    graphSpeedValues.add("" +speedKPH);
                                } else {
                                    graphSpeedValues.add("0");
                                }
                                if (temperature >= 0) {
                                    graphTemparatureValues.add("" +temperature);
                                } else {
                                    graphTemparatureValues.add("0");
                                }
                                if (tempmoniteur >= 0) {
                                    graphTemparaturemoniteurValues.add("" +tempmoniteur);
                                } else {
                                    graphTemparaturemoniteurValues.add("0.0");
                                }

                                if (engineRpm >= 0) {
                                    graphRotationValues.add("" +engineRpm);
                                } else {
                                    graphRotationValues.add("0");
                                }
                                if (fuel >= 0) {
                                    graphConsumptionValues.add("" +fuel);
                                } else {
                                    graphConsumptionValues.add("0");
                                }
                                if (fuelremain >= 0) {
                                    graphConsumptionLitresValues.add("" +fuelremain);
                                } else {
                                    graphConsumptionLitresValues.add("0");
                                }
                                if (fuelGraph >= 0) {
                                    graphFuelValues.add("" +fuelGraph);
                                } else {
                                    graphFuelValues.add("0");
                                }
                                // The thermo lists get exactly one entry per record, just like
                                // graphTimeValues, so index i in either list matches the time
                                // label at i.
                                if (tempmoniteurmin >= 0) {
                                    TemperatureReportDetail.this.graphTermAver0.add("" +tempmoniteurmin);
                                } else {
                                    TemperatureReportDetail.this.graphTermAver0.add("0");
                                }
                                if (tempmoniteurmax >= 0) {
                                    TemperatureReportDetail.this.graphTermAver1.add("" +tempmoniteurmax);
                                } else {
                                    TemperatureReportDetail.this.graphTermAver1.add("0");
                                }

                            }
                            // Bundles the series under fixed keys and appends one map per load to
                            // dataGraph.
                            HashMap<String, ArrayList<String>> item = new HashMap<>();
                            item.put("time", graphTimeValues);
                            item.put("speed", graphSpeedValues);
                            item.put("rotation", graphRotationValues);
                            item.put("consumption", graphConsumptionValues);
                            item.put("fuelRemain", graphConsumptionLitresValues);
                            item.put("temperature", graphTemparatureValues);
                            item.put("temperaturemoniteur", graphTemparaturemoniteurValues);
                            item.put("fuel", graphFuelValues);
                            dataGraph.add(item);
                            Log.i("dataGraph", "" + String.valueOf(dataGraph));
                            Log.i("graphTimeValues", "" + String.valueOf(graphTimeValues));
                            Log.i("graphTemparatureValues", "" + String.valueOf(graphTemparatureValues));

                        }
                    } else {
                        // A non-success reply returns without touching the lists, so both charts
                        // are later hidden.
                        Log.e("message", "rien");
                        return null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }

            return null;

        }


        /**
         * Runs on the main thread after doInBackground. The dialog is dismissed first, and
         * runOnUiThread then runs the drawing at once because this is already the main thread.
         */
        protected void onPostExecute(String file_url) {

            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    drawTermAver0Diagram();
                    drawTermAver1Diagram();
                }
            });

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }








    /**
     * Plots graphTermAver0 with the record index as x and the integer value as y. The chart and
     * its peak text are built only when the peak is above zero; otherwise both views are hidden.
     */
    private void drawTermAver0Diagram() {
        chartTemperature = (LineChartView) findViewById(R.id.chartmin);
        getIntent();
        ArrayList<String> speedValuesString = TemperatureReportDetail.this.graphTermAver0;
        ArrayList<String> timeValuesString = graphTimeValues;
        Log.i("speedValuesString", "" + String.valueOf(speedValuesString));
        Log.i("timeValuesString", "" + String.valueOf(timeValuesString));
        List<PointValue> values = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();
        int height = 0;

        for (int i = 0; i < speedValuesString.size(); i++) {
            PointValue value = new PointValue(i, Integer.parseInt(speedValuesString.get(i)));
            values.add(value);

            // add 5 x Axis labels
            if (i == 0 || i == speedValuesString.size() / 2 || i == speedValuesString.size() / 4 || i == speedValuesString.size() * 3 / 4 || i == speedValuesString.size() - 1) {
                // Labels go at indexes 0, n/4, n/2, 3n/4 and n-1 using integer division. Example:
                // n = 10 labels indexes 0, 2, 5, 7 and 9. With n = 1 only index 0 is labeled,
                // because one if covers every case.
                AxisValue axisValue = new AxisValue(i).setLabel(timeValuesString.get(i));
                axisValues.add(axisValue);
            }
            // height ends as the largest value; with an empty list it stays 0.
            if (height < Integer.parseInt(speedValuesString.get(i))) {
                height = Integer.parseInt(speedValuesString.get(i));
            }
        }
        // Because values are clamped to zero or more, height 0 means there was no data or every
        // reading was zero.
        if (height == 0) {
            chartTemperature.setVisibility(View.GONE);
            Temp_min.setVisibility(View.GONE);
        }else {
            String minemperature = getResources().getString(R.string.temperature);
            Temp_max.setVisibility(View.VISIBLE);
            // Shows the peak value in the Temp_min view, for example a peak of 8 shows as the
            // temperature string followed by 8°C.
            Temp_min.setText(minemperature+" :  "+height+"°C") ;

        Line line = new Line(values).setColor(Color.parseColor("#AED581")).setCubic(true);
        line.setHasPoints(false);
        line.setFilled(true);
        line.setCubic(true);
        List<Line> lines = new ArrayList<>();
        lines.add(line);
        lineData = new LineChartData(lines);
        // The x axis shows only the chosen time labels; the y axis labels are at most 3 characters
        // wide.
        lineData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
        lineData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(3));
        chartTemperature.setVisibility(View.VISIBLE);
        chartTemperature.setLineChartData(lineData);
        // Fixes the y range from 0 to peak + 100. Example: a peak of 8 gives a top of 108.
        Viewport viewport = new Viewport(chartTemperature.getMaximumViewport());
        viewport.bottom = 0;
        viewport.top = height+100;
        chartTemperature.setMaximumViewport(viewport);
        chartTemperature.setCurrentViewportWithAnimation(viewport);
        chartTemperature.setValueSelectionEnabled(false);
        chartTemperature.setZoomEnabled(false);
        // Viewport calculation is turned off so the chart keeps the fixed viewport set above
        // instead of recomputing it from the data.
        chartTemperature.setViewportCalculationEnabled(false);}

    }

    /**
     * Plots graphTermAver1 as doubles and tracks both the largest and the smallest value to show a
     * min-max range.
     */
    private void drawTermAver1Diagram() {
        chartTemperaturemoniteur = (LineChartView) findViewById(R.id.chartmax);
        getIntent();
        ArrayList<String> speedValuesString1 = graphTermAver1;
        ArrayList<String> timeValuesString = graphTimeValues;

        Log.i("speedValuesString1", "" + String.valueOf(speedValuesString1));
        Log.i("timeValuesString", "" + String.valueOf(timeValuesString));
        List<PointValue> values = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();
        Double height = 0.0 ;
        // The minimum starts at 100, so the reported minimum never exceeds 100. Example: values
        // 4.0 and 7.5 give 4.0 - 7.5, but a single value of 120 gives 100.0 - 120.0.
        Double height1 = 100.0;

        for (int i = 0; i < speedValuesString1.size(); i++) {
            PointValue value = new PointValue(i, (float) Double.parseDouble(speedValuesString1.get(i)));
            values.add(value);

            // add 5 x Axis labels
            if (i == 0 || i == speedValuesString1.size() / 2 || i == speedValuesString1.size() / 4 || i == speedValuesString1.size() * 3 / 4 || i == speedValuesString1.size() - 1) {
                // Same five-label spread as the first chart; timeValuesString has one entry per
                // thermo value, so get(i) stays in range.
                AxisValue axisValue = new AxisValue(i).setLabel(timeValuesString.get(i));
                axisValues.add(axisValue);
            }
            height = (height < Double.parseDouble(speedValuesString1.get(i))) ? Double.parseDouble(speedValuesString1.get(i)) : height;
            height1 = (height1 > Double.parseDouble(speedValuesString1.get(i))) ? Double.parseDouble(speedValuesString1.get(i)) : height1;
        }
        // height is a Double, so it is unboxed and compared numerically. An empty list or all-zero
        // readings hide the chart and the Temp_max text.
        if (height == 0) {
            chartTemperaturemoniteur.setVisibility(View.GONE);
            Temp_max.setVisibility(View.GONE);

        }else {
            String temperaturemoniteur = getResources().getString(R.string.temperaturee);
            Temp_max.setVisibility(View.VISIBLE);

            // The text reads min - max. Example: values 4.0 and 7.5 give the temperature string
            // followed by 4.0 - 7.5 °C.
            Temp_max.setText(temperaturemoniteur+" : "+height1+" - "+height+" °C") ;
            Log.e("maxValue",""+height);
            Log.e("minValue",""+height1);
        Line line = new Line(values).setColor(Color.parseColor("#AED581")).setCubic(true);
        line.setHasPoints(false);
        line.setFilled(true);
        line.setCubic(true);
        List<Line> lines = new ArrayList<>();
        lines.add(line);
        lineData = new LineChartData(lines);
        lineData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
        lineData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(3));
        chartTemperaturemoniteur.setVisibility(View.VISIBLE);
        chartTemperaturemoniteur.setLineChartData(lineData);
        Viewport viewport = new Viewport(chartTemperaturemoniteur.getMaximumViewport());
        viewport.bottom = 0;
        // The top is the peak + 5 on this chart, for example 7.5 gives 12.5, to leave a little
        // room above the highest reading.
        double ff= height+5;
        viewport.top = (float) ff;
        chartTemperaturemoniteur.setMaximumViewport(viewport);
        chartTemperaturemoniteur.setCurrentViewportWithAnimation(viewport);
        chartTemperaturemoniteur.setValueSelectionEnabled(false);
        chartTemperaturemoniteur.setZoomEnabled(false);
        chartTemperaturemoniteur.setViewportCalculationEnabled(false);}

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared reports menu; its items fall through to the default handler below.
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.rapports_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, enabled in onCreate, acts as the back button; every other
        // item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



}
