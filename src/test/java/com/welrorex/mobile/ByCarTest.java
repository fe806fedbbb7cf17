/*
 * Robolectric tests drive the ByCar screen for the demo account and check what its map and
 * dashboard show against the car archive fetched straight from the server, with the parameters the
 * app is asked to use. Each test opens ByCar by clicking a row of ListCars built with page
 * "byCar". It then reads the GoogleMap from the fragment and compares polylines, markers, circles
 * and polygons with counts derived from the rows. Because car 101 keeps moving, the checks on
 * today's track accept either the archive fetched before the screen opened or one fetched after
 * it. Replay tests pause the choreographer before pressing route, and later steps wait on marker
 * positions rather than on a fixed frame count.
 */
package com.welrorex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.welrorex.mobile.json.JSONParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Replaying a car's track: the day's track and geozones, another period, a time window, the replay, a period with no data. */
@RunWith(RobolectricTestRunner.class)
public class ByCarTest {

    @Before
    public void setUp() throws Exception {
        Ui.resetServer();
        Ui.login("demo", "demo123");
    }

    /** ByCar as ListCars (page byCar) starts it for the car in row 0 (car 101). */
    private ByCar openFirstCar() throws Exception {
        return openCar(0);
    }

    /**
     * The count assertion comes before the click so that getChildAt(row) returns a laid-out child
     * rather than null.
     */
    private ByCar openCar(int row) throws Exception {
        ListCars list = Robolectric.buildActivity(ListCars.class, new Intent().putExtra("page", "byCar")).setup().get();
        ListView lv = list.findViewById(R.id.listcar);
        assertTrue(Ui.until(() -> lv.getChildCount() > row));
        lv.performItemClick(lv.getChildAt(row), row, 0);
        return Ui.next(ByCar.class);
    }

    /**
     * getMapAsync stores the map through a callback, and map.get() is read right after the call,
     * so the result is non-null only if the callback ran before getMapAsync returned.
     */
    private static GoogleMap map(ByCar byCar) {
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) byCar.getSupportFragmentManager().findFragmentById(R.id.map_archive)).getMapAsync(map::set);
        return map.get();
    }

    /** The server's archive of car 101 between the two dates (null: today), as the app asks it. */
    private static JSONArray archive(String from, String to) throws Exception {
        return archive("101", from, to);
    }

    /**
     * minSecondsBetweenEvents is fixed at 25 and from/to go through unchanged. Any answer whose
     * success is not 1 is turned into an empty array, so a failed query looks the same as a period
     * with no data.
     */
    private static JSONArray archive(String cid, String from, String to) throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("CID", cid));
        params.add(new BasicNameValuePair("accountID", "demo"));
        params.add(new BasicNameValuePair("dateDebut", from));
        params.add(new BasicNameValuePair("dateFin", to));
        params.add(new BasicNameValuePair("minSecondsBetweenEvents", "25"));
        JSONObject json = new JSONParser().makeHttpRequest("https://gis1-app.tracking.example/mobile/get_archive_car.php", "GET", params);
        return json.getInt("success") == 1 ? json.getJSONArray("archive") : new JSONArray();
    }

    /**
     * getString throws if a row lacks latitude or longitude, and parseDouble throws on text that
     * is not a number, so a malformed row fails the test instead of giving a wrong point.
     */
    private static LatLng at(JSONArray rows, int i) throws Exception {
        return new LatLng(Double.parseDouble(rows.getJSONObject(i).getString("latitude")),
                Double.parseDouble(rows.getJSONObject(i).getString("longitude")));
    }

    /** Whether the point lies on a row of the archive, to within the overshoot of one replay step. */
    private static boolean onTrack(JSONArray rows, LatLng p) throws Exception {
        // The check is a box, not a circle: each axis is tested on its own against 0.002 degrees.
        // For example, row (33.5000, -7.6000) matches point (33.5015, -7.6019). An empty archive
        // always gives false.
        for (int i = 0; i < rows.length(); i++) {
            LatLng r = at(rows, i);
            if (Math.abs(r.latitude - p.latitude) < 0.002 && Math.abs(r.longitude - p.longitude) < 0.002) return true;
        }
        return false;
    }

    /**
     * Today's archive as the app drew it: the car moves, so its track grows by a point every 30 s;
     * the one fetched before the app's or the one after.
     */
    private static JSONArray drawnDay(GoogleMap map, JSONArray before) throws Exception {
        // The app draws one polyline per segment, so n rows give n-1 polylines.
        assertTrue(Ui.until(() -> map.getPolylines().size() > 0));
        // If the drawn count fits the earlier fetch, that fetch is used. Otherwise the app saw a
        // later track and the archive is fetched again. Example: before holds 40 rows and 41
        // polylines are drawn, so the refetch must hold 42 rows.
        JSONArray rows = map.getPolylines().size() == before.length() - 1 ? before : archive(null, null);
        assertEquals(rows.length() - 1, map.getPolylines().size());
        return rows;
    }

    /** Taps the route button, which starts the replay. */
    private static void route(ByCar byCar) {
        // from now on frames come as the clock goes, so a running needle animation does not run the whole replay at once
        ShadowChoreographer.setPaused(true);
        // The replay starts only after the choreographer is paused, so the first animation frame
        // is already timed by the clock.
        byCar.findViewById(R.id.route).performClick();
    }

    /** The moving car: the one marker with no title. */
    private static Marker car(GoogleMap map) {
        // The first marker whose title is null is returned, or null if there is none, and callers
        // then fail on the null.
        for (Marker m : map.getMarkers()) {
            if (m.getTitle() == null) return m;
        }
        return null;
    }

    @Test
    public void openingDrawsTheDaysTrackAndTheGeozones() throws Exception {
        // The archive is fetched before the screen opens so that drawnDay has the older of the two
        // tracks to compare against.
        JSONArray before = archive(null, null);
        ByCar byCar = openFirstCar();
        GoogleMap map = map(byCar);
        JSONArray rows = drawnDay(map, before);
        List<Marker> markers = map.getMarkers();
        // The assertions rely on getMarkers() keeping drawing order, with the first and last
        // markers standing at the first and last archive rows.
        assertEquals(at(rows, 0), markers.get(0).getPosition());
        assertEquals(at(rows, rows.length() - 1), markers.get(markers.size() - 1).getPosition());
        assertEquals("12345-A-6", ((TextView) byCar.findViewById(R.id.textView22)).getText().toString());
        JSONArray zones = new JSONParser().makeHttpRequest("https://gis1-app.fleet.example/fleetMobile/get_geozone.php", "GET",
                new ArrayList<>(List.of(new BasicNameValuePair("accountID", "demo")))).getJSONArray("cars1");
        int circles = 0;
        // zoneType "0" is counted as a circle and every other type as a polygon, which gives the
        // two expected counts below.
        for (int i = 0; i < zones.length(); i++) circles += zones.getJSONObject(i).getString("zoneType").equals("0") ? 1 : 0;
        assertEquals(circles, map.getCircles().size());
        assertEquals(zones.length() - circles, map.getPolygons().size());
        // up: back to the list of cars for this screen
        shadowOf(byCar).clickMenuItem(android.R.id.home);
        // The page extra must come back as "byCar", or ListCars would open for another screen.
        assertEquals("byCar", Ui.next(ListCars.class).getIntent().getStringExtra("page"));
    }

    @Test
    public void tappingAMarkerOfTheTrackOpensItsInfoWindow() throws Exception {
        JSONArray before = archive(null, null);
        ByCar byCar = openFirstCar();
        GoogleMap map = map(byCar);
        JSONArray rows = drawnDay(map, before);
        View mapView = byCar.getSupportFragmentManager().findFragmentById(R.id.map_archive).getView();
        // The map view has to be laid out first, because Bitmap.createBitmap throws on a zero
        // width or height.
        assertTrue(Ui.until(() -> mapView.getWidth() > 0));
        Ui.settle(300);
        // The map is drawn once into an offscreen bitmap before the marker's screen point is taken
        // from the projection.
        mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)));
        List<Marker> markers = map.getMarkers();
        Marker last = markers.get(markers.size() - 1);
        Point p = map.getProjection().toScreenLocation(last.getPosition());
        // A down and an up at the same point, 4 px above the marker's projected position, form a
        // tap on the last marker of the track.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y - 4, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
        assertTrue(last.isInfoWindowShown());
    }

    @Test
    public void routeReplaysTheTrackAndTheCarMovesAlongIt() throws Exception {
        JSONArray before = archive(null, null);
        ByCar byCar = openFirstCar();
        GoogleMap map = map(byCar);
        JSONArray rows = drawnDay(map, before);
        route(byCar);
        Marker car = car(map);
        // The replay's car marker starts on the first archive row.
        assertEquals(at(rows, 0), car.getPosition());
        // the camera turns (1 s), then each segment takes 1.5 s
        LatLng first = at(rows, 0);
        assertTrue(Ui.until(() -> !first.equals(car.getPosition())));
        // Once it has left the start, the car must still be within one step's overshoot of some
        // archive row.
        assertTrue(onTrack(rows, car.getPosition()));
        // During the replay the map holds a single polyline with at least two points instead of
        // the day's per-segment lines.
        assertEquals(1, map.getPolylines().size());
        assertTrue(map.getPolylines().get(0).getPoints().size() > 1);
        // pause: the car stays where it is
        byCar.findViewById(R.id.action_replay).performClick();
        LatLng paused = car.getPosition();
        Ui.settle(2000);
        assertEquals(paused, car.getPosition());
        // play again: it goes on from there
        byCar.findViewById(R.id.action_replay).performClick();
        assertTrue(Ui.until(() -> !paused.equals(car.getPosition())));
        assertTrue(onTrack(rows, car.getPosition()));
    }

    @Test
    public void dashboardShowsTheStatusOfThePointReplayed() throws Exception {
        // car 102 (row 1) stands stopped now, after a trip today
        ByCar byCar = openCar(1);
        GoogleMap map = map(byCar);
        assertTrue(Ui.until(() -> map.getPolylines().size() > 0));
        route(byCar);
        // textView33 shows the date of the point being replayed and textView44 shows its status.
        TextView date = byCar.findViewById(R.id.textView33), status = byCar.findViewById(R.id.textView44);
        assertTrue(Ui.until(() -> date.getText().length() > 0));
        // Car 102 stands still, so its archive can be fetched after the replay has started.
        JSONArray rows = archive("102", null, null);
        SimpleDateFormat shown = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // The loop has no bound: if no row's formatted time equals the shown date, getJSONObject
        // throws past the end and the test fails. Timestamps are in seconds, so they are
        // multiplied by 1000 and formatted in the default time zone with the dashboard's pattern.
        for (int i = 0; ; i++) {
            JSONObject row = rows.getJSONObject(i);
            if (shown.format(new Date(row.getLong("timestamp") * 1000)).equals(date.getText().toString())) {
                // Only statusCode 61714 expects "En marche". Every other code expects "Moteur
                // arrêté".
                assertEquals(row.getInt("statusCode") == 61714 ? "En marche" : "Moteur arrêté", status.getText().toString());
                return;
            }
        }
    }

    @Test
    public void periodFromTheMenuReloadsThatPeriod() throws Exception {
        ByCar byCar = openFirstCar();
        GoogleMap map = map(byCar);
        assertTrue(Ui.until(() -> map.getPolylines().size() > 0));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        shadowOf(byCar).clickMenuItem(R.id.action_date_bycar);
        List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The menu shows the start dialog and then the end dialog, so they are the last two shown
        // dialogs, in that order.
        AlertDialog start = (AlertDialog) dialogs.get(dialogs.size() - 2), end = (AlertDialog) dialogs.get(dialogs.size() - 1);
        // The end dialog is filled and confirmed first. The start dialog's OK comes last, after
        // the end time is already set.
        pick(end, R.id.dpfinDate, R.id.time_pickerfin, yesterday, 12);
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.settle(100);
        pick(start, R.id.dpStartDate, R.id.time_picker, yesterday, 6);
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String day = new SimpleDateFormat("dd-MM-yyyy").format(yesterday.getTime());
        // the start dialog's minute ends at :59
        JSONArray rows = archive(day + " 06:00:59", day + " 12:00:00");
        // More than two rows are needed so that the period draws more than one polyline.
        assertTrue(rows.length() > 2);
        // The boolean from the wait is ignored, so the assertEquals below reports the actual count
        // on failure.
        Ui.until(() -> map.getPolylines().size() == rows.length() - 1);
        assertEquals(rows.length() - 1, map.getPolylines().size());
        assertEquals(at(rows, 0), map.getMarkers().get(0).getPosition());
        // No circles are drawn after a period reload.
        assertEquals(0, map.getCircles().size());
    }

    /**
     * Calendar.MONTH is zero-based, like DatePicker.updateDate. The minute is set to 0, and the
     * hour is the only value that varies between calls.
     */
    private static void pick(AlertDialog dialog, int dateId, int timeId, Calendar day, int hour) {
        ((DatePicker) dialog.findViewById(dateId)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) dialog.findViewById(timeId)).setHour(hour);
        ((TimePicker) dialog.findViewById(timeId)).setMinute(0);
    }

    @Test
    public void periodWithNoDataLeavesAnEmptyMapAndPlayDoesNothing() throws Exception {
        ByCar byCar = openFirstCar();
        GoogleMap map = map(byCar);
        assertTrue(Ui.until(() -> map.getPolylines().size() > 0));
        Calendar longAgo = Calendar.getInstance();
        // A day 20 days back is chosen, and the next assertion makes sure the server truly has no
        // rows for it.
        longAgo.add(Calendar.DAY_OF_MONTH, -20);
        String day = new SimpleDateFormat("dd-MM-yyyy").format(longAgo.getTime());
        assertEquals(0, archive(day + " 00:00:00", day + " 23:59:59").length());
        // The replay is started before the period changes, so the reload has to stop a running
        // replay.
        route(byCar);
        Ui.settle(300);
        shadowOf(byCar).clickMenuItem(R.id.action_date_bycar);
        List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        AlertDialog start = (AlertDialog) dialogs.get(dialogs.size() - 2), end = (AlertDialog) dialogs.get(dialogs.size() - 1);
        pick(end, R.id.dpfinDate, R.id.time_pickerfin, longAgo, 23);
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.settle(100);
        pick(start, R.id.dpStartDate, R.id.time_picker, longAgo, 0);
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the reload hides the replay's panel and brings back the route button
        assertTrue(Ui.until(() -> byCar.findViewById(R.id.main).getVisibility() == View.GONE));
        assertEquals(0, map.getMarkers().size());
        assertEquals(0, map.getPolylines().size());
        // nothing is left to replay: neither the route button nor play brings back the previous period's track
        byCar.findViewById(R.id.route).performClick();
        byCar.findViewById(R.id.action_replay).performClick();
        Ui.settle(500);
        assertEquals(0, map.getMarkers().size());
    }

    /** The quarter-hour of today's first moving point of car 101, from the server's archive. */
    private static int firstMovingQuarter() throws Exception {
        // The loop has no bound and throws if no row of today has a speed above 0. Example: date
        // "… 09:37:12" gives time "09:37:12", and 9*4 + 37/15 = 36 + 2 = quarter 38.
        JSONArray rows = archive(null, null);
        for (int i = 0; ; i++) {
            if (rows.getJSONObject(i).getDouble("speedKPH") > 0) {
                String time = rows.getJSONObject(i).getString("date").split(" ")[1];
                return Integer.parseInt(time.substring(0, 2)) * 4 + Integer.parseInt(time.substring(3, 5)) / 15;
            }
        }
    }

    private static String quarter(int q) {
        // Hours are q/4 and minutes are (q%4)*15, so quarter 38 formats as "09:30" and 40 as
        // "10:00".
        return String.format("%02d:%02d", q / 4, q % 4 * 15);
    }

    /** The window's archive as the app asks for it: today, from the first thumb's time to the second's, seconds at 59. */
    private static JSONArray window(int from, int to) throws Exception {
        // Example: from 38 to 40 asks today's archive from "09:30:59" to "10:00:59".
        String today = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
        return archive(today + " " + quarter(from) + ":59", today + " " + quarter(to) + ":59");
    }

    @Test
    public void timeWindowReloadsJustThatWindowAndPlayReplaysIt() throws Exception {
        ByCar byCar = openFirstCar();
        GoogleMap map = map(byCar);
        assertTrue(Ui.until(() -> map.getPolylines().size() > 0));
        route(byCar);
        Marker car = car(map);
        LatLng dayStart = car.getPosition();
        // the day's replay goes a few points on before the window is set
        assertTrue(Ui.until(() -> !dayStart.equals(car.getPosition())));
        Ui.settle(3000);
        // The window's markers are expected after the ones already on the map, so the current
        // count marks where they begin.
        int before = map.getMarkers().size();
        int q = firstMovingQuarter();
        ((CrystalRangeSeekbar) byCar.findViewById(R.id.rangeSeekbar1)).setSelectedValues(q, q + 2);
        assertEquals(quarter(q), ((TextView) byCar.findViewById(R.id.textMin1)).getText().toString());
        assertEquals(quarter(q + 2), ((TextView) byCar.findViewById(R.id.textMax1)).getText().toString());
        JSONArray rows = window(q, q + 2);
        assertTrue(Ui.until(() -> map.getMarkers().size() > before));
        Ui.settle(300);
        // Only the markers added after the window was set are compared with the window's archive.
        List<Marker> window = map.getMarkers().subList(before, map.getMarkers().size());
        assertEquals(at(rows, 0), window.get(0).getPosition());
        assertEquals(at(rows, rows.length() - 1), window.get(window.size() - 1).getPosition());
        LatLng stopped = car.getPosition();
        byCar.findViewById(R.id.action_replay).performClick();
        assertTrue(Ui.until(() -> !stopped.equals(car.getPosition())));
        // the window replays from its own start: the first step reaches its second point
        LatLng second = window.get(1).getPosition();
        // The tolerance here is 0.0005 degrees on each axis, tighter than onTrack's 0.002, so the
        // car has to be at the window's second point.
        assertTrue(Math.abs(second.latitude - car.getPosition().latitude) < 0.0005
                && Math.abs(second.longitude - car.getPosition().longitude) < 0.0005);
    }

    @Test
    public void endOfAReplayReloadsTheTrackOnceAndBringsBackTheRouteButton() throws Exception {
        ByCar byCar = openFirstCar();
        GoogleMap map = map(byCar);
        assertTrue(Ui.until(() -> map.getPolylines().size() > 0));
        route(byCar);
        Ui.settle(300);
        int q = firstMovingQuarter();
        int before = map.getMarkers().size();
        ((CrystalRangeSeekbar) byCar.findViewById(R.id.rangeSeekbar1)).setSelectedValues(q, q + 1);
        assertTrue(Ui.until(() -> map.getMarkers().size() > before));
        byCar.findViewById(R.id.x8).performClick();
        byCar.findViewById(R.id.action_replay).performClick();
        Ui.settle(9000);
        assertTrue(Ui.until(() -> byCar.findViewById(R.id.route).getVisibility() == View.VISIBLE));
        JSONArray rows = window(q, q + 1);
        // The count is exact, so any polylines left over from a repeated draw of the track would
        // make the assertion fail.
        Ui.until(() -> map.getPolylines().size() >= rows.length() - 1);
        Ui.settle(300);
        assertEquals(rows.length() - 1, map.getPolylines().size());
    }
}
