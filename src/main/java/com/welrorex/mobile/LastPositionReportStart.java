/*
 * Shows one vehicle's last reported position, taking every value from the launching Intent rather
 * than from the network. onCreate checks the session first, then fills the header texts and icons,
 * and asynchronously obtains the map to drop a single titled marker at zoom 16. The floating info
 * box can be dragged vertically: the touch listener records an offset on ACTION_DOWN and applies
 * it on each ACTION_MOVE. SetBrightness, animateMarker and vectorToBitmap are self-contained
 * helpers for bitmaps and markers, and animateMarker needs gMap to be set first.
 */
package com.welrorex.mobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrorex.mobile.json.JSONArrayParser;
import com.welrorex.mobile.json.JSONParser;
import com.welrorex.mobile.reports.RapportVit;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class LastPositionReportStart extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    final int MARKER_UPDATE_INTERVAL = 10000; //update interval in milliseconds
    final int LABEL_UPDATE_INTERVAL = 1000;
    Handler handler = new Handler();
    Handler handler2 = new Handler();
    /**
     * These "0" defaults are replaced in onCreate by Intent extras; an absent extra leaves null,
     * and Double.parseDouble(null) in the map callback then throws a NullPointerException.
     */
    String latitude = "0";
    String longitude = "0";
    String latitudee = "0";
    String longitudee = "0";
    /**
     * Overwritten from the "speedKPH" extra; only the exact string "0" selects the parking icon.
     */
    String speed = "0";
    int labelcount = 10;
    TextView tvDistanceDuration;
    Animation slide_down, slide_up, slide_up_500;
    double heading;
    private RelativeLayout llbox ;
    /**
     * Distance between the finger's raw Y and the box's top margin, captured on ACTION_DOWN so
     * that ACTION_MOVE keeps the box at the same offset under the finger.
     */
    private int yDelta;
    double speedKPH;
    int satelliteCount ;
    private ProgressDialog pDialog;
    int signal;
    TextView textView1, textView11, textView22, textView33, textView44, textView55, textViewCount;
    ImageView imageView1;
    private ProgressBar progressBar ;
    private MenuItem refreshMenuItem;
    ImageView needle, needle1 ;
    JSONParser jParser = new JSONParser();
    JSONArrayParser jParserArray = new JSONArrayParser();
    SessionManager session;
    int noMarkers;

    static final int REQUEST_LOCATION = 0;

    //variable pour les markers
    Marker marker;
    String name, description, shapeColor, radius;
    LatLng origin;
    LatLng dest;
    LatLng pos, pos2;
    Marker marker1;

    static String url_last_position3 = "https://gps.fleet.example/mw/gps/";



    private static final String TAG_STATU = "statusCode";
    private static final String TAG_Date = "date";
    private static final String TAG_TIMESTAMP = "timestamp";
    private static final String TAG_PASSWORD = "password";
    private static final String TAG_RADIUS = "radius";
    private static final String TAG_NAME = "name";
    private static final String TAG_HEADING = "heading";
    private static final String TAG_GEOZONEID = "geozoneID";
    private static final String TAG_GEOZONETYPE = "zoneType";
    private static final String TAG_POSITION = "position";
    private static final String TAG_ODOMETERKM = "odometerKM";
    private static final String TAG_DEVICECODE = "deviceCode";
    private static final String TAG_SPEEDKPH = "speedKPH";
    private static final String TAG_SATELLITE = "satelliteCount";
    private static final String TAG_LATITUDE = "latitude";
    private static final String TAG_LONGITUDE = "longitude";
    private static final String TAG_LATITUDEE = "latitudee";
    private static final String TAG_LONGITUDEE = "longitudee";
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
    private static final String TAG_EQUIPMENTTYPE = "equipmentType";
    private static final String TAG_CID = "cid";
    /**
     * TAG_LOGIN has the same value, "name", as TAG_NAME, so both constants name the same key.
     */
    private static final String TAG_LOGIN = "name";
    private static final String TAG_ICONAME = "iconName";
    private static final String TAG_LASTBATTERYLEVEL = "lastBatteryLevel";
    private static final String TAG_SHAPECOLOR = "shapeColor";


    public static final String TAG_DESCRIPTION = "description";
    public static final String TAG_APP_VERSION = "app_version";
    public static final String TAG_FIREBASE_ID = "firebaseid";
    private static final String TAG_CARS = "cars";
    private static final String TAG_CARS1 = "cars1";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_PAGE = "page";
    public static final String TAG_SIGNAL = "signalStrength";

    private static final String TAG_ARCHIVE = "archive";

    String iconame, dateA, dateD, cid, namee, serverType, lastBatteryLevel, equipmentType, odometer, timestamp, zoneType, date, datee, deviceCode, statuscode1;
    int statuscode, statuscodee, odometerKM;
    String accountID, password, page, geozone, date1, app_version, token;
    ArrayList<HashMap<String, String>> archiveList;

    JSONArray archives = null;
    String dateDepart = null;
    String datearrivee = null;
    HashMap<String, String> posit = new HashMap<String, String>();
    JSONArray position = null;
    JSONArray geozones = null;
    ArrayList<HashMap<String, String>> geozonelist, geozonelist1;
    private GoogleMap gMap;
    private GoogleApiClient googleApiClient;

    int firstPolyline=0;
    Polyline polyline = null;

    /**
     * Start and end angles are both -90 degrees, so the needle rotation in onCreate sets a fixed
     * angle instead of sweeping.
     */
    float ongleFrom=-90;
    float ongleTo=-90;

    ImageView imageView33,imageView44,imageView55,imageView66;
    int dif=0,difpre=0,t=0;

    int SHOW_HIDE_BAR=0;
    /**
     * Adds value to each of R, G and B and clamps the result to 0..255, keeping alpha; for
     * example, R=250 with value 10 becomes 255, and R=20 with value -30 becomes 0. A new bitmap is
     * returned and src is only read, at one getPixel and one setPixel call per pixel.
     */
    public Bitmap SetBrightness(Bitmap src, int value){
        // original image size
        int width = src.getWidth();
        int height = src.getHeight();
        // create output bitmap

        Bitmap bmOut = Bitmap.createBitmap(width, height, src.getConfig());
        // color information
        int A, R, G, B;
        int pixel;
        // scan through all pixels
        for(int x = 0; x < width; ++x) {
            for(int y = 0; y < height; ++y) {
                // get pixel color
                pixel = src.getPixel(x, y);
                A = Color.alpha(pixel);
                R = Color.red(pixel);
                G = Color.green(pixel);
                B = Color.blue(pixel);


                // increase/decrease each channel
                R += value;
                if(R > 255) { R = 255; }
                else if(R < 0) { R = 0; }

                G += value;
                if(G > 255) { G = 255; }
                else if(G < 0) { G = 0; }

                B += value;
                if(B > 255) { B = 255; }
                else if(B < 0) { B = 0; }
                // apply new pixel color to output bitmap
                bmOut.setPixel(x, y, Color.argb(A, R, G, B));
            }
        }
        return bmOut;
    }


    /**
     * Moves the marker linearly to toPosition over 2000 ms, re-posting itself about every 16 ms on
     * a new main-looper Handler, and sets its visibility from hideMarker only once the final frame
     * is reached.
     */
    public void animateMarker(final Marker marker, final LatLng toPosition,
                              final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = gMap.getProjection();
        Log.e("coordonnees :", ""+marker.getPosition());
        // Round-tripping the start through integer screen coordinates snaps it to the pixel under
        // the marker, so the path begins at that on-screen point.
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 2000;
        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // LinearInterpolator returns its input unchanged; at elapsed=500 ms, t=0.25,
                // giving lat = 0.25*target + 0.75*start, and likewise for lng.
                float t = interpolator.getInterpolation((float) elapsed
                        / duration);
                double lng = t * toPosition.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                // The loop ends on the first frame where elapsed time has reached the 2000 ms
                // duration.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.last_position_report);

        session = new SessionManager(getApplicationContext());
        // When checkLogin returns true the activity is finished and the rest of onCreate is skipped.
        if (session.checkLogin()) {
            finish();
            return;
        }

        // accountID is set only for a logged-in session; otherwise it stays null, and the home
        // button later passes that null to RapportVit.
        HashMap<String, String> user = session.getUserDetails();
        if (session.isLoggedIn()) {
            accountID = user.get("accountID");
        }

        password = user.get("pwd");
        serverType = user.get("server");
        Log.i("serverType : ", "" + serverType);

        Typeface.createFromAsset(getAssets(),
                "robotorhin.ttf");

        // Shows the up arrow, whose android.R.id.home click is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Intent i = getIntent();

        // getStringExtra returns null for any key the caller did not put, and each of these fields
        // then holds null.
        cid = i.getStringExtra("cid");
        name = i.getStringExtra("name");
        timestamp = i.getStringExtra("timestamp");
        dateA = i.getStringExtra("dateA");
        dateD = i.getStringExtra("dateD");
        namee = i.getStringExtra("namee");
        speed = i.getStringExtra("speedKPH");
        statuscode1 = i.getStringExtra("statuscode");
        longitudee = i.getStringExtra("longitudee");
        latitudee = i.getStringExtra("latitudee");
        page = i.getStringExtra("page");
        token = i.getStringExtra("firebaseid");
        app_version = i.getStringExtra("app_version");
        date1 = i.getStringExtra("tag_date");

        archiveList = new ArrayList<>();

        Log.i("app_versionl : ", "" + app_version);
        Log.i("longitudee : ", "" + longitudee);
        Log.i("latitudee : ", "" + latitudee);
        Log.i("odometerr : ", "" + odometer);
        Log.i("timestamp : ", "" + timestamp);
        Log.i("dateA : ", "" + dateA);
        Log.i("dateD : ", "" + dateD);
        Log.i("namee : ", "" + namee);

        geozonelist = new ArrayList<>();
        geozonelist1 = new ArrayList<>();

        needle1 = (ImageView) findViewById(R.id.needle1);
        imageView33 = (ImageView) findViewById(R.id.imageView33);
        imageView44 = (ImageView) findViewById(R.id.imageView44);
        imageView55 = (ImageView) findViewById(R.id.imageView55);
        imageView66 = (ImageView) findViewById(R.id.imageView66);


        llbox = (RelativeLayout) findViewById(R.id.main);
        llbox.setOnTouchListener(onTouchListener());

        // Pivot sits at half the needle's width and 87% of its height; with a 1 ms duration the
        // rotation applies almost at once.
        RotateAnimation anim = new RotateAnimation(ongleFrom, ongleTo, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.87f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(1);

        needle1.setAnimation(anim);
        needle1.startAnimation(anim);
        // fillAfter keeps the needle at the end angle after the animation finishes, instead of
        // snapping back.
        anim.setFillAfter(true);

        textView11 = (TextView) findViewById(R.id.textView11);
        textView22 = (TextView) findViewById(R.id.textView222);
        textView33 = (TextView) findViewById(R.id.textView33);
        textView44 = (TextView) findViewById(R.id.textView44);
        textView55 = (TextView) findViewById(R.id.textView55);
        textViewCount = (TextView) findViewById(R.id.textViewCount);

        textViewCount.setVisibility(View.GONE);
        String enmarche =getResources().getString(R.string.marche);
        String parking =getResources().getString(R.string.parking);

        // String concatenation shows the text "null" when the "namee" extra was absent.
        textView22.setText(""+namee);
        textView33.setText(""+dateD+" "+dateA);
        textView55.setText(speed+" Km/H");

        // Any of these seven status codes shows the moving text, and every other value, null
        // included, shows parking; calling equals on the literal keeps a null code from throwing.
        if ("61713".equals(statuscode1) || "61714".equals(statuscode1) ||
                "62496".equals(statuscode1) || "61968".equals(statuscode1) ||
                "62000".equals(statuscode1) || "61971".equals(statuscode1) ||
                "62003".equals(statuscode1)) {
            textView44.setText(enmarche);
        } else {
            textView44.setText(parking);
        }

        // A speed of "0.0" or a missing speed does not match "0", so either one shows the moving
        // icon.
        if("0".equals(speed)){
            imageView55.setImageDrawable(getResources().getDrawable(R.drawable.ic_parking1));
        } else {
            imageView55.setImageDrawable(getResources().getDrawable(R.drawable.ic_enmarche));
        }
        // onCreate already runs on the UI thread, so this Runnable runs at once; the map itself
        // arrives later via getMapAsync on the main thread, and the marker is placed only there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("gMap", " "+gMap);

                if(gMap == null) {
                    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.map);
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            gMap = googleMap;
                            Log.e("Maps null", "null");
                            if (gMap != null) {
                                Log.e("Maps not null", "not null");
                                // Clearing first leaves exactly one marker, the vehicle's, on the
                                // map.
                                gMap.clear();
                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.position(new LatLng(Double.parseDouble(latitudee), Double.parseDouble(longitudee)));
                                markerOptions.title(namee);
                                gMap.addMarker(markerOptions);
                                gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(latitudee), Double.parseDouble(longitudee)), 16.0f));
                            }
                        }
                       });
                }
            }
        });


        tvDistanceDuration=(TextView)findViewById(R.id.tv_distance_time);

        slide_down= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_down);
        slide_up= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_up);
        slide_up_500= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_up_500);
        // Once the 500 ms slide-up finishes, the distance label collapses to zero height so that
        // it takes no space.
        slide_up_500.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                tvDistanceDuration.setHeight(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The distance label starts collapsed, as it would after slide_up_500.
        tvDistanceDuration.setHeight(0);



    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing RapportVit forward and finishes the
                // activities above it, this one included, instead of stacking a new copy.
                Intent k3 = new Intent(this, RapportVit.class);
                k3.putExtra("accountID",accountID);
                k3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(k3);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Every touch event restarts a 400 ms fade of the box from half to full opacity, and returning
     * true consumes all events so that nothing beneath the box receives them.
     */
    private View.OnTouchListener onTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int Y = (int) event.getRawY();
                AlphaAnimation buttonClick = new AlphaAnimation(0.5F, 1F);
                buttonClick.setDuration(400);
                llbox.startAnimation(buttonClick);
                // Masking drops the pointer-index bits so that multi-touch events still match the
                // plain DOWN and MOVE constants.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // The cast requires the box's parent to be a ConstraintLayout; any other
                        // parent throws a ClassCastException.
                        ConstraintLayout.LayoutParams lParams = (ConstraintLayout.LayoutParams) view
                                .getLayoutParams();
                        // Example: a finger at raw Y 900 over a top margin of 300 gives yDelta
                        // 600; moving to 1000 then sets the top margin to 400.
                        yDelta = Y - lParams.topMargin;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view
                                .getLayoutParams();
                        layoutParams.topMargin = (Y - yDelta);
                        // Zeroing the bottom margin lets the top margin alone set the vertical
                        // position.
                        layoutParams.bottomMargin = 0;
                        view.setLayoutParams(layoutParams);
                        break;
                }
                return true;
            }
        };
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Rasterises a drawable resource at its intrinsic size into an ARGB_8888 bitmap for use as a
     * marker icon; a drawable with no intrinsic size (-1) makes createBitmap throw an
     * IllegalArgumentException.
     */
    private BitmapDescriptor vectorToBitmap(int id) {
        Drawable vectorDrawable = ResourcesCompat.getDrawable(getResources(), id, null);
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }


    /**
     * The GoogleApiClient callbacks below have empty bodies, so connection changes cause no action
     * here.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
