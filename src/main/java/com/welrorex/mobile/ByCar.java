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

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.welrorex.mobile.json.JSONArrayParser;
import com.welrorex.mobile.json.JSONParser;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;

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

        // finish() does not leave this method, so when checkLogin returns true the rest of
        // onCreate still runs.
        if (session.checkLogin()) {
            finish();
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
                markers.clear();
                archiveList.clear();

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

}
