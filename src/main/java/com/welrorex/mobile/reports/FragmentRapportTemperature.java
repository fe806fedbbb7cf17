/*
 * Shows a vehicle list for a temperature report, filled in two stages. LoadAllCars fetches vehicle
 * ids and names from get_all_cars2.php on the host named by the session's server value. It then
 * starts FuelSummaryDownloaderTask3 on the same carsList, dataGraph and TempAdapter. The fragment,
 * the adapter and that downloader share carsList and dataGraph by reference, so the date dialogs
 * swap in new lists instead of clearing them. dateDebut and dateFin are set only by the dialogs in
 * showDatePicker and stay null for the first load, and a tapped row whose dataGraph entry exists
 * opens TemperatureReportDetail for that car.
 */
package com.welrorex.mobile.reports;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welrorex.mobile.FuelSummaryDownloaderTask3;
import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;
import com.welrorex.mobile.adapter.TempAdapter;
import com.welrorex.mobile.json.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the list's item click listener in onCreateView, so row taps arrive in
 * onItemClick.
 */
public class FragmentRapportTemperature extends Fragment  implements OnItemClickListener {


    /**
     * Created anew in each LoadAllCars.onPreExecute, replacing any earlier one, and dismissed in
     * onPostExecute or onDestroyView; only the newest dialog is reachable through this field.
     */
    private ProgressDialog pDialog;
    JSONParser jParser = new JSONParser();
    /**
     * Filled from the session in onCreateView; accountID and token go with each car request,
     * userID with the first of them, and serverType becomes the first label of the request host.
     */
    String accountID, userID, token, id, app_version, serverType;
    /**
     * Keys read from the get_all_cars2.php response: success picks the branch, cars holds the
     * vehicle array, and each element gives cid and name.
     */
    public static final String TAG_SUCCESS = "success";
    public static final String TAG_CARS = "cars";
    public static final String TAG_CID = "cid";

    // server urls
    private static String url_all_cars1 = "https://gis1-app.fleettrack.example/fleetMobile/get_all_cars2.php";
    private static String url_all_cars2 = "https://gis2-app.fleettrack.example/fleetMobile/get_all_cars2.php";
    private static String url_all_cars4 = "https://gis3-app.fleettrack.example/fleetMobile/get_all_cars2.php";
    private static String url_all_cars5 = "https://gis4-app.fleettrack.example/fleetMobile/get_all_cars2.php";
    private static String url_all_cars6 = "https://gis5-app.fleettrack.example/fleetMobile/get_all_cars2.php";
    private static String url_all_cars7 = "https://gis6-app.fleettrack.example/fleetMobile/get_all_cars2.php";



    /**
     * Used as the parameter name for the account id in both car requests.
     */
    private static final String TAG_ACCOUNTID = "accountID";
    public static final String TAG_NAME = "name";
    public static final String TAG_SPEEDKPH = "speedKPH";
    public static final String TAG_LATITUDE = "latitude";
    public static final String TAG_LONGITUDE = "longitude";
    public static final String TAG_STATU = "statusCode";
    public static final String TAG_ODOMETERKM = "odometerKM";
    public static final String TAG_CONSOMNORMAL = "normal";
    public static final String TAG_SIMPHONENUMBER = "simPhoneNumber";
    // an array of all  cars
    JSONArray cars = null;

    SessionManager session;

    /**
     * dateFin is set by the dialog built first in showDatePicker and dateDebut by the second; both
     * go to the downloader and to the detail screen, null until a dialog is confirmed.
     */
    String dateDebut = null, dateFin = null;

    Calendar cal = Calendar.getInstance();
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Computed once when the fragment object is built: the local date at that moment as yyyy-MM-dd
     * followed by the fixed time T00:00:01; it is the initial value of dateDebutGPS.
     */
    String today = df.format(cal.getTime()) + "T00:00:01";

    ProgressBar progressBarGraph;
    /**
     * One entry per row, keyed by series name (speed, temperature, time and the others read in
     * onItemClick); it is handed to FuelSummaryDownloaderTask3, and the fragment itself only reads
     * it, in onItemClick.
     */
    private ArrayList<HashMap<String, ArrayList<String>>> dataGraph;

    // the actionbar on top of the screen that holds the actionbutton
    private ActionBar actionBar;
    
    ListView listFuelSummary;
    /**
     * Rows shown by TempAdapter; each map holds cid and name from the server plus "..." for every
     * report column.
     */
    ArrayList<HashMap<String, String>> carsList;

    /**
     * Rebuilt in each LoadAllCars.onPostExecute around the carsList current at that moment.
     */
    TempAdapter fuelSummaryAdapter;
    String dateDepart = null, datearrivee = null;
    String dateDebutGPS = today, dateFinGPS = null;// le format
    TextView labelcarburant;
    TextView labeldistance;
    TextView labelmoyenne;
    TextView txtcarburant;
    TextView txtdistance;
    TextView txtmoyenne;
    TextView labeltotal;
    Typeface font;
    /**
     * Picked date parts; months are stored 1-based, DatePicker's zero-based month plus one.
     */
    private int startDay, startMonth, startYear, endDay, endMonth, endYear;
    int mHour, mMinute, mHourfin, mMinutefin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching, as the fragment manager adds the returned view itself.
        View view = inflater.inflate(
                R.layout.temperature_report_layout, container, false);


        session = new SessionManager(getActivity().getApplicationContext());

        // Required for onCreateOptionsMenu to be called, which is what puts the date action on
        // screen.
        setHasOptionsMenu(true);


        // When checkLogin returns true the host activity is finished and the view is returned
        // without the rest of setup.
        if (session.checkLogin()) {
            getActivity().finish();
            return view;
        }

        // The details are copied only when isLoggedIn is true; otherwise accountID, userID,
        // serverType and token stay null.
        HashMap<String, String> user = session.getUserDetails();

        // get default account id  from session
        if (session.isLoggedIn()) {
           accountID = user.get("accountID");
            userID = user.get("userID");
            serverType = user.get("server");
            token = user.get("firebaseid");
        }

        // The stored app_version int, or 243 when none is stored, is turned into a string because
        // request parameters are strings.
        app_version = String.valueOf(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("app_version", 243));

        listFuelSummary = (ListView) view.findViewById(R.id.listFuelSummary);
        listFuelSummary.setTextFilterEnabled(true);
        listFuelSummary.setFooterDividersEnabled(false);
        listFuelSummary.setHeaderDividersEnabled(false);

        dataGraph = new ArrayList<HashMap<String, ArrayList<String>>>();
        // Fresh lists for this view; the LoadAllCars started next appends rows to carsList and
        // then passes both lists on.
        carsList = new ArrayList<HashMap<String, String>>();
//listview contenant le rapport voiture
        new LoadAllCars().execute();

        String total = getResources().getString(R.string.total);


        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "dd-MM-yyyy", Locale.getDefault());
        String selctedDateCurrent = sdf.format(c.getTime());

        // Row taps go to onItemClick below.
        listFuelSummary.setOnItemClickListener(this);


        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu supplies action_date_consommation, which onOptionsItemSelected turns into the
        // date dialogs.
        inflater.inflate(R.menu.rapport_menu_consommation, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item is consumed and does nothing here.
        if (id == android.R.id.home) {
            return true;
        }
        if (id == R.id.action_date_consommation) {
            showDatePicker();
            return true;

        }
        // le resume de date
        else {
            // Any other item goes to the base Fragment handling.
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Builds and shows two dialogs back to back, each with its own date picker and 24-hour time
     * picker. They are independent, so either can be confirmed or dismissed without the other, and
     * only the first dialog's OK starts a new load.
     */
    public void showDatePicker() {
        // custom dialog
        View dialogLayout = getLayoutInflater().inflate(R.layout.custom_datepicker_bycar, null);
        final DatePicker dpStartDate = (DatePicker) dialogLayout.findViewById(R.id.dpStartDate);

        final TimePicker timePicker = (TimePicker) dialogLayout.findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setView(dialogLayout);
        builder.setTitle(getResources().getString(R.string.select_date));

        // listener pour valider date debut
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // The hour comes back as 0-23 and the minute as 0-59, as Integer values unboxed
                // into the fields.
                mHour = timePicker.getCurrentHour();
                mMinute = timePicker.getCurrentMinute();

                startYear = dpStartDate.getYear();
                startMonth = dpStartDate.getMonth();
                // DatePicker months are zero-based, so March comes back as 2 and is stored as 3.
                startMonth++;
                startDay = dpStartDate.getDayOfMonth();
                // endDay also takes this picker's day until the other dialog's OK replaces it.
                endDay = dpStartDate.getDayOfMonth();
                Log.i("mHour : ", "" + mHour);
                Log.i("mMinute : ", "" + mMinute);
                // No zero padding: day 5, month 3 and 9:07 give "5-3-" + year + " 9:7:59", so the
                // string ends at second 59 of the chosen minute.
                dateFin = startDay + "-" + startMonth + "-" + startYear + " " + mHour + ":" + mMinute + ":59";
                Log.i("dateFin: ", dateFin);
                getResources().getString(R.string.total);

                // The old adapter is released; onPostExecute builds a new one around the new
                // carsList.
                fuelSummaryAdapter = null;
                // New lists rather than clear(): the previous adapter and any running downloader
                // still hold the old ones, so the new load starts empty. Until it finishes,
                // dataGraph is empty and onItemClick ignores taps.
                dataGraph = new ArrayList<HashMap<String, ArrayList<String>>>();
                carsList = new ArrayList<HashMap<String, String>>();

                // The downloader started by this load receives the dateDebut and dateFin current
                // when the load finishes, so a dateDebut set later only takes effect on a further
                // load.
                new LoadAllCars().execute();
                dialog.dismiss();
                Log.e("mHour", " " + mHour);

            }
        });

        // Shown before the second dialog is built, so both dialogs are open at once.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // cutom dialog datepickerfin
        View dialogLayoutfin = getLayoutInflater().inflate(R.layout.custom_datepickerfin_bycar, null);
        final DatePicker dpfinDate = (DatePicker) dialogLayoutfin.findViewById(R.id.dpfinDate);

        final TimePicker timePickerfin = (TimePicker) dialogLayoutfin.findViewById(R.id.time_pickerfin);
        timePickerfin.setIs24HourView(true);

        AlertDialog.Builder builderfin = new AlertDialog.Builder(
                getActivity());
        builderfin.setView(dialogLayoutfin);
        builderfin.setTitle(getResources().getString(R.string.select_date));

        // listener pour valider la seconde date
        builderfin.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                mHourfin = timePickerfin.getCurrentHour();
                mMinutefin = timePickerfin.getCurrentMinute();

                endYear = dpfinDate.getYear();
                endMonth = dpfinDate.getMonth();
                // Same zero-based month correction as in the first dialog.
                endMonth++;
                endDay = dpfinDate.getDayOfMonth();
                endDay = dpfinDate.getDayOfMonth();
                Log.i("mHour : ", "" + mHour);
                Log.i("mMinute : ", "" + mMinute);
                // Seconds are fixed at 00: day 12, month 4 and 8:30 give "12-4-" + year + "
                // 8:30:00".
                dateDebut = endDay + "-" + endMonth + "-" + endYear + " " + mHourfin + ":" + mMinutefin +":00";
                Log.i("dateDebut : ", dateDebut);
                dialog.dismiss();
                // New lists, as the other dialog makes, so the adapter and downloader keep theirs
                // and a tap on a shown row is ignored until the other dialog's OK reloads.
                dataGraph = new ArrayList<HashMap<String, ArrayList<String>>>();
                carsList = new ArrayList<HashMap<String, String>>();

                Log.e("mHour", " " + mHour);

            }
        });

        AlertDialog alertDialogfin = builderfin.create();
        alertDialogfin.show();


    }



    /**
     * Opens TemperatureReportDetail for the tapped row with the date range, the account and that
     * row's cid and name.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {

        // Both checks are needed: position can lie past the end of dataGraph, for example right
        // after a dialog swapped in empty lists, and an entry may be null.
        if (dataGraph.size() > position && dataGraph.get(position) != null) {
            // open the detail screen of the selected car

            HashMap<String, ArrayList<String>> values = dataGraph.get(position);

            ArrayList<String> speedValues = values.get("speed");
            ArrayList<String> rotationValues = values.get("rotation");
            ArrayList<String> temperatureValues = values.get("temperature");
            ArrayList<String> temperatureMonitoirValues = values.get("temperaturemoniteur");
            ArrayList<String> consomatoinValues = values.get("consumption");
            ArrayList<String> remainfuelValues = values.get("fuelRemain");
            ArrayList<String> fuelValues = values.get("fuel");
            ArrayList<String> timeValues = values.get("time");

            Log.i("timeValues : ", "" + timeValues);

            Intent consommationGraph = new Intent(getContext(), TemperatureReportDetail.class);


            // dateDebut and dateFin are null here if no dialog has been confirmed yet.
            consommationGraph.putExtra("dateDebut", dateDebut);
            consommationGraph.putExtra("dateFin", dateFin);
            consommationGraph.putExtra("accountID", accountID);
            consommationGraph.putExtra("cid", carsList.get(position).get("cid"));
            consommationGraph.putExtra("name", carsList.get(position).get("name"));

            Log.i("TAG_CIDDD", "" + carsList.get(position).get("cid"));

            // Started for a result with request code 100.
            startActivityForResult(consommationGraph, 100);
        }
    }

    @Override
    public void onDestroyView() {
        // The progress dialog belongs to the activity window, so it is dismissed here to avoid
        // leaking it when the view goes while a load is still running.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroyView();
    }

    // load cars in a background thread
    class LoadAllCars extends AsyncTask<String, String, String> {
        /**
         * Runs on the UI thread before the request; the dialog cannot be cancelled, so it covers
         * the screen until onPostExecute or onDestroyView dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getContext());
            String message = getResources().getString(R.string.chargementtt);
            pDialog.setMessage(message);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Runs off the UI thread and appends to the shared carsList; the single return gives null
         * and the result is not used.
         */
        protected String doInBackground(String... args) {
            // get All cars from url
            // building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // Parameters of the first request: account, user, token and app version.
            params.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
            params.add(new BasicNameValuePair("userID", userID));
            params.add(new BasicNameValuePair("firebase_id_token", token));
            params.add(new BasicNameValuePair("app_version", app_version));

            String serverName = session.getServerName().get("server");
            JSONObject jsonObject = new JSONObject();
            // The host is built from serverType, so a server value of gis2 makes the host
            // gis2-app.fleettrack.example.
            jsonObject = jParser
                    .makeHttpRequest("https://" + serverType + "-app.fleettrack.example/fleetMobile/get_all_cars2.php", "GET", params);

            // A null response skips all parsing; carsList stays empty and onPostExecute still
            // shows it.
            if (jsonObject != null) {
                try {
                    // Checking for SUCCESS TAG
                    int success = jsonObject.getInt(TAG_SUCCESS);

                    // success 1 reads the cars array directly, 0 leads to a second request with an
                    // empty userID, and other values are only logged.
                    if (success == 1) {
                        // Getting Array of Cars
                        cars = jsonObject.getJSONArray(TAG_CARS);
                        Log.e("cars ", "" + cars);

                        // looping through All Cars
                        for (int i = 0; i < cars.length(); i++) {
                            JSONObject c = cars.getJSONObject(i);

                            // geting vehicule id
                            id = c.getString(TAG_CID);
                            // getString throws when cid or name is missing, which ends the loop
                            // through the catch below and keeps the rows already added.
                            String name = c.getString(TAG_NAME);


                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put("cid", id);
                            map.put("name", name);
                            // Every report column starts as "..."; only cid and name come from
                            // this response.
                            map.put("carburantL", "...");
                            map.put("distancekm", "...");
                            map.put("moyenLKM", "...");
                            map.put("fuelRemain", "...");
                            map.put("fuelLevel", "...");
                            map.put("coolantTemp", "...");
                            map.put("thermoAverage0", "...");
                            map.put("thermoAverage1", "...");


                            // adding car
                            // to cars
                            // list
                            carsList.add(map);

                            // Cancellation is checked after the add, so the current car is kept
                            // before the loop stops.
                            if (isCancelled()) {
                                break;
                            } else {
                                Log.i("isCancelled", "isCancelled");
                            }
                        }
                        Log.i("carsList :", "carsList" + carsList);

                    } else if (success == 0) {

                        // no car found for this user: retry for the whole account
                        List<NameValuePair> paramsAccount = new ArrayList<NameValuePair>();
                        // Retry parameters: same account, token and version, with userID sent as
                        // an empty string.
                        paramsAccount.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));

                        // passer le userID vide pour le get_all_cars_to_user
                        paramsAccount.add(new BasicNameValuePair("userID", ""));
                        paramsAccount.add(new BasicNameValuePair("firebase_id_token", token));
                        paramsAccount.add(new BasicNameValuePair("app_version", app_version));

                        JSONObject jsonObject011 = new JSONObject();
                        jsonObject011 = jParser
                                .makeHttpRequest("https://" + serverType + "-app.fleettrack.example/fleetMobile/get_all_cars2.php", "GET", paramsAccount);

                        // This response's success value is not read, only its cars array, and a
                        // missing array throws into the catch.
                        if (jsonObject011 != null) {
                            // Getting Array of Cars
                            cars = jsonObject011.getJSONArray(TAG_CARS);
                            Log.e("cars ", "" + cars);

                            // looping through All Cars
                            for (int i = 0; i < cars.length(); i++) {
                                JSONObject c = cars.getJSONObject(i);

                                // geting vehicule id
                                id = c.getString(TAG_CID);
                                String name = c.getString(TAG_NAME);


                                HashMap<String, String> map = new HashMap<String, String>();


                                map.put("cid", id);
                                map.put("name", name);
                                map.put("carburantL","...");
                                map.put("distancekm", "...");
                                map.put("moyenLKM", "...");
                                map.put("fuelRemain", "...");
                                map.put("fuelLevel", "...");
                                map.put("coolantTemp", "...");
                                map.put("thermoAverage0","...");
                                map.put("thermoAverage1", "...");


                                // adding car
                                // to cars
                                // list
                                carsList.add(map);

                                if (isCancelled()) {
                                    break;
                                } else {
                                    Log.i("isCancelled", "isCancelled");
                                }

                            }


                            Log.i("carsList :", "carsList" + carsList);
                        }
                    } else {

                        // Any success other than 0 or 1 leaves the list empty.
                        Log.i("Message :", "rien");
                    }

                } catch (JSONException e) {
                    // Parse errors are only logged; the task still finishes normally and shows
                    // whatever rows were added.
                    Log.i("Message :", "rien");
                }


            }

            return null;
        }

        protected void onPostExecute(String file_url) {
            // dismiss the dialog after creating fuelSummaryAdapter
            pDialog.dismiss();
            // getActivity is null once the fragment is detached; the dialog is already dismissed,
            // and the adapter and downloader are skipped.
            if (getActivity() == null) return;

            // updating UI from Background Thread
            getActivity().runOnUiThread(new Runnable() {
                // onPostExecute already runs on the UI thread, so this Runnable runs at once.
                public void run() {

                    // The adapter and the downloader get the same carsList, and the downloader
                    // also gets dataGraph, so they share the rows and the data that onItemClick
                    // reads.
                    fuelSummaryAdapter = new TempAdapter(getActivity(), carsList, getContext());

                    // updating listview

                    listFuelSummary.setAdapter(fuelSummaryAdapter);
                    // continue with the async task
                    new FuelSummaryDownloaderTask3(getContext(), carsList, fuelSummaryAdapter, dataGraph, txtcarburant, txtdistance, txtmoyenne ,dateDebut , dateFin).execute();
                }
            });

        }

    }
    

}
