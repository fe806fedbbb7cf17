/*
 * Drives the reports screens under Robolectric and checks each table, list and chart against what
 * the server returns when asked directly. Before each test the server's kept state is reset and
 * the demo account is signed in, so every test starts from the same data. A typical test opens a
 * screen and waits for its first load. It then opens the date menu, sets a period in the dialog
 * through pickPeriod, asks the same script with the same period through server, and compares each
 * row, flattened by cells, with the matching entry. Period strings are built by day.
 */
package com.welrorex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.welrorex.mobile.json.JSONParser;
import com.welrorex.mobile.reports.DistanceParcourueFragment;
import com.welrorex.mobile.reports.FragmentRapportConsommation;
import com.welrorex.mobile.reports.FragmentRapportTemperature;
import com.welrorex.mobile.reports.RapportCarActivity;
import com.welrorex.mobile.reports.ReportGeozone;
import com.welrorex.mobile.reports.ReportStartStop;
import com.welrorex.mobile.reports.Reportodometer;
import com.welrorex.mobile.reports.Reports;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/** Main's reports screen: its five tabs; distance per car, a car's stops and starts, its geozone trips. */
@RunWith(RobolectricTestRunner.class)
public class ReportsByCarTest {

    /**
     * Fixed to one time zone so the day does not shift with the test machine's default zone;
     * computed once when the class loads, so every test in a run uses the same day.
     */
    private static final LocalDate YESTERDAY = LocalDate.now(ZoneId.of("Africa/Casablanca")).minusDays(1);

    @Before
    public void setUp() throws Exception {
        Ui.resetServer();
        Ui.login("demo", "demo123");
    }

    @Test
    public void eachTabShowsItsScreen() throws Exception {
        RapportCarActivity activity = Robolectric.buildActivity(RapportCarActivity.class).setup().get();
        // Expected fragment class per tab, in tab order; its length must equal the bar's tab
        // count.
        Class<?>[] screens = {DistanceParcourueFragment.class, Fragmentistcars.class, FragmentGeozone.class,
                FragmentRapportConsommation.class, FragmentRapportTemperature.class};
        ActionBar bar = activity.getSupportActionBar();
        assertEquals(screens.length, bar.getTabCount());
        // Walks the tabs from last to first; after each select, a short settle lets the pager swap
        // pages before the fragment is looked up.
        for (int i = screens.length - 1; i >= 0; i--) {
            bar.getTabAt(i).select();
            Ui.settle(300);
            // The pager's fragment for page i sits under the tag "android:switcher:" + pager id +
            // ":" + i, so this finds the page shown for tab i, not just any fragment of that
            // class.
            Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager1 + ":" + i);
            assertEquals(screens[i], shown.getClass());
            // The pager marks only the current page as visible to the user, so this fails if the
            // tab changed but the page did not.
            assertTrue(shown.getUserVisibleHint());
            // the selected tab wears its highlight, which names that tab
            assertEquals(bar.getTabAt(i).getText(), ((TextView) ((ViewGroup) bar.getSelectedTab().getCustomView()).getChildAt(0)).getText());
        }
    }

    @Test
    public void distanceTabShowsEachCarsDistanceForAPeriod() throws Exception {
        RapportCarActivity activity = Robolectric.buildActivity(RapportCarActivity.class).setup().get();
        TableLayout table = activity.findViewById(R.id.table_reportOdometer);
        // Waits for the first load (more than the header row) so the date dialog opens on a loaded
        // table.
        assertTrue(Ui.until(() -> table.getChildCount() > 1));
        // The menu item opens the date dialog, which pickPeriod then finds as the latest alert
        // dialog.
        shadowOf(activity).clickMenuItem(R.id.action_date_odometer);
        pickPeriod(YESTERDAY.minusDays(1), YESTERDAY);
        // The period runs from the first day's midnight to the last day's 23:59:59; with day's
        // unpadded format, day 5 of month 3 of year Y gives "5-3-Y 00:00:00".
        JSONArray rows = server("get_report_odometer2", "reportOdometer", "dateDebut", day(YESTERDAY.minusDays(1)) + " 00:00:00",
                "dateFin", day(YESTERDAY) + " 23:59:59", "userID", "");
        // One header row plus one row per car the server returns.
        assertTrue(Ui.until(() -> table.getChildCount() == 1 + rows.length()));
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            // Requires a positive distance, so the comparison covers cars that moved in the
            // period.
            assertTrue(r.getInt("odometerKM") > 0);
            // Row i + 1 because row 0 is the header; each row holds name, distance and fuel as
            // whole numbers, joined with "|".
            assertEquals(r.getString("name") + "|" + r.getInt("odometerKM") + "|" + r.getInt("fuelTotal"), cells(table, i + 1));
        }
    }

    @Test
    public void startStopTabListsACarsStopsWithTheirDurations() throws Exception {
        // Tab 1 is the car list in the screens array; openFromTab taps car 101 and waits for the
        // stop report's first load.
        ReportStartStop report = openFromTab(1, ReportStartStop.class);
        TableLayout table = report.findViewById(R.id.table_reportStartStop);
        shadowOf(report).clickMenuItem(R.id.action_date_start_stop);
        pickPeriod(YESTERDAY, YESTERDAY);
        JSONArray stops = server("get_report_arret", "arretCar", "deviceID", "101", "dateDebut", day(YESTERDAY) + " 00:00:00",
                "dateFin", day(YESTERDAY) + " 23:59:59");
        // Needs at least two stops, because the map check below uses the second stop's row.
        assertTrue(stops.length() > 1);
        // a date row, then one row a stop
        assertTrue(Ui.until(() -> table.getChildCount() == 2 + stops.length()));
        // Row 1 is the date row and shows the first stop's date; stop rows start at row 2.
        assertEquals(stops.getJSONObject(0).getString("date"), cells(table, 1));
        for (int i = 0; i < stops.length(); i++) {
            // Each stop row: start and end times (the first with two leading spaces), the distance
            // as a double, so 12 shows as "12.0", the elapsed time, and a fifth cell that adds no
            // text and is the one tapped below.
            JSONObject s = stops.getJSONObject(i);
            assertEquals("  " + s.getString("timeStart") + "|" + s.getString("timeEnd") + "|" + s.getDouble("odometerKM") + "|"
                    + s.getString("pasttime") + "|", cells(table, i + 2));
        }
        // the place of a stop opens it on the map
        ((ViewGroup) table.getChildAt(3)).getChildAt(4).performClick();
        // Row 3 is the second stop (row 0 header, row 1 date, row 2 first stop), so the started
        // intent must carry stops[1]'s latitude under the extra "latitudee".
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LastPositionReport.class.getName(), map.getComponent().getClassName());
        assertEquals(stops.getJSONObject(1).getString("latitude"), map.getStringExtra("latitudee"));
        // Started with that intent, the map screen shows the stop's date and end time joined by a
        // space.
        LastPositionReport place = Robolectric.buildActivity(LastPositionReport.class, map).setup().get();
        assertEquals(stops.getJSONObject(1).getString("date") + " " + stops.getJSONObject(1).getString("timeEnd"),
                ((TextView) place.findViewById(R.id.textView33)).getText().toString());
    }

    @Test
    public void geozoneTabListsTheTripsBetweenZones() throws Exception {
        // Tab 2 lists cars for the geozone report; its screen reuses the stop report's table id
        // and date menu item.
        ReportGeozone report = openFromTab(2, ReportGeozone.class);
        TableLayout table = report.findViewById(R.id.table_reportStartStop);
        shadowOf(report).clickMenuItem(R.id.action_date_start_stop);
        pickPeriod(YESTERDAY, YESTERDAY);
        JSONArray trips = server("get_repport_geozone2", "arretCar", "deviceID", "101", "dateDebut", day(YESTERDAY) + " 00:00:00",
                "dateFin", day(YESTERDAY) + " 23:59:59");
        assertTrue(trips.length() > 1);
        // As for stops: a header, a date row, then one row per trip.
        assertTrue(Ui.until(() -> table.getChildCount() == 2 + trips.length()));
        for (int i = 0; i < trips.length(); i++) {
            // Each trip row: departure zone, start time, arrival zone, end time and elapsed time;
            // both zone cells begin with two spaces.
            JSONObject t = trips.getJSONObject(i);
            assertEquals("  " + t.getString("geozoneIDD") + "|" + t.getString("timeStart") + "|  " + t.getString("geozoneIDA") + "|"
                    + t.getString("timeEnd") + "|" + t.getString("pasttime"), cells(table, i + 2));
        }
    }

    @Test
    public void periodWithoutArchiveLeavesOnlyTheHeaders() throws Exception {
        // A day a year before yesterday, for which the assertion below confirms the server holds
        // no stops.
        LocalDate before = YESTERDAY.minusYears(1);
        ReportStartStop stops = Robolectric.buildActivity(ReportStartStop.class,
                new Intent().putExtra("deviceID", "101").putExtra("name", "12345-A-6")).setup().get();
        TableLayout table = stops.findViewById(R.id.table_reportStartStop);
        // The first load must finish first, so the empty answer below replaces a loaded table.
        assertTrue(Ui.until(() -> table.getChildCount() > 1));
        shadowOf(stops).clickMenuItem(R.id.action_date_start_stop);
        pickPeriod(before, before);
        // No row arrives to signal an empty answer, so the request is given a fixed time before
        // the table is checked.
        Ui.settle(1500);
        assertEquals(0, server("get_report_arret", "arretCar", "deviceID", "101", "dateDebut", day(before) + " 00:00:00",
                "dateFin", day(before) + " 23:59:59").length());
        // Only the header row is left: the empty answer removes the date row and the earlier stop
        // rows.
        assertEquals(1, table.getChildCount());
        // The period label reads "from / to" in day's format, here the same day twice.
        assertEquals(day(before) + " / " + day(before), ((TextView) stops.findViewById(R.id.txtdate2)).getText().toString());
    }

    @Test
    public void reportsMenuFromMainLeadsToTheOdometerAndTheStopList() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Ui.settle(300);
        // Empties the queue of activities started so far, so the next one read is the one the menu
        // opens.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        shadowOf(main).clickMenuItem(R.id.action_rapports);
        Reports reports = Ui.next(Reports.class);
        reports.findViewById(R.id.rapport4).performClick();
        Reportodometer odometer = Ui.next(Reportodometer.class);
        TableLayout table = odometer.findViewById(R.id.table_reportOdometer);
        assertTrue(Ui.until(() -> table.getChildCount() > 1));
        shadowOf(odometer).clickMenuItem(R.id.action_date_odometer);
        pickPeriod(YESTERDAY, YESTERDAY);
        JSONArray rows = server("get_report_odometer2", "reportOdometer", "dateDebut", day(YESTERDAY) + " 00:00:00",
                "dateFin", day(YESTERDAY) + " 23:59:59", "userID", "");
        // Waits on both the row count and the first row's text, since the count alone may match
        // before the new answer arrives; the opt calls throw no checked exception, which a
        // BooleanSupplier cannot.
        assertTrue(Ui.until(() -> table.getChildCount() == 1 + rows.length()
                && cells(table, 1).equals(rows.optJSONObject(0).optString("name") + "|" + rows.optJSONObject(0).optString("odometerKM"))));
        for (int i = 0; i < rows.length(); i++) {
            // Here each row has only name and distance, both compared as the server's strings.
            assertEquals(rows.getJSONObject(i).getString("name") + "|" + rows.getJSONObject(i).getString("odometerKM"), cells(table, i + 1));
        }
        // Reports is still alive after the odometer opened; its second entry starts the car list
        // with page "ReportArret" rather than a report.
        reports.findViewById(R.id.rapport2).performClick();
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ListCars.class.getName(), list.getComponent().getClassName());
        assertEquals("ReportArret", list.getStringExtra("page"));
    }

    @Test
    public void stopChartShowsTheShareOfStoppedTimeToday() throws Exception {
        ReportStartStop report = Robolectric.buildActivity(ReportStartStop.class,
                new Intent().putExtra("deviceID", "101").putExtra("name", "12345-A-6")).setup().get();
        Ui.settle(300);
        shadowOf(report).clickMenuItem(R.id.action_chart_start_stop);
        ChartActivity chart = Ui.next(ChartActivity.class);
        PieChart pie = chart.findViewById(R.id.piechart);
        assertTrue(Ui.until(() -> pie.getData() != null));
        // Asked without dates, the script answers the stops the chart is compared with.
        JSONArray stops = server("get_report_arret", "arretCar", "deviceID", "101");
        long stopped = 0;
        for (int i = 0; i < stops.length(); i++) {
            // Each elapsed time is read as HH:mm:ss and summed in seconds; 00:10:00 and 00:20:00
            // give 1800.
            stopped += LocalTime.parse(stops.getJSONObject(i).getString("pasttime")).toSecondOfDay();
        }
        // The last stop's end, in seconds since midnight, is the span the share is taken over;
        // ending at 10:00:00 gives 36000, and 1800 * 100 / 36000 = 5 by integer division.
        long last = LocalTime.parse(stops.getJSONObject(stops.length() - 1).getString("timeEnd")).toSecondOfDay();
        PieDataSet slices = pie.getData().getDataSet();
        // Two slices: stopped time first, then the rest.
        assertEquals(2, slices.getEntryCount());
        // the last stop may still be running: a second apart, the share may differ by one
        assertEquals(stopped * 100 / last, slices.getEntryForIndex(0).getValue(), 1);
        assertEquals("% Pourcentage temps moteur arrêté", slices.getEntryForIndex(0).getLabel());
        assertEquals(100, slices.getEntryForIndex(0).getValue() + slices.getEntryForIndex(1).getValue(), 0);
    }

    @Test
    public void searchNarrowsTheGeozoneCarsAndATapOpensTheOneFound() throws Exception {
        RapportCarActivity activity = Robolectric.buildActivity(RapportCarActivity.class).setup().get();
        activity.getSupportActionBar().getTabAt(2).select();
        Ui.settle(300);
        ListView cars = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager1 + ":2").getView()
                .findViewById(R.id.listcar);
        // The list must hold all four cars before the search narrows it.
        assertTrue(Ui.until(() -> cars.getAdapter() != null && cars.getAdapter().getCount() == 4));
        activity.findViewById(R.id.action_search).performClick();
        Ui.settle(100);
        // The search action expands the SearchView, found by a depth-first walk of the window's
        // views.
        SearchView search = Ui.find(activity.getWindow().getDecorView(), SearchView.class);
        // false sets the query without submitting it, so only filtering as typed acts.
        search.setQuery("B-6", false);
        List<String> expected = new ArrayList<>();
        // The expected cars are those whose name contains the query, kept by cid; exactly one must
        // match.
        JSONArray all = server("get_all_cars2", "cars", "userID", "");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("name").contains("B-6")) {
                expected.add(all.getJSONObject(i).getString("cid"));
            }
        }
        assertEquals(1, expected.size());
        assertTrue(Ui.until(() -> cars.getAdapter().getCount() == expected.size()));
        // its address, from the server's reverse geocoding
        JSONArray addresses = server("reverse", "cars");
        // A one-slot array lets the lambda below read a value the loop sets.
        final String[] address = new String[1];
        for (int i = 0; i < addresses.length(); i++) {
            if (addresses.getJSONObject(i).getString("cid").equals(expected.get(0))) {
                address[0] = addresses.getJSONObject(i).getString("address");
            }
        }
        // Waits until the row's status text equals the address the server gave for that car.
        assertTrue(Ui.until(() -> address[0].equals(
                ((TextView) cars.getAdapter().getView(0, null, cars).findViewById(R.id.statu)).getText().toString())));
        View row = cars.getAdapter().getView(0, null, cars);
        // Tapping the only row left opens the geozone report for that car.
        cars.performItemClick(row, 0, 0);
        assertEquals(expected.get(0), Ui.next(ReportGeozone.class).getIntent().getStringExtra("deviceID"));
    }

    /** Opens the tab, waits for its cars and taps the first, as a finger would. */
    private <T extends Activity> T openFromTab(int tab, Class<T> screen) throws Exception {
        RapportCarActivity activity = Robolectric.buildActivity(RapportCarActivity.class).setup().get();
        activity.getSupportActionBar().getTabAt(tab).select();
        Ui.settle(300);
        // Same tag lookup as in eachTabShowsItsScreen: the page for that tab index.
        View page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager1 + ":" + tab).getView();
        ListView cars = page.findViewById(R.id.listcar);
        // Waits for all four cars before tapping, so the first row is filled.
        assertTrue(Ui.until(() -> cars.getAdapter() != null && cars.getAdapter().getCount() == 4));
        View row = cars.getAdapter().getView(0, null, cars);
        // The first car must be 101, the id the callers then ask the server about.
        assertEquals("101", ((TextView) row.findViewById(R.id.cid)).getText().toString());
        cars.performItemClick(row, 0, 0);
        T report = Ui.next(screen);
        TableLayout table = report.findViewById(R.id.table_reportStartStop);
        // The report must finish its first load before the caller changes the period.
        assertTrue(Ui.until(() -> table.getChildCount() > 1));
        return report;
    }

    private static void pickPeriod(LocalDate from, LocalDate to) {
        // Reads the dialog the date menu just opened; DatePicker months count from 0, hence
        // getMonthValue() - 1, and the positive button applies both dates.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.dpStartDate)).updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        ((DatePicker) dialog.findViewById(R.id.dpEndDate)).updateDate(to.getYear(), to.getMonthValue() - 1, to.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String day(LocalDate d) {
        // Day and month are not zero-padded, so day 5 of month 3 of year Y gives "5-3-Y".
        return d.getDayOfMonth() + "-" + d.getMonthValue() + "-" + d.getYear();
    }

    /** The texts of a table row's cells, joined with "|". */
    private static String cells(TableLayout table, int row) {
        // A cell that is not a TextView adds an empty string, so its "|" separator still appears.
        ViewGroup r = (ViewGroup) table.getChildAt(row);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < r.getChildCount(); i++) {
            out.append(i > 0 ? "|" : "").append(r.getChildAt(i) instanceof TextView ? ((TextView) r.getChildAt(i)).getText() : "");
        }
        return out.toString();
    }

    /** The array the server answers to the demo account for that script and those parameters. */
    private static JSONArray server(String script, String key, String... nameValues) throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        // The account is always demo, added first; the rest come as name, value pairs, so an odd
        // count would read past the array's end.
        params.add(new BasicNameValuePair("accountID", "demo"));
        for (int i = 0; i < nameValues.length; i += 2) {
            params.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
        }
        // Sends a GET to the script under the gis1 server's mobileapi path and returns the array
        // found under key.
        return new JSONParser().makeHttpRequest("https://gis1-app.fleet.example/mobileapi/" + script + ".php", "GET", params)
                .getJSONArray(key);
    }
}
