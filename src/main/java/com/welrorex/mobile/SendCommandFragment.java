/*
 * Lists the account's vehicles and sends a chosen command to one of them through HTTP endpoints on
 * a host built from the session's server type. onCreateView reads the stored user, starts
 * LoadAllCars to fill carsList, and installs a row-click handler that copies the row's values into
 * fragment fields. A click runs GetSmsCommand or GetSmsCommandGGPRS to fill commandList and
 * account, while a Handler polls every 6 seconds until account is non-null and then shows a
 * multi-choice dialog. Confirming it starts GetCommand or GetCommandGGPRS, which save an Sms
 * favourite and send the request. All tasks share state only through this fragment's fields.
 */
package com.welrorex.mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import com.firebase.ui.auth.AuthUI;
import com.welrorex.mobile.adapter.AdaptercarStopstart;
import com.welrorex.mobile.json.JSONArrayParser;
import com.welrorex.mobile.json.JSONParser;
import com.welrorex.mobile.reports.ReservoirValue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

/**
 * Fragment whose fields are the shared state between UI callbacks and the AsyncTasks below:
 * background threads write carsList, commandList and several strings, and the UI thread reads them
 * only after the matching onPostExecute has run.
 */
public class SendCommandFragment extends Fragment {

    JSONParser jParser = new JSONParser();
    /**
     * Holds the last parsed JSON array; LoadAllCars stores the car list here, and both
     * command-list tasks later overwrite it with their commands array.
     */
    JSONArray cars = null;
    JSONArrayParser jParserArray = new JSONArrayParser();
    EditText inputSearch;
    SessionManager session;
    /**
     * One HashMap per vehicle, keyed by the TAG_ constants plus adresse, filled by LoadAllCars and
     * handed to AdaptercarStopstart. A row click assigns a new empty list to this field, but the
     * adapter keeps the reference it was given, so the shown rows are not affected.
     */
    ArrayList<HashMap<String, String>> carsList;
    public ArrayList<ArrayList<ReservoirValue>> carsListReservoirGraph;

    SimpleAdapter adapter;
    /**
     * Assigned only in LoadAllCars.onPostExecute; the search listener filters through this
     * instance.
     */
    AdaptercarStopstart adapterCar;
    ListView lv;
    /**
     * Values of the last clicked row: simNumber, name, equipmentType and devicecode are read from
     * that row's views; id and description hold the last command parsed by a command-list task;
     * idd holds the first checked command id.
     */
    String simNumber, name, id, description, equipmentType, devicecode, idd = "";
    /**
     * The clicked row's cid; every command task started from the dialog receives it as the device
     * id.
     */
    private String deviceID;
    /**
     * Reverse endpoint built once in onCreateView from serverType and passed to DownloaderTask4.
     */
    private String urlReverse;
    int textlength = 0;


    public static final String TAG_CARS = "cars", TAG_CID = "cid", TAG_NAME = "name", TAG_ID = "id", TAG_DESCRIPTION = "description";
    public static final String TAG_SIMPHONENUMBER = "simPhoneNumber", TAG_COMMAND = "commands";
    public static final String TAG_STATU = "statusCode", TAG_CONSOMNORMAL = "normal", TAG_DEVICECODE = "deviceCode";
    public static final String TAG_LONGITUDE = "longitude", TAG_LATITUDE = "latitude", TAG_ODOMETERKM = "odometerKM";
    public static final String TAG_TIMESTAMP = "timestamp", TAG_BATTERYLEVEL = "lastBatteryLevel", TAG_SPEEDKPH = "speedKPH";
    /**
     * TAG_ACCOUNTID and TAG_LOGIN share the value accountID, so either reads the same JSON key.
     */
    public static final String TAG_ACCOUNTID = "accountID", TAG_LOGIN = "accountID";
    public static final String TAG_IMEI = "imeiNumber", TAG_EQUIPMENTTYPE = "equipmentType", TAG_SUCCESS = "success";
    private static String url_all_cars3 = "https://gps.fleettrack.example/mw/fleet/hello";
    private static String url_all_cars3Name = "https://gps.fleettrack.example/mw/gps";
    private static final String TAG_DATE = "date";

    String accountID, userID, serverType, token, numerotel;
    String dev, p, smss;
    /**
     * Single progress dialog; LoadAllCars and ImmobilizeCar create it, while the command and
     * command-list tasks only dismiss whatever dialog this field holds at that moment.
     * onDestroyView dismisses it if still showing.
     */
    private ProgressDialog pDialog;
    private MenuItem refreshMenuItem;

    /**
     * Version number sent with every request, read from preferences in onCreateView.
     */
    String app_version;
    String error, pass, passwordd, password;
    private static final int PERMISSION_SEND_SMS = 1;

    List<String> items;
    String[] separated;
    /**
     * Command descriptions shown in the choice dialog. null means the list for the current click
     * has not arrived; the polling Runnables wait on exactly this, and a row click sets it back to
     * null.
     */
    private String[] account;
    String imei;
    /**
     * Commands for the current device, one map each with id and description; index i here matches
     * account[i] and item i of the dialog.
     */
    ArrayList<HashMap<String, String>> commandList;
    JSONArray pswd = null;
    /**
     * These three lists move together: selectedAccount holds checked item indexes,
     * Descriptionserver and Idserver the matching descriptions and ids in the order they were
     * checked. All three are reset on every row click and after OK.
     */
    private ArrayList<Integer> selectedAccount = null;
    private ArrayList<String> Idserver = null;
    private ArrayList<String> Descriptionserver = null;



    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu is called and the search item is added to the action bar.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_fragmentistcars, container, false);

        // Built from the application context; the same SessionManager later stores and reads
        // favourites for the command tasks.
        session = new SessionManager(getActivity().getApplicationContext());

        // A true result finishes the host activity, yet the method continues with the rest of
        // setup and still returns the view.
        if (this.session.checkLogin()) {
            getActivity().finish();
        }
        HashMap<String, String> user = session.getUserDetails();
        // Credentials, server name and token are read only when the session reports a login; the
        // keys are those returned by getUserDetails.
        if (session.isLoggedIn()) {
            accountID = user.get("accountID");
            userID = user.get("userID");
            password = user.get("pwd");
            serverType = user.get("server");
            token = user.get("firebaseid");
            numerotel = user.get("numerotel");

        }
        this.session.getServerName();
        // serverType chooses the host for every endpoint in this class; urlReverse is built once
        // here, while each task rebuilds its own URL from the same field when it runs.
        urlReverse = "https://" + serverType + "-app.fleettrack.example/fleetMobile/reverse.php";

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this.getContext());
        // Falls back to 243 when no app_version has been stored; it is sent as a string with every
        // request.
        int i = sharedPreferences.getInt("app_version", 243);
        app_version = String.valueOf(i);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The lists exist before LoadAllCars starts, since its doInBackground appends to carsList.
        carsList = new ArrayList<HashMap<String, String>>();
        Idserver = new ArrayList<>();
        Descriptionserver = new ArrayList<>();
        carsListReservoirGraph = new ArrayList<ArrayList<ReservoirValue>>();

        selectedAccount = new ArrayList<>();

        // Loading cars in Background Thread

        new LoadAllCars().execute();

        // Get listview

        lv = (ListView) rootView.findViewById(R.id.listcar);
        lv.setDivider(null);
        lv.setTextFilterEnabled(true);

        // Row click: copies the row's displayed values into fields, clears the previous selection
        // and command list, then picks a path from equipmentType. G4N20 and TK10 go straight to
        // the SMS command dialog; any other type first asks whether to use SMS or GPRS.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Values are read back from the row's TextViews, so the row layout used by
                // AdaptercarStopstart must contain views with these ids.
                final String cid = ((TextView) view.findViewById(R.id.cid)).getText().toString();
                // deviceID must be set here, before any task below is started, because each task
                // reads it when its dialog is confirmed.
                deviceID = cid;

                name = ((TextView) view.findViewById(R.id.name)).getText().toString();
                String nameMoto = name;


                simNumber = ((TextView) view.findViewById(R.id.simPhoneNumber)).getText().toString();
                Log.i("simNumber", "" + simNumber);

                simNumber = simNumber;
                // equipmentType is taken from the view with id imei; its text decides the branch
                // below.
                equipmentType = ((TextView) view.findViewById(R.id.imei)).getText().toString();
                devicecode = ((TextView) view.findViewById(R.id.deviceCode)).getText().toString();

                Log.i("click", "click");
                // Fresh lists drop the checks of an earlier dialog, and account becomes null so
                // the polling Runnable waits for this device's commands instead of showing the
                // previous device's list.
                carsList = new ArrayList<HashMap<String, String>>();
                Idserver = new ArrayList<>();
                Descriptionserver = new ArrayList<>();
                carsListReservoirGraph = new ArrayList<ArrayList<ReservoirValue>>();

                selectedAccount = new ArrayList<>();
                account = null;
                // One builder per click, used by whichever branch ends up showing the command
                // dialog.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                Log.i("equipmentType", "" + equipmentType);
                // Exact, case-sensitive match; any other spelling falls through to the SMS/GPRS
                // chooser.
                if (equipmentType.equals("G4N20")) {
                    // GetSmsCommand takes the password first, then the device id.
                    new GetSmsCommand().execute(password, deviceID);
                    final Handler handler = new Handler();
                    // Local to this click and not cancelable, so only the Runnable below dismisses
                    // it.
                    final ProgressDialog progress = new ProgressDialog(getContext());
                    String chargementtt = getResources().getString(R.string.chargementtt);
                    String attendre = getResources().getString(R.string.attendre);
                    progress.setTitle(chargementtt);
                    progress.setMessage(attendre);
                    progress.setIndeterminate(true);
                    progress.setCancelable(false);
                    progress.show();

                    // give the command list time to load before showing the choices
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // Runs 6 seconds after the click and re-posts itself every 6 seconds
                            // while account is still null. Example: a reply arriving after 8
                            // seconds is seen on the second check, so the dialog opens about 12
                            // seconds after the click.
                            if (account == null) {
                                handler.postDelayed(this, 6000);
                                return;
                            }


                            builder.setTitle(name);

                            //boolean[] is used to track the status of each item witch user had (un)check
                            boolean[] is_checked_category = new boolean[commandList.size()];
                            //read the ArrayList of integer for the selected items
                            for (int i = 0; i < selectedAccount.size(); i++) {
                                //set the status of each item to true
                                is_checked_category[selectedAccount.get(i)] = true;
                            }
                            // is_checked_category has commandList.size() entries, the same length
                            // as account since both come from one list; which is the item position
                            // and indexes commandList directly.
                            builder.setMultiChoiceItems(account, is_checked_category, new DialogInterface.OnMultiChoiceClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    //if the user check the item, add it to the selected items

                                    if (isChecked) {
                                        //get the real index of clicked item
                                        selectedAccount.add(which);
                                        //get the description of clicked item
                                        Descriptionserver.add(commandList.get(which).get(TAG_DESCRIPTION));
                                        //get the id of clicked item
                                        Idserver.add(commandList.get(which).get(TAG_ID));
                                        // idd follows the first id still in Idserver, not the
                                        // latest check; checking item 3 and then item 1 leaves idd
                                        // at item 3's id.
                                        idd = Idserver.get(0);
                                        Log.i("idd", "" + idd);

                                    }
                                    //if the user unckeck the item and it's already exists in the selected items, remove it
                                    else if (selectedAccount.contains(which)) {
                                        //remove the index of unchecked item
                                        selectedAccount.remove(Integer.valueOf(which));
                                        //remove the description of unchecked item
                                        Descriptionserver.remove(String.valueOf(commandList.get(which).get(TAG_DESCRIPTION)));
                                        //remove the id of unchecked item
                                        Idserver.remove(String.valueOf(commandList.get(which).get(TAG_ID)));
                                    }
                                }
                            })
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only the first checked command id is sent; with
                                            // nothing checked idd is the empty string, which is
                                            // passed to GetCommand as is. Example: checks on items
                                            // 2 then 0 send only item 2's id.
                                            idd = Idserver.isEmpty() ? "" : Idserver.get(0);
                                            // GetCommand takes command id, device id and password,
                                            // in that order.
                                            new GetCommand().execute(idd, deviceID, password);
                                            // Clearing after sending means the next dialog starts
                                            // with no item checked.
                                            selectedAccount = new ArrayList<>();
                                            Idserver = new ArrayList<>();
                                            Descriptionserver = new ArrayList<>();

                                        }
                                    });
                            // Cancel only closes the dialog; checked entries stay in the lists
                            // until the next row click resets them.
                            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            // The progress dialog is closed only now, right before the command
                            // dialog replaces it.
                            progress.dismiss();
                            builder.show();
                        }
                    }, 6000);

                    Log.i("items", "" + items);

                } else if (equipmentType.equals("TK10")) {
                    new GetSmsCommand().execute(password, deviceID);
                    final Handler handler = new Handler();
                    final ProgressDialog progress = new ProgressDialog(getContext());
                    String chargementtt = getResources().getString(R.string.chargementtt);
                    String attendre = getResources().getString(R.string.attendre);
                    progress.setTitle(chargementtt);
                    progress.setMessage(attendre);
                    progress.setIndeterminate(true);
                    progress.setCancelable(false);
                    progress.show();

                    // Same polling as the G4N20 branch; a change to one of these Runnables needs
                    // the same change in the other three.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (account == null) {
                                handler.postDelayed(this, 6000);
                                return;
                            }
                            Log.i("click1", "click1");

                            builder.setTitle(name);

                            //boolean[] is used to track the status of each item witch user had (un)check
                            boolean[] is_checked_category = new boolean[commandList.size()];
                            //read the ArrayList of integer for the selected items
                            for (int i = 0; i < selectedAccount.size(); i++) {
                                //set the status of each item to true
                                is_checked_category[selectedAccount.get(i)] = true;
                            }
                            builder.setMultiChoiceItems(account, is_checked_category, new DialogInterface.OnMultiChoiceClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    //if the user check the item, add it to the selected items

                                    if (isChecked) {
                                        //get the real index of clicked item
                                        selectedAccount.add(which);
                                        //get the description of clicked item
                                        Descriptionserver.add(commandList.get(which).get(TAG_DESCRIPTION));
                                        //get the id of clicked item
                                        Idserver.add(commandList.get(which).get(TAG_ID));
                                        idd = Idserver.get(0);
                                        Log.i("idd", "" + idd);

                                    }
                                    //if the user unckeck the item and it's already exists in the selected items, remove it
                                    else if (selectedAccount.contains(which)) {
                                        //remove the index of unchecked item
                                        selectedAccount.remove(Integer.valueOf(which));
                                        //remove the description of unchecked item
                                        Descriptionserver.remove(String.valueOf(commandList.get(which).get(TAG_DESCRIPTION)));
                                        //remove the id of unchecked item
                                        Idserver.remove(String.valueOf(commandList.get(which).get(TAG_ID)));
                                    }
                                }
                            })
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            idd = Idserver.isEmpty() ? "" : Idserver.get(0);
                                            new GetCommand().execute(idd, deviceID, password);
                                            selectedAccount = new ArrayList<>();
                                            Idserver = new ArrayList<>();
                                            Descriptionserver = new ArrayList<>();

                                        }
                                    });
                            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            progress.dismiss();
                            builder.show();
                        }
                    }, 6000);

                    Log.i("items", "" + items);
                } else {

                    // Other equipment types choose the channel first: item 0 is SMS and item 1 is
                    // GPRS, following the order of options.
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(getContext());
                    builder2.setTitle(name);
                    String[] options = {getResources().getString(R.string.sms), getResources().getString(R.string.gprs)};


                    builder2.setItems(options, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            switch (which) {
                                case 0: // For Sms
                                    // Only the first three characters of the SIM number are read.
                                    // A number shorter than three characters does not match the
                                    // prefix below.
                                    final String  code1 = simNumber.length() > 0 ? Character.toString(simNumber.charAt(0)) : "";
                                    final String code2 = simNumber.length() > 1 ? Character.toString(simNumber.charAt(1)) : "";
                                    final String code3 = simNumber.length() > 2 ? Character.toString(simNumber.charAt(2)) : "";

                                    // All three characters must match. Example: a SIM number
                                    // beginning 21200 gives codesim 212 and loads the SMS
                                    // commands, while one beginning 06123 gives 061 and shows the
                                    // titlesms message instead.
                                    String codesim = code1 + code2 + code3;
                                    if (code1.equals("2") && code2.equals("1") && code3.equals("2")) {
                                        Log.i("this sim with 212", "" + codesim);
                                        // Same polling dialog as above, but its OK handler checks
                                        // stored favourites before sending an immobilizer command.
                                        new GetSmsCommand().execute(password, deviceID);
                                        final Handler handler = new Handler();
                                        final ProgressDialog progress = new ProgressDialog(getContext());
                                        String chargementtt = getResources().getString(R.string.chargementtt);
                                        String attendre = getResources().getString(R.string.attendre);
                                        progress.setTitle(chargementtt);
                                        progress.setMessage(attendre);
                                        progress.setIndeterminate(true);
                                        progress.setCancelable(false);
                                        progress.show();

                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                if (account == null) {
                                                    handler.postDelayed(this, 6000);
                                                    return;
                                                }
                                                Log.i("click1", "click1");

                                                builder.setTitle(name);

                                                //boolean[] is used to track the status of each item witch user had (un)check
                                                boolean[] is_checked_category = new boolean[commandList.size()];
                                                //read the ArrayList of integer for the selected items
                                                for (int i = 0; i < selectedAccount.size(); i++) {
                                                    //set the status of each item to true
                                                    is_checked_category[selectedAccount.get(i)] = true;
                                                }
                                                builder.setMultiChoiceItems(account, is_checked_category, new DialogInterface.OnMultiChoiceClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                                        //if the user check the item, add it to the selected items

                                                        if (isChecked) {
                                                            //get the real index of clicked item
                                                            selectedAccount.add(which);
                                                            //get the description of clicked item
                                                            Descriptionserver.add(commandList.get(which).get(TAG_DESCRIPTION));
                                                            //get the id of clicked item
                                                            Idserver.add(commandList.get(which).get(TAG_ID));
                                                            idd = Idserver.get(0);
                                                            Log.i("idd", "" + idd);


                                                        }
                                                        //if the user unckeck the item and it's already exists in the selected items, remove it
                                                        else if (selectedAccount.contains(which)) {
                                                            //remove the index of unchecked item
                                                            selectedAccount.remove(Integer.valueOf(which));
                                                            //remove the description of unchecked item
                                                            Descriptionserver.remove(String.valueOf(commandList.get(which).get(TAG_DESCRIPTION)));
                                                            //remove the id of unchecked item
                                                            Idserver.remove(String.valueOf(commandList.get(which).get(TAG_ID)));
                                                        }
                                                    }
                                                })
                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // idd again takes the first checked id; the two
                                                                // immobilizer ids are checked against stored
                                                                // favourites before anything is sent.
                                                                idd = Idserver.isEmpty() ? "" : Idserver.get(0);
                                                                // immobilizer commands already pending for this device are not sent again
                                                                List<Sms> products = session.getFavorites(getActivity());
                                                                // Plain string match on the id returned by the
                                                                // server, so these two ids must keep this exact
                                                                // spelling.
                                                                if (idd.equals("enable_immobilizer")) {
                                                                    Log.i("idd2", "" + idd);
                                                                    Log.i("favorites", "" + products);
                                                                    if (products != null && products.size() != 0) {
                                                                        boolean found = false;
                                                                        for (Sms product : products) {
                                                                            Log.i("product", "" + product.getImmobilizeID());

                                                                            // A favourite matches only when both its device id
                                                                            // and its immobilize id match, so the same command
                                                                            // for another vehicle is still sent.
                                                                            if (product.getDeviceID().equals(deviceID) && product.getImmobilizeID().equals(idd)) {
                                                                                Log.e("getImmobilizeID()", " " + product.getImmobilizeID());

                                                                                found = true;
                                                                                break;
                                                                            }
                                                                        }
                                                                        // A match shows a fixed French notice and sends
                                                                        // nothing; the disable branch below shows the same
                                                                        // kind of notice from string resources.
                                                                        if (found == true) {
                                                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                                                            builder.setTitle("La commande déjà Envoyée");
                                                                            builder.setMessage("Veuillez attendre la réponse.");
                                                                            builder.setNeutralButton("Ok", null);
                                                                            builder.show();
                                                                        } else {
                                                                            Log.i("idd4", "" + idd);
                                                                            Log.i("foundAtIndex", "" + (found ? 1 : 0));

                                                                            new GetCommand().execute(idd, deviceID, password);
                                                                        }
                                                                    } else {
                                                                        Log.i("idd3", "" + idd);

                                                                        new GetCommand().execute(idd, deviceID, password);
                                                                    }
                                                                } else if (idd.equals("disable_immobilizer")) {
                                                                    Log.i("idd2", "" + idd);
                                                                    Log.i("favorites", "" + products);

                                                                    if (products != null && products.size() != 0) {
                                                                        boolean found = false;
                                                                        for (Sms product : products) {
                                                                            Log.i("product", "" + product.getImmobilizeID());

                                                                            if (product.getDeviceID().equals(deviceID) && product.getImmobilizeID().equals(idd)) {
                                                                                Log.e("getImmobilizeID()", " " + product.getImmobilizeID());
                                                                                found = true;
                                                                                break;
                                                                            }
                                                                        }
                                                                        if (found == true) {
                                                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                                                            String commend_sent = getResources().getString(R.string.commend_sent);
                                                                            String response = getResources().getString(R.string.response);
                                                                            builder.setTitle(commend_sent);
                                                                            builder.setMessage(response);
                                                                            builder.setNeutralButton("Ok", null);
                                                                            builder.show();
                                                                        } else {
                                                                            Log.i("idd4", "" + idd);
                                                                            Log.i("foundAtIndex", "" + (found ? 1 : 0));
                                                                            new GetCommand().execute(idd, deviceID, password);
                                                                        }
                                                                    } else {
                                                                        Log.i("idd3", "" + idd);
                                                                        new GetCommand().execute(idd, deviceID, password);
                                                                    }
                                                                } else {
                                                                    // Every other command id, including the empty one
                                                                    // when nothing is checked, is sent without a
                                                                    // favourites check.
                                                                    new GetCommand().execute(idd, deviceID, password);
                                                                }

                                                                selectedAccount = new ArrayList<>();
                                                                Idserver = new ArrayList<>();
                                                                Descriptionserver = new ArrayList<>();
                                                            }
                                                        });
                                                builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {


                                                    }
                                                });
                                                progress.dismiss();
                                                builder.show();
                                            }
                                        }, 6000);

                                        Log.i("items", "" + items);

                                    } else {
                                        // Numbers without the 212 prefix get an explanatory dialog
                                        // and no command-list request.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        String titlesms = getResources().getString(R.string.titlesms);
                                        String msgsms = getResources().getString(R.string.msgsms);
                                        builder.setTitle(titlesms);
                                        builder.setMessage(msgsms);
                                        builder.setNeutralButton("Ok", null);
                                        builder.show();
                                    }

                                    break;


                                case 1: // For Gprs


                                    // The GPRS list is loaded into the same commandList and
                                    // account fields; arguments are again password, then device
                                    // id.
                                    new GetSmsCommandGGPRS().execute(password, deviceID);
                                    final Handler handler = new Handler();
                                    final ProgressDialog progress = new ProgressDialog(getContext());
                                    String chargementtt = getResources().getString(R.string.chargementtt);
                                    String attendre = getResources().getString(R.string.attendre);
                                    progress.setTitle(chargementtt);
                                    progress.setMessage(attendre);
                                    progress.setIndeterminate(true);
                                    progress.setCancelable(false);
                                    progress.show();

                                    // Same 6-second polling as the SMS dialogs.
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (account == null) {
                                                handler.postDelayed(this, 6000);
                                                return;
                                            }
                                            Log.i("click1", "click1");

                                            builder.setTitle(name);

                                            //boolean[] is used to track the status of each item witch user had (un)check
                                            boolean[] is_checked_category = new boolean[commandList.size()];
                                            //read the ArrayList of integer for the selected items
                                            for (int i = 0; i < selectedAccount.size(); i++) {
                                                //set the status of each item to true
                                                is_checked_category[selectedAccount.get(i)] = true;
                                            }
                                            // Here commandList holds GPRS commands, so which
                                            // indexes the GPRS list.
                                            builder.setMultiChoiceItems(account, is_checked_category, new DialogInterface.OnMultiChoiceClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                                    //if the user check the item, add it to the selected items

                                                    if (isChecked) {
                                                        //get the real index of clicked item
                                                        selectedAccount.add(which);
                                                        //get the description of clicked item
                                                        Descriptionserver.add(commandList.get(which).get(TAG_DESCRIPTION));
                                                        //get the id of clicked item
                                                        Idserver.add(commandList.get(which).get(TAG_ID));
                                                        idd = Idserver.get(0);
                                                        Log.i("idd", "" + idd);

                                                    }
                                                    //if the user unckeck the item and it's already exists in the selected items, remove it
                                                    else if (selectedAccount.contains(which)) {
                                                        //remove the index of unchecked item
                                                        selectedAccount.remove(Integer.valueOf(which));
                                                        //remove the description of unchecked item
                                                        Descriptionserver.remove(String.valueOf(commandList.get(which).get(TAG_DESCRIPTION)));
                                                        //remove the id of unchecked item
                                                        Idserver.remove(String.valueOf(commandList.get(which).get(TAG_ID)));
                                                    }
                                                }
                                            })
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // GetCommandGGPRS takes password first, then device
                                                            // id, then command id, unlike GetCommand.
                                                            idd = Idserver.isEmpty() ? "" : Idserver.get(0);
                                                            new GetCommandGGPRS().execute(password, deviceID, idd);
                                                            selectedAccount = new ArrayList<>();
                                                            Idserver = new ArrayList<>();
                                                            Descriptionserver = new ArrayList<>();

                                                        }
                                                    });
                                            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                            progress.dismiss();
                                            builder.show();
                                        }
                                    }, 6000);

                                    Log.i("items", "" + items);

                                    break;


                            }


                        }
                    });
                    // Shows the channel chooser; the command dialog follows from its click
                    // handler.
                    builder2.show();

                }


            }

        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports to MyApplication that this screen is visible; onPause reports the opposite.
        MyApplication.activityResumed();

    }

    @Override
    public void onPause() {
        super.onPause();
        MyApplication.activityPaused();
    }

    /**
     * Adds the command menu and wires its SearchView so every change of the query text filters
     * adapterCar; submit is consumed by returning true.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.list_car_command, menu);
        //Search
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // The action view of action_search must be a support SearchView, or this cast throws.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Filtering runs on every keystroke; matching is decided by the adapter's own
                // filter.
                adapterCar.getFilter().filter(newText);
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // home goes Back, so the Up arrow enabled in onCreateView leaves this screen; the search
        // item returns true because its action view handles input.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up returns to the previous screen.
                getActivity().onBackPressed();
                return true;
            case R.id.action_search:
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Kept between calls, so each call to doOperation resumes counting where the previous one
     * stopped.
     */
    private long fileSize = 0;

    /**
     * Counts fileSize up one at a time and returns at the first checkpoint reached. Trace from 0:
     * the first call stops at 1000 and returns 10, the next three return 20, 30 and 40, the fifth
     * runs to 10001 and returns 100, and any later call skips the loop and returns 100.
     */
    public int doOperation() {
        //super loop till fileSize reaches 10000
        while (fileSize <= 10000) {
            fileSize++;
            if (fileSize == 1000) {
                return 10;
            } else if (fileSize == 2000) {
                return 20;
            } else if (fileSize == 3000) {
                return 30;
            } else if (fileSize == 4000) {
                return 40;
            }
        }
        return 100;

    }


    @Override
    public void onDestroyView() {
        // Dismisses a still-showing progress dialog before the view is torn down, so it does not
        // outlive its window.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Background Async Task to Load all cars by making HTTP Request
     */
    class LoadAllCars extends AsyncTask<String, String, String> {

        /**
         * Shows the blocking progress dialog on the UI thread before the request; onPostExecute
         * dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());

            String loading = getResources().getString(R.string.chargementtt);
            pDialog.setMessage(loading);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting all cars from url
         */
        protected String doInBackground(String... params) {
            // Building Parameters
            List<NameValuePair> paramsALL = new ArrayList<NameValuePair>();
            // These four pairs are sent to get_all_cars2.php; the reply's success field picks how
            // it is read.
            paramsALL.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
            paramsALL.add(new BasicNameValuePair("userID", userID));
            paramsALL.add(new BasicNameValuePair("app_version", app_version));
            paramsALL.add(new BasicNameValuePair("firebase_id_token", token));
            session.getServerName();

            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest("https://" + serverType + "-app.fleettrack.example/fleetMobile/get_all_cars2.php", "GET", paramsALL);

            try {

                // success 1 reads cars from this reply, 0 triggers a second request with an empty
                // userID, and any other value leaves carsList empty. A missing key ends parsing in
                // the JSONException catch, keeping the rows added so far.
                int success = json.getInt(TAG_SUCCESS);
                if (success == 1) {


                    cars = json.getJSONArray(TAG_CARS);
                    // Each element becomes one row map; every key read below must be present,
                    // since getString throws on a missing key and stops the loop at that car.
                    for(int i = 0; i < cars.length(); i++){
                        JSONObject c = cars.getJSONObject(i);
                        String cid = c.getString(TAG_CID);
                        String name = c.getString(TAG_NAME);
                        // simNumber and equipmentType are fields, so after the loop they hold the
                        // last car's values until a row click overwrites them.
                        simNumber = c.getString(TAG_SIMPHONENUMBER);
                        String statu = c.getString(TAG_STATU);
                        String odometerKM = c.getString(TAG_ODOMETERKM);
                        String latitude = c.getString(TAG_LATITUDE);
                        String longitude = c.getString(TAG_LONGITUDE);
                        String imei = c.getString(TAG_IMEI);
                        String devicecode = c.getString(TAG_DEVICECODE);
                        String timestamp = c.getString(TAG_TIMESTAMP);
                        String date = c.getString(TAG_DATE);
                        String adresse = "...";
                        equipmentType =c.getString(TAG_EQUIPMENTTYPE);
                        String date1 = " ";
                        // A timestamp of 0 shows as a blank; other values are seconds, multiplied
                        // by 1000 into milliseconds for getDate. Example: 90 becomes 90000 ms.
                        if (timestamp.equals("0")) {
                            date1 = " ";
                            Log.e(" timestamp0 ", "" + date1);
                        } else {
                            long timestampdate = Long.parseLong(timestamp) * 1000;
                            date1 = getDate(timestampdate);
                            Log.e(" timestamp1 ", "" + date1);
                        }
                        // The odometer is truncated, not rounded: 1234.9 becomes 1234 km, and a
                        // negative value truncates toward zero.
                        String kmText = (int) Double.parseDouble(odometerKM) + " km";


                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // The status code is compared as a string: seven listed codes give En
                        // marche, three others give Moteur arrêté, and any other value, including
                        // an empty one, gives En park.
                        if (statu.equals("61713") || statu.equals("61714") || statu.equals("62496") || statu.equals("61968") || statu.equals("62000") || statu.equals("61971") || statu.equals("62003")) {
                            map.put(TAG_STATU, "En marche");
                        } else if (statu.equals("61472") || statu.equals("61715") || statu.equals("62528")) {
                            map.put(TAG_STATU, "Moteur arrêté");
                        } else {
                            map.put(TAG_STATU, "En park");
                        }

                        map.put(TAG_CID, cid);
                        map.put(TAG_NAME, name);
                        map.put(TAG_SIMPHONENUMBER, simNumber);
                        map.put(TAG_ODOMETERKM, kmText);
                        map.put(TAG_LATITUDE, latitude);
                        map.put(TAG_LONGITUDE, longitude);
                        map.put("adresse",adresse);
                        // Every row carries normal set to true.
                        map.put(TAG_CONSOMNORMAL, "true");
                        map.put(TAG_IMEI, imei);
                        map.put(TAG_DEVICECODE, devicecode);
                        map.put(TAG_TIMESTAMP, timestamp);
                        map.put(TAG_DATE, date1);
                        map.put(TAG_EQUIPMENTTYPE,equipmentType);

                        // adding HashList to ArrayList
                        carsList.add(map);
                    }
                }
                else if (success == 0) {
                    // The fallback request differs from the first only in its empty userID.
                    List<NameValuePair> OUTparams = new ArrayList<NameValuePair>();

                    OUTparams.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
                    OUTparams.add(new BasicNameValuePair("userID", ""));
                    OUTparams.add(new BasicNameValuePair("app_version", app_version));
                    OUTparams.add(new BasicNameValuePair("firebase_id_token", token));

                    // getting JSON string from URL
                    JSONObject json1 = jParser.makeHttpRequest("https://" + serverType + "-app.fleettrack.example/fleetMobile/get_all_cars2.php", "GET", OUTparams);
                    // Getting JSON Array from URL
                    cars = json1 == null ? new JSONArray() : json1.getJSONArray(TAG_CARS);
                    // looping through All cars
                    for (int i = 0; i < cars.length(); i++) {
                        JSONObject c = cars.getJSONObject(i);
                        // Storing each json item in variable
                        String cid = c.getString(TAG_CID);
                        String name = c.getString(TAG_NAME);
                        simNumber = c.getString(TAG_SIMPHONENUMBER);
                        String statu = c.getString(TAG_STATU);
                        String odometerKM = c.getString(TAG_ODOMETERKM);
                        String latitude = c.getString(TAG_LATITUDE);
                        String longitude = c.getString(TAG_LONGITUDE);
                        String imei = c.getString(TAG_IMEI);
                        String devicecode = c.getString(TAG_DEVICECODE);
                        String timestamp = c.getString(TAG_TIMESTAMP);
                        String date = c.getString(TAG_DATE);
                        equipmentType =c.getString(TAG_EQUIPMENTTYPE);
                        String adresse = "...";
                        String date1 = " ";


                        if (timestamp.equals("0")) {
                            date1 = " ";
                            Log.e(" timestamp0 ", "" + date1);
                        } else {
                            long timestampdate = Long.parseLong(timestamp) * 1000;
                            date1 = getDate(timestampdate);
                            Log.e(" timestamp1 ", "" + date1);
                        }
                        String kmText = (int) Double.parseDouble(odometerKM) + " km";



                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value


                        if (statu.equals("61713") || statu.equals("61714") || statu.equals("62496") || statu.equals("61968") || statu.equals("62000") || statu.equals("61971") || statu.equals("62003")) {
                            map.put(TAG_STATU, "En marche");
                        } else if (statu.equals("61472") || statu.equals("61715") || statu.equals("62528")) {
                            map.put(TAG_STATU, "Moteur arrêté");
                        } else {
                            map.put(TAG_STATU, "En park");
                        }
                        map.put(TAG_CID, cid);
                        map.put(TAG_NAME, name);
                        map.put(TAG_SIMPHONENUMBER, simNumber);
                        map.put(TAG_ODOMETERKM, kmText);
                        map.put(TAG_LATITUDE, latitude);
                        map.put(TAG_LONGITUDE, longitude);
                        map.put("adresse",adresse);
                        map.put(TAG_CONSOMNORMAL, "true");
                        map.put(TAG_IMEI, imei);
                        map.put(TAG_DEVICECODE, devicecode);
                        map.put(TAG_TIMESTAMP, timestamp);
                        map.put(TAG_DATE, date1);
                        map.put(TAG_EQUIPMENTTYPE,equipmentType);

                        // adding HashList to ArrayList
                        carsList.add(map);
                    }

                } else {
                    // Other success values add nothing; the list stays as created in onCreateView.
                    Log.i("Message :", "rien");
                }
            } catch (JSONException e) {
                // Possible exception
                Log.i("Message :", "rien");
            }

            // The result is not used; rows reach the UI through the carsList field.
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * *
         */
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all cars
            pDialog.dismiss();
            // The dialog is dismissed first; when the fragment has lost its activity, the list,
            // adapter and title are left untouched.
            if (getActivity() == null) return;
            // updating UI from Background Thread
            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    // updating listview
                    adapterCar = new AdaptercarStopstart(getActivity(), carsList, getActivity().getApplicationContext());
                    // A new adapter over carsList replaces any earlier one, and the search filter
                    // then works through this instance.
                    lv.setAdapter(adapterCar);

                    // Starts DownloaderTask4 with the same list and adapter, plus accountID and
                    // urlReverse.
                    new DownloaderTask4(getActivity(), carsList, adapterCar, accountID, urlReverse).execute();
                            // Next, the row count goes to the log and into the action bar title; 5
                            // cars give the text_cars string followed by (5).
                            Log.i("longeur : ",""+carsList.size());


                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.text_cars) + " (" + carsList.size() + ")");
                    session.getServerName();

                }



        });


    }
}

    /**
     * Sends one GPRS command: params are password, device id and command id. It saves an Sms
     * favourite before the request and reports success from the reply's success field.
     */
    class GetCommandGGPRS extends AsyncTask<String, String, String> {
        boolean successResult = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            // Building Parameters
            List<NameValuePair> paramsbind = new ArrayList<NameValuePair>();
            List<NameValuePair> paramsALL = new ArrayList<NameValuePair>();
            // UTF-8 is always supported by the platform, so the catch is not expected to run.
            String passwordEncoded = null;
            try {
                // The password is URL-encoded once for the query string. The command id is stored
                // in the Sms favourite.
                passwordEncoded = URLEncoder.encode(params[0],"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            paramsbind.add(new BasicNameValuePair("password", passwordEncoded));//password
            paramsbind.add(new BasicNameValuePair("deviceID", params[1]));
            paramsbind.add(new BasicNameValuePair("commandID", params[2]));
            paramsbind.add(new BasicNameValuePair(accountID, accountID));
            // paramsALL, the list passed to makeHttpRequest, holds only app_version; the other
            // pairs go into paramsbind.
            paramsALL.add(new BasicNameValuePair("app_version", app_version));
            paramsbind.add(new BasicNameValuePair("firebase_id_token", token));
            session.getServerName();
            // getting JSON string from URL
            String urlSMS = "https://" + serverType + "-app.fleettrack.example/fleetMobile/send_gprs_command.php";

            if (urlSMS != null) {

                // The request goes to this hand-built query string; only the password is
                // URL-encoded.
                String urlParam = urlSMS +
                        "?deviceID=" + params[1] +
                        "&firebase_id_token=" + token +
                        "&app_version=" + app_version +
                        "&accountID=" + accountID +
                        "&commandID=" + params[2] +
                        "&password=" + passwordEncoded;//password

                // The favourite is saved before the request, so it exists even when the server
                // rejects the command; name and simNumber come from the last clicked row.
                Sms user = new Sms(params[1], simNumber, params[2], accountID,name);
                session.addFavorite(getContext(), user);

                Log.i("sms urlSMS: ", urlSMS);
                JSONObject json = jParser.makeHttpRequest(urlParam, "GET2", paramsALL);
                Log.i("sms result: ", json.toString());

                try {
                    // successResult is true only when success equals 1; a missing key leaves it
                    // false, and the user sees the retry toast.
                    int result = json.getInt(TAG_SUCCESS);
                    successResult = (result == 1) ? true : false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
            // once; it dismisses the shared pDialog, then shows the command_envoye dialog or the
            // ressai toast.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    pDialog.dismiss();

                    if (successResult) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
                        String commandEnvoye = getResources().getString(R.string.command_envoye);
                        builder.setTitle(commandEnvoye);
                        builder.setNeutralButton("Ok", null);
                        builder.show();
                    } else {
                        String ressai = getResources().getString(R.string.ressai);
                        Toast.makeText(getContext(), ressai, Toast.LENGTH_LONG).show();
                    }

                }
            });

        }
    }

    /**
     * Sends one SMS command: params are command id, device id and password. Like the GPRS task it
     * saves an Sms favourite first, and it also calls OnBootSmsReceiver.setAlarm before the
     * request.
     */
    class GetCommand extends AsyncTask<String, String, String> {
        boolean successResult = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            // Building Parameters
            List<NameValuePair> paramsbind = new ArrayList<NameValuePair>();
            List<NameValuePair> paramsALL = new ArrayList<NameValuePair>();
            String passwordEncoded = null;
            try {
                // Only the password is URL-encoded, so characters such as & or + in it cannot
                // break the query; a+b becomes a%2Bb.
                passwordEncoded = URLEncoder.encode(params[2],"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            paramsbind.add(new BasicNameValuePair("commandID", params[0]));
            paramsbind.add(new BasicNameValuePair("deviceID", params[1]));
            paramsbind.add(new BasicNameValuePair("password", passwordEncoded));//password
            paramsALL.add(new BasicNameValuePair("app_version", app_version));
            paramsbind.add(new BasicNameValuePair("firebase_id_token", token));
            paramsbind.add(new BasicNameValuePair(accountID, accountID));
            session.getServerName();

            // getting JSON string from URL
            String urlSMS = "https://" + serverType + "-app.fleettrack.example/fleetMobile/send_sms_command.php";

            if (urlSMS != null) {

                // The query carries device id, token, version, account, command id and the encoded
                // password, in this fixed order.
                String urlParam = urlSMS +
                        "?deviceID=" + params[1] +
                        "&firebase_id_token=" + token +
                        "&app_version=" + app_version +
                        "&accountID=" + accountID +
                        "&commandID=" + params[0] +
                        "&password=" + passwordEncoded;//password

                // Stores the command id with the device, SIM number and name; the immobilizer
                // check in the click dialog later reads these favourites through
                // session.getFavorites.
                Sms user = new Sms(params[1], simNumber, params[0], accountID,name);
                session.addFavorite(getContext(), user);
                // The alarm is scheduled after the favourite is stored; GetCommandGGPRS does not
                // make this call.
                OnBootSmsReceiver.setAlarm(getContext());

                Log.i("sms urlSMS: ", urlSMS);
                JSONObject json = jParser.makeHttpRequest(urlParam, "GET2", paramsALL);
                Log.i("sms result: ", json.toString());


                try {
                    int result = json.getInt(TAG_SUCCESS);
                    // Only success equal to 1 counts as sent.
                    successResult = (result == 1) ? true : false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Dismisses whatever dialog pDialog holds; this task shows none of its own.
                    pDialog.dismiss();

                    if (successResult) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
                        String commandEnvoye = getResources().getString(R.string.command_envoye);
                        builder.setTitle(commandEnvoye);
                        builder.setNeutralButton("Ok", null);
                        builder.show();
                    } else {
                        String ressai = getResources().getString(R.string.ressai);
                        Toast.makeText(getContext(), ressai, Toast.LENGTH_LONG).show();
                    }

                }
            });

        }
    }

    /**
     * Loads the GPRS commands available for a device into commandList, then onPostExecute turns
     * their descriptions into account, which releases the waiting dialog.
     */
    class GetSmsCommandGGPRS extends AsyncTask<String, String, String> {
        boolean successResult = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            // Building Parameters
            List<NameValuePair> paramsbind = new ArrayList<NameValuePair>();
            // The password goes raw into this name-value list, while the send tasks URL-encode it
            // into their hand-built URLs.
            paramsbind.add(new BasicNameValuePair("password", params[0]));
            paramsbind.add(new BasicNameValuePair("deviceID", params[1]));
            paramsbind.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
            paramsbind.add(new BasicNameValuePair("app_version", app_version));
            paramsbind.add(new BasicNameValuePair("firebase_id_token", token));

            Log.e(" accountID ", "" + accountID);
            Log.e(" param[1] ", "" + params[1]);
            Log.e(" serverType ", "" + serverType);
            // Replaced with an empty list before the request, so an unsuccessful reply leaves zero
            // commands rather than the previous device's list.
            commandList = new ArrayList<HashMap<String, String>>();
            JSONObject json = jParser.makeHttpRequest("https://" + serverType + "-app.fleettrack.example/fleetMobile/get_available_gprs_commands.php", "GET", paramsbind);

            Log.d("COMMANDS gprs: ", String.valueOf(json));
            try {

                // success 1 parses the commands array; other values or a JSONException leave
                // commandList empty or only partly filled.
                int success = json.getInt(TAG_SUCCESS);

                if (success == 1) {

                    // The cars field is reused to hold the commands array.
                    cars = json.getJSONArray(TAG_COMMAND);
                    Log.e("COMMANDS", "" + cars);
                    for (int i = 0; i < cars.length(); i++) {
                        JSONObject c = cars.getJSONObject(i);

                        // Each command keeps only id and description; the server's array order
                        // fixes the dialog's item order.
                        id = c.getString(TAG_ID);
                        description = c.getString(TAG_DESCRIPTION);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TAG_ID, id);
                        map.put(TAG_DESCRIPTION, description);
                        // adding HashList to ArrayList
                        commandList.add(map);
                    }
                    Log.e("commandList", "" + commandList);

                } else {
                    Log.i("Message :", "rien");
                }
            } catch (JSONException e) {
                Log.i("Message :", "rien");
                // Possible exception
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // pDialog is dismissed here as well, although this task never shows it.
                    pDialog.dismiss();

                    // account is rebuilt from commandList with matching indexes; this assignment,
                    // even to a zero-length array, ends the polling and opens the dialog, possibly
                    // with no items.
                    account = new String[commandList.size()];
                    Log.e("account", "" + account);
                    for (int i = 0; i < commandList.size(); i++) {
                        account[i] = commandList.get(i).get(TAG_DESCRIPTION);
                        if (account[i] == "Localiser") {
                            String chargementtt = getResources().getString(R.string.chargementtt);
                        }
                        Log.e(" account[i]", "" + account[i]);
                    }



                }
            });

        }
    }
    /**
     * SMS counterpart of GetSmsCommandGGPRS, reading get_available_sms_commands.php with the same
     * password and device id arguments.
     */
    class GetSmsCommand extends AsyncTask<String, String, String> {
        boolean successResult = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            // Building Parameters
            List<NameValuePair> paramsbind = new ArrayList<NameValuePair>();
            paramsbind.add(new BasicNameValuePair("password", params[0]));
            paramsbind.add(new BasicNameValuePair("deviceID", params[1]));
            paramsbind.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
            paramsbind.add(new BasicNameValuePair("firebase_id_token", token));
            paramsbind.add(new BasicNameValuePair("app_version", app_version));

            Log.e(" accountID ", "" + accountID);
            Log.e(" param[1] ", "" + params[1]);
            // A new empty list before the request, so a failed reply yields zero commands.
            commandList = new ArrayList<HashMap<String, String>>();
            JSONObject json = jParser.makeHttpRequest("https://" + serverType + "-app.fleettrack.example/fleetMobile/get_available_sms_commands.php", "GET", paramsbind);

            Log.d("COMMANDS: ", json.toString());
            try {


                // Same rule as the GPRS list: 1 parses the commands, anything else leaves the list
                // empty.
                int success = json.getInt(TAG_SUCCESS);

                if (success == 1) {

                    cars = json.getJSONArray(TAG_COMMAND);
                    Log.e("COMMANDS", "" + cars);
                    for (int i = 0; i < cars.length(); i++) {
                        JSONObject c = cars.getJSONObject(i);

                        // id and description are fields and keep the last command parsed.
                        id = c.getString(TAG_ID);
                        description = c.getString(TAG_DESCRIPTION);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TAG_ID, id);
                        map.put(TAG_DESCRIPTION, description);
                        // adding HashList to ArrayList
                        commandList.add(map);
                    }
                    Log.e("commandList", "" + commandList);

                } else {
                    Log.i("Message :", "rien");
                }
            } catch (JSONException e) {
                Log.i("Message :", "rien");
                // Possible exception
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    pDialog.dismiss();

                    // Sets account for the SMS dialogs; a zero-length array still ends the
                    // 6-second polling.
                    account = new String[commandList.size()];
                    Log.e("account", "" + account);
                    for (int i = 0; i < commandList.size(); i++) {
                        account[i] = commandList.get(i).get(TAG_DESCRIPTION);
                        if (account[i] == "Localiser") {
                            String chargementtt = getResources().getString(R.string.chargementtt);
                        }
                        Log.e(" account[i]", "" + account[i]);
                    }



                }
            });

        }
    }



    private int progressBarStatus = 0;
    private Handler progressBarHandler = new Handler();

    /**
     * Sends an immobilize request: params are the immobilize value and the device id. It shows its
     * own progress dialog, stores an Sms favourite, sets the alarm, and reads the result key
     * rather than success from the reply.
     */
    class ImmobilizeCar extends AsyncTask<String, String, String> {
        boolean successResult = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This task assigns pDialog itself, so the dismiss in onPostExecute closes the dialog
            // it opened here.
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage("patientez...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            // Building Parameters
            List<NameValuePair> paramsbind = new ArrayList<NameValuePair>();
            List<NameValuePair> paramsALL = new ArrayList<NameValuePair>();

            paramsbind.add(new BasicNameValuePair("immobilize", params[0]));
            paramsbind.add(new BasicNameValuePair("deviceID", params[1]));
            paramsbind.add(new BasicNameValuePair(accountID, accountID));
            paramsbind.add(new BasicNameValuePair("firebase_id_token", token));
            session.getServerName();
            // getting JSON string from URL
            String urlSMS = "https://" + serverType + "-app.fleettrack.example/fleetMobile/immobilize_car.php";

            if (urlSMS != null) {

                // params[0] and params[1] are inserted into the query exactly as given.
                String urlParam = urlSMS +
                        "?immobilize=" + params[0] +
                        "&deviceID=" + params[1] +
                        "&accountID=" + accountID +
                        "&firebase_id_token=" + token +
                        "&app_version=" + app_version;
                Log.e(" urlSMS ", "" + urlSMS);
                // The immobilize value is stored as the favourite's command id, with the SIM
                // number and name of the last clicked row.
                Sms user = new Sms(params[1], simNumber, params[0], accountID,name);

                // Both the favourite and the alarm use AuthUI.getApplicationContext() instead of
                // the fragment's context.
                session.addFavorite(AuthUI.getApplicationContext(), user);
                Log.e(" sms ", "" + user);
                // Set the alarm here.
                OnBootSmsReceiver.setAlarm(AuthUI.getApplicationContext());
                Log.e(" namee ", "" + name);

                Log.e("sms urlSMS: ", urlSMS);
                JSONObject json = jParser.makeHttpRequest(urlParam, "GET2", paramsALL);
                Log.i("sms result: ", json.toString());

                try {
                    // Success here means result equals 1; a reply carrying only success counts as
                    // failure.
                    int result = json.getInt("result");
                    successResult = (result == 1) ? true : false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    pDialog.dismiss();

                    // On success the activity is finished and started again with its own intent,
                    // so the screen starts over.
                    if (successResult) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
                        builder.setTitle("Commande Envoyer");
                        builder.setNeutralButton("Ok", null);
                        builder.show();
                        getActivity().finish();
                        startActivity(getActivity().getIntent());

                    } else {
                        Toast.makeText(getContext(), "Veuillez réessayer plus tard", Toast.LENGTH_LONG).show();
                    }

                }
            });

        }
    }
    /**
     * Formats epoch milliseconds as dd-MM-yyyy HH:mm:ss in the device's default time zone; any
     * exception yields xx. A new SimpleDateFormat per call keeps the background loop from sharing
     * one formatter.
     */
    private String getDate(long time) {
        String date = "xx";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            Date netDate = (new Date(time));
            date = sdf.format(netDate);

        } catch (Exception ex) {
            date = "xx";
        }
        return date;
    }

}
