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
package com.welrorex.mobile;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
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
 * ByCar activity: draws the archived vehicle track on the map,
 * choosing marker icons by heading and speed, and supplies the custom info window.
 */
public class ByCar extends BaseActivity {

      /**
       * Map instance shared by both drawing branches; it is set only from the getMapAsync
       * callback, and until that callback has run, the blocks that test it for null skip all map
       * work.
       */
      private GoogleMap gMap;

        /**
         * Progress dialog that onPostExecute sets to 100 and dismisses, so it must already exist
         * before the task finishes.
         */
        private ProgressDialog dialog;

        /**
         * Collects one polyline per consecutive pair of archive rows, so a track of n points adds
         * n - 1 entries.
         */
        List<Polyline> polylines = new ArrayList<>();
        /**
         * Links each added marker to the parsed row it stands for; it is rebuilt on every drawing
         * pass and is the only source the info window adapter uses to find a marker's data.
         */
        private HashMap<Marker, InfoContents> eventMarkerMap;
        /**
         * Every marker added during the current drawing pass, in the order the rows were visited.
         */
        private List<Marker> markers;
        /**
         * Thinned track positions: the first row, the last row, and each row lying farther than
         * the current point threshold from the anchor row.
         */
        private List<LatLng> latlog;

        /**
         * Archive rows, each read through the keys name, date, statusCode, speedKPH, odometerKM,
         * satelliteCount, latitude, longitude and heading; every numeric value is parsed, so a
         * missing or malformed entry throws during drawing.
         */
        ArrayList<HashMap<String, String>> archiveList;
        /**
         * Zero selects the drawing branch; any other value only clears the map.
         */
        int noMarkers;
        /**
         * Used as the title of every marker, so the info window shows the same name for all
         * points.
         */
        String name;



        /**
         * Draws the loaded archive on the map once loading has finished.
         */
        class LoadArchive extends AsyncTask<String, String, String> {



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
