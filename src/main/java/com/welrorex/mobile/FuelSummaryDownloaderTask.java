/*
 * Fetches archived trip records for each car in the adapter's list, one HTTP GET per car, and
 * turns them into summary strings and chart series. The background loop writes distance, fuel
 * used, average and fuel level into each car's row map, and appends one speed, rotation,
 * temperature and fuel series map per car to dataGraph. Row changes and adapter refreshes are
 * posted to the main looper. Running totals gathered in the loop are turned into overall figures
 * and shown in the three TextViews once the loop ends.
 */
package com.welrorex.mobile;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.welrorex.mobile.adapter.FuelSummaryAdapter;
import com.welrorex.mobile.json.JSONParser;
import com.welrorex.mobile.reports.GraphValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String parameters and result are unused; doInBackground ignores its arguments and returns
 * null, and all output goes through the shared lists, the adapter and the TextViews.
 */
public class FuelSummaryDownloaderTask extends AsyncTask<String, String, String> {
    /**
     * One parser instance is reused for every car's request in the loop.
     */
    JSONParser jParser = new JSONParser();

    /**
     * Rows of the caller's list, one per car, read for "cid" and filled in with formatted results;
     * the task changes the caller's maps directly.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Filled in the same order as data, so index i of dataGraph belongs to row i.
     */
    private ArrayList<HashMap<String, ArrayList<GraphValue>>> dataGraph;
    /**
     * Reassigned to fresh lists for each car with archive data, so the fields only ever hold the
     * latest car's series.
     */
    private ArrayList<GraphValue> graphSpeedValues;
    private ArrayList<GraphValue> graphRotationValues;
    private ArrayList<GraphValue> graphTemparatureValues;
    private ArrayList<GraphValue> graphFuelValues;
    String accountID;
    String serverType;
    Context context;
    FuelSummaryAdapter adapter;
    String dateDebut, dateFin;
    /**
     * These totals add up across all cars in the loop and are only read after it ends, in
     * onPostExecute.
     */
    int totalCons = 0;
    double totalDist = 0;
    double moyenTotal = 0;
    TextView textViewTotalCons, textViewTotalDist, textViewMoyenTotal;
    SessionManager session;
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_ARCHIVE = "archive";
    static String   url_archive_car1          =  "https://gis1-app.tracking.example/mobile/get_archive_consommation.php",
            url_archive_car2          =  "https://gis2-app.tracking.example/mobile/get_archive_consommation.php",
            url_archive_car3          =  "https://gis3-app.tracking.example/mobile/get_archive_consommation.php",
            url_archive_car4          =  "https://gis4-app.tracking.example/mobile/get_archive_consommation.php",
            url_archive_car5          =  "https://gis5-app.tracking.example/mobile/get_archive_consommation.php";


    /**
     * Keeps references to the caller's lists, adapter and views; the dates are sent unchanged as
     * query values for every car.
     */
    public FuelSummaryDownloaderTask(Context ctx, ArrayList<HashMap<String, String>> d,
                                     FuelSummaryAdapter adapter, ArrayList<HashMap<String, ArrayList<GraphValue>>> dataG,
                                     TextView mTotalConsTextView, TextView mTotalDistTextView,
                                     TextView mTotalMoyenConsTextView, String dDebut, String dFin) {
        this.context = ctx;
        this.textViewTotalCons = mTotalConsTextView;
        this.textViewTotalDist = mTotalDistTextView;
        this.textViewMoyenTotal = mTotalMoyenConsTextView;
        this.dateDebut = dDebut;
        this.dateFin = dFin;
        this.data=d;
        this.adapter=adapter;
        this.dataGraph=dataG;

        session = new SessionManager(context);
    }

    @Override
    protected String doInBackground(String... params) {
        session.getServerName();

        // accountID keeps its null default when no one is logged in, and that value is still sent
        // as a request parameter.
        HashMap<String, String> userD = session.getUserDetails();

        if (session.isLoggedIn()){
            accountID = userD.get("accountID");
        }

        serverType = userD.get("server");

        // Requests run one after another, one per row, all on the background thread.
        for(int i=0;i<data.size();i++){

            List<NameValuePair> paramsNameVal = new ArrayList<NameValuePair>();
            // Reset for each car so the totals only ever add this car's figures.
            int consom = 0;
            double dist = 0;

            paramsNameVal.add(new BasicNameValuePair("dateDebut",dateDebut));
            paramsNameVal.add(new BasicNameValuePair("dateFin",dateFin));
            paramsNameVal.add(new BasicNameValuePair("CID",  data.get(i).get("cid")));
            paramsNameVal.add(new BasicNameValuePair("accountID",  accountID));
            // The host is built from the "server" value saved in the session.
            String get_archive_data=  "https://"+serverType+"-app.tracking.example/mobile/get_archive_consommation.php";
            JSONObject json = jParser.makeHttpRequest(get_archive_data, "GET", paramsNameVal);

            try {
                // Checking for SUCCESS TAG
                int success = json.getInt(TAG_SUCCESS);
                // When success is not 1, nothing is written for this car and a null graph entry is
                // added.
                if (success == 1) {
                    JSONArray archive = json.getJSONArray(TAG_ARCHIVE);
                    if(archive != null && archive.length() > 0){
                        // first and last positive fuel counters bound the consumption of the period
                        int firstFuelTotal=0;
                        for (int l =0;l < archive.length(); l++){
                            JSONObject jAr = archive.getJSONObject(l);

                            if(jAr.getInt("fuelTotal")>0){
                                firstFuelTotal = jAr.getInt("fuelTotal");
                                break;

                            }
                        }
                        int lastFuelTotal=0;
                        // The backward scan for the fuel counter stops before index 0, so a positive counter found only
                        // in the first record never becomes the last value; consumption then stays
                        // 0 for that car.
                        for (int l =archive.length()-1;l > 0; l--){
                            JSONObject jAr = archive.getJSONObject(l);
                            if(jAr.getInt("fuelTotal")>0){
                                lastFuelTotal = jAr.getInt("fuelTotal");;
                                break;
                            }
                        }

                        // Unlike the fuelTotal scan, this one includes index 0, so a single record
                        // with a positive level is still used.
                        int lastFuelLevel=0;
                        for (int l =archive.length()-1;l >= 0; l--){
                            JSONObject jAr = archive.getJSONObject(l);
                            if(jAr.getInt("fuelLevel")>0){
                                lastFuelLevel = jAr.getInt("fuelLevel");;
                                break;
                            }
                        }

                        // Distance uses the odometer of the very first and very last records, not
                        // the first positive ones, so a 0 at either end leaves dist at 0.
                        JSONObject jObjectDeb     = archive.getJSONObject(0);
                        JSONObject jObjectEnd     = archive.getJSONObject(archive.length() - 1);

                        double moyi = 0;
                        // Example: counters 5000 then 5012 give consom 12. If the later counter is
                        // smaller, consom goes negative; it is still shown on the row but left out
                        // of the totals.
                        if (lastFuelTotal > 0 && firstFuelTotal >0){
                            consom = lastFuelTotal - firstFuelTotal;
                        }
                        if (jObjectEnd.getInt("odometerKM") > 0 && jObjectDeb.getInt("odometerKM") > 0){
                            dist = jObjectEnd.getDouble("odometerKM") - jObjectDeb.getDouble("odometerKM");
                        }
                        // The check avoids dividing by zero. Example: consom 12 and dist 150.0
                        // give 12*100/150 = 8.0, shown as "8.0 %".
                        if(dist != 0)
                            moyi = ((double)(consom*100))/dist;
                        // String.format without a Locale uses the device default, so the decimal
                        // separator can be a comma.
                        final String moyiStr = String.format("%.1f", moyi) + " %";
                        final String distStr = String.format("%.1f", dist) + " km";
                        final String consoms = consom + " L";
                        final String uoStr = lastFuelLevel + " %";


                        // The row is changed in a Runnable on the main looper, the thread the
                        // adapter reads on; row is copied to a final local so the Runnable can use
                        // it.
                        final HashMap<String, String> row = data.get(i);
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                row.put("distancekm", distStr);
                                row.put("carburantL", consoms);
                                row.put("moyenLKM", moyiStr);


                                row.put("fuelLevel",uoStr);
                            }
                        });


                        // Fresh lists for each car, so every gData map keeps its own series even
                        // though the fields are overwritten on the next car.
                        graphSpeedValues = new ArrayList<GraphValue>();
                        graphTemparatureValues = new ArrayList<GraphValue>();
                        graphRotationValues = new ArrayList<GraphValue>();
                        graphFuelValues = new ArrayList<GraphValue>();
                        for(int k =0;k < archive.length();k++){
                            JSONObject jObject = archive.getJSONObject(k);
                            String dateStr =jObject.getString("date");
                            // If a date fails to parse, datTime keeps the current time from new
                            // Date(), so that point is plotted at the time of the download.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            Date datTime = new Date();
                            try {
                                datTime = formatter.parse(dateStr);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            int speedKPH = jObject.getInt("speedKPH");
                            int engRpm = jObject.getInt("engineRpm");
                            int engCT = jObject.getInt("coolantTemp");
                            // The fuel series is relative to the first positive counter: the first
                            // record is always 0, and for later ones, with first 5000 and this
                            // record 5012, engFT is 12. A counter at or below the first, including
                            // 0, gives 0.
                            int engFT = 0;
                            if( k > 0){

                                if (jObject.getInt("fuelTotal") - firstFuelTotal > 0){
                                    engFT = jObject.getInt("fuelTotal") - firstFuelTotal;
                                }
                            }

                            // Negative speed, rpm and coolant values are dropped from their
                            // series. engFT is never negative, so every record adds a fuel point.
                            if(speedKPH >= 0){
                                GraphValue graphVal = new GraphValue(datTime.getTime(),speedKPH);
                                graphSpeedValues.add(graphVal);
                            }
                            if(engRpm >= 0){
                                GraphValue graphVal = new GraphValue(datTime.getTime(),engRpm);
                                graphRotationValues.add(graphVal);
                            }
                            if(engCT >= 0){
                                GraphValue graphVal = new GraphValue(datTime.getTime(),engCT);
                                graphTemparatureValues.add(graphVal);
                            }

                            if(engFT >= 0){
                                GraphValue graphVal = new GraphValue(datTime.getTime(),engFT);
                                graphFuelValues.add(graphVal);
                            }
                        }
                        // Fixed keys for the four series that readers of dataGraph look up.
                        HashMap<String, ArrayList<GraphValue>> gData = new HashMap<String,ArrayList<GraphValue>>();
                        gData.put("speed",graphSpeedValues);
                        gData.put("rotation",graphRotationValues);
                        gData.put("temperature", graphTemparatureValues);
                        gData.put("fuel", graphFuelValues);
                        // One graph entry is added per car with data, and null per car with an
                        // empty archive, a failed response or a parse error, so the list lines up
                        // with the cars.
                        dataGraph.add(gData);
                    }else{
                        // An empty archive shows "..." placeholders, set here straight from the
                        // background thread; fuelLevel is not touched.
                        data.get(i).put("distancekm", "...");
                        data.get(i).put("carburantL", "...");
                        data.get(i).put("moyenLKM", "...");
                        dataGraph.add(null);


                    }

                } else {
                    Log.e("message", "rien");
                    dataGraph.add(null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                dataGraph.add(null);
            }
            // A car only counts toward the totals when both its consumption and its distance are
            // positive, so cars with missing counters do not lower the overall average.
            if(consom > 0 && dist > 0){
                totalCons += consom;

                totalDist += dist;

            }
            // A refresh is posted after each car, so the list updates as results come in. Messages
            // on the main looper run in the order they were posted, so this runs after the row
            // update posted above.
            Handler mainHandler = new Handler(context.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            };
            mainHandler.post(myRunnable);


        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        isCancelled();
        // The check avoids dividing by zero and leaves moyenTotal at 0. Example: totalCons 30 and
        // totalDist 400.0 give 3000/400 = 7.5, shown as "7.5 %".
        if(totalDist != 0){
            moyenTotal = ((double)(totalCons*100)) /totalDist;

        }
        String moyenT = String.format("%.1f", moyenTotal) + " %";
        String totalD = String.format("%.1f", totalDist) + " km";

        this.textViewMoyenTotal.setText(moyenT);
        this.textViewTotalCons.setText(totalCons + " L");
        this.textViewTotalDist.setText(totalD);

        // A last refresh once the totals are shown.
        adapter.notifyDataSetChanged();


    }


}
