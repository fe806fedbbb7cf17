/*
 * Fetches a car's archived positions for a chosen period from the tracking server and turns each
 * returned record into a map of strings. The activity holds the query inputs as fields: CID,
 * account ID, departure and arrival date strings, token and app version. The inner LoadArchive
 * task reads them on a background thread, sends them as GET parameters through JSONParser, and
 * appends one HashMap per record to archiveList. Progress goes to the shared ProgressDialog as a
 * percentage, and noMarkers shows afterwards whether the server reported failure. archiveList,
 * dialog and the request fields must be set before the task runs.
 */
package com.welrorex.mobile;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import com.welrorex.mobile.json.JSONParser;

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

public class ByCar extends BaseActivity {
    /**
     * Hour and minute strings used only to build the logged dateD and dateF strings, not the
     * request.
     */
    String hourss,minutess,maxhourss,maxminutess;
    /**
     * Collects one map per archived record. doInBackground appends to it without creating or
     * clearing it, so it must exist beforehand, and a second run adds to the old entries.
     */
    ArrayList<HashMap<String, String>> archiveList;
    String accountID,dateDepart,datearrivee,token,app_version;
    /**
     * Scratch fields overwritten for every record. After the loop they hold the last record's
     * values.
     */
    String latitude="0",longitude="0",date;
    double speedKPH,heading;
    int odometerKM,satelliteCount,signalStrength,statuscode;
    String serverType;
    SessionManager session;
    int noMarkers;
   JSONArray archives = null;
    // JSON parser class
    JSONParser jParser = new JSONParser();
    private int startYear;
    private int startMonth;
    private int startDay;

    private int endYear;
    private int endMonth;
    private int endDay;
    private String cid;
    private ProgressDialog dialog;


    class LoadArchive extends AsyncTask<String, String, String> {

        /**
         * Requests the archived positions of the car and stores them in archiveList.
         */
        @Override
        protected String doInBackground(String... args) {
            // Reset first so that a value of 1 from an earlier run does not survive a successful
            // run.
            noMarkers=0;
            dialog.setProgress(1);
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("CID", cid));
            params.add(new BasicNameValuePair("accountID", accountID));
            params.add(new BasicNameValuePair("dateDebut", dateDepart));
            params.add(new BasicNameValuePair("dateFin", datearrivee));
            // Sent as a fixed value with every request.
            params.add(new BasicNameValuePair("minSecondsBetweenEvents", "25"));
            params.add(new BasicNameValuePair("firebase_id_token", token));
            params.add(new BasicNameValuePair("app_version", app_version));

            Date now = Calendar.getInstance().getTime();
            System.out.println("Current time => " + now);

            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            String formattedDate = df.format(now);

            String dateD = startDay + "-" +startMonth+ "-" + startYear + " " + hourss + ":" + minutess + ":" + "59";
            String dateF = endDay + "-" + endMonth + "-" + endYear + " " + maxhourss + ":" + maxminutess + ":" + "59";
            Log.e("formattedDate",""+formattedDate);
           Log.e("dateD",""+dateD);
            Log.e("dateF",""+dateF);

            Log.e("dateDebut",""+dateDepart);
            Log.e("dateFin",""+datearrivee);



          session.getServerName();

            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest("https://"+serverType+"-app.tracking.example/mobile/get_archive_car.php", "GET", params);
            Log.i("the request",""+json);

            try {
                // Checking for SUCCESS TAG
                int success = json.getInt("success");

                if (success == 1) {
                     archives = json.getJSONArray("archive");
                    for (int i = 0; i < archives.length(); i++) {
                        // The share of records already handled, as a whole percentage. For
                        // example, with 4 records, i=3 gives 0.75 and progress 75, so the loop
                        // never itself reaches 100.
                        float a=(float)i/archives.length();
                        int prog=(int)(a * 100.0F);
                        publishProgress(""+prog);

                        JSONObject c = archives.getJSONObject(i);

                        // Storing each json item in variable
                       latitude = c.getString("latitude");
                         longitude = c.getString("longitude");
                        date = c.getString("date");
                        speedKPH = c.getDouble("speedKPH");
                        odometerKM = c.getInt("odometerKM");

                         satelliteCount= c.getInt("satelliteCount");
                        statuscode = c.getInt("statusCode");
                         heading = c.getDouble("heading");
                        signalStrength = c.getInt("signalStrength");
                       String timestamp = c.getString("timestamp");
                        String dates=" ";
                       // A timestamp of "0" leaves the stored date as a single space. Any other
                       // value is read as seconds and multiplied by 1000 before being passed to
                       // getDate.
                       if(timestamp.equals("0"))
                       {     Log.e(" timestamp0 ", ""+ " " );

                       }
                       else
                       {
                           long dv = Long.parseLong(timestamp)*1000;
                         dates = getDate(dv);
                           Log.e(" timestamp1 ", ""+ dates);
                       }


                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        // adding each child node to HashMap key => value
                        map.put("latitude", latitude);
                        map.put("longitude",longitude);
                        map.put("date", dates);
                        // Every value is stored as a string. Because signalStrength goes through
                        // Double.toString, an int 12 is stored as "12.0".
                        map.put("speedKPH", Double.toString(speedKPH));
                        map.put("odometerKM", Integer.toString(odometerKM));
                        map.put("satelliteCount", Integer.toString(satelliteCount));
                        map.put("statusCode", Integer.toString(statuscode));
                        map.put("heading", Double.toString(heading));
                        map.put("signalStrength", Double.toString(signalStrength));
                        archiveList.add(map);
                    }
                    // Completes the bar, since the last published value stays below 100.
                    dialog.setMax(100);
                    dialog.setProgress(100);


                }
                else {
                   Log.e("message", "rien");
                    // Tells the caller the server returned no usable archive.
                    noMarkers =1;
                }

            }
            catch (JSONException e2) {
                // A malformed record stops the loop, but maps already added stay in archiveList.
                e2.printStackTrace();
            }


            // The result is always null; callers read archiveList and noMarkers instead.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... l) {
            super.onProgressUpdate(l);
          // The value arrives as the string sent by publishProgress, so it is parsed back to an
          // int.
          dialog.setProgress(Integer.parseInt(l[0]));
            Log.e("prova",""+" "+java.lang.Integer.parseInt(l[0]));
        }

    }
}
