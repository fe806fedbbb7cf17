/*
 * Shows the signed-in user's group of cars as markers on a map and draws the account's geozones
 * around them. onCreate reads the session and then starts LoadCars and GeozoneLoad side by side.
 * Each task parses a JSON reply on a background thread into a list of string maps (GroupCar or
 * geozonelist). Back on the UI thread, it gets the fragment's GoogleMap and adds markers, circles
 * or polygons. LoadCarsActu fetches new positions into GroupCar2 and slides the existing markers,
 * which it finds by deviceID. MyInfoWindowAdapter fills a marker's popup from the InfoContents
 * stored in eventMarkerMap, and a date picker reloads the cars up to a chosen end of day.
 */
package com.welrorex.mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrorex.mobile.json.JSONParser;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.text.DateFormat;
import java.text.ParseException;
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
 * Activity and map callback in one. Fields such as deviceID, name and latitude are overwritten
 * record by record by whichever task is parsing, and then copied into a new row map. After a load
 * they therefore hold only the values of the last record parsed.
 */
public class ByGroup extends BaseActivity implements
        OnMapReadyCallback {
    /**
     * Source of login state, user details, server name and API key. It is created in onCreate and
     * read by every loader, so no task can start before onCreate has set it.
     */
    SessionManager session;
    /**
     * Assigned only inside getMapAsync callbacks, so it stays null until the first one fires.
     * Every loader's drawing code branches on this null check.
     */
    private GoogleMap gMap;
    /**
     * Maps each drawn marker to its popup data. It is rebuilt whenever a loader draws or refreshes
     * markers and read by MyInfoWindowAdapter, which expects an entry for every marker it is asked
     * to show.
     */
    private HashMap<Marker, InfoContents> eventMarkerMap;
    /**
     * GroupCar holds the rows of a full load and GroupCar2 those of a refresh. Each row maps the
     * TAG_ keys to string values, numbers included, which are parsed again when drawn.
     */
    ArrayList<HashMap<String, String>> GroupCar, GroupCar2 ;
    /**
     * Session values. serverType becomes the first label of every mobile API host name, and token
     * is sent as firebase_id_token with each request.
     */
    String accountID, userID, serverType, token;
    double speedKPH;
    /**
     * Modal, non-cancelable spinner that covers a LoadCars run. It is created in onPreExecute and
     * dismissed as the first step of onPostExecute.
     */
    private ProgressDialog pDialog;
    /**
     * One parser instance shared by every task, including tasks that run at the same time.
     */
    JSONParser jParser = new JSONParser();
    /**
     * The same key strings are used to read the server reply and as keys of the row maps, so
     * changing one changes both the parsing and the lookup when drawing.
     */
    private static final String TAG_GROUP = "group";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_LOGIN = "accountID";
    /**
     * Second source, queried only on the gps server. Its reply is keyed the same way as
     * url_group_cars3's reply, so each car's alias is looked up under the same key.
     */
    private static String url_all_cars3Name= "https://gps.fleet.example/mw/gps";
    public static final String TAG_FIREBASE_ID = "firebaseid";
    public static final String TAG_APP_VERSION = "app_version";

    private static final String TAG_SHAPECOLOR = "shapeColor";
    private static final String TAG_NAME="name";
    private static final String TAG_GEOZONETYPE = "zoneType";
    private static final String TAG_DEVICEID="deviceID";
    private static final String TAG_LATITUDE="latitude";
    private static final String TAG_LONGITUDE="longitude";
    private static final String TAG_SPEEDKPH="speedKPH";
    private static final String TAG_RADIUS = "radius";
    private static final String TAG_GEOZONEID = "geozoneID";
    private static final String TAG_Date="date";
    /**
     * Corner keys of a geozone. GeozoneLoad reads all ten pairs, but a polygon is drawn only from
     * pairs 1 to 4 and a circle only from pair 1.
     */
    private static final String TAG_LATITUDE1= "latitude1";
    private static final String TAG_LATITUDE2= "latitude2";
    private static final String TAG_LATITUDE3= "latitude3";
    private static final String TAG_LATITUDE4= "latitude4";
    private static final String TAG_LATITUDE5= "latitude5";
    private static final String TAG_LATITUDE6= "latitude6";
    private static final String TAG_LATITUDE7= "latitude7";
    private static final String TAG_LATITUDE8= "latitude8";
    private static final String TAG_LATITUDE9= "latitude9";
    private static final String TAG_LATITUDE10= "latitude10";
    private static final String TAG_LONGITUDE1= "longitude1";
    private static final String TAG_LONGITUDE2= "longitude2";
    private static final String TAG_LONGITUDE3= "longitude3";
    private static final String TAG_LONGITUDE4= "longitude4";
    private static final String TAG_LONGITUDE5= "longitude5";
    private static final String TAG_LONGITUDE6= "longitude6";
    private static final String TAG_LONGITUDE7= "longitude7";
    private static final String TAG_LONGITUDE8= "longitude8";
    private static final String TAG_LONGITUDE9= "longitude9";
    private static final String TAG_LONGITUDE10= "longitude10";
    /**
     * Read as an integer; the info window shows one signal image for 2 or fewer and another for
     * more.
     */
    private static final String TAG_SATELLITE= "satelliteCount";
    private static final String TAG_STATU= "statusCode";

    /**
     * Array key under which the geozone reply lists its zones.
     */
    private static final String TAG_CARS1= "cars1";
    // 0 = cars loaded, 1 = no cars, 3 = service unreachable
    int loadStatus;
    /**
     * Shows the dialog raised when the car service cannot be reached.
     */
    AlertDialogManager alert = new AlertDialogManager();

    /**
     * Each run starts a LoadCarsActu and schedules itself again on handler MARKER_UPDATE_INTERVAL
     * ms later. Once posted, it repeats every 10 seconds until onDestroy removes it.
     */
    Runnable updateMarkers = new Runnable() {
        public void run() {
            new LoadCarsActu().execute();

            handler.postDelayed(this, MARKER_UPDATE_INTERVAL);
        }
    };

    /**
     * Status of the record being parsed. On the gps source it is derived from speed instead of
     * being read from the reply.
     */
    int statuscode;

    //Handler and Runnable for periodically updating the marker positions
    final int MARKER_UPDATE_INTERVAL = 10000;
    /**
     * Created during field initialisation on the UI thread, so runnables posted to it run on the
     * UI thread.
     */
    Handler handler = new Handler();

    /**
     * Markers in GroupCar order. markerIds holds the deviceID of each at the same index, by which
     * LoadCarsActu finds the marker of a refreshed car.
     */
    ArrayList<Marker> markers = new ArrayList<Marker>();;
    ArrayList<String> markerIds = new ArrayList<String>();
    String name;
    /**
     * Position source for the gps server, queried with the session API key. Its reply is an object
     * whose values each describe one car.
     */
    static String url_group_cars3= "https://gps.fleet.example/mw/fleet/hello";
    String latitude = "0",longitude = "0";
    /**
     * Rows parsed by GeozoneLoad, one per zone, with all coordinates kept as strings.
     */
    ArrayList<HashMap<String, String>> geozonelist;
    String app_version;
    JSONArray geozones = null;
    String geozone,zoneType;
    String latitude1,longitude1,latitude2,longitude2,latitude3,longitude3,latitude4,longitude4,latitude5,longitude5,latitude6,longitude6,latitude10,longitude10,latitude7,longitude7,latitude8,longitude8,latitude9,longitude9;
    String radius,shapeColor;
    String deviceID,date;
    int satelliteCount;
    /**
     * Collects every drawn car position so the camera can fit them all after a load.
     */
    LatLngBounds.Builder builder;
    /**********************************DATE***************************************************/
    private int endYear;
    private int endMonth;
    private int endDay;
    JSONArray group = null;
    /**
     * Sent as dateFinGroup. It is null until a date is picked, which is the value the first load
     * from onCreate sends.
     */
    String dateFinGroup = null;
/**********************************DATE***************************************************/

    @Override
    public void onMapReady(GoogleMap map) {

        // Applies hybrid imagery with the traffic, indoor and building layers and zoom buttons. It
        // does not store the map in gMap; the loaders assign that themselves.
        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        map.setTrafficEnabled(true);
        map.setIndoorEnabled(true);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);

    }
        /**
         * Moves a marker along a straight line in latitude and longitude from its current spot to
         * toPosition over 2000 ms, stepping roughly every 16 ms, then shows or hides it. For
         * example, at 500 ms t is 0.25, so lat = 0.25 × target + 0.75 × start, a quarter of the
         * way. gMap must be set, because the start point comes from its projection.
         */
        public void animateMarker(final Marker marker, final LatLng toPosition,
                                       final boolean hideMarker) {
        // Local handler bound to the looper of the calling thread. The shown callers run on the UI
        // thread, where marker changes are allowed.
        final Handler handler = new Handler();
        // uptimeMillis does not jump with wall-clock changes, so the elapsed time keeps growing
        // steadily during the animation.
        final long start = SystemClock.uptimeMillis();
        Projection proj = gMap.getProjection();
        Point startPoint;
        Log.e("coordonnees :",""+marker.getPosition());
        // The start point is projected to screen pixels and back, so it is the marker's position
        // snapped to the nearest pixel at the current zoom.
        startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 2000;

        // A linear interpolator returns its input unchanged, so t equals the fraction of the 2000
        // ms that has passed.
        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed
                        / duration);
                // Weighted blend of the two ends: t = 0 gives the start and t = 1 gives the
                // target.
                double lng = t * toPosition.longitude+ (1 - t)
                        * startLatLng.longitude;

                double lat = t * toPosition.latitude+ (1 - t)
                        * startLatLng.latitude;

                marker.setPosition(new LatLng(lat, lng));

                // Once t reaches 1 no further frame is posted, and visibility is set from
                // hideMarker.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Reads the session, then starts the first car load and the geozone load; both run at once and
     * draw on the same map.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.by_group);
        session = new SessionManager(getApplicationContext());
        if (session.checkLogin()){
            finish();
            return;
        }
        // get user data from session
        HashMap<String, String> user = session.getUserDetails();
        // These fields are filled only for a logged-in session; otherwise they stay null.
        if (session.isLoggedIn()) {
            accountID = user.get(TAG_LOGIN);

            userID = user.get("userID");

            serverType = user.get("server");
            token = user.get(TAG_FIREBASE_ID);

        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Version string from the starting intent. Every request sends it as app_version, and it
        // is null if the caller did not add it.
        app_version = getIntent().getStringExtra(TAG_APP_VERSION);


// Both lists must exist before their tasks start, because the background code only appends to
// them.
geozonelist = new ArrayList<HashMap<String, String>>();
       GroupCar = new ArrayList<HashMap<String, String>>();
        // The two tasks can finish in either order. LoadCars and GeozoneLoad each ask the fragment
        // for the map and draw on it.
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_group)).getMapAsync(this);
        new LoadCars().execute(); new GeozoneLoad().execute();

    }
    /**
     * Shows a dialog holding one date picker. OK stores the chosen date as dateFinGroup and
     * reloads all cars with it.
     */
    public void showDatePickerGroup() {
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.custom_date_picker_group, null);

        final DatePicker dpEndDateGroup = (DatePicker) alertLayout.findViewById(R.id.dpEndDateGroup);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(alertLayout);

        alert.setTitle(getResources().getString(R.string.select_date));

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                endYear = dpEndDateGroup.getYear();
                endMonth = dpEndDateGroup.getMonth();
                // DatePicker months run from 0 to 11, hence the +1 before the string is built.
                endMonth = endMonth + 1;
                endDay = dpEndDateGroup.getDayOfMonth();
                Log.i("month : ",""+endMonth);
                // Builds d-M-yyyy without zero padding, plus the last second of the day. For day 5
                // in picker month 2 the string starts with 5-3- and ends with 23:59:59.
                dateFinGroup = endDay + "-" + endMonth + "-"+ endYear+" 23:59:59";

                // A fresh GroupCar is needed because LoadCars only appends; keeping the old list
                // would add every earlier row again.
                GroupCar = new ArrayList<HashMap<String, String>>(); new LoadCars().execute();
                dialog.dismiss();
            }
        });

        AlertDialog dialog = alert.create();
        dialog.show();
    }
    @Override
    protected void onDestroy() {
        // Stops the periodic refresh so no new LoadCarsActu starts after the activity is gone. A
        // task that is already running is not cancelled.
        handler.removeCallbacks(updateMarkers);
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.map_allcar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    int mapState = 0;

    /**
     * Up returns to Main and clears the activities above it. The three map items switch the layer
     * of gMap, which must already be set when they are chosen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                Intent i=new Intent(ByGroup.this, Main.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;

            case R.id.map_satellite_all:
                gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case R.id.map_hybrid_all:
                gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case R.id.map_plan_all:
                gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                break;
            case R.id.action_circulation:
                // Both mapState branches only fetch the map again into gMap.
                if (mapState == 0) {
                    SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.map_group);
                    mapFrag.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap map) {
                            gMap = map;

                        }
                    });
                } else if (mapState == 1) {
                    SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.map_group);
                    mapFrag.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap map) {
                            gMap = map;


                        }
                    });
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Formats epoch milliseconds in the device's time zone as dd-MM-yyyy HH:mm:ss and returns xx
     * if formatting throws.
     */
    private String getDate(long time) {
        try {

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String currentDateandTime = sdf.format(new Date(time));

        return currentDateandTime;
        }
        catch(Exception ex){
            return "xx";
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * Background Async Task to refresh the positions of the group's cars
     * */
    class LoadCarsActu extends AsyncTask<String, String, String> {

        /**
         * getting the current positions of the cars from url
         * */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Refresh request. It uses the same endpoint as LoadCars but sends neither userID nor
            // dateFinGroup.
            params.add(new BasicNameValuePair("accountID", accountID));
            params.add(new BasicNameValuePair("firebase_id_token", token));
            params.add(new BasicNameValuePair(TAG_APP_VERSION, app_version));

            // Replaced on every refresh, so it holds only this run's cars. It is assigned on the
            // background thread and read on the UI thread after the task completes.
            GroupCar2 = new ArrayList<HashMap<String, String>>();

            // Read once here; its server entry decides further down whether the gps source is
            // queried too.
            HashMap<String,String> server = session.getServerName();

            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest("https://" + serverType + "-app.fleet.example/mobileapi/get_group_cars2.php", "GET", params);

            try {
                int success = json == null ? 0 : json.getInt(TAG_SUCCESS);

                // success 1 means the group array is present. Any other value adds nothing from
                // this source.
                if (success == 1) {

                    group = json.getJSONArray(TAG_GROUP);

                    // Each element becomes one row. A missing key throws JSONException and ends
                    // the loop, keeping the rows already added.
                    for (int i = 0; i < group.length(); i++) {
                        JSONObject c = group.getJSONObject(i);

                        // Storing each json item in variable
                        deviceID = c.getString(TAG_DEVICEID);
                        name = c.getString(TAG_NAME);
                        latitude = c.getString(TAG_LATITUDE);
                        longitude = c.getString(TAG_LONGITUDE);
                        date = c.getString(TAG_Date);
                        speedKPH = c.getDouble(TAG_SPEEDKPH);
                        satelliteCount = c.getInt(TAG_SATELLITE);
                        statuscode = c.getInt(TAG_STATU);

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put(TAG_DEVICEID, deviceID);
                        map.put(TAG_NAME, name);
                        map.put(TAG_LATITUDE, latitude);
                        map.put(TAG_LONGITUDE, longitude);
                        map.put(TAG_Date, date);
                        map.put(TAG_SPEEDKPH, Double.toString(speedKPH));
                        map.put(TAG_SATELLITE, Integer.toString(satelliteCount));
                        map.put(TAG_STATU, Integer.toString(statuscode));

                        // adding HashList to ArrayList
                        GroupCar2.add(map);
                    }

                } else {

                    Log.e("message", "rien");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String TAG_GPS = "gps";
            String TAG_APIKEY = "apikey";

            // When the session server is gps, cars from the keyed gps source are appended after
            // the group cars.
            if (server.get("server").equals(TAG_GPS)) {

                String apikey = (String) session.getAPIKey().get(TAG_APIKEY);
                // Building Parameters
                List<NameValuePair> params3 = new ArrayList<NameValuePair>();
                params3.add(new BasicNameValuePair("key", apikey));

                JSONObject json1 = jParser.makeHttpRequest(url_group_cars3, "GET", params3);
                JSONObject json3 = jParser.makeHttpRequest(url_all_cars3Name, "GET", params3);

                try {
                    // Each top-level key of the reply is one car whose value holds the fields read
                    // below. Rows follow whatever key order the JSON object yields.
                    Iterator ite = json1 == null ? new ArrayList<String>().iterator() : json1.keys();
                    String key = null;
                    while (ite.hasNext()) {
                        key = (String) ite.next();

                        Log.i("the value of the key :", key);

                        JSONObject c1 = json1.getJSONObject(key);

                        // Storing each json item in variable
                        deviceID = c1.getString("gps_id");
                        // This reply carries no display name, so the alias comes from json3, and
                        // gps_id serves as the name when json3 has no entry for the car.
                        JSONObject c3 = json3 == null ? null : json3.optJSONObject(key);
                        name = c3 == null ? c1.getString("gps_id") : c3.getString("gps_alias");
                        latitude = c1.getString("LAT");
                        longitude = c1.getString("LON");
                        date = c1.getString("TIMESTAMP");
                        speedKPH = c1.getDouble("SOG");
                        satelliteCount = c1.getInt("GUS");
                        // Speed decides the code. A nonzero speed gives 61714, which is in the set
                        // drawn with the group2 icon; zero gives 61472, which is in the set drawn
                        // with the group icon.
                        if (speedKPH != 0) {
                            statuscode = 61714;
                        } else {
                            statuscode = 61472;
                        }

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put(TAG_DEVICEID, deviceID);
                        map.put(TAG_NAME, name);
                        map.put(TAG_LATITUDE, latitude);
                        map.put(TAG_LONGITUDE, longitude);
                        map.put(TAG_Date, date);
                        map.put(TAG_SPEEDKPH, Double.toString(speedKPH));
                        map.put(TAG_SATELLITE, Integer.toString(satelliteCount));
                        map.put(TAG_STATU, Integer.toString(statuscode));

                        // adding HashList to ArrayList
                        GroupCar2.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            return null;
        }

        /**
         * After completing background task move the markers
         * **/
        protected void onPostExecute(String file_url) {
            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // All marker movement happens inside the map-ready callback, which is
                    // requested once LoadCars has drawn the markers on gMap.
                    if (gMap != null) {
                        SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
                                .findFragmentById(R.id.map_group);
                        mapFrag.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap map) {
                                gMap = map;

                                if (gMap != null) {
                                    gMap.getUiSettings().setCompassEnabled(true);
                                    // Rebuilt so each marker maps to the refreshed name, date,
                                    // status, speed and satellite values.
                                    eventMarkerMap = new HashMap<Marker, InfoContents>();

                                    // Row i of GroupCar2 moves the marker with the same
                                    // deviceID. A car with no marker from the last load is
                                    // skipped.
                                    for (int i = 0; i < GroupCar2.size(); i++) {
                                        int j = markerIds.indexOf(GroupCar2.get(i).get(TAG_DEVICEID));
                                        if (j < 0) continue;
                                        LatLng latLng = new LatLng(Double.parseDouble(GroupCar2.get(i).get(TAG_LATITUDE)), Double.parseDouble(GroupCar2.get(i).get(TAG_LONGITUDE)));
                                        // Slides the existing marker to the new position over 2000
                                        // ms.
                                        animateMarker(markers.get(j), latLng, false);
                                        InfoContents ic = new InfoContents(GroupCar2.get(i).get(TAG_NAME), GroupCar2.get(i).get(TAG_Date), Integer.parseInt(GroupCar2.get(i).get(TAG_STATU)), Double.parseDouble(GroupCar2.get(i).get(TAG_SPEEDKPH)), 0, Integer.parseInt(GroupCar2.get(i).get(TAG_SATELLITE)));
                                        eventMarkerMap.put(markers.get(j), ic);
                                        gMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
                                    }

                                    // once the animation is over, replace the markers with the icon of the current status
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (int i = 0; i < GroupCar2.size(); i++) {
                                                int j = markerIds.indexOf(GroupCar2.get(i).get(TAG_DEVICEID));
                                                if (j < 0) continue;
                                                InfoContents ic = new InfoContents(GroupCar2.get(i).get(TAG_NAME), GroupCar2.get(i).get(TAG_Date), Integer.parseInt(GroupCar2.get(i).get(TAG_STATU)), Double.parseDouble(GroupCar2.get(i).get(TAG_SPEEDKPH)), 0, Integer.parseInt(GroupCar2.get(i).get(TAG_SATELLITE)));
                                                Marker eventMarker;
                                                LatLng latLng;

                                                // The status code picks one of two icons. A code in
                                                // neither set leaves the animated marker as it is.
                                                int stat = ic.getStat();
                                                switch (stat) {
                                                    case 61714:
                                                    case 61724:
                                                    case 62496:
                                                        // The old marker is removed and a new one is added
                                                        // at the same position. Storing it at index j keeps
                                                        // it under its deviceID for the next
                                                        // refresh.
                                                        markers.get(j).remove();
                                                        latLng = new LatLng(Double.parseDouble(GroupCar2.get(i).get(TAG_LATITUDE)), Double.parseDouble(GroupCar2.get(i).get(TAG_LONGITUDE)));
                                                        eventMarker = gMap.addMarker(new MarkerOptions()
                                                                .position(latLng)
                                                                .title(GroupCar2.get(i).get(TAG_NAME))
                                                                .snippet(GroupCar2.get(i).get(TAG_Date))
                                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.group2))
                                                        );
                                                        eventMarkerMap.put(eventMarker, ic);
                                                        gMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
                                                        markers.set(j, eventMarker);
                                                        break;
                                                    case 61472:
                                                    case 61715:
                                                    case 62528:
                                                        markers.get(j).remove();
                                                        latLng = new LatLng(Double.parseDouble(GroupCar2.get(i).get(TAG_LATITUDE)), Double.parseDouble(GroupCar2.get(i).get(TAG_LONGITUDE)));
                                                        eventMarker = gMap.addMarker(new MarkerOptions()
                                                                .position(latLng)
                                                                .title(GroupCar2.get(i).get(TAG_NAME))
                                                                .snippet(GroupCar2.get(i).get(TAG_Date))
                                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.group))
                                                        );
                                                        eventMarkerMap.put(eventMarker, ic);
                                                        gMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
                                                        markers.set(j, eventMarker);
                                                        break;
                                                }
                                            }
                                        }
                                    }, 2000);
                                }
                            }
                        });
                    }

                }
            });
        }

    }

    /**
     * Background Async Task to load the group's cars by making HTTP Request
     * */
    class LoadCars extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request. The non-cancelable dialog blocks input
            // until onPostExecute dismisses it.
            super.onPreExecute();
            String msg = getResources().getString(R.string.chargement);
            // show loading dialog
            pDialog = new ProgressDialog(ByGroup.this);
            pDialog.setMessage(msg);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting all cars from url
         * */
        protected String doInBackground(String... args) {
            // Reset so that a failure from an earlier run does not carry over.
            loadStatus = 0;

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("accountID", accountID));
            // Null on the first load; after a date is picked it is a d-M-yyyy 23:59:59 string.
            params.add(new BasicNameValuePair("dateFinGroup", dateFinGroup));
            params.add(new BasicNameValuePair("userID", userID));
            params.add(new BasicNameValuePair("firebase_id_token", token));
            params.add(new BasicNameValuePair(TAG_APP_VERSION, app_version));

            HashMap<String,String> server = session.getServerName();

            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest("https://" + serverType + "-app.fleet.example/mobileapi/get_group_cars2.php", "GET", params);

            try {
                // 101 marks a missing reply. With a null json it stays 101, and the branch below
                // then sets loadStatus to 3.
                int success = 101;

                if (json != null) {
                    success = json.getInt(TAG_SUCCESS);
                }
                // Outcome by success value: 1 parses the group; 101 means no reply; any other
                // nonzero value means no cars (loadStatus 1); 0 sends a second request. For
                // example, success 2 gives loadStatus 1, while success 0 keeps 0 and refetches.
                if (success == 1) {

                    group = json.getJSONArray(TAG_GROUP);

                    for (int i = 0; i < group.length(); i++) {
                        JSONObject c = group.getJSONObject(i);

                        // Storing each json item in variable
                        deviceID = c.getString(TAG_DEVICEID);
                        name = c.getString(TAG_NAME);
                        latitude = c.getString(TAG_LATITUDE);
                        longitude = c.getString(TAG_LONGITUDE);
                        date = c.getString(TAG_Date);
                        speedKPH = c.getDouble(TAG_SPEEDKPH);
                        satelliteCount = c.getInt(TAG_SATELLITE);
                        statuscode = c.getInt(TAG_STATU);
                        DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        Date date2 = null;
                        try {
                            date2 = formatter.parse("26-09-2019 08:42:31");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        System.out.println("Today is " + date2.getTime());
                        long timestamp1 = date2.getTime();
                        Log.e(" timestamp1 ", "" + getDate(timestamp1));
                        Log.e(" date ", "" + date);

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put(TAG_DEVICEID, deviceID);
                        map.put(TAG_NAME, name);
                        map.put(TAG_LATITUDE, latitude);
                        map.put(TAG_LONGITUDE, longitude);
                        map.put(TAG_Date, date);
                        map.put(TAG_SPEEDKPH, Double.toString(speedKPH));
                        map.put(TAG_SATELLITE, Integer.toString(satelliteCount));
                        map.put(TAG_STATU,   Integer.toString(statuscode));


                        // adding HashList to ArrayList
                        GroupCar.add(map);

                    }

                } else if (success == 101) {

                    loadStatus = 3;

                } else if (success != 0) {

                    Log.e("message", "rien");
                    loadStatus = 1;

                } else {

                    // no car for this user: load the cars of the whole account
                    loadStatus = 0;
                        // The second request repeats the first with an empty userID. Its cars go
                        // into GroupCar the same way as the first reply's.
                        List<NameValuePair> params2 = new ArrayList<NameValuePair>();
                        params2.add(new BasicNameValuePair("accountID", accountID));
                        params2.add(new BasicNameValuePair("dateFinGroup", dateFinGroup));
                        params2.add(new BasicNameValuePair("userID", ""));
                        params2.add(new BasicNameValuePair("firebase_id_token", token));
                        params2.add(new BasicNameValuePair(TAG_APP_VERSION, app_version));
                        JSONObject json2 = jParser.makeHttpRequest("https://" + serverType + "-app.fleet.example/mobileapi/get_group_cars2.php", "GET", params2);


                            if (json2 == null) {
                                loadStatus = 3;
                            }
                            group = json2 == null ? new JSONArray() : json2.getJSONArray(TAG_GROUP);

                            for (int i = 0; i < group.length(); i++) {
                                JSONObject c = group.getJSONObject(i);

                                // Storing each json item in variable
                                deviceID = c.getString(TAG_DEVICEID);
                                name = c.getString(TAG_NAME);
                                latitude = c.getString(TAG_LATITUDE);
                                longitude = c.getString(TAG_LONGITUDE);
                                date = c.getString(TAG_Date);
                                speedKPH = c.getDouble(TAG_SPEEDKPH);
                                satelliteCount = c.getInt(TAG_SATELLITE);
                                statuscode = c.getInt(TAG_STATU);

                                // creating new HashMap
                                HashMap<String, String> map = new HashMap<String, String>();

                                // adding each child node to HashMap key => value
                                map.put(TAG_DEVICEID, deviceID);
                                map.put(TAG_NAME, name);
                                map.put(TAG_LATITUDE, latitude);
                                map.put(TAG_LONGITUDE, longitude);
                                map.put(TAG_Date, date);
                                map.put(TAG_SPEEDKPH, Double.toString(speedKPH));
                                map.put(TAG_SATELLITE, Integer.toString(satelliteCount));
                                map.put(TAG_STATU, Integer.toString(statuscode));


                                // adding HashList to ArrayList
                                GroupCar.add(map);
                            }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String TAG_GPS = "gps";
            String TAG_APIKEY = "apikey";

            // On the gps server both keyed sources are fetched. A null from either one sets
            // loadStatus 3, which overrides the outcome of the group request.
            if (server.get("server").equals(TAG_GPS)) {

                String apikey = (String) session.getAPIKey().get(TAG_APIKEY);
                // Building Parameters
                List<NameValuePair> params3 = new ArrayList<NameValuePair>();
                params3.add(new BasicNameValuePair("key", apikey));


                try {
                    JSONObject json1 = jParser.makeHttpRequest(url_group_cars3, "GET", params3);
                    // Both requests use the same API key. json3 supplies only the alias shown as
                    // the car's name.
                    JSONObject json3 = jParser.makeHttpRequest(url_all_cars3Name, "GET", params3);

                    if (json1 == null || json3 == null) {
                   loadStatus = 3;
                    } else {

                        Iterator ite = json1.keys();
                        String key = null;
                        while (ite.hasNext()) {
                            key = (String) ite.next();

                            Log.i("the value of the key :", key);

                            JSONObject c1 = json1.getJSONObject(key);
                            // json3 must contain every key of json1. A missing key throws
                            // JSONException and stops adding gps cars, keeping those already
                            // added.
                            JSONObject c3 = json3.getJSONObject(key);

                            // Storing each json item in variable
                            deviceID = c1.getString("gps_id");
                            name = c3.getString("gps_alias");
                            latitude = c1.getString("LAT");
                            longitude = c1.getString("LON");
                            date = c1.getString("TIMESTAMP");
                            speedKPH = c1.getDouble("SOG");
                            satelliteCount = c1.getInt("GUS");
                            // Same speed-to-code rule as in the refresh task, so a car's icon set
                            // follows whether it is moving.
                            if (speedKPH != 0) {
                                statuscode = 61714;
                            } else {
                                statuscode = 61472;
                            }

                            // creating new HashMap
                            HashMap<String, String> map = new HashMap<String, String>();

                            // adding each child node to HashMap key => value
                            map.put(TAG_DEVICEID, deviceID);
                            map.put(TAG_NAME, name);
                            map.put(TAG_LATITUDE, latitude);
                            map.put(TAG_LONGITUDE, longitude);
                            map.put(TAG_Date, date);
                            map.put(TAG_SPEEDKPH, Double.toString(speedKPH));
                            map.put(TAG_SATELLITE, Integer.toString(satelliteCount));
                            map.put(TAG_STATU, Integer.toString(statuscode));


                            // adding HashList to ArrayList
                            GroupCar.add(map);


                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // Dismissed before any drawing, so the dialog closes even when nothing is drawn.
            pDialog.dismiss();
            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {



                    // loadStatus 0 draws the cars, 3 shows the unreachable dialog, and any other
                    // value only resets the map.
                    if (loadStatus == 0) {

                        // The map is requested on every load, even when gMap is already set.
                        {
                            SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
                                    .findFragmentById(R.id.map_group);
                            mapFrag.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap map) {
                                    gMap = map;

                                    if (gMap != null) {
                                        // Removes the markers of an earlier load; geozone shapes
                                        // stay on the map.
                                        for (Marker m : markers) m.remove();
                                        markers.clear(); markerIds.clear();
                                        gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                        // initialise la zommcontrol
                                        gMap.getUiSettings().setZoomControlsEnabled(true);

                                        gMap.getUiSettings().setCompassEnabled(true);

                                        Log.e("Maps", "------EOC-------");
                                        // New bounds and a new lookup on each load, so the camera
                                        // fits only this load's cars.
                                        builder = new LatLngBounds.Builder();
                                        eventMarkerMap = new HashMap<Marker, InfoContents>();

                                        // Markers are appended to markers, with their deviceID in
                                        // markerIds, which LoadCarsActu uses to find them.
                                        for(int i = 0; i < GroupCar.size(); i++) {

                                                InfoContents ic = new InfoContents(GroupCar.get(i).get(TAG_NAME), GroupCar.get(i).get(TAG_Date), Integer.parseInt(GroupCar.get(i).get(TAG_STATU)), Double.parseDouble(GroupCar.get(i).get(TAG_SPEEDKPH)), 0,  Integer.parseInt(GroupCar.get(i).get(TAG_SATELLITE)));
                                                Marker eventMarker;
                                                LatLng latLng = new LatLng(Double.parseDouble(GroupCar.get(i).get(TAG_LATITUDE)), Double.parseDouble(GroupCar.get(i).get(TAG_LONGITUDE)));

                                                int stat = ic.getStat();
                                                // Only the six listed codes get a marker. A row with
                                                // any other status is skipped, and its position is
                                                // left out of the bounds.
                                                switch (stat) {
                                                    case 61714:
                                                    case 61724:
                                                    case 62496:
                                                        eventMarker = gMap.addMarker(new MarkerOptions()
                                                                .position(latLng)
                                                                .title(GroupCar.get(i).get(TAG_NAME))
                                                                .snippet(GroupCar.get(i).get(TAG_Date))
                                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.group2))

                                                        );
                                                        markers.add(eventMarker);
                                                        markerIds.add(GroupCar.get(i).get(TAG_DEVICEID));
                                                        eventMarkerMap.put(eventMarker, ic);

                                                        gMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
                                                        builder.include(latLng);
                                                        break;
                                                    case 61472:
                                                    case 61715:
                                                    case 62528:
                                                        eventMarker = gMap.addMarker(new MarkerOptions()
                                                                .position(latLng)
                                                                .title(GroupCar.get(i).get(TAG_NAME))
                                                                .snippet(GroupCar.get(i).get(TAG_Date))
                                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.group))
                                                        );
                                                        markers.add(eventMarker);
                                                        markerIds.add(GroupCar.get(i).get(TAG_DEVICEID));
                                                        eventMarkerMap.put(eventMarker, ic);
                                                        gMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
                                                        builder.include(latLng);
                                                        break;
                                                }
                                        }
                                        // Fits the camera to every included position, keeping 50
                                        // pixels of padding on each side.
                                        if (!markers.isEmpty()) {
                                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
                                            gMap.animateCamera(cu);
                                        }
                                        handler.removeCallbacks(updateMarkers);
                                        handler.postDelayed(updateMarkers, MARKER_UPDATE_INTERVAL);

                                    }
                                }
                            });
                        }

                    } else if (loadStatus == 3) {

                        // Here too the map is requested only if gMap is null. The alert is raised
                        // from inside that callback.
                        if (gMap == null) {
                            SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
                                    .findFragmentById(R.id.map_group);
                            mapFrag.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap map) {
                                    gMap = map;
                                    if (gMap != null) {
                                        gMap.clear();
                                        gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                                        gMap.getUiSettings().setCompassEnabled(true);
                                    }

                                    alert.showAlertDialog(ByGroup.this, "connexion \u00e9chou\u00e9..",
                                            "Impossible de contacter le service, veuillez r\u00e9essayer plus tard", false);

                                }
                            });
                        }

                    } else {

                        // The map is requested asynchronously, so the clear below works only on a
                        // map obtained earlier. If gMap is still null at that point, nothing is
                        // cleared.
                        if (gMap == null) {
                            SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
                                    .findFragmentById(R.id.map_group);
                            mapFrag.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap map) {
                                    gMap = map;

                                }
                            });
                        }

                        if ( gMap != null) {
                            gMap.clear();
                            gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                            gMap.getUiSettings().setCompassEnabled(true);

                        }


                    }

                }

            });


        }

    }



    /**
     * Fills the default info window frame. getInfoWindow returns null, so the map calls
     * getInfoContents and wraps the returned view. Each adapter inflates one view and reuses it
     * for every marker it shows.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View myContentsView;

        MyInfoWindowAdapter() {
            myContentsView = getLayoutInflater().inflate(R.layout.custom_info, null);
        }

        @Override
        public View getInfoContents(Marker marker) {

            // Every marker passed here needs an entry in eventMarkerMap, because ic is used below
            // without a null check.
            InfoContents ic = eventMarkerMap.get(marker);

            TextView uComplete = ((TextView) myContentsView.findViewById(R.id.name_car));

            // Title and snippet come from the marker, which the loaders set to the car name and
            // its date string.
            uComplete.setText(marker.getTitle());

            uComplete.setTextColor(Color.parseColor("#3B5998"));


            TextView uAddress = ((TextView) myContentsView.findViewById(R.id.date_car));

            uAddress.setText(marker.getSnippet());

            TextView speed = ((TextView) myContentsView.findViewById(R.id.speed_car));

            // Shown only for the moving code set; for example, a speed of 42.0 becomes (42.0
            // Km/H).
            String spd = "("+ic.getSpeed() + " Km/H)";

            //*******************************STATUS*****************************************************//
            TextView mImage = ((TextView) myContentsView.findViewById(R.id.stat_car));

            int stat = ic.getStat();
            // Uses the same two code sets as the marker icons; any other code is labelled En park.
            switch(stat) {
                case 61714:
                case 61724:
                case 62496:
                    mImage.setText("En marche");
                    speed.setText(spd);
                    break;
                case 61472:
                case 61715:
                case 62528:
                    mImage.setText("Moteur arr\u00e9t\u00e9");
                    speed.setText("");
                    break;
                default:
                    mImage.setText("En park");
                    speed.setText("");
                    break;
            }
//*******************************IMAGEGPS*****************************************************//

            ImageView gps_stat_car = ((ImageView) myContentsView.findViewById(R.id.gps_stat_car));

            int sat = ic.getSatellite();
            // 2 or fewer satellites show the net0 image; 3 or more show net1.
            if(sat <= 2){
                gps_stat_car.setImageDrawable(getResources().getDrawable(R.drawable.net0));
            }else {

                gps_stat_car.setImageDrawable(getResources().getDrawable(R.drawable.net1));

            }

//*******************************IMAGE MOTOR*****************************************************//
            ImageView motor_stat_car = ((ImageView) myContentsView.findViewById(R.id.motor_stat_car));

           double spd_car = ic.getSpeed();
            // Exact comparison with 0, so any nonzero speed, however small, selects fetch1.
            if(spd_car == 0){
                motor_stat_car.setImageDrawable(getResources().getDrawable(R.drawable.fetch));
            }else {

                motor_stat_car.setImageDrawable(getResources().getDrawable(R.drawable.fetch1));

            }

            return myContentsView;

        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null makes the map use its default window around getInfoContents.
            return null;
        }

    }
    /**
     * Loads the account's geozones and draws them as outlines on the map.
     */
    class GeozoneLoad extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * getting all geozones from url
         * */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(TAG_LOGIN, accountID));
            params.add(new BasicNameValuePair("firebase_id_token", token));
            params.add(new BasicNameValuePair(TAG_APP_VERSION, app_version));

            // The result is not kept; the host is built from the serverType read in onCreate.
            session.getServerName();

            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest("https://" + serverType + "-app.fleet.example/mobileapi/get_geozone.php", "GET", params);
            Log.i("the request",""+json);

            try {
                // success 1 means the zones are listed under cars1. Any other value only writes a
                // log line, so no zones are drawn.
                int success = json == null ? 0 : json.getInt(TAG_SUCCESS);

                if (success == 1) {

                    geozones = json.getJSONArray(TAG_CARS1);

                    // Every zone needs all ten coordinate pairs plus radius, color, id and type. A
                    // single missing key throws and ends parsing, keeping the zones already added.
                    for (int i = 0; i < geozones.length(); i++) {
                        JSONObject c = geozones.getJSONObject(i);

                        // Storing each json item in variable
                        latitude1 = c.getString(TAG_LATITUDE1);
                        longitude1 = c.getString(TAG_LONGITUDE1);
                        latitude2 = c.getString(TAG_LATITUDE2);
                        longitude2 = c.getString(TAG_LONGITUDE2);
                        latitude3 = c.getString(TAG_LATITUDE3);
                        longitude3 = c.getString(TAG_LONGITUDE3);
                        latitude4 = c.getString(TAG_LATITUDE4);
                        longitude4 = c.getString(TAG_LONGITUDE4);
                        latitude5 = c.getString(TAG_LATITUDE5);
                        longitude5 = c.getString(TAG_LONGITUDE5);
                        latitude6 = c.getString(TAG_LATITUDE6);
                        longitude6 = c.getString(TAG_LONGITUDE6);
                        latitude7 = c.getString(TAG_LATITUDE7);
                        longitude7 = c.getString(TAG_LONGITUDE7);
                        latitude8 = c.getString(TAG_LATITUDE8);
                        longitude8 = c.getString(TAG_LONGITUDE8);
                        latitude9 = c.getString(TAG_LATITUDE9);
                        longitude9 = c.getString(TAG_LONGITUDE9);
                        latitude10 = c.getString(TAG_LATITUDE10);
                        longitude10 = c.getString(TAG_LONGITUDE10);
                        radius = c.getString(TAG_RADIUS);
                        shapeColor = c.getString(TAG_SHAPECOLOR) ;
                        geozone = c.getString(TAG_GEOZONEID);
                        zoneType = c.getString(TAG_GEOZONETYPE);

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put(TAG_LATITUDE1, latitude1);
                        map.put(TAG_LONGITUDE1, longitude1);
                        map.put(TAG_LATITUDE2, latitude2);
                        map.put(TAG_LONGITUDE2, longitude2);
                        map.put(TAG_LATITUDE3, latitude3);
                        map.put(TAG_LONGITUDE3, longitude3);
                        map.put(TAG_LATITUDE4, latitude4);
                        map.put(TAG_LONGITUDE4, longitude4);
                        map.put(TAG_LATITUDE5, latitude5);
                        map.put(TAG_LONGITUDE5, longitude5);
                        map.put(TAG_LATITUDE6, latitude6);
                        map.put(TAG_LONGITUDE6, longitude6);
                        map.put(TAG_LATITUDE7, latitude7);
                        map.put(TAG_LONGITUDE7, longitude7);
                        map.put(TAG_LATITUDE8, latitude8);
                        map.put(TAG_LONGITUDE8, longitude8);
                        map.put(TAG_LATITUDE9, latitude9);
                        map.put(TAG_LONGITUDE9, longitude9);
                        map.put(TAG_LATITUDE10, latitude10);
                        map.put(TAG_LONGITUDE10, longitude10);
                        map.put(TAG_RADIUS, radius);
                        map.put(TAG_SHAPECOLOR, shapeColor);
                        map.put(TAG_GEOZONEID, geozone);
                        map.put(TAG_GEOZONETYPE, zoneType );

                        // adding HashList to ArrayList
                        geozonelist.add(map);
                    }

                } else {

                    Log.e("message", "rien");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task draw the geozones
         * **/
        protected void onPostExecute(String file_url) {

            // updating UI from Background Thread
            runOnUiThread(new Runnable() {
                public void run() {


                    // The zones are drawn on the map whether or not LoadCars obtained it first.
                        SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
                                .findFragmentById(R.id.map_group);
                        mapFrag.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap map) {
                                gMap = map;

                                if (gMap != null) {
                                    gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                    gMap.getUiSettings().setCompassEnabled(true);

                                    for(int i = 0; i < geozonelist.size(); i++) {

                                        // zone type "0" is a circle, any other type a polygon
                                        if(geozonelist.get(i).get(TAG_GEOZONETYPE).equals("0")) {

                                            // The circle's center is the first coordinate pair.
                                            // The radius string is parsed as an integer in meters,
                                            // as CircleOptions expects, so a decimal radius such
                                            // as 150.5 throws NumberFormatException.
                                            LatLng START = new LatLng(Double.parseDouble(geozonelist.get(i).get(TAG_LATITUDE1)), Double.parseDouble(geozonelist.get(i).get(TAG_LONGITUDE1)));

                                       Log.e("posgeozone",""+START);

                                            // Pink outline with no fill.
                                            gMap.addCircle(new CircleOptions()

                                                    .center(START)
                                                    .radius(Integer.parseInt(geozonelist.get(i).get(TAG_RADIUS)))
                                                    .strokeColor(Color.parseColor("#EA80FC"))
                                                    .fillColor(Color.TRANSPARENT));
                                        }
                                        else {


                                            // Polygon through corners 1 to 4 in order, with a
                                            // green outline and no fill; the map closes the shape
                                            // back to the first corner.
                                            gMap.addPolygon(new PolygonOptions()



                                                    .add(new LatLng( Double.parseDouble(geozonelist.get(i).get(TAG_LATITUDE1)), Double.parseDouble(geozonelist.get(i).get(TAG_LONGITUDE1))),
                                                            new LatLng( Double.parseDouble(geozonelist.get(i).get(TAG_LATITUDE2)),Double.parseDouble( geozonelist.get(i).get(TAG_LONGITUDE2))),
                                                            new LatLng( Double.parseDouble(geozonelist.get(i).get(TAG_LATITUDE3)),Double.parseDouble( geozonelist.get(i).get(TAG_LONGITUDE3))),
                                                            new LatLng( Double.parseDouble(geozonelist.get(i).get(TAG_LATITUDE4)),Double.parseDouble( geozonelist.get(i).get(TAG_LONGITUDE4)))

                                                    )

                                                    .strokeColor(Color.parseColor("#00cc00"))
                                                    .fillColor(Color.TRANSPARENT));

                                        }


                                    }

                                } // end of of gMap != null

                            }
                        });





                }
            });
        }

    }


}
