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
package com.welrorex.mobile;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen that hosts archive playback; the fields below are shared between the ReLoadArchive
 * callback and every listener it installs, so a listener always sees the latest values, not the
 * ones present when it was attached.
 */
public class ByCar extends BaseActivity {
    /**
     * One map per archive row, keyed by field name (latitude, longitude, heading, speedKPH,
     * odometerKM, statusCode, satelliteCount, name, date), in the order drawn; the odometer and
     * numeric fields must parse as numbers or the drawing loop throws.
     */
    ArrayList<HashMap<String, String>> archiveList;
    private ProgressDialog dialog;
    /**
     * Playback driver; which of its start methods runs depends on the value of k at the time of
     * the click.
     */
    private Animator animator;
    /**
     * Gate for both drawing and the play button: markers are built and play clicks act only while
     * this is 0.
     */
    int noMarkers;
    private GoogleMap gMap;
    private ViewGroup mainLayout;
    /**
     * Links each drawn marker to the InfoContents built from its row; it is recreated on every
     * redraw, so entries from an earlier run do not carry over.
     */
    private HashMap<Marker, InfoContents> eventMarkerMap;
    /**
     * Markers in the order they were added to the map; cleared when a new time range is chosen.
     */
    private List<Marker> markers;
    /**
     * Thinned route: the first row, every row more than c metres from the current anchor row, and
     * the last row.
     */
    private List<LatLng> latlog;
    ImageView play;
    ImageView route;
    /**
     * Seekbar positions converted to clock time, start and end of the selected range.
     */
    int hours,minutes,maxhours,maxminutes;
    /**
     * Zero-padded text forms of the four values above, joined as HH:MM for the range labels.
     */
    String minutess,hourss,maxhourss,maxminutess;
    CrystalRangeSeekbar rangeSeekbar1;
    LinearLayout line1;
    LinearLayout line2;
    /**
     * Playback state read by the click handlers: 0 not started, 1 full run playing, 2 full run
     * paused, 22 new range loaded and ready, 11 range run playing, 222 range run paused.
     */
    int k;
    /**
     * Set to 1 whenever a range run is started or a new range is selected.
     */
    int kk;
    int d;
    /**
     * The four speed buttons; exactly one shows the highlight colour, the others are white.
     */
    Button x1;
    Button x2;
    Button x4;
    Button x8;
    String name;
    /**
     * One line object per pair of consecutive archive rows; removed from the map before a fresh
     * full or range playback so the animation starts on a map without the static track.
     */
    List<Polyline> polylines = new ArrayList<>();

    /**
     * All shown work of this task happens in onPostExecute, which runs on the main thread after
     * the background step has filled archiveList.
     */
    class ReLoadArchive extends AsyncTask<String, String, String> {
        @Override
        protected void onPostExecute(String file_url) {
            // onPostExecute already runs on the main thread, so runOnUiThread executes this block
            // immediately rather than queuing it.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Back to the not-started state, so the first play or route click begins a
                    // full playback from the first row.
                    k=0;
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
                        // and reset; no markers or lines are drawn.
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


}
