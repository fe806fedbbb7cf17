/*
 * Shows a chart of a device's stops in a WebView by loading a local HTML page and exposing Java
 * methods to its script under the name "Android". On create it requires a login, takes the
 * account, server and token from SessionManager and the device ID, name and app version from the
 * launching Intent, then starts LoadArchive. That task fetches the stop report from a host built
 * from the stored server name. It turns each stop's start and end times into JavaScript Date
 * expressions and adds them to archiveList, which the page reads through getData. Both sides lock
 * archiveList, because the task fills it on a worker thread while the page's calls arrive on
 * another thread.
 */
package com.welrorex.mobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welrorex.mobile.json.JSONParser;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowWebChartActivity extends BaseActivity {

    String cid, name, accountID, token, dateDepart, datearrivee, app_version, dateDebut, date1, date11, date2, date22, date3, date33, item1, item2, item3, shapeColor, zoneType, radius, geozone, idserver, serverType, title, date, timeStart, timeEnd, pastTime;
    SessionManager session;
    int num1, num2, num3, num4, num5, statuscode, statuscodee;
    /**
     * Each map holds "start" and "end" as JavaScript source strings such as "new
     * Date(0,0,0,8,6,0)". Access is guarded by synchronizing on the list itself.
     */
    ArrayList<HashMap<String, String>> archiveList;
    private static final String TAG_DEVICEID = "deviceID";
    private static final String TAG_ARCHIVE = "archive";
    private static final String TAG_REPOTSTART = "arretCar";
    private static final String TAG_LASTBATTERYLEVEL = "lastBatteryLevel";
    private static final String TAG_HEADING = "heading";
    private static final String TAG_CID = "cid";
    private static final String TAG_SIGNALSTRENGTH = "signalStrength";
    private static final String TAG_SATELLITE = "satelliteCount";
    private static final String TAG_ODOMETERKM = "odometerKM";
    private static final String TAG_SPEEDKPH = "speedKPH";
    private static final String TAG_NAME = "name";
    private static final String TAG_Date = "date";
    private static final String TAG_TIME_PAST = "pasttime";
    private static final String TAG_TIME_START = "timeStart";
    private static final String TAG_TIME_END = "timeEnd";
    private static final String TAG_LOGIN = "accountID";
    private static final String TAG_STATU = "statusCode";
    private static final String TAG_LATITUDE = "latitude";
    private static final String TAG_LONGITUDE = "longitude";
    public static final String TAG_FIREBASE_ID = "firebaseid";
    public static final String TAG_APP_VERSION = "app_version";
    private static final String TAG_SUCCESS = "success";
    JSONArray archives = null;
    JSONParser jParser = new JSONParser();
    WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webchartt);



        session = new SessionManager(getApplicationContext());


        /**
         * Call this function whenever you want to check user login
         * This will redirect user to LoginActivity if he is not
         * logged in
         * */
        if (session.checkLogin()) {
            // checkLogin has already started Login, so this screen closes before reading any
            // session data.
            finish();
            return;
        }

        HashMap<String, String> user = session.getUserDetails();
        if (session.isLoggedIn()) {
            // get user id from session

            accountID = user.get(SessionManager.KEY_ACCOUNTID);

        }

        // Both fields hold the stored server name, and the request builds its host from
        // serverType.
        idserver = user.get(SessionManager.KEY_SERVER);
        serverType = user.get(SessionManager.KEY_SERVER);
        // The token sent with the request is the value setpassword stored under KEY_FIREBASE_ID.
        token = user.get(SessionManager.KEY_FIREBASE_ID);

        Intent in = getIntent();
        cid = in.getStringExtra(TAG_CID);
        name = in.getStringExtra(TAG_NAME);
        app_version = in.getStringExtra(TAG_APP_VERSION);

        archiveList = new ArrayList<>();

        // Runs in the background, so the page can load and call getData before any stops are
        // added; it then gets an empty or partial array.
        new LoadArchive().execute();


        Intent i = getIntent();

        num1 = statuscode;
        Log.e("num1", "" + num1);

        // num2 through num5 all read the same statusCode extra, and each is 0 when the Intent
        // lacks it.
        num2 = i.getIntExtra(TAG_STATU, 0);


        num3 = i.getIntExtra(TAG_STATU, 0);


        num4 = i.getIntExtra(TAG_STATU, 0);

        num5 = i.getIntExtra(TAG_STATU, 0);

        webView = (WebView) findViewById(R.id.web);
        // Registered before loadUrl, since injected objects only appear in pages loaded after the
        // call.
        webView.addJavascriptInterface(new WebAppInterface(), "Android");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.loadUrl("file:///android_asset/chart.html");
    }



    private class WebAppInterface {

        @JavascriptInterface
        public String getChartTitle() {
            return name;
        }
        @JavascriptInterface
        public  String getData(){
            // Turns the list of maps into a JSON array of objects, for example [{"start":"new
            // Date(0,0,0,8,6,0)","end":"new Date(0,0,0,8,8,0)"}]. The Date expressions stay
            // strings inside the JSON.
            synchronized (archiveList) {
                JSONArray jsonArray = new JSONArray(archiveList);
                return String.valueOf(jsonArray);
            }
        }
        @JavascriptInterface
        public void getJSONTData(String json) {
            try {
                new JSONObject(json);
            }
            catch (Exception ex) {
            }
        }


        @JavascriptInterface
        public  String getData1(){
            // Fixed rows in the same label, start and end Date form that LoadArchive builds for
            // its stops.
            String str = "[ ['test', new Date(0,0,0,4,9,0),new Date(0,0,0,6,59,0)], ['test', new Date(0,0,0,8,6,0),new Date(0,0,0,8,8,0)], ['test', new Date(0,0,0,9,2,0),new Date(0,0,0,10,19,0)]]";
            return str;
        }
        /**
         * This and the other date and item getters return constants rather than values from the
         * report.
         */
        @JavascriptInterface
        public String  getDate1() {return  "2002/07/25";}
        @JavascriptInterface
        public String  getDate11() {return  "2007/07/25";}
        @JavascriptInterface
        public String  getDate2() {return  "2007/07/25";}

        @JavascriptInterface
        public String  getDate22() {return  "2012/07/25";}

        @JavascriptInterface
        public String  getDate3() {return  "2012/07/25";}

        @JavascriptInterface
        public String  getDate33() {return  "2017/07/25";}

        @JavascriptInterface
        public String getItem1() {
            return "item1";
        }

        @JavascriptInterface
        public String getItem2() {
            return "item2";
        }

        @JavascriptInterface
        public String getItem3() {
            return "item3";
        }
    }




    /**
     * Joins the strings with commas inside brackets without quoting them, so {"a","b"} becomes
     * [a,b] and an empty array gives [].
     */
    private String a1dToJson(String[] a1d) {
        StringBuffer buf = new StringBuffer();
        buf.append("[");
        for (int i = 0; i < a1d.length; i++) {
            String item = a1d[i];
            if (i > 0) {
                buf.append(",");
            }
            buf.append(item);
        }
        buf.append("]");

        String returnValue = buf.toString();
        return returnValue;
    }

    class LoadArchive extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Sends deviceID, accountID, firebase_id_token and app_version as GET parameters. It
         * returns null, and its only result is what it adds to archiveList.
         */
        @Override
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();

            params.add(new BasicNameValuePair(TAG_DEVICEID, cid));
            params.add(new BasicNameValuePair(TAG_LOGIN, accountID));
            params.add(new BasicNameValuePair("firebase_id_token", token));

            params.add(new BasicNameValuePair(TAG_APP_VERSION, app_version));

            Log.e("dateDebut", ""+dateDebut);

            Log.e("dateFin", ""+datearrivee);

            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest("https://" + serverType + "-app.fleet.example/mobileapi/get_report_arret.php", "GET", params);

            // Check your log cat for JSON reponse
            Log.i("the request", "" + json);

            try {
                // getInt throws JSONException when "success" is missing; that and time parse
                // errors are caught below, ending the loop with the stops already added.
                int success = json.getInt(TAG_SUCCESS);

                JSONObject jsonObject = null;

                SimpleDateFormat formatteur = null;
                if (success == 1) {

                    // stops found
                    // Getting Array of stops
                    archives = json.getJSONArray(TAG_REPOTSTART);

                    // looping through all stops

                    for (int x = 0; x < archives.length(); x++) {

                        jsonObject = archives.getJSONObject(x);

                        // Storing each JSON item in variable
                        date = jsonObject.getString(TAG_Date);
                        timeStart = jsonObject.getString(TAG_TIME_START);
                        timeEnd = jsonObject.getString(TAG_TIME_END);
                        pastTime = jsonObject.getString(TAG_TIME_PAST);

                        Time.valueOf(timeEnd);


                        // Parses only hours and minutes, so "08:06" gives hour 8 and minute 6, and
                        // seconds are always 0. Any text after the minutes, such as ":30", is
                        // ignored by parse.
                        formatteur = new SimpleDateFormat("HH:mm");

                        Date dateStart = formatteur.parse(timeStart);
                        int iHeuresStart = dateStart.getHours();
                        int iMinutesStart = dateStart.getMinutes();
                        int iSecondeStart = dateStart.getSeconds();

                        Date dateEnd = formatteur.parse(timeEnd);
                        int iHeuresEnd = dateEnd.getHours();
                        int iMinutesEnd = dateEnd.getMinutes();
                        int iSecondeEnd = dateEnd.getSeconds();


                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<>();

                        // A JavaScript Date with month 0 and day 0 rolls back to the last day of
                        // the previous month, but every entry shares that base, so only the time
                        // of day separates them: 08:06 becomes "new Date(0,0,0,8,6,0)".
                        String jsDateStart = "new Date(0,0,0," + iHeuresStart + "," + iMinutesStart + "," + iSecondeStart + ")";
                        String jsDateEnd = "new Date(0,0,0," + iHeuresEnd + "," + iMinutesEnd + "," + iSecondeEnd + ")";

                        timeEnd.replace(":", ",");
                        timeStart.replace(":", ",");

                        map.put("start", jsDateStart);
                        map.put("end", jsDateEnd);
                        // adding HashList to ArrayList
                        synchronized (archiveList) {
                            // Each map is added under the lock so that a getData call at the same
                            // time sees a consistent list.
                            archiveList.add(map);
                        }


                    }
                    JSONArray jsArray = new JSONArray(archiveList);
                    Log.e("archiveList", ""+archiveList);
                    Log.e("jsArray", ""+jsArray);


                } else {
                    // no stops found

                    Log.e("message", "rien");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }


            return null;
        }

    }

}
