/*
 * Replays one vehicle's recorded track on a map and lets the user narrow the replay to a time
 * window within a day. onCreate checks the session and wires the views. It reads the vehicle's
 * cid, name and date from the launching Intent, then starts GeozoneLoad and LoadArchive. A range
 * seek bar picks the window in quarter-hour steps, and releasing it runs LoadArchive1 and resets
 * playback. The route button, the play button and the range release share the int field k, which
 * picks which Animator start or stop call happens next and which icon the play button shows.
 */
package com.welrorex.mobile;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.DatePicker;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.welrorex.mobile.json.JSONArrayParser;
import com.welrorex.mobile.json.JSONParser;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Date;
import java.util.Iterator;
import org.json.JSONArray;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ByCar extends BaseActivity {


    static String url_archive_position3 = "https://gps.fleet.example/mw/gps/";
    /**
     * Keys for reading fields from JSON responses and for storing them in the per-row HashMaps;
     * the three public ones can also be read by other classes.
     */
    public static final String TAG_APP_VERSION = "app_version";
    private static final String TAG_CARS1 = "cars1";
    private static final String TAG_ARCHIVE = "archive";
    private static final String TAG_GEOZONEID = "geozoneID";
    private static final String TAG_GEOZONETYPE = "zoneType";
    private static final String TAG_NAME = "name";
    private static final String TAG_SHAPECOLOR = "shapeColor";
    private static final String TAG_RADIUS = "radius";
    private static final String TAG_LONGITUDE = "longitude";
    private static final String TAG_LATITUDE = "latitude";
    /**
     * Ten numbered latitude/longitude key pairs, matched one to one by the same-named String
     * fields declared below.
     */
    private static final String TAG_LATITUDE1 = "latitude1";
    private static final String TAG_LATITUDE2 = "latitude2";
    private static final String TAG_LATITUDE3 = "latitude3";
    private static final String TAG_LATITUDE4 = "latitude4";
    private static final String TAG_LATITUDE5 = "latitude5";
    private static final String TAG_LATITUDE6 = "latitude6";
    private static final String TAG_LATITUDE7 = "latitude7";
    private static final String TAG_LATITUDE8 = "latitude8";
    private static final String TAG_LATITUDE9 = "latitude9";
    private static final String TAG_LATITUDE10 = "latitude10";
    private static final String TAG_LONGITUDE1 = "longitude1";
    private static final String TAG_LONGITUDE2 = "longitude2";
    private static final String TAG_LONGITUDE3 = "longitude3";
    private static final String TAG_LONGITUDE4 = "longitude4";
    private static final String TAG_LONGITUDE5 = "longitude5";
    private static final String TAG_LONGITUDE6 = "longitude6";
    private static final String TAG_LONGITUDE7 = "longitude7";
    private static final String TAG_LONGITUDE8 = "longitude8";
    private static final String TAG_LONGITUDE9 = "longitude9";
    private static final String TAG_LONGITUDE10 = "longitude10";
    private static final String TAG_CID = "cid";
    private static final String TAG_Date = "date";
    public static final String TAG_TIMESTAMP = "timestamp";
    private static final String TAG_SATELLITE = "satelliteCount";
    private static final String TAG_SPEEDKPH = "speedKPH";
    private static final String TAG_HEADING = "heading";
    private static final String TAG_LASTBATTERYLEVEL = "lastBatteryLevel";
    private static final String TAG_SIGNALSTRENGTH = "signalStrength";
    private static final String TAG_ODOMETERKM = "odometerKM";
    private static final String TAG_LOGIN = "accountID";
    private static final String TAG_STATU = "statusCode";
    private static final String TAG_SUCCESS = "success";
    public static final String TAG_FIREBASE_ID = "firebaseid";


    // liste arrylist events
    ArrayList<HashMap<String, String>> archiveList;
    /**
     * Each row is a HashMap keyed by the TAG_ constants; all three lists are created in onCreate
     * just before LoadArchive starts, and finalValue calls archiveList.clear(), so they must exist
     * before the first range release.
     */
    ArrayList<HashMap<String, String>> geozonelist;
    ArrayList<HashMap<String, String>> archiveList1;


    // JASON events
    JSONArray archives = null;
    JSONArray archives1 = null;
    JSONArray geozones = null;


    // Creating JSON Parser object
    JSONParser jParser = new JSONParser();
    JSONParser jParser1 = new JSONParser();
    JSONArrayParser jParserArray1 = new JSONArrayParser();


    TextView textView1, textView22, textView33, textView44, textView55;
    ProgressDialog mProgressDialog;
    private int startDay, startMonth, startYear, endDay, endMonth, endYear;
     /**
      * Written by the range seek bar listener: hours/minutes come from the lower thumb and
      * maxhours/maxminutes from the upper one; the play handler acts only while noMarkers is 0,
      * its default.
      */
     int maxhours, maxminutes, hours, minutes, noMarkers;
    String latitude = "0";
    String longitude = "0";
    int dif = 0, difpre = 0;
    int signalStrength;
    int odometerKM;


    TimePickerDialog.OnTimeSetListener mOnTimeSetListener;
    /**
     * hourss, minutess, maxhourss and maxminutess hold the zero-padded two-digit text of hours,
     * minutes, maxhours and maxminutes, built in valueChanged.
     */
    String geozone, zoneType, latitude1, latitude2, latitude3, latitude4, latitude5, latitude6, latitude7, latitude8,
            latitude9, latitude10, longitude1, longitude2, longitude3, longitude4, longitude5, longitude6,
            longitude7, longitude8, longitude9, longitude10, maxhourss, maxminutess, hourss, minutess, name;
    private String cid;

    String accountID, shapeColor, radius, date, date1, app_version;



    double speedKPH, heading;
    int statuscode;
    String token;
    ImageView imageView33, imageView44, imageView55, imageView66, route, needle, play;
    /**
     * The handlers call remove() on each Polyline before clearing this list, because emptying the
     * list alone does not take a line off the GoogleMap.
     */
    List<Polyline> polylines = new ArrayList<>();

    LinearLayout line1, line2;
    SessionManager session;
    String serverType;

    final int SMALLEST_HOUR_FRACTION = 1;

    /**
     * k is the playback state the handlers switch on: 0 means not yet started, 1 playing and 2
     * paused on the first run; after a range release it becomes 22 (stopped), then 11 (playing)
     * and 222 (paused).
     */
    int k, d, currentPt, mHourfin, mMinutefin, satelliteCount;

    /**
     * Speed buttons; each calls its own Animator speed method and takes the highlight color, and
     * the other three go back to white.
     */
    Button x1, x2, x4, x8;
    private GoogleMap gMap;

    private List<LatLng> latlog;
    private List<LatLng> latlog1;

    private List<Marker> markers;
    private List<Marker> markers1;


    private ViewGroup mainLayout;
    private RelativeLayout llbox;

    /**
     * Every start, stop and speed call in this activity goes through this one Animator instance.
     */
    private Animator animator = new Animator();
    private Context context;
    int kk = 0;

    /**
     * Created with the activity on the main thread, so with no Looper argument it posts to the
     * main looper.
     */
    private final Handler mHandler = new Handler();
    /**
     * Needle angles in degrees for the RotateAnimation in onCreate; both start at -90, so the
     * first animation only places the needle at -90.
     */
    float ongleFrom = -90;
    float ongleTo = -90;

    CrystalRangeSeekbar rangeSeekbar, rangeSeekbar1;

    /*
     * Variable de déplacement en y
     */
    private int yDelta;
    /**
     * Starting hour and minute for openTimePickerDialog; both 0, so the picker opens at midnight.
     */
    int mHour = 0, mMinute = 0;
    Calendar cal = Calendar.getInstance();
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Computed once, when the activity object is built: the current date as yyyy-MM-dd followed by
     * T00:00:01, one second past midnight. It is not recomputed if the activity stays open across
     * midnight.
     */
    String today = df.format(cal.getTime()) + "T00:00:01";

    String dateDebut = null;
    String dateDepart = null;
    String dateD = null;
    String dateF = null;
    String datearrivee = null;
    String dateFin = null;
    /**
     * Start bound of the GPS query; it defaults to today, and the end bound dateFinGPS starts as
     * null.
     */
    String dateDebutGPS = today;
    String dateFinGPS = null;
    private String url;
    private String idserver;
    private ProgressDialog dialog;
    private Marker selectedMarker;
    private HashMap<Marker, InfoContents> eventMarkerMap;
    private PowerManager.WakeLock mWakeLock;
    private static final int PERMISSION_SEND_SMS = 1;

    /*
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.by_car);

        // Session class instance
        session = new SessionManager(getApplicationContext());

        // When checkLogin returns true the activity is finished and the rest of onCreate is skipped.
        if (session.checkLogin()) {
            finish();
            return;
        }
        HashMap<String, String> user = session.getUserDetails();
        // accountID is set only for a logged-in session and stays null otherwise.
        if (session.isLoggedIn() == true) {

            accountID = user.get("accountID");
        }

        // idserver and serverType both take the same "server" value, and token takes the value
        // stored under TAG_FIREBASE_ID.
        idserver = user.get("server");
        serverType = user.get("server");
        token = user.get("firebaseid");
        needle = findViewById(R.id.imageView22);
        textView1 = findViewById(R.id.textView12);
        textView22 = findViewById(R.id.textView22);
        textView33 = findViewById(R.id.textView33);
        textView55 = findViewById(R.id.textView55);
        textView44 = findViewById(R.id.textView44);
        imageView33 = findViewById(R.id.imageView33);
        imageView44 = findViewById(R.id.imageView44);
        imageView55 = findViewById(R.id.imageView55);
        imageView66 = findViewById(R.id.imageView66);
        route = findViewById(R.id.route);

        line1 = (LinearLayout) findViewById(R.id.linear);
        line2 = (LinearLayout) findViewById(R.id.linear1);


        mainLayout = (RelativeLayout) findViewById(R.id.main);


        llbox = (RelativeLayout) findViewById(R.id.dragmain);


        play = (ImageView) findViewById(R.id.action_replay);


        x1 = (Button) findViewById(R.id.x1);
        x2 = (Button) findViewById(R.id.x2);
        x4 = (Button) findViewById(R.id.x4);
        x8 = (Button) findViewById(R.id.x8);


        // The box is dragged with the listener that onTouchListener() returns.
        llbox.setOnTouchListener(onTouchListener());


        /*
         * Permet d'initialiser l'animation de l'aiguille de la jauge
         */
        RotateAnimation r1 = new RotateAnimation(ongleFrom, ongleTo, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .87f);
        // The pivot is at half the needle image's width and 87% of its height; from and to are
        // equal, so this 1 ms run only sets the start angle, and fill-after keeps it.
        r1.setInterpolator(new LinearInterpolator());
        r1.setDuration(1);
        needle.setAnimation(r1);
        needle.startAnimation(r1);
        // keep the position of the moved needle
        r1.setFillAfter(true);


        // x1 starts highlighted, the same state its own click handler sets.
        x1.setTextColor(Color.parseColor("#7ac158"));


        // Each progress change, touch start and touch stop shows a short Toast; the handler does
        // nothing else.
        SeekBar seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Toast.makeText(getApplicationContext(),"seekbar progress: "+ progress, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Toast.makeText(getApplicationContext(),"seekbar touch started!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Toast.makeText(getApplicationContext(),"seekbar touch stopped!", Toast.LENGTH_SHORT).show();
            }
        });

        /*----------------------------------------------------------
         *          implementation du time bar avancé
         * -------------------------------------------------------------*/

        rangeSeekbar = findViewById(R.id.rangeSeekbar1);

        // With quarter-hour steps, the top value 95 reads as 95 / 4 = 23 hours and 95 % 4 * 15 =
        // 45 minutes, so the bar spans 00:00 to 23:45.
        rangeSeekbar.setMaxValue(95f);


        final TextView tvMin = (TextView) findViewById(R.id.textMin1);
        final TextView tvMax = (TextView) findViewById(R.id.textMax1);


        rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {

                String[] startVal = "6:00".split(":");
                Integer.parseInt(startVal[0]);
                Integer.parseInt(startVal[1]);

                String[] endVal = "23:49".split(":");
                Integer.parseInt(endVal[0]);
                Integer.parseInt(endVal[1]);

                // each step of the bar is a quarter of an hour
                hours = Integer.parseInt(String.valueOf(minValue)) / 4;
                // Worked example: minValue 37 gives hours 37 / 4 = 9 and minutes 37 % 4 * 15 = 15,
                // shown as 09:15. parseInt needs the Number to print as a whole number; text such
                // as 37.0 would throw NumberFormatException.
                minutes = Integer.parseInt(String.valueOf(minValue)) % 4 * 15;

                maxhours = Integer.parseInt(String.valueOf(maxValue)) / 4;
                maxminutes = Integer.parseInt(String.valueOf(maxValue)) % 4 * 15;


//--------------------------formatage des lables de visualisation de temps
                if (hours < 10) {

                    // Pads to two digits, so 9 becomes 09; minutes can only be 0, 15, 30 or 45, so
                    // among them only 0 is padded, to 00.
                    hourss = "0" + hours;

                } else {

                    hourss = String.valueOf(hours);
                }

                if (minutes < 10) {

                    minutess = "0" + minutes;

                } else {

                    minutess = String.valueOf(minutes);
                }

                if (maxhours < 10) {

                    maxhourss = "0" + maxhours;

                } else {

                    maxhourss = String.valueOf(maxhours);
                }

                if (maxminutes < 10) {

                    maxminutess = "0" + maxminutes;

                } else {

                    maxminutess = String.valueOf(maxminutes);
                }

                // The labels show the window as HH:MM, for example 09:15 and 23:45.
                tvMin.setText(String.valueOf(hourss + ":" + minutess));
                tvMax.setText(String.valueOf(maxhourss + ":" + maxminutess));

            }
        });


        // Runs once when the user lets go of a thumb, unlike valueChanged, which fires during the
        // drag.
        rangeSeekbar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {

            @Override
            public void finalValue(Number minValue, Number maxValue) {
                Log.d("CRS=>", minValue + " : " + maxValue);

                // The marker list, archive rows and polyline list are emptied before LoadArchive1
                // fills them for the new range.
                if (markers != null) {
                    markers.clear();
                }
                archiveList.clear();

                for (Polyline polyline : polylines) {
                    polyline.remove();
                }
                polylines.clear();


                new LoadArchive1().execute();
                // Setting k to 1 sends control into the first branch below. That branch stops the
                // Animator, shows the play icon and leaves k at 22, so the next play tap runs
                // startAnimation3.
                k=1;


                if(k==1) {

                Log.d("CRS1=>", minValue + " : " + maxValue);

                    polylines.clear();

                    animator.stopAnimation();
                    k = 22;
                    kk = 1;

                    play.setBackgroundResource(R.drawable.ic_play1);

                }  else if (k==22) {

                    Log.d("CRS2=>", minValue + " : " + maxValue);

                    for (Polyline polyline : polylines) {
                        polyline.remove();
                    }
                    polylines.clear();

                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    animator.startAnimation3(true);

                    play.setBackgroundResource(R.drawable.ic_stop);
                    k=11;
                    kk=1;


                }

                else if (k==11) {
                    Log.d("CRS22=>", "");
                    animator.stopAnimation();
                    k = 222;


                    play.setBackgroundResource(R.drawable.ic_play1);


                }   else if (k==222) {

                    Log.d("CRS2=>", minValue + " : " + maxValue);

                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    animator.startAnimation33(true);

                    play.setBackgroundResource(R.drawable.ic_stop);
                    k=11;
                    kk=1;


                }
            }
        });


        /*
         * Dessine les géozones de la voiture
         */
        new GeozoneLoad().execute();


        // Shows the up arrow in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // getting data from previous activity
        Intent i = getIntent();

        // getting cid
        cid = i.getStringExtra("cid");

        // getting name
        name = i.getStringExtra("name");

        // getting app_version
        app_version = i.getStringExtra("app_version");
        // getting date
        date1 = i.getStringExtra("tag_date");


        // Created after GeozoneLoad is started and before LoadArchive, which runs after cid, name,
        // app_version and date1 have been read from the Intent.
        archiveList = new ArrayList<HashMap<String, String>>();
        archiveList1 = new ArrayList<HashMap<String, String>>();
        geozonelist = new ArrayList<HashMap<String, String>>();

        new LoadArchive().execute();

        // The empty-string prefix turns a missing name extra into the text "null" rather than
        // passing null to setText.
        textView22.setText("" + name);

        // Reveals the playback panel and hides the route button; it starts playback only on the
        // first run (k == 0), and later taps only change visibility.
        route.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The view is made visible before its alpha is animated to 1, because a fade on a
                // hidden view cannot be seen.
                mainLayout.setVisibility(View.VISIBLE);
                mainLayout.animate().alpha(1f).setDuration(200);


                route.animate().alpha(0f).setDuration(200);
                // GONE is set at once, so the route button vanishes without waiting for its 200 ms
                // fade to finish.
                route.setVisibility(View.GONE);

                line1.setVisibility(View.VISIBLE);

                if (k==0) {

                    for (Polyline polyline : polylines) {
                        polyline.remove();
                    }
                    polylines.clear();
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    animator.startAnimation(true);

                    play.setBackgroundResource(R.drawable.ic_stop);
                    k = 1;

                }
            }

        });


        // Acts only while noMarkers is 0. Each tap moves k one step: 0 to 1 starts, 1 to 2 pauses,
        // and 2 to 1 resumes with startAnimation2. After a range release the cycle is 22 to 11
        // with startAnimation3, 11 to 222 to pause, and 222 to 11 with startAnimation33.
        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (noMarkers==0) {


                    if (k == 0) {

                    // Fresh starts take the old route lines off the map first; resuming from a
                    // pause (k == 2 or 222) leaves them in place.
                    for (Polyline polyline : polylines) {
                        polyline.remove();
                    }
                    polylines.clear();

                    // Keeps the screen on while the track plays; each start adds the flag again,
                    // which changes nothing once it is set.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    animator.startAnimation(true);

                        play.setBackgroundResource(R.drawable.ic_stop);
                        k = 1;


                } else if (k == 1) {
                    Log.d("CRS22=>", "");
                    // The stop icon shows while playing and the play icon while stopped or paused,
                    // so the icon always offers the next action.
                    animator.stopAnimation();
                    k = 2;

                    play.setBackgroundResource(R.drawable.ic_play1);


                } else if (k == 2) {

                        Log.d("CRS2=>", "");

                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    animator.startAnimation2(true);

                        play.setBackgroundResource(R.drawable.ic_stop);
                        k = 1;


                }
                    else if (k==22) {

                    for (Polyline polyline : polylines) {
                        polyline.remove();
                    }
                    polylines.clear();

                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    animator.startAnimation3(true);

                        play.setBackgroundResource(R.drawable.ic_stop);
                        k=11;
                        kk=1;


                } else if (k==11) {
                    Log.d("CRS22=>", "");
                    animator.stopAnimation();
                    k = 222;

                        play.setBackgroundResource(R.drawable.ic_play1);


                }   else if (k==222) {

                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    animator.startAnimation33(true);

                        play.setBackgroundResource(R.drawable.ic_stop);
                        k=11;
                        kk=1;


                }
            }
        }
        });


        // Highlighting is done by hand for all four buttons on every tap, so exactly one speed
        // button shows the highlight color.
        x1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                animator.sppedInterval1();
                x1.setTextColor(Color.parseColor("#7ac158"));
                x2.setTextColor(Color.parseColor("#FFFFFF"));
                x4.setTextColor(Color.parseColor("#FFFFFF"));
                x8.setTextColor(Color.parseColor("#FFFFFF"));
            }
        });

        x2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                animator.sppedInterval2();
                x1.setTextColor(Color.parseColor("#FFFFFF"));
                x2.setTextColor(Color.parseColor("#7ac158"));
                x4.setTextColor(Color.parseColor("#FFFFFF"));
                x8.setTextColor(Color.parseColor("#FFFFFF"));
            }
        });

        x4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                animator.sppedInterval3();
                x1.setTextColor(Color.parseColor("#FFFFFF"));
                x2.setTextColor(Color.parseColor("#FFFFFF"));
                x4.setTextColor(Color.parseColor("#7ac158"));
                x8.setTextColor(Color.parseColor("#FFFFFF"));
            }
        });

        x8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                animator.sppedInterval4();
                x1.setTextColor(Color.parseColor("#FFFFFF"));
                x2.setTextColor(Color.parseColor("#FFFFFF"));
                x4.setTextColor(Color.parseColor("#FFFFFF"));
                x8.setTextColor(Color.parseColor("#7ac158"));
            }
        });

    }


    /**
     * Lancement de l'heure pour une période spécifique
     */
    private void openTimePickerDialog() {
        // false asks for a 12-hour clock; the picker opens at mHour:mMinute.
        TimePickerDialog timePickerDialog = new TimePickerDialog(ByCar.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            }
        }, mHour, mMinute, false);
        // show() returns at once, and the chosen time arrives later in onTimeSet.
        timePickerDialog.show();
    }

/*
 * Shows recorded positions of a vehicle on a Google map and replays a route with a moving,
 * rotating marker. loadMap fetches the map asynchronously into gMap, which the menu, the date
 * dialogs and the Animator all need. showDatePicker asks for a start and an end moment, clears the
 * map and archiveList on each confirmation, and runs ReLoadArchive from the start dialog. The
 * inner Animator replays one of two routes (latlog with markers, latlog1 with markers1): an
 * initialize method turns the camera onto a segment, and when that camera animation finishes the
 * activity's animator is reset and posted as a Runnable. mHandler carries those callbacks, and
 * onDestroy, stop and pause remove them.
 */
    /**
     * Builds two dialogs, one for the start moment and one for the end. Both are shown together,
     * so the end dialog, shown last, is on top and is normally answered first.
     */
    public void showDatePicker() {

        // start datepickerview and date picker view

        View registerView = getLayoutInflater().inflate(R.layout.custom_datepicker_bycar, null);
        final DatePicker dpStartDate = (DatePicker) registerView.findViewById(R.id.dpStartDate);
        final TimePicker timePicker = (TimePicker) registerView.findViewById(R.id.time_picker);


        View registerView1 = getLayoutInflater().inflate(R.layout.custom_datepickerfin_bycar, null);
        final DatePicker dpfinDate = (DatePicker) registerView1.findViewById(R.id.dpfinDate);
        final TimePicker timePickerfin = (TimePicker) registerView1.findViewById(R.id.time_pickerfin);
        // The end picker starts at 00:00; API 23 added setHour/setMinute, older versions use the
        // deprecated setters.
        if (Build.VERSION.SDK_INT >= 23) {
            timePickerfin.setHour(00);
        } else {
            //noinspection deprecation
            timePickerfin.setCurrentHour(0);
        }

        if (Build.VERSION.SDK_INT >= 23) {
            timePickerfin.setMinute(00);
        } else {
            //noinspection deprecation
            timePickerfin.setCurrentMinute(0);
        }
        timePicker.setIs24HourView(true);

        final String titleDateSelection = getResources().getString(R.string.select_periode);
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);


        // set the view on the alert dialog
        alertDialogBuilder.setView(registerView);
        alertDialogBuilder.setTitle(titleDateSelection);
        // tell the alert dialog what it needs to do when the use clicks OK
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.i("date depart : ", "");
                mHour = timePicker.getCurrentHour();
                mMinute = timePicker.getCurrentMinute();
                if (Build.VERSION.SDK_INT >= 23) {
                    // After its value is read, the picker is set to 00:01.
                    timePicker.setHour(0);
                } else {
                    //noinspection deprecation
                    timePicker.setCurrentHour(0);
                }

                if (Build.VERSION.SDK_INT >= 23) {
                    timePicker.setMinute(1);
                } else {
                    //noinspection deprecation
                    timePicker.setCurrentMinute(1);
                }
                startYear = dpStartDate.getYear();
                startMonth = dpStartDate.getMonth();
                // DatePicker months run 0 to 11, so March comes back as 2 and is stored as 3.
                startMonth = startMonth + 1;
                startDay = dpStartDate.getDayOfMonth();
                // This dialog is answered last, so endDay ends on its date too.
                endDay = dpStartDate.getDayOfMonth();
                Log.i("mHour : ", "" + mHour);
                Log.i("mMinute : ", "" + mMinute);
                // Day-month-year, a space, then hour:minute, with seconds fixed at 59.
                datearrivee = startDay + "-" + startMonth + "-" + startYear + " " + mHour + ":" + mMinute + ":59";
                Log.i("datearrivee: ", datearrivee);
                d = 1;
                // ReLoadArchive is started before gMap.clear and archiveList.clear run in this
                // handler; a replay still running is stopped first, as at the end of a replay.
                mHandler.removeCallbacks(animator);
                new ReLoadArchive().execute();
                dialog.dismiss();
                // Requires gMap to be set; before onMapReady this throws NullPointerException.
                gMap.clear();
                archiveList.clear();
                Log.e("mHour", " " + mHour);
            }
        });

        // create and show the alert dialog
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();


        timePickerfin.setIs24HourView(true);
        final android.app.AlertDialog.Builder alertDialogBuilderfin = new android.app.AlertDialog.Builder(this);
        // set the view on the alert dialog
        alertDialogBuilderfin.setView(registerView1);
        alertDialogBuilderfin.setTitle(titleDateSelection);
        // tell the alert dialog what it needs to do when the use clicks OK
        alertDialogBuilderfin.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            // Stores the start date and time: this dialog is shown on top and answered first,
            // and unlike the other one, its handler starts no reload.
            public void onClick(DialogInterface dialogfin, int which) {
                Log.i("date fin", "");
                mHourfin = timePickerfin.getCurrentHour();
                mMinutefin = timePickerfin.getCurrentMinute();
                if (Build.VERSION.SDK_INT >= 23) {
                    timePicker.setHour(23);
                } else {
                    //noinspection deprecation
                    timePicker.setCurrentHour(23);
                }

                if (Build.VERSION.SDK_INT >= 23) {
                    timePicker.setMinute(59);
                } else {
                    //noinspection deprecation
                    timePicker.setCurrentMinute(59);
                }
                endYear = dpfinDate.getYear();
                endMonth = dpfinDate.getMonth();
                // Converted to 1-based like startMonth.
                endMonth = endMonth + 1;
                endDay = dpfinDate.getDayOfMonth();
                endDay = dpfinDate.getDayOfMonth();
                Log.i("mHourfin : ", "" + mHourfin);
                Log.i("mMinutefin : ", "" + mMinutefin);
                // Same layout as datearrivee, but with seconds fixed at 00.
                dateDepart = endDay + "-" + endMonth + "-" + endYear + " " + mHourfin + ":" + mMinutefin + ":00";
                Log.i("datedepart : ", dateDepart);
                dialogfin.dismiss();
                gMap.clear();
                archiveList.clear();
                Log.e("mHour", " " + mHour);

            }
        });
        // create and show the alert dialog
        AlertDialog dialogfin = alertDialogBuilderfin.create();
        dialogfin.show();

    }

    @Override
    protected void onDestroy() {
        // Drops pending animator posts so the Runnable does not fire after the activity is gone.
        mHandler.removeCallbacks(animator);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_menu_bycar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // CLEAR_TOP returns to an existing ListCars instance, and the extras tell it the
                // caller and the account.
                Intent intent = new Intent(this, ListCars.class);
                intent.putExtra("page", "byCar");
                intent.putExtra("accountID", accountID);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            case R.id.action_date_bycar:
                showDatePicker();
                return true;
            case R.id.map_satellite:
                gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                return true;

            case R.id.map_hybrid:
                gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                return true;
            case R.id.map_plan:
                gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Lets the user drag a view up and down by changing its top margin.
     */
    private View.OnTouchListener onTouchListener() {
        return new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                final int Y = (int) event.getRawY();
                // Every touch event, moves included, restarts a 400 ms fade of llbox from half to
                // full opacity.
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
                alphaAnimation.setDuration(400);
                llbox.startAnimation(alphaAnimation);
                // Masking with ACTION_MASK removes the pointer index bits so that multi-touch events
                // still match these cases.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
                                .getLayoutParams();
                        // With the finger at 500 and topMargin at 300, yDelta is 200.
                        yDelta = Y - lParams.topMargin;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                                .getLayoutParams();
                        // Continuing the example, moving the finger to 560 sets topMargin to 360,
                        // so the grabbed point stays under the finger.
                        layoutParams.topMargin = Y - yDelta;
                        layoutParams.bottomMargin = 0;
                        view.setLayoutParams(layoutParams);
                        break;
                }
                mainLayout.invalidate();
                // Returning true consumes ACTION_DOWN, which is needed for the view to receive the
                // following MOVE events.
                return true;
            }
        };
    }

    ////////////////animate picture//////

    public static void ImageViewAnimatedChange(Context c, final ImageView v, final Bitmap new_image) {
        final Animation anim_out = AnimationUtils.loadAnimation(c, android.R.anim.fade_out);
        final Animation anim_in = AnimationUtils.loadAnimation(c, android.R.anim.fade_in);
        anim_out.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                // The bitmap is swapped as soon as the fade-out starts, and the fade-in then
                // replaces the fade-out on the view, so what shows is mainly the new image fading
                // in.
                v.setImageBitmap(new_image);
                anim_in.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                    }
                });
                v.startAnimation(anim_in);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });
        v.startAnimation(anim_out);
    }

    private void loadMap() {
        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map_archive);
            // The callback runs later on the main thread, so gMap stays null until then.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    gMap = googleMap;
                    gMap.getUiSettings().setZoomControlsEnabled(true);
                }
            });
        } catch (Exception e) {
            // Any exception here is swallowed, leaving gMap unset.
            e.toString();
        }
    }

    private Location convertLatLngToLocation(LatLng latLng) {
        // The provider string is only a label; the Location is used for bearingTo alone.
        Location location = new Location("someLoc");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    private float bearingBetweenLatLngs(LatLng beginLatLng, LatLng endLatLng) {
        Location beginLocation = convertLatLngToLocation(beginLatLng);
        Location endLocation = convertLatLngToLocation(endLatLng);
        // Location.bearingTo gives degrees east of true north, in the range -180 to 180.
        return beginLocation.bearingTo(endLocation);
    }

    private void resetMarkers() {
        for (Marker marker : markers) {
            // Every marker gets the same icon_vide icon, which highLightMarker also uses.
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_vide));
        }
    }

    private void resetMarkers3() {
        for (Marker marker : markers1) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_vide));
        }
    }


    private void highLightMarker(int index) {
        // The index must be within markers, or get throws IndexOutOfBoundsException; hidden
        // markers are skipped.
        if(markers.get(index).isVisible()) {
            highLightMarker(markers.get(index));
        }
    }

    private void highLightMarker3(int index) {
        if(markers1.get(index).isVisible()) {
            highLightMarker(markers1.get(index));
        }
    }

    private void highLightMarker(Marker marker) {
        // Uses the same icon as resetMarkers, hides any open info window and records the marker as
        // selected.
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_vide));
        marker.hideInfoWindow();

        selectedMarker = marker;
    }

    private BitmapDescriptor vectorToBitmap(int id) {
        Drawable vectorDrawable = ResourcesCompat.getDrawable(getResources(), id, null);
        // Renders the drawable at its intrinsic size into an ARGB bitmap so that a vector resource
        // can be used as a marker icon. A drawable without an intrinsic size (-1) makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private String getDate(long time) {
        try {
            // Formats epoch milliseconds in the default time zone; 0 in a UTC zone gives
            // 01-01-1970 00:00:00.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            Date date = new Date(time);
            return sdf.format(date);
        } catch (Exception ex) {
            // On failure, callers get the literal "xx" instead of a date.
            return "xx";
        }
    }

    public static String getFormattedDate(int hour, int minute) {
        // Keeps today's date and seconds and only replaces hour and minute, so (9, 5) gives
        // "09:05".
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(calendar.getTime());
    }

    ////tracker////

/*
 * Plays back a route on a Google map by moving a rotated marker along two lists of markers,
 * markers and markers1, while drawing the path as a polyline. The inner Animator holds the
 * playback state: the tracking marker, two polylines, the PolylineOptions they are built from, and
 * the durations that the speed presets change. A startAnimation method checks the point count and
 * calls an initialize method. The setupCameraPositionForMovement methods turn the marker toward
 * the next point and animate the camera to the start. When that camera move finishes, they reset
 * the animator and post it to a Handler so its run step drives the movement.
 */
/*
 * Plays back a recorded vehicle track on a Google map. The Animator runnable is reposted on the
 * activity's Handler about every 16 ms. Once 1500 ms have passed since the current segment began,
 * it places the tracking marker at the segment end, turns it toward the direction of travel,
 * advances to the next point and pans the camera there. Each step also refreshes the dashboard
 * views and swings the speedometer needle, using the InfoContents mapped to the marker of the new
 * point. The field kk picks which of two point lists, marker lists and segment fields drive
 * playback, so that set must be filled before running. When the last segment ends, the animation
 * stops and a reload task is started.
 */
	/**
	 * Runnable that advances playback one segment per 1500 ms; the index and segment start time
	 * live in this instance, so reposting it resumes the same track where it left off.
	 */
    public class Animator implements Runnable {

        private static final int BEARING_OFFSET = 20;
        private static final int BEARING_OFFSET2 = 2;
        /**
         * Durations in milliseconds; ANIMATE_SPEEED_TURN is the length of the camera turn before
         * each replay step.
         */
        int ANIMATE_SPEEED = 1500;
        int ANIMATE_SPEEED_TURN = 1000;
        int ANIMATE_SPEEED_TURN2 = 100;
        private final Interpolator interpolator = new LinearInterpolator();
        /**
         * Position in latlog of the current segment; initialize2 and initialize3 read the points
         * at currentIndex+1 and +2.
         */
        int currentIndex = 0;
        float tilt = 0;
        float zoom = 14.5f;
        boolean upward = true;
        /**
         * Time base for the step, set again by every reset method.
         */
        long start = SystemClock.uptimeMillis();
        LatLng endLatLng = null;
        LatLng beginLatLng = null;
        LatLng endLatLng1 = null;
        LatLng beginLatLng1 = null;
        boolean showPolyline = false;
        /**
         * Moving marker; stop, pause and the camera setups require it to be non-null.
         */
        private Marker trackingMarker;
        private Polyline polyLine, polyLine1;
        private long mElapsedAtPause = 0;
        private boolean mPaused = false;
        private PolylineOptions rectOptions1 = new PolylineOptions();
        private PolylineOptions rectOptions = new PolylineOptions();

        /**
         * Starts the first route over: markers reset, clock restarted, index back to 0 and segment
         * ends reloaded.
         */
        public void reset() {
            resetMarkers();
            start = SystemClock.uptimeMillis();
            currentIndex = 0;
            endLatLng = getEndLatLng();
            beginLatLng = getBeginLatLng();
        }

        /**
         * Like reset but keeps currentIndex, so the replay continues from the current segment.
         */
        public void reset1() {
            resetMarkers();
            start = SystemClock.uptimeMillis();
            endLatLng = getEndLatLng1();
            beginLatLng = getBeginLatLng1();
        }

        /**
         * reset3 and reset33 reset the second route's markers and reload beginLatLng1/endLatLng1;
         * reset33 starts that route over from index 0, as reset does for the first.
         */
        public void reset3() {
            resetMarkers3();
            start = SystemClock.uptimeMillis();
            endLatLng1 = getEndLatLng3();
            beginLatLng1 = getBeginLatLng3();
        }

        public void reset33() {
            resetMarkers3();
            start = SystemClock.uptimeMillis();
            currentIndex = 0;
            endLatLng1 = getEndLatLng3();
            beginLatLng1 = getBeginLatLng3();
        }


        public void stop() {
            // Removes the marker from the map for good; calling stop twice removes the same marker
            // again.
            trackingMarker.remove();
            mHandler.removeCallbacks(animator);

        }

        public void pause() {
            // Swaps the icon and cancels pending steps; the marker stays where it is.
            if (trackingMarker != null) {
                trackingMarker.setIcon(vectorToBitmap(R.drawable.ic_v0));
            }
            mHandler.removeCallbacks(animator);

        }

        /**
         * Prepares the first run. latlog needs at least two points and markers at least one, or
         * the get calls throw.
         */
        public void initialize(boolean showPolyLine) {
            this.showPolyline = showPolyLine;
            highLightMarker(0);
            if (showPolyLine) {
                polyLine = initializePolyLine();
            }

            // We first need to put the camera in the correct position for the first run (we need 2 markers for this).....
            LatLng markerPos = latlog.get(0);
            // The first two points give the direction the camera and marker must face.
            LatLng secondPos = latlog.get(1);

            setupCameraPositionForMovement(markerPos, secondPos);

        }

        public void initialize2(boolean showPolyLine) {
            this.showPolyline = showPolyLine;
            highLightMarker(currentIndex);
            Log.e("currentIndex2", " " + currentIndex);
            // Indexes are kept within latlog, so the last segment still reads two valid points.
            LatLng markerPos = latlog.get(Math.min(currentIndex + 1, latlog.size() - 2));
            LatLng secondPos = latlog.get(Math.min(currentIndex + 2, latlog.size() - 1));

            setupCameraPositionForMovement2(markerPos, secondPos);

        }

        public void initialize33(boolean showPolyLine) {
            this.showPolyline = showPolyLine;
            highLightMarker3(0);
            if (showPolyLine) {
                polyLine1 = initializePolyLine3();
            }


            // We first need to put the camera in the correct position for the first run (we need 2 markers for this).....
            LatLng markerPos = latlog1.get(0);
            LatLng secondPos = latlog1.get(1);

            setupCameraPositionForMovement33(markerPos, secondPos);

        }

        public void initialize3(boolean showPolyLine) {

            // Resets before reading currentIndex, so the second route's segment ends are reloaded
            // first.
            reset3();
            this.showPolyline = showPolyLine;
            highLightMarker3(currentIndex);
            Log.e("currentIndex2", " " + currentIndex);
            LatLng markerPos = latlog1.get(currentIndex + 1);
            LatLng secondPos = latlog1.get(currentIndex + 2);

            setupCameraPositionForMovement3(markerPos, secondPos);

        }

        private void setupCameraPositionForMovement2(LatLng markerPos, LatLng secondPos) {

            // The result is discarded; the bearing actually used is computed below.
            bearingBetweenLatLngs(markerPos, secondPos);
            gMap.setMaxZoomPreference(15);

            trackingMarker.setIcon(vectorToBitmap(R.drawable.ic_v0));
            trackingMarker.setAnchor(0.5f, 0.5f);

            double PI = Math.PI;
            // Degrees are converted to radians for the initial-bearing (forward azimuth) formula.
            double lat1 = markerPos.latitude * PI / 180;
            double long1 = markerPos.longitude * PI / 180;
            double lat2 = secondPos.latitude * PI / 180;
            double long2 = secondPos.longitude * PI / 180;

            double dLon = long2 - long1;

            double y = Math.sin(dLon) * Math.cos(lat2);
            double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                    * Math.cos(lat2) * Math.cos(dLon);

            // From (0,0) to (0,1): y≈0.01745 and x=0, so atan2 gives π/2, which is 90°, east. From
            // (0,0) to (0,-1) it gives -90°, which the next step turns into 270°.
            double brng = Math.atan2(y, x);
            brng = radiansToDegrees(brng);
            // bring negative bearings into the 0..360 range
            if (!(brng >= 0)) {
                brng = brng + 360;
            }

            float bearing = (float) brng;
            trackingMarker.setRotation(bearing);

            // Uses the current zoom if it is at least 15, otherwise 15; the max zoom preference
            // set above caps it at 15 either way.
            CameraPosition currentPlace = new CameraPosition.Builder()
                    .target(markerPos).tilt(0).zoom(gMap.getCameraPosition().zoom >= 15 ? gMap.getCameraPosition().zoom : 15).build();
            // The camera move takes ANIMATE_SPEEED_TURN (1000 ms), and the replay only continues
            // once it finishes.
            gMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace), ANIMATE_SPEEED_TURN, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    System.out.println("finished camera");
                    // Reloads the segment ends without resetting currentIndex, then posts the
                    // Runnable to a new main-thread Handler rather than to mHandler.
                    animator.reset1();
                    Handler handler = new Handler();
                    handler.post(animator);
                }

                @Override
                public void onCancel() {
                    // When the camera move is cancelled, for example by another camera update,
                    // nothing is posted, so the replay halts.
                    System.out.println("cancelling camera");
                }
            });
        }

        /**
         * Same turn as setupCameraPositionForMovement2, but on finish it resets the second route
         * through reset3.
         */
        private void setupCameraPositionForMovement3(LatLng markerPos, LatLng secondPos) {

            bearingBetweenLatLngs(markerPos, secondPos);
            gMap.setMaxZoomPreference(15);

            trackingMarker.setIcon(vectorToBitmap(R.drawable.ic_v0));
            trackingMarker.setAnchor(0.5f, 0.5f);

            double PI = Math.PI;
            double lat1 = markerPos.latitude * PI / 180;
            double long1 = markerPos.longitude * PI / 180;
            double lat2 = secondPos.latitude * PI / 180;
            double long2 = secondPos.longitude * PI / 180;

            double dLon = long2 - long1;

            double y = Math.sin(dLon) * Math.cos(lat2);
            double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                    * Math.cos(lat2) * Math.cos(dLon);

            double brng = Math.atan2(y, x);
            brng = radiansToDegrees(brng);
            // bring negative bearings into the 0..360 range
            if (!(brng >= 0)) {
                brng = brng + 360;
            }

            float bearing = (float) brng;
            trackingMarker.setRotation(bearing);

            CameraPosition currentPlace = new CameraPosition.Builder()
                    .target(markerPos).tilt(0).zoom(gMap.getCameraPosition().zoom >= 15 ? gMap.getCameraPosition().zoom : 15).build();
            gMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace), ANIMATE_SPEEED_TURN, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    System.out.println("finished camera");
                    animator.reset3();
                    Handler handler = new Handler();
                    handler.post(animator);
                }

                @Override
                public void onCancel() {
                    System.out.println("cancelling camera");
                }
            });
        }

    /**
     * Each add appends to the same options object, so points build up across calls and every
     * polyline made from it includes the earlier ones.
     */

    private Polyline initializePolyLine()
    {
      // Starts the path at the first marker; markers must be non-empty or get(0) throws.
      this.rectOptions.add(((Marker)ByCar.this.markers.get(0)).getPosition()).color(-16776961).geodesic(true);
      return ByCar.this.gMap.addPolyline(this.rectOptions);
    }

    private Polyline initializePolyLine2() {
      this.rectOptions.add(((Marker)ByCar.this.markers.get(0)).getPosition()).color(-16776961).geodesic(true);
      return ByCar.this.gMap.addPolyline(this.rectOptions);
    }

    private Polyline initializePolyLine3() {
      // Removes the first polyline before building the second from rectOptions1, so polyLine must
      // already be set.
      this.polyLine.remove();
      this.rectOptions1.add(((Marker)ByCar.this.markers1.get(0)).getPosition()).color(-16776961).geodesic(true);
      return ByCar.this.gMap.addPolyline(this.rectOptions1);
    }

    private Polyline initializePolyLine33() {
      // Appends the second route's start to rectOptions, so this line continues from the points
      // already held for the first route.
      this.rectOptions.add(((Marker)ByCar.this.markers1.get(0)).getPosition()).color(-16776961).geodesic(true);
      return ByCar.this.gMap.addPolyline(this.rectOptions);
    }

    private void setupCameraPositionForMovement33(LatLng begin, LatLng end)
    {
      float bearing = ByCar.this.bearingBetweenLatLngs(begin, end);
		gMap.setMaxZoomPreference(15);

    // Reuses trackingMarker, so setupCameraPositionForMovement must have created it first;
    // otherwise this call fails on null.
    this.trackingMarker.setIcon(ByCar.this.vectorToBitmap(R.drawable.ic_v0));
	  this.trackingMarker.setAnchor(0.5f, 0.5f);
      // initial great-circle bearing from begin to end
      double lat1 = begin.latitude * 3.141592653589793D / 180.0D;
      double long1 = begin.longitude * 3.141592653589793D / 180.0D;
      double lat2 = end.latitude * 3.141592653589793D / 180.0D;
      double long2 = end.longitude * 3.141592653589793D / 180.0D;

      double dLong = long2 - long1;

      double a1 = Math.sin(dLong) * Math.cos(lat2);
      double a2 = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLong);

      double bearing1 = radiansToDegrees(Math.atan2(a1, a2));

      // atan2 gives -180 to 180 degrees; negative values are shifted into 0 to 360, so -90 becomes
      // 270 and the rotation reads as a compass bearing.
      if (!(bearing1 >= 0.0D))
      {
        bearing1 += 360.0D;
      }
      bearing = (float)bearing1;
      this.trackingMarker.setRotation(bearing);
      // Zooms to at least 15: a current zoom of 12 becomes 15, while 16 is kept as is.
      CameraPosition cameraPosition = new CameraPosition.Builder().target(begin)
        .tilt(0.0F)
        .zoom(ByCar.this.gMap.getCameraPosition().zoom >= 15.0F ? ByCar.this.gMap.getCameraPosition().zoom : 15.0F)
        .build();
      ByCar.this.gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), this.ANIMATE_SPEEED_TURN, new GoogleMap.CancelableCallback()
      {
        public void onFinish() {
          System.out.println("finished camera");
          // The animator is reset and posted only once the camera reaches the start; onCancel just
          // logs, so a cancelled move does not post it.
          ByCar.this.animator.reset33();
          Handler handler = new Handler();
          handler.post(ByCar.this.animator);
        }
        public void onCancel() {
          System.out.println("cancelling camera");
        }
      });
    }

    private void setupCameraPositionForMovement(LatLng begin, LatLng end)
    {
      float bearing = ByCar.this.bearingBetweenLatLngs(begin, end);
			gMap.setMaxZoomPreference(15);

      // Adds a new marker at begin on every call; the 0.5, 0.5 anchor centres the icon so that
      // rotation turns it about the point.
      this.trackingMarker = ByCar.this.gMap.addMarker(new MarkerOptions().position(begin));
      this.trackingMarker.setIcon(ByCar.this.vectorToBitmap(R.drawable.ic_v0));
	  this.trackingMarker.setAnchor(0.5f, 0.5f);

			// initial great-circle bearing from begin to end
			double lat1 = begin.latitude * 3.141592653589793D / 180.0D;
      double long1 = begin.longitude * 3.141592653589793D / 180.0D;
      double lat2 = end.latitude * 3.141592653589793D / 180.0D;
      double long2 = end.longitude * 3.141592653589793D / 180.0D;

      double dLong = long2 - long1;

      double a1 = Math.sin(dLong) * Math.cos(lat2);
      double a2 = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLong);

      double bearing1 = radiansToDegrees(Math.atan2(a1, a2));

      if (!(bearing1 >= 0.0D))
      {
        bearing1 += 360.0D;
      }
      bearing = (float)bearing1;

      this.trackingMarker.setRotation(bearing);

      CameraPosition cameraPosition = new CameraPosition.Builder().target(begin)
        .tilt(0.0F)
        .zoom(ByCar.this.gMap.getCameraPosition().zoom >= 15.0F ? ByCar.this.gMap.getCameraPosition().zoom : 15.0F)
        .build();
      ByCar.this.gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), this.ANIMATE_SPEEED_TURN, new GoogleMap.CancelableCallback()
      {
        public void onFinish() {
          System.out.println("finished camera");
          ByCar.this.animator.reset();
          Handler handler = new Handler();
          handler.post(ByCar.this.animator);
        }
        public void onCancel() {
          System.out.println("cancelling camera");
        }
      });
    }

    private void updatePolyLine(LatLng latLng) {
      // The extended list is written back with setPoints, which is what redraws the line.
      List<LatLng> points = this.polyLine.getPoints();
      points.add(latLng);
      this.polyLine.setPoints(points);
    }

    private void updatePolyLine1(LatLng latLng) {
      List<LatLng> points1 = this.polyLine1.getPoints();
      points1.add(latLng);
      this.polyLine1.setPoints(points1);
    }

    /**
     * Lower numbers mean shorter durations, so sppedInterval4 plays faster than sppedInterval1;
     * sppedInterval5 pairs a 50 ms move with a 500 ms turn.
     */
    public void sppedInterval1()
    {
      this.ANIMATE_SPEEED = 1000;
      this.ANIMATE_SPEEED_TURN = 1000;
      this.ANIMATE_SPEEED_TURN2 = 100;
    }
    public void sppedInterval2() {
      this.ANIMATE_SPEEED = 800;
      this.ANIMATE_SPEEED_TURN = 800;
      this.ANIMATE_SPEEED_TURN2 = 50;
    }

    public void sppedInterval3() {
      this.ANIMATE_SPEEED = 400;
      this.ANIMATE_SPEEED_TURN = 400;
      this.ANIMATE_SPEEED_TURN2 = 20;
    }
    public void sppedInterval4() {
      this.ANIMATE_SPEEED = 200;
      this.ANIMATE_SPEEED_TURN = 200;
      this.ANIMATE_SPEEED_TURN2 = 20;
    }
    public void sppedInterval5()
    {
      this.ANIMATE_SPEEED = 50;
      this.ANIMATE_SPEEED_TURN = 500;
      this.ANIMATE_SPEEED_TURN2 = 10;
    }

    public void stopAnimation()
    {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      ByCar.this.animator.pause();
    }

    public void startAnimation(boolean showPolyLine)
    {
      // Needs more than two markers; with two or fewer nothing starts. The route markers are
      // hidden so that only the tracking marker shows.
      if (ByCar.this.markers.size() > 2)
      {
        Iterator iterator = ByCar.this.markers.iterator();
        while (iterator.hasNext()) {
          Marker marker = (Marker)iterator.next();
          marker.setVisible(false);
        }
        ByCar.this.animator.initialize(showPolyLine);
      }
    }

    public void startAnimation2(boolean showPolyLine)
    {
      // Same size check, but the route markers stay visible.
      if (ByCar.this.markers.size() > 2)
      {
        ByCar.this.animator.initialize2(showPolyLine);
      }
    }

    public void startAnimation3(boolean showPolyLine)
    {
      System.out.println("startAnimation3");
      // The second route uses markers1; with too few points it only logs.
      if (ByCar.this.markers1.size() > 2)
      {
        Iterator iterator = ByCar.this.markers1.iterator();
        while (iterator.hasNext()) {
          Marker marker = (Marker)iterator.next();
          marker.setVisible(false);
        }
        ByCar.this.animator.initialize33(showPolyLine);
      }
      else {
        System.out.println("startAnimation3 null");
      }
    }

    public void startAnimation33(boolean showPolyLine)
    {
      System.out.println("startAnimation33");
      if (ByCar.this.markers1.size() > 2)
      {
        ByCar.this.animator.initialize3(showPolyLine);
      }else{
			System.out.println("startAnimation33 null");
		}
    }

		/**
		 * Point of latlog after currentIndex; throws IndexOutOfBoundsException when currentIndex
		 * is already the last index.
		 */
		private LatLng getEndLatLng() {
			return latlog.get(currentIndex + 1);
		}
		
		

		/**
		 * Returns latlog's point after currentIndex.
		 */
		private LatLng getEndLatLng1() {
			return latlog.get(currentIndex + 1);
		}

		/**
		 * Returns latlog's point at currentIndex.
		 */
		private LatLng getBeginLatLng1() {
			return latlog.get(currentIndex);
		}

		/**
		 * Segment end in latlog1, used by the kk == 1 branch.
		 */
		private LatLng getEndLatLng3() {
			return latlog1.get(currentIndex + 1);
		}

		/**
		 * Segment begin in latlog1, used by the kk == 1 branch.
		 */
		private LatLng getBeginLatLng3() {
			return latlog1.get(currentIndex);
		}

		/**
		 * Begin point of the current segment in latlog.
		 */
		private LatLng getBeginLatLng() {
			return latlog.get(currentIndex);
		}

		@Override
		public void run() {
			// uptimeMillis does not jump with wall-clock changes, so elapsed measures only how
			// long this segment has run.
			long elapsed = SystemClock.uptimeMillis() - start;
			System.out.println("start " + start + " elapsed" + elapsed);
			// LinearInterpolator returns its input, so t is simply elapsed / 1500: 750 ms gives
			// 0.5.
			double t = interpolator.getInterpolation((float) elapsed
					/ ANIMATE_SPEEED);
			
			// Until the segment's 1500 ms are up nothing moves; the runnable only reposts itself
			// for another check 16 ms later.
			if (t < (double) 1) {
				mHandler.postDelayed(this, 16);
			} else {

				System.out.println("Move to next marker.... current = "
						+ currentIndex + " and size = " + latlog.size());
				System.out.println("kkk " + kk);
				// Both branches do the same work, one on latlog1/markers1 and the other on
				// latlog/markers.
				if (kk == 1) {

					// t is at least 1 here, so the blend lands on the segment end or past it by
					// the overshoot: t = 1.02 puts the point 2% of the segment beyond endLatLng1.
					double lngg = t * endLatLng1.longitude + (1 - t)
							* beginLatLng1.longitude;
					double latt = t * endLatLng1.latitude + (1 - t)
							* beginLatLng1.latitude;
					LatLng newPosition = new LatLng(latt, lngg);

					trackingMarker.setPosition(newPosition);
					// The polyline grows only when showPolyline is true, and it starts false.
					if (showPolyline) {
						updatePolyLine1(newPosition);
					}

					// Continues only while another segment exists after the increment: with 5
					// points, index 2 advances to 3 and reads point 4, while index 3 falls to the
					// final branch.
					if (currentIndex < latlog1.size() - 2) {

						trackingMarker.setAnchor(0.5f, 0.5f);
						double lat1 = 0;
						double lat2 = 0;
						double fLong = 0;

						// initial great-circle bearing from begin to end
						lat1 = Math.PI * beginLatLng1.latitude / 180;
						fLong = Math.PI * beginLatLng1.longitude / 180;
						lat2 = Math.PI * endLatLng1.latitude / 180;

						final double longDiff = (Math.PI * endLatLng1.longitude
								/ 180 - fLong);

						final double y = Math.sin(longDiff) * Math.cos(lat2);
						final double x = Math.cos(lat1) * Math.sin(lat2)
								- Math.sin(lat1) * Math.cos(lat2)
								* Math.cos(longDiff);

						// atan2 yields -180 to 180 degrees; begin (0,0) and end (0,1) give y =
						// sin(1°) and x = 0, so 90, due east.
						double bearing = (radiansToDegrees(Math.atan2(y, x)));

						// Shifts negative bearings into 0 to 360, so -45 becomes 315.
						if (!(bearing >= 0)) {
							bearing += 360;
						}
						float bear = (float) bearing;
						// The heading is that of the segment just finished, since it is computed
						// before the index advances.
						trackingMarker.setRotation(bear);
						// Advances, then loads the new segment's endpoints from latlog1.
						currentIndex++;
						endLatLng1 = getEndLatLng3();
						beginLatLng1 = getBeginLatLng3();

						start = SystemClock.uptimeMillis();
						LatLng endLatLng11 = getEndLatLng3();
						LatLng beginLatLng11 = getBeginLatLng3();

						bearingBetweenLatLngs(beginLatLng11, endLatLng11);
						highLightMarker3(currentIndex);
						// Pans toward the new segment's end over 1000 ms, keeping the map's
						// current zoom and the tilt field.
						CameraPosition currentPlace = new CameraPosition.Builder()
								.target(endLatLng11).tilt(tilt)
								.zoom(gMap.getCameraPosition().zoom).build();
						gMap.animateCamera(
								CameraUpdateFactory
										.newCameraPosition(currentPlace),
								ANIMATE_SPEEED_TURN, null);

						start = SystemClock.uptimeMillis();
						// Starts the next segment's 16 ms polling.
						mHandler.postDelayed(animator, 16);

						// Readings for the new begin point; a marker with no entry in
						// eventMarkerMap gives null, and the calls that follow throw.
						InfoContents info_contents1 = eventMarkerMap
								.get(markers1.get(currentIndex));

						textView1.setText("" + info_contents1.getOdometer());
						textView22.setText("" + name);
						textView33.setText("" + info_contents1.getDate());
						textView55.setText((int) info_contents1.getSpeed()
								+ " Km/H");

						// the status and satellites of this point, not of the last row loaded
						statuscode = info_contents1.getStat();
						satelliteCount = info_contents1.getSatellite();
						if ((statuscode == 61713) || (statuscode == 61714)
								|| (statuscode == 62496)
								|| (statuscode == 61968)
								|| (statuscode == 62000)
								|| (statuscode == 61971)
								|| (statuscode == 62003)) {
							textView44.setText("En marche");
						} else if ((statuscode == 61472) || (statuscode == 61715)
								|| (statuscode == 62528)) {
							textView44.setText("Moteur arrêté");
						} else {
							textView44.setText("En park");
						}

						// Two or fewer satellites show the empty GPS icon; anything more shows the
						// full one.
						if (satelliteCount <= 2) {
							imageView44.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_gps_0));
						} else {
							imageView44.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_gps_5));
						}

						if (info_contents1.getSpeed() == 0.0) {
							imageView55.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_parking1));
						} else {
							imageView55.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_enmarche));
						}

						Log.e("signal", " " + signalStrength);
						// Values outside 0 to 5 leave the signal icon as it was.
						if (signalStrength == 0) {
							imageView33.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_signale_0));
						} else if (signalStrength == 1) {
							imageView33.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_signale_1));
						} else if (signalStrength == 2) {
							imageView33.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_signale_2));
						} else if (signalStrength == 3) {
							imageView33.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_signale_3));
						} else if (signalStrength == 4) {
							imageView33.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_signale_4));
						} else if (signalStrength == 5) {
							imageView33.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_signale_5));

						}

						// The level is a string parsed at each comparison, and a non-numeric value
						// throws NumberFormatException. Levels of 0.8 and up, or exactly 0, show
						// ic_bat100; lower bands start at 0.6, 0.4, 0.1 and 0.001; other values
						// keep the previous icon.
						if (info_contents1.getLastBatteryLevel() != null) {
							if ((Double.parseDouble(info_contents1
									.getLastBatteryLevel()) < 0.8)
									&& (Double.parseDouble(info_contents1
											.getLastBatteryLevel()) >= .6)) {
								imageView66.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_bat60));
							} else if ((Double.parseDouble(info_contents1
									.getLastBatteryLevel()) < 0.6)
									&& (Double.parseDouble(info_contents1
											.getLastBatteryLevel()) >= 0.4)) {
								imageView66.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_bat30));
							} else if ((Double.parseDouble(info_contents1
									.getLastBatteryLevel()) < 0.4)
									&& (Double.parseDouble(info_contents1
											.getLastBatteryLevel()) >= 0.1)) {
								imageView66.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_bat10));
							} else if ((Double.parseDouble(info_contents1
									.getLastBatteryLevel()) < 0.1)
									&& (Double.parseDouble(info_contents1
											.getLastBatteryLevel()) >= 0.001)) {
								imageView66.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_bat5));
							} else if (Double.parseDouble(info_contents1
									.getLastBatteryLevel()) == 0) {
								imageView66.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_bat100));
							} else if (Double.parseDouble(info_contents1
									.getLastBatteryLevel()) >= 0.8) {
								imageView66.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_bat100));
							}

						} else {
							imageView66.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_bat100));
						}

						// Maps speed to a needle angle of -90 + 0.9 × speed: 0 km/h gives -90, 100
						// km/h gives 0 and 200 km/h gives 90.
						ongleTo = (float) (-90.0 + info_contents1.getSpeed()
								* (0.9));

						// Pivots at half the width and 87% of the height of the needle view.
						RotateAnimation rot2 = new RotateAnimation(ongleFrom,
								ongleTo, Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.87f);
						rot2.setInterpolator(new LinearInterpolator());
						rot2.setDuration(1500);

						needle.setAnimation(rot2);
						needle.startAnimation(rot2);
						// Keeps the needle at ongleTo after the 1500 ms rotation ends instead of
						// letting it snap back.
						rot2.setFillAfter(true);

						// For example, 75 km/h falls in (60, 90], so dif becomes 2.
						if (info_contents1.getSpeed() <= 30) {
							dif = 0;
						} else if (info_contents1.getSpeed() > 30
								&& info_contents1.getSpeed() <= 60) {
							dif = 1;
						} else if (info_contents1.getSpeed() > 60
								&& info_contents1.getSpeed() <= 90) {
							dif = 2;
						} else if (info_contents1.getSpeed() > 90
								&& info_contents1.getSpeed() <= 120) {
							dif = 3;
						} else if (info_contents1.getSpeed() > 120) {
							dif = 4;
						}

						difpre = dif;
						// Stored so the next step's rotation begins from this angle.
						ongleFrom = (float) (-90.0 + info_contents1.getSpeed()
								* (0.9));

					} else {

						// Last segment done: highlights the final point, stops playback and starts
						// ReLoadArchive1.
						currentIndex++;
						highLightMarker3(currentIndex);
						stopAnimation();
						archiveList.clear();
						new ReLoadArchive1().execute();

					}
				} else {

					// Default-track counterpart of the blend above, using endLatLng and
					// beginLatLng.
					double lng = t * endLatLng.longitude + (1 - t)
							* beginLatLng.longitude;
					double lat = t * endLatLng.latitude + (1 - t)
							* beginLatLng.latitude;
					LatLng newPosition = new LatLng(lat, lng);

					trackingMarker.setPosition(newPosition);
					if (showPolyline) {
						updatePolyLine(newPosition);
					}

					// Same bound as above, but checked against latlog.size().
					if (currentIndex < latlog.size() - 2) {

						// A centre anchor makes the rotation turn the icon about its middle.
						trackingMarker.setAnchor(0.5f, 0.5f);

						double lat1 = 0;
						double lat2 = 0;
						double fLong = 0;

						// initial great-circle bearing from begin to end
						lat1 = Math.PI * beginLatLng.latitude / 180;
						fLong = Math.PI * beginLatLng.longitude / 180;
						lat2 = Math.PI * endLatLng.latitude / 180;

						final double longDiff = (Math.PI * endLatLng.longitude
								/ 180 - fLong);

						final double y = Math.sin(longDiff) * Math.cos(lat2);
						final double x = Math.cos(lat1) * Math.sin(lat2)
								- Math.sin(lat1) * Math.cos(lat2)
								* Math.cos(longDiff);

						double bearing = (radiansToDegrees(Math.atan2(y, x)));

						if (!(bearing >= 0)) {
							bearing += 360;
						}
						float bear = (float) bearing;
						trackingMarker.setRotation(bear);
						currentIndex++;
						// Loads the new segment's endpoints from latlog after the advance.
						endLatLng = getEndLatLng();
						beginLatLng = getBeginLatLng();

						start = SystemClock.uptimeMillis();
						LatLng endLatLng11 = getEndLatLng();
						LatLng beginLatLng11 = getBeginLatLng();

						bearingBetweenLatLngs(beginLatLng11, endLatLng11);
						highLightMarker(currentIndex);
						CameraPosition currentPlace = new CameraPosition.Builder()
								.target(endLatLng11).tilt(tilt)
								.zoom(gMap.getCameraPosition().zoom).build();
						gMap.animateCamera(
								CameraUpdateFactory
										.newCameraPosition(currentPlace),
								ANIMATE_SPEEED_TURN, null);

						start = SystemClock.uptimeMillis();
						mHandler.postDelayed(animator, 16);

						// Readings for markers.get(currentIndex), the new begin point of the
						// default track.
						InfoContents info_contents1 = eventMarkerMap
								.get(markers.get(currentIndex));

						textView1.setText("" + info_contents1.getOdometer());
						textView22.setText("" + name);
						textView33.setText("" + info_contents1.getDate());
						textView55.setText((int) info_contents1.getSpeed()
								+ " Km/H");

						statuscode = info_contents1.getStat();
						satelliteCount = info_contents1.getSatellite();
						if ((statuscode == 61713) || (statuscode == 61714)
								|| (statuscode == 62496)
								|| (statuscode == 61968)
								|| (statuscode == 62000)
								|| (statuscode == 61971)
								|| (statuscode == 62003)) {
							textView44.setText("En marche");
						} else if ((statuscode == 61472) || (statuscode == 61715)
								|| (statuscode == 62528)) {
							textView44.setText("Moteur arrêté");
						} else {
							textView44.setText("En park");
						}

						if (satelliteCount <= 2) {
							imageView44.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_gps_0));
						} else {
							imageView44.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_gps_5));
						}

						if (info_contents1.getSpeed() == 0.0) {
							imageView55.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_parking1));
						} else {
							imageView55.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_enmarche));
						}

						Log.e("signal", " " + signalStrength);
						if (signalStrength == 0) {
							imageView33.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_signale_0));
						} else if (signalStrength == 1) {
							imageView33.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_signale_1));
						} else if (signalStrength == 2) {
							imageView33.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_signale_2));
						} else if (signalStrength == 3) {
							imageView33.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_signale_3));
						} else if (signalStrength == 4) {
							imageView33.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_signale_4));
						} else if (signalStrength == 5) {
							imageView33.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_signale_5));

						}

						if (info_contents1.getLastBatteryLevel() != null) {
							if ((Double.parseDouble(info_contents1
									.getLastBatteryLevel()) < 0.8)
									&& (Double.parseDouble(info_contents1
											.getLastBatteryLevel()) >= .6)) {
								imageView66.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_bat60));
							} else if ((Double.parseDouble(info_contents1
									.getLastBatteryLevel()) < 0.6)
									&& (Double.parseDouble(info_contents1
											.getLastBatteryLevel()) >= 0.4)) {
								imageView66.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_bat30));
							} else if ((Double.parseDouble(info_contents1
									.getLastBatteryLevel()) < 0.4)
									&& (Double.parseDouble(info_contents1
											.getLastBatteryLevel()) >= 0.1)) {
								imageView66.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_bat10));
							} else if ((Double.parseDouble(info_contents1
									.getLastBatteryLevel()) < 0.1)
									&& (Double.parseDouble(info_contents1
											.getLastBatteryLevel()) >= 0.001)) {
								imageView66.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_bat5));
							} else if (Double.parseDouble(info_contents1
									.getLastBatteryLevel()) == 0) {
								imageView66.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_bat100));
							} else if (Double.parseDouble(info_contents1
									.getLastBatteryLevel()) >= 0.8) {
								imageView66.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_bat100));
							}

						} else {
							imageView66.setImageDrawable(getResources()
									.getDrawable(R.drawable.ic_bat100));
						}

						// Same speed-to-angle mapping as in the other branch.
						ongleTo = (float) (-90.0 + info_contents1.getSpeed()
								* (0.9));

						RotateAnimation rot2 = new RotateAnimation(ongleFrom,
								ongleTo, Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.87f);
						rot2.setInterpolator(new LinearInterpolator());
						rot2.setDuration(1500);

						needle.setAnimation(rot2);
						needle.startAnimation(rot2);
						rot2.setFillAfter(true);

						if (info_contents1.getSpeed() <= 30) {
							dif = 0;
						} else if (info_contents1.getSpeed() > 30
								&& info_contents1.getSpeed() <= 60) {
							dif = 1;
						} else if (info_contents1.getSpeed() > 60
								&& info_contents1.getSpeed() <= 90) {
							dif = 2;
						} else if (info_contents1.getSpeed() > 90
								&& info_contents1.getSpeed() <= 120) {
							dif = 3;
						} else if (info_contents1.getSpeed() > 120) {
							dif = 4;
						}

						difpre = dif;
						ongleFrom = (float) (-90.0 + info_contents1.getSpeed()
								* (0.9));

					} else {

						// Final branch for the default track, ending with ReLoadArchive instead of
						// ReLoadArchive1.
						currentIndex++;
						highLightMarker(currentIndex);
						stopAnimation();
						archiveList.clear();
						new ReLoadArchive().execute();

					}
				}
			}
		}

		/**
		 * Converts radians to degrees: π/2 gives 90.
		 */
		private double radiansToDegrees(double radians) {
			return radians * 180.0 / Math.PI;
		}

		/**
		 * Makes tilt oscillate between 0 and 90, one degree per call. Zoom drops 0.01 per step
		 * going up and rises back coming down: starting at 14.5 with tilt 0, reaching tilt 90
		 * leaves zoom near 13.6. At each end, one call only flips the direction.
		 */
		private void adjustCameraPosition() {
			if (upward) {
				if (tilt < 90) {
					tilt++;
					zoom -= 0.01f;
				} else {
					upward = false;
				}
			} else {
				if (tilt > 0) {
					tilt--;
					zoom += 0.01f;
				} else {
					upward = true;
				}
			}
		}

    }

/*
 * Two background tasks fetch data over HTTP and parse the JSON replies into lists of string maps
 * kept as activity fields: a vehicle's history points in ReLoadArchive1 and the account's geozones
 * in GeozoneLoad. ReLoadArchive1 builds a date window from either the chosen start and end fields
 * or today, then adds one map per point to archiveList while publishing percent progress.
 * GeozoneLoad adds one map per zone to geozonelist and, once finished, draws circles for type "0"
 * zones and four-corner polygons for the rest. Both tasks reset noMarkers to 0 and set it to 1
 * when the server reports no data. Each JSON row passes through shared scalar fields before it
 * goes into its map.
 */

	//reload geozones
	
	class GeozoneLoad extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
		
			// Reset so that the flag describes only this geozone request.
			noMarkers = 0;
			// Building Parameters
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();

			params1.add(new BasicNameValuePair("accountID", accountID));
			params1.add(new BasicNameValuePair("firebase_id_token", token));
			params1.add(new BasicNameValuePair("app_version", app_version));
			
			//get the server name to connect to according to the type
			session.getServerName();
			String urlServeur ="https://"+ serverType +"-app.welrorex.com/welrorexMobile/get_geozone.php";

			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(urlServeur, "GET", params1);
			// Check your log cat for JSON reponse
			Log.i("the request", "" + json);

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt("success");

				if (success == 1) {
					// geozone found
					// Getting Array of geozone
					geozones = json.getJSONArray("cars1");

					// looping through all geozones
					for (int i = 0; i < geozones.length(); i++) {
						// Every field is read with getString, so a row missing any corner key
						// throws and ends the loop at that row.
						JSONObject c = geozones.getJSONObject(i);

						// Storing each json item in variable
						latitude1 = c.getString("latitude1");
						longitude1 = c.getString("longitude1");
						latitude2 = c.getString("latitude2");
						longitude2 = c.getString("longitude2");
						latitude3 = c.getString("latitude3");
						longitude3 = c.getString("longitude3");
						latitude4 = c.getString("latitude4");
						longitude4 = c.getString("longitude4");
						latitude5 = c.getString("latitude5");
						longitude5 = c.getString("longitude5");
						latitude6 = c.getString("latitude6");
						longitude6 = c.getString("longitude6");
						latitude7 = c.getString("latitude7");
						longitude7 = c.getString("longitude7");
						latitude8 = c.getString("latitude8");
						longitude8 = c.getString("longitude8");
						latitude9 = c.getString("latitude9");
						longitude9 = c.getString("longitude9");
						latitude10 = c.getString("latitude10");
						longitude10 = c.getString("longitude10");					
						// Radius is kept as text and parsed as a whole number only when the zone
						// is drawn.
						radius = c.getString("radius");
						shapeColor = c.getString("shapeColor");
						geozone = c.getString("geozoneID");
						zoneType = c.getString("zoneType");

						// HashMap for each geozone
						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key => value					
						map.put("latitude1", latitude1);
						map.put("longitude1", longitude1);
						map.put("latitude2", latitude2);
						map.put("longitude2", longitude2);
						map.put("latitude3", latitude3);
						map.put("longitude3", longitude3);
						map.put("latitude4", latitude4);
						map.put("longitude4", longitude4);
						map.put("latitude5", latitude5);
						map.put("longitude5", longitude5);
						map.put("latitude6", latitude6);
						map.put("longitude6", longitude6);
						map.put("latitude7", latitude7);
						map.put("longitude7", longitude7);
						map.put("latitude8", latitude8);
						map.put("longitude8", longitude8);
						map.put("latitude9", latitude9);
						map.put("longitude9", longitude9);
						map.put("latitude10", latitude10);
						map.put("longitude10", longitude10);
						map.put("radius", radius);
						map.put("shapeColor", shapeColor);
						map.put("geozoneID", geozone);
						map.put("zoneType", zoneType);

						// adding HashList to ArrayList
						geozonelist.add(map);
					}

					
				}

				else {

					// no geozone found

					Log.e("message", "rien");
					noMarkers = 1;

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After loading, draws the geozones on the map
		 * **/
		protected void onPostExecute(String result) {
		
			// onPostExecute already runs on the main thread, so runOnUiThread executes this
			// Runnable immediately.
			runOnUiThread(new Runnable() {
				public void run() {
					//On vérifie si la carte est disponible

					if (gMap ==null){
						((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_archive)).getMapAsync(new OnMapReadyCallback() {
							@Override
							public void onMapReady(GoogleMap googleMap) {
								gMap =googleMap ;
								GeozoneLoad.this.onPostExecute(null);

							}});
					}



					if (gMap !=null){
						/* On efface tout et met la vue en normale */
						gMap.clear();
						gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						gMap.getUiSettings().setCompassEnabled((true));
						//ici on parcourt la liste et met toutes les zones sur la carte
						for(int i=0;i<geozonelist.size();i++){
							// Type "0" is a circle centred on the first corner, with the radius in
							// metres; a radius with decimals makes Integer.parseInt throw
							// NumberFormatException.
							if((geozonelist.get(i).get("zoneType")).equals("0")){
								LatLng posgeozone = new LatLng(Double.parseDouble(geozonelist.get(i).get("latitude1")), Double.parseDouble(geozonelist.get(i).get("longitude1")));
								Log.e("posgeozone", ""+posgeozone);
								gMap.addCircle(new CircleOptions()
								.center(posgeozone)
								.radius(Integer.parseInt(geozonelist.get(i).get("radius")))
								.strokeColor(Color.parseColor("#EA80FC"))
								.fillColor(Color.TRANSPARENT));
							}
							else{
								// Every other type is drawn as a polygon from corners 1 to 4 only;
								// corners 5 to 10 are stored in the map but not drawn.
								gMap.addPolygon(new PolygonOptions()
								.add(new LatLng(Double.parseDouble(geozonelist.get(i).get("latitude1")),Double.parseDouble(geozonelist.get(i).get("longitude1"))),
										new LatLng(Double.parseDouble(geozonelist.get(i).get("latitude2")),Double.parseDouble(geozonelist.get(i).get("longitude2"))),
										new LatLng(Double.parseDouble(geozonelist.get(i).get("latitude3")),Double.parseDouble(geozonelist.get(i).get("longitude3"))),
										new LatLng(Double.parseDouble(geozonelist.get(i).get("latitude4")),Double.parseDouble(geozonelist.get(i).get("longitude4"))))
								.strokeColor(Color.parseColor("#00cc00"))
								.fillColor(Color.TRANSPARENT));
							}
						}
					}
				}
			});

		}
	}

/*
 * Draws an archived vehicle track on a Google map inside an activity that extends BaseActivity.
 * LoadArchive shows a horizontal progress dialog that cannot be cancelled before its work starts.
 * When LoadArchive1 finishes, it either clears the map or walks archiveList, the string-keyed rows
 * of the archive, turning selected rows into markers while it collects route points and a bounding
 * box. The dialog field is shared, and LoadArchive1 sets it to 100 and dismisses it, so
 * LoadArchive's onPreExecute must have run first. The noMarkers field picks which path
 * LoadArchive1 takes, and the map itself arrives only through getMapAsync callbacks that store it
 * in gMap.
 */
/*
 * Fetches a car's archived positions for a chosen period from the tracking server and turns each
 * returned record into a map of strings. The activity holds the query inputs as fields: CID,
 * account ID, departure and arrival date strings, token and app version. The inner LoadArchive
 * task reads them on a background thread, sends them as GET parameters through JSONParser, and
 * appends one HashMap per record to archiveList. Progress goes to the shared ProgressDialog as a
 * percentage, and noMarkers shows afterwards whether the server reported failure. archiveList,
 * dialog and the request fields must be set before the task runs.
 */
/*
 * Draws a vehicle's archived track on a Google map once loading finishes, and fills the popup
 * shown when a marker is tapped. Each row of archiveList is a map of strings that is parsed into
 * an InfoContents and a position. Every pair of consecutive rows gets a polyline segment, while
 * markers are thinned by their distance from an anchor point, and each marker's icon is picked by
 * heading sector and speed band. Each added marker is stored with its InfoContents in
 * eventMarkerMap, which MyInfoWindowAdapter reads back to fill the custom layout. noMarkers
 * chooses between drawing the track and clearing the map, and in both cases the progress dialog is
 * dismissed at the end.
 */
        /**
         * Draws the loaded archive on the map once loading has finished.
         */
    class LoadArchive extends AsyncTask<String, String, String> {
        // Display Progress bar before async task starts
        @Override
        protected void onPreExecute() {
            // A new dialog is made on each run and overwrites the field, so an earlier dialog that
            // was never dismissed can no longer be reached through it.
            dialog = new ProgressDialog(ByCar.this);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Title and message come from string resources, so they follow the device language.
            String ch= getResources().getString(R.string.chargementt);
            String at= getResources().getString(R.string.attendre);
            dialog.setTitle(ch);
            dialog.setMessage(at);
            // Passing null hides the numeric progress text and leaves only the bar.
            dialog.setProgressNumberFormat(null);
            // Because it cannot be cancelled, the back button does not close it; only the dismiss
            // at the end of LoadArchive1 does.
            dialog.setCancelable(false);
            dialog.show();
            super.onPreExecute();
        } // End of onPreExecute method


        /**
         * Requests the archived positions of the car and stores them in archiveList.
         */
        @Override
        protected String doInBackground(String... args) {
            // Reset first so that a value of 1 from an earlier run does not survive a successful
            // run.
            noMarkers=0;
            dialog.setProgress(1);
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("CID", cid));
            params.add(new BasicNameValuePair("accountID", accountID));
            params.add(new BasicNameValuePair("dateDebut", dateDepart));
            params.add(new BasicNameValuePair("dateFin", datearrivee));
            // Sent as a fixed value with every request.
            params.add(new BasicNameValuePair("minSecondsBetweenEvents", "25"));
            params.add(new BasicNameValuePair("firebase_id_token", token));
            params.add(new BasicNameValuePair("app_version", app_version));

            Date now = Calendar.getInstance().getTime();
            System.out.println("Current time => " + now);

            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            String formattedDate = df.format(now);

            String dateD = startDay + "-" +startMonth+ "-" + startYear + " " + hourss + ":" + minutess + ":" + "59";
            String dateF = endDay + "-" + endMonth + "-" + endYear + " " + maxhourss + ":" + maxminutess + ":" + "59";
            Log.e("formattedDate",""+formattedDate);
           Log.e("dateD",""+dateD);
            Log.e("dateF",""+dateF);

            Log.e("dateDebut",""+dateDepart);
            Log.e("dateFin",""+datearrivee);



          session.getServerName();

            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest("https://"+serverType+"-app.tracking.example/mobile/get_archive_car.php", "GET", params);
            Log.i("the request",""+json);

            try {
                // Checking for SUCCESS TAG
                int success = json.getInt("success");

                if (success == 1) {
                     archives = json.getJSONArray("archive");
                    for (int i = 0; i < archives.length(); i++) {
                        // The share of records already handled, as a whole percentage. For
                        // example, with 4 records, i=3 gives 0.75 and progress 75, so the loop
                        // never itself reaches 100.
                        float a=(float)i/archives.length();
                        int prog=(int)(a * 100.0F);
                        publishProgress(""+prog);

                        JSONObject c = archives.getJSONObject(i);

                        // Storing each json item in variable
                       latitude = c.getString("latitude");
                         longitude = c.getString("longitude");
                        date = c.getString("date");
                        speedKPH = c.getDouble("speedKPH");
                        odometerKM = c.getInt("odometerKM");

                         satelliteCount= c.getInt("satelliteCount");
                        statuscode = c.getInt("statusCode");
                         heading = c.getDouble("heading");
                        signalStrength = c.getInt("signalStrength");
                       String timestamp = c.getString("timestamp");
                        String dates=" ";
                       // A timestamp of "0" leaves the stored date as a single space. Any other
                       // value is read as seconds and multiplied by 1000 before being passed to
                       // getDate.
                       if(timestamp.equals("0"))
                       {     Log.e(" timestamp0 ", ""+ " " );

                       }
                       else
                       {
                           long dv = Long.parseLong(timestamp)*1000;
                         dates = getDate(dv);
                           Log.e(" timestamp1 ", ""+ dates);
                       }


                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        // adding each child node to HashMap key => value
                        map.put("latitude", latitude);
                        map.put("longitude",longitude);
                        map.put("date", dates);
                        // Every value is stored as a string. Because signalStrength goes through
                        // Double.toString, an int 12 is stored as "12.0".
                        map.put("speedKPH", Double.toString(speedKPH));
                        map.put("odometerKM", Integer.toString(odometerKM));
                        map.put("satelliteCount", Integer.toString(satelliteCount));
                        map.put("statusCode", Integer.toString(statuscode));
                        map.put("heading", Double.toString(heading));
                        map.put("signalStrength", Double.toString(signalStrength));
                        archiveList.add(map);
                    }
                    // Completes the bar, since the last published value stays below 100.
                    dialog.setMax(100);
                    dialog.setProgress(100);


                }
                else {
                   Log.e("message", "rien");
                    // Tells the caller the server returned no usable archive.
                    noMarkers =1;
                }

            }
            catch (JSONException e2) {
                // A malformed record stops the loop, but maps already added stay in archiveList.
                e2.printStackTrace();
            }


            // The result is always null; callers read archiveList and noMarkers instead.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... l) {
            super.onProgressUpdate(l);
          // The value arrives as the string sent by publishProgress, so it is parsed back to an
          // int.
          dialog.setProgress(Integer.parseInt(l[0]));
            Log.e("prova",""+" "+java.lang.Integer.parseInt(l[0]));
        }




            /**
             * onPostExecute already runs on the main thread, so the runOnUiThread call below runs
             * its Runnable at once, before super.onPostExecute.
             */
            @Override
            protected void onPostExecute(String result) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        // Fresh lists are created on every drawing pass, so markers and points
                        // from an earlier pass are not carried over.
                        if (noMarkers == 0) {
                            // Create a new empty list for Markers.
                            markers = new ArrayList<>();
                            latlog = new ArrayList<LatLng>();
                            // getMapAsync delivers the map through a callback, so on a pass where
                            // gMap is still null the check below fails and nothing is drawn on
                            // this pass.
                            if (gMap == null) {
                                // Try to obtain the map from the SupportMapFragment.
                                SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager()
                                        .findFragmentById(R.id.map_archive));
                                mapFragment.getMapAsync(new OnMapReadyCallback() {
                                    @Override
                                    public void onMapReady(GoogleMap googleMap) {
                                        gMap = googleMap;
                                    }
                                });
                            }
                            // All map setup, marker placement, track drawing and camera movement
                            // depend on the map already being available.
                            if (gMap != null) {
                                Log.e("markers", "" + String.valueOf(markers));
                                gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                gMap.getUiSettings().setCompassEnabled(true);
                                gMap.getUiSettings().setZoomControlsEnabled(true);

                                Log.e("Maps", "------EOC-------");
                                // Holds the anchor position that each row is measured against; it
                                // stays null for row 0, which is handled by its own branch.
                                LatLng newLog=null;

                                // Every row's position is included in the builder, so the final
                                // camera view covers the whole track, not only the thinned
                                // markers.
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                                // A new map is created on every drawing pass, so info window
                                // lookups only find markers from the latest pass.
                                eventMarkerMap = new HashMap<Marker, InfoContents>();

                                // Minimum distances (in metres) between consecutive points for a new marker / track point
                                int prevMarkerDistance = 300;
                                // Default thresholds are 300 m for a row to count as a new anchor
                                // and 30 m for a row to get a marker and a track point.
                                int prevAddDistance = 30;
                                if (archiveList.size() > 0) {
                                    // Trip length is taken from the odometer of the last row minus
                                    // the first, so it assumes rows arrive in time order; for
                                    // example, 1200 then 1350 gives 150.
                                    int distance = Integer.parseInt(archiveList.get(archiveList.size() - 1).get("odometerKM")) - Integer.parseInt(archiveList.get(0).get("odometerKM"));
                                    Log.i("distance", "" + distance);
                                    // On trips longer than 100 odometer units, both thresholds are
                                    // widened to 1000 m and 100 m, which leaves fewer markers on
                                    // long tracks. In the example above, 150 picks the wider pair.
                                    if (distance > 100) {
                                        prevMarkerDistance = 1000;
                                        prevAddDistance = 100;
                                    }

                                // Offset back from the current row to the anchor row: a row more
                                // than prevMarkerDistance away makes itself the next anchor, and
                                // any other row moves the anchor one step further back.
                                int prevMarkerIndex = 1;
                                for (int i = 0; i < archiveList.size(); i++) {

                                    // The argument order is name, date, status code, speed,
                                    // odometer and satellite count; speed is parsed as a double
                                    // and the others as ints.
                                    InfoContents infoContents = new InfoContents(archiveList.get(i).get("name"),
                                            archiveList.get(i).get("date"),Integer.parseInt(archiveList.get(i).get("statusCode")), Double.parseDouble(archiveList.get(i).get("speedKPH")),
                                            Integer.parseInt(archiveList.get(i).get("odometerKM")), Integer.parseInt(archiveList.get(i).get("satelliteCount")));
                                    // Current row position; it is added to the bounds, the
                                    // polyline and, when thresholds allow, the markers and latlog.
                                    LatLng log = new LatLng(Double.parseDouble(archiveList.get(i).get("latitude")), Double.parseDouble(archiveList.get(i).get("longitude")));
                                    if(i>0) {
                                       // Anchor position for the distance tests. With thresholds
                                       // of 300 and 30, if rows 1 and 2 are each within 300 m of
                                       // row 0, prevMarkerIndex rises to 3 and row 3 is still
                                       // measured against row 0.
                                       newLog = new LatLng(Double.parseDouble( archiveList.get(i-prevMarkerIndex).get("latitude")),  Double.parseDouble (archiveList.get(i-prevMarkerIndex).get("longitude")));
                                    }
                                    MarkerOptions options = new MarkerOptions().position(log).title(name)
                                            .snippet(archiveList.get(i).get("date"));
                                    // Heading is split into eight sectors, each with its own icon
                                    // suffix; this one covers headings strictly between 22 and 68.
                                    // The speed bands inside are the same in every sector: 0 uses
                                    // the status check, up to 5, up to 60, up to 120, and above
                                    // 120.
                                    if(Double.parseDouble(archiveList.get(i).get("heading"))>22 && Double.parseDouble(archiveList.get(i).get("heading"))<68 ){
                                        if(infoContents.getSpeed()==0){
                                            // At zero speed, rows whose status is in this fixed
                                            // set of codes get the same icon as slow rows, and all
                                            // other stationary rows get the separate stopped icon.
                                            if(infoContents.getStat()==61713|| infoContents.getStat()==61714|| infoContents.getStat()==62496|| infoContents.getStat()==61968 || infoContents.getStat()==62000 || infoContents.getStat()==61971 || infoContents.getStat()==62003)
                                                options.icon(vectorToBitmap(R.drawable.pin_historique_r));
                                            else
                                                options.icon(vectorToBitmap(R.drawable.pin_historique_p));
                                            }
                                        else if (infoContents.getSpeed()<=5)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_r));
                                         else if(infoContents.getSpeed()<=60)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_j1)) ;
                                        else if(infoContents.getSpeed()<=120)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_v1));
                                        else if(infoContents.getSpeed()>120)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_g1));
                                    }

                                    // This sector includes both ends, so headings of exactly 68
                                    // and 112 land here and use suffix 2.
                                    if(Double.parseDouble(archiveList.get(i).get("heading"))>=68 && Double.parseDouble(archiveList.get(i).get("heading"))<=112 ){
                                        if(infoContents.getSpeed()==0){
                                            if(infoContents.getStat()==61713|| infoContents.getStat()==61714|| infoContents.getStat()==62496|| infoContents.getStat()==61968 || infoContents.getStat()==62000 || infoContents.getStat()==61971 || infoContents.getStat()==62003)
                                                options.icon(vectorToBitmap(R.drawable.pin_historique_r));
                                            else
                                                options.icon(vectorToBitmap(R.drawable.pin_historique_p)) ;}
                                        else if (infoContents.getSpeed()<=5)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_r));
                                        else if(infoContents.getSpeed()<=60)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_j2)) ;
                                        else if(infoContents.getSpeed()<=120)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_v2));
                                        else if(infoContents.getSpeed()>120)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_g2));
                                    }

                                    // Covers headings above 112 up to and including 158, with
                                    // suffix 3.
                                    if(Double.parseDouble(archiveList.get(i).get("heading"))>112 && Double.parseDouble(archiveList.get(i).get("heading"))<=158 ){
                                        if(infoContents.getSpeed()==0){
                                            if(infoContents.getStat()==61713|| infoContents.getStat()==61714|| infoContents.getStat()==62496|| infoContents.getStat()==61968 || infoContents.getStat()==62000 || infoContents.getStat()==61971 || infoContents.getStat()==62003)
                                                options.icon(vectorToBitmap(R.drawable.pin_historique_r));
                                            else
                                                options.icon(vectorToBitmap(R.drawable.pin_historique_p)) ;}
                                        else if (infoContents.getSpeed()<=5)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_r));
                                        else if(infoContents.getSpeed()<=60)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_j3)) ;
                                        else if(infoContents.getSpeed()<=120)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_v3));
                                        else if(infoContents.getSpeed()>120)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_g3));}

                                    // Covers headings above 158 up to and including 202, with
                                    // suffix 4.
                                    if(Double.parseDouble(archiveList.get(i).get("heading"))>158 && Double.parseDouble(archiveList.get(i).get("heading"))<=202 ){
                                        if(infoContents.getSpeed()==0){
                                            if(infoContents.getStat()==61713|| infoContents.getStat()==61714|| infoContents.getStat()==62496|| infoContents.getStat()==61968 || infoContents.getStat()==62000 || infoContents.getStat()==61971 || infoContents.getStat()==62003)
                                                options.icon(vectorToBitmap(R.drawable.pin_historique_r));
                                            else
                                                 options.icon(vectorToBitmap(R.drawable.pin_historique_p)) ;}
                                        else if (infoContents.getSpeed()<=5)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_r));
                                        else if(infoContents.getSpeed()<=60)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_j4));
                                        else if(infoContents.getSpeed()<=120)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_v4));
                                        else if(infoContents.getSpeed()>120)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_g4)) ;}

                                    // Covers headings above 202 up to and including 248, with
                                    // suffix 5.
                                    if(Double.parseDouble(archiveList.get(i).get("heading"))>202 && Double.parseDouble(archiveList.get(i).get("heading"))<=248 ){
                                        if(infoContents.getSpeed()==0){
                                            if(infoContents.getStat()==61713|| infoContents.getStat()==61714|| infoContents.getStat()==62496|| infoContents.getStat()==61968 || infoContents.getStat()==62000 || infoContents.getStat()==61971 || infoContents.getStat()==62003)
                                                options.icon(vectorToBitmap(R.drawable.pin_historique_r));
                                            else
                                                options.icon(vectorToBitmap(R.drawable.pin_historique_p)) ;}
                                        else if (infoContents.getSpeed()<=5)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_r));
                                        else if(infoContents.getSpeed()<=60)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_j5)) ;
                                        else if(infoContents.getSpeed()<=120)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_v5)) ;
                                        else if(infoContents.getSpeed()>120)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_g5)) ;}

                                    // Covers headings strictly between 248 and 292, with suffix 6;
                                    // 292 itself goes to the next sector.
                                    if(Double.parseDouble(archiveList.get(i).get("heading"))>248 && Double.parseDouble(archiveList.get(i).get("heading"))<292 ){
                                        if(infoContents.getSpeed()==0){
                                            if(infoContents.getStat()==61713|| infoContents.getStat()==61714|| infoContents.getStat()==62496|| infoContents.getStat()==61968 || infoContents.getStat()==62000 || infoContents.getStat()==61971 || infoContents.getStat()==62003)
                                                options.icon(vectorToBitmap(R.drawable.pin_historique_r));
                                            else
                                                options.icon(vectorToBitmap(R.drawable.pin_historique_p)) ;}
                                        else if (infoContents.getSpeed()<=5)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_r));
                                        else if(infoContents.getSpeed()<=60)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_j6)) ;
                                        else if(infoContents.getSpeed()<=120)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_v6)) ;
                                        else if(infoContents.getSpeed()>120)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_g6)) ;}

                                    // Covers 292 through 338 inclusive, with suffix 7.
                                    if(Double.parseDouble(archiveList.get(i).get("heading"))>=292 && Double.parseDouble(archiveList.get(i).get("heading"))<=338 ){
                                        if(infoContents.getSpeed()==0){
                                            if(infoContents.getStat()==61713|| infoContents.getStat()==61714|| infoContents.getStat()==62496|| infoContents.getStat()==61968 || infoContents.getStat()==62000 || infoContents.getStat()==61971 || infoContents.getStat()==62003)
                                                options.icon(vectorToBitmap(R.drawable.pin_historique_r));
                                            else
                                                options.icon(vectorToBitmap(R.drawable.pin_historique_p)) ;}
                                        else if (infoContents.getSpeed()<=5)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_r));
                                        else if(infoContents.getSpeed()<=60)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_j7)) ;
                                        else if(infoContents.getSpeed()<=120)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_v7)) ;
                                        else if(infoContents.getSpeed()>120)
                                           options.icon(vectorToBitmap(R.drawable.pin_historique_g7)) ;}

                                    // This sector wraps around north, taking 338 to 360 and 0 to
                                    // 22, with suffix 0. A heading below 0 or above 360 matches no
                                    // sector, so its marker keeps the default icon.
                                    if((Double.parseDouble(archiveList.get(i).get("heading"))>338 && Double.parseDouble(archiveList.get(i).get("heading"))<=360 ) || (Double.parseDouble(archiveList.get(i).get("heading"))>=0 && Double.parseDouble(archiveList.get(i).get("heading"))<=22)){
                                        if(infoContents.getSpeed()==0){
                                            if(infoContents.getStat()==61713|| infoContents.getStat()==61714|| infoContents.getStat()==62496|| infoContents.getStat()==61968 || infoContents.getStat()==62000 || infoContents.getStat()==61971 || infoContents.getStat()==62003)
                                                options.icon(vectorToBitmap(R.drawable.pin_historique_r));
                                            else
                                                options.icon(vectorToBitmap(R.drawable.pin_historique_p)) ;}
                                        else if (infoContents.getSpeed()<=5)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_r));
                                        else if(infoContents.getSpeed()<=60)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_j0)) ;
                                        else if(infoContents.getSpeed()<=120)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_v0)) ;
                                        else if(infoContents.getSpeed()>120)
                                            options.icon(vectorToBitmap(R.drawable.pin_historique_g0)) ;}


                                    // The first row always gets a marker and a track point,
                                    // whatever its distance from anything.
                                    if (i == 0) {
                                        Marker marker = gMap.addMarker(options);
                                        eventMarkerMap.put(marker, infoContents);
                                        gMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
                                        markers.add(marker);
                                        latlog.add(log);
                                    }

                                    // Both tests below measure the same anchor-to-row distance, in
                                    // metres, against the two thresholds.
                                    if (i > 0) {
                                        Location locA = convertLatLngToLocation(newLog);
                                        Location locB = convertLatLngToLocation(log);
                                        // Because the marker threshold is larger than the point
                                        // threshold, a row past the first also passes the second;
                                        // this flag stops that row from getting a second marker.
                                        boolean markerAdded = false;
                                        // A row farther than prevMarkerDistance from the anchor
                                        // gets a marker and becomes the next anchor, since
                                        // resetting the offset to 1 makes the following row
                                        // measure against it.
                                        if(locA.distanceTo(locB)> prevMarkerDistance) {
                                            Marker marker = gMap.addMarker(options);
                                            eventMarkerMap.put(marker, infoContents);
                                            gMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
                                            markers.add(marker);
                                            markerAdded = true;
                                            prevMarkerIndex = 1;
                                        } else
                                            prevMarkerIndex++;
                                        // A row past the smaller threshold is added to latlog and
                                        // gets a marker, but it does not become the anchor. Later
                                        // rows are still measured from the old anchor, so with a
                                        // 30 m threshold every following row more than 30 m from
                                        // that anchor also gets a marker.
                                        if(locA.distanceTo(locB)> prevAddDistance) {
                                            latlog.add(log);
                                            if (!markerAdded) {
                                                Marker marker = gMap.addMarker(options);
                                                eventMarkerMap.put(marker, infoContents);
                                                gMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
                                                markers.add(marker);
                                            }
                                        }


                                    }
                                    // The last row always gets a marker and a track point, so the
                                    // end of the track is shown even when it lies close to the
                                    // anchor.
                                    if (i == archiveList.size() - 1) {
                                        Marker marker = gMap.addMarker(options);
                                        eventMarkerMap.put(marker, infoContents);
                                        gMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
                                        markers.add(marker);
                                        latlog.add(log);
                                    }
                                    // Segments join raw consecutive rows and are not thinned, so
                                    // the drawn line follows every recorded position.
                                    if (i < archiveList.size() - 1) {
                                        LatLng log1 = new LatLng(Double.parseDouble(archiveList.get(i + 1).get("latitude")),
                                                Double.parseDouble(archiveList.get(i + 1).get("longitude")));

                                        // Each segment is 2 pixels wide, blue and geodesic, and is
                                        // kept in polylines.
                                        polylines.add(gMap.addPolyline(new PolylineOptions()
                                                .add(log, log1)
                                                .width(2)
                                                .color(Color.BLUE)
                                                .geodesic(true)));

                                    }
                                    // Including every row lets the bounds below cover the full
                                    // track.
                                    builder.include(log);

                                }
                                // Padding in pixels between the track bounds and the map edge.
                                int t = 50;
                                final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), t);

                                // This code sits inside the non-empty check, so the builder always
                                // holds at least one point when it is built.
                                gMap.animateCamera(cameraUpdate);
                                }
                            }
                        }
                        else{
                            // Same asynchronous map lookup as in the drawing branch; if the map is
                            // not ready yet, the clearing below is skipped on this pass.
                            if (gMap == null) {
                                // Try to obtain the map from the SupportMapFragment.
                                SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager()
                                        .findFragmentById(R.id.map_archive));
                                mapFragment.getMapAsync(new OnMapReadyCallback() {
                                    @Override
                                    public void onMapReady(GoogleMap googleMap) {
                                        gMap = googleMap;
                                    }
                                });
                            }
                            if (gMap != null) {
                                // Removes all markers and polylines from the map.
                                gMap.clear();
                                gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                gMap.getUiSettings().setCompassEnabled(true);
                            }
                        }

                        // Runs after either branch, so the dialog is closed whether or not
                        // anything was drawn.
                        dialog.setProgress(100);
                        dialog.dismiss();

                    }
                });

                super.onPostExecute(result);
            }

    }

/*
 * Fetches a vehicle's position history for a time window from a remote archive service on a
 * background thread, and turns each record into a string map appended to archiveList.
 * doInBackground builds the dateD/dateF bounds from the outer activity's date, hour and minute
 * fields. It sends them as GET parameters with cid, accountID, token and app_version, then parses
 * the JSON reply. Progress is pushed per record to dialog, so dialog must exist before the task
 * runs.
 */
	
    /**
     * Its onPostExecute does all the map work once the background step has returned, and it never
     * reads result.
     */
	 class LoadArchive1 extends AsyncTask<String, String, String> {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
			}

			/**
			 * getting All archives from url
			 * */
			@Override
			protected String doInBackground(String... args) {
			    
				// Cleared on every run so an earlier empty result does not carry over; only the
				// failure branch sets it back to 1.
				noMarkers=0;
				Date calendar = Calendar.getInstance().getTime();  
			    System.out.println("Current time => " + calendar);

			    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
			    String formattedDate = df.format(calendar);
			    // d == 1: use the chosen start/end dates, otherwise today's date
			    if(d==1){
			    	// The int parts are joined without padding, so day 5 and month 3 give "5-3-…",
			    	// while the else branch gives zero-padded day and month from df; seconds are
			    	// always fixed at 59.
			    	dateD = startDay+"-"+startMonth+"-"+startYear+" "+ hourss +":"+ minutess +":59";
	            	dateF = endDay+"-"+endMonth+"-"+endYear+" "+ maxhourss+":"+ maxminutess +":59";
	            }
			    else {
			    dateD = formattedDate + " " + hourss +":"+ minutess +":59";
	            dateF = formattedDate + " " + maxhourss+":"+ maxminutess +":59";
			    }
	            Log.e("formattedDate", ""+formattedDate);
	            Log.e("dateD", ""+dateD);
	            Log.e("dateF", ""+dateF);

			
			    
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("CID", cid));
				params.add(new BasicNameValuePair("accountID", accountID));
				params.add(new BasicNameValuePair("dateDebut", dateD));
				params.add(new BasicNameValuePair("dateFin", dateF));
				params.add(new BasicNameValuePair("minSecondsBetweenEvents", "25"));
				params.add(new BasicNameValuePair("firebase_id_token", token));
				params.add(new BasicNameValuePair("app_version", app_version));
				session.getServerName();
				// getting JSON string from URL
				JSONObject json = jParser.makeHttpRequest("https://" + serverType + "-app.welrorex.com/welrorexMobile/get_archive_car.php", "GET", params);
				Log.i("the requestt", json+"");
				try {
					// getInt throws JSONException if "success" is absent, which lands in the catch
					// below.
					int success = json.getInt("success");

					if (success == 1) {
						// Getting Array of archives
						
						archives = json.getJSONArray("archive");
						for(int i = 0; i < archives.length(); i++){
								// The percentage is taken before record i is handled, so 4 records
								// report 0, 25, 50, 75 and never 100.
								int progresstatus0= (int) ((float)i/archives.length()*100);
						        publishProgress(progresstatus0+"");
							
							JSONObject c = archives.getJSONObject(i);
							// These fields are overwritten on each pass, so after the loop they
							// hold the last record's values.
							latitude = c.getString("latitude");
							longitude = c.getString("longitude");
							date = c.getString("date"); 
							speedKPH = c.getDouble("speedKPH");
							odometerKM = c.getInt("odometerKM");
							satelliteCount = c.getInt("satelliteCount");
							statuscode = c.getInt("statusCode"); 
							heading = c.getDouble("heading");
							signalStrength = c.getInt("signalStrength");
							String timestamp = c.getString("timestamp");
							String date1;
							// A timestamp of "0" stores a single space as the date; any other
							// value is read as seconds and multiplied by 1000 to milliseconds
							// before getDate formats it.
							if(timestamp.equals("0")){
								Log.e(" timestamp0 ", ""+""+" ");
								date1=" ";
							}
							else {
								long dv = Long.parseLong(timestamp)*1000;
								date1= getDate(dv);
								 Log.e(" timestamp1 ", ""+date1);
							}
							// creating new HashMap
							HashMap<String, String> map = new HashMap<String, String>();
							// adding each child node to HashMap key => value
							map.put("latitude", latitude);
							map.put("longitude", longitude);
							map.put("date", date1);
							map.put("speedKPH",  Double.toString(speedKPH));
							map.put("odometerKM",  Integer.toString(odometerKM));
							map.put("satelliteCount",  Integer.toString(satelliteCount));
							map.put("statusCode",  Integer.toString(statuscode));
							map.put("heading",  Double.toString(heading));
							// signalStrength is an int passed through Double.toString, so 12 is
							// stored as "12.0".
							map.put("signalStrength", Double.toString(signalStrength));
							// adding HashList to ArrayList
							archiveList.add(map);
							
						}
						Log.e("archiveList by car", ""+archiveList);
					} else {
						// no archives found
						Log.e("message", "rien");
						// Marks the empty result and starts ReLoadArchive from this background
						// thread, then zeroes k and kk.
						noMarkers=1;
						new ReLoadArchive().execute();
						 k=0;
					     kk=0;
					}
				
				} catch (JSONException e) {
					// Records parsed before the failing one stay in archiveList, and the method
					// still returns null.
					e.printStackTrace();
				}
				return null;
				
				}
			
			@Override
		    protected void onProgressUpdate(String... progress) {

		    	super.onProgressUpdate(progress);

		            // onProgressUpdate runs on the UI thread, and the percent string is parsed
		            // back to an int for the dialog.
		            dialog.setProgress(Integer.parseInt(progress[0]));
		            Log.e("prova", " "+Integer.parseInt(progress[0]));


		    }
			
			

        @Override
        protected void onPostExecute(String result) {

            // onPostExecute already runs on the UI thread, and runOnUiThread then runs the
            // Runnable at once. So the map calls and the dialog dismissal finish before this
            // method returns.
            runOnUiThread(new Runnable() {
                public void run() {

                    // Zero means draw the archive; any other count takes the else branch, which
                    // only resets the map.
                    if (noMarkers == 0) {

                        // Fresh lists for each pass, so points and markers from a previous pass
                        // are not carried over in these lists.
                        markers1 = new ArrayList<Marker>();
                        latlog1 = new ArrayList<LatLng>();

                        // adding the path from the archive
                        if (gMap == null) {
                            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_archive))
                                    .getMapAsync(new OnMapReadyCallback() {
                                        @Override
                                        public void onMapReady(GoogleMap googleMap) {
                                            // The callback fires only when the map is ready. So
                                            // the drawing block below runs only if gMap was
                                            // already set when that check is reached; otherwise
                                            // this pass draws nothing and just closes the dialog.
                                            gMap = googleMap;

                                        } // End of onMapReady method
                                    }); //End of getMapAsync method inside if statement
                        } // End of if(gMap==null)

                        if (gMap != null) {
                            Log.e("markers", "" + String.valueOf(markers));
                            // Map type, compass and zoom buttons are set again on every pass.
                            gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            gMap.getUiSettings().setCompassEnabled(true);
                            gMap.getUiSettings().setZoomControlsEnabled(true);

                            Log.e("Maps","------EOC-------");
                            LatLng pos = null;
                            LatLng from1;

                            // Every row's position is included below, with or without a marker, so
                            // the final camera frames the whole route.
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();


                            // The map is not cleared on this pass, so earlier markers keep their
                            // entries and this pass's markers are added alongside them.
                            if (eventMarkerMap == null) {
                                eventMarkerMap = new HashMap<Marker,InfoContents>();
                            }

                            // Both thresholds are metres, compared with Location.distanceTo. A
                            // jump above noup from the reference row adds a marker and moves the
                            // reference. A jump above nodown adds the point to latlog1 and adds a
                            // marker if one was not just added.
                            int noup, nodown;
                            noup=300;
                            nodown=30;
                            // An empty list skips both drawing and the camera move;
                            // LatLngBounds.Builder.build would throw if nothing had been included.
                            if (archiveList.size() > 0) {
                                // The trip length is the last row's odometerKM minus the first
                                // row's, so the code treats the first and last rows as the start
                                // and end of the trip. For example, 1200 and 1350 give 150, which
                                // is over 100 and raises the thresholds to 1000 and 100 metres.
                                // 1200 and 1250 give 50, which keeps 300 and 30.
                                int distance = (Integer.parseInt(archiveList.get(archiveList.size() - 1).get("odometerKM")) - Integer.parseInt(archiveList.get(0).get("odometerKM")));
                                Log.i("distance", "" + distance);
                                if (distance > 100) {
                                    noup = 1000;
                                    nodown = 100;
                                }
                                Location loc1, loc2;

                                // how many points back the reference point lies
                                int cd = 1;
                                for (int i = 0; i < archiveList.size(); i++) {
                                    // statusCode, odometerKM and satelliteCount go through
                                    // Integer.parseInt, so a value like 1350.5 throws
                                    // NumberFormatException; speedKPH is parsed as a double and
                                    // accepts decimals.
                                    InfoContents info=new InfoContents(
                                                    archiveList.get(i).get("name"),
                                                    archiveList.get(i).get("date"),
                                                    Integer.parseInt(archiveList.get(i).get("statusCode")),
                                                    Double.parseDouble(archiveList.get(i).get("speedKPH")),
                                                    Integer.parseInt(archiveList.get(i).get("odometerKM")),
                                                    Integer.parseInt(archiveList.get(i).get("satelliteCount")));

                                    Double lati, longi;
                                    lati = Double.parseDouble(archiveList.get(i).get("latitude"));
                                    longi = Double.parseDouble(archiveList.get(i).get("longitude"));
                                    // pos always holds this row's position, and it is what the
                                    // loop adds to builder and to latlog1.
                                    pos = new LatLng(lati, longi);

                                    // Row 0 has no earlier row, so from1 stays null and the
                                    // distance checks below are not reached for it.
                                    if (i > 0) {
                                        Double lati1, longi1;
                                        lati1 = Double.parseDouble(archiveList.get(i - cd).get("latitude"));
                                        longi1 = Double.parseDouble(archiveList.get(i - cd).get("longitude"));
                                        from1 = new LatLng(lati1, longi1);
                                    } else {
                                        from1 = null;
                                    }
                                    // Options are built for every row, but a marker is only added
                                    // by the first-row, distance and last-row checks below.
                                    MarkerOptions markerOpt = new MarkerOptions().position(pos).
                                            title(name).snippet(archiveList.get(i).get("date"));

                                    // Heading is split into eight 45-degree sectors centred on 0,
                                    // 45, 90 and so on up to 315. Shared edges go to one side
                                    // only; for example, 22.0 falls in the north sector and 68.0
                                    // in the east one. A heading outside 0 to 360 matches no
                                    // sector and keeps the default marker icon.
                                    if (((Double.parseDouble(archiveList.get(i).get("heading")) > 22.0) && (Double.parseDouble(archiveList.get(i).get("heading")) < 68.0))) {

                                        // Within each sector, speed is banded as stopped, up to 5,
                                        // up to 60, up to 120 and above 120. A stopped row is
                                        // further split by whether its status code is one of the
                                        // seven listed values, and each branch applies
                                        // R.drawable.icon_vide.
                                        if (info.getSpeed() == 0) {
                                            if ((info.getStat() != 61713) && (info.getStat() != 61714) && (info.getStat() != 62496) &&
                                                    (info.getStat() != 61968) && (info.getStat() != 62000) && (info.getStat() != 61971) && (info.getStat() != 62003)) {
                                                markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                            } else {
                                                markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                            }
                                        } else if (info.getSpeed() <= 5) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));

                                        } else if (info.getSpeed() <= 60) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                        } else if (info.getSpeed() <= 120) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                        } else if (info.getSpeed() > 120) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                        }

                                    }
                                    // Both 68.0 and 112.0 land in this sector, since both ends are
                                    // inclusive.
                                    if (((Double.parseDouble(archiveList.get(i).get("heading")) >= 68.0) && (Double.parseDouble(archiveList.get(i).get("heading")) <= 112.0))) {//to the right

                                        if (info.getSpeed() == 0) {
                                            if ((info.getStat() != 61713) && (info.getStat() != 61714) && (info.getStat() != 62496) &&
                                                    (info.getStat() != 61968) && (info.getStat() != 62000) && (info.getStat() != 61971) && (info.getStat() != 62003)) {
                                                markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                            } else {
                                                markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                            }
                                        } else if (info.getSpeed() <= 5.0) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));

                                        } else if (info.getSpeed() <= 60.0) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));

                                        } else if (info.getSpeed() <= 120.0) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                        } else if (info.getSpeed() > 120.0) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                        }

                                    }
                                    // Open at 112 and closed at 158, so 112.0 stays in the
                                    // previous sector.
                                    if (((Double.parseDouble(archiveList.get(i).get("heading")) > 112.0) && (Double.parseDouble(archiveList.get(i).get("heading")) <= 158.0))) {

                                        if (info.getSpeed() == 0) {
                                            if ((info.getStat() != 61713) && (info.getStat() != 61714) && (info.getStat() != 62496) &&
                                                    (info.getStat() != 61968) && (info.getStat() != 62000) && (info.getStat() != 61971) && (info.getStat() != 62003)) {
                                                markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                            } else {
                                                markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                            }
                                        } else if (info.getSpeed() <= 5) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));

                                        } else if (info.getSpeed() <= 60) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));

                                        } else if (info.getSpeed() <= 120) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));

                                        } else if (info.getSpeed() > 120) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                        }

                                    }
                                    // Open at 158 and closed at 202.
                                    if (((Double.parseDouble(archiveList.get(i).get("heading")) > 158.0) && (Double.parseDouble(archiveList.get(i).get("heading")) <= 202.0))) {//down

                                        if (info.getSpeed() == 0) {
                                            if ((info.getStat() != 61713) && (info.getStat() != 61714) && (info.getStat() != 62496) &&
                                                    (info.getStat() != 61968) && (info.getStat() != 62000) && (info.getStat() != 61971) && (info.getStat() != 62003)) {
                                                markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                            } else {
                                                markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                            }
                                        } else if (info.getSpeed() <= 5) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));

                                        } else if (info.getSpeed() <= 60) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));

                                        } else if (info.getSpeed() <= 120) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));

                                        } else if (info.getSpeed() > 120) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                        }

                                    }
                                    // Open at 202 and closed at 248.
                                    if (((Double.parseDouble(archiveList.get(i).get("heading")) > 202.0) && (Double.parseDouble(archiveList.get(i).get("heading")) <= 248.0))) {

                                        if (info.getSpeed() == 0) {
                                            if ((info.getStat() != 61713) && (info.getStat() != 61714) && (info.getStat() != 62496) &&
                                                    (info.getStat() != 61968) && (info.getStat() != 62000) && (info.getStat() != 61971) && (info.getStat() != 62003)) {
                                                markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                            } else {
                                                markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                            }
                                        } else if (info.getSpeed() <= 5) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));

                                        } else if (info.getSpeed() <= 60) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));

                                        } else if (info.getSpeed() <= 120) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));

                                        } else if (info.getSpeed() > 120) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                        }

                                    }
                                    // Open at both ends, so 248.0 falls in the previous sector and
                                    // 292.0 in the next.
                                    if (((Double.parseDouble(archiveList.get(i).get("heading")) > 248.0) && (Double.parseDouble(archiveList.get(i).get("heading")) < 292.0))) {

                                        if (info.getSpeed() == 0) {
                                            if ((info.getStat() != 61713) && (info.getStat() != 61714) && (info.getStat() != 62496) &&
                                                    (info.getStat() != 61968) && (info.getStat() != 62000) && (info.getStat() != 61971) && (info.getStat() != 62003)) {
                                                markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                            } else {
                                                markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                            }
                                        } else if (info.getSpeed() <= 5) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));

                                        } else if (info.getSpeed() <= 60) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));

                                        } else if (info.getSpeed() <= 120) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));

                                        } else if (info.getSpeed() > 120) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                        }

                                    }
                                    // Closed at both 292 and 338.
                                    if (((Double.parseDouble(archiveList.get(i).get("heading")) >= 292.0) && (Double.parseDouble(archiveList.get(i).get("heading")) <= 338.0))) {

                                        if (info.getSpeed() == 0) {
                                            if ((info.getStat() != 61713) && (info.getStat() != 61714) && (info.getStat() != 62496) &&
                                                    (info.getStat() != 61968) && (info.getStat() != 62000) && (info.getStat() != 61971) && (info.getStat() != 62003)) {
                                                markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                            } else {
                                                markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                            }
                                        } else if (info.getSpeed() <= 5) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));

                                        } else if (info.getSpeed() <= 60) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));

                                        } else if (info.getSpeed() <= 120) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));

                                        } else if (info.getSpeed() > 120) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                        }

                                    }
                                    // The north sector wraps around through 0: above 338 up to
                                    // 360, or 0 up to 22. Since && binds tighter than ||, the two
                                    // ranges are tested separately.
                                    if (((Double.parseDouble(archiveList.get(i).get("heading")) > 338.0) && (Double.parseDouble(archiveList.get(i).get("heading")) <= 360.0) || ((Double.parseDouble(archiveList.get(i).get("heading")) >= 0.0) && (Double.parseDouble(archiveList.get(i).get("heading")) <= 22.0)))) {

                                        if (info.getSpeed() == 0) {
                                            if ((info.getStat() != 61713) && (info.getStat() != 61714) && (info.getStat() != 62496) &&
                                                    (info.getStat() != 61968) && (info.getStat() != 62000) && (info.getStat() != 61971) && (info.getStat() != 62003)) {
                                                markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                            } else {
                                                markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                            }
                                        } else if (info.getSpeed() <= 5) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));

                                        } else if (info.getSpeed() <= 60) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));

                                        } else if (info.getSpeed() <= 120) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));

                                        } else if (info.getSpeed() > 120) {
                                            markerOpt.icon(vectorToBitmap(R.drawable.icon_vide));
                                        }

                                    }

                                    // The first row always gets a marker and a route point. In a
                                    // one-row archive, this check and the last-row check both
                                    // fire, giving two markers at the same spot and the point
                                    // twice in latlog1.
                                    if (i == 0) {//first marker in the archive
                                        Marker mark = gMap.addMarker(markerOpt);
                                        eventMarkerMap.put(mark,info);
                                        // Called again at every marker addition, and each call
                                        // replaces the adapter with a new MyInfoWindowAdapter.
                                        gMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
                                        markers1.add(mark);
                                        latlog1.add(pos);
                                        Log.e("latlog1", "" + String.valueOf(latlog1));
                                    }
                                    if (i > 0) {//not first marker
                                        // Both LatLngs go through convertLatLngToLocation, so that
                                        // Location.distanceTo can measure the gap in metres.
                                        loc1 = convertLatLngToLocation(from1);
                                        loc2 = convertLatLngToLocation(pos);
                                        // test records that the noup branch already added a
                                        // marker, which stops the nodown branch from adding a
                                        // second one for the same row.
                                        boolean test = false;
                                        // With the default thresholds, a 400 m jump adds a marker
                                        // and resets cd, then also passes the 30 m check, so the
                                        // point joins latlog1. A 50 m jump adds a marker through
                                        // the second check, and cd grows. A 20 m jump adds
                                        // nothing.
                                        if ((loc1.distanceTo(loc2) > noup)) {
                                            Marker mark = gMap.addMarker(markerOpt);
                                            eventMarkerMap.put(mark,info);
                                            gMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
                                            markers1.add(mark);

                                            test = true;
                                            cd = 1;
                                        } else {
                                            cd++;
                                        }
                                        if ((loc1.distanceTo(loc2) > nodown)) {
                                            latlog1.add(pos);
                                            Log.e("latlog1", "" + String.valueOf(latlog1));
                                            if (!test) {
                                                Marker mark =  gMap.addMarker(markerOpt);
                                                eventMarkerMap.put(mark,info);
                                                gMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
                                                markers1.add(mark);

                                            }

                                        }

                                    }
                                    // The last row always gets a marker and a point, even when a
                                    // distance check already added one, so it can end up with two
                                    // markers.
                                    if (i == archiveList.size() - 1) {//last marker
                                        Marker mark = gMap.addMarker(markerOpt);
                                        eventMarkerMap.put(mark,info);
                                        gMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
                                        markers1.add(mark);

                                        latlog1.add(pos);
                                    }
                                    if (i < archiveList.size() - 1) {
                                        Double lati2, longi2;
                                        LatLng toLatLng;
                                        lati2 = Double.parseDouble(archiveList.get(i + 1).get("latitude"));
                                        longi2 = Double.parseDouble(archiveList.get(i + 1).get("longitude"));

                                        toLatLng = new LatLng(lati2, longi2);

                                    }

                                    builder.include(pos);

                                }


                                // A padding of 50 pixels keeps edge markers off the map border.
                                // This form of newLatLngBounds needs the map view to have been
                                // laid out before the camera moves.
                                CameraUpdate zoom = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
                                gMap.animateCamera(zoom);

                            }
                        }

                    } else {//noMarkers!=0
                        // This path adds no markers: it either requests the map or, if the map is
                        // already there, wipes it.
                        if (gMap == null) {
                            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_archive))
                                    .getMapAsync(new OnMapReadyCallback() {
                                        @Override
                                        public void onMapReady(GoogleMap googleMap) {
                                            gMap = googleMap;

                                        } // End of onMapReady method
                                    }); //End of getMapAsync method inside if statement
                        } // End of if(gMap==null)
                        if (gMap != null) {
                            // clear removes everything drawn on the map, including markers added
                            // by earlier drawing passes.
                            gMap.clear();
                            gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            gMap.getUiSettings().setCompassEnabled(true);

                        }


                    } // end of else of if (noMarkers == 0)
                    // Runs on both paths, even when gMap was null, so the dialog always closes; if
                    // LoadArchive never created it, dialog is null here and this call throws.
                    dialog.setProgress(100);
                    dialog.dismiss();
                }
            });


            super.onPostExecute(result);
        }//END POST EXECUTE

	}

/*
 * Loads a car's stored position history for a date range from the tracking server on a background
 * thread and turns each JSON record into a string map added to archiveList. The request uses the
 * fields cid, accountID, dateDepart, datearrivee, token, app_version and serverType, so they must
 * be set before the task runs. archiveList, session and dialog must also exist by then. The
 * per-record fields such as latitude and speedKPH are shared scratch values, overwritten for each
 * record, so after a load they hold the last record's data.
 */
/*
 * Redraws a vehicle's archived track on a Google map after an archive load finishes, and wires the
 * controls that replay it. ReLoadArchive's post-execute step resets the map and panels, then turns
 * the rows of archiveList into thinned, icon-coded markers, a list of route points and one line
 * segment per pair of consecutive rows. The play button, the route button and the time-range
 * seekbar share the field k, whose value picks which animator start or stop method the next click
 * calls. Marker icons depend on heading sector, speed band and, when stopped, status code. gMap
 * comes from an asynchronous map callback, so drawing only happens once that callback has stored
 * it.
 */
    /**
     * All shown work of this task happens in onPostExecute, which runs on the main thread after
     * the background step has filled archiveList.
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


        @Override
        protected void onPostExecute(String file_url) {
            // onPostExecute already runs on the main thread, so runOnUiThread executes this block
            // immediately rather than queuing it.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Back to the not-started state, so the first play or route click begins a
                    // full playback from the first row (of the day's track, not of a time window).
                    k=0;
                    kk=0;
                    // Removes every marker and line from a previous run before the rebuild below
                    // draws new ones.
                    gMap.clear();
                    // The control panel is hidden and the route button shown; the panel only
                    // returns when the route button is tapped.
                    mainLayout.setVisibility(View.GONE);
                    mainLayout.animate().alpha(0.0f).setDuration(200);
                    route.animate().alpha(1.0f).setDuration(200);
                    route.setVisibility(View.VISIBLE);
                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                    // Tapping route reopens the panel, shows the range seekbar and, when nothing
                    // has played yet, starts a full playback at once.
                    route.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mainLayout.setVisibility(View.VISIBLE);
                            mainLayout.animate().alpha(1.0f).setDuration(200);
                            route.animate().alpha(0.0f).setDuration(200);
                            route.setVisibility(View.GONE);
                            line2.setVisibility(View.VISIBLE);
                            rangeSeekbar1 =findViewById(R.id.rangeSeekbar11);
                            // A maximum of 95 gives 96 positions of 15 minutes each, covering
                            // 00:00 to 23:45; for example 95 maps to 95/4 = 23 hours and 95%4*15 =
                            // 45 minutes.
                            rangeSeekbar1.setMaxValue(95f);
                            TextView tvMin1 =findViewById(R.id.textMin11);
                            TextView tvMax1 = findViewById(R.id.textMax11);

                            // Called repeatedly while a thumb is dragged, so the two labels follow
                            // the thumbs live; nothing is reloaded until the final-value listener
                            // fires.
                            rangeSeekbar1.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
                                @Override
                                public void valueChanged(Number minValue, Number maxValue) {
                                    String[]  separated1 = "6:00".split(":");
                                    int min1 = Integer.parseInt(separated1[0]);
                                    int sec1 = Integer.parseInt(separated1[1]);
                                    String[]  separated = "23:49".split(":");
                                    int max1 = Integer.parseInt(separated[0]);
                                    int sec = Integer.parseInt(separated[1]);
                                    int minValueHr = Integer.parseInt(String.valueOf(minValue) ) / 60;// calculate hours
                                    int minValueP = Integer.parseInt(String.valueOf(minValue) ) % 60; //remainder of minutes
                                    // each seekbar step is a quarter of an hour
                                    hours = Integer.parseInt(String.valueOf(minValue)) / 4;// calculate hours
                                    // Parsing String.valueOf of the Number needs the seekbar to
                                    // report whole numbers; a text such as 26.0 would throw
                                    // NumberFormatException. Example: position 26 gives 26/4 = 6
                                    // hours and 26%4 = 2, times 15 = 30 minutes, shown as 06:30.
                                    minutes = Integer.parseInt(String.valueOf(minValue)) % 4 * 15;
                                    int maxValueHr = Integer.parseInt(String.valueOf(maxValue) ) / 60;// calculate hours
                                    int maxValueP = Integer.parseInt(String.valueOf(maxValue) ) % 60; //remainder of minutes
                                    // Same quarter-hour conversion for the right thumb: position
                                    // 80 gives 20 hours and 0 minutes, shown as 20:00.
                                    maxhours = Integer.parseInt(String.valueOf(maxValue) ) / 4;// calculate hours
                                    maxminutes = Integer.parseInt(String.valueOf(maxValue) ) % 4 * 15;

                                    // Pads single digits so labels always read HH:MM; hours 6
                                    // becomes 06, and minutes 0 becomes 00 while 15, 30 and 45
                                    // stay as they are.
                                    if (hours<10){
                                        hourss= "0"+hours;
                                    }else {
                                        hourss= String.valueOf(hours);
                                    }
                                    if (minutes<10){
                                        minutess= "0"+minutes;
                                    }else {
                                        minutess= String.valueOf(minutes);
                                    }

                                    if (maxhours<10){
                                        maxhourss= "0"+maxhours;
                                    }else {
                                        maxhourss= String.valueOf(maxhours);
                                    }
                                    if (maxminutes<10){
                                        maxminutess= "0"+maxminutes;
                                    }else {
                                        maxminutess= String.valueOf(maxminutes);
                                    }

                                    // Labels show start and end of the selected range, for example
                                    // 06:30 and 20:00.
                                    tvMin1.setText(String.valueOf(hourss+":"+minutess));
                                    tvMax1.setText(String.valueOf(maxhourss+":"+maxminutess));

                                }
                            });

                            // Fires once when a thumb is released; it empties the lists so the
                            // reload starts from nothing, launches LoadArchive1 and moves k into
                            // the range states.
                            rangeSeekbar1.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
                                @Override
                                public void finalValue(Number minValue, Number maxValue) {
                                    Log.d("CRS=>", minValue + " : " + maxValue);
                                    // markers, archiveList and polylines are emptied as lists
                                    // only; anything already on the map stays drawn until the map
                                    // is next cleared.
                                    markers.clear();
                                    archiveList.clear();
                                    polylines.clear();
                                    // execute returns at once and LoadArchive1 works
                                    // asynchronously, so the statements below run before its
                                    // results arrive.
                                    new LoadArchive1().execute();
                                    k=1;
                                    // Because k was just set to 1, this first branch runs: the
                                    // current animation stops, k becomes 22 and the play icon
                                    // shows, so the next play click starts a range run with
                                    // startAnimation3.
                                    if (k == 1) {
                                        Log.d("CRS1=>", minValue + " : " + maxValue);
                                        polylines.clear();
                                        animator.stopAnimation();
                                        k = 22;
                                        kk = 1;
                                        play.setBackgroundResource(R.drawable.ic_play1);
                                    } else if (k == 22) {
                                        Log.d("CRS2=>", minValue + " : " + maxValue);

                                        for(Polyline polyline : polylines)
                                        {
                                            polyline.remove();
                                        }
                                        polylines.clear();
                                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                        animator.startAnimation3(true);
                                        play.setBackgroundResource(R.drawable.ic_stop);
                                        k = 11;
                                        kk = 1;
                                    }else if (k == 11) {
                                        Log.d("CRS22=>", "");

                                        animator.stopAnimation();
                                        k = 222;
                                        play.setBackgroundResource(R.drawable.ic_play1);
                                    } else if (k == 222) {
                                        Log.d("CRS2=>", minValue + " : " + maxValue);
                                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                        animator.startAnimation33(true);
                                        play.setBackgroundResource(R.drawable.ic_stop);
                                        k = 11;
                                        kk = 1;
                                    }
                                }
                            });
                            // Only a route tap before any playback takes this path: it clears the
                            // static track lines, keeps the screen awake, starts a full run and
                            // marks state 1.
                            if (k == 0) {
                                for(Polyline polyline : polylines)
                                {
                                    polyline.remove();
                                }
                                polylines.clear();
                                // FLAG_KEEP_SCREEN_ON keeps the display from sleeping while this
                                // window shows, so a long replay is not interrupted by the screen
                                // timeout.
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                animator.startAnimation(true);
                                play.setBackgroundResource(R.drawable.ic_stop);
                                k = 1;
                            }
                        }
                    });
                    // The play button cycles k: 0 to 1 starts a full run, 1 to 2 pauses, 2 to 1
                    // resumes; 22 to 11 starts a range run, 11 to 222 pauses, 222 to 11 resumes.
                    play.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Clicks do nothing while noMarkers is non-zero.
                            if (noMarkers == 0) {
                                if (k == 0) {
                                    // The static segment lines are removed so only the animation's
                                    // own drawing is visible during the run.
                                    for(Polyline polyline : polylines)
                                    {
                                        polyline.remove();
                                    }
                                    polylines.clear();
                                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    animator.startAnimation(true);
                                    play.setBackgroundResource(R.drawable.ic_stop);
                                    k = 1;
                                } else if (k == 1) {
                                    // Pause of a full run; startAnimation2, not startAnimation, is
                                    // used to continue it from state 2.
                                    animator.stopAnimation();
                                    k = 2;
                                    play.setBackgroundResource(R.drawable.ic_play1);
                                } else if (k == 2) {
                                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    // Continues the paused full run and switches the icon back to
                                    // stop.
                                    animator.startAnimation2(true);
                                    play.setBackgroundResource(R.drawable.ic_stop);
                                    k = 1;
                                }else if (k == 22) {
                                    // State 22 is only reached from the range final-value
                                    // listener, so this branch starts playback of the newly
                                    // selected range.
                                    for(Polyline polyline : polylines)
                                    {
                                        polyline.remove();
                                    }
                                    polylines.clear();
                                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    animator.startAnimation3(true);
                                    play.setBackgroundResource(R.drawable.ic_stop);
                                    k = 11;
                                    kk = 1;
                                }else if (k == 11) {
                                    Log.d("CRS22=>", "");

                                    // Pause of a range run; state 222 makes the next click call
                                    // startAnimation33.
                                    animator.stopAnimation();
                                    k = 222;
                                    play.setBackgroundResource(R.drawable.ic_play1);
                                } else if (k == 222) {
                                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    // Continues a paused range run and returns to state 11.
                                    animator.startAnimation33(true);
                                    play.setBackgroundResource(R.drawable.ic_stop);
                                    k = 11;
                                    kk = 1;
                                }
                            }
                        }


                    });
                    // Each speed button calls its own interval method on animator, then colours
                    // itself with the highlight and the other three white, so the highlight always
                    // marks the last speed chosen.
                    x1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            animator.sppedInterval1();
                            x1.setTextColor(Color.parseColor("#7ac158"));
                            x2.setTextColor(Color.parseColor("#FFFFFF"));
                            x4.setTextColor(Color.parseColor("#FFFFFF"));
                            x8.setTextColor(Color.parseColor("#FFFFFF"));
                        }
                    });
                    x2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            animator.sppedInterval2();
                            x1.setTextColor(Color.parseColor("#FFFFFF"));
                            x2.setTextColor(Color.parseColor("#7ac158"));
                            x4.setTextColor(Color.parseColor("#FFFFFF"));
                            x8.setTextColor(Color.parseColor("#FFFFFF"));
                        }
                    });
                    x4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            animator.sppedInterval3();
                            x1.setTextColor(Color.parseColor("#FFFFFF"));
                            x2.setTextColor(Color.parseColor("#FFFFFF"));
                            x4.setTextColor(Color.parseColor("#7ac158"));
                            x8.setTextColor(Color.parseColor("#FFFFFF"));
                        }
                    });
                    x8.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            animator.sppedInterval4();
                            x1.setTextColor(Color.parseColor("#FFFFFF"));
                            x2.setTextColor(Color.parseColor("#FFFFFF"));
                            x4.setTextColor(Color.parseColor("#FFFFFF"));
                            x8.setTextColor(Color.parseColor("#7ac158"));
                        }
                    });


                    // Drawing happens only while noMarkers is 0; otherwise the else branch just
                    // clears the map.
                    if (noMarkers == 0) {
                        // Fresh lists per rebuild, so markers and route points from an earlier
                        // draw are not mixed in.
                        markers=new ArrayList<>();
                        latlog= new ArrayList<LatLng>();
                        // getMapAsync delivers the map later through the callback; if gMap is
                        // still null here, the drawing block below is skipped for this run and
                        // nothing is drawn.
                        if (gMap == null) {
                            @SuppressWarnings("ConstantConditions")
                            SupportMapFragment fragment = (SupportMapFragment)
                                    getSupportFragmentManager().findFragmentById(R.id.map_archive);
                            fragment.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap map) {
                                    gMap = map;
                                }
                            });
                        }

                        if (gMap != null) {
                            Log.e("markers",""+String.valueOf(markers));
                            // Map type and compass and zoom controls are set on every redraw.
                            gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                            gMap.getUiSettings().setCompassEnabled(true);
                            gMap.getUiSettings().setZoomControlsEnabled(true);

                            Log.e("Maps", "------EOC-------");
                            // Collects every archive position, not only the marked ones, so the
                            // final camera frames the whole track.
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            eventMarkerMap = new HashMap<>();
                            LatLng ne= null;
                            // minimum spacing in metres between markers (k) and between route points (c)
                            int k=300,c=30;
                            // With an empty archive nothing is drawn and the camera is not moved;
                            // this also avoids building bounds with no points, which
                            // LatLngBounds.Builder rejects. Inside this block k and c are local
                            // spacing values, separate from the playback field k.
                            if (archiveList.size() > 0) {
                                // Distance from the odometer readings of the last and first rows.
                                // Example: 1200 and 1350 give dis = 150, above 100, so marker
                                // spacing becomes 1000 m and route spacing 100 m instead of 300 m
                                // and 30 m.
                                int dis=	Integer.parseInt( archiveList.get(archiveList.size()-1).get("odometerKM"))-Integer.parseInt(archiveList.get(0).get("odometerKM")) ;
                                Log.i("distance",""+dis);
                                if (dis>100)
                                {
                                    k=1000;
                                    c=100;
                                }
                                // How many rows back the anchor row lies; ne is read from row
                                // i-depth, which is always the last row that passed the k-distance
                                // test, or row 0 if none has yet.
                                int depth=1;
                                for (int i = 0; i < archiveList.size(); i++) {
                                    // Integer.parseInt on statusCode, odometerKM and
                                    // satelliteCount throws NumberFormatException for non-integer
                                    // text, and speedKPH must parse as a double.
                                    InfoContents content= new InfoContents(archiveList.get(i).get("name"),
                                            archiveList.get(i).get("date"),
                                            Integer.parseInt( archiveList.get(i).get("statusCode")),
                                            Double.parseDouble(archiveList.get(i).get("speedKPH")),
                                            Integer.parseInt( archiveList.get(i).get("odometerKM")),
                                            Integer.parseInt( archiveList.get(i).get("satelliteCount"))
                                    );
                                    LatLng latLng = new LatLng(Double.parseDouble(archiveList.get(i).get("latitude")),
                                            Double.parseDouble(archiveList.get(i).get("longitude")));
                                    // Row 0 has no earlier row, so ne is only set from the second
                                    // row on.
                                    if(i>0){
                                        ne= new LatLng(Double.parseDouble(archiveList.get(i-depth).get("latitude")),
                                                Double.parseDouble(archiveList.get(i-depth).get("longitude")));
                                    }

                                    MarkerOptions markerOptions=	new MarkerOptions().position(latLng);
                                    // Every marker takes its title from the activity field name
                                    // and its snippet from the row's date.
                                    markerOptions.title(name).snippet(archiveList.get(i).get("date"));
                                    // Heading picks one of eight 45-degree sectors and thus the
                                    // icon suffix 0 to 7; speed then picks the family: 0 uses
                                    // status code (seven listed codes give _r, others _p), up to 5
                                    // gives _r, up to 60 _j, up to 120 _v, above that _g. Example:
                                    // heading 45 and speed 80 give pin_historique_v1.
                                    if (Double.parseDouble(archiveList.get(i).get("heading")) > 22 && Double.parseDouble(archiveList.get(i).get("heading"))< 68){
                                        if (content.getSpeed() == 0){
                                            if (content.getStat() ==61713 ||
                                                    content.getStat() ==61714|| content.getStat() ==62496
                                                    ||content.getStat() ==61968 ||content.getStat() ==62000
                                                    ||content.getStat() ==61971 ||content.getStat() ==62003){
                                                markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_r));

                                            }else {
                                                markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_p));
                                            }

                                        }else if (content.getSpeed()<=5){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_r));

                                        }else if (content.getSpeed()<=60){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_j1));

                                        }else if (content.getSpeed()<=120){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_v1));

                                        }else if (content.getSpeed()>120){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_g1));
                                        }
                                    }
                                    // Sector 2 includes both 68 and 112; example heading 90 at
                                    // speed 45 gives pin_historique_j2.
                                    if (Double.parseDouble(archiveList.get(i).get("heading")) >= 68 && Double.parseDouble(archiveList.get(i).get("heading"))<=112){
                                        if (content.getSpeed() == 0){
                                            if (content.getStat() ==61713 ||
                                                    content.getStat() ==61714|| content.getStat() ==62496
                                                    ||content.getStat() ==61968 ||content.getStat() ==62000
                                                    ||content.getStat() ==61971 ||content.getStat() ==62003){
                                                markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_r));

                                            }else {
                                                markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_p));
                                            }

                                        }else if (content.getSpeed()<=5){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_r));

                                        }else if (content.getSpeed()<=60){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_j2));

                                        }else if (content.getSpeed()<=120){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_v2));

                                        }else if (content.getSpeed()>120){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_g2));
                                        }
                                    }
                                    // Sector 3 covers above 112 up to and including 158.
                                    if (Double.parseDouble(archiveList.get(i).get("heading")) > 112 && Double.parseDouble(archiveList.get(i).get("heading"))<= 158){
                                        if (content.getSpeed() == 0){
                                            if (content.getStat() ==61713 ||
                                                    content.getStat() ==61714|| content.getStat() ==62496
                                                    ||content.getStat() ==61968 ||content.getStat() ==62000
                                                    ||content.getStat() ==61971 ||content.getStat() ==62003){
                                                markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_r));

                                            }else {
                                                markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_p));
                                            }

                                        }else if (content.getSpeed()<=5){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_r));

                                        }else if (content.getSpeed()<=60){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_j3));

                                        }else if (content.getSpeed()<=120){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_v3));

                                        }else if (content.getSpeed()>120){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_g3));
                                        }
                                    }
                                    // Sector 4 covers above 158 up to and including 202.
                                    if (Double.parseDouble(archiveList.get(i).get("heading")) > 158 && Double.parseDouble(archiveList.get(i).get("heading"))<= 202){
                                        if (content.getSpeed() == 0){
                                            if (content.getStat() ==61713 ||
                                                    content.getStat() ==61714|| content.getStat() ==62496
                                                    ||content.getStat() ==61968 ||content.getStat() ==62000
                                                    ||content.getStat() ==61971 ||content.getStat() ==62003){
                                                markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_r));

                                            }else {
                                                markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_p));
                                            }

                                        }else if (content.getSpeed()<=5){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_r));

                                        }else if (content.getSpeed()<=60){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_j4));

                                        }else if (content.getSpeed()<=120){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_v4));

                                        }else if (content.getSpeed()>120){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_g4));

                                        }
                                    }
                                    // Sector 5 covers above 202 up to and including 248.
                                    if (Double.parseDouble(archiveList.get(i).get("heading")) > 202 && Double.parseDouble(archiveList.get(i).get("heading"))<= 248){
                                        if (content.getSpeed() == 0){
                                            if (content.getStat() ==61713 ||
                                                    content.getStat() ==61714|| content.getStat() ==62496
                                                    ||content.getStat() ==61968 ||content.getStat() ==62000
                                                    ||content.getStat() ==61971 ||content.getStat() ==62003){
                                                markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_r));

                                            }else {
                                                markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_p));
                                            }

                                        }else if (content.getSpeed()<=5){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_r));

                                        }else if (content.getSpeed()<=60){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_j5));

                                        }else if (content.getSpeed()<=120){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_v5));

                                        }else if (content.getSpeed()>120){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_g5));

                                        }
                                    }
                                    // Sector 6 excludes both 248 and 292, which belong to sectors
                                    // 5 and 7.
                                    if (Double.parseDouble(archiveList.get(i).get("heading")) > 248 && Double.parseDouble(archiveList.get(i).get("heading"))< 292){
                                        if (content.getSpeed() == 0){
                                            if (content.getStat() ==61713 ||
                                                    content.getStat() ==61714|| content.getStat() ==62496
                                                    ||content.getStat() ==61968 ||content.getStat() ==62000
                                                    ||content.getStat() ==61971 ||content.getStat() ==62003){
                                                markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_r));

                                            }else {
                                                markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_p));
                                            }

                                        }else if (content.getSpeed()<=5){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_r));

                                        }else if (content.getSpeed()<=60){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_j6));

                                        }else if (content.getSpeed()<=120){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_v6));

                                        }else if (content.getSpeed()>120){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_g6));

                                        }
                                    }
                                    // Sector 7 covers 292 to 338 inclusive.
                                    if (Double.parseDouble(archiveList.get(i).get("heading")) >= 292 && Double.parseDouble(archiveList.get(i).get("heading"))<= 338){
                                        if (content.getSpeed() == 0){
                                            if (content.getStat() ==61713 ||
                                                    content.getStat() ==61714|| content.getStat() ==62496
                                                    ||content.getStat() ==61968 ||content.getStat() ==62000
                                                    ||content.getStat() ==61971 ||content.getStat() ==62003){
                                                markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_r));

                                            }else {
                                                markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_p));
                                            }

                                        }else if (content.getSpeed()<= 5){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_r));

                                        }else if (content.getSpeed()<=60){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_j7));

                                        }else if (content.getSpeed()<=120){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_v7));

                                        }else if (content.getSpeed()> 120){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_g7));

                                        }
                                    }
                                    // && binds tighter than ||, so this is two ranges, above 338
                                    // to 360 and 0 to 22, joined into sector 0. A heading outside
                                    // 0 to 360 matches no sector and the marker keeps the default
                                    // icon.
                                    if(Double.parseDouble(archiveList.get(i).get("heading")) > 338 && Double.parseDouble(archiveList.get(i).get("heading"))<= 360 ||
                                            Double.parseDouble(archiveList.get(i).get("heading"))>= 0 && Double.parseDouble(archiveList.get(i).get("heading"))<= 22 ){
                                        if (content.getSpeed() == 0){
                                            if (content.getStat() ==61713 ||
                                                    content.getStat() ==61714|| content.getStat() ==62496
                                                    ||content.getStat() ==61968 ||content.getStat() ==62000
                                                    ||content.getStat() ==61971 ||content.getStat() ==62003){
                                                markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_r));

                                            }else {
                                                markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_p));
                                            }

                                        }else if (content.getSpeed()<=5){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_r));

                                        }else if (content.getSpeed()<=60){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_j0));

                                        }else if (content.getSpeed()<=120){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_v0));

                                        }else if (content.getSpeed()>120){
                                            markerOptions.icon(vectorToBitmap(R.drawable.pin_historique_g0));

                                        }
                                    }


                                    // The first row always gets a marker and a route point, so the
                                    // track and playback have a start.
                                    if (i==0){
                                        Marker marker=	gMap.addMarker(markerOptions);

                                        // Records which InfoContents belongs to this marker.
                                        eventMarkerMap.put(marker,content);
                                        MyInfoWindowAdapter myInfoWindowAdapter = new MyInfoWindowAdapter();
                                        gMap.setInfoWindowAdapter(myInfoWindowAdapter);
                                        markers.add(marker);
                                        latlog.add(latLng);
                                    }
                                    // Each later row is measured against the anchor row ne using
                                    // Location.distanceTo, which returns metres.
                                    if(i>0) {
                                        Location loc1 = convertLatLngToLocation(ne);
                                        Location loc2 = convertLatLngToLocation(latLng);
                                        int flg=0;
                                        // Farther than k from the anchor: add a marker and make
                                        // this row the new anchor by resetting depth to 1.
                                        if (loc1.distanceTo(loc2) > k ){
                                            Marker marker=	gMap.addMarker(markerOptions);
                                            eventMarkerMap.put(marker,content);
                                            MyInfoWindowAdapter myInfoWindowAdapter = new MyInfoWindowAdapter();
                                            gMap.setInfoWindowAdapter(myInfoWindowAdapter);
                                            markers.add(marker);
                                            flg=1;
                                            depth=1;
                                        }else{ depth++;  }
                                        // Farther than c adds a route point, and a marker too if
                                        // the k test did not already add one, so a row gets at
                                        // most one marker here. Example with k=300, c=30 and a row
                                        // 100 m from the anchor: no k marker, but a route point
                                        // and a marker from this test, while the anchor stays put.
                                        if (loc1.distanceTo(loc2) > c){
                                            latlog.add(latLng);
                                            if (flg==0) {

                                                Marker marker = gMap.addMarker(markerOptions);
                                                eventMarkerMap.put(marker, content);
                                                MyInfoWindowAdapter myInfoWindowAdapter = new MyInfoWindowAdapter();
                                                gMap.setInfoWindowAdapter(myInfoWindowAdapter);
                                                markers.add(marker);
                                            }
                                        }
                                    }
                                    // The last row always gets a marker and a route point, so the
                                    // track and playback have an end.
                                    if (i== (archiveList.size()-1)){
                                        Marker marker=	gMap.addMarker(markerOptions);
                                        eventMarkerMap.put(marker,content);
                                        MyInfoWindowAdapter myInfoWindowAdapter = new MyInfoWindowAdapter();
                                        gMap.setInfoWindowAdapter(myInfoWindowAdapter);
                                        markers.add(marker);
                                        latlog.add(latLng);
                                    }
                                    // Lines join every pair of consecutive rows with no spacing
                                    // filter; n rows give n-1 segments, for example 5 rows give 4.
                                    if (i < archiveList.size()-1) {
                                        LatLng latLngg= new LatLng(Double.parseDouble(archiveList.get(i+1).get("latitude")),
                                                Double.parseDouble(archiveList.get(i+1).get("longitude")));
                                        Polyline polyline = gMap.addPolyline(new PolylineOptions()
                                                .add(latLng,latLngg )
                                                .width(2)
                                                .color(Color.BLUE)
                                                .geodesic(true));
                                        polylines.add(polyline);
                                    }

                                    builder.include(latLng);

                                }
                                // Fits the camera to all collected points with 50 pixels of
                                // padding around the edges.
                                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
                                gMap.animateCamera(cu);

                            }
                        }
                    } else {
                        // With noMarkers non-zero the map is only fetched if needed, then cleared
                        // and reset; no markers or lines are drawn, and none are left to replay.
                        markers = new ArrayList<>();
                        if (gMap == null) {
                            @SuppressWarnings("ConstantConditions")
                            SupportMapFragment fragment = (SupportMapFragment)
                                    getSupportFragmentManager().findFragmentById(R.id.map_archive);
                            fragment.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap map) {
                                    gMap = map;
                                }
                            });
                        }

                        if (gMap != null) {
                            gMap.clear();
                            gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            gMap.getUiSettings().setCompassEnabled(true);
                        }
                    }

                    // dialog must already exist, having been created before the task ran; it is
                    // set to full progress and dismissed once the map work ends.
                    dialog.setProgress(100);
                    dialog.dismiss();
                }
            });

            // Calls the AsyncTask base method after the rebuild has run.
            super.onPostExecute(file_url);
        }
    }

	//reload archive

/*
 * Replays an archived vehicle trip on a Google map and wires up the controls that play it back.
 * When the background task finishes, its post-execute step resets the playback state and attaches
 * the route, play and speed controls to the shared animator. If noMarkers is 0 and the map is
 * already available, it also turns each archiveList record into a marker whose icon depends on
 * heading and speed. It then adds thinned route points, draws a blue segment to the next record
 * and fits the camera to every position. Field k carries the playback state from one click to the
 * next. The polylines list keeps the drawn segments so that playback can remove them before it
 * starts.
 */
    /*
     * Shows the archived route: sets up the play, speed and route controls,
     * places markers and polylines on the map and moves the camera to fit the route.
     */
	class ReLoadArchive1 extends AsyncTask<String, String, String>{



		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// Reset first so a previous empty result does not carry over into this run.
			noMarkers = 0;

			Date currentTime = Calendar.getInstance().getTime();
			System.out.println("Current time => " + currentTime);
			// converti le format de la date d'aujourd'hui
			SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
			// Uses the dd-MM-yyyy pattern so today's date has the same day-month-year order as the
			// custom window built below.
			String wDay = df.format(currentTime);

			if (d == 1) {

				// Seconds are always fixed at 59, e.g. hourss "08" and minutess "30" end the
				// string with "08:30:59".
				dateD = startDay + "-" + startMonth + "-" + startYear + " " + hourss
				+ ":" + minutess + ":59";
				dateF = endDay + "-" + endMonth + "-" + endYear + " " + maxhourss
				+ ":" + maxminutess + ":59";

			} else {

				// Both ends share today's date, so only the times bound the window.
				dateD = wDay + " " + hourss + ":" + minutess + ":59";
				dateF = wDay + " " + maxhourss + ":" + maxminutess + ":59";

			}
			// Building Parameters
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			params1.add(new BasicNameValuePair("CID", cid));
			params1.add(new BasicNameValuePair("accountID", accountID));
			params1.add(new BasicNameValuePair("dateDebut", dateD));
			params1.add(new BasicNameValuePair("dateFin", dateF));
			params1.add(new BasicNameValuePair("minSecondsBetweenEvents", "25"));
			params1.add(new BasicNameValuePair("firebase_id_token", token));
			params1.add(new BasicNameValuePair("app_version", app_version));
			// These log dateDebut and datearrivee, not the dateD and dateF values actually sent.
			Log.e("dateDebutt", "" + dateDebut);
			Log.e("dateFinn", "" + datearrivee);

			//get the server name to connect to according to the type
			session.getServerName();
			// The host prefix comes from serverType, so it must be set before the task runs.
			String urlServeur ="https://"+ serverType +"-app.welrorex.com/welrorexMobile/get_archive_car.php";

			// getting JSON string from URL
		
			JSONObject json = jParser.makeHttpRequest(urlServeur, "GET", params1);

			// Check your log cat for JSON reponse
			Log.i("the request reload", "" + json);
		

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt("success");

				// Any success value other than 1 counts as no data; a missing success key throws
				// JSONException and leaves noMarkers at 0.
				if (success == 1) {
					// archives found
					archives = json.getJSONArray("archive");

					// looping through all archives
					for (int i = 0; i < archives.length(); i++) {
						
						// Percent of rows done before this one: with 4 rows, i = 0..3 gives 0, 25,
						// 50, 75; the float cast stops integer division from always giving 0.
						float r = ( i / (float) archives.length()) * 100;
						
						// Sent as a string because the task's progress type is String.
						publishProgress("" + (int) r);
												

						JSONObject c = archives
								.getJSONObject(i);
						// Storing each json item in variable
						latitude = c.getString("latitude");
						longitude = c.getString("longitude");
						date = c.getString("date");
						speedKPH = c.getDouble("speedKPH");
						odometerKM = c.getInt("odometerKM");
						satelliteCount = c.getInt("satelliteCount");
						statuscode = c.getInt("statusCode");
						heading = c.getDouble("heading");
						String timestamp = c.getString("timestamp");

						// "0" marks a point with no timestamp, so a single space is stored in its
						// place.
						if (timestamp.equals("0")) {
							Log.e(" timestamp0 ", "" + " ");
							timestamp = " ";
						} else {
							// Seconds become milliseconds before formatting, e.g. 1500 becomes
							// 1500000.
							long timestamp1 = Long.parseLong(timestamp) * 1000;
							timestamp = getDate(timestamp1);
							Log.e(" timestamp1 ", "" + timestamp);
						}

						// HashMap for each archive
						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						map.put("latitude", latitude);
						map.put("longitude", longitude);
						// The date key gets the formatted timestamp, not the raw date field read
						// above.
						map.put("date", timestamp);
						map.put("speedKPH", Double.toString(speedKPH));
						map.put("odometerKM",Integer.toString(odometerKM));
						map.put("satelliteCount", Integer.toString(satelliteCount));
						map.put("statusCode", Integer.toString(statuscode));
						map.put("heading",Double.toString(heading));

						// adding HashList to ArrayList
						archiveList.add(map);
					}
					
					// Sets the dialog to full once every row is parsed, because the last value
					// published inside the loop stays below 100.
					dialog.setMax(100);
					dialog.setProgress(100);
				}

				else {

					// no archive found

					Log.e("message", "rien");
					noMarkers = 1;

				}
			} catch (JSONException e) {
				// A malformed row ends the loop here; rows already added stay in archiveList.
				e.printStackTrace();
			}

			return null;

		}




        /**
         * Called on the main thread once the background work is done, so the Runnable below runs
         * straight away. All of its work touches views or the map, which must happen on that
         * thread.
         */
        @Override
        protected void onPostExecute(String res1) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Starting from 0 means the first tap on play or route always begins a fresh
                    // playback instead of resuming a state left by an earlier load.
                    k = 0;
                    kk = 0;
                    // Removes everything drawn by a previous load, so a reload never stacks two
                    // routes on the map.
                    gMap.clear();
                    // The controls start hidden and the route button visible, so the user must tap
                    // route before pause or speed changes are reachable.
                    mainLayout.setVisibility(View.GONE);
                    mainLayout.animate()
                            .alpha(0.0f)
                            .setDuration(200);
                    route.animate()
                            .alpha(1.0f)
                            .setDuration(200);
                    route.setVisibility(View.VISIBLE);
                    line1.setVisibility(View.GONE);
                    // Reveals the controls and hides this button. It starts playback only when k
                    // is still 0, so later taps never restart a running or paused animation.
                    route.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mainLayout.setVisibility(View.VISIBLE);
                            mainLayout.animate()
                                    .alpha(1.0f)
                                    .setDuration(200);
                            route.animate()
                                    .alpha(0.0f)
                                    .setDuration(200);
                            route.setVisibility(View.GONE);
                            line1.setVisibility(View.VISIBLE);
                            if (k == 0) {
                                // The static segments are removed from the map and the list is
                                // emptied before the animation starts, so the replay does not draw
                                // over the full route.
                                for (Polyline line : polylines) { //clear polyline
                                    line.remove();
                                }
                                polylines.clear();
                                // Keeps the display on while the animation runs.
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                animator.startAnimation(true);
                                play.setBackgroundResource(R.drawable.ic_stop);

                                // Setting k to 1 makes the next play tap pause the animation
                                // rather than start it again.
                                k = 1;
                            }
                        }
                    });
                    // Ignored unless noMarkers is 0. Example trace: k 0 → tap starts and sets 1 →
                    // tap stops and sets 2 → tap calls startAnimation2 and sets 1 again, with
                    // pause and resume alternating from then on.
                    play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (noMarkers == 0) {

                                // A fresh start: it clears the segments and calls
                                // startAnimation(true), the same steps as route's first tap.
                                if (k == 0) {

                                    for (Polyline line : polylines) { //clear polyline
                                        line.remove();
                                    }
                                    polylines.clear();
                                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    animator.startAnimation(true);
                                    play.setBackgroundResource(R.drawable.ic_stop);
                                    k = 1;
                                }

                                else if (k == 1) {
                                    // The pause keeps the segments already cleared. k becomes 2,
                                    // so the next tap goes through startAnimation2 instead of
                                    // clearing and starting over.
                                    animator.stopAnimation();
                                    k = 2;
                                    play.setBackgroundResource(R.drawable.ic_play1);
                                } else if (k == 2) {

                                    // Resumes from the pause. The icon returns to stop and k to 1,
                                    // so pause and resume keep alternating.
                                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    animator.startAnimation2(true);
                                    play.setBackgroundResource(R.drawable.ic_stop);
                                    k = 1;
                                }

                                else if (k == 22) {

                                    // Entry to the second cycle, taken only when k holds 22 at tap
                                    // time. It clears the segments like a fresh start but calls
                                    // startAnimation3.
                                    for (Polyline line : polylines) { //clear polyline
                                        line.remove();
                                    }
                                    polylines.clear();
                                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    animator.startAnimation3(true);

                                    play.setBackgroundResource(R.drawable.ic_stop);
                                    // The second cycle then moves 11 → 222 → 11, using its own
                                    // stop and resume calls, and never returns to states 0, 1 or 2
                                    // from here.
                                    k = 11;
                                    kk = 1;
                                } else if (k == 11) {
                                    Log.d("CRS22=>", "");
                                    animator.stopAnimation();
                                    // k 222 makes the next tap resume through startAnimation33.
                                    k = 222;
                                    play.setBackgroundResource(R.drawable.ic_play1);
                                } else if (k == 222) {
                                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    // Resumes the second cycle and sets k back to 11, so its pause
                                    // and resume alternate just like the first cycle.
                                    animator.startAnimation33(true);
                                    play.setBackgroundResource(R.drawable.ic_stop);
                                    k = 11;
                                    kk = 1;
                                }
                            }
                        }
                    });
                    // Each speed button calls its own animator method and paints itself #7ac158
                    // and the other three white, so exactly one speed looks selected after any
                    // tap.
                    x1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            animator.sppedInterval1();
                            x1.setTextColor(Color.parseColor("#7ac158"));
                            x2.setTextColor(Color.parseColor("#FFFFFF"));
                            x4.setTextColor(Color.parseColor("#FFFFFF"));
                            x8.setTextColor(Color.parseColor("#FFFFFF"));
                        }
                    });
                    // Same pattern as x1, using sppedInterval2 and highlighting only x2.
                    x2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            animator.sppedInterval2();
                            x1.setTextColor(Color.parseColor("#FFFFFF"));
                            x2.setTextColor(Color.parseColor("#7ac158"));
                            x4.setTextColor(Color.parseColor("#FFFFFF"));
                            x8.setTextColor(Color.parseColor("#FFFFFF"));
                        }
                    });
                    // Same pattern as x1, using sppedInterval3 and highlighting only x4.
                    x4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            animator.sppedInterval3();
                            x1.setTextColor(Color.parseColor("#FFFFFF"));
                            x2.setTextColor(Color.parseColor("#FFFFFF"));
                            x4.setTextColor(Color.parseColor("#7ac158"));
                            x8.setTextColor(Color.parseColor("#FFFFFF"));
                        }
                    });
                    // Same pattern as x1, using sppedInterval4 and highlighting only x8.
                    x8.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            animator.sppedInterval4();
                            x1.setTextColor(Color.parseColor("#FFFFFF"));
                            x2.setTextColor(Color.parseColor("#FFFFFF"));
                            x4.setTextColor(Color.parseColor("#FFFFFF"));
                            x8.setTextColor(Color.parseColor("#7ac158"));
                        }
                    });
                    // Route drawing happens only in this branch. The else branch just clears the
                    // map.
                    if (noMarkers == 0) {
                        // New lists on each load. The old markers were already removed from the
                        // map by gMap.clear above.
                        markers = new ArrayList<>();
                        latlog = new ArrayList<>();
                        SupportMapFragment mapFragment;
                        // If the map has not been obtained yet, it is requested here. The callback
                        // only stores it, so this pass skips drawing and a later load does the
                        // drawing.
                        if (gMap == null) {
                            mapFragment = (SupportMapFragment) getSupportFragmentManager()
                                    .findFragmentById(R.id.map_archive);
                            mapFragment.getMapAsync(new OnMapReadyCallback() {

                                @Override
                                public void onMapReady(GoogleMap googleMap) {
                                    gMap = googleMap;
                                }
                            });
                        }
                        if (gMap != null) {

                            Log.e("markers", "" + markers);
                            gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            gMap.getUiSettings().setCompassEnabled(true);
                            gMap.getUiSettings().setZoomControlsEnabled(true);
                            // Margin kept between the route's bounding box and the map edges when
                            // the camera fits the trip.
                            int padding = 50; // offset from edges of the map in pixels
                            Log.e("Maps", "------EOC-------");
                            LatLng speedPos, previousPos = null;
                            // Every record's position goes into these bounds, not only the marked
                            // ones, so the camera frames the whole trip.
                            LatLngBounds.Builder b1 = new LatLngBounds.Builder();
                            // A new map on each draw, holding only the markers added in this pass.
                            eventMarkerMap = new HashMap<>();
                            // minimum gap in metres for a new marker, and for a new route point
                            int distance = 300, plistDistance = 30;

                            // With no records nothing is drawn and the camera is not moved. This
                            // guard also keeps b1.build from running with no points.
                            if (archiveList.size() > 0) {

                                int count = archiveList.size() - 1;
                                // Distance covered is the last record's odometerKM minus the first
                                // one's. Example: 1200 and 1350 give 150, which is above 100, so
                                // the marker gap becomes 1000 m and the route-point gap 100 m,
                                // making long trips sparser.
                                int travelled = Integer.parseInt(archiveList.get(count).get("odometerKM")) - Integer.parseInt(archiveList.get(0).get("odometerKM"));
                                Log.i("distance", "" + travelled);
                                if (travelled > 100) {
                                    distance = 1000;
                                    plistDistance = 100;
                                }
                                // How far back previousPos looks. Because it resets only when a
                                // marker passes the large gap, previousPos stays on the last
                                // record that did so, or on record 0.
                                int index = 1;
                                for (int i = 0; i < archiveList.size(); i++) {

                                    // Parses one record into InfoContents. Its speed and status
                                    // choose the icon below, and it is stored with each marker
                                    // added for this record.
                                    InfoContents contents = new InfoContents(archiveList.get(i).get("name"),
                                            (archiveList.get(i).get("date")),
                                            Integer.parseInt(archiveList.get(i).get("statusCode")),
                                            Double.parseDouble(archiveList.get(i).get("speedKPH")),
                                            Integer.parseInt(archiveList.get(i).get("odometerKM")),
                                            Integer.parseInt(archiveList.get(i).get("satelliteCount")));
                                    speedPos = new LatLng(Double.parseDouble(archiveList.get(i).get("latitude")),
                                            Double.parseDouble(archiveList.get(i).get("longitude")));
                                    // Record 0 has no predecessor, so previousPos is only set from
                                    // i = 1 onwards.
                                    if (i > 0) {
                                        previousPos = new LatLng(Double.parseDouble(archiveList.get(i - index).get("latitude")),
                                                Double.parseDouble(archiveList.get(i - index).get("longitude")));
                                    }

                                    // One options object per record, reused by every addMarker
                                    // call below, so all markers for this record look the same.
                                    MarkerOptions marker2 = new MarkerOptions().position(speedPos).title(name)
                                            .snippet((archiveList.get(i).get("date")));
                                    // Heading picks one of eight 45-degree sectors, and speed
                                    // picks the colour family. Stopped records get r or p
                                    // depending on status, up to 5 gets r, up to 60 gets j, up to
                                    // 120 gets v, and above 120 gets g. This sector is above 22
                                    // and below 68, suffix 1. Example: heading 45 and speed 80
                                    // give pin_historique_v1.
                                    if (Double.parseDouble(archiveList.get(i).get("heading")) > 22.0 && Double.parseDouble(archiveList.get(i).get("heading")) < 68.0) {

                                        // A speed of exactly 0 is split by status. The listed
                                        // status codes get the r icon and any other status gets p.
                                        if (contents.getSpeed() == 0.0) {

                                            if (contents.getStat() == 61713 || contents.getStat() == 61714
                                                    || contents.getStat() == 62496 || contents.getStat() == 61968 || contents.getStat() == 62000 || contents.getStat() == 61971 || contents.getStat() == 62003) {
                                                marker2.icon(vectorToBitmap(R.drawable.pin_historique_r));

                                            } else {
                                                marker2.icon(vectorToBitmap(R.drawable.pin_historique_p));
                                            }
                                        } else if (contents.getSpeed() <= 5.0) {
                                            // A slow speed above 0 up to 5 shares the r icon with
                                            // the listed stopped statuses, whatever the status.
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_r));
                                        } else if (contents.getSpeed() <= 60.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_j1));
                                        } else if (contents.getSpeed() <= 120.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_v1));
                                        } else if (contents.getSpeed() > 120.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_g1));
                                        }
                                    }
                                    // 68 to 112 inclusive, suffix 2. A heading of exactly 68 lands
                                    // here and not in the previous sector, because that one
                                    // excludes 68.
                                    if (Double.parseDouble(archiveList.get(i).get("heading")) >= 68.0 && Double.parseDouble(archiveList.get(i).get("heading")) <= 112.0) {
                                        if (contents.getSpeed() == 0.0) {
                                            if (contents.getStat() == 61713 || contents.getStat() == 61714
                                                    || contents.getStat() == 62496 || contents.getStat() == 61968 || contents.getStat() == 62000 || contents.getStat() == 61971 || contents.getStat() == 62003) {
                                                marker2.icon(vectorToBitmap(R.drawable.pin_historique_r));

                                            } else {
                                                marker2.icon(vectorToBitmap(R.drawable.pin_historique_p));
                                            }
                                        } else if (contents.getSpeed() <= 5.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_r));
                                        } else if (contents.getSpeed() <= 60.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_j2));
                                        } else if (contents.getSpeed() <= 120.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_v2));
                                        } else if (contents.getSpeed() > 120.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_g2));
                                        }

                                    }
                                    // Above 112 up to 158, suffix 3. Example: heading 135 and
                                    // speed 40 give pin_historique_j3.
                                    if (Double.parseDouble(archiveList.get(i).get("heading")) > 112.0 && Double.parseDouble(archiveList.get(i).get("heading")) <= 158.0) {
                                        if (contents.getSpeed() == 0.0) {
                                            if (contents.getStat() == 61713 || contents.getStat() == 61714
                                                    || contents.getStat() == 62496 || contents.getStat() == 61968 || contents.getStat() == 62000 || contents.getStat() == 61971 || contents.getStat() == 62003) {
                                                marker2.icon(vectorToBitmap(R.drawable.pin_historique_r));

                                            } else {
                                                marker2.icon(vectorToBitmap(R.drawable.pin_historique_p));
                                            }
                                        } else if (contents.getSpeed() <= 5.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_r));
                                        } else if (contents.getSpeed() <= 60.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_j3));
                                        } else if (contents.getSpeed() <= 120.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_v3));
                                        } else if (contents.getSpeed() > 120.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_g3));
                                        }

                                    }
                                    // Above 158 up to 202, suffix 4, so a heading of 180 uses the
                                    // 4 icons.
                                    if (Double.parseDouble(archiveList.get(i).get("heading")) > 158.0 && Double.parseDouble(archiveList.get(i).get("heading")) <= 202.0) {
                                        if (contents.getSpeed() == 0.0) {
                                            if (contents.getStat() == 61713 || contents.getStat() == 61714
                                                    || contents.getStat() == 62496 || contents.getStat() == 61968 || contents.getStat() == 62000
                                                    || contents.getStat() == 61971 || contents.getStat() == 62003) {
                                                marker2.icon(vectorToBitmap(R.drawable.pin_historique_r));

                                            } else {
                                                marker2.icon(vectorToBitmap(R.drawable.pin_historique_p));
                                            }
                                        } else if (contents.getSpeed() <= 5.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_r));
                                        } else if (contents.getSpeed() <= 60.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_j4));
                                        } else if (contents.getSpeed() <= 120.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_v4));
                                        } else if (contents.getSpeed() > 120.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_g4));
                                        }

                                    }
                                    // Above 202 up to 248, suffix 5.
                                    if (Double.parseDouble(archiveList.get(i).get("heading")) > 202.0 && Double.parseDouble(archiveList.get(i).get("heading")) <= 248.0) {
                                        if (contents.getSpeed() == 0.0) {
                                            if (contents.getStat() == 61713 || contents.getStat() == 61714
                                                    || contents.getStat() == 62496 || contents.getStat() == 61968 || contents.getStat() == 62000 || contents.getStat() == 61971 || contents.getStat() == 62003) {
                                                marker2.icon(vectorToBitmap(R.drawable.pin_historique_r));

                                            } else {
                                                marker2.icon(vectorToBitmap(R.drawable.pin_historique_p));
                                            }
                                        } else if (contents.getSpeed() <= 5.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_r));
                                        } else if (contents.getSpeed() <= 60.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_j5));
                                        } else if (contents.getSpeed() <= 120.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_v5));
                                        } else if (contents.getSpeed() > 120.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_g5));
                                        }

                                    }
                                    // Above 248 and below 292, suffix 6. Both ends are excluded,
                                    // so 292 falls to the next sector.
                                    if (Double.parseDouble(archiveList.get(i).get("heading")) > 248.0 && Double.parseDouble(archiveList.get(i).get("heading")) < 292.0) {

                                        if (contents.getSpeed() == 0.0) {
                                            if (contents.getStat() == 61713 || contents.getStat() == 61714
                                                    || contents.getStat() == 62496 || contents.getStat() == 61968 || contents.getStat() == 62000 || contents.getStat() == 61971 || contents.getStat() == 62003) {
                                                marker2.icon(vectorToBitmap(R.drawable.pin_historique_r));

                                            } else {
                                                marker2.icon(vectorToBitmap(R.drawable.pin_historique_p));
                                            }
                                        } else if (contents.getSpeed() <= 5.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_r));
                                        } else if (contents.getSpeed() <= 60.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_j6));
                                        } else if (contents.getSpeed() <= 120.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_v6));
                                        } else if (contents.getSpeed() > 120.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_g6));
                                        }
                                    }
                                    // 292 to 338 inclusive, suffix 7.
                                    if (Double.parseDouble(archiveList.get(i).get("heading")) >= 292.0 && Double.parseDouble(archiveList.get(i).get("heading")) <= 338.0) {
                                        if (contents.getSpeed() == 0.0) {

                                            if (contents.getStat() == 61713 || contents.getStat() == 61714
                                                    || contents.getStat() == 62496 || contents.getStat() == 61968 || contents.getStat() == 62000 || contents.getStat() == 61971 || contents.getStat() == 62003) {
                                                marker2.icon(vectorToBitmap(R.drawable.pin_historique_r));

                                            } else {
                                                marker2.icon(vectorToBitmap(R.drawable.pin_historique_p));
                                            }
                                        } else if (contents.getSpeed() <= 5.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_r));
                                        } else if (contents.getSpeed() <= 60.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_j7));
                                        } else if (contents.getSpeed() <= 120.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_v7));
                                        } else if (contents.getSpeed() > 120.0) {

                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_g7));
                                        }
                                    }

                                    // Wraps past north. Above 338 up to 360, or 0 up to 22, gives
                                    // suffix 0. The && pairs bind before ||, so the two ranges are
                                    // tested as intended. A heading outside 0 to 360 matches no
                                    // sector and keeps the default marker icon.
                                    if (Double.parseDouble(archiveList.get(i).get("heading")) > 338.0 && Double.parseDouble(archiveList.get(i).get("heading")) <= 360.0
                                            || (Double.parseDouble(archiveList.get(i).get("heading")) >= 0.0 && Double.parseDouble(archiveList.get(i).get("heading")) <= 22.0)) {
                                        if (contents.getSpeed() == 0.0) {
                                            if (contents.getStat() == 61713 || contents.getStat() == 61714
                                                    || contents.getStat() == 62496 || contents.getStat() == 61968 || contents.getStat() == 62000 || contents.getStat() == 61971 || contents.getStat() == 62003) {
                                                marker2.icon(vectorToBitmap(R.drawable.pin_historique_r));

                                            } else {
                                                marker2.icon(vectorToBitmap(R.drawable.pin_historique_p));
                                            }
                                        } else if (contents.getSpeed() <= 5.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_r));
                                        } else if (contents.getSpeed() <= 60.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_j0));
                                        } else if (contents.getSpeed() <= 120.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_v0));
                                        } else if (contents.getSpeed() > 120.0) {
                                            marker2.icon(vectorToBitmap(R.drawable.pin_historique_g0));
                                        }
                                    }
                                    // The first record always gets a marker and a route point,
                                    // whatever the distance.
                                    if (i == 0) {

                                        final Marker mMarker = gMap.addMarker(marker2);
                                        eventMarkerMap.put(mMarker, contents);
                                        // The same adapter type is set again for each marker. The
                                        // map keeps only the last one set, which applies to all
                                        // markers.
                                        gMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
                                        markers.add(mMarker);
                                        latlog.add(speedPos);
                                    }
                                    if (i > 0) {
                                        // Distances are measured between previousPos and this
                                        // record, using Location.distanceTo in metres.
                                        Location a = convertLatLngToLocation(previousPos);
                                        Location b = convertLatLngToLocation(speedPos);
                                        boolean flag = false;
                                        // Example with gaps 300/30: record 1 is 50 m from record
                                        // 0, so index becomes 2 and a route point and marker are
                                        // added. Record 2 is 350 m from record 0, so it passes
                                        // here, gets a marker and index resets to 1.
                                        if (a.distanceTo(b) > distance) {
                                            flag = true;
                                            final Marker m = gMap.addMarker(marker2);
                                            eventMarkerMap.put(m, contents);
                                            gMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
                                            markers.add(m);
                                            index = 1;
                                        } else {
                                            // No large gap, so the anchor stays put. The next
                                            // record is compared against the same earlier record,
                                            // not its direct neighbour.
                                            index++;
                                        }

                                        // Any gap over the route-point threshold adds a route
                                        // point. It also adds a marker unless the large-gap check
                                        // just added one, so markers also appear at these smaller
                                        // gaps.
                                        if (a.distanceTo(b) > plistDistance) {
                                            latlog.add(speedPos);
                                            if (!flag) {
                                                final Marker m = gMap.addMarker(marker2);
                                                eventMarkerMap.put(m, contents);
                                                gMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
                                                markers.add(m);
                                            }
                                        }
                                    }
                                    // The last record always gets a marker and a route point. This
                                    // comes on top of any the gap checks just added for it, so it
                                    // can receive two markers at one spot.
                                    if (i == archiveList.size() - 1) {
                                        final Marker mMarker = gMap.addMarker(marker2);
                                        eventMarkerMap.put(mMarker, contents);
                                        gMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
                                        markers.add(mMarker);
                                        latlog.add(speedPos);
                                    }

                                    // Segments are not thinned. Every consecutive pair of records
                                    // is joined, so n record rows give n − 1 polylines.
                                    if (i < archiveList.size() - 1) {
                                        int n = i + 1;
                                        LatLng wayPoint2 = new LatLng(Double.parseDouble(archiveList.get(n).get("latitude")),
                                                Double.parseDouble(archiveList.get(n).get("longitude")));

                                        polylines.add(gMap.addPolyline(new PolylineOptions()
                                                .add(speedPos, wayPoint2)
                                                .width(2).color(Color.BLUE)
                                                .geodesic(true)));
                                    }
                                    b1.include(speedPos);
                                }
                                // Fits the camera to all positions in b1, keeping the 50 px
                                // margin.
                                CameraUpdate cu1 = CameraUpdateFactory.newLatLngBounds(b1.build(), padding);
                                gMap.animateCamera(cu1);

                            }
                        }
                    } else {
                        // With noMarkers not 0, no route is drawn. The map is only cleared and
                        // configured once it is available.
                        SupportMapFragment mapFragment;
                        if (gMap == null) {
                            mapFragment = (SupportMapFragment) getSupportFragmentManager()
                                    .findFragmentById(R.id.map_archive);
                            mapFragment.getMapAsync(new OnMapReadyCallback() {

                                @Override
                                public void onMapReady(GoogleMap googleMap) {
                                    gMap = googleMap;
                                }
                            });
                        }
                        if (gMap != null) {
                            gMap.clear();
                            gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            gMap.getUiSettings().setCompassEnabled(true);
                        }
                    }
                    // Runs in both branches and in the no-map case, so the progress dialog always
                    // closes once the task finishes.
                    dialog.setProgress(100);
                    dialog.dismiss();
                }
            });

            // Called after the UI work has been posted, so it adds nothing to the drawing above.
            super.onPostExecute(res1);
        }
	}


    /**
     * Supplies the contents of the default info window frame, filled from the InfoContents stored
     * for the tapped marker. A single inflated view is reused for every marker, and each call
     * rewrites all of its fields. getInfoWindow returns null, so the Maps API keeps its standard
     * frame around this view.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private final View myContentsView;

        /**
         * Inflates the layout once per adapter. The drawing loop installs a new adapter for every
         * marker it adds, and each one replaces the adapter set before.
         */
        MyInfoWindowAdapter() {
            myContentsView = getLayoutInflater().inflate(R.layout.custom_info, null);
        }

        /**
         * Looks up the marker's row and fills the name, date, status text, speed, GPS icon and
         * motor icon.
         */
        @Override
        public View getInfoContents(Marker marker) {
            // Relies on every marker shown on the map having an entry in eventMarkerMap from the
            // latest drawing pass.
            InfoContents event = eventMarkerMap.get(marker);
            TextView tvName = ((TextView) myContentsView.findViewById(R.id.name_car));
            tvName.setText(marker.getTitle());
            tvName.setTextColor(Color.parseColor("#3B5998"));
            TextView tvsVit = ((TextView) myContentsView.findViewById(R.id.speed_car));
            // The cast to int drops the fraction, so a speed of 47.9 is shown as (47 Km/H).
            String speed="" + "("+(int) event.getSpeed()+ " Km/H)";

            TextView tvDate = ((TextView) myContentsView.findViewById(R.id.date_car));
            tvDate.setText(marker.getSnippet());
            TextView tvStat = ((TextView) myContentsView.findViewById(R.id.stat_car));
            // Status is sorted into three labels by fixed sets of codes, and speed text appears
            // only for the first set. This set differs from the one used to choose icons, so a
            // code can pick one icon there and a different label here.
            if(event.getStat()==61714 ||event.getStat()==61724|| event.getStat()==62496) {
                tvStat.setText("En marche");
                tvsVit.setText(speed);
            }
            else if(event.getStat()==61472 ||event.getStat()==61715|| event.getStat()==62528) {
                tvStat.setText("Moteur arrété");
                tvsVit.setText("");
            }
            else {
                tvStat.setText("En park");
                tvsVit.setText("");
            }
            ImageView img = ((ImageView) myContentsView.findViewById(R.id.gps_stat_car));
            // Two or fewer satellites selects the net0 icon, and three or more selects net1.
            if(event.getSatellite()<=2){
                img.setImageDrawable(getResources().getDrawable(R.drawable.net0));
            }
            else{
                img.setImageDrawable(getResources().getDrawable(R.drawable.net1));
            }
            ImageView fetch = ((ImageView) myContentsView.findViewById(R.id.motor_stat_car));
            // A moving row always gets fetch1. At zero speed, the same fixed code set that picks
            // map icons decides between fetch1 and fetch.
            if(event.getSpeed()==0) {
                if(event.getStat()==61713 ||event.getStat()==61714|| event.getStat()==62496|| event.getStat()==61968 || event.getStat()==62000 || event.getStat()==61971 || event.getStat()==62003)
                fetch.setImageDrawable(getResources().getDrawable(R.drawable.fetch1));
            else
                fetch.setImageDrawable(getResources().getDrawable(R.drawable.fetch));
            }
            else
                fetch.setImageDrawable(getResources().getDrawable(R.drawable.fetch1));
            return myContentsView;
        }


        /**
         * Returning null here makes the map call getInfoContents and place its view inside the
         * standard frame.
         */
        @Override
        public View getInfoWindow(Marker arg0) {
            return null;
        }
    }

}
