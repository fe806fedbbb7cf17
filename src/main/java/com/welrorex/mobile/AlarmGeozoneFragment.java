/*
 * Shows a screen where a logged-in user picks vehicles and geozones, switches a geozone alert flag
 * on or off on the device, and sends, lists, toggles and deletes geozone alarms on a server.
 * onCreateView reads the account, user and server from the session and restores the checkbox from
 * per-account shared preferences. It then starts SyncData and LoadAllCars, which fill carsList and
 * geozsList and turn them into the car and geoz arrays shown by the multi-choice dialogs. Ticks in
 * those dialogs build the lists that CreateNewAlarmOilChange sends as strings. Every background
 * task builds its host from serverType, so serverType must be set before any task runs.
 */
package com.welrorex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welrorex.mobile.adapter.AdapterGeozone;
import com.welrorex.mobile.adapter.AdapterGeozoneAlert;
import com.welrorex.mobile.json.JSONArrayParser;
import com.welrorex.mobile.json.JSONParser;
import com.welrorex.mobile.reports.ReservoirValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by an AppCompatActivity that has a support action bar, because onCreateView casts
 * the activity to AppCompatActivity and calls getSupportActionBar() on it without a check.
 */
public class AlarmGeozoneFragment extends Fragment {
    private Button btnDetailVehicule, btnDetailGeozone, btnConfirmGeozone, btnDetailGeo, btnGeozone;
    /**
     * accountID, userID and serverType come from the session. geozoneID, zoneType and radius are
     * overwritten by LoadAllCars for each geozone it parses, so afterwards they hold the values of
     * the last entry.
     */
    String accountID, geozoneID, zoneType, radius, userID, serverType;
    private static final int PERMISSION_SEND_SMS = 1;

    /**
     * Key of the geozone array in the get_geozone.php reply, read by LoadAllCars even though it is
     * named like a cars key.
     */
    public static final String TAG_CARS = "cars1";
    public static final String TAG_SUCCESS = "success";
    public static final String TAG_LOGIN = "accountID";
    public static final String TAG_GEOZONE = "geozoneID";
    public static final String TAG_ZONETYPE = "zoneType";
    public static final String TAG_RADIUS = "radius";
    private Context context;
    private AlertDialog.Builder builder;
    public static final String TAG_NAME = "name";
    JSONParser jParser = new JSONParser();
    /**
     * Vehicle names in the same order as carsList, so position i in the vehicle dialog is carsList
     * entry i. It stays null until SyncData finishes, and while it is null the vehicle button does
     * nothing.
     */
    private String[] car = null;
    /**
     * Geozone IDs in the same order as geozsList, filled by LoadAllCars. It stays null until that
     * task finishes, and while it is null the geozone button does nothing.
     */
    private String[] geoz = null;
    /**
     * Holds the last array parsed by SyncData or by LoadAllCars; both tasks assign it.
     */
    JSONArray cars = null;
    /**
     * Inflater kept from onCreateView so that the details button can inflate its dialog layout
     * later.
     */
    LayoutInflater inf;

    SimpleAdapter adapter;
    AdapterGeozone adapterCar;

    EditText inputSearch;

    /**
     * Cars appended by SyncData in server order; the indices match the car array and the positions
     * in the vehicle dialog.
     */
    ArrayList<HashMap<String, String>> carsList;
    /**
     * Geozones appended by LoadAllCars, each a map with geozoneID, zoneType and radius.
     */
    ArrayList<HashMap<String, String>> geozsList;
    private CheckBox checkBoxGeozone;

    int textlength = 0;

    // array list used for geozone change alarm
    private JSONArray carsoilchange = null;
    /**
     * List inside the alarm-details dialog. It is reassigned each time that dialog opens, and
     * LoadCarsGeozone sets its adapter on whichever list was assigned last.
     */
    ListView lv;
    /**
     * cid of the last tapped alarm row, passed to the toggle or delete task.
     */
    String cidOilChange;
    /**
     * Rows of existing geozone alarms. Callers replace it with a new list before each
     * LoadCarsGeozone run, because that task only appends.
     */
    ArrayList<HashMap<String, String>> carsListOilChange;

    private ProgressDialog pDialog;

    public ArrayList<ArrayList<ReservoirValue>> carsListReservoirGraph;

    // JSON Parser instance
    JSONArrayParser jParserArray = new JSONArrayParser();

    /**
     * CarsAlarm and selectedCar move together: selectedCar holds dialog positions and CarsAlarm
     * holds the matching cids, both in the order they were ticked.
     */
    private ArrayList<String> CarsAlarm = null;
    private ArrayList<Integer> selectedCar = null;

    /**
     * geozsAlarm and selectedGeoz move together the same way, holding geozone IDs and geozone
     * dialog positions.
     */
    private ArrayList<String> geozsAlarm = null;
    private ArrayList<Integer> selectedGeoz = null;

    /**
     * Preferences file named after accountID, so each account keeps its own alert flag, geozone
     * and cid list.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    public static final String KEY_ALARM_GEOZONE = "tgGeozonePref";
    /**
     * ID of the first geozone in geozsAlarm at the moment of the most recent tick; it is saved to
     * preferences when the checkbox is checked.
     */
    String geo;

    private MenuItem refreshMenuItem;

    private static String url_all_geozone1 = "https://gis1-app.fleet.example/fleetMobile/get_geozone.php";
    private static String url_all_geozone2 = "https://gis2-app.fleet.example/fleetMobile/get_geozone.php";
    private static String url_all_geozone3 = "https://gis3-app.fleet.example/fleetMobile/get_geozone.php";
    private static String url_all_geozone4 = "https://gis4-app.fleet.example/fleetMobile/get_geozone.php";
    private static String url_all_geozone5 = "https://gis5-app.fleet.example/fleetMobile/get_geozone.php";

    private static String url_all_cars1 = "https://gis1-app.fleet.example/fleetMobile/get_all_cars2.php";
    private static String url_all_cars2 = "https://gis2-app.fleet.example/fleetMobile/get_all_cars2.php";
    private static String url_all_cars3 = "https://gis3-app.fleet.example/fleetMobile/get_all_cars2.php";
    private static String url_all_cars4 = "https://gis4-app.fleet.example/fleetMobile/get_all_cars2.php";
    private static String url_all_cars5 = "https://gis5-app.fleet.example/fleetMobile/get_all_cars2.php";
    private String urlReverse;

    private static String url_add_cars1 = "https://gis1-app.fleet.example/fleetMobile/set_alarm_geozone.php";
    private static String url_add_cars2 = "https://gis2-app.fleet.example/fleetMobile/set_alarm_geozone.php";
    private static String url_add_cars3 = "https://gis3-app.fleet.example/fleetMobile/set_alarm_geozone.php";
    private static String url_add_cars4 = "https://gis4-app.fleet.example/fleetMobile/set_alarm_geozone.php";
    private static String url_add_cars5 = "https://gis5-app.fleet.example/fleetMobile/set_alarm_geozone.php";

    private static String url_oil_cars1 = "https://gis1-app.fleet.example/fleetMobile/get_cars_geozone2.php";
    private static String url_oil_cars2 = "https://gis2-app.fleet.example/fleetMobile/get_cars_geozone2.php";
    private static String url_oil_cars3 = "https://gis3-app.fleet.example/fleetMobile/get_cars_geozone2.php";
    private static String url_oil_cars4 = "https://gis4-app.fleet.example/fleetMobile/get_cars_geozone2.php";
    private static String url_oil_cars5 = "https://gis5-app.fleet.example/fleetMobile/get_cars_geozone2.php";

    private static String url_active_oil1 = "https://gis1-app.fleet.example/fleetMobile/active_alarm_geozone2.php";
    private static String url_active_oil2 = "https://gis2-app.fleet.example/fleetMobile/active_alarm_geozone2.php";
    private static String url_active_oil3 = "https://gis3-app.fleet.example/fleetMobile/active_alarm_geozone2.php";
    private static String url_active_oil4 = "https://gis4-app.fleet.example/fleetMobile/active_alarm_geozone2.php";
    private static String url_active_oil5 = "https://gis5-app.fleet.example/fleetMobile/active_alarm_geozone2.php";

    private static String url_delete_oil1 = "https://gis1-app.fleet.example/fleetMobile/delete_alarm_geozone2.php";
    private static String url_delete_oil2 = "https://gis2-app.fleet.example/fleetMobile/delete_alarm_geozone2.php";
    private static String url_delete_oil3 = "https://gis3-app.fleet.example/fleetMobile/delete_alarm_geozone2.php";
    private static String url_delete_oil4 = "https://gis4-app.fleet.example/fleetMobile/delete_alarm_geozone2.php";
    private static String url_delete_oil5 = "https://gis5-app.fleet.example/fleetMobile/delete_alarm_geozone2.php";

    // Session Manager Class
    SessionManager session;

    public AlarmGeozoneFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Sets up the screen in this order: session check, user data, preferences and checkbox, the
     * two loading tasks, then the dialog buttons. The selection lists must exist before the
     * buttons can be used.
     */
    @Override
    public View onCreateView(LayoutInflater inf, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inf.inflate(R.layout.fragment_alarm_geozone, container, false);

        btnDetailVehicule = (Button) v.findViewById(R.id.btnDetailVehicule);
        btnDetailGeozone = (Button) v.findViewById(R.id.btnDetailGeozone);
        btnConfirmGeozone = (Button) v.findViewById(R.id.btnConfirmGeozone);
        btnDetailGeo = (Button) v.findViewById(R.id.btnDetailGeo);
        btnGeozone = (Button) v.findViewById(R.id.btnGeozone);
        checkBoxGeozone = (CheckBox) v.findViewById(R.id.checkBoxGeozone);

        // The activity is kept as context, and the tasks later cast it to Activity to call
        // runOnUiThread.
        context = getActivity();
        this.inf = inf;


        // Session class instance
        session = new SessionManager(getActivity().getApplicationContext());

        // When checkLogin returns true the host activity is finished and the view is returned
        // without the rest of setup.
        if (session.checkLogin()) {
            getActivity().finish();
            return v;
        }

        //Get User data
        HashMap<String, String> user = session.getUserDetails();

        //If session is active get details of user
        if (session.isLoggedIn()) {
            accountID = user.get("accountID");
            userID = user.get("userID");
            serverType = user.get("server");
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pref = context.getSharedPreferences(accountID, Context.MODE_PRIVATE);
        editor = pref.edit();

        // The saved state is applied before the listener is attached, so restoring the checkbox
        // does not fire the listener and does not schedule or cancel the alarm again.
        if (pref.getBoolean(KEY_ALARM_GEOZONE, false)) {
            checkBoxGeozone.setChecked(true);
        } else {
            checkBoxGeozone.setChecked(false);
        }

        checkBoxGeozone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // commit() writes synchronously, so the read of KEY_ALARM_GEOZONE just below sees
                // the new value. The cid list is stored in its toString form, for example "[12,
                // 40]".
                if (isChecked) {
                    editor = pref.edit();
                    editor.putBoolean(KEY_ALARM_GEOZONE, true);
                    editor.putString("geozoneID", geo);
                    editor.putString("CID", String.valueOf(CarsAlarm));
                    editor.commit();
                } else {

                    editor = pref.edit();
                    editor.putBoolean(KEY_ALARM_GEOZONE, false);
                    editor.commit();
                }

                // The device state is driven from the stored flag rather than from isChecked
                // directly; in both branches the two agree.
                boolean homeState = pref.getBoolean(KEY_ALARM_GEOZONE, false);
                int homeFlag;
                if (homeState) {
                    homeFlag = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                } else {
                    homeFlag = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                }

                // The boot receiver component is enabled only while the flag is set. DONT_KILL_APP
                // keeps the running app alive when the component state changes.
                ComponentName receiver = new ComponentName(context, OnBootReceiverDebranche.class);
                PackageManager pm = context.getPackageManager();

                pm.setComponentEnabledSetting(receiver,
                        homeFlag,
                        PackageManager.DONT_KILL_APP);

                // The static setAlarm or cancelAlarm of the same receiver class is called to match
                // the new state.
                if (homeState) {
                    Log.i("yes1", "set it");
                    OnBootReceiverDebranche.setAlarm(context);
                } else {
                    OnBootReceiverDebranche.cancelAlarm(context);
                }
            }
        });

        // carsList must exist before SyncData starts, because the task appends to it.
        carsList = new ArrayList<HashMap<String, String>>();

        new SyncData().execute();

        // geozsList is created before LoadAllCars, which appends to it.
        geozsList = new ArrayList<HashMap<String, String>>();

        new LoadAllCars().execute();

        // One builder is shared by the vehicle and geozone dialogs. Each click sets new items and
        // a new OK button on it before show(), so the last setup wins.
        builder = new AlertDialog.Builder(context);
        selectedCar = new ArrayList<Integer>();
        CarsAlarm = new ArrayList<String>();

        btnDetailGeo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setTitle("");
                LayoutInflater inflater = inf;
                // The dialog is inflated with the saved inflater and shown before its list is
                // looked up. lv must be assigned before LoadCarsGeozone reaches onPostExecute.
                View dialogView = inflater.inflate(R.layout.detail_oil_change, null);
                dialogBuilder.setView(dialogView);

                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();

                lv = (ListView) dialogView.findViewById(R.id.listCarOilChange);

                // A fresh row list for every opening of the dialog, so rows from an earlier
                // opening are not shown twice.
                carsListOilChange = new ArrayList<HashMap<String, String>>();

                // Loading cars with geozone alarms in background
                new LoadCarsGeozone().execute();
                Log.i("Message :", "rien");

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The cid is read back from the row's cidOilChange text view, so the row
                        // adapter has to put the cid there.
                        cidOilChange = ((TextView) view.findViewById(R.id.cidOilChange)).getText().toString();

                        AlertDialog.Builder build = new AlertDialog.Builder(context);
                        build.setTitle("");
                        String[] items = {"Activer / désactiver",
                                "Supprimer",
                                "Annuler"};
                        build.setItems(items, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The item index follows the items array: 0 toggles the alarm, 1
                                // deletes it, 2 only closes the menu.
                                switch (which) {
                                    case 0:
                                        new ActiverAlarmOilChange().execute(cidOilChange);
                                        break;
                                    case 1:
                                        new DeleteAlarmOilChange().execute(cidOilChange);
                                        break;
                                    case 2:
                                        break;
                                }

                            }


                        });
                        build.show();


                    }
                });

            }
        });


        btnDetailVehicule.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (car != null) {

                    // Rebuilt from the stored positions so a reopened dialog shows earlier ticks.
                    // For example, with 3 cars and selectedCar = [0, 2], this gives {true, false,
                    // true}. Positions must stay below car.length.
                    boolean[] itemChecked = new boolean[car.length]; //this will checked the items when user open the dialog
                    for (int i = 0; i < selectedCar.size(); i++) {
                        itemChecked[selectedCar.get(i)] = true;
                    }

                    // Captures the list that the car array was built from. After a successful send
                    // carsList is replaced, but this dialog's positions still map to the list it
                    // opened with.
                    final ArrayList<HashMap<String, String>> shownCars = carsList;
                    builder.setMultiChoiceItems(car, itemChecked, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            // A tick appends both the position and the cid at that position, which
                            // keeps the two lists the same length.
                            if (isChecked) {//If the user checked the item, add it to the selected items
                                selectedCar.add(which);
                                CarsAlarm.add(shownCars.get(which).get("cid"));

                            } else if (selectedCar.contains(which)) {
                                //Else, if the item is already in the array, remove it
                                selectedCar.remove(Integer.valueOf(which));
                                // remove(Object) drops the first equal cid, which matches the one
                                // added for this position unless two cars share a cid.
                                CarsAlarm.remove(String.valueOf(shownCars.get(which).get("cid")));
                            }
                        }
                    }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
            }
        });

        selectedGeoz = new ArrayList<Integer>();
        geozsAlarm = new ArrayList<String>();

        btnDetailGeozone.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Same pattern as the vehicle dialog, using geoz, selectedGeoz and geozsAlarm.
                if (geoz != null) {

                    boolean[] itemChecked = new boolean[geoz.length]; //this will checked the items when user open the dialog
                    for (int i = 0; i < selectedGeoz.size(); i++) {
                        itemChecked[selectedGeoz.get(i)] = true;
                    }
                    builder.setMultiChoiceItems(geoz, itemChecked, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            if (isChecked) {//If the user checked the item, add it to the selected items
                                // Integer is boxed here, so the position value is stored and not
                                // used as an index.
                                selectedGeoz.add(which);
                                geozsAlarm.add(geozsList.get(which).get(TAG_GEOZONE));
                                // geo is always the first ticked ID still in the list, not the
                                // latest. For example, ticking positions 3 then 1 leaves geo as
                                // the ID at position 3. Unticking does not update geo.
                                geo = geozsAlarm.get(0);

                            } else if (selectedGeoz.contains(which)) {
                                //Else, if the item is already in the array, remove it
                                selectedGeoz.remove(Integer.valueOf(which));
                                // String.valueOf on the stored ID finds the same string that was
                                // added on the tick.
                                geozsAlarm.remove(String.valueOf(geozsList.get(which).get(TAG_GEOZONE)));
                            }
                        }
                    }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
            }
        });

        btnGeozone.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                startActivity(new Intent(context, MapsGeozoneActivity.class));
            }
        });

        btnConfirmGeozone.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Sending is allowed only while the alert checkbox is checked; otherwise a toast
                // asks the user to check the geozone state.
                if (checkBoxGeozone.isChecked()) {
                    new CreateNewAlarmOilChange().execute();
                } else {
                    Toast.makeText(context, "Veuillez vérifier l'état de Geozone", Toast.LENGTH_SHORT).show();
                }
            }
        });


        return v;
    }

    /**
     * Background Async Task to send the new geozone alarm to the server
     */
    class CreateNewAlarmOilChange extends AsyncTask<String, String, String> {

        /**
         * Sends both selections as their list toString form, for example "[Z1, Z2]" and "[12,
         * 40]", together with accountID. The server reads these strings.
         */
        protected String doInBackground(String... args) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("geozonename", geozsAlarm.toString()));
            Log.i("geozonename :", "" + geozsAlarm.toString());
            params.add(new BasicNameValuePair("carsAlarm", CarsAlarm.toString()));
            params.add(new BasicNameValuePair("accountID", accountID));
            Log.i("cars alarm :", "" + CarsAlarm.toString());

            session.getServerName();

            // Getting JSON Object
            JSONObject json = jParser.makeHttpRequest("https://" + serverType
                    + "-app.fleet.example/fleetMobile/set_alarm_geozone.php", "GET", params);
            Log.i("json:", "" + json);

            try {
                // Only success == 1 counts. onPostExecute resets the selection only then.
                if (json.getInt(TAG_SUCCESS) == 1) {
                    return TAG_SUCCESS;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task reset the selection and reload the cars
         */
        protected void onPostExecute(String file_url) {
            // null covers both a non-1 success value and a JSON error.
            if (file_url == null) {
                Toast.makeText(context, "échec", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(context, "Vous avez activé l'Alerte de Geozone", Toast.LENGTH_SHORT).show();
            // After a success the builder and the vehicle selection are reset and car is set to
            // null. The vehicle button stays inert until SyncData fills a new carsList. The
            // geozone selections and geo are kept.
            builder = new AlertDialog.Builder(context);
            selectedCar = new ArrayList<Integer>();
            CarsAlarm = new ArrayList<String>();

            car = null;
            carsList = new ArrayList<HashMap<String, String>>();
            new SyncData().execute();
        }
    }


    /**
     * Loads the account's vehicles for the vehicle dialog and rebuilds the car name array from
     * them.
     */
    private class SyncData extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {

            // Building Parameters
            List<NameValuePair> params5 = new ArrayList<NameValuePair>();
            params5.add(new BasicNameValuePair(TAG_LOGIN, accountID));
            params5.add(new BasicNameValuePair("userID", userID));
            session.getServerName();
            // Reused for each entry; only the per-entry map keeps the values.
            String cid = null;
            String name = null;

            // Getting JSON Object
            JSONObject json4 = jParser.makeHttpRequest("https://" + serverType
                    + "-app.fleet.example/fleetMobile/get_all_cars2.php", "GET", params5);

            // Checking for SUCCESS TAG
            int success4;
            try {
                success4 = json4.getInt(TAG_SUCCESS);

                // Any success value other than 1 just logs. A JSONException on one entry stops the
                // loop, and the entries added before it stay in carsList.
                if (success4 == 1) {
                    // cars found
                    cars = json4.getJSONArray("cars");

                    // looping through All cars
                    for (int i = 0; i < cars.length(); i++) {

                        JSONObject c = cars.getJSONObject(i);
                        cid = c.getString("cid");
                        name = c.getString("name");

                        // creating new HashMap
                        HashMap<String, String> map1 = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map1.put("cid", cid);
                        map1.put("name", name);

                        carsList.add(map1);

                    }
                } else {
                    Log.i("Message :", "rien");

                }
            } catch (JSONException e) {
                Log.i("Message :", "rien");
            }


            return null;
        }

        /**
         * onPostExecute already runs on the UI thread, and runOnUiThread called from that thread
         * runs the Runnable immediately.
         */
        @Override
        protected void onPostExecute(String jsonStr) {

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rebuilt from the whole carsList in the same order, so index i in car is
                    // entry i in carsList.
                    car = new String[carsList.size()];

                    for (int i = 0; i < carsList.size(); i++) car[i] = carsList.get(i).get("name");
                }
            });
        }

    }

    /**
     * Background Async Task to delete a geozone alarm
     */
    class DeleteAlarmOilChange extends AsyncTask<String, String, Boolean> {

        /**
         * args[0] is the cid of the tapped row. The result is true only when the server answers
         * success == 1; any other value or a JSON error gives false.
         */
        protected Boolean doInBackground(String... args) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("cid", args[0]));
            params.add(new BasicNameValuePair("accountID", accountID));


            session.getServerName();

            // Getting JSON Object
            JSONObject json = jParser.makeHttpRequest("https://" + serverType
                    + "-app.fleet.example/fleetMobile/delete_alarm_geozone2.php", "GET", params);

            // Checking for SUCCESS TAG
            int success;
            try {
                success = json.getInt(TAG_SUCCESS);

                if (success == 1) {
                    return true;
                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * After completing background task reload the list of alarms
         */
        protected void onPostExecute(Boolean success) {
            // On success the row list is replaced before reloading, because LoadCarsGeozone
            // appends to carsListOilChange.
            if (success) {
                Toast.makeText(context, "alarme supprimée", Toast.LENGTH_SHORT).show();
                carsListOilChange = new ArrayList<HashMap<String, String>>();
                new LoadCarsGeozone().execute();
            } else {
                Toast.makeText(context, "alarme non supprimée", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Background Async Task to toggle a geozone alarm
     */
    class ActiverAlarmOilChange extends AsyncTask<String, String, Integer> {

        /**
         * Returns the new state from the reply when success == 1, and null otherwise or on a JSON
         * error. onPostExecute treats null as failure.
         */
        protected Integer doInBackground(String... args) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("cid", args[0]));
            params.add(new BasicNameValuePair("accountID", accountID));

            session.getServerName();

            // Getting JSON Object
            JSONObject json = jParser.makeHttpRequest("https://" + serverType
                    + "-app.fleet.example/fleetMobile/active_alarm_geozone2.php", "GET", params);

            // Checking for SUCCESS TAG
            int success;
            try {
                success = json.getInt(TAG_SUCCESS);

                if (success == 1) {
                    int state = json.getInt("state");
                    return state;
                } else {
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task reload the list of alarms
         */
        protected void onPostExecute(Integer state) {
            // Only states 1 and 0 produce a toast and a reload; any other returned value leaves
            // the list as it is and shows nothing.
            if (state != null) {
                if (state == 1) {
                    Toast.makeText(context, "alarme activée", Toast.LENGTH_SHORT).show();
                    carsListOilChange = new ArrayList<HashMap<String, String>>();
                    new LoadCarsGeozone().execute();
                }
                if (state == 0) {
                    Toast.makeText(context, "alarme désactivée", Toast.LENGTH_SHORT).show();
                    carsListOilChange = new ArrayList<HashMap<String, String>>();
                    new LoadCarsGeozone().execute();
                }
            } else {
                Toast.makeText(context, "échec", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills carsListOilChange with each vehicle's geozone alarm and then shows the rows in lv.
     */
    class LoadCarsGeozone extends AsyncTask<String, String, String> {

        /**
         * getting all cars with geozone alarms from url
         */
        protected String doInBackground(String... args) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(TAG_LOGIN, accountID));
            params.add(new BasicNameValuePair("userID", userID));
            // Sent together with the account and user parameters, with the literal value
            // "noverify".
            params.add(new BasicNameValuePair("noverify", "noverify"));

            session.getServerName();

            // Getting JSON Object
            JSONObject json = jParser.makeHttpRequest("https://" + serverType
                    + "-app.fleet.example/fleetMobile/get_cars_geozone2.php", "GET", params);

            // Checking for SUCCESS TAG
            int success = 0;
            try {
                success = json.getInt(TAG_SUCCESS);

                // Each row keeps cid, name, geozonename and state as strings. A JSONException
                // stops the loop and keeps the rows added before it.
                if (success == 1) {
                    // cars found
                    // Getting Array of cars
                    carsoilchange = json.getJSONArray("cars");

                    // looping through All cars
                    for (int i = 0; i < carsoilchange.length(); i++) {

                        JSONObject c = carsoilchange.getJSONObject(i);
                        String cid = c.getString("cid");
                        String name = c.getString("name");
                        String geozonename = c.getString("geozonename");
                        String state = c.getString("state");

                        Log.i("car's ID", cid);
                        Log.i("car's name", name);


                        // creating new HashMap
                        HashMap<String, String> map1 = new HashMap<String, String>();
                        //adding each child node to HashMap key => value
                        map1.put("cid", cid);
                        map1.put("name", name);
                        map1.put("geozonename", geozonename);
                        map1.put("state", state);

                        // adding HashList to ArrayList
                        carsListOilChange.add(map1);
                    }
                } else {
                    Log.i("Message :", "rien");
                }
            } catch (JSONException e) {
                Log.i("Message :", "rien");
            }


            return null;
        }

        protected void onPostExecute(String file_url) {
            // updating UI from Background Thread
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    // A new adapter is built over the current row list each time, and it is
                    // attached to the list from the most recently opened details dialog.
                    AdapterGeozoneAlert adapterOilchange = new AdapterGeozoneAlert(getActivity(), carsListOilChange);
                    lv.setAdapter(adapterOilchange);
                }
            });
        }
    }

    /**
     * Background Async Task to Load all geozones by making HTTP Request
     */
    class LoadAllCars extends AsyncTask<String, String, String> {

        /**
         * Adds nothing to the default pre-execute step.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * getting All geozones from url
         */
        protected String doInBackground(String... args) {


            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Same account and user parameters as SyncData, sent to get_geozone.php on the
            // serverType host.
            params.add(new BasicNameValuePair(TAG_LOGIN, accountID));
            params.add(new BasicNameValuePair("userID", userID));

            session.getServerName();
            // Getting JSON Object
            JSONObject json = jParser.makeHttpRequest("https://" + serverType
                    + "-app.fleet.example/fleetMobile/get_geozone.php", "GET", params);

            // Checking for SUCCESS TAG
            int success = 0;
            try {
                success = json.getInt(TAG_SUCCESS);

                // Geozones come under the TAG_CARS key. Each entry becomes a map of geozoneID,
                // zoneType and radius, appended to geozsList in server order.
                if (success == 1) {
                    // geozones found
                    cars = json.getJSONArray(TAG_CARS);

                    // looping through All geozones
                    for (int i = 0; i < cars.length(); i++) {

                        JSONObject c = cars.getJSONObject(i);


                        // These fields are overwritten on every pass, so after the loop they hold
                        // the last geozone's values.
                        geozoneID = c.getString(TAG_GEOZONE);
                        zoneType = c.getString(TAG_ZONETYPE);
                        radius = c.getString(TAG_RADIUS);

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put(TAG_GEOZONE, geozoneID);
                        map.put(TAG_ZONETYPE, zoneType);
                        map.put(TAG_RADIUS, radius);

                        geozsList.add(map);

                    }
                } else {
                    // Any success value other than 1 leaves geozsList empty, and the geozone
                    // dialog then opens with no items.
                    Log.i("Message :", "rien");
                }
            } catch (JSONException e) {
                Log.i("Message :", "rien");
            }


            return null;
        }

        protected void onPostExecute(String file_url) {
            // updating UI from Background Thread
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    // The geozone dialog shows geozone IDs, not names, in the same order as
                    // geozsList, so position i maps back to entry i.
                    geoz = new String[geozsList.size()];

                    for (int i = 0; i < geozsList.size(); i++)
                        geoz[i] = geozsList.get(i).get("geozoneID");
                }
            });

        }

    }

}
