/*
 * Shows the account's vehicles in a searchable list and opens ReportGeozone for the tapped one.
 * onCreateView reads the session, creates an empty carsList and starts LoadAllCars. That task
 * fetches cars from the server, retrying without the userID when "success" is 0, and adds a second
 * feed when the session's server is "gps". It builds one string map per car in carsList. On
 * completion it binds an AdaptercarReport to the list and starts DownloaderTask3 with the same
 * list and adapter. Search text filters adapterCar, which is only assigned once loading completes.
 */
package com.welrorex.mobile;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welrorex.mobile.adapter.AdaptercarReport;
import com.welrorex.mobile.json.JSONArrayParser;
import com.welrorex.mobile.json.JSONParser;
import com.welrorex.mobile.reports.ReportGeozone;
import com.welrorex.mobile.reports.ReservoirValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentGeozone extends Fragment {

    private MenuItem refreshMenuItem;
    SessionManager session;

    /**
     * These keys name fields in the server's JSON and are also the keys of each row map handed to
     * the adapter; TAG_LOGIN doubles as the request parameter name.
     */
    public static final String TAG_LATITUDE = "latitude";
    public static final String TAG_LONGITUDE = "longitude";
    public static final String TAG_SUCCESS = "success";
    public static final String TAG_NAME = "name";
    public static final String TAG_CID = "cid";
    public static final String TAG_LOGIN = "accountID";

    public static final String TAG_IMEI = "imeiNumber";
    public static final String TAG_DEVICECODE = "deviceCode";
    public static final String TAG_SIMPHONENUMBER = "simPhoneNumber";
    public static final String TAG_STATU = "statusCode";
    public static final String TAG_ODOMETERKM = "odometerKM";
    public static final String TAG_SPEEDKPH = "speedKPH";
    public static final String TAG_CONSOMNORMAL = "normal";
    public static final String TAG_TIMESTAMP = "timestamp";
    private static final String TAG_DATE = "date";
    public static final String TAG_CARS = "cars";

    /**
     * Used only when the session's server is "gps". Both URLs are queried with the same API key
     * parameter, and their answers are paired by key.
     */
    private static String url_all_cars3 = "https://gps.tracking-host.example/mw/fleet/hello";
    private static String url_all_cars3Name = "https://gps.tracking-host.example/mw/gps";

    /**
     * Filled by LoadAllCars off the UI thread, then passed as the same instance to
     * AdaptercarReport and DownloaderTask3, so all three work on the same row maps.
     */
    ArrayList<HashMap<String, String>> carsList;

    JSONParser jParser = new JSONParser();


    JSONArray cars = null;
    ListView lv;

    /**
     * name holds the name of the last tapped row and is forwarded to ReportGeozone.
     */
    String p, name;
    /**
     * Filled from the session only when it reports a login; otherwise they stay null and are sent
     * as such in the requests.
     */
    String accountID, userID, app_version, simNumber, imei, devicecode, token, serverType;
    private String urlReverse;
    private ProgressDialog pDialog;
    EditText inputSearch;
    SimpleAdapter adapter;
    AdaptercarReport adapterCar;
    public ArrayList<ArrayList<ReservoirValue>> carsListReservoirGraph;


    int textlength = 0;
    JSONArrayParser jParserArray = new JSONArrayParser();

    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    private static final int PERMISSION_SEND_SMS=1;

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without this, onCreateOptionsMenu is not called and the search box never appears.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_fragmentistcars, container, false);
        session = new SessionManager(getActivity().getApplicationContext());
        // When checkLogin returns true, the host activity is finished and the bare view is
        // returned, so no load is started and no list listener is set.
        if(session.checkLogin()) {
            getActivity().finish();
            return rootView;
        }

        // get user data from session
        HashMap<String, String> user = session.getUserDetails();
        if(session.isLoggedIn()) {
            accountID = user.get("accountID");
            userID = user.get("userID");
            serverType = user.get("server");
            token = user.get("firebaseid");
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Falls back to 243 when no "app_version" preference is stored; it is sent to the server
        // as text.
        app_version = String.valueOf(prefs.getInt("app_version",243));
        session.getServerName();
        urlReverse ="https://"+serverType+"-app.tracking-host.example/mobileApi/reverse.php";
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both lists are created here before LoadAllCars starts, because the task appends to
        // carsList.
        carsList = new ArrayList<HashMap<String, String>>();
        carsListReservoirGraph = new ArrayList<ArrayList<ReservoirValue>>();

        // lv is assigned just below. onPostExecute uses it only after this method returns, because
        // it runs on the UI thread.
        new LoadAllCars().execute();
        lv = (ListView) rootView.findViewById(R.id.listcar);
        lv.setDivider(null);
        lv.setTextFilterEnabled(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The cid and name are read from the clicked row's views, not from carsList by
                // position. The values therefore match what is shown even when a search filter has
                // reordered or shortened the list.
                TextView cid = ((TextView) view.findViewById(R.id.cid));

                String cidValue = cid.getText().toString();

                TextView name_carSec = ((TextView) view.findViewById(R.id.name));

                FragmentGeozone.this.name = name_carSec.getText().toString();

                Intent localIntent = new Intent(getActivity()
                        .getApplicationContext(), ReportGeozone.class);

                localIntent.putExtra("deviceID", cidValue);
                localIntent.putExtra("name", FragmentGeozone.this.name);
                localIntent.putExtra("accountID",FragmentGeozone.this.accountID);
                Log.d("name", "" + FragmentGeozone.this.name);
                // Request code 100 identifies this launch when a result comes back.
                startActivityForResult(localIntent, 100);

            }
        });


        return rootView;

    }


    @Override

    public void onCreateOptionsMenu(Menu menu,

                                    MenuInflater inflater) {

        // The menu must be inflated first, so that preparefutureSearch_car can find
        // R.id.action_search in it.
        inflater.inflate(R.menu.list_car_command, menu);
        preparefutureSearch_car(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    private void preparefutureSearch_car(Menu menu) {

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        final MenuItem searchItem = menu.findItem(R.id.action_search);

        // The search view comes from the action_search item's action view; its listener drives the
        // list filter.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {

            // Submitting is swallowed: returning true stops default handling, and filtering has
            // already happened on each text change.
            @Override
            public boolean onQueryTextSubmit(String query) {return true;}

            @Override
            public boolean onQueryTextChange(String newText) {

                // Every keystroke refilters adapterCar, so the visible rows always follow the
                // current query text.
                adapterCar.getFilter().filter(newText);
                return true;
            }
        });
    }

    @Override


    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Pressing Home restarts the host activity of FragmentGeozone.
                Intent intent = new Intent(getActivity(), getActivity().getClass());
                // In the default launch mode, FLAG_ACTIVITY_CLEAR_TOP finishes the activities
                // above an existing instance of that class in the task and recreates it to take
                // the intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            // Handled by the search action view itself, so nothing more is done here.
            case R.id.action_search:
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }


    }
    /**
     * Formats milliseconds since the epoch in the device's default time zone. For example, a
     * server timestamp of 86400 seconds becomes 86400000 ms, which is "02-01-1970 00:00:00" in
     * UTC. If formatting throws, "xx" is returned.
     */
    private String getDate(long time) {
        try {
            SimpleDateFormat youFutureFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            return youFutureFormat.format(new Date(time));
        } catch (Exception e) {
        }
        return "xx";
    }

    @Override
    public void onDestroyView() {
        // A still-showing loading dialog is closed when the view goes away, so it does not outlive
        // the window it was shown in.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Loads the car rows off the UI thread and then builds the list adapter. onPreExecute shows a
     * blocking dialog, doInBackground fills carsList, and onPostExecute hides the dialog and binds
     * the list.
     */
    class LoadAllCars extends AsyncTask<String, String, String> {

        @Override

        protected void onPreExecute() {

            super.onPreExecute();

            // The dialog cannot be cancelled by the user; only onPostExecute or onDestroyView
            // closes it.
            pDialog = new ProgressDialog(getActivity());

            String message = FragmentGeozone.this.getResources().getString(R.string.chargement);

            pDialog.setMessage(message);

            pDialog.setIndeterminate(false);

            pDialog.setCancelable(false);

            pDialog.show();
        }


        /**
         * Up to four requests are made in sequence: the main car list, an optional retry, and, on
         * "gps" servers, the two feed URLs. Every row goes into carsList, and the return value is
         * unused.
         */
        @Override

        protected String doInBackground(String... args) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(TAG_LOGIN, accountID));
            params.add(new BasicNameValuePair("userID", userID));
            params.add(new BasicNameValuePair("firebase_id_token", token));
            params.add(new BasicNameValuePair("app_version", app_version));
            // Read now, but only used after the main fetch to decide whether the "gps" feeds are
            // also loaded.
            HashMap<String, String> server = session.getServerName();

            // The host part comes from the session's server type, the same one used to build
            // urlReverse.
            String urlGeo = ("https://"+serverType+"-app.tracking-host.example/mobileApi/get_all_cars2.php");
            JSONObject json = jParser.makeHttpRequest(urlGeo, "GET", params);

            try {

                    // Checking for SUCCESS TAG

                    int success = json.getInt(TAG_SUCCESS);

                    // Only success 1 is taken as a normal answer. A 0 triggers the retry below,
                    // and any other value adds no rows from this endpoint.
                    if (success == 1) {
                        // get Array of car

                        cars = json.getJSONArray(TAG_CARS);

                        // looping through All cars

                        for (int i = 0; i < cars.length(); i++) {

                            JSONObject c = cars.getJSONObject(i);

                            // Storing each json item in variables

                            String id = c.getString(TAG_CID);
                            String name = c.getString(TAG_NAME);
                            String simPhone = c.getString(TAG_SIMPHONENUMBER);

                            String statut = c.getString(TAG_STATU);
                            String odometerkm = c.getString(TAG_ODOMETERKM);
                            String lat = c.getString(TAG_LATITUDE);
                            String lon = c.getString(TAG_LONGITUDE);
                            String imei = c.getString(TAG_IMEI);
                            String deviceCode = c.getString(TAG_DEVICECODE);
                            String timestamp = c.getString(TAG_TIMESTAMP);
                            String date = c.getString(TAG_DATE);
                            // A timestamp of "0" gives a blank date instead of 01-01-1970. Any
                            // other value is taken as seconds and turned into milliseconds for
                            // getDate. In both cases the server's own "date" field is overwritten.
                            if (timestamp.equals("0")) {
                                Log.e(" timestamp0 ", "" + " ");
                                date = " ";
                            }
                            else {
                                long lngTimestamp = Long.parseLong(timestamp);
                                date = getDate(lngTimestamp * 1000);
                                Log.e(" timestamp1 ", "" + date);
                            }

                            // The cast truncates, so "12345.8" becomes "12345 km".
                            String odometerkmFormat = (int) Double.parseDouble(odometerkm) + " km";

                            // creating new HashMap

                            HashMap<String, String> map = new HashMap<String, String>();
                            // Status codes are matched as exact strings. The codes in the first
                            // test show "En marche" and those in the second show "Moteur arrêté";
                            // any other code, including unknown ones, shows "En park".
                            if(statut.equals("61713") || statut.equals("61714") || statut.equals("62496") || statut.equals("61968") || statut.equals("62000") || statut.equals("61971") || statut.equals("62003"))
                            {
                                map.put(TAG_STATU, "En marche");
                            }
                            else if(statut.equals("61472") || statut.equals("61715") || statut.equals("62528"))
                            {
                                map.put(TAG_STATU, "Moteur arrêté");
                            }else{
                                map.put(TAG_STATU, "En park");
                            }
                            map.put(TAG_CID, id);
                            map.put(TAG_NAME, name);
                            map.put(TAG_SIMPHONENUMBER, simPhone);

                            map.put(TAG_ODOMETERKM, odometerkmFormat);
                            map.put(TAG_LATITUDE, lat);
                            map.put(TAG_LONGITUDE, lon);
                            map.put(TAG_DATE, date);
                            // "..." is the placeholder for the "adresse" key, the key that
                            // DownloaderTask5 fills with a matched address.
                            map.put("adresse", "...");
                            // Every row from this endpoint is marked "true"; the value does not
                            // depend on the car's data.
                            map.put(TAG_CONSOMNORMAL, "true");
                            map.put(TAG_IMEI, imei);
                            map.put(TAG_DEVICECODE, deviceCode);
                            map.put(TAG_TIMESTAMP, timestamp);

                            // adding HashList to ArrayList

                            carsList.add(map);

                        }

                    } else if (success == 0) {

                        // retry without userID
                        List<NameValuePair> params1 = new ArrayList<NameValuePair>();
                        params1.add(new BasicNameValuePair(TAG_LOGIN, accountID));
                        params1.add(new BasicNameValuePair("userID", ""));
                        params1.add(new BasicNameValuePair("firebase_id_token", token));
                        params1.add(new BasicNameValuePair("app_version", app_version));

                        String urlGeo1 = ("https://"+serverType+"-app.tracking-host.example/mobileApi/get_all_cars2.php");
                        // The retry sends the same request with an empty userID. Its own "success"
                        // field is not checked, and rows come straight from its "cars" array.
                        JSONObject json1 = jParser.makeHttpRequest(urlGeo1, "GET", params1);

                            // A null response adds no rows. A response without "cars" throws a
                            // JSONException, which the catch below handles.
                            cars = json1 == null ? new JSONArray() : json1.getJSONArray(TAG_CARS);

                            // looping through All cars

                            for (int i = 0; i < cars.length(); i++) {

                                // Rows are built exactly as in the first branch, so any change to
                                // the mapping has to be made in both places.
                                JSONObject c = cars.getJSONObject(i);

                                // Storing each json item in variables

                                String id = c.getString(TAG_CID);
                                String name = c.getString(TAG_NAME);
                                String simPhone = c.getString(TAG_SIMPHONENUMBER);

                                String statut = c.getString(TAG_STATU);
                                String odometerkm = c.getString(TAG_ODOMETERKM);
                                String lat = c.getString(TAG_LATITUDE);
                                String lon = c.getString(TAG_LONGITUDE);
                                String imei = c.getString(TAG_IMEI);
                                String deviceCode = c.getString(TAG_DEVICECODE);
                                String timestamp = c.getString(TAG_TIMESTAMP);
                                String date = c.getString(TAG_DATE);
                                if (timestamp.equals("0")) {
                                    Log.e(" timestamp0 ", "" + " ");
                                    date = " ";
                                }
                                else {
                                    long lngTimestamp = Long.parseLong(timestamp);
                                    date = getDate(lngTimestamp * 1000);
                                    Log.e(" timestamp1 ", "" + date);
                                }

                                String odometerkmFormat = (int) Double.parseDouble(odometerkm) + " km";

                                // creating new HashMap

                                HashMap<String, String> map = new HashMap<String, String>();
                                if(statut.equals("61713") || statut.equals("61714") || statut.equals("62496") || statut.equals("61968") || statut.equals("62000") || statut.equals("61971") || statut.equals("62003"))
                                {
                                    map.put(TAG_STATU, "En marche");
                                }
                                else if(statut.equals("61472") || statut.equals("61715") || statut.equals("62528"))
                                {
                                    map.put(TAG_STATU, "Moteur arrêté");
                                }else{
                                    map.put(TAG_STATU, "En park");
                                }
                                map.put(TAG_CID, id);
                                map.put(TAG_NAME, name);
                                map.put(TAG_SIMPHONENUMBER, simPhone);

                                map.put(TAG_ODOMETERKM, odometerkmFormat);
                                map.put(TAG_LATITUDE, lat);
                                map.put(TAG_LONGITUDE, lon);
                                map.put(TAG_DATE, date);
                                map.put("adresse", "...");
                                map.put(TAG_CONSOMNORMAL, "true");
                                map.put(TAG_IMEI, imei);
                                map.put(TAG_DEVICECODE, deviceCode);
                                map.put(TAG_TIMESTAMP, timestamp);

                                carsList.add(map);
                            }

                    } else {
                        // no cars found
                        Log.i("Message :", "rien");

                    }

            } catch (JSONException e) {

                // A JSONException stops the remaining entries, but rows already added stay. The
                // "gps" step below still runs, because it comes after this catch.
                Log.i("Message :", "rien");

            }

            // This runs whatever the main fetch returned, and its rows are appended after the main
            // rows in the same carsList.
            if(server.get("server").equals("gps")) {

                //////////////////////////////////// gps ////////////////////////////////////////

                HashMap<String, String> apikey = session.getAPIKey();
                // The stored API key is sent as the "key" parameter to both feed URLs.
                String name_apikey = apikey.get("apikey");

                List<NameValuePair> params2 = new ArrayList<NameValuePair>();
                params2.add(new BasicNameValuePair("key", name_apikey));

                // getting JSON string from URL
                JSONObject json2 = jParser.makeHttpRequest(url_all_cars3, "GET", params2);
                JSONObject json_name = jParser.makeHttpRequest(url_all_cars3Name, "GET", params2);

                // ////////////////// get gps data ///////////////////////////////

                try {

                    // Each key of the position feed is looked up in the name feed. If a key is
                    // missing there, getJSONObject throws and the loop stops, keeping the rows
                    // built so far.
                    Iterator<?> keys2 = json2.keys();

                    while (keys2.hasNext()) {
                        String key = (String) keys2.next();

                        JSONObject c = json2.getJSONObject(key);
                        JSONObject c_name = json_name.getJSONObject(key);

                        String id = c.getString("gps_id");
                        String name = c_name.getString("gps_alias");
                        String simPhone = c_name.getString("tel");
                        // Drops the first two and last two characters of "tel", then adds "+". A
                        // value shorter than four characters is kept as it is.
                        if (simPhone.length() >= 4) {
                            // An exactly four-character value such as "abcd" becomes just "+",
                            // because substring(2, 2) is empty.
                            simPhone = simPhone.substring(2, simPhone.length() - 2);
                            simPhone = "+" + simPhone;
                        }

                        String statut = c.getString("ENGINESTAT");
                        String lat = c.getString("LAT");
                        String lon = c.getString("LON");

                        // These feeds give no odometer, so "..." is shown instead.
                        String odometerkmFormat = "...";

                        // creating new HashMap

                        HashMap<String, String> map = new HashMap<String, String>();

                        // Only "1" and "0" set a status. Any other ENGINESTAT value leaves the
                        // status key out of the map, unlike main rows, which fall back to "En
                        // park". These rows also have no date, timestamp, imei or device code
                        // keys.
                        if (statut.equals("1")) {

                            map.put(TAG_STATU, "En marche");
                        } else if (statut.equals("0")) {

                            map.put(TAG_STATU, "Moteur arrêté");
                        }
                        map.put(TAG_CID, id);
                        map.put(TAG_NAME, name);
                        map.put(TAG_SIMPHONENUMBER, simPhone);
                        map.put(TAG_ODOMETERKM, odometerkmFormat);
                        map.put(TAG_LATITUDE, lat);
                        map.put(TAG_LONGITUDE, lon);
                        // Feed rows start with an empty address rather than the "..." placeholder
                        // used for main rows.
                        map.put("adresse", "");
                        map.put(TAG_CONSOMNORMAL, "true");

                        // adding HashList to ArrayList

                        carsList.add(map);


                    }

                } catch (JSONException e) {

                    Log.i("Message :", "rien");

                }
            }

            return null;
        }

        /**
         * If the fragment is no longer attached, the method returns before dismissing the dialog
         * or touching the list, title or session.
         */
        @Override

        protected void onPostExecute(String file_url) {

            // dismiss the dialog after getting all cars

            if (getActivity() == null) return;
            pDialog.dismiss();

            // onPostExecute already runs on the UI thread, so runOnUiThread executes this Runnable
            // at once. The adapter is therefore set before the title below is changed.
            getActivity().runOnUiThread(new Runnable() {

                // The adapter is built over carsList itself and then passed to DownloaderTask3.
                // Rows that task changes show up after it notifies the adapter.
                public void run() {
                    // creating a new adapter for the listview

                    adapterCar = new AdaptercarReport(getActivity(),
                            carsList, getActivity().getApplicationContext());

                    // updating listview

                    lv.setAdapter(adapterCar);

                    // get address car

                    DownloaderTask3 task = new DownloaderTask3(getActivity(),
                            carsList, adapterCar, accountID, urlReverse);
                    // DownloaderTask3 gets the same list and adapter, plus urlReverse built from
                    // the session's server type.
                    task.execute();

                }

            });

            // The count includes rows from both the main endpoint and the "gps" feeds; with 12
            // rows, the title becomes the text_cars string followed by " (12)".
            Log.i("longeur : ", "" + carsList.size());
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.text_cars)+" ("+carsList.size()+")");

            session.getServerName();
        }
    }

}
