/*
 * Loads the signed-in account's vehicles from a server in the background, shows them in a
 * searchable list, and opens a per-vehicle speed report when a row is tapped. onCreateView reads
 * the session, builds the request settings, starts LoadAllCars and wires the row click.
 * LoadAllCars turns each JSON vehicle record into a string map appended to the shared carsList,
 * and merges a second pair of responses when the session server is "gps". onPostExecute then wraps
 * carsList in AdapterReportvitesse on the UI thread and hands both to DownloaderTask5. The search
 * box filters through that adapter, which is only assigned once loading has finished.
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

import com.welrorex.mobile.adapter.AdapterReportvitesse;
import com.welrorex.mobile.json.JSONArrayParser;
import com.welrorex.mobile.json.JSONParser;
import com.welrorex.mobile.reports.ReportVitesseByCar;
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

public class FragmentListCarVitesse extends Fragment {


    /**
     * The TAG_ constants serve twice: as keys read from the server's JSON records and as keys of
     * the per-row maps placed in carsList.
     */
    public static final String TAG_DEVICECODE = "deviceCode";
    public static final String TAG_IMEI = "imeiNumber";
    public static final String TAG_SUCCESS = "success";
    public static final String TAG_CARS = "cars";
    public static final String TAG_CID = "cid";
    public static final String TAG_NAME = "name";
    public static final String TAG_ODOMETERKM = "odometerKM";
    public static final String TAG_SIMPHONENUMBER = "simPhoneNumber";
    public static final String TAG_STATU = "statusCode";
    public static final String TAG_LATITUDE = "latitude";
    public static final String TAG_LONGITUDE = "longitude";
    public static final String TAG_TIMESTAMP = "timestamp";
    public static final String TAG_LOGIN = "accountID";
    private static final String TAG_DATE = "date";
    public static final String TAG_SPEEDKPH = "speedKPH";
    public static final String TAG_CONSOMNORMAL = "normal";
    private static final int PERMISSION_SEND_SMS = 1;
    ListView lv;

    SessionManager session;
    JSONParser jParser = new JSONParser();
    JSONArrayParser jParserArray = new JSONArrayParser();
    String accountID;
    private ProgressDialog pDialog;
    SimpleAdapter adapter;

    String p;
    String devicecode;
    String imei;
    String userID;
    String serverType;
    String token;
    /**
     * Holds the array parsed most recently in doInBackground; it is reassigned on the background
     * thread.
     */
    JSONArray cars = null;
    private MenuItem refreshMenuItem;
    String name;
  AdapterReportvitesse adapterCar;
    /**
     * Filled by LoadAllCars on the background thread and read on the UI thread only after
     * onPostExecute; the same list instance is shared with AdapterReportvitesse and
     * DownloaderTask5.
     */
    ArrayList<HashMap<String, String>> carsList;
    public ArrayList<ArrayList<ReservoirValue>> carsListReservoirGraph;

    /**
     * Queried only when the session's server is "gps"; it returns objects keyed by vehicle id, and
     * its keys drive the merge with url_all_cars3Name.
     */
    private static String url_all_cars3 = "https://gps.fleet-tracker.example/mw/fleet/hello";

    /**
     * Looked up with the same keys as url_all_cars3 to get each vehicle's alias and phone number.
     */
    private static String url_all_cars3Name = "https://gps.fleet-tracker.example/mw/gps";
    String simNumber;
    EditText inputSearch;

    private String urlReverse;
    String app_version;
    int textlength = 0;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        View rootview = inflater.inflate(R.layout.fragment_fragment_list_car_vitesse, container, false);

        // When checkLogin reports true, the early return leaves the list with no adapter and no
        // load started.
        session = new SessionManager(getActivity().getApplicationContext());

        // checkLogin returning true closes the host activity and skips the rest of setup.
        if (session.checkLogin()) {
            getActivity().finish();
            return rootview;
        }
        HashMap<String, String> user = session.getUserDetails();

        // When the session is not logged in, accountID, userID, serverType and token stay null but
        // are still sent as request parameters later.
        if (session.isLoggedIn()) {
            accountID = user.get(TAG_LOGIN);
            userID = user.get("userID");
            serverType = user.get("server");
            token = user.get("firebaseid");
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Uses 243 when no "app_version" preference is stored; it is kept as a String because it
        // is sent as a request parameter.
        app_version = String.valueOf( pref.getInt("app_version", 243));
        session.getServerName();
        // The host name is built by adding "-app" to serverType, so the reverse-lookup endpoint
        // follows the session's server; it is passed to DownloaderTask5.
        urlReverse = "https://"+serverType+"-app.fleet-tracker.example/welrorexMobile/reverse.php";

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both lists must exist before the task starts, because doInBackground appends to
        // carsList.
        carsList = new ArrayList<HashMap<String, String>>();
        carsListReservoirGraph = new ArrayList<ArrayList<ReservoirValue>>();

        // The task starts before lv is looked up, but lv is only used in onPostExecute, which runs
        // on the main thread after onCreateView has returned.
        new LoadAllCars().execute();


        lv = (ListView) rootview.findViewById(R.id.listcar);
        lv.setDivider(null);
        lv.setTextFilterEnabled(true);

        // Ajout du listener sur listview
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The id and name come from the tapped row's views rather than from carsList by
                // position, so the right vehicle is opened even when the list is filtered.
                String cid = ((TextView) view.findViewById(R.id.cid)).getText().toString();
                name = ((TextView) view.findViewById(R.id.name)).getText().toString();

                //activité de destinnation
                Intent in = new Intent(getActivity().getApplicationContext(), ReportVitesseByCar.class);
                // envoyer les donnée
                in.putExtra("deviceID", cid);
                // ReportVitesseByCar receives the vehicle id under "deviceID", plus its display
                // name and the account id; the activity is started with request code 100.
                in.putExtra(TAG_NAME, name);
                in.putExtra(TAG_LOGIN, accountID);
                Log.d("name", name + "");
                //lancer la deuxiem activité
                startActivityForResult(in, 100);
            }



        });

        return rootview;
    }




    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // setHasOptionsMenu(true) in onCreateView is what makes the host call this method.
        inflater.inflate(R.menu.list_car_command, menu);
        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

// Get the SearchView
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search item's action view is cast to the AppCompat SearchView, so the menu resource
        // must declare that class as its action view.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);


// Set listeners for SearchView
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Submitting does nothing more, because filtering already happens on every
                // keystroke in onQueryTextChange.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering is delegated to the Filter of adapterCar, which is assigned in
                // onPostExecute.
                adapterCar.getFilter().filter(newText);
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing HistoryCommand in the task and
                // finishes the activities above it instead of stacking a new copy.
                Intent intent = new Intent(getActivity(), HistoryCommand.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;

        case R.id.action_search: {
            // Consumed here so the item only expands its SearchView.
            return true;
        }
        default:
        return super.onOptionsItemSelected(item);
    }


}

/**
 * Takes milliseconds since the epoch, not seconds, and formats them in the device's default time
 * zone; for example, 1000 gives "01-01-1970 00:00:01" when that zone is UTC.
 */
private String getDate(long dateLong){
        String  dateString;
        try{

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date netDate = (new Date(dateLong));



        dateString =  sdf.format(netDate);


            return dateString;

        } catch(Exception ex){

            // Any failure while formatting yields the literal "xx" instead of throwing into the
            // loading loop.
            return "xx";
        }

}


    @Override
    public void onDestroyView() {
        // Dismissing here keeps the progress dialog from outliving the fragment's view when the
        // view is destroyed while loading is still running.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroyView();
    }

    class LoadAllCars extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so the screen stays blocked until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(getActivity());
            String loading = getResources().getString(R.string.chargementtt);
            pDialog.setMessage(loading);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The first request identifies the caller by account, user, token and app version.
            params.add(new BasicNameValuePair("accountID", accountID));
            params.add(new BasicNameValuePair("userID", userID));
            params.add(new BasicNameValuePair("firebase_id_token", token));
            params.add(new BasicNameValuePair("app_version", app_version));
            HashMap<String, String> server = session.getServerName();

            String url_all_cars = "https://"+serverType+"-app.fleet-tracker.example/welrorexMobile/get_all_cars2.php";
            // Both requests to this endpoint use GET, with the parameters built above.
            JSONObject json = jParser.makeHttpRequest(
                    url_all_cars, "GET", params);

            // Checking for SUCCESS TAG
            int success = 0;

            try {
                // A success value of 1 parses the list, 0 triggers a retry without a user id, and
                // any other value only logs.
                success = json.getInt(TAG_SUCCESS);
                if (success == 1) {

                    cars = json.getJSONArray(TAG_CARS);

                    // A record that lacks any key read below throws JSONException, which ends the
                    // whole loop; records already added stay in carsList.
                    for (int i = 0; i < cars.length(); i++) {
                        JSONObject c = cars.getJSONObject(i);

                        String cid = c.getString(TAG_CID);
                        String name = c.getString(TAG_NAME);
                        String simPhoneNumber = c.getString(TAG_SIMPHONENUMBER);
                        String statutcar = c.getString(TAG_STATU);
                        String odometerKM = c.getString(TAG_ODOMETERKM);
                        String latitude = c.getString(TAG_LATITUDE);
                        String longitude = c.getString(TAG_LONGITUDE);
                        String imei = c.getString(TAG_IMEI);
                        String devicecode = c.getString(TAG_DEVICECODE);

                        String timestamp = c.getString(TAG_TIMESTAMP) ;
                        // The value is discarded, but the call still throws when the record has no
                        // "date" key.
                        c.getString(TAG_DATE) ;


                        // The odometer string is parsed as a double and the cast truncates toward
                        // zero, so "12345.9" becomes "12345 km".
                        String odometerKMAdd = (int) Double.parseDouble(odometerKM) +" km";
                        String date2;
                        // A timestamp of "0" gets a blank date, so rows with no time do not show
                        // 1970.
                        if (timestamp.equals("0")){

                            date2 = " ";
                            Log.e(" timestamp0 ", "" + " ");
                        }

                        else {
                            long timestempLong = Long.parseLong(timestamp);
                            // Timestamps arrive in seconds and getDate expects milliseconds; for
                            // example, "1500000000" is passed as 1500000000000.
                            date2 = getDate(timestempLong*1000);
                            Log.e(" timestamp1 ", "" + date2);
                        }


                        // Seven listed status codes get "En marche", three others get "Moteur
                        // arrété", and every other code, including unknown ones, falls through to
                        // "En park".
                        HashMap<String, String> map = new HashMap<String, String>();

                        // map the device status code to a display label
                        if (statutcar.equals("61713") || statutcar.equals("61714") || statutcar.equals("62496")
                                || statutcar.equals("61968") || statutcar.equals("62000") || statutcar.equals("61971") || statutcar.equals("62003")) {
                            map.put(TAG_STATU, "En marche");

                                  }


                        else if (statutcar.equals("61472") || statutcar.equals("61715") || statutcar.equals("62528"))
                        {
                            map.put(TAG_STATU, "Moteur arrété");
                        }
                        else map.put(TAG_STATU, "En park");

                        map.put(TAG_CID, cid);
                        map.put(TAG_NAME, name);
                        map.put(TAG_SIMPHONENUMBER, simPhoneNumber);
                        map.put(TAG_ODOMETERKM, odometerKMAdd);
                        map.put(TAG_LATITUDE, latitude);
                        map.put(TAG_LONGITUDE, longitude);
                        // Each row starts with a fixed "..." address and the flag "true" under
                        // "normal".
                        map.put("adresse", "...");

                        map.put(TAG_CONSOMNORMAL, "true");
                        map.put(TAG_IMEI, imei);
                        map.put(TAG_DEVICECODE, devicecode);
                        map.put(TAG_TIMESTAMP, timestamp);
                        map.put(TAG_DATE, date2);

                        // adding HashList to ArrayList
                        carsList.add(map);


                    }

                } else if (success == 0) {
                    // retry the request without a user ID
                    List<NameValuePair> params2 = new ArrayList<NameValuePair>();
                    // Same parameters as the first request except userID, which is sent empty.
                    params2.add(new BasicNameValuePair("accountID", accountID));
                    params2.add(new BasicNameValuePair("userID", ""));
                    params2.add(new BasicNameValuePair("firebase_id_token", token));
                    params2.add(new BasicNameValuePair("app_version", app_version));
                    String url_get_cars = "https://"+serverType+"-app.fleet-tracker.example/welrorexMobile/get_all_cars2.php";
                    JSONObject json2 = jParser.makeHttpRequest(
                            url_get_cars, "GET", params2);

                    // A null second response yields an empty array, so the loop adds nothing and
                    // no exception is raised here.
                    cars = json2 == null ? new JSONArray() : json2.getJSONArray(TAG_CARS);
                    for (int i = 0; i < cars.length(); i++) {
                        JSONObject c = cars.getJSONObject(i);

                        String cid =c.getString(TAG_CID);
                        String name = c.getString(TAG_NAME);
                        String simPhoneNumber = c.getString(TAG_SIMPHONENUMBER);
                        String statutcar = c.getString(TAG_STATU);
                        String odometerKM = c.getString(TAG_ODOMETERKM);
                        String latitude =c.getString(TAG_LATITUDE);
                        String longitude = c.getString(TAG_LONGITUDE);
                        String imei = c.getString(TAG_IMEI);
                        String devicecode = c.getString(TAG_DEVICECODE);

                        String timestamp = c.getString(TAG_TIMESTAMP) ;
                        c.getString(TAG_DATE) ;
                        String odometerKMAdd = (int) Double.parseDouble(odometerKM) +" km";
                        String date2;
                        if (timestamp.equals("0")){

                            date2 = " ";
                            Log.e(" timestamp0 ", "" + " ");
                        }

                        else {


                            long timestamp2 = Long.parseLong(timestamp);
                            date2 = getDate(timestamp2*1000);
                            Log.e(" timestamp1 ", "" + date2);
                        }

                        HashMap<String, String> map = new HashMap<String, String>();
                        // map the device status code to a display label
                        if (statutcar.equals("61713") || statutcar.equals("61714") || statutcar.equals("62496")
                                || statutcar.equals("61968") || statutcar.equals("62000") || statutcar.equals("61971") || statutcar.equals("62003")) {
                            map.put(TAG_STATU, "En marche");



                        }


                        else if (statutcar.equals("61472") || statutcar.equals("61715") || statutcar.equals("62528"))
                        {
                            map.put(TAG_STATU, "Moteur arrété");
                        }
                        else map.put(TAG_STATU, "En park");
                        map.put(TAG_CID, cid);
                        map.put(TAG_NAME, name);
                        map.put(TAG_SIMPHONENUMBER, simPhoneNumber);
                        map.put(TAG_ODOMETERKM, odometerKMAdd);
                        map.put(TAG_LATITUDE, latitude);
                        map.put(TAG_LONGITUDE, longitude);
                        map.put("adresse", "...");
                        map.put(TAG_CONSOMNORMAL, "true");
                        map.put(TAG_IMEI, imei);
                        map.put(TAG_DEVICECODE, devicecode);
                        map.put(TAG_TIMESTAMP, timestamp);
                        map.put(TAG_DATE, date2);



                        // adding HashList to ArrayList
                        carsList.add(map);


                    }

                } else {
                    // Other success values leave carsList unchanged.
                    Log.i("Message :", "rien");

                }

            } catch (JSONException e) {
                // A parse error keeps the rows added so far, and the "gps" merge below still runs.
                Log.i("Message :", "rien");
            }



            // This block runs whatever the first request returned, so rows from both sources can
            // end up in the same list.
            if (server.get("server").equals("gps")) {

                HashMap<String, String> apiKey = session.getAPIKey();
                String api_key = apiKey.get("apikey");

                List<NameValuePair> params3 = new ArrayList<NameValuePair>();
                params3.add(new BasicNameValuePair("key", api_key));
                // Both "gps" endpoints receive the same single "key" parameter taken from the
                // session's API key.
                JSONObject json_car = jParser.makeHttpRequest(
                        url_all_cars3, "GET", params3);
                JSONObject json_car_name = jParser.makeHttpRequest(
                        url_all_cars3Name, "GET", params3);


                try {

                    // looping through all cars

                    Iterator<String> keys = json_car.keys();
                    // The keys of the first response decide which vehicles appear; the second
                    // response only supplies the alias and phone number for each key.
                    while (keys.hasNext()) {
                        String keyValue = (String) keys.next();

                        JSONObject c = json_car.getJSONObject(keyValue);

                        // A key of the first response that is missing in the second is skipped.
                        JSONObject d = json_car_name.optJSONObject(keyValue);
                        if (d == null) continue;
                        String cid = c.getString("gps_id");
                        String gps_alias = d.getString("gps_alias");
                        // Numbers of four characters or more lose two characters at each end and
                        // gain a leading '+', so "ab12345cd" becomes "+12345"; shorter values are
                        // kept unchanged.
                        String tel = d.getString("tel");
                        // drop two characters at each end and prefix with '+'
                        String tel2 = tel.length() >= 4 ? "+" + tel.substring(2, tel.length() - 2) : tel;

                        String statut = c.getString("ENGINESTAT");

                        String latitude = c.getString("LAT");
                        String longitude = c.getString("LON");

                        HashMap<String, String> map = new HashMap<String, String>();
                        // Only "1" and "0" are mapped; any other engine status leaves the row
                        // without a statusCode entry.
                        if (statut.equals("1"))
                        {
                            map.put(TAG_STATU, "En marche");

                        }else if (statut.equals("0"))
                        {
                            map.put(TAG_STATU, "Moteur arrété");

                        }

                        // adding each child node to HashMap key => value
                        map.put(TAG_CID, cid);
                        map.put(TAG_NAME, gps_alias);
                        map.put(TAG_SIMPHONENUMBER, tel2);
                        // These rows carry "..." as their odometer and have no imei, device code,
                        // timestamp or date keys, unlike the rows from the first source.
                        map.put(TAG_ODOMETERKM, "...");
                        map.put(TAG_LATITUDE, latitude);
                        map.put(TAG_LONGITUDE, longitude);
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


        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all cars

            pDialog.dismiss();


            // The dialog is dismissed before this check, and a detached fragment stops here,
            // before the adapter is built.
            if (getActivity() == null) return;
            // onPostExecute already runs on the UI thread, so runOnUiThread runs the block at once
            // instead of posting it.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // The adapter wraps carsList itself, so later changes made to that list by
                    // other holders are seen through this adapter.
                    adapterCar = new AdapterReportvitesse(getActivity(), carsList, getActivity().getApplicationContext());

                    lv.setAdapter(adapterCar);
                    // DownloaderTask5 receives the same list, adapter, account and reverse-lookup
                    // URL, so it works on the rows being displayed.
                    new DownloaderTask5(getActivity(), carsList, adapterCar, accountID, urlReverse).execute();
                    // The title then shows the row count; with 12 rows it reads the text_cars
                    // string followed by " (12)".
                    Log.i("longeur : ", "" + carsList.size());
                    ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.text_cars)+" ("+carsList.size()+")");
                    session.getServerName();


                }




            });






        }

    }


}
