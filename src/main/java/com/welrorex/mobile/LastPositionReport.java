/*
 * Shows one vehicle's last reported position on a Google map, with a header box giving its name
 * and dates. onCreate first checks the session and reads account data from it. It then reads the
 * vehicle's name, coordinates and dates from the launching intent, fills the header views and
 * requests the map asynchronously. When the map is ready, one titled marker is placed at those
 * coordinates and the camera zooms to it. The header box can be dragged vertically through a touch
 * listener that keeps its offset in yDelta between touch-down and move events. The Up button
 * returns to the report list.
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
import com.welrorex.mobile.reports.RapportCarActivity;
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

public class LastPositionReport extends BaseActivity
        implements  GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    final int MARKER_UPDATE_INTERVAL = 10000;
    final int LABEL_UPDATE_INTERVAL = 1000;
    static final int REQUEST_LOCATION = 0;
    static String url_last_position3 = "https://gps.tracker.example/mw/gps/";

    /**
     * String keys for JSON fields and intent extras; in this class TAG_CID, TAG_NAME,
     * TAG_TIMESTAMP, TAG_LATITUDEE, TAG_LONGITUDEE, TAG_PAGE, TAG_FIREBASE_ID and TAG_APP_VERSION
     * are read from the launching intent, and TAG_PAGE is also written to the intent sent back to
     * the report list. TAG_LOGIN and TAG_NAME hold the same key.
     */
    private static final String TAG_CARS = "cars";
    private static final String TAG_CARS1 = "cars1";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_PAGE = "page";
    private static final String TAG_LOGIN = "name";
    private static final String TAG_PASSWORD = "password";

    private static final String TAG_CID = "cid";
    private static final String TAG_HEADING = "heading";
    private static final String TAG_EQUIPMENTTYPE = "equipmentType";
    private static final String TAG_NAME = "name";
    private static final String TAG_LATITUDEE = "latitudee";
    private static final String TAG_LONGITUDEE = "longitudee";
    private static final String TAG_SPEEDKPH = "speedKPH";
    private static final String TAG_ODOMETERKM = "odometerKM";
    private static final String TAG_TIMESTAMP = "timestamp";

    private static final String TAG_LONGITUDE1 = "longitude1";
    private static final String TAG_LONGITUDE = "longitude";
    private static final String TAG_LATITUDE = "latitude";
    private static final String TAG_LATITUDE1 = "latitude1";


    private static final String TAG_LATITUDE2 = "latitude2";
    private static final String TAG_LONGITUDE2 = "longitude2";
    private static final String TAG_LATITUDE3= "latitude3";
    private static final String TAG_LONGITUDE3 = "longitude3";

    private static final String TAG_LATITUDE4 = "latitude4";
    private static final String TAG_LONGITUDE4 = "longitude4";
    private static final String TAG_LATITUDE5 = "latitude5";
    private static final String TAG_LONGITUDE5 = "longitude5";
    private static final String TAG_LATITUDE6 = "latitude6";
    private static final String TAG_LONGITUDE6 = "longitude6";
    private static final String TAG_LATITUDE7 = "latitude7";
    private static final String TAG_LONGITUDE7 = "longitude7";
    private static final String TAG_LATITUDE8 = "latitude8";
    private static final String TAG_LONGITUDE8 = "longitude8";
    private static final String TAG_LATITUDE9 = "latitude9";
    private static final String TAG_LONGITUDE9 = "longitude9";
    private static final String TAG_LATITUDE10 = "latitude10";
    private static final String TAG_LONGITUDE10 = "longitude10";


    private static final String TAG_ICONAME = "iconName";
    private static final String TAG_STATU = "statusCode";
    private static final String TAG_LASTBATTERYLEVEL = "lastBatteryLevel";
    private static final String TAG_SHAPECOLOR = "shapeColor";
    private static final String TAG_DEVICECODE = "deviceCode";
    private static final String TAG_Date = "date";
    private static final String TAG_SATELLITE = "satelliteCount";
    private static final String TAG_GEOZONEID = "geozoneID";
    public static final String TAG_SIGNAL = "signalStrength";
    private static final String TAG_GEOZONETYPE = "zoneType";
    private static final String TAG_RADIUS = "radius";




    private static final String TAG_POSITION = "position";
    private static final String TAG_ARCHIVE = "archive";
    public static final String TAG_DESCRIPTION = "description";
    public static final String TAG_FIREBASE_ID = "firebaseid";
    public static final String TAG_APP_VERSION = "app_version";
    private MenuItem refreshMenuItem;


    String password;
    String name;
    String cid;
    String token;
    String iconame;
    String datee;
    String namee;
    /**
     * Both start as "0", but onCreate overwrites them with intent extras. onMapReady passes them
     * to Double.parseDouble, so the launching intent must supply both as decimal strings.
     */
    String longitudee = "0";
    String latitudee = "0";
    String latitude = "0";
    String longitude = "0";
    double heading;
    double speedKPH;
    int odometerKM;
    String odometer;
    String timestamp;

    String lastBatteryLevel;
    String geozone;

    int statuscode;
    int statuscodee;
    String description;


    String equipmentType;
    String deviceCode;

    String shapeColor;
    String date;
    int signal;
    int satelliteCount;

    private ProgressBar progressBar;
    String accountID;
    int noMarkers;
    int labelcount = 10;
    JSONParser jParser =  new JSONParser();
    JSONArrayParser jParserArray =  new JSONArrayParser();

    ArrayList<HashMap<String, String>> geozonelist;

    ArrayList<HashMap<String, String>> geozonelist1;

    String dateA;
    String dateD;
    private ProgressDialog pDialog;
    Animation slide_down;
    Animation slide_up;
    Animation slide_up_500;

    SessionManager session;
    String serverType;
    String page;
    LatLng pos;
    String date1;
    JSONArray archives = null;
      String dateDepart = null;
    String datearrivee = null ;

    HashMap<String, String> posit = new HashMap<String, String>();

    private GoogleMap gMap;
    String radius;
    String zoneType;
    ArrayList<HashMap<String, String>> archiveList;
    JSONArray position = null;
    LatLng pos2;

    LatLng dest;
    LatLng origin;

    JSONArray geozones = null;
    int firstPolyline = 0;

    String app_version;


    private GoogleApiClient googleApiClient;
    Handler handler = new Handler();
    Handler handler2 = new Handler();
    int difpre;

    TextView tvDistanceDuration;
    TextView textView1;
    TextView textView11;
    TextView textView22;
    TextView textView33;
    TextView textView44;
    TextView textView55;
    TextView textViewCount;
    ImageView needle;
    ImageView needle1;
    ImageView imageView1;
    ImageView imageView33;
    ImageView imageView44;
    ImageView imageView55;
    ImageView imageView66;

    Polyline polyline = null;
    /**
     * Start and end angles of the needle rotation; because both are -90 the animation moves
     * nothing and only sets the needle at that angle.
     */
    float ongleFrom = -90f;
    float ongleTo = -90f;
    int dif=0;
    int t=0;
    int SHOW_HIDE_BAR = 0;

    /**
     * The header box that the touch listener fades and drags; its parent's layout params are cast
     * to ConstraintLayout.LayoutParams.
     */
    private RelativeLayout llbox;
    // vertical offset between the touch point and the box's top margin while dragging
    private int yDelta;

    Marker marker;
    Marker marker1;

    /**
     * Returns a new bitmap of the same size and config in which value is added to the red, green
     * and blue channels of each pixel, each clamped to 0..255, while alpha is kept. For example,
     * with value 20 a red of 250 becomes 270 and is clamped to 255; with value -30 a green of 10
     * becomes 0. The source bitmap is only read. Pixels are handled one getPixel/setPixel call at
     * a time, so the cost grows with width times height.
     */
    public Bitmap SetBrightness(Bitmap src, int value)
    {
        // original image size
        int width = src.getWidth();
        int height = src.getHeight();
        // create output bitmap
        Bitmap bmOut = Bitmap.createBitmap(width, height, src.getConfig());
        // color information
        int A, R, G, B;
        int pixel;

        // scan through all pixels
        for (int x = 0; x < width; ++x)
        {
            for (int y = 0; y < height; ++y)
            {
                // get pixel color
                pixel = src.getPixel(x, y);
                A = Color.alpha(pixel);
                R = Color.red(pixel);
                G = Color.green(pixel);
                B = Color.blue(pixel);

                // increase/decrease each channel
                R += value;
                if(R > 255)
                { R = 255; }
                else if(R < 0)
                { R = 0; }

                G += value;
                if(G > 255)
                { G = 255; }
                else if(G < 0)
                { G = 0; }


                B += value;
                if(B > 255)
                { B = 255; }
                else if(B < 0)
                { B = 0; }

                // apply new pixel color to output bitmap
                bmOut.setPixel(x, y, Color.argb(A, R, G, B));
            }
        }

        // return final image
        return bmOut;
    }


    /**
     * Slides a marker from its current spot to toPosition over 2000 ms, re-posting itself every 16
     * ms on a handler bound to the calling thread. At each frame t = elapsed / 2000, and latitude
     * and longitude are blended as t*target + (1-t)*start; at 1000 ms t is 0.5, so the marker sits
     * halfway. Once t reaches 1 the re-posting stops and the marker is shown, or hidden if
     * hideMarker is true. gMap must already be set by onMapReady, because the projection is read
     * from it.
     */
    public void animateMarker(final Marker marker, final LatLng toPosition,
                              final boolean hideMarker) {

        // This local handler shadows the field of the same name, so each call keeps its own
        // animation loop.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = gMap.getProjection();
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final Interpolator interpolator = new LinearInterpolator();
        Log.e("coordonnees :",""+marker.getPosition());
        // The start position goes through a screen-point round trip, so it is the marker position
        // as it maps to a screen pixel.
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);


             handler.post(new Runnable() {
                 @Override
                 public void run() {
                     long elapsed = SystemClock.uptimeMillis() - start;
                     float t = interpolator.getInterpolation((float) elapsed
                             / 2000);

                     double lng = t * toPosition.longitude + (1 - t)
                             * startLatLng.longitude;
                     double lat = t * toPosition.latitude + (1 - t)
                             * startLatLng.latitude;
                     marker.setPosition(new LatLng(lat, lng));

                     if (t < 1.0) {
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
            // SessionManager supplies both the login check and the stored user details read below.
            session = new SessionManager(getApplicationContext());

            // When checkLogin returns true the activity is finished and the rest of onCreate is skipped.
            if (session.checkLogin()) {
                finish();
                return;
            }

            // get user data from session
            HashMap<String, String> user = session.getUserDetails();

            // accountID is only set for a logged-in session and is otherwise left null. It is
            // forwarded when Up is pressed.
            if (session.isLoggedIn() == true) {
                accountID = user.get("accountID");
            }

            password = user.get("pwd");
            serverType = user.get("server");
            Log.i("serverType : ", "" + serverType);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "robotorhin.ttf");


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Intent i = getIntent();
            // These extras fill the header texts and the marker; any missing extra comes back as
            // null.
            cid = i.getStringExtra(TAG_CID);
            name = i.getStringExtra(TAG_NAME);
            timestamp = i.getStringExtra(TAG_TIMESTAMP);
            dateA = i.getStringExtra("dateA");
            dateD = i.getStringExtra("dateD");
            namee = i.getStringExtra("namee");
            longitudee = i.getStringExtra(TAG_LONGITUDEE);
            latitudee = i.getStringExtra(TAG_LATITUDEE);
            page = i.getStringExtra(TAG_PAGE);
            token = i.getStringExtra(TAG_FIREBASE_ID);
            app_version = i.getStringExtra(TAG_APP_VERSION);
            date1 = i.getStringExtra("tag_date");
            archiveList = new ArrayList<HashMap<String, String>>();

            Log.i("app_versionl : ", "" + app_version);

            Log.i("longitudee : ", "" + longitudee);
            Log.i("latitudee : ", "" + latitudee);
            Log.i("odometerr : ", "" + odometer);
            Log.i("timestamp : ", "" + timestamp);
            Log.i("dateA : ", "" + dateA);
            Log.i("dateD : ", "" + dateD);
            Log.i("namee : ", "" + namee);

            geozonelist = new ArrayList<HashMap<String, String>>();
            geozonelist1 = new ArrayList<HashMap<String, String>>();


            needle1 = (ImageView) findViewById(R.id.needle1);
            imageView33 = (ImageView) findViewById(R.id.imageView33);
            imageView44 = (ImageView) findViewById(R.id.imageView44);
            imageView55 = (ImageView) findViewById(R.id.imageView55);
            imageView66 = (ImageView) findViewById(R.id.imageView66);




            llbox = (RelativeLayout) findViewById(R.id.main);
            llbox.setOnTouchListener(onTouchListener());

            float f1 = ongleFrom;
            float f2 = ongleTo;
            // The rotation pivots at 50% of the needle's width and 87% of its height. With equal
            // start and end angles and a 1 ms duration, it fixes the needle at -90 degrees, and
            // fill-after keeps that end state once the animation finishes.
            RotateAnimation rA = new RotateAnimation(
                    f1, f2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.87f);
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            rA.setInterpolator(linearInterpolator);
            rA.setDuration(1);
            needle1.setAnimation(rA);
            needle1.startAnimation(rA);
            rA.setFillAfter(true);
            textView11 = (TextView) findViewById(R.id.textView11);
            textView22 = (TextView) findViewById(R.id.textView222);
            textView33 = (TextView) findViewById(R.id.textView33);
            textView44 = (TextView) findViewById(R.id.textView44);
            textView55 = (TextView) findViewById(R.id.textView55);
            textViewCount = (TextView) findViewById(R.id.textViewCount);
            textViewCount.setVisibility(View.GONE);

            // The concatenation with "" shows a missing extra as the text "null" instead of
            // failing.
            textView22.setText("" + namee);

            // Shows the departure date, then the arrival date, separated by a space.
            textView33.setText(dateD + " " + dateA);

            // onCreate already runs on the UI thread, so runOnUiThread runs this block at once
            // instead of queuing it.
            LastPositionReport.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Log.e("gMap"," "+String.valueOf(gMap));


                    // gMap is null on a fresh create, so the map fragment is asked for its map.
                    // The marker is drawn in the callback, because the map is not usable before
                    // onMapReady.
                    if (gMap == null) {
                        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap googleMap) {

                                gMap = googleMap ;
                                Log.e("Maps null","null");
                                if (gMap != null) {
                                    Log.e("Maps not null","not null");
                                    // Clearing first leaves only the single marker added below on
                                    // the map.
                                    gMap.clear();


                                    MarkerOptions options = new MarkerOptions();
                                    options.position(new LatLng(Double.parseDouble(latitudee),Double.parseDouble(longitudee)));
                                    options.title(namee);

                                    gMap.addMarker(options);

                                    // Zoom level 16.0 frames the marker at street scale;
                                    // animateCamera moves the view there smoothly instead of
                                    // jumping.
                                    gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(latitudee),Double.parseDouble(longitudee)), 16.0f));





                                }
                            }
                        });
                    }


            }});




        tvDistanceDuration = (TextView) findViewById(R.id.tv_distance_time);
        slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        slide_up_500 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_500);

        // When the 500 ms slide-up ends, the distance/duration text is collapsed to zero height so
        // it takes no space after the animation.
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

        // The distance/duration text starts collapsed; it has no height until it is given one.
        tvDistanceDuration.setHeight(0);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up arrow is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                // The report list is reopened with page "lastCar" and the account ID.
                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above it if it is already in the
                // back stack, instead of stacking a new copy. Returning true marks the event as
                // consumed.
                Intent i = new Intent(this, RapportCarActivity.class);
                i.putExtra(TAG_PAGE, "lastCar");
                i.putExtra("accountID", accountID);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                return true;

            default:
                break;
        }


        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds the listener that drags the header box vertically; a one-element array holds it and
     * its only element is returned.
     */
    private View.OnTouchListener onTouchListener() {
        final View.OnTouchListener[] onTouchListener = new View.OnTouchListener[1];
        onTouchListener[0] = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                int Y1 = (int) event.getRawY();
                // Every touch event of any kind, moves included, restarts a 400 ms fade from half
                // to full opacity, so the box flickers while it is dragged.
                AlphaAnimation alpha = new AlphaAnimation(0.5F, 1F);
                alpha.setDuration(400);
                llbox.startAnimation(alpha);

                switch (event.getAction() & MotionEvent.ACTION_MASK) {



                    // On touch-down the gap between the finger's screen Y and the box's top margin
                    // is stored. For example, a touch at raw Y 600 with topMargin 200 gives yDelta
                    // 400.
                    case MotionEvent.ACTION_DOWN:
                        ConstraintLayout.LayoutParams lParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                        yDelta = Y1 - lParams.topMargin;

                        break;
                    case MotionEvent.ACTION_UP:

                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    // On move the top margin follows the finger while the stored gap is kept: with
                    // yDelta 400, a finger at raw Y 650 sets topMargin to 250. Raw Y is in screen
                    // coordinates, so moving the box does not shift the reference. Bottom margin
                    // is zeroed so only the top margin positions the box.
                    case MotionEvent.ACTION_MOVE:
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();

                        layoutParams.topMargin = Y1 - yDelta;
                        layoutParams.bottomMargin = 0;
                        view.setLayoutParams(layoutParams);
                        break;
                    default:
                        break;
                }

                // Returning true consumes the touch-down, which is what makes the view receive the
                // later move events of the same gesture.
                return true;
            }
        };
        return onTouchListener[0];
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Draws a drawable resource at its own intrinsic size into an ARGB_8888 bitmap and wraps it as
     * a marker icon. The resource must have a positive intrinsic width and height, because
     * Bitmap.createBitmap rejects a zero or negative size.
     */
    private BitmapDescriptor vectorToBitmap(int id) {
        Drawable vectorDrawable = ResourcesCompat.getDrawable(getResources(), id, null);
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set to the canvas size before draw, or the drawable has nothing to
        // paint into.
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * GoogleApiClient connection callbacks; all three take no action.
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
