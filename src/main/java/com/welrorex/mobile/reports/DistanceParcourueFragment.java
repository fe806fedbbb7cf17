/*
 * Shows a per-vehicle distance and fuel report for a chosen period as a three-column table.
 * onCreateView reads account, user, server and token values from the session plus the stored app
 * version, draws the header row and starts LoadReportOdometer. The options menu opens a two-picker
 * dialog that sets dateDebut and dateFin, clears the table and starts the task again. The task
 * fetches report rows off the UI thread into reportOdometerKM, and onPostExecute turns each map
 * into a table row. The list and the TableLayout are shared fields, so every reload must replace
 * the list and redraw the header before the task runs, as showDatePicker does.
 */
package com.welrorex.mobile.reports;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;
import com.welrorex.mobile.json.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class DistanceParcourueFragment extends Fragment {

    /**
     * Created anew by each task in onPreExecute and dismissed in onPostExecute; only the most
     * recent task's dialog is referenced.
     */
    private ProgressDialog pDialog;

    /**
     * accountID, userID, token, serverType and app_version are captured in onCreateView and sent
     * with every request. deviceID, date, name, odometer and fueltotal are overwritten for each
     * parsed row, so after a load they hold the last row's values.
     */
    String accountID, userID, token,name, deviceID, date,
            odometer,serverType,fueltotal, app_version;

    SessionManager session;
    JSONParser jParser = new JSONParser();
    /**
     * Holds the array from the latest response and is reassigned in whichever branch parses rows.
     */
    JSONArray reportodometer = null;
    /**
     * These JSON keys are also used as keys in each row map, so renaming one changes both the
     * parse and the lookup in onPostExecute.
     */
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_REPORTODOMETER = "reportOdometer";
    private static final String TAG_ACCOUNTID = "accountID";
    private static final String TAG_DEVICEID = "deviceID";
    private static final String TAG_NAME = "name";
    private static final String TAG_Date = "date";
    private static final String TAG_ODOMETER = "odometerKM";
    private static final String TAG_FUELTOTAL = "fuelTotal";

    /**
     * Rows for the current period, one map per vehicle keyed by the TAG_ constants. It is filled
     * on the background thread and read in onPostExecute. It is replaced with a fresh list before
     * each reload, so rows from the previous period are not drawn again.
     */
    ArrayList<HashMap<String, String>> reportOdometerKM;
    /**
     * Filled with cid/name pairs only when the session's server is gps; entries are appended on
     * every load and the list is not cleared between loads.
     */
    ArrayList<HashMap<String, String>> carsListGPSOdometre = new ArrayList<HashMap<String, String>>();
    int k =0;
    /**
     * Target table whose first child is always the header row added by hearderTable.
     */
    TableLayout tl;
    TableRow tr ;
    private ActionBar actionBar;

    /**
     * Picker values, with months already shifted into the range 1 to 12.
     */
    private int startYear, startMonth, startDay, endYear, endMonth,endDay;

    /**
     * Period bounds sent as dateDebut and dateFin. Both stay null until the user confirms the
     * picker dialog, so the first load sends null values for them.
     */
    String dateDebut =null, dateFin = null;

    /**
     * Map key for the car id stored in carsListGPSOdometre.
     */
    public static final String TAG_CID = "cid";
    /**
     * Car list endpoint, queried with the session API key when the server is gps.
     */
    static String url_all_carsName = "https://gps.fleettrack.example/mw/gps";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroyView();
    }
    // your layout for this app
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager attaches the returned view.
        View rootView = inflater.inflate(R.layout.fragment_distance_parcourue,
                container, false);

        session = new SessionManager(getActivity().getApplicationContext());
        // Needed so onCreateOptionsMenu is called and the date menu item appears.
        setHasOptionsMenu(true);

        // When checkLogin returns true the host activity is finished and the view is returned
        // without the rest of setup.
        if(session.checkLogin()){
            getActivity().finish();
            return rootView;
        };
        // get user data from session
        HashMap<String, String> user = session.getUserDetails();

        // check if user is logged in (non-false)
        if (session.isLoggedIn()) {

            // user is logged in, get details

            // get accountID from session
            accountID = user.get(TAG_ACCOUNTID);

            userID = user.get("userID");

            // get type of server
            serverType = user.get("server");

            // Sent as firebase_id_token with each report request.
            token = user.get("firebaseid");
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Falls back to 243 when no app_version preference is stored; the integer is then sent as
        // a string parameter.
        int temp = sp.getInt("app_version",243);
        app_version = String.valueOf(temp);

        reportOdometerKM = new ArrayList<HashMap<String, String>>();
        tl = (TableLayout) rootView.findViewById(R.id.table_reportOdometer);
        // The header must exist before the task starts, because onPostExecute only appends data
        // rows under whatever the table already holds.
        hearderTable(tl);

        //****************************************
        // Loading Odometer Report in Background Thread
        new LoadReportOdometer().execute();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){

        // The inflated menu holds action_date_odometer, which onOptionsItemSelected handles.
        inflater.inflate(R.menu.distanceparcourue, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Opens the period dialog. Returning true marks the item as consumed; any other item
            // goes to the default handling.
            case R.id.action_date_odometer:
                showDatePicker();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    public void showDatePicker(){
        // The dialog content is a layout with two pickers, dpStartDate and dpEndDate; their values
        // are read only when OK is pressed.
        LayoutInflater inflater = this.getActivity().getLayoutInflater(); // show custom alert dialog
        // now that we have the layout by inflating it, we can initialize and reference the date pickers
        // create a view with the contents of the date picker we use for input
        final View group = inflater.inflate(R.layout.custom_date_picker, null);
        final DatePicker dpStartDate = (DatePicker) group.findViewById(R.id.dpStartDate);
        final DatePicker dpEndDate = (DatePicker) group.findViewById(R.id.dpEndDate);

        AlertDialog.Builder builder = new AlertDialog.Builder(DistanceParcourueFragment.this.getActivity());
        // set the group layout created above as the content of the dialog
        builder.setView(group);
        builder.setTitle("Sélectionner une période");
        // add a button to dismiss the dialog
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // extract the dates from the pickers using getters
                startYear = dpStartDate.getYear();
                startMonth = dpStartDate.getMonth();
                // DatePicker months are zero-based, so one is added. For example, day 5 of the
                // third month gives getMonth() 2, startMonth 3 and dateDebut "5-3-<year>
                // 00:00:00".
                startMonth = startMonth + 1;
                startDay = dpStartDate.getDayOfMonth();
                endYear = dpEndDate.getYear();
                endMonth = dpEndDate.getMonth();
                endMonth = endMonth + 1;
                endDay = dpEndDate.getDayOfMonth();

                //*****************************************
                // to check date
                Log.i("month : ", "" + startMonth);

                // into date format for php script
                dateDebut = startDay + "-" + startMonth +"-" + startYear +" 00:00:00" ;
                // The start is set to 00:00:00 and the end to 23:59:59, so both chosen days are
                // wholly included; day and month are not zero-padded.
                dateFin = endDay + "-" + endMonth +"-" + endYear +" 23:59:59" ;
                Log.i("date start : ", dateDebut);
                Log.i("date fin : ", dateFin);

                // Order matters here. A new list, a cleared table and a redrawn header must be in
                // place before the task starts, since doInBackground appends to reportOdometerKM
                // and onPostExecute appends rows to the table.
                reportOdometerKM = new ArrayList<>();
                tl.removeAllViews();
                hearderTable(tl);
                // reload data
                new LoadReportOdometer().execute();
                // Dismissed after the task is started; the task shows its own progress dialog.
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Adds the header row (description, distance, consumption) to the table
     */

    public void hearderTable(TableLayout table){


        // Stretching and shrinking together make the three columns share the full width and wrap
        // long text instead of overflowing.
        table.setStretchAllColumns(true);
        table.setShrinkAllColumns(true);

        // Header row of three bold, centred white labels. The cells must stay in the same order as
        // the data cells built in onPostExecute: name, distance, fuel.
        TableRow row = new TableRow(getActivity());
        row.setBackgroundResource(R.drawable.table_header);
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(lp);

        String time = getResources().getString(R.string.description);
        // create a textview to contain each column's data
        TextView descriptionTime = new TextView(getActivity());
        descriptionTime.setText(time);
        descriptionTime.setGravity(Gravity.CENTER);
        descriptionTime.setTextColor(Color.parseColor("#ffffff"));
        descriptionTime.setPadding(2, 12, 2, 12);
        descriptionTime.setTypeface(null, Typeface.BOLD);
        // Only the first header cell gets a flat colour; the other two use the table_header
        // drawable, like the row.
        descriptionTime.setBackgroundColor(Color.parseColor("#227784"));
        row.addView(descriptionTime);

        String totalD = getResources().getString(R.string.dist);
        TextView totalDistance = new TextView(getActivity());
        totalDistance.setText(totalD);
        totalDistance.setTextColor(Color.parseColor("#ffffff"));
        totalDistance.setPadding(2, 12, 2, 12);
        totalDistance.setGravity(Gravity.CENTER);
        totalDistance.setTypeface(null, Typeface.BOLD);
        totalDistance.setBackgroundResource(R.drawable.table_header);

        row.addView(totalDistance);


        String totalF = getResources().getString(R.string.conso);
        TextView fuelConsuption = new TextView(getActivity());
        fuelConsuption.setText(totalF);
        fuelConsuption.setTextColor(Color.parseColor("#ffffff"));
        fuelConsuption.setPadding(2, 12, 2, 12);
        fuelConsuption.setGravity(Gravity.CENTER);
        fuelConsuption.setTypeface(null, Typeface.BOLD);
        fuelConsuption.setBackgroundResource(R.drawable.table_header);
        row.addView(fuelConsuption);

        // Added as an ordinary child of the table, so showDatePicker's removeAllViews removes it
        // too, which is why it calls hearderTable again.
        table.addView(row,new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));

    }


    /**
     * Background Async Task to Load Mileage Report By making HTTP Request
     * */
    class LoadReportOdometer extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses getActivity(), so the fragment must still be attached when the task starts.
            pDialog = new ProgressDialog(getActivity());

            String messageLoad = getResources().getString(R.string.chargement);
            pDialog.setMessage(messageLoad);
            pDialog.setIndeterminate(false);
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        /**
         * getting Report Odometer from the server
         * */

        protected String doInBackground(String... args) {

            //Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Parameters for the first request, scoped to the session user; token and app_version
            // accompany every request.
            params.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
            params.add(new BasicNameValuePair("dateDebut", dateDebut));
            params.add(new BasicNameValuePair("dateFin", dateFin));

            params.add(new BasicNameValuePair("userID", userID));
            params.add(new BasicNameValuePair("firebase_id_token", token));
            params.add(new BasicNameValuePair("app_version", app_version));

            // assign type of server
            HashMap<String, String> serverid = session.getServerName();


            // The host prefix comes from serverType read from the session, so each server type is
            // reached on its own host; both report requests are GETs to this URL.
            String url_get_report_odometer = "https://" + serverType +"-app.fleettrack.example/fleetMobile/get_report_odometer2.php";

            // getting JSON Object
            // reportodometer json is returned by url_get_report_odometer url

            JSONObject json = jParser.makeHttpRequest(url_get_report_odometer, "GET", params);
            try {
                // to check if data exists
                int success = json.getInt(TAG_SUCCESS);

                if (success == 1) {
                    // data  exist

                    // Getting Array of Mileage Report(s)
                    reportodometer = json.getJSONArray(TAG_REPORTODOMETER);

                    // looping through All cars
                    for (int i = 0; i < reportodometer.length(); i++) {
                        JSONObject c = reportodometer.getJSONObject(i);

                        // Storing each json item in variable
                        deviceID = c.getString(TAG_DEVICEID);
                        date = c.getString(TAG_Date).toString();
                        name = c.getString(TAG_NAME);
                        // Distance and fuel are read with getInt and stored as strings, so the
                        // table shows whole numbers. A missing key throws JSONException, which
                        // ends parsing but keeps the rows already added.
                        odometer = String.valueOf(c.getInt(TAG_ODOMETER));
                        fueltotal = String.valueOf(c.getInt(TAG_FUELTOTAL));

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put(TAG_DEVICEID, deviceID);
                        map.put(TAG_Date, date );
                        map.put(TAG_NAME, name);
                        map.put(TAG_ODOMETER, odometer);
                        map.put(TAG_FUELTOTAL, fueltotal);

                        // adding HashList to ArrayList
                        reportOdometerKM.add(map);
                    }
                } else if (success == 0) {

                    // **********************************
                    // do again  Request
                    // with an empty userID to get all cars

                    params = new ArrayList<NameValuePair>();
                    // Same parameters as the first request, except that userID is sent empty; this
                    // branch uses that to ask for every car on the account.
                    params.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
                    params.add(new BasicNameValuePair("dateDebut", dateDebut));
                    params.add(new BasicNameValuePair("dateFin", dateFin));

                    // all user request
                    params.add(new BasicNameValuePair("userID", ""));

                    params.add(new BasicNameValuePair("firebase_id_token", token));
                    params.add(new BasicNameValuePair("app_version", app_version));

                    // The second response's success flag is not read. Its reportOdometer array is
                    // parsed directly, and a missing array throws JSONException.
                    json = jParser.makeHttpRequest(url_get_report_odometer, "GET", params);

                    // Getting Array of Mileage Report(s)
                    reportodometer = json == null ? new JSONArray() : json.getJSONArray(TAG_REPORTODOMETER);

                    // looping through All cars
                    for (int i = 0; i < reportodometer.length(); i++) {
                        JSONObject c = reportodometer.getJSONObject(i);

                        // Storing each json item in variable
                        deviceID = c.getString(TAG_DEVICEID);
                        date = c.getString(TAG_Date);
                        name = c.getString(TAG_NAME);
                        odometer = String.valueOf(c.getInt(TAG_ODOMETER));
                        fueltotal = String.valueOf(c.getInt(TAG_FUELTOTAL));
                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put(TAG_DEVICEID, deviceID);
                        map.put(TAG_Date, date );
                        map.put(TAG_NAME, name);
                        map.put(TAG_ODOMETER, odometer);
                        map.put(TAG_FUELTOTAL, fueltotal);

                        // adding HashList to ArrayList
                        reportOdometerKM.add(map);

                    }
                } else {
                    // no data exist
                    Log.e("message","rien");
                }
            } catch (JSONException e) {
                // Any parse error lands here. reportOdometerKM keeps whatever rows were added
                // before the failure, and the gps car list step below still runs.
                Log.e("message","probleme connexion");
            }

            // **********************************
            // gps server: load the cars list with the API key

            String server = serverid.get("server");

            // The car list is fetched only for the gps server, after the report and independently
            // of it, even when the report failed.
            if(server.equals("gps")) {

                HashMap<String, String> apikey = session.getAPIKey();

                //Get api key
                String api_key = apikey.get("apikey");

                //Building Parameters
                List <NameValuePair> params_cid = new ArrayList<NameValuePair>();
                // The endpoint is called with the session API key passed as the key parameter.
                params_cid.add(new BasicNameValuePair("key", api_key));

                JSONObject jsonCID = jParser.makeHttpRequest(url_all_carsName, "GET", params_cid);

                try {

                    // The response is an object of objects rather than an array, so every
                    // top-level key is walked and each value is read as one car.
                    Iterator<String> iter = jsonCID.keys();

                    //looping through cars
                    while (iter.hasNext()) {
                        String key = iter.next();

                        JSONObject c = jsonCID.getJSONObject(key);

                        //Store name each json item in variable
                        String name = c.getString("gps_alias");

                        //Store cid each json item in variable
                        String id = c.getString("gps_id");

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        Log.i("car", "ID :" + id + " name :" + name);
                        // Stored under cid and name; these maps are not drawn in the table.
                        map.put(TAG_CID, id);
                        map.put(TAG_NAME, name);

                        // adding HashList to ArrayList
                        carsListGPSOdometre.add(map);
                    }

                } catch (JSONException e) {
                    Log.i("Message :", "rien");
                }

            }
            // The result is unused; all data reaches onPostExecute through the fragment's fields.
            return null;
        }


        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String r) {
            // Dismissed before rows are drawn, so the dialog is closed even when the list is empty
            // and only the header remains.
            pDialog.dismiss();

            if (getActivity() == null) {
                return;
            }

            // onPostExecute already runs on the UI thread, so runOnUiThread executes the Runnable
            // at once.
            getActivity().runOnUiThread(new Runnable() {
                @SuppressWarnings("deprecation")
                public void run() {
                    /**
                     * Adding parsed data to the table
                     * */

                    int k = 0;


                    for(int i = 0; i<reportOdometerKM.size(); i++) {

                        TableRow tr = new TableRow(getActivity().getApplicationContext());

                        // k advances with i, so rows alternate colours, starting from index 0 with
                        // the even colour.
                        if (k % 2 != 0) {
                            //  alternate row colors
                            tr.setBackgroundColor(Color.parseColor("#cde1e3"));
                        } else {
                            tr.setBackgroundColor(Color.parseColor("#a9dde1"));
                        }

                        // Row ids start at 100, so the first data row is 100, the second 101, and
                        // so on.
                        tr.setId(100+k);
                        tr.setLayoutParams(new LayoutParams(
                                LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));


                        TextView nameCar = new TextView(getActivity().getApplicationContext());
                        nameCar.setId(200+k);
                        nameCar.setGravity(Gravity.CENTER);
                        // Cell order must match the header: name under description, odometerKM
                        // under distance, fuelTotal under consumption.
                        nameCar.setText(reportOdometerKM.get(i).get(TAG_NAME));
                        nameCar.setTextSize(11);
                        //Aligning
                        nameCar.setPadding(2, 7, 2, 7);
                        nameCar.setTextColor(Color.parseColor("#000000"));
                        tr.addView(nameCar);


                        TextView odometre= new TextView(getActivity().getApplicationContext());
                        odometre.setId(200 + k);

                        odometre.setPadding(2, 7, 2, 7);
                        odometre.setGravity(Gravity.CENTER);

                        odometre.setTextSize(11);
                        odometre.setText(reportOdometerKM.get(i).get(TAG_ODOMETER));
                        odometre.setTextColor(Color.parseColor("#000000"));
                        tr.addView(odometre);

                        TextView fueltotal= new TextView(getActivity().getApplicationContext());
                        fueltotal.setId(200 + k);

                        fueltotal.setPadding(2, 7, 2, 7);
                        fueltotal.setGravity(Gravity.CENTER);

                        fueltotal.setTextSize(11);
                        fueltotal.setText(reportOdometerKM.get(i).get(TAG_FUELTOTAL));
                        fueltotal.setTextColor(Color.parseColor("#000000"));
                        tr.addView(fueltotal);

                        // Rows are appended after the header, so they render below it in list
                        // order.
                        tl.addView(tr , new TableLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
                        k++;
                    }
                }
            });
        }
    }
}
