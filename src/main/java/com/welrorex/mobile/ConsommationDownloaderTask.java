/*
 * Computes, car by car, fuel used, distance and average consumption over a date range, then totals
 * them for the fleet. doInBackground walks the shared data list and requests each car's records by
 * its cid. It derives the three values from the first and last record, writes them as text into
 * that car's map and posts an adapter refresh after each car. onPostExecute turns the totals into
 * an overall L/100km figure and shows the three totals in the given TextViews.
 */
package com.welrorex.mobile;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.welrorex.mobile.adapter.AdapterConsommation;
import com.welrorex.mobile.json.JSONArrayParserConsumption;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsommationDownloaderTask extends AsyncTask<String, String, String> {

    /**
     * Running totals over the cars whose values were fully computed; totalCons is the sum of TFUEL
     * differences and is shown with an "L" suffix.
     */
    int totalCons = 0;
    double totalDist = 0;
    double moyenTotal = 0;
    Context context;
    SessionManager session;
    private static String url_all_carsConsommation = "https://gps.fleettrack.example/mw/gps";
    JSONArrayParserConsumption jParserArray = new JSONArrayParserConsumption();
    private ArrayList<HashMap<String, String>> data;
    AdapterConsommation adapter ;
    TextView textViewTotalCons ;
    TextView textViewTotalDist ;
    TextView textViewMoyenTotal ;
    String dateDebutGPS;
    String dateFinGPS;


    /**
     * The data list and adapter belong to the caller; the maps in data are updated in place and
     * the caller's adapter is refreshed.
     */
    public ConsommationDownloaderTask(Context c, ArrayList<HashMap<String, String>> d, AdapterConsommation a, TextView tCons, TextView tDist, TextView tMoyen, String dateDebut, String dateFin) {
        context = c;
        textViewTotalCons = tCons;
        textViewTotalDist = tDist;
        textViewMoyenTotal = tMoyen;
        dateDebutGPS = dateDebut;
        dateFinGPS = dateFin;
        data = d;
        adapter = a;
        session = new SessionManager(context);

    }

    @Override
    protected String doInBackground(String... params) {



        for(int i = 0 ; i < data.size() ; i++){

            String apiKey  = (String) session.getAPIKey().get("apikey");

            List params3 = new ArrayList();
            params3.add(new BasicNameValuePair("key", apiKey));

            // With both dates the range is explicit; otherwise from_date is today's date with
            // "T00:00:01" appended and no to_date is sent.
            if(dateDebutGPS != null && dateFinGPS != null ){
            params3.add(new BasicNameValuePair("from_date", dateDebutGPS));
            params3.add(new BasicNameValuePair("to_date", dateFinGPS));
            }else{
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String date1 = sdf.format(cal.getTime()) + "T00:00:01";
                params3.add(new BasicNameValuePair("from_date", date1));
            }
            String urlArray = url_all_carsConsommation + "/"
                            + data.get(i).get("cid")+"/record/96";

            // The parser returns either a JSONArray of records or another object; only an array is
            // used for the values.
            Object jsonArrayObject = jParserArray.makeHttpRequest(
                        urlArray, "GET", params3);
            int conso = 0;
            double dist = 0;

            // "..." is both the placeholder shown for a car without a result and, on conso_, the
            // marker checked before adding to the totals.
            String conso_ = "...";
            String dist_ = "...";
            String moyenLKM_ = "...";

            if (jsonArrayObject instanceof JSONArray){

                JSONArray jsonArray = (JSONArray) jsonArrayObject;
                if (jsonArray != null && jsonArray.length() > 0) {

                    try {

                        JSONObject recordStart = jsonArray.getJSONObject(0);
                        JSONObject recordEnd = jsonArray.getJSONObject(jsonArray.length()-1);

                        int tFuel1 = recordEnd.getInt("TFUEL");
                        int tFuel2 = recordStart.getInt("TFUEL");
                        // Consumption is the last record's TFUEL minus the first's, for example
                        // 1250 - 1240 = 10.
                        int cons = tFuel1 - tFuel2;

                        conso = cons ;





                        int startKm = recordStart.getInt("VEHDIST");
                        int endKm = recordEnd.getInt("VEHDIST");
                        // Example: VEHDIST 150000 then 152500 gives 2500 / 1000 = 2.5 km.
                        double distKm =(double)(endKm - startKm)/1000;
                        dist= distKm;

                        double conL100 = 0;
                        if(distKm != 0) {
                            // Example: 10 over 125 km gives 1000 / 125 = 8.00 L/100km; zero
                            // distance leaves 0 instead of dividing.
                            conL100 = (double) (cons * 100) / distKm;
                        }


                        // String.format uses the default locale, so the decimal separator can be a
                        // comma.
                        dist_ = String.format("%.2f",distKm) +
                                " km";
                        moyenLKM_ = String.format("%.2f",conL100) +
                                " L/100km";
                        conso_=cons +" L";


                    } catch (JSONException e) {
                        // Any missing key throws before the strings are set, so all three stay
                        // "..." and the car is kept out of the totals.
                        Log.i("Message :","consumption background errer");
                    }

                    data.get(i).put("distancekm", dist_);
                    data.get(i).put("carburantL", conso_);
                    data.get(i).put("moyenLKM", moyenLKM_);


                    Log.i("car","ID :"
                            + data.get(i).get("cid") +" name :"+data.get(i).get("name")
                            + " consomation : "
                            + data.get(i).get("carburantL"));// debug
                } else {
                    data.get(i).put("distancekm", dist_);
                    data.get(i).put("carburantL", conso_);
                    data.get(i).put("moyenLKM", moyenLKM_);
                }

            }else{
                // A JSONObject reply is only logged; the car's map keeps its previous values.
                if (jsonArrayObject instanceof JSONObject) {
                    Log.i("Message :", "the record 96 does not exist :" + (JSONObject) jsonArrayObject);
                }
            }
            if(!conso_.equals("...")) {
                totalCons += conso;
                totalDist += dist;
            }

            // Adapter changes must reach the UI thread, so the refresh is posted to the main
            // looper once per car and rows fill in as cars finish.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    adapter.notifyDataSetChanged();

                }
            });
        }

        return null;
    }

    protected void onPostExecute(String file_url) {

        boolean cancelled = isCancelled();

        if (totalDist != 0) {
            // Example: 30 L over 400 km gives 3000 / 400 = 7.50 L/100km; with no distance the
            // average stays 0.
            moyenTotal = ((double) (totalCons * 100) / totalDist);
        }

        String moyenTotalString = String.format("%.2f",moyenTotal) + " L/100km";
        String distanceKMString =  String.format("%.2f",totalDist) + " km";



        textViewMoyenTotal.setText(moyenTotalString);
        textViewTotalCons.setText(totalCons + " L");
        textViewTotalDist.setText(distanceKMString);
        adapter.notifyDataSetChanged();




    }

}
