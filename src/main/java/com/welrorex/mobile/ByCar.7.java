/*
 * Loads a car's stored position history for a date range from the tracking server on a background
 * thread and turns each JSON record into a string map added to archiveList. The request uses the
 * fields cid, accountID, dateDepart, datearrivee, token, app_version and serverType, so they must
 * be set before the task runs. archiveList, session and dialog must also exist by then. The
 * per-record fields such as latitude and speedKPH are shared scratch values, overwritten for each
 * record, so after a load they hold the last record's data.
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
    private String cid;
    String accountID;
    String token;
    String date;
    String app_version;
    String serverType;
    String dateDepart;
    String datearrivee;
    private ProgressDialog dialog;
    /**
     * Reset to 0 at the start of each load and set to 1 only when the server's success value is
     * not 1; a JSON parse failure leaves it at 0.
     */
    int noMarkers;
    SessionManager session;
    double speedKPH;
    double heading;
    int odometerKM;
    /**
     * Kept as the strings the server sends and default to "0" until a record is parsed.
     */
    String latitude = "0";
    String longitude = "0";
    int satelliteCount;
    int statuscode;
    ArrayList<HashMap<String, String>> archiveList;

    /**
     * Holds the most recent "archive" array and stays null until a response with success 1
     * arrives.
     */
    JSONArray archives = null;

    JSONParser jParser = new JSONParser();

    /**
     * Always returns null, so callers get the records only through archiveList and the noMarkers
     * flag.
     */
    class ReLoadArchive extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {

            noMarkers = 0;
            // paramètres de la requête
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("CID", cid));
            params.add(new BasicNameValuePair("accountID", accountID));
            params.add(new BasicNameValuePair("dateDebut", dateDepart));
            params.add(new BasicNameValuePair("dateFin", datearrivee));
            // Asks the server for events at least 25 seconds apart; this value is fixed, not taken
            // from a field.
            params.add(new BasicNameValuePair("minSecondsBetweenEvents", "25"));
            params.add(new BasicNameValuePair("firebase_id_token", token));
            params.add(new BasicNameValuePair("app_version", app_version));
            Date currentTime = Calendar.getInstance().getTime();
            System.out.println("Current time => " + currentTime);
            String formattedDate = new SimpleDateFormat("dd-MMM-yyyy").format(currentTime);
            Log.e("formattedDate", "" + formattedDate);
            Log.e("dateDebutt", "" + dateDepart);
            Log.e("dateFinn", "" + datearrivee);

            session.getServerName();
            JSONObject json = jParser.makeHttpRequest("https://" + serverType + "-app.tracking.example/mobile/get_archive_car.php", "GET", params);
            Log.i("the request reload", "" + json);
            try {
                // A missing "success" key throws JSONException, which skips straight to the catch
                // below and adds nothing.
                int success = json.getInt("success");
                if (success == 1) {

                    // positions found
                    // Getting Array of positions
                    archives = json.getJSONArray("archive");

                    // looping through All archives
                    for (int i = 0; i < archives.length(); i++) {
                        int cur = i;
                        // Float division is needed here, because integer cur / length would always
                        // give 0. With 4 records, the values are 0, 25, 50 and 75.
                        String progress = "" + (int) ((cur / (float) archives.length()) * 100);
                        publishProgress(progress);
                        JSONObject c = archives.getJSONObject(i);

                        // Storing each json item in variable
                        latitude = c.getString("latitude");
                        longitude = c.getString("longitude");

                        date = c.getString("date");
                        speedKPH = c.getDouble("speedKPH");
                        odometerKM = c.getInt("odometerKM");

                        satelliteCount = c.getInt("satelliteCount");
                        statuscode = c.getInt("statusCode");
                        heading = c.getDouble("heading");
                        // timestamp in seconds, "0" when missing
                        String timestamp = c.getString("timestamp");
                        String date2 = " ";
                        // The server sends "0" when there is no timestamp, so the map gets a blank
                        // date.
                        if (timestamp.equals("0")) {
                            date2 = " ";
                            Log.e(" timestamp0 ", "" + " ");
                        } else {
                            // Converts seconds to milliseconds before formatting, so 1700000000
                            // becomes 1700000000000.
                            long timestampL = Long.parseLong(timestamp) * 1000;
                            date2 = getDate(timestampL);
                            Log.e(" timestamp1 ", "" + date2);
                        }
                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put("latitude", latitude);
                        map.put("longitude", longitude);
                        map.put("date", date2);
                        map.put("speedKPH", Double.toString(speedKPH));
                        map.put("odometerKM", Integer.toString(odometerKM));
                        map.put("satelliteCount", Integer.toString(satelliteCount));
                        map.put("statusCode", Integer.toString(statuscode));
                        map.put("heading", Double.toString(heading));

                        // adding HashList to ArrayList
                        archiveList.add(map);
                    }
                    // The last published progress is below 100, so the bar is completed here after
                    // the loop ends.
                    dialog.setMax(100);
                    dialog.setProgress(100);

                } else {
                    // no markers found
                    Log.e("message", "rien");
                    noMarkers = 1;
                }

            } catch (JSONException e) {
                // Records added before a parse error stay in archiveList.
                e.printStackTrace();

            }

            return null;
        }


    }
}
