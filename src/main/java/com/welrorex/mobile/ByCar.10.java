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
package com.welrorex.mobile;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ByCar extends BaseActivity {
    /**
     * Set only by the onMapReady callbacks below, and both paths leave the map untouched while it
     * is still null.
     */
    private GoogleMap gMap;
    /**
     * Only logged before drawing; the drawing pass adds its markers to markers1 instead.
     */
    private List<Marker> markers;
    /**
     * Replaced by a new list at the start of each drawing pass and filled with every Marker that
     * pass adds, so the same archive row can appear here more than once.
     */
    private List<Marker> markers1;
    /**
     * Replaced by a new list at each drawing pass. It holds the first position, each position more
     * than nodown metres from its reference point, and the last position, giving a thinned copy of
     * the route.
     */
    private List<LatLng> latlog1;
    /**
     * Links each added Marker to the InfoContents built from the same archive row. A new map is
     * made at each drawing pass, so entries from an earlier pass are dropped.
     */
    private HashMap<Marker,InfoContents> eventMarkerMap;
    /**
     * Zero selects the drawing pass in LoadArchive1, and any other value selects the path that
     * only clears the map.
     */
    int noMarkers;
    /**
     * Used as the title of every marker, while each snippet comes from its own row's date.
     */
    String name;
    /**
     * One HashMap per archive row, read through the keys name, date, statusCode, speedKPH,
     * odometerKM, satelliteCount, latitude, longitude and heading. Every value except name and
     * date is parsed as a number, so a missing key or a non-numeric value throws during drawing.
     */
    ArrayList<HashMap<String, String>> archiveList;
    /**
     * Created in LoadArchive.onPreExecute and closed at the end of LoadArchive1, so it is the one
     * piece of state tying the two tasks together.
     */
    private ProgressDialog dialog;

    /**
     * Only the step before the background work is defined here, and it builds the dialog that
     * LoadArchive1 later dismisses.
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

    }

    /**
     * Its onPostExecute does all the map work once the background step has returned, and it never
     * reads result.
     */
    class LoadArchive1 extends AsyncTask<String , String , String>{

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


                            // A new map each pass means only this pass's markers can be looked up
                            // here.
                            eventMarkerMap = new HashMap<Marker,InfoContents>();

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

}
