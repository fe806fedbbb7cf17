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
package com.welrorex.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class ByCar extends BaseActivity {
    /**
     * Start time read from the start dialog's picker when its OK is pressed.
     */
    int mHour;
    int mMinute;
    /**
     * Set to 1 once a start period has been confirmed.
     */
    int d;
    /**
     * End time read from the end dialog's picker when its OK is pressed.
     */
    int mHourfin;
    int mMinutefin;
    /**
     * Built by the start dialog; dateDepart is built by the end dialog, despite the names.
     */
    String datearrivee;
    String dateDepart;
    /**
     * Last marker passed to highLightMarker(Marker).
     */
    private Marker selectedMarker;
    private ViewGroup mainLayout;
    /**
     * Queue that stop, pause and onDestroy clear of pending animator callbacks.
     */
    private final Handler mHandler;
    /**
     * Null until onMapReady runs, so menu actions and the date dialogs need the map to be ready.
     */
    private GoogleMap gMap;
    /**
     * startMonth and endMonth are stored 1-based, one more than the DatePicker value.
     */
    private int startDay;
    private int startMonth;
    private int startYear;
    private int endDay;
    private int endMonth;
    private int endYear;
    /**
     * First route's markers, reset by resetMarkers and picked by index in highLightMarker; latlog1
     * and markers1 hold the second route.
     */
    private List<Marker> markers;
    private List<Marker> markers1;
    private List<LatLng> latlog;
    private List<LatLng> latlog1;
    String latitude = "0", longitude = "0";
    private RelativeLayout llbox;
    /**
     * Referenced by the camera callbacks, which reset and post this instance rather than the
     * Animator that started the camera move.
     */
    private Animator animator;
    /**
     * Distance from the finger to the dragged view's top margin, recorded on ACTION_DOWN and used
     * on every move.
     */
    private int yDelta;

    String accountID;

    ArrayList<HashMap<String, String>> archiveList;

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
                // Provisional; the end dialog's OK overwrites endDay with its own date.
                endDay = dpStartDate.getDayOfMonth();
                Log.i("mHour : ", "" + mHour);
                Log.i("mMinute : ", "" + mMinute);
                // Day-month-year followed directly by hour:minute, with seconds fixed at 59.
                datearrivee = startDay + "-" + startMonth + "-" + startYear + mHour + ":" + mMinute + ":59";
                Log.i("datearrivee: ", datearrivee);
                d = 1;
                // ReLoadArchive is started before gMap.clear and archiveList.clear run in this
                // handler.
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
            // Stores the end date and time; unlike the start dialog, this handler starts no
            // reload.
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
                dateDepart = endDay + "-" + endMonth + "-" + endYear + mHourfin + ":" + mMinutefin + ":00";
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
                // The values match GoogleMap's constants: 1 normal, 2 satellite, 4 hybrid.
                gMap.setMapType(2);
                return true;

            case R.id.map_hybrid:
                gMap.setMapType(4);
                return true;
            case R.id.map_plan:
                gMap.setMapType(1);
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
                // Despite its name, X holds the raw vertical touch position.
                final int X = (int) event.getRawY();
                // Every touch event, moves included, restarts a 400 ms fade of llbox from half to
                // full opacity.
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
                alphaAnimation.setDuration(400);
                llbox.startAnimation(alphaAnimation);
                // Masking with 0xff removes the pointer index bits so that multi-touch events
                // still match these cases.
                switch (event.getAction() & 0xff) {
                    case MotionEvent.ACTION_DOWN:
                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
                                .getLayoutParams();
                        // With the finger at 500 and topMargin at 300, yDelta is 200.
                        yDelta = X - lParams.topMargin;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                                .getLayoutParams();
                        // Continuing the example, moving the finger to 560 sets topMargin to 360,
                        // so the grabbed point stays under the finger.
                        layoutParams.topMargin = X - yDelta;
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
         * reset3 and reset33 behave the same: they reset the second route's markers and reload
         * beginLatLng1/endLatLng1.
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
            trackingMarker.setIcon(vectorToBitmap(R.drawable.ic_v0));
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
            // Requires latlog to hold at least currentIndex+3 points.
            LatLng markerPos = latlog.get(currentIndex + 1);
            LatLng secondPos = latlog.get(currentIndex + 2);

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
    }


}
