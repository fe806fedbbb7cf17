/*
 * Robolectric tests check the account's car list, a car's last position and the all-cars group map
 * against the server's answers, fetched directly with the same account. ListCars and ByGroup are
 * opened through their buttons on Main, and rows are read from the list adapter's HashMap items by
 * key. Because moving cars change between requests, several tests fetch the server's data before
 * and after the app's own request and accept either one.
 */
package com.welrorex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The cars of the account: the car list and a car's last position (ListCars, LastPosition); all cars on one map (ByGroup). */
@RunWith(RobolectricTestRunner.class)
public class CarsMapTest {

    /**
     * Status codes the tests count as moving. Any code outside this list counts as stopped, both
     * in the filter test and when choosing a car that stands still.
     */
    private static final List<String> MOVING = Arrays.asList("61713", "61714", "62496", "61968", "62000", "61971", "62003");

    @Before
    public void setUp() throws Exception {
        Ui.resetServer();
    }

    /** What the server answers the account for a script: its array under key. */
    private static JSONArray ask(String script, String account, String key) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("accountID", account));
        params.add(new BasicNameValuePair("userID", ""));
        return new JSONParser().makeHttpRequest("https://gis1-app.fleet.example/fleetMobile/" + script + ".php", "GET", params)
                .getJSONArray(key);
    }

    /** One field of each car, by the car's id (moving cars go on: asked before and after, the app saw one of both). */
    private static HashMap<String, String> byId(JSONArray rows, String id, String field) throws Exception {
        HashMap<String, String> out = new HashMap<String, String>();
        for (int i = 0; i < rows.length(); i++) {
            out.put(rows.getJSONObject(i).getString(id), rows.getJSONObject(i).getString(field));
        }
        return out;
    }

    private static ListCars openCarList(String account, String password) throws Exception {
        Ui.login(account, password);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.btnLastPosition).performClick();
        return Ui.next(ListCars.class);
    }

    private static List<String> rows(ListCars list, String key) {
        ListAdapter adapter = ((ListView) list.findViewById(R.id.listcar)).getAdapter();
        List<String> out = new ArrayList<String>();
        // A null adapter yields an empty list, so the wait conditions can be checked before the
        // list has been filled.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each item must be a HashMap holding the key, or toString throws on null.
            out.add(((HashMap<?, ?>) adapter.getItem(i)).get(key).toString());
        }
        return out;
    }

    /**
     * The map is captured through a callback into an array slot and read right away, so it is
     * non-null only if getMapAsync called back before returning.
     */
    private static GoogleMap map(android.support.v4.app.FragmentActivity activity, int id) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    @Test
    public void lastPositionListsTheAccountsCarsWithTheirAddresses() throws Exception {
        // The addresses are fetched before the list opens, and the after-fetch below gives the
        // second value each row may show.
        JSONArray before = ask("reverse", "demo", "cars");
        ListCars list = openCarList("demo", "demo123");
        JSONArray cars = ask("get_all_cars2", "demo", "cars");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < cars.length(); i++) names.add(cars.getJSONObject(i).getString("name"));
        // Names must appear in server order, and no address may still be the "..." text.
        assertTrue(Ui.until(() -> rows(list, "name").equals(names) && !rows(list, "adresse").contains("...")));
        HashMap<String, String> was = byId(before, "cid", "address"), is = byId(ask("reverse", "demo", "cars"), "cid", "address");
        List<String> ids = rows(list, "cid"), addresses = rows(list, "adresse");
        for (int i = 0; i < ids.size(); i++) {
            String a = addresses.get(i);
            assertTrue(a, a.equals(was.get(ids.get(i))) || a.equals(is.get(ids.get(i))));
        }
        // The title is the text_cars string followed by the car count in brackets.
        assertEquals(list.getString(R.string.text_cars) + " (" + names.size() + ")", list.getSupportActionBar().getTitle());
    }

    @Test
    public void searchKeepsTheCarsWhoseNameMatches() throws Exception {
        ListCars list = openCarList("demo", "demo123");
        JSONArray cars = ask("get_all_cars2", "demo", "cars");
        assertTrue(Ui.until(() -> rows(list, "name").size() == cars.length()));
        // The filter text is the first three letters of the third car's name, lowercased, which
        // needs at least three cars and a name of three or more characters.
        String typed = cars.getJSONObject(2).getString("name").substring(0, 3).toLowerCase();
        List<String> matching = new ArrayList<String>();
        // The expected rows are the names that contain the text, ignoring case, in server order.
        for (int i = 0; i < cars.length(); i++) {
            if (cars.getJSONObject(i).getString("name").toLowerCase().contains(typed)) matching.add(cars.getJSONObject(i).getString("name"));
        }
        // The menu is built by hand and passed to onCreateOptionsMenu so that the SearchView
        // exists. setQuery with submit false leaves only the text change to drive the filter.
        MenuBuilder menu = new MenuBuilder(list);
        list.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery(typed, false);
        assertTrue(Ui.until(() -> rows(list, "name").equals(matching)));
    }

    @Test
    public void movingAndStoppedFiltersKeepTheCarsByStatusCode() throws Exception {
        ListCars list = openCarList("demo", "demo123");
        assertTrue(Ui.until(() -> rows(list, "name").size() > 0));
        for (boolean moving : new boolean[] {true, false}) {
            ListView lv = list.findViewById(R.id.listcar);
            // The filter installs a new adapter, so the old reference is kept to wait for the
            // swap.
            ListAdapter old = lv.getAdapter();
            JSONArray before = ask("get_all_cars2", "demo", "cars");
            shadowOf(list).clickMenuItem(moving ? R.id.action_car_march : R.id.action_car_stop);
            assertTrue(Ui.until(() -> lv.getAdapter() != old));
            JSONArray after = ask("get_all_cars2", "demo", "cars");
            List<String> shown = rows(list, "cid");
            List<List<String>> expected = new ArrayList<List<String>>();
            // The expected ids are built from both fetches, and the shown list must equal one of
            // them exactly, in order.
            for (JSONArray cars : new JSONArray[] {before, after}) {
                List<String> keep = new ArrayList<String>();
                for (int i = 0; i < cars.length(); i++) {
                    if (MOVING.contains(cars.getJSONObject(i).getString("statusCode")) == moving) keep.add(cars.getJSONObject(i).getString("cid"));
                }
                expected.add(keep);
            }
            assertTrue(shown.toString(), expected.contains(shown));
        }
    }

    @Test
    public void aTapOnACarShowsItsLastPositionOnTheMap() throws Exception {
        ListCars list = openCarList("demo", "demo123");
        JSONArray cars = ask("get_all_cars2", "demo", "cars");
        assertTrue(Ui.until(() -> rows(list, "name").size() == cars.length()));
        int row = 0;
        while (MOVING.contains(cars.getJSONObject(row).getString("statusCode"))) row++;     // a car that stands still
        JSONObject car = cars.getJSONObject(row);
        ListView lv = list.findViewById(R.id.listcar);
        // A stopped car is tapped so that its coordinates match the server's answer fetched just
        // before.
        lv.performItemClick(lv.getChildAt(row), row, row);
        LastPosition last = Ui.next(LastPosition.class);
        GoogleMap map = map(last, R.id.map);
        assertTrue(Ui.until(() -> map.getMarkers().size() == 1));
        Marker marker = map.getMarkers().get(0);
        assertEquals(car.getString("name"), marker.getTitle());
        assertEquals(new LatLng(car.getDouble("latitude"), car.getDouble("longitude")), marker.getPosition());
    }

    @Test
    public void anAccountWithNoCarShowsAnEmptyList() throws Exception {
        ListCars list = openCarList("empty", "empty123");
        String title = list.getString(R.string.text_cars) + " (0)";
        assertTrue(Ui.until(() -> title.equals(list.getSupportActionBar().getTitle())));
        // getAdapter() must be non-null even when the account has no cars.
        assertEquals(0, ((ListView) list.findViewById(R.id.listcar)).getAdapter().getCount());
    }

    private static ByGroup openGroup(String account, String password) throws Exception {
        Ui.login(account, password);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.btnByGroup).performClick();
        return Ui.next(ByGroup.class);
    }

    @Test
    public void byGroupPutsEachCarAndTheGeozonesOnOneMap() throws Exception {
        // The group is fetched before the screen opens, and its length fixes how many markers to
        // wait for.
        JSONArray before = ask("get_group_cars2", "demo", "group");
        ByGroup group = openGroup("demo", "demo123");
        GoogleMap map = map(group, R.id.map_group);
        JSONArray zones = ask("get_geozone", "demo", "cars1");
        assertTrue(Ui.until(() -> map.getMarkers().size() == before.length() && map.getCircles().size() + map.getPolygons().size() == zones.length()));
        JSONArray after = ask("get_group_cars2", "demo", "group");
        // Markers are expected in server order, each titled from the first fetch and placed at
        // that car's position in either fetch.
        for (int i = 0; i < before.length(); i++) {
            Marker marker = map.getMarkers().get(i);
            assertEquals(before.getJSONObject(i).getString("name"), marker.getTitle());
            boolean at = false;
            for (JSONArray cars : new JSONArray[] {before, after}) {
                at |= marker.getPosition().equals(new LatLng(cars.getJSONObject(i).getDouble("latitude"), cars.getJSONObject(i).getDouble("longitude")));
            }
            assertTrue(marker.getTitle() + " " + marker.getPosition(), at);
        }
        List<Circle> circles = map.getCircles();
        List<Polygon> polygons = map.getPolygons();
        int c = 0, p = 0;
        // Zones are matched in order: type "0" against the next circle's center and radius, and
        // every other type against the next polygon's first vertex.
        for (int i = 0; i < zones.length(); i++) {
            JSONObject z = zones.getJSONObject(i);
            LatLng first = new LatLng(z.getDouble("latitude1"), z.getDouble("longitude1"));
            if (z.getString("zoneType").equals("0")) {
                assertEquals(first, circles.get(c).getCenter());
                assertEquals(z.getInt("radius"), circles.get(c++).getRadius(), 0.001);
            } else {
                assertEquals(first, polygons.get(p++).getPoints().get(0));
            }
        }
        // The type chosen from the menu outlasts the 10-s refresh, which redraws the markers of the cars it slid.
        shadowOf(group).clickMenuItem(R.id.map_satellite_all);
        // Each marker drawn before the refresh is kept so that the redraw can be detected.
        List<Marker> drawn = map.getMarkers();
        // The main looper runs ten seconds of its queued tasks, which covers one refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // At least one marker must have been replaced, showing that the refresh ran before the map
        // type is checked.
        assertTrue(Ui.until(() -> !map.getMarkers().containsAll(drawn)));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    @Test
    public void anAccountWithNoCarLeavesTheGroupMapEmpty() throws Exception {
        ByGroup group = openGroup("empty", "empty123");
        GoogleMap map = map(group, R.id.map_group);
        Ui.settle(1500);
        // With no cars, the activity must stay open, draw no markers and show no dialog.
        assertFalse(group.isFinishing());
        assertEquals(0, map.getMarkers().size());
        android.app.Dialog shown = ShadowAlertDialog.getLatestDialog();
        assertFalse(shown != null && shown.isShowing());
    }
}
