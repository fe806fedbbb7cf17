/*
 * Shows the account's vehicles in a searchable list, and turns a tap on a row into a report
 * screen, a map screen or a remote command sent through the server. onCreate reads the session,
 * starts LoadAllCars and attaches the row click listener. The three loader tasks add row maps to
 * carsList in the background. Their onPostExecute then builds AdapterCar and starts the address
 * task, plus the odometer or reservoir task. The "page" extra decides where a tap leads and which
 * follow-up task runs. Command tasks share the pDialog field, read the name and SIM number saved
 * by the last tap, and record each command with SessionManager.addFavorite.
 */
package com.welrorex.mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welrorex.mobile.adapter.AdapterCar;
import com.welrorex.mobile.json.JSONArrayParser;
import com.welrorex.mobile.json.JSONParser;
import com.welrorex.mobile.reports.GraphReservoir;
import com.welrorex.mobile.reports.ReportStartStop;
import com.welrorex.mobile.reports.ReportStartStopGPS;
import com.welrorex.mobile.reports.ReportVitesseByCar;
import com.welrorex.mobile.reports.ReservoirValue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

/**
 * Calls getSupportActionBar and supportRequestWindowFeature, both reached through BaseActivity, so
 * the base class must provide the support action bar. Every AsyncTask below is a non-static inner
 * class. Each one reads and writes this activity's fields directly (carsList, pDialog, name,
 * simNumber, pass, dev, separated), so those fields act as state shared between the main thread
 * and the task threads.
 */
public class ListCars extends BaseActivity {

    private Context context;
    // Progress Dialog
    private ProgressDialog pDialog;
    /**
     * One JSONParser is shared by every loader and every command task. makeHttpRequest takes a
     * URL, a method string ("GET" or "GET2") and a parameter list, and returns a JSONObject. The
     * command tasks pass an empty list because all their values are already in the query string.
     */
    JSONParser jParser = new JSONParser();
    /**
     * Held next to jParser but not called by any method in this class. All requests here go
     * through jParser.
     */
    JSONArrayParser jParserArray = new JSONArrayParser();
    /**
     * Set by each loader to the "cars" array of the latest response and read only inside that
     * loader's loop. Whichever loader runs last leaves its array here.
     */
    JSONArray cars = null;
    // JSON Node names
    public static final String TAG_CARS = "cars";
    public static final String TAG_CARS1 = "cars1";
    /**
     * These keys name fields in each car object sent by the server. They are also the keys of the
     * row maps handed to AdapterCar, so renaming a constant changes both what is parsed and what
     * the adapter finds.
     */
    public static final String TAG_LOGIN = "accountID";
    public static final String TAG_SUCCESS = "success";
    public static final String TAG_STATU = "statusCode";
    public static final String TAG_NAME = "name";
    public static final String TAG_CID = "cid";
    public static final String TAG_ODOMETERKM = "odometerKM";
    public static final String TAG_LATITUDE = "latitude";
    public static final String TAG_LONGITUDE = "longitude";
    public static final String TAG_CONSOMNORMAL = "normal";
    public static final String TAG_SIMPHONENUMBER = "simPhoneNumber";
    public static final String TAG_IMEI = "imeiNumber";
    public static final String TAG_DEVICECODE = "deviceCode";
    public static final String TAG_EQUIPMENTTYPE = "equipmentType";
    public static final String TAG_BATTERYLEVEL = "lastBatteryLevel";
    public static final String TAG_DATE = "date";
    public static final String TAG_TIMESTAMP = "timestamp";
    public static final String TAG_SIGNAL = "signalStrength";
    public static final String TAG_RADIUS = "radius";
    public static final String TAG_GEOZONE = "geozoneID";
    public static final String TAG_ZONETYPE = "zoneType";
    public static final String TAG_GEOZONEID = "geozoneID";
    public static final String TAG_SPEEDKPH = "speedKPH";
    public static final String TAG_DESCRIPTION = "description";
    // Hashmap for ListView
    ArrayList<HashMap<String, String>> carsList;
    /**
     * Filled by ReservoirDownloaderTask, which is started only when page is "ReportResrvoir" and
     * the session server is "gps". A tap reads the entry at the tapped position, so this list must
     * line up row by row with carsList.
     */
    public ArrayList<ArrayList<ReservoirValue>> carsListReservoirGraph;
    /**
     * Copied from the launching intent's "page" extra. Every branch of the click handler sits
     * inside a null check on it, so a null page makes rows do nothing when tapped. It also decides
     * whether the reservoir or the odometer task follows a load.
     */
    String  page;
    /**
     * name, simNumber, equipmentType and devicecode are overwritten on every row tap. The command
     * tasks read name and simNumber later, when they run after the confirmation dialog, so they
     * always see the most recently tapped row.
     */
    String  accountID; String  userID,  name, simNumber, imei, equipmentType, devicecode;
    /**
     * token is sent as firebase_id_token by LoadAllCars and ImmobilizeCar and passed to report
     * screens as "firebaseid". app_version is first read from the session, then replaced in
     * onCreate by the intent extra. odometer is rewritten by the loaders for each parsed car.
     */
    String token,numerotel,app_version,odometer;
    /**
     * serverType is the session's "server" value and becomes the first label of every request host
     * built in this class. odo holds the odometer text of the last tapped row.
     */
    String serverType,odo;
    /**
     * Built once in onCreate from serverType and handed to every AddressDownloaderTask2 the
     * loaders start.
     */
    private String urlReverse;
    ArrayList<HashMap<String, String>> resultlist;
    AlertDialogManager alert = new AlertDialogManager();
    // GPS platform endpoints
    private static String url_all_cars3 = "https://gps.fleet.example/mw/fleet/hello";
    private static String url_all_cars3Name = "https://gps.fleet.example/mw/gps";
    EditText inputSearch;
    /**
     * Written by Getggps in the background and read in its onPostExecute. Null means the device
     * reply held no "Url:" marker; otherwise element 1 holds the trimmed text after the first
     * marker.
     */
    String[] separated;
    ListView lv;
    /**
     * Static reference to the latest created instance, set in onCreate. It outlives the activity
     * until another instance replaces it.
     */
    public static Context mContext;
    /**
     * password is the session's "pwd" value and is sent as the device password by the SMS-style
     * command tasks. smss and error keep the last raw reply fields read by Getggps.
     */
    String password, smss, date1, error;
    /**
     * Created when the activity object is built on the main thread, so the no-argument Handler
     * binds to the main Looper. That is why the progress updates posted from the Sendggps wait
     * thread run where the dialog can be touched.
     */
    private Handler progressBarHandler = new Handler();
    /**
     * Progress value shown during the Sendggps wait. The wait thread sets it from doOperation and
     * the posted runnables read it; the loop stops once it reaches 100.
     */
    private int progressBarStatus = 0;
    /**
     * Counter advanced by doOperation. Sendggps resets it to 0 before each wait, so every wait
     * walks through the same steps.
     */
    private long fileSize = 0;
    /**
     * Password and device ID of the latest Sendggps call, saved so the wait thread can start
     * Getggps with them. Because they are fields, they always hold the most recent send only.
     */
    String dev,pass;
    SessionManager session;
    SimpleAdapter adapter;
    AdapterCar adapterCar;
    private static final int PERMISSION_SEND_SMS = 1;

    private SharedPreferences pref;
    private MenuItem refreshMenuItem;
    String radius;
    String zoneType;
    int textlength = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.list_cars);
        session = new SessionManager(getApplicationContext());
        session.getServerName();
        // When checkLogin returns true the activity finishes right away. The return stops the rest
        // of onCreate, so no loader or listener is set up for a closing screen.
        if (session.checkLogin()) {
            finish();
            return;
        }
        // Context
        mContext = this;
        // get user data from session
        HashMap<String, String> user = session.getUserDetails();
        // User details are copied only when isLoggedIn holds. Otherwise accountID, userID,
        // password, serverType and token stay null for every request built later.
        if (session.isLoggedIn()) {
            accountID = user.get("accountID");
            userID = user.get("userID");
            password = user.get("pwd");
            serverType = user.get("server");
            token = user.get("firebaseid");
            numerotel = user.get("numerotel");
            app_version = user.get("app_version");
            Log.e("numerotel", "" + numerotel);
            Log.e("app_version session", "" + app_version);
        }
        session.getServerName();
        // Host prefix and account-bound reverse endpoint, reused by every loader's
        // AddressDownloaderTask2.
        urlReverse = "https://" + serverType + "-app.fleet.example/fleetMobile/reverse.php";
        // Display the Up button in the ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent in = getIntent();
        // Read once per creation. ImmobilizeCar restarts the activity with the same intent, so the
        // page survives that reload.
        page = in.getStringExtra("page");
        // Replaces the session value even when the extra is missing, because getStringExtra
        // returns null for an absent key.
        app_version = in.getStringExtra("app_version");
        // All three lists exist before the first loader starts, because its background thread adds
        // to carsList and its onPostExecute may pass carsListReservoirGraph on.
        resultlist = new ArrayList<>();
        carsList = new ArrayList<>();
        carsListReservoirGraph = new ArrayList<>();
        // Started before lv is looked up. This works because onPostExecute, which first uses lv,
        // runs on the main thread only after onCreate has returned.
        new LoadAllCars().execute();
        lv = (ListView) findViewById(R.id.listcar);
        // Lets the list filter on typed keys. Search from the action bar instead goes through
        // adapterCar's filter in onCreateOptionsMenu.
        lv.setTextFilterEnabled(true);
        lv.setFooterDividersEnabled(false);
        lv.setHeaderDividersEnabled(false);

        // A "notif" extra carries text to show in the notification dialog when the screen opens
        // from a notification.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String newString = extras.getString("notif");
            Log.i("newString", "" + newString);
            // Null or empty text shows nothing; any other text opens getDialogNotification with
            // it.
            if (newString == null || newString.equals(""))
            {}
            else
                getDialogNotification(newString);
        }

        // Launching new screen on Selecting Single ListItem
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Reads every value from the text views of the tapped row rather than from carsList.
            // The values passed on are whatever the adapter put into those views, which stays
            // correct after search filtering reorders the rows.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // getting values from selected ListItem

                TextView t = (TextView) view.findViewById(R.id.cid);
                // The cid view's text is the device key used by every report screen and command
                // below.
                String deviceID = t.getText().toString();
                TextView t133 = (TextView) view.findViewById(R.id.km);
                odo = t133.getText().toString();
                TextView t12 = (TextView) view.findViewById(R.id.name);
                name = t12.getText().toString();
                TextView tssim = (TextView) view.findViewById(R.id.simPhoneNumber);
                simNumber = tssim.getText().toString();
                TextView timei = (TextView) view.findViewById(R.id.imei);
                // equipmentType comes from the text of the view with id imei. The stopStart branch
                // below compares this text with "TK10" to pick which command menu to show.
                equipmentType = timei.getText().toString();
                TextView tdevicecode = (TextView) view.findViewById(R.id.deviceCode);
                devicecode = tdevicecode.getText().toString();
                TextView tdate = (TextView) view.findViewById(R.id.date);
                date1 = tdate.getText().toString();

                if (!(page == null)) {
                    // "lastCar" opens LastPosition with the row's odometer and date text, plus the
                    // session values that screen needs.
                    if (page.equals("lastCar")) {
                        Intent in = new Intent(getApplicationContext(),
                                LastPosition.class);
                        // CLEAR_TOP removes any activities above an existing instance of the
                        // target, so repeated taps do not stack copies of the screen.
                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        in.putExtra("cid", deviceID);
                        in.putExtra("name", name);
                        in.putExtra("odometerKM", odo);
                        in.putExtra("tag_date", date1);
                        in.putExtra("page", "lastposition");
                        in.putExtra("accountID", accountID);
                        in.putExtra("serverType", serverType);
                        in.putExtra("app_version", app_version);
                        in.putExtra("firebaseid", token);
                        Log.i("app_versionnn : ", "" + app_version);
                        Log.i("odometerKMM : ", "" + odometer);
                        // Started for a result with request code 100, as are the other report
                        // screens below.
                        startActivityForResult(in, 100);
                    }
                    // "byCar" opens ByCar with the same identity and session extras, but without
                    // the odometer.
                    if (page.equals("byCar")) {
                        Intent in = new Intent(getApplicationContext(),
                                ByCar.class);
                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        in.putExtra("cid", deviceID);
                        in.putExtra("name", name);
                        in.putExtra("accountID", accountID);
                        in.putExtra("tag_date", date1);
                        in.putExtra("serverType", serverType);
                        in.putExtra("app_version", app_version);
                        in.putExtra("firebaseid", token);
                        Log.i("app_versionnn : ", "" + app_version);
                        startActivityForResult(in, 100);
                    }
                    // This report reads the device under the key "deviceID" rather than "cid", so
                    // the extra name differs from the two screens above.
                    if (page.equals("ReportVitesseByCar")) {
                        Intent in = new Intent(getApplicationContext(),
                                ReportVitesseByCar.class);
                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        in.putExtra("deviceID", deviceID);
                        in.putExtra("name", name);
                        in.putExtra("accountID", accountID);
                        in.putExtra("tag_date", date1);
                        in.putExtra("app_version", app_version);
                        in.putExtra("firebaseid", token);
                        Log.i("app_versionnn : ", "" + app_version);
                        startActivityForResult(in, 100);
                    }
                    // The stop/start report has two versions, chosen by the session server: "gps"
                    // gets ReportStartStopGPS and any other server gets ReportStartStop.
                    if (page.equals("ReportArret")) {
                        // Re-reads the server name at tap time rather than using the serverType
                        // field. A null "server" entry would throw here.
                        String login = session.getServerName().get("server");
                        if (login.equals("gps")) {
                            Intent in = new Intent(getApplicationContext(),
                                    ReportStartStopGPS.class);
                            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            in.putExtra("deviceID", deviceID);
                            in.putExtra("tag_date", date1);
                            in.putExtra("name", name);
                            in.putExtra("accountID", accountID);
                            in.putExtra("app_version", app_version);
                            in.putExtra("firebaseid", token);
                            Log.i("app_versionnn : ", "" + app_version);
                            startActivityForResult(in, 100);
                        } else {
                            Intent in = new Intent(getApplicationContext(),
                                    ReportStartStop.class);
                            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            in.putExtra("deviceID", deviceID);
                            in.putExtra("name", name);
                            in.putExtra("tag_date", date1);
                            in.putExtra("accountID", accountID);
                            in.putExtra("app_version", app_version);
                            in.putExtra("firebaseid", token);
                            Log.i("app_versionnn : ", "" + app_version);
                            startActivityForResult(in, 100);
                        }
                    }
                    // Opens the reservoir graph with the tapped row's value list. The list travels
                    // through the intent as a Serializable ArrayList, so its ReservoirValue
                    // elements must be serializable as well.
                    if (page.equals("ReportResrvoir")) {
                        Intent in = new Intent(getApplicationContext(), GraphReservoir.class);
                        in.putExtra("graphValue", carsListReservoirGraph.get(position));
                        startActivity(in);
                    }
                    // "stopStart" offers remote commands for the tapped device. Each choice first
                    // asks for confirmation, and only "Oui" starts a task.
                    if (page.equals("stopStart")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ListCars.this);
                        builder.setTitle(name);
                        Log.i("equipmentType", "" + equipmentType);
                        // Any equipment type other than "TK10" gets the four-item menu (stop,
                        // start, reset, locate by SMS). "TK10" gets the longer tracking and alert
                        // menu below.
                        if (!equipmentType.equals("TK10")) {
                            builder.setItems(new CharSequence[]
                                            {"Arrêter", "Démarrer", "Réinitialiser", "Localiser par SMS"},
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                // Item 0 sends immobilize "1" through ImmobilizeCar.
                                                case 0:
                                                    // stop the engine, unless a stop command is still pending
                                                    new AlertDialog.Builder(ListCars.this)
                                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                                            .setTitle("Confirmation")
                                                            .setMessage("Voulez-vous vraiment envoyer la commande?")
                                                            .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // The pending-command list from the session guards
                                                                    // against sending the same stop twice while an
                                                                    // answer is still awaited.
                                                                    try {
                                                                        Log.e("KEY_DEVICE_ID", " " + ListCars.this.session.getSmssent().get("DeviceID"));
                                                                        // Null means no commands have been stored yet, so
                                                                        // the else branch sends without any duplicate check.
                                                                        List<Sms> products = ListCars.this.session.getFavorites(getApplicationContext());
                                                                        if (products != null) {
                                                                            boolean alreadySent = false;
                                                                            for (Sms product : products) {
                                                                                // A stored entry with the same device and immobilize
                                                                                // ID "1" counts as an unanswered stop. For example,
                                                                                // a second stop on the same device before any reply
                                                                                // finds that entry and shows the wait message
                                                                                // instead of sending.
                                                                                if (product.getDeviceID().equals(deviceID)
                                                                                        && product.getImmobilizeID().equals("1")) {
                                                                                    Log.e("getImmobilizeID()", " " + product.getImmobilizeID());
                                                                                    alreadySent = true;
                                                                                    break;
                                                                                }
                                                                            }
                                                                            // The early return leaves the confirmation dialog
                                                                            // closed without starting any task.
                                                                            if (alreadySent) {
                                                                                AlertDialog.Builder builder = new AlertDialog.Builder(ListCars.this);
                                                                                builder.setTitle("La commande déjà Envoyée");
                                                                                builder.setMessage("Veuillez attendre la réponse.");
                                                                                builder.setNeutralButton("Ok", null);
                                                                                builder.show();
                                                                                return;
                                                                            }
                                                                            SmsManager smsManager = SmsManager.getDefault();
                                                                            // "1" is the immobilize value sent for the stop
                                                                            // choice, and deviceID names the target.
                                                                            new ImmobilizeCar().execute("1", deviceID);
                                                                        } else {
                                                                            SmsManager smsManager = SmsManager.getDefault();
                                                                            new ImmobilizeCar().execute("1", deviceID);
                                                                        }
                                                                    } catch (Exception e) {
                                                                        // Only exceptions raised while reading the list or
                                                                        // starting the task reach this handler. Failures
                                                                        // inside doInBackground happen later on another
                                                                        // thread and are not caught here.
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ListCars.this);
                                                                        builder.setTitle("Commande échoué");
                                                                        builder.setMessage("S'il vous plaît réessayer plus tard.");
                                                                        builder.setNeutralButton("Ok", null);
                                                                        builder.show();
                                                                        e.printStackTrace();
                                                                    }

                                                                }
                                                            })
                                                            .setNegativeButton("Non", null)
                                                            .show();
                                                    break;
                                                // Item 1 mirrors item 0 but sends immobilize "0",
                                                // and it treats a stored entry with ID "0" for the
                                                // same device as already pending.
                                                case 1:
                                                    // start the engine, unless a start command is still pending
                                                    new AlertDialog.Builder(ListCars.this)
                                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                                            .setTitle("Confirmation")
                                                            .setMessage("Voulez-vous vraiment envoyer la commande?")
                                                            .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    try {
                                                                        List<Sms> products = ListCars.this.session.getFavorites(getApplicationContext());
                                                                        if (products != null) {
                                                                            boolean alreadySent = false;
                                                                            for (Sms product : products) {
                                                                                Log.e("product.getMatricule()", " " + product.getMatricule());
                                                                                // Unlike the stop branch, the pending match here is
                                                                                // on immobilize ID "0", so a pending stop does not
                                                                                // block a start.
                                                                                if (product.getDeviceID().equals(deviceID)
                                                                                        && product.getImmobilizeID().equals("0")) {
                                                                                    Log.e("product.getDeviceID()", " " + product.getDeviceID());
                                                                                    alreadySent = true;
                                                                                    break;
                                                                                }
                                                                            }
                                                                            if (alreadySent) {
                                                                                AlertDialog.Builder builder = new AlertDialog.Builder(ListCars.this);
                                                                                builder.setTitle("La commande déjà Envoyée");
                                                                                builder.setMessage("Veuillez attendre la réponse.");
                                                                                builder.setNeutralButton("Ok", null);
                                                                                builder.show();
                                                                                return;
                                                                            }
                                                                            // Sends immobilize "0" for the start choice.
                                                                            // ImmobilizeCar records it as a new pending entry
                                                                            // before the request.
                                                                            new ImmobilizeCar().execute("0", deviceID);
                                                                        } else {
                                                                            SmsManager smsManager = SmsManager.getDefault();
                                                                            new ImmobilizeCar().execute("0", deviceID);
                                                                        }
                                                                    } catch (Exception e) {
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ListCars.this);
                                                                        builder.setTitle("Commande échoué");
                                                                        builder.setMessage("S'il vous plaît réessayer plus tard.");
                                                                        builder.setNeutralButton("Ok", null);
                                                                        builder.show();
                                                                        e.printStackTrace();
                                                                    }

                                                                }
                                                            })
                                                            .setNegativeButton("Non", null)
                                                            .show();
                                                    break;
                                                // Item 2 sends the reset command with no pending
                                                // check. Both branches start the same task.
                                                case 2:
                                                    // send cpuReset
                                                    new AlertDialog.Builder(ListCars.this)
                                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                                            .setTitle("Confirmation")
                                                            .setMessage("Voulez-vous vraiment envoyer la commande?")
                                                            .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    try {
                                                                        List<Sms> products = ListCars.this.session.getFavorites(getApplicationContext());
                                                                        if (products != null) {
                                                                            // SendCpureset takes only the device ID; its request
                                                                            // carries no password.
                                                                            new SendCpureset().execute(deviceID);
                                                                        } else {
                                                                            SmsManager smsManager = SmsManager.getDefault();
                                                                            new SendCpureset().execute(deviceID);
                                                                        }

                                                                    } catch (Exception e) {
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ListCars.this);
                                                                        builder.setTitle("Commande échoué");
                                                                        builder.setMessage("S'il vous plaît réessayer plus tard.");
                                                                        builder.setNeutralButton("Ok", null);
                                                                        builder.show();
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            })
                                                            .setNegativeButton("Non", null)
                                                            .show();
                                                    break;

                                                // Item 3 asks the device for its position by SMS.
                                                // The reply is collected later by Getggps after a
                                                // fixed wait.
                                                case 3:
                                                    // locate by SMS
                                                    new AlertDialog.Builder(ListCars.this)
                                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                                            .setTitle("Confirmation")
                                                            .setMessage("Voulez-vous vraiment envoyer la commande?")
                                                            .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    try {
                                                                        List<Sms> products = ListCars.this.session.getFavorites(getApplicationContext());
                                                                        if (products != null) {
                                                                            // The session password travels as the device
                                                                            // password. Sendggps saves both values for the
                                                                            // delayed Getggps call.
                                                                            new Sendggps().execute(ListCars.this.password, deviceID);
                                                                        } else {
                                                                            SmsManager smsManager = SmsManager.getDefault();
                                                                            new Sendggps().execute(ListCars.this.password, deviceID);
                                                                        }
                                                                    } catch (Exception e) {
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ListCars.this);
                                                                        builder.setTitle("Commande échoué");
                                                                        builder.setMessage("S'il vous plaît réessayer plus tard.");
                                                                        builder.setNeutralButton("Ok", null);
                                                                        builder.show();
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            })
                                                            .setNegativeButton("Non", null)
                                                            .show();
                                                    break;
                                            }
                                        }
                                    });
                        } else {

                            // The ten labels map by index to the switch below: each handled index
                            // starts one task with the session password and the tapped device ID.
                            builder.setItems(new CharSequence[]
                                            {"Activer Route Tracking", "Désactiver Route Tracking", "Status", "Locate now", "Track off", "Alert off", "Alert on sms", "Alert on call", "Sleep on 4h", "sleep on 12h"},
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                // Index 0 turns route tracking on through
                                                // SettrackingModeEnable, which sends enabled=1.
                                                case 0:
                                                    // enable route tracking
                                                    new AlertDialog.Builder(ListCars.this)
                                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                                            .setTitle("Confirmation")
                                                            .setMessage("Voulez-vous vraiment envoyer la commande?")
                                                            .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    try {
                                                                        List<Sms> products = ListCars.this.session.getFavorites(getApplicationContext());
                                                                        if (products != null) {
                                                                            new SettrackingModeEnable().execute(ListCars.this.password, deviceID);
                                                                        } else {
                                                                            SmsManager smsManager = SmsManager.getDefault();
                                                                            new SettrackingModeEnable().execute(ListCars.this.password, deviceID);
                                                                        }

                                                                    } catch (Exception e) {
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ListCars.this);
                                                                        builder.setTitle("Commande échoué");
                                                                        builder.setMessage("S'il vous plaît réessayer plus tard.");
                                                                        builder.setNeutralButton("Ok", null);
                                                                        builder.show();
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            })
                                                            .setNegativeButton("Non", null)
                                                            .show();

                                                    break;
                                                // Index 1 sends the same tracking request with
                                                // enabled=0.
                                                case 1:
                                                    // disable route tracking
                                                    new AlertDialog.Builder(ListCars.this)
                                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                                            .setTitle("Confirmation")
                                                            .setMessage("Voulez-vous vraiment envoyer la commande?")
                                                            .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    try {
                                                                        List<Sms> products = ListCars.this.session.getFavorites(getApplicationContext());
                                                                        if (products != null) {
                                                                            new SettrackingModeDisable().execute(ListCars.this.password, deviceID);
                                                                        } else {
                                                                            SmsManager smsManager = SmsManager.getDefault();
                                                                            new SettrackingModeDisable().execute(ListCars.this.password, deviceID);
                                                                        }

                                                                    } catch (Exception e) {
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ListCars.this);
                                                                        builder.setTitle("Commande échoué");
                                                                        builder.setMessage("S'il vous plaît réessayer plus tard.");
                                                                        builder.setNeutralButton("Ok", null);
                                                                        builder.show();
                                                                        e.printStackTrace();
                                                                    }


                                                                }
                                                            })
                                                            .setNegativeButton("Non", null)
                                                            .show();
                                                    break;
                                                // Index 2 sends the "status" command through the
                                                // generic SMS command endpoint.
                                                case 2:
                                                    // "Status"

                                                    new AlertDialog.Builder(ListCars.this)
                                                            .setIcon(android.R.drawable.ic_dialog_alert)

                                                            .setTitle("Confirmation")
                                                            .setMessage("Voulez-vous vraiment envoyer la commande?")
                                                            .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    try {
                                                                        List<Sms> products = ListCars.this.session.getFavorites(getApplicationContext());
                                                                        if (products != null) {
                                                                            new SetStatus().execute(ListCars.this.password, deviceID);
                                                                        } else {
                                                                            SmsManager smsManager = SmsManager.getDefault();
                                                                            new SetStatus().execute(ListCars.this.password, deviceID);
                                                                        }
                                                                    } catch (Exception e) {
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ListCars.this);

                                                                        builder.setTitle("Commande échoué");
                                                                        builder.setMessage("S'il vous plaît réessayer plus tard.");
                                                                        builder.setNeutralButton("Ok", null);
                                                                        builder.show();
                                                                        e.printStackTrace();
                                                                    }


                                                                }
                                                            })
                                                            .setNegativeButton("Non", null)
                                                            .show();
                                                    break;

                                                // Index 3 sends "locate_now" through the same
                                                // generic endpoint.
                                                case 3:
                                                    //"Locate Now "
                                                    new AlertDialog.Builder(ListCars.this)
                                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                                            .setTitle("Confirmation")
                                                            .setMessage("Voulez-vous vraiment envoyer la commande?")
                                                            .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {

                                                                    try {
                                                                        List<Sms> products = ListCars.this.session.getFavorites(getApplicationContext());
                                                                        if (products != null) {
                                                                            new Setlocate().execute(ListCars.this.password, deviceID);
                                                                        } else {
                                                                            SmsManager smsManager = SmsManager.getDefault();
                                                                            new  Setlocate().execute(ListCars.this.password, deviceID);
                                                                        }

                                                                    } catch (Exception e) {
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ListCars.this);
                                                                        builder.setTitle("Commande échoué");
                                                                        builder.setMessage("S'il vous plaît réessayer plus tard.");
                                                                        builder.setNeutralButton("Ok", null);
                                                                        builder.show();
                                                                        e.printStackTrace();
                                                                    }


                                                                }
                                                            })
                                                            .setNegativeButton("Non", null)
                                                            .show();
                                                    break;
                                                // Index 4 sends "track_off".
                                                case 4:
                                                    //"Track off "
                                                    new AlertDialog.Builder(ListCars.this)
                                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                                            .setTitle("Confirmation")
                                                            .setMessage("Voulez-vous vraiment envoyer la commande?")
                                                            .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    try {
                                                                        List<Sms> products = ListCars.this.session.getFavorites(getApplicationContext());
                                                                        if (products != null) {
                                                                            new SetTrackOff().execute(ListCars.this.password, deviceID);
                                                                        } else {
                                                                            SmsManager smsManager = SmsManager.getDefault();
                                                                            new SetTrackOff().execute(ListCars.this.password, deviceID);
                                                                        }

                                                                    } catch (Exception e) {
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ListCars.this);
                                                                        builder.setTitle("Commande échoué");
                                                                        builder.setMessage("S'il vous plaît réessayer plus tard.");
                                                                        builder.setNeutralButton("Ok", null);
                                                                        builder.show();
                                                                        e.printStackTrace();
                                                                    }

                                                                }
                                                            })
                                                            .setNegativeButton("Non", null)
                                                            .show();
                                                    break;
                                                // Index 5 sends "alert_off".
                                                case 5:
                                                    //"alert off "
                                                    new AlertDialog.Builder(ListCars.this)
                                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                                            .setTitle("Confirmation")
                                                            .setMessage("Voulez-vous vraiment envoyer la commande?")
                                                            .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    try {
                                                                        List<Sms> products = ListCars.this.session.getFavorites(getApplicationContext());
                                                                        if (products != null) {
                                                                            new SetAlertOff().execute(ListCars.this.password, deviceID);
                                                                        } else {
                                                                            SmsManager smsManager = SmsManager.getDefault();
                                                                            new SetAlertOff().execute(ListCars.this.password, deviceID);
                                                                        }

                                                                    } catch (Exception e) {
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ListCars.this);
                                                                        builder.setTitle("Commande échoué");
                                                                        builder.setMessage("S'il vous plaît réessayer plus tard.");
                                                                        builder.setNeutralButton("Ok", null);
                                                                        builder.show();
                                                                        e.printStackTrace();
                                                                    }

                                                                }
                                                            })
                                                            .setNegativeButton("Non", null)
                                                            .show();
                                                    break;
                                                // Index 6 sends "alert_on_sms".
                                                case 6:
                                                    //"Alert on sms "
                                                    new AlertDialog.Builder(ListCars.this)
                                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                                            .setTitle("Confirmation")
                                                            .setMessage("Voulez-vous vraiment envoyer la commande?")
                                                            .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    try {
                                                                        List<Sms> products = ListCars.this.session.getFavorites(getApplicationContext());
                                                                        if (products != null) {
                                                                            new SetAlertOn().execute(ListCars.this.password, deviceID);
                                                                        } else {
                                                                            SmsManager smsManager = SmsManager.getDefault();
                                                                            new SetAlertOn().execute(ListCars.this.password, deviceID);
                                                                        }

                                                                    } catch (Exception e) {
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ListCars.this);
                                                                        builder.setTitle("Commande échoué");
                                                                        builder.setMessage("S'il vous plaît réessayer plus tard.");
                                                                        builder.setNeutralButton("Ok", null);
                                                                        builder.show();
                                                                        e.printStackTrace();
                                                                    }

                                                                }
                                                            })
                                                            .setNegativeButton("Non", null)
                                                            .show();
                                                    break;
                                                // Index 7 sends "alert_on_call".
                                                case 7:
                                                    // "Alert on call "
                                                    new AlertDialog.Builder(ListCars.this)
                                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                                            .setTitle("Confirmation")
                                                            .setMessage("Voulez-vous vraiment envoyer la commande?")
                                                            .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    try {
                                                                        List<Sms> products = ListCars.this.session.getFavorites(getApplicationContext());
                                                                        if (products != null) {
                                                                            new SetAlertOncall().execute(ListCars.this.password, deviceID);
                                                                        } else {
                                                                            SmsManager smsManager = SmsManager.getDefault();
                                                                            new SetAlertOncall().execute(ListCars.this.password, deviceID);
                                                                        }
                                                                    } catch (Exception e) {
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(ListCars.this);
                                                                        builder.setTitle("Commande échoué");
                                                                        builder.setMessage("S'il vous plaît réessayer plus tard.");
                                                                        builder.setNeutralButton("Ok", null);
                                                                        builder.show();
                                                                        e.printStackTrace();
                                                                    }

                                                                }
                                                            })
                                                            .setNegativeButton("Non", null)
                                                            .show();
                                                    break;
                                            }
                                        }
                                    });
                        }
                        // Shows whichever of the two menus was set on builder above, titled with
                        // the tapped vehicle's name.
                        builder.show();

                    }
                }

            }

        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with activityPaused in onPause, so MyApplication is told each time this screen
        // becomes visible or hidden.
        MyApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.activityPaused();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Search is wired each time the menu is built. The action view of action_search must be
        // the support SearchView, or the cast below fails.
        getMenuInflater().inflate(R.menu.list_car_menu, menu);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true on submit means the keyboard search key is consumed. The
                // filtering already happened while the user typed.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke refilters the current adapter. adapterCar is replaced by every
                // loader's onPostExecute, so the query applies to whichever list loaded last.
                adapterCar.getFilter().filter(newText);
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes to Main. The three filter items reload the list from the server with a different
        // loader, and any other item goes to the base class.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // CLEAR_TOP together with NEW_TASK brings back an existing Main and closes the
                // activities above it, instead of stacking a new one.
                Intent intent   = new Intent(this, Main.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;

            case R.id.action_car_vehicule:
                // The list is cleared first because every loader only appends. Without this, a
                // reload would show each car twice.
                carsList.clear();
                new LoadAllCars().execute();
                return true;
            // Shows only cars whose status marks them as running, through LoadAllCarsMarche.
            case R.id.action_car_march:

                carsList.clear();
                new LoadAllCarsMarche().execute();

                return true;
            // Shows only stopped or parked cars, through LoadAllCarsParck.
            case R.id.action_car_stop:
                carsList.clear();
                new LoadAllCarsParck().execute();
                return true;
            case R.id.action_search:
                // The search item is handled by its SearchView action view, so the tap itself is
                // just consumed.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Each call resumes counting from fileSize and stops at the next checkpoint. Starting from 0,
     * successive calls return 10 (at 1000), 20 (at 2000), 30 (at 3000), 40 (at 4000), then 100
     * once the count passes 10000. Sendggps resets fileSize to 0 before each wait, so the sequence
     * repeats for every send.
     */
    public int doOperation() {
        // advances the simulated counter by one until 10,000, reporting progress steps

        while(fileSize<=10000){
            fileSize++;

            if(fileSize==1000){
                return 10;
            }
            else if(fileSize==2000){
                return 20;
            }
            else if(fileSize==3000){
                return 30;
            }else if(fileSize==4000){
                return 40;
            }
        }

        // Reached only after the counter passes 10000, which ends the Sendggps wait loop.
        return 100;
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when its activity is destroyed leaks its window. Dismissing the
        // shared pDialog first avoids that when a task is still loading.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Asks the server to send the locate SMS to the device. On success it waits a fixed time in a
     * background thread, then starts Getggps to fetch the device's reply and open the link in it.
     * Input is password then device ID.
     */
    class Sendggps extends AsyncTask<String, String, String> {
        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask makes background writes
         * visible to onPostExecute, so no extra synchronization is used.
         */
        boolean successResult = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Stays empty. Every value is sent inside urlSMS instead.
            ArrayList<NameValuePair> params1 = new ArrayList<NameValuePair>();
            // Building Parameters
            List<NameValuePair> valuesPairs = new ArrayList<NameValuePair>();

            valuesPairs.add(new BasicNameValuePair("password", params[0]));
            valuesPairs.add(new BasicNameValuePair("deviceID", params[1]));
            valuesPairs.add(new BasicNameValuePair(ListCars.this.accountID, ListCars.this.accountID));

            session.getServerName();
            String jsonstring = "https://" + ListCars.this.serverType + "-app.fleet.example/fleetMobile/sendGGPSSMS" + ".php";
            if (jsonstring != null) {

                // Each value is URL-encoded before joining. For example a password of "a b&c"
                // becomes "a+b%26c", so a special character cannot split the query.
                String urlSMS = jsonstring + "?password=" + encodeQueryValue(params[0]) + "&deviceID=" + encodeQueryValue(params[1]) +
                        "&accountID=" + encodeQueryValue(ListCars.this.accountID);
                // kept for the response request sent once the wait is over
                pass = params[0];
                // Saved in fields because the wait thread started in onPostExecute needs the same
                // password and device ID for Getggps.
                dev = params[1];

                // Stores the command as a pending entry before the request is made, so it stays
                // recorded even when the request then fails.
                Sms pr = new Sms(params[1], simNumber, params[0], ListCars.this.accountID, ListCars.this.name);
                ListCars.this.session.addFavorite(ListCars.this.getApplicationContext(), pr);
                Log.e(" name ", "" + ListCars.this.name);
                Log.i("sms send urlSMS: ", jsonstring);
                // The request blocks this background thread until the server answers.
                JSONObject json = jParser
                        .makeHttpRequest(urlSMS, "GET2", params1);
                Log.i("sms send result: ", json.toString());
                try {
                    // Only "success" sets the flag. "error", any other value, or a missing key
                    // (which throws JSONException) leaves it false, so the failure toast is shown.
                    String chk_success = json.getString("result");
                    if ("success".equals(chk_success)) {
                        successResult = true;
                    } else if ("error".equals(chk_success)) {
                        successResult = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            runOnUiThread(new Runnable() {
                public void run() {
                    // Failure ends here with a toast; no wait and no Getggps follow.
                    if (!successResult) {
                        Toast.makeText(getApplicationContext(), "Veuillez réessayer plus tard", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A horizontal bar from 0 to 100 shows the fixed wait. It can be cancelled,
                    // which hides it without stopping the wait thread.
                    final ProgressDialog pdialog = new ProgressDialog(ListCars.this);
                    pdialog.setCancelable(true);
                    pdialog.setMessage("Patientez...");
                    pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pdialog.setProgress(0);
                    pdialog.setMax(100);
                    pdialog.show();
                    // Both counters are reset here so doOperation restarts from its first
                    // checkpoint on every send.
                    progressBarStatus = 0;
                    fileSize = 0;
                    new Handler();
                    // waits for the device to answer the SMS, then asks for its response
                    new Thread(new Runnable() {
                        public void run() {
                            // Loops over doOperation's checkpoints 10, 20, 30, 40 and 100. The
                            // step that returns 100 is the last one.
                            while (progressBarStatus < 100) {
                                progressBarStatus = doOperation();
                                try {
                                    // Six seconds between progress steps gives the device time to
                                    // answer the SMS.
                                    Thread.sleep(6000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Progress changes go through the main-thread handler, because the
                                // dialog may only be updated from that thread.
                                progressBarHandler.post(new Runnable() {
                                    public void run() {
                                        pdialog.setProgress(progressBarStatus);
                                    }
                                });
                            }
                            // After the loop the status is at least 100, so this extra six-second
                            // pause always runs before the dialog closes.
                            if (progressBarStatus >= 100) {
                                try {
                                    Thread.sleep(6000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                pdialog.dismiss();
                            }
                            // Uses the thread-pool executor so the reply request can run alongside
                            // any other task still running, using the saved pass and dev.
                            new Getggps().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pass, dev);
                        }
                    }).start();
                }
            });
        }
    }

    /**
     * Fetches the device's reply to the locate SMS from the server and opens the link found in it.
     * Started only by Sendggps's wait thread, with password then device ID.
     */
    class Getggps extends AsyncTask<String, String, String> {
        boolean successResult = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> params1 = new ArrayList<NameValuePair>();
            // Building Parameters
            List<NameValuePair> valuesPairs = new ArrayList<NameValuePair>();

            valuesPairs.add(new BasicNameValuePair("password", params[0]));
            valuesPairs.add(new BasicNameValuePair("deviceID", params[1]));
            valuesPairs.add(new BasicNameValuePair(ListCars.this.accountID, ListCars.this.accountID));

            session.getServerName();
            // Same query shape as Sendggps, but sent to the reply endpoint.
            String jsonstring = "https://" + ListCars.this.serverType + "-app.fleet.example/fleetMobile/getGGPSSMSResponse" + ".php";
            if (jsonstring != null) {

                String urlSMS = jsonstring + "?password=" + encodeQueryValue(params[0]) + "&deviceID=" + encodeQueryValue(params[1]) +
                        "&accountID=" + encodeQueryValue(ListCars.this.accountID);

                // Stores a second pending entry built from the same values as the one Sendggps
                // saved.
                Sms pr = new Sms(params[1], simNumber, params[0], ListCars.this.accountID, ListCars.this.name);
                ListCars.this.session.addFavorite(ListCars.this.getApplicationContext(), pr);
                Log.e(" name ", "" + ListCars.this.name);
                Log.i("sms get urlSMS: ", jsonstring);
                JSONObject json = jParser
                        .makeHttpRequest(urlSMS, "GET2", params1);
                Log.i("sms get result: ", json.toString());
                try {
                    // Cleared first, so a failed parse leaves null and onPostExecute shows the
                    // retry toast.
                    separated = null;
                    String chk_success = json.getString("result");
                    smss = json.getString("sms");
                    Log.i(" smsss ", smss);
                    // the device reply carries a map link after "Url:"
                    separated = smss.split("Url:");
                    // No marker gives one part, so separated is set to null to report that no link
                    // came back.
                    if (separated.length < 2) {
                        separated = null;
                    } else {
                        separated[1] = separated[1].trim();
                        Log.i(" separated[1] ", separated[1]);
                    }
                    // Read after separated is set. A reply without "error" still keeps the link,
                    // but the JSONException skips the result check below.
                    error = json.getString("error");
                    if ("success".equals(chk_success)) {
                        successResult = true;
                    } else if ("error".equals(chk_success)) {
                        successResult = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Neither Sendggps nor Getggps assigns pDialog, so this dismisses whatever dialog the
            // field holds from an earlier task.
            pDialog.dismiss();
            runOnUiThread(new Runnable() {
                public void run() {
                    // onPostExecute goes only by whether a link was found; the server's result
                    // string does not change what happens here.
                    successResult = true;
                    if (separated == null) {
                        Toast.makeText(getApplicationContext(), "Veuillez réessayer plus tard", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only http and https links are handed to a viewer. Any other scheme, or none,
                    // is ignored without a message.
                    Uri uri = Uri.parse(separated[1]);
                    String scheme = uri.getScheme();
                    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Sends the reset command for one device through the server. It shows a blocking dialog while
     * waiting and reports the result. Input is the device ID only.
     */
    class SendCpureset extends AsyncTask<String, String, String> {
        boolean successResult = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it. It is stored in the shared pDialog field.
            pDialog = new ProgressDialog(ListCars.this);
            pDialog.setMessage("patientez...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> params1 = new ArrayList<NameValuePair>();
            // Building Parameters
            List<NameValuePair> valuesPairs = new ArrayList<NameValuePair>();

            valuesPairs.add(new BasicNameValuePair("deviceID", params[0]));
            valuesPairs.add(new BasicNameValuePair(ListCars.this.accountID, ListCars.this.accountID));


            session.getServerName();
            String jsonstring = "https://" + ListCars.this.serverType + "-app.fleet.example/fleetMobile/send_cpureset" + ".php";
            if (jsonstring != null) {

                // Query carries only the encoded device ID and account ID.
                String urlSMS = jsonstring + "?deviceID=" + encodeQueryValue(params[0]) +
                        "&accountID=" + encodeQueryValue(ListCars.this.accountID) ;

                Log.e(" name ", "" + ListCars.this.name);
                Log.i("sms urlSMS: ", urlSMS);
                JSONObject json = jParser
                        .makeHttpRequest(urlSMS, "GET2", params1);
                Log.i("sms result: ", json.toString());
                try {
                    // Only the string "success" counts as sent. "error", other values or a missing
                    // key all end in the retry toast.
                    String chk_success = json.getString("result");
                    if ("success".equals(chk_success)) {
                        successResult = true;
                    } else if ("error".equals(chk_success)) {
                        successResult = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            runOnUiThread(new Runnable() {
                public void run() {
                    // Dismisses the dialog this task created in onPreExecute, before either result
                    // message is shown.
                    pDialog.dismiss();
                    if (successResult) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ListCars.this);

                        builder.setTitle("Commande Envoyer");
                        builder.setNeutralButton("Ok", null);
                        builder.show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Veuillez réessayer plus tard", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Sends the immobilize value for one device: "1" from the stop choice, "0" from the start
     * choice. It records it as pending, shows a blocking dialog, and reloads the screen on
     * success. Input is the value then the device ID.
     */
    class ImmobilizeCar extends AsyncTask<String, String, String> {
        boolean successResult = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ListCars.this);
            pDialog.setMessage("patientez...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> params1 = new ArrayList<NameValuePair>();
            // Building Parameters
            List<NameValuePair> valuesPairs = new ArrayList<NameValuePair>();

            valuesPairs.add(new BasicNameValuePair("immobilize", params[0]));
            valuesPairs.add(new BasicNameValuePair("deviceID", params[1]));
            valuesPairs.add(new BasicNameValuePair(ListCars.this.accountID, ListCars.this.accountID));
            valuesPairs.add(new BasicNameValuePair("firebase_id_token", ListCars.this.token));

            session.getServerName();
            String jsonstring = "https://" + ListCars.this.serverType + "-app.fleet.example/fleetMobile/immobilize_car" + ".php";
            if (jsonstring != null) {

                // Besides the value and device, this request carries the encoded Firebase token
                // from the session.
                String urlSMS = jsonstring + "?immobilize=" + encodeQueryValue(params[0]) + "&deviceID=" + encodeQueryValue(params[1]) +
                        "&accountID=" + encodeQueryValue(ListCars.this.accountID) + "&firebase_id_token=" + encodeQueryValue(ListCars.this.token);

                Log.e(" urlSMS ", "" + jsonstring);
                // The pending entry is built from the immobilize value. The duplicate check in the
                // click handler later matches it by device and that same "1" or "0".
                Sms pr = new Sms(params[1], simNumber, params[0], ListCars.this.accountID, ListCars.this.name);
                ListCars.this.session.addFavorite(ListCars.this.getApplicationContext(), pr);
                // Called once the command has been recorded and before the request is made, as are
                // the other recording command tasks.
                OnBootSmsReceiver.setAlarm(getApplicationContext());
                Log.e(" name ", "" + ListCars.this.name);
                Log.e("sms urlSMS: ", jsonstring);
                JSONObject json = jParser
                        .makeHttpRequest(urlSMS, "GET2", params1);
                Log.i("sms result: ", json.toString());
                try {
                    // This endpoint reports with an integer "result": 1 means sent, and any other
                    // number means failure. A missing or non-numeric value throws and also ends as
                    // failure.
                    int chk_success = json.getInt("result");
                    if (chk_success == 1) {
                        successResult = true;
                    } else {
                        successResult = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            runOnUiThread(new Runnable() {
                public void run() {
                    pDialog.dismiss();
                    if (successResult) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ListCars.this);
                        builder.setTitle("Commande Envoyer");
                        builder.setNeutralButton("Ok", null);
                        builder.show();
                        // Finishing and restarting with the same intent reloads the list with the
                        // same page extra, so the new status is fetched again.
                        finish();
                        startActivity(getIntent());
                    } else {
                        Toast.makeText(getApplicationContext(), "Veuillez réessayer plus tard", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Sends the "status" command through the generic SMS command endpoint. It records the command
     * as pending, and its onPostExecute closes the shared pDialog before reporting. Input is
     * password then device ID.
     */
    class SetStatus extends AsyncTask<String, String, String> {
        boolean successResult = false;

        @Override
        protected void onPreExecute() {
            // Unlike SendCpureset and ImmobilizeCar, this task shows no dialog of its own; pDialog
            // still holds one set by another task.
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> params1 = new ArrayList<NameValuePair>();

            // Building Parameters
            List<NameValuePair> valuesPairs = new ArrayList<NameValuePair>();

            valuesPairs.add(new BasicNameValuePair("password", params[0]));
            valuesPairs.add(new BasicNameValuePair("deviceID", params[1]));
            valuesPairs.add(new BasicNameValuePair(ListCars.this.accountID, ListCars.this.accountID));


            session.getServerName();
            String jsonstring = "https://" + ListCars.this.serverType + "-app.fleet.example/fleetMobile/send_sms_command" + ".php";
            if (jsonstring != null) {

                // commandID is a fixed literal, so only the password, device and account values
                // need encoding.
                String urlSMS = jsonstring + "?password=" + encodeQueryValue(params[0]) + "&deviceID=" + encodeQueryValue(params[1]) +
                        "&accountID=" + encodeQueryValue(ListCars.this.accountID) + "&commandID=status" ;

                // The pending entry stores the password in the position where ImmobilizeCar stores
                // its immobilize value.
                Sms pr = new Sms(params[1], simNumber, params[0], ListCars.this.accountID, ListCars.this.name);
                ListCars.this.session.addFavorite(ListCars.this.getApplicationContext(), pr);
                OnBootSmsReceiver.setAlarm(getApplicationContext());

                Log.i("sms urlSMS: ", jsonstring);
                JSONObject json = jParser
                        .makeHttpRequest(urlSMS, "GET2", params1);
                Log.i("sms result: ", json.toString());
                try {
                    // The generic command endpoint answers with an integer "success"; only 1
                    // counts as sent.
                    int chk_success = json.getInt("success");
                    if (chk_success == 1) {
                        successResult = true;
                    } else if (chk_success == 0) {
                        successResult = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            runOnUiThread(new Runnable() {
                public void run() {
                    // Closes the shared dialog left by an earlier task before the result dialog or
                    // toast appears.
                    pDialog.dismiss();
                    if (successResult) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ListCars.this);
                        builder.setTitle("Commande Envoyer");
                        builder.setNeutralButton("Ok", null);
                        builder.show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Veuillez réessayer plus tard", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Same flow as SetStatus, but the commandID is "locate_now". Unlike Sendggps, no reply is
     * fetched afterwards.
     */
    class Setlocate extends AsyncTask<String, String, String> {
        boolean successResult = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> params1 = new ArrayList<NameValuePair>();

            // Building Parameters
            List<NameValuePair> valuesPairs = new ArrayList<NameValuePair>();

            valuesPairs.add(new BasicNameValuePair("password", params[0]));
            valuesPairs.add(new BasicNameValuePair("deviceID", params[1]));
            valuesPairs.add(new BasicNameValuePair(ListCars.this.accountID, ListCars.this.accountID));


            session.getServerName();
            String jsonstring = "https://" + ListCars.this.serverType + "-app.fleet.example/fleetMobile/send_sms_command" + ".php";
            if (jsonstring != null) {

                // Only the commandID value differs from the status request.
                String urlSMS = jsonstring + "?password=" + encodeQueryValue(params[0]) + "&deviceID=" + encodeQueryValue(params[1]) +
                        "&accountID=" + encodeQueryValue(ListCars.this.accountID) + "&commandID=locate_now" ;

                Sms pr = new Sms(params[1], simNumber, params[0], ListCars.this.accountID, ListCars.this.name);
                ListCars.this.session.addFavorite(ListCars.this.getApplicationContext(), pr);
                OnBootSmsReceiver.setAlarm(getApplicationContext());

                Log.i("sms urlSMS: ", jsonstring);
                JSONObject json = jParser
                        .makeHttpRequest(urlSMS, "GET2", params1);
                Log.i("sms result: ", json.toString());
                try {
                    // Integer "success" of 1 means sent; 0, a missing key or a non-numeric value
                    // leaves the flag false.
                    int chk_success = json.getInt("success");
                    if (chk_success == 1) {
                        successResult = true;
                    } else if (chk_success == 0) {
                        successResult = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            runOnUiThread(new Runnable() {
                public void run() {
                    // pDialog is never assigned by this task, so the dismiss acts on the last
                    // dialog another task stored.
                    pDialog.dismiss();
                    if (successResult) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ListCars.this);
                        builder.setTitle("Commande Envoyer");
                        builder.setNeutralButton("Ok", null);
                        builder.show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Veuillez réessayer plus tard", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Same flow as SetStatus with commandID "track_off".
     */
    class SetTrackOff extends AsyncTask<String, String, String> {
        boolean successResult = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> params1 = new ArrayList<NameValuePair>();

            // Building Parameters
            List<NameValuePair> valuesPairs = new ArrayList<NameValuePair>();

            valuesPairs.add(new BasicNameValuePair("password", params[0]));
            valuesPairs.add(new BasicNameValuePair("deviceID", params[1]));
            valuesPairs.add(new BasicNameValuePair(ListCars.this.accountID, ListCars.this.accountID));


            session.getServerName();
            String jsonstring = "https://" + ListCars.this.serverType + "-app.fleet.example/fleetMobile/send_sms_command" + ".php";
            if (jsonstring != null) {

                // Only the commandID value differs from the other generic commands.
                String urlSMS = jsonstring + "?password=" + encodeQueryValue(params[0]) + "&deviceID=" + encodeQueryValue(params[1]) +
                        "&accountID=" + encodeQueryValue(ListCars.this.accountID) + "&commandID=track_off" ;

                Sms pr = new Sms(params[1], simNumber, params[0], ListCars.this.accountID, ListCars.this.name);
                ListCars.this.session.addFavorite(ListCars.this.getApplicationContext(), pr);
                OnBootSmsReceiver.setAlarm(getApplicationContext());
                Log.i("sms urlSMS: ", jsonstring);
                JSONObject json = jParser
                        .makeHttpRequest(urlSMS, "GET2", params1);
                Log.i("sms result: ", json.toString());
                try {
                    // An integer 1 means the server accepted the command.
                    int chk_success = json.getInt("success");
                    if (chk_success == 1) {
                        successResult = true;
                    } else if (chk_success == 0) {
                        successResult = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            runOnUiThread(new Runnable() {
                public void run() {
                    pDialog.dismiss();
                    if (successResult) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ListCars.this);
                        builder.setTitle("Commande Envoyer");
                        builder.setNeutralButton("Ok", null);
                        builder.show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Veuillez réessayer plus tard", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Same flow as SetStatus with commandID "alert_off".
     */
    class SetAlertOff extends AsyncTask<String, String, String> {
        boolean successResult = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> params1 = new ArrayList<NameValuePair>();

            // Building Parameters
            List<NameValuePair> valuesPairs = new ArrayList<NameValuePair>();

            valuesPairs.add(new BasicNameValuePair("password", params[0]));
            valuesPairs.add(new BasicNameValuePair("deviceID", params[1]));
            valuesPairs.add(new BasicNameValuePair(ListCars.this.accountID, ListCars.this.accountID));


            session.getServerName();
            String jsonstring = "https://" + ListCars.this.serverType + "-app.fleet.example/fleetMobile/send_sms_command" + ".php";
            if (jsonstring != null) {

                // Only the commandID value differs from the other generic commands.
                String urlSMS = jsonstring + "?password=" + encodeQueryValue(params[0]) + "&deviceID=" + encodeQueryValue(params[1]) +
                        "&accountID=" + encodeQueryValue(ListCars.this.accountID) + "&commandID=alert_off" ;

                Sms pr = new Sms(params[1], simNumber, params[0], ListCars.this.accountID, ListCars.this.name);
                ListCars.this.session.addFavorite(ListCars.this.getApplicationContext(), pr);
                OnBootSmsReceiver.setAlarm(getApplicationContext());
                Log.i("sms urlSMS: ", jsonstring);
                JSONObject json = jParser
                        .makeHttpRequest(urlSMS, "GET2", params1);
                Log.i("sms result: ", json.toString());
                try {
                    // An integer 1 means the server accepted the command.
                    int chk_success = json.getInt("success");
                    if (chk_success == 1) {
                        successResult = true;
                    } else if (chk_success == 0) {
                        successResult = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            runOnUiThread(new Runnable() {
                public void run() {
                    pDialog.dismiss();
                    if (successResult) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ListCars.this);
                        builder.setTitle("Commande Envoyer");
                        builder.setNeutralButton("Ok", null);
                        builder.show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Veuillez réessayer plus tard", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Same flow as SetStatus with commandID "alert_on_sms".
     */
    class SetAlertOn extends AsyncTask<String, String, String> {
        boolean successResult = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> params1 = new ArrayList<NameValuePair>();

            // Building Parameters
            List<NameValuePair> valuesPairs = new ArrayList<NameValuePair>();

            valuesPairs.add(new BasicNameValuePair("password", params[0]));
            valuesPairs.add(new BasicNameValuePair("deviceID", params[1]));
            valuesPairs.add(new BasicNameValuePair(ListCars.this.accountID, ListCars.this.accountID));


            session.getServerName();
            String jsonstring = "https://" + ListCars.this.serverType + "-app.fleet.example/fleetMobile/send_sms_command" + ".php";
            if (jsonstring != null) {

                // Only the commandID value differs from the other generic commands.
                String urlSMS = jsonstring + "?password=" + encodeQueryValue(params[0]) + "&deviceID=" + encodeQueryValue(params[1]) +
                        "&accountID=" + encodeQueryValue(ListCars.this.accountID) + "&commandID=alert_on_sms" ;

                Sms pr = new Sms(params[1], simNumber, params[0], ListCars.this.accountID, ListCars.this.name);
                ListCars.this.session.addFavorite(ListCars.this.getApplicationContext(), pr);
                OnBootSmsReceiver.setAlarm(getApplicationContext());
                Log.i("sms urlSMS: ", jsonstring);
                JSONObject json = jParser
                        .makeHttpRequest(urlSMS, "GET2", params1);
                Log.i("sms result: ", json.toString());
                try {
                    // An integer 1 means the server accepted the command.
                    int chk_success = json.getInt("success");
                    if (chk_success == 1) {
                        successResult = true;
                    } else if (chk_success == 0) {
                        successResult = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            runOnUiThread(new Runnable() {
                public void run() {
                    pDialog.dismiss();
                    if (successResult) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ListCars.this);
                        builder.setTitle("Commande Envoyer");
                        builder.setNeutralButton("Ok", null);
                        builder.show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Veuillez réessayer plus tard", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Same flow as SetStatus with commandID "alert_on_call".
     */
    class SetAlertOncall extends AsyncTask<String, String, String> {
        boolean successResult = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> params1 = new ArrayList<NameValuePair>();

            // Building Parameters
            List<NameValuePair> valuesPairs = new ArrayList<NameValuePair>();

            valuesPairs.add(new BasicNameValuePair("password", params[0]));
            valuesPairs.add(new BasicNameValuePair("deviceID", params[1]));
            valuesPairs.add(new BasicNameValuePair(ListCars.this.accountID, ListCars.this.accountID));


            session.getServerName();
            String jsonstring = "https://" + ListCars.this.serverType + "-app.fleet.example/fleetMobile/send_sms_command" + ".php";
            if (jsonstring != null) {

                // Only the commandID value differs from the other generic commands.
                String urlSMS = jsonstring + "?password=" + encodeQueryValue(params[0]) + "&deviceID=" + encodeQueryValue(params[1]) +
                        "&accountID=" + encodeQueryValue(ListCars.this.accountID) + "&commandID=alert_on_call" ;

                Sms pr = new Sms(params[1], simNumber, params[0], ListCars.this.accountID, ListCars.this.name);
                ListCars.this.session.addFavorite(ListCars.this.getApplicationContext(), pr);
                OnBootSmsReceiver.setAlarm(getApplicationContext());

                Log.i("sms urlSMS: ", jsonstring);
                JSONObject json = jParser
                        .makeHttpRequest(urlSMS, "GET2", params1);
                Log.i("sms result: ", json.toString());
                try {
                    // An integer 1 means the server accepted the command.
                    int chk_success = json.getInt("success");
                    if (chk_success == 1) {
                        successResult = true;
                    } else if (chk_success == 0) {
                        successResult = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            runOnUiThread(new Runnable() {
                public void run() {
                    pDialog.dismiss();
                    if (successResult) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ListCars.this);
                        builder.setTitle("Commande Envoyer");
                        builder.setNeutralButton("Ok", null);
                        builder.show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Veuillez réessayer plus tard", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Turns route tracking on through its own endpoint instead of the generic command endpoint,
     * sending enabled=1. It records the command as pending like the other command tasks.
     */
    class SettrackingModeEnable extends AsyncTask<String, String, String> {
        boolean successResult = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> params1 = new ArrayList<NameValuePair>();

            // Building Parameters
            List<NameValuePair> valuesPairs = new ArrayList<NameValuePair>();

            valuesPairs.add(new BasicNameValuePair("password", params[0]));
            valuesPairs.add(new BasicNameValuePair("deviceID", params[1]));
            valuesPairs.add(new BasicNameValuePair(ListCars.this.accountID, ListCars.this.accountID));


            session.getServerName();
            String jsonstring = "https://" + ListCars.this.serverType + "-app.fleet.example/fleetMobile/set_tracking_mode_enabled" + ".php";
            if (jsonstring != null) {

                // The flag is a fixed literal appended after the encoded values.
                String urlSMS = jsonstring + "?password=" + encodeQueryValue(params[0]) + "&deviceID=" + encodeQueryValue(params[1]) +
                        "&accountID=" + encodeQueryValue(ListCars.this.accountID) + "&enabled=1" ;

                Sms pr = new Sms(params[1], simNumber, params[0], ListCars.this.accountID, ListCars.this.name);
                ListCars.this.session.addFavorite(ListCars.this.getApplicationContext(), pr);
                OnBootSmsReceiver.setAlarm(getApplicationContext());
                Log.i("sms urlSMS: ", jsonstring);
                JSONObject json = jParser
                        .makeHttpRequest(urlSMS, "GET2", params1);
                Log.i("sms result: ", json.toString());
                try {
                    // The tracking endpoint also answers with an integer "success".
                    int chk_success = json.getInt("success");
                    if (chk_success == 1) {
                        successResult = true;
                    } else if (chk_success == 0) {
                        successResult = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            runOnUiThread(new Runnable() {
                public void run() {
                    pDialog.dismiss();
                    if (successResult) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ListCars.this);
                        builder.setTitle("Commande Envoyer");
                        builder.setNeutralButton("Ok", null);
                        builder.show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Veuillez réessayer plus tard", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Same request as SettrackingModeEnable to the same endpoint, but with enabled=0.
     */
    class SettrackingModeDisable extends AsyncTask<String, String, String> {
        boolean successResult = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> params1 = new ArrayList<NameValuePair>();

            // Building Parameters
            List<NameValuePair> valuesPairs = new ArrayList<NameValuePair>();

            valuesPairs.add(new BasicNameValuePair("password", params[0]));
            valuesPairs.add(new BasicNameValuePair("deviceID", params[1]));
            valuesPairs.add(new BasicNameValuePair(ListCars.this.accountID, ListCars.this.accountID));


            session.getServerName();
            String jsonstring = "https://" + ListCars.this.serverType + "-app.fleet.example/fleetMobile/set_tracking_mode_enabled" + ".php";
            if (jsonstring != null) {

                // The only difference from the enable request is enabled=0.
                String urlSMS = jsonstring + "?password=" + encodeQueryValue(params[0]) + "&deviceID=" + encodeQueryValue(params[1]) +
                        "&accountID=" + encodeQueryValue(ListCars.this.accountID) + "&enabled=0" ;

                Sms pr = new Sms(params[1], simNumber, params[0], ListCars.this.accountID, ListCars.this.name);
                ListCars.this.session.addFavorite(ListCars.this.getApplicationContext(), pr);
                OnBootSmsReceiver.setAlarm(getApplicationContext());
                Log.e(" name ", "" + ListCars.this.name);
                Log.i("sms urlSMS: ", jsonstring);
                JSONObject json = jParser
                        .makeHttpRequest(urlSMS, "GET2", params1);
                Log.i("sms result: ", json.toString());
                try {
                    // An integer 1 means the server accepted the change.
                    int chk_success = json.getInt("success");
                    if (chk_success == 1) {
                        successResult = true;
                    } else if (chk_success == 0) {
                        successResult = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            runOnUiThread(new Runnable() {
                public void run() {
                    pDialog.dismiss();
                    if (successResult) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ListCars.this);
                        builder.setTitle("Commande Envoyer");
                        builder.setNeutralButton("Ok", null);
                        builder.show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Veuillez réessayer plus tard", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Shows the notification text in a custom full-width dialog that closes on its button, on a
     * tap outside, or on back. It returns the dialog, which is already showing.
     */
    public AlertDialog getDialogNotification(String mref) {
        // Shown before setContentView so the dialog window exists when its content is replaced
        // with the custom layout. findViewById below can only find the layout's views after that
        // replacement.
        final AlertDialog dialogLang = new AlertDialog.Builder(ListCars.this)
                .show();

        dialogLang.setContentView(R.layout.dialog_notification);
        TextView myTextViewOk = (TextView) dialogLang.findViewById(R.id.notifText);
        myTextViewOk.setText(mref);
        // The dismiss button is the view with id myTextViewOk in the custom layout.
        dialogLang.findViewById(R.id.myTextViewOk).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogLang.dismiss();


                    }
                });
        // The window attributes are copied before the size is changed, so the other window
        // settings are kept. Only the width is widened to the screen.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialogLang.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialogLang.setCancelable(true);
        dialogLang.setCanceledOnTouchOutside(true);
        return dialogLang;
    }

    /**
     * Loads only cars that are not running. From the server list it drops the seven listed running
     * codes; from the GPS platform it drops ENGINESTAT "1". It then shows the result the same way
     * as the other loaders.
     */
    class LoadAllCarsParck extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread
         * Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            // Stores a new non-cancellable loading dialog in the shared pDialog field;
            // onPostExecute dismisses it.
            super.onPreExecute();
            pDialog = new ProgressDialog(ListCars.this);
            String ss = getResources().getString(R.string.chargement);
            pDialog.setMessage(ss);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting parked and stopped cars from url
         */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();
            // The car list is requested for the session account and user. This loader has no
            // whole-account retry, unlike LoadAllCars.
            params.add(new BasicNameValuePair("accountID", ListCars.this.accountID));
            params.add(new BasicNameValuePair("userID", ListCars.this.userID));
            HashMap<String, String> server = session.getServerName();
            // getting JSON Object
            JSONObject json = jParser.makeHttpRequest("https://" + ListCars.this.serverType + "-app.fleet.example/fleetMobile/get_all_cars2.php", "GET", params);

            // check JSON Object for success tag
            try {
                // A success value other than 1 means no server cars are added, but the GPS part
                // below still runs.
                int success = json.getInt(TAG_SUCCESS);
                if (success == 1) {
                    // cars found
                    cars = json.getJSONArray(TAG_CARS);
                    // looping through all cars
                    for (int i = 0; i < cars.length(); i++) {
                        JSONObject c = cars.getJSONObject(i);
                        // Storing each json item in variable
                        String cid = c.getString(TAG_CID);
                        String name = c.getString(TAG_NAME);
                        String simPhoneNumber = c.getString(TAG_SIMPHONENUMBER);
                        String statusCode = c.getString(TAG_STATU);
                        // Writes the shared odometer field, so after the loop it holds the last
                        // car's text.
                        odometer = c.getString(TAG_ODOMETERKM);
                        String latitude = c.getString(TAG_LATITUDE);
                        String longitude = c.getString(TAG_LONGITUDE);
                        String ime = c.getString(TAG_IMEI);
                        String devicecode = c.getString(TAG_DEVICECODE);
                        String equipementtype = c.getString(TAG_EQUIPMENTTYPE);
                        String batteryLevel = c.getString(TAG_BATTERYLEVEL);
                        c.getString(TAG_DATE);
                        String timestamp = c.getString(TAG_TIMESTAMP);
                        String signalStrength = c.getString(TAG_SIGNAL);
                        String timedom;
                        // The timestamp is in seconds; "0" shows as a single space instead of a
                        // date. For example "1000000000" becomes 1000000000000 ms before it is
                        // formatted.
                        if(timestamp.equals("0"))
                        {
                            timedom = " ";
                            Log.e(" timestamp0 ", "" + timedom);
                        }
                        else {
                            long d = Long.parseLong(timestamp);
                            timedom = getDate(d * 1000);
                            Log.e(" timestamp1 ", "" + timedom);
                        }
                        // The odometer is always truncated to whole kilometres here, so "1234.9"
                        // gives "1234 km" and "0.46" gives "0 km".
                        double value = Double.parseDouble(odometer);
                        int temp=(int) (value);
                        odometer = temp + " km";
                        // The battery level is a fraction scaled to a whole percentage, truncated:
                        // "0.875" gives 87.
                        int valueInPercent = (int) (Double.parseDouble(batteryLevel) * 100);
                        String mystring = Integer.toString(valueInPercent);
                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        // adding each child node to HashMap key => value
                        if (statusCode.equals("61713") || statusCode.equals("61714") || statusCode.equals("62496") || statusCode.equals("61968")
                                || statusCode.equals("62000") || statusCode.equals("61971") || statusCode.equals("62003")) {
                            // Running codes get no status label here, since those rows are dropped
                            // further down.
                            Log.i("Message :", "rien");

                        } else if (statusCode.equals("61472") || statusCode.equals("61715") || statusCode.equals("62528")) {
                            // The three listed codes show "Moteur arrêté"; any code in neither
                            // list shows "En park".
                            map.put(TAG_STATU, "Moteur arrêté");

                        } else {
                            map.put(TAG_STATU, "En park");
                        }
                        map.put(TAG_CID, cid);
                        map.put(TAG_NAME, name);
                        map.put(TAG_SIMPHONENUMBER, simPhoneNumber);
                        map.put(TAG_ODOMETERKM, odometer);
                        map.put(TAG_LATITUDE, latitude);
                        map.put(TAG_LONGITUDE, longitude);
                        // "adresse" starts as "..." for every row. The address task started in
                        // onPostExecute works from these maps.
                        map.put("adresse", "...");
                        map.put(TAG_CONSOMNORMAL, "true");
                        map.put(TAG_IMEI, ime);
                        map.put(TAG_DEVICECODE, devicecode);
                        map.put(TAG_EQUIPMENTTYPE, equipementtype);
                        map.put(TAG_BATTERYLEVEL, mystring);
                        map.put(TAG_DATE, timedom);
                        map.put(TAG_TIMESTAMP, timestamp);
                        map.put(TAG_SIGNAL, signalStrength);

                        // running cars are left out of this list
                        if (statusCode.equals("61713") || statusCode.equals("61714") || statusCode.equals("62496") || statusCode.equals("61968")
                                || statusCode.equals("62000") || statusCode.equals("61971") || statusCode.equals("62003")) {
                            // Rows with one of the seven running codes are left out of carsList.
                            Log.i("Message :", "rien");
                        } else {
                            // adding HashList to ArrayList
                            carsList.add(map);
                        }
                    }
                } else {
                    // no cars found
                    Log.i("Message :", "rien");
                }
            } catch (JSONException e) {
                // A parse error stops the loop. Rows added before it stay in the list, and the GPS
                // part still runs.
                Log.i("Message :", "rien");
            }
            // Platform cars are added only when the session server is "gps", after the server
            // cars.
            if (server.get("server").equals("gps")) {
                // The API key from the session is the only parameter sent to both platform
                // endpoints.
                HashMap<String, String> apikey = session.getAPIKey();
                String key = apikey.get("apikey");
                // Building Parameters
                List<NameValuePair> params120 = new ArrayList<>();
                params120.add(new BasicNameValuePair("key", key));
                // getting JSON string from URL
                JSONObject jsonCars = jParser.makeHttpRequest(url_all_cars3, "GET", params120);
                JSONObject json2 = jParser.makeHttpRequest(url_all_cars3Name, "GET", params120);
                String ENGINESTAT, LAT, LON;
                try {
                    // Each key of the live-state object names one vehicle. The same key must exist
                    // in the name object, or getJSONObject throws and the remaining vehicles are
                    // skipped.
                    Iterator<String> keys = jsonCars.keys();

                    while (keys.hasNext()) {
                        String key13 = keys.next();
                        // loop to get the dynamic key
                        JSONObject car = jsonCars.getJSONObject(key13);
                        JSONObject carInfo = json2.getJSONObject(key13);

                        String gpsId = car.getString("gps_id");
                        String nom_car = carInfo.getString("gps_alias");
                        String numerobil = carInfo.getString("tel");
                        // The tel value loses two characters at each end and gains a leading "+".
                        // For example "AB12345678CD" becomes "+12345678". Values shorter than 4
                        // characters are kept as they are, and exactly 4 gives "+".
                        String tel = numerobil.length() >= 4 ? "+" + numerobil.substring(2, numerobil.length() - 2) : numerobil;
                        ENGINESTAT = car.getString("ENGINESTAT");
                        LAT = car.getString("LAT");
                        LON = car.getString("LON");
                        // running cars are left out of this list
                        if (ENGINESTAT.equals("1")) {
                            // Running vehicles are skipped before any map is built.
                            continue;
                        }

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        if (ENGINESTAT.equals("1")) {
                            map.put(TAG_STATU, "En marche");

                        } else if (ENGINESTAT.equals("0")) {
                            // Only ENGINESTAT "0" gets a label. Any value other than "0" or "1"
                            // leaves the status key absent from the row.
                            map.put(TAG_STATU, "Moteur arrêté");

                        }
                        map.put(TAG_CID, gpsId);
                        map.put(TAG_NAME, nom_car);
                        map.put(TAG_SIMPHONENUMBER, tel);
                        // Platform rows have no odometer figure from these endpoints; they show
                        // "..." until OdometerDownloaderTask, started afterwards for gps sessions,
                        // updates them.
                        map.put(TAG_ODOMETERKM, "...");
                        map.put(TAG_LATITUDE, LAT);
                        map.put(TAG_LONGITUDE, LON);
                        map.put("adresse", "");
                        map.put(TAG_CONSOMNORMAL, "true");
                        carsList.add(map);
                    }
                } catch (JSONException e) {
                    // A missing field or vehicle key ends the platform loop, but rows already
                    // added stay.
                    Log.i("Message :", "rien");
                }
            }

            return null;

        }

        /**
         * After completing background task
         * Dismiss the progress dialog after getting all cars
         *
         * @param file_url
         **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all cars
            pDialog.dismiss();
            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                public void run() {
                    // A new adapter is built over the same carsList object, so later tasks that
                    // change these maps update what this adapter shows.
                    adapterCar = new AdapterCar(ListCars.this, carsList, getApplicationContext());
                    lv.setAdapter(adapterCar);
                    // Given the list, adapter, account and reverse endpoint, so the address task
                    // runs after the rows are on screen.
                    AddressDownloaderTask2 task = new AddressDownloaderTask2(ListCars.this, carsList, adapterCar, accountID, urlReverse);
                    task.execute();
                    Log.i("longeur : ", "" + carsList.size());
                    ActionBar actionBar = getSupportActionBar();
                    actionBar.setDisplayShowHomeEnabled(true);

                    // The title count is the number of rows at this moment, server and platform
                    // cars together.
                    actionBar.setTitle(getResources().getString(R.string.text_cars) + " (" + carsList.size() + ")");
                    HashMap<String, String> server = session.getServerName();
                    String tt = server.get("server");
                    // For gps sessions, the reservoir report loads tank data into
                    // carsListReservoirGraph. Any other page, or none, loads odometers instead.
                    if (tt.equals("gps")) {
                        if (!(page == null)) {
                            if (page.equals("ReportResrvoir")) {
                                new ReservoirDownloaderTask(ListCars.this, carsList, carsListReservoirGraph, adapterCar).execute();
                            } else {
                                new OdometerDownloaderTask(ListCars.this, carsList, adapterCar).execute();
                            }
                        } else {
                            new OdometerDownloaderTask(ListCars.this, carsList, adapterCar).execute();
                        }
                    }
                }
            });
        }
    }

    /**
     * Loads only running cars from the server list, meaning those with one of the seven listed
     * status codes. It adds every platform car labelled by ENGINESTAT, then shows the list like
     * the other loaders.
     */
    class LoadAllCarsMarche extends AsyncTask <String, String, String> {
        /**
         * Before starting background thread
         * Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same non-cancellable loading dialog as the other loaders, stored in pDialog.
            pDialog = new ProgressDialog(ListCars.this);
            String ss = getResources().getString(R.string.chargement);
            pDialog.setMessage(ss);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting running cars from url
         */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("accountID", ListCars.this.accountID));
            params.add(new BasicNameValuePair("userID", ListCars.this.userID));
            HashMap<String, String> server = session.getServerName();
            // getting JSON Object
            JSONObject json = jParser.makeHttpRequest("https://" + ListCars.this.serverType + "-app.fleet.example/fleetMobile/get_all_cars2.php", "GET", params);

            // check JSON Object for success tag
            try {
                int success = json.getInt(TAG_SUCCESS);
                if (success == 1) {
                    // cars found
                    cars = json.getJSONArray(TAG_CARS);
                    // looping through all cars
                    for (int i = 0; i < cars.length(); i++) {
                        JSONObject c = cars.getJSONObject(i);
                        // Storing each json item in variable
                        String cid = c.getString(TAG_CID);
                        String name = c.getString(TAG_NAME);
                        String simPhoneNumber = c.getString(TAG_SIMPHONENUMBER);
                        String statusCode = c.getString(TAG_STATU);
                        // This loader keeps the odometer in a local variable, so the shared
                        // odometer field is left unchanged.
                        String odometerKM = c.getString(TAG_ODOMETERKM);
                        String latitude = c.getString(TAG_LATITUDE);
                        String longitude = c.getString(TAG_LONGITUDE);
                        String ime = c.getString(TAG_IMEI);
                        String devicecode = c.getString(TAG_DEVICECODE);
                        String equipementtype = c.getString(TAG_EQUIPMENTTYPE);
                        String batteryLevel = c.getString(TAG_BATTERYLEVEL);
                        c.getString(TAG_DATE);
                        String timestamp = c.getString(TAG_TIMESTAMP);
                        String signalStrength = c.getString(TAG_SIGNAL);
                        String timedom;
                        if(timestamp.equals("0"))
                        {
                            timedom = " ";
                            Log.e(" timestamp0 ", "" + timedom);
                        }
                        else {
                            long d = Long.parseLong(timestamp);
                            timedom = getDate(d * 1000);
                            Log.e(" timestamp1 ", "" + timedom);
                        }
                        // Truncated to whole kilometres: "87.6" gives "87 km".
                        double value = Double.parseDouble(odometerKM);
                        int temp=(int) (value);
                        odometerKM = temp + " km";
                        int valueInPercent = (int) (Double.parseDouble(batteryLevel) * 100);
                        String mystring = Integer.toString(valueInPercent);
                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        // adding each child node to HashMap key => value
                        if (statusCode.equals("61713") || statusCode.equals("61714") || statusCode.equals("62496") || statusCode.equals("61968")
                                || statusCode.equals("62000") || statusCode.equals("61971") || statusCode.equals("62003")) {
                            // Only the seven listed codes get the "En marche" label; all other
                            // rows are dropped below, so every kept row is labelled.
                            map.put(TAG_STATU, "En marche");
                        }

                        map.put(TAG_CID, cid);
                        map.put(TAG_NAME, name);
                        map.put(TAG_SIMPHONENUMBER, simPhoneNumber);
                        map.put(TAG_ODOMETERKM, odometerKM);
                        map.put(TAG_LATITUDE, latitude);
                        map.put(TAG_LONGITUDE, longitude);
                        map.put("adresse", "...");
                        map.put(TAG_CONSOMNORMAL, "true");
                        map.put(TAG_IMEI, ime);
                        map.put(TAG_DEVICECODE, devicecode);
                        map.put(TAG_EQUIPMENTTYPE, equipementtype);
                        map.put(TAG_BATTERYLEVEL, mystring);
                        map.put(TAG_DATE, timedom);
                        map.put(TAG_TIMESTAMP, timestamp);
                        map.put(TAG_SIGNAL, signalStrength);

                        // only running cars are kept
                        if (statusCode.equals("61713")) {
                            // adding HashList to ArrayList
                            carsList.add(map);
                        } else if (statusCode.equals("61714") || statusCode.equals("62496") || statusCode.equals("61968")
                                || statusCode.equals("62000") || statusCode.equals("61971") || statusCode.equals("62003")) {
                            // adding HashList to ArrayList
                            carsList.add(map);
                        } else {
                            // Any code outside the seven is skipped. The two add branches above
                            // add the row in the same way.
                            Log.i("Message :", "rien");

                        }
                    }
                } else {
                    // no cars found
                    Log.i("Message :", "rien");
                }
            } catch (JSONException e) {
                // A parse error keeps the rows already added and moves on to the GPS part.
                Log.i("Message :", "rien");
            }

            // Every platform vehicle is added here, labelled "En marche" for ENGINESTAT "1" and
            // "Moteur arrêté" for "0".
            if (server.get("server").equals("gps")) {
                HashMap<String, String> apikey = session.getAPIKey();
                String key = apikey.get("apikey");
                // Building Parameters
                List<NameValuePair> params120 = new ArrayList<>();
                params120.add(new BasicNameValuePair("key", key));
                // getting JSON string from URL
                JSONObject jsonCars = jParser.makeHttpRequest(url_all_cars3, "GET", params120);
                JSONObject json2 = jParser.makeHttpRequest(url_all_cars3Name, "GET", params120);
                String ENGINESTAT, LAT, LON;
                try {
                    Iterator<String> keys = jsonCars.keys();

                    while (keys.hasNext()) {
                        String key13 = keys.next();
                        // loop to get the dynamic key
                        JSONObject car = jsonCars.getJSONObject(key13);
                        JSONObject carInfo = json2.getJSONObject(key13);
                        String gpsId = car.getString("gps_id");
                        String nom_car = carInfo.getString("gps_alias");
                        String numerobil = carInfo.getString("tel");
                        // Same tel trimming as the other loaders: two characters off each end, "+"
                        // in front, kept unchanged below 4 characters.
                        String tel = numerobil.length() >= 4 ? "+" + numerobil.substring(2, numerobil.length() - 2) : numerobil;
                        ENGINESTAT = car.getString("ENGINESTAT");
                        LAT = car.getString("LAT");
                        LON = car.getString("LON");
                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        // Values other than "1" and "0" leave the status key absent from the row.
                        if (ENGINESTAT.equals("1")) {
                            map.put(TAG_STATU, "En marche");

                        } else if (ENGINESTAT.equals("0")) {
                            map.put(TAG_STATU, "Moteur arrêté");

                        }
                        map.put(TAG_CID, gpsId);
                        map.put(TAG_NAME, nom_car);
                        map.put(TAG_SIMPHONENUMBER, tel);
                        map.put(TAG_ODOMETERKM, "...");
                        map.put(TAG_LATITUDE, LAT);
                        map.put(TAG_LONGITUDE, LON);
                        map.put("adresse", "");
                        map.put(TAG_CONSOMNORMAL, "true");
                        carsList.add(map);
                    }
                } catch (JSONException e) {
                    // A missing vehicle key or field ends the platform loop; earlier rows remain.
                    Log.i("Message :", "rien");
                }

            }

            return null;

        }

        /**
         * After completing background task
         * Dismiss the progress dialog after getting all cars
         *
         * @param file_url
         **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all cars
            pDialog.dismiss();
            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                public void run() {
                    // The adapter is rebuilt over the filtered carsList, and the title below
                    // counts only the running rows.
                    adapterCar = new AdapterCar(ListCars.this, carsList, getApplicationContext());
                    lv.setAdapter(adapterCar);
                    AddressDownloaderTask2 task = new AddressDownloaderTask2(ListCars.this, carsList, adapterCar, accountID, urlReverse);
                    task.execute();
                    Log.i("longeur : ", "" + carsList.size());
                    ActionBar actionBar = getSupportActionBar();
                    actionBar.setDisplayShowHomeEnabled(true);
                    actionBar.setTitle(getResources().getString(R.string.text_cars) + " (" + carsList.size() + ")");
                    HashMap<String, String> server = session.getServerName();
                    String tt = server.get("server");
                    // Same follow-up choice as the other loaders: reservoir data for the reservoir
                    // report, odometers otherwise, and only for gps sessions.
                    if (tt.equals("gps")) {
                        if (!(page == null)) {
                            if (page.equals("ReportResrvoir")) {
                                new ReservoirDownloaderTask(ListCars.this, carsList, carsListReservoirGraph, adapterCar).execute();
                            } else {
                                new OdometerDownloaderTask(ListCars.this, carsList, adapterCar).execute();
                            }
                        } else {
                            new OdometerDownloaderTask(ListCars.this, carsList, adapterCar).execute();
                        }

                    }

                }
            });
        }
    }

    /**
     * Loads every car, labelling each by status code. If the server answers success 0 for the
     * user, it retries for the whole account. For gps sessions it then adds platform cars and
     * shows the result.
     */
    class LoadAllCars extends AsyncTask <String, String, String> {
        /**
         * Before starting background thread
         * Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same non-cancellable loading dialog as the other loaders, stored in pDialog.
            pDialog = new ProgressDialog(ListCars.this);
            String ss = getResources().getString(R.string.chargement);
            pDialog.setMessage(ss);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting All cars from url
         */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("accountID", ListCars.this.accountID));
            params.add(new BasicNameValuePair("userID", ListCars.this.userID));
            // Only this loader sends the Firebase token with the car-list request.
            params.add(new BasicNameValuePair("firebase_id_token", ListCars.this.token));
            HashMap<String, String> server = session.getServerName();
            // getting JSON Object
            JSONObject json = jParser.makeHttpRequest("https://" + ListCars.this.serverType + "-app.fleet.example/fleetMobile/get_all_cars2.php", "GET", params);

            try {
                int success = json.getInt(TAG_SUCCESS);

            // Success 1 fills the list from the user's cars. Success 0 starts the whole-account
            // retry below, and any other value adds nothing.
            if (success == 1) {
                // cars found
                cars = json.getJSONArray(TAG_CARS);
                // looping through all cars
                for (int i = 0; i < cars.length(); i++) {
                    JSONObject c = cars.getJSONObject(i);
                    // Storing each json item in variable
                    String cid = c.getString(TAG_CID);
                    String name = c.getString(TAG_NAME);
                    String simPhoneNumber = c.getString(TAG_SIMPHONENUMBER);
                    String statusCode = c.getString(TAG_STATU);
                    // Writes the shared odometer field, so after the loop it holds the last car's
                    // formatted text.
                    odometer = c.getString(TAG_ODOMETERKM);
                    String latitude = c.getString(TAG_LATITUDE);
                    String longitude = c.getString(TAG_LONGITUDE);
                    String ime = c.getString(TAG_IMEI);
                    String devicecode = c.getString(TAG_DEVICECODE);
                    String equipementtype = c.getString(TAG_EQUIPMENTTYPE);
                    String batteryLevel = c.getString(TAG_BATTERYLEVEL);
                    c.getString(TAG_DATE);
                    String timestamp = c.getString(TAG_TIMESTAMP);
                    String signalStrength = c.getString(TAG_SIGNAL);
                    String timedom;
                    if(timestamp.equals("0"))
                    {
                        timedom = " ";
                        Log.e(" timestamp0 ", "" + timedom);
                    }
                    else {
                        // Seconds become milliseconds before formatting, as in the other loaders.
                        long d = Long.parseLong(timestamp);
                        timedom = getDate(d * 1000);
                        Log.e(" timestamp1 ", "" + timedom);
                    }
                         double value = Double.parseDouble(odometer);
                    // Values of 1 or more are truncated to whole kilometres ("1234.9" gives "1234
                    // km"). Smaller values keep one decimal, rounded ("0.46" gives "0.5 km"), so
                    // short distances do not all read as 0.
                    if(value>=1) {
                        int temp = (int) (value);
                        odometer = temp + " km";
                    }else
                    {
                        // String.format uses the default locale, so a comma-decimal locale gives
                        // "0,5".
                        odometer = String.format("%.1f", value);
                        odometer = odometer + " km";
                    }
                    Log.e(" odometer " ,""+odometer);
                    // Battery fraction to truncated percent: "0.42" gives 42.
                    int valueInPercent = (int) (Double.parseDouble(batteryLevel) * 100);
                    String mystring = Integer.toString(valueInPercent);
                    // creating new HashMap
                    HashMap<String, String> map = new HashMap<String, String>();
                    // adding each child node to HashMap key => value
                    if (statusCode.equals("61713") || statusCode.equals("61714") || statusCode.equals("62496") || statusCode.equals("61968")
                            || statusCode.equals("62000") || statusCode.equals("61971") || statusCode.equals("62003")) {
                        // The seven listed codes read "En marche", the three listed codes read
                        // "Moteur arrêté", and every other code, including unknown ones, reads "En
                        // park".
                        map.put(TAG_STATU, "En marche");
                    } else if (statusCode.equals("61472") || statusCode.equals("61715") || statusCode.equals("62528")) {
                        map.put(TAG_STATU, "Moteur arrêté");

                    } else {
                        map.put(TAG_STATU, "En park");
                    }
                    map.put(TAG_CID, cid);
                    map.put(TAG_NAME, name);
                    map.put(TAG_SIMPHONENUMBER, simPhoneNumber);
                    map.put(TAG_ODOMETERKM, odometer);
                    map.put(TAG_LATITUDE, latitude);
                    map.put(TAG_LONGITUDE, longitude);
                    // "adresse" starts as "..." before AddressDownloaderTask2 runs.
                    map.put("adresse", "...");
                    map.put(TAG_CONSOMNORMAL, "true");
                    map.put(TAG_IMEI, ime);
                    map.put(TAG_DEVICECODE, devicecode);
                    map.put(TAG_EQUIPMENTTYPE, equipementtype);
                    map.put(TAG_BATTERYLEVEL, mystring);
                    map.put(TAG_DATE, timedom);
                    map.put(TAG_TIMESTAMP, timestamp);
                    map.put(TAG_SIGNAL, signalStrength);
                    // adding HashList to ArrayList
                    carsList.add(map);
                }
            } else {

                // Success 0 repeats the request with an empty userID, so the account's full car
                // list is shown instead of an empty one.
                if (success == 0) {
                    // retry for the whole account, without the user filter
                    List<NameValuePair> params0 = new ArrayList<>();
                    params0.add(new BasicNameValuePair("accountID", ListCars.this.accountID));
                    params0.add(new BasicNameValuePair("userID", ""));
                    params0.add(new BasicNameValuePair("firebase_id_token", ListCars.this.token));
                    json = jParser.makeHttpRequest("https://" + ListCars.this.serverType + "-app.fleet.example/fleetMobile/get_all_cars2.php", "GET", params0);
                    Log.e(" json00 ", "" + json);
                    // A null response is treated as an empty array, which adds no rows. A response
                    // without "cars" throws and is handled by the catch below.
                    cars = json == null ? new JSONArray() : json.getJSONArray(TAG_CARS);
                    for (int i = 0; i < cars.length(); i++) {
                        JSONObject c = cars.getJSONObject(i);
                        // Storing each json item in variable
                        String cid = c.getString(TAG_CID);
                        String name = c.getString(TAG_NAME);
                        String simPhoneNumber = c.getString(TAG_SIMPHONENUMBER);
                        String statusCode = c.getString(TAG_STATU);
                        odometer = c.getString(TAG_ODOMETERKM);
                        String latitude = c.getString(TAG_LATITUDE);
                        String longitude = c.getString(TAG_LONGITUDE);
                        String ime = c.getString(TAG_IMEI);
                        String devicecode = c.getString(TAG_DEVICECODE);
                        String equipementtype = c.getString(TAG_EQUIPMENTTYPE);
                        String batteryLevel = c.getString(TAG_BATTERYLEVEL);
                        c.getString(TAG_DATE);
                        String timestamp = c.getString(TAG_TIMESTAMP);
                        String signalStrength = c.getString(TAG_SIGNAL);
                        String timedom;
                        if(timestamp.equals("0"))
                        {
                            timedom = " ";
                            Log.e(" timestamp0 ", "" + timedom);
                        }
                        else {
                            long d = Long.parseLong(timestamp);
                            timedom = getDate(d * 1000);
                            Log.e(" timestamp1 ", "" + timedom);
                        }
                        // Same formatting as the first pass: whole kilometres from 1 up, one
                        // rounded decimal below 1.
                        double value = Double.parseDouble(odometer);
                        if(value>=1) {
                            int temp = (int) (value);
                            odometer = temp + " km";
                        }else
                        {
                            odometer = String.format("%.1f", value);
                            odometer = odometer + " km";
                        }
                        Log.e(" odometer " ,""+odometer);
                        int valueInPercent = (int) (Double.parseDouble(batteryLevel) * 100);
                        String mystring = Integer.toString(valueInPercent);
                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        // adding each child node to HashMap key => value
                        if (statusCode.equals("61713") || statusCode.equals("61714") || statusCode.equals("62496") || statusCode.equals("61968")
                                || statusCode.equals("62000") || statusCode.equals("61971") || statusCode.equals("62003")) {
                            // Same three-way status labelling as the first pass.
                            map.put(TAG_STATU, "En marche");
                        } else if (statusCode.equals("61472") || statusCode.equals("61715") || statusCode.equals("62528")) {
                            map.put(TAG_STATU, "Moteur arrêté");

                        } else {
                            map.put(TAG_STATU, "En park");
                        }
                        map.put(TAG_CID, cid);
                        map.put(TAG_NAME, name);
                        map.put(TAG_SIMPHONENUMBER, simPhoneNumber);
                        map.put(TAG_ODOMETERKM, odometer);
                        map.put(TAG_LATITUDE, latitude);
                        map.put(TAG_LONGITUDE, longitude);
                        map.put("adresse", "...");
                        map.put(TAG_CONSOMNORMAL, "true");
                        map.put(TAG_IMEI, ime);
                        map.put(TAG_DEVICECODE, devicecode);
                        map.put(TAG_EQUIPMENTTYPE, equipementtype);
                        map.put(TAG_BATTERYLEVEL, mystring);
                        map.put(TAG_DATE, timedom);
                        map.put(TAG_TIMESTAMP, timestamp);
                        map.put(TAG_SIGNAL, signalStrength);
                        // adding HashList to ArrayList
                        carsList.add(map);
                    }
                } else {
                    // Success values other than 0 and 1 add no server rows, but the GPS part below
                    // still runs.
                    Log.i("Message :", "rien");
                }
            }
            } catch (JSONException e) {
                // A parse error keeps the rows added so far and continues with the platform cars.
                Log.i("Message :", "rien");
            }

            // Every platform vehicle is appended when the session server is "gps".
            if (server.get("server").equals("gps")) {
                HashMap<String, String> apikey = session.getAPIKey();
                String key = apikey.get("apikey");
                // Building Parameters
                List<NameValuePair> params120 = new ArrayList<>();
                params120.add(new BasicNameValuePair("key", key));
                // getting JSON string from URL
                JSONObject jsonCars = jParser.makeHttpRequest(url_all_cars3, "GET", params120);
                JSONObject json2 = jParser.makeHttpRequest(url_all_cars3Name, "GET", params120);
                String ENGINESTAT, LAT, LON;
                try {
                    Iterator<String> keys = jsonCars.keys();

                    while (keys.hasNext()) {
                        String key13 = keys.next();
                        // loop to get the dynamic key
                        JSONObject car = jsonCars.getJSONObject(key13);
                        JSONObject carInfo = json2.getJSONObject(key13);
                        String gpsId = car.getString("gps_id");
                        String nom_car = carInfo.getString("gps_alias");
                        String numerobil = carInfo.getString("tel");
                        // Same tel trimming as the other loaders: two characters off each end, "+"
                        // in front, kept unchanged below 4 characters.
                        String tel = numerobil.length() >= 4 ? "+" + numerobil.substring(2, numerobil.length() - 2) : numerobil;
                        ENGINESTAT = car.getString("ENGINESTAT");
                        LAT = car.getString("LAT");
                        LON = car.getString("LON");
                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        // Values other than "1" and "0" leave the status key absent from the row.
                        if (ENGINESTAT.equals("1")) {
                            map.put(TAG_STATU, "En marche");

                        } else if (ENGINESTAT.equals("0")) {
                            map.put(TAG_STATU, "Moteur arrêté");

                        }
                        map.put(TAG_CID, gpsId);
                        map.put(TAG_NAME, nom_car);
                        map.put(TAG_SIMPHONENUMBER, tel);
                        map.put(TAG_ODOMETERKM, "...");
                        map.put(TAG_LATITUDE, LAT);
                        map.put(TAG_LONGITUDE, LON);
                        map.put("adresse", "");
                        map.put(TAG_CONSOMNORMAL, "true");
                        carsList.add(map);
                    }
                } catch (JSONException e) {
                    // A missing vehicle key or field ends the platform loop; earlier rows remain.
                    Log.i("Message :", "rien");
                }

            }
            return null;
        }


        /**
         * After completing background task
         * Dismiss the progress dialog after getting all cars
         *
         * @param file_url
         **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting all cars
            pDialog.dismiss();
            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                public void run() {
                    // Each load replaces the adapter, which is why the search filter in
                    // onCreateOptionsMenu reads the adapterCar field at each keystroke rather than
                    // keeping its own reference.
                    adapterCar = new AdapterCar(ListCars.this, carsList, getApplicationContext());
                    lv.setAdapter(adapterCar);
                    AddressDownloaderTask2 task = new AddressDownloaderTask2(ListCars.this, carsList, adapterCar, accountID, urlReverse);
                    task.execute();
                    Log.i("longeur : ", "" + carsList.size());
                    ActionBar actionBar = getSupportActionBar();
                    actionBar.setDisplayShowHomeEnabled(true);
                    actionBar.setTitle(getResources().getString(R.string.text_cars) + " (" + carsList.size() + ")");
                    HashMap<String, String> server = session.getServerName();
                    String tt = server.get("server");
                    // The follow-up task depends on both the session server and page: the
                    // reservoir report fills carsListReservoirGraph, and any other page refreshes
                    // odometers.
                    if (tt.equals("gps")) {
                        if (!(page == null)) {
                            if (page.equals("ReportResrvoir")) {
                                new ReservoirDownloaderTask(ListCars.this, carsList, carsListReservoirGraph, adapterCar).execute();
                            } else {
                                new OdometerDownloaderTask(ListCars.this, carsList, adapterCar).execute();
                            }
                        } else {
                            new OdometerDownloaderTask(ListCars.this, carsList, adapterCar).execute();
                        }
                    }
                }
            });


        }

    }

    /**
     * Formats a millisecond time in the default time zone and locale. For example 86400000 gives
     * "02-01-1970 00:00:00" in UTC. If formatting throws, the "xx" placeholder is returned
     * instead.
     */
    private String getDate(long time) {
        String date = "xx";
        try {
            // Day first, 24-hour clock, with seconds.
            String pattern = "dd-MM-yyyy HH:mm:ss";
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            date = formatter.format(new Date(time));
        } catch (Exception e) {
            // falls back to the "xx" placeholder
        }
        return date;
    }

    /**
     * Encodes one query value as UTF-8 form data. String.valueOf turns null into "null", so a null
     * value is sent as that text. For example "a b&c" becomes "a+b%26c".
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this fallback to the unencoded text is only there to
            // satisfy the checked exception.
            return String.valueOf(value);
        }
    }
}
