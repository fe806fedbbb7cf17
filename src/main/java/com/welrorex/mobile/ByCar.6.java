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
 * Holds the map, the views and the playback state that the callbacks of ReLoadArchive1 read and
 * change. The records must already be in archiveList, and the views and dialog must be assigned,
 * before the task finishes.
 */
public class ByCar extends BaseActivity {

    /**
     * play cycles playback through its states. route both reveals the controls and starts the
     * first playback. Both get their listeners in onPostExecute.
     */
    ImageView play, route;
    /**
     * Assigned only inside a getMapAsync callback. While it is null, the drawing block is skipped.
     */
    private GoogleMap gMap;
    /**
     * Container of the playback controls. It stays hidden until route is tapped.
     */
    private ViewGroup mainLayout;
    /**
     * Speed selectors. Each one calls its own animator speed method and turns only itself green.
     */
    Button x1, x2, x4, x8;
    /**
     * Hidden when route is shown and shown again together with mainLayout.
     */
    LinearLayout line1;
    /**
     * Route positions that survive distance thinning, with the first and last record always added.
     * A new list is created on every draw.
     */
    private List<LatLng> latlog;
    /**
     * Every marker added during a draw, in record order. A new list is created on every draw.
     */
    private List<Marker> markers;
    /**
     * Pairs each marker added to the map with the InfoContents parsed from the same record.
     */
    private HashMap<Marker, InfoContents> eventMarkerMap;
    /**
     * Holds one two-point segment per consecutive record pair. Both play and route remove the
     * segments from the map and empty this list before a fresh start, so the animation begins on a
     * bare map.
     */
    List<Polyline> polylines = new ArrayList<>();
    /**
     * Must be non-null when the task finishes, because both branches set its progress to 100 and
     * dismiss it at the end.
     */
    private ProgressDialog dialog;
    /**
     * k holds the playback state between clicks: 0 idle, 1 playing, 2 paused, plus a second cycle
     * 22, 11, 222. onPostExecute resets it to 0 on every run.
     */
    int k, kk;
    /**
     * One map of string fields per record, in trip order. Every field read below must parse as an
     * int or a double, or the parse throws NumberFormatException and nothing after it is drawn.
     */
    ArrayList<HashMap<String, String>> archiveList;
    /**
     * Shared by all the listeners. Every start, stop and speed call goes to this one instance.
     */
    private Animator animator;
    /**
     * Only the value 0 enables route drawing and the play button. Any other value just clears the
     * map.
     */
    int noMarkers;
    /**
     * Used as the title of every marker. The snippet carries the record's date instead.
     */
    String name;
    int d;

    /*
     * Shows the archived route: sets up the play, speed and route controls,
     * places markers and polylines on the map and moves the camera to fit the route.
     */
    class ReLoadArchive1 extends AsyncTask<String, String, String> {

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

}
