/*
 * Checks the consumption and temperature tabs of the car reports against archive readings fetched
 * from the same server for the same period. Each test opens the reports activity on a tab, changes
 * the period through the date menu's two dialogs, and then compares rows, totals and detail
 * captions with values recomputed from the archive: fuel drops summed, temperature extremes, last
 * readings. pickPeriod returns the exact date strings the screen uses, so the archive query covers
 * the same span the screen loaded. Rows with no readings show "...", and tapping them must start
 * no activity.
 */
package com.welrorex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welrorex.mobile.json.JSONParser;
import com.welrorex.mobile.reports.FragmentRapportConsommation;
import com.welrorex.mobile.reports.FragmentRapportTemperature;
import com.welrorex.mobile.reports.FuelSummaryReportDetail;
import com.welrorex.mobile.reports.RapportCarActivity;
import com.welrorex.mobile.reports.TemperatureReportDetail;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.view.LineChartView;

/** Fuel and temperature reports: the consommation and température tabs and their detail charts. */
@RunWith(RobolectricTestRunner.class)
public class FuelReportsTest {

    @Before
    public void setUp() throws Exception {
        // Every test logs in itself after the reset.
        Ui.resetServer();
    }

    @Test
    public void consumptionTabListsEachCarsConsumptionAndOpensItsCharts() throws Exception {
        Ui.login("demo", "demo123");
        RapportCarActivity reports = reportsTab(3);
        View tab = tabView(reports, FragmentRapportConsommation.class);
        TextView total = tab.findViewById(R.id.txtcarburant);
        // The first wait covers the default load; the period is changed only after it, so the
        // second wait sees the new total.
        assertTrue(Ui.until(() -> total.getText().toString().endsWith(" L")));
        // Offsets -1 to -1, from 0:00 to 23:59, select all of yesterday.
        String[] period = pickPeriod(reports, -1, 0, 0, -1, 23, 59);   // yesterday, all day
        assertTrue(Ui.until(() -> total.getText().toString().endsWith(" L")));

        ListView list = tab.findViewById(R.id.listFuelSummary);
        // The car list is fetched with an empty userID, and the tab must show one row per car.
        JSONArray cars = ask("get_all_cars2", "accountID", "demo", "userID", "").getJSONArray("cars");
        assertEquals(cars.length(), list.getCount());
        for (int i = 0; i < cars.length(); i++) {
            JSONArray archive = archive(cars.getJSONObject(i).getString("cid"), period);
            // Each row's litres may differ from the summed drops by up to 1.5 L, to allow for
            // rounding on screen.
            assertEquals(drops(archive, "fuelRemain", 1), litres(row(list, i, R.id.carburantFuel)), 1.5);
        }

        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        FuelSummaryReportDetail detail = Ui.next(FuelSummaryReportDetail.class);
        TextView caption = detail.findViewById(R.id.consommation);
        assertTrue(Ui.until(() -> caption.getText().toString().endsWith(" L")));
        JSONArray archive = archive(cars.getJSONObject(0).getString("cid"), period);
        assertEquals(drops(archive, "fuelRemain", 1), litres(caption.getText().toString()), 1.5);
        LineChartView speed = detail.findViewById(R.id.chartVitesse);
        // The speed chart's first line holds one point per archive reading.
        assertEquals(archive.length(), speed.getLineChartData().getLines().get(0).getValues().size());

        // two days ago before 5:00 the car stands with a full tank: the caption gives its lowest level in litres
        period = pickPeriod(reports, -2, 0, 0, -2, 5, 0);
        assertTrue(Ui.until(() -> total.getText().toString().endsWith(" L")));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        detail = Ui.next(FuelSummaryReportDetail.class);
        TextView litres = detail.findViewById(R.id.niveaucarburantlitre);
        assertTrue(Ui.until(() -> litres.getText().toString().endsWith(" L")));
        archive = archive(cars.getJSONObject(0).getString("cid"), period);
        // The lowest level is kept as a double, so the caption must print it the same way, for
        // example "120.0 L".
        double lowest = Double.MAX_VALUE;
        for (int i = 0; i < archive.length(); i++) lowest = Math.min(lowest, archive.getJSONObject(i).getDouble("fuelRemain"));
        assertTrue(lowest > 100);
        assertTrue(litres.getText().toString(), litres.getText().toString().endsWith(": " + lowest + " L"));
    }

    @Test
    public void aStartDateAloneKeepsTheShownRowsAndIgnoresTheirTaps() throws Exception {
        Ui.login("demo", "demo123");
        // The same checks run on tab 3, consumption, and tab 4, temperature.
        for (int index = 3; index <= 4; index++) {
            RapportCarActivity reports = reportsTab(index);
            final boolean fuel = index == 3;
            View tab = tabView(reports, fuel ? FragmentRapportConsommation.class : FragmentRapportTemperature.class);
            ListView list = tab.findViewById(R.id.listFuelSummary);
            TextView total = tab.findViewById(R.id.txtcarburant);
            // The consumption tab is ready once its total ends in " L"; the temperature tab has no
            // total and waits for filled rows instead.
            assertTrue(Ui.until(() -> fuel ? total.getText().toString().endsWith(" L") : filled(list)));
            int rows = list.getCount();
            shadowOf(reports).clickMenuItem(R.id.action_date_consommation);
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            ((AlertDialog) shown.get(shown.size() - 1)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shown.get(shown.size() - 2).cancel();       // the end date is not given: nothing reloads
            Ui.settle(100);
            // Measuring and laying out at a fixed 1080×1920 lets the list lay out its rows before
            // the count and the click are checked.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            assertEquals(rows, list.getCount());
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            Ui.settle(200);
            // No activity is started by a tap on these rows.
            assertNull(shadowOf(reports).getNextStartedActivity());
        }
    }

    @Test
    public void periodWithNoReadingsShowsTheDots() throws Exception {
        Ui.login("demo", "demo123");
        RapportCarActivity reports = reportsTab(3);
        View tab = tabView(reports, FragmentRapportConsommation.class);
        TextView total = tab.findViewById(R.id.txtcarburant);
        assertTrue(Ui.until(() -> total.getText().toString().endsWith(" L")));
        // A period two days ahead has no readings at all.
        pickPeriod(reports, 2, 0, 0, 2, 23, 59);   // the day after tomorrow
        assertTrue(Ui.until(() -> total.getText().toString().endsWith(" L")));
        // With no readings the total is exactly "0 L", while the rows stay listed with "..." in
        // place of values.
        assertEquals("0 L", total.getText().toString());
        ListView list = tab.findViewById(R.id.listFuelSummary);
        assertTrue(list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            assertEquals("...", row(list, i, R.id.carburantFuel));
            assertEquals("...", row(list, i, R.id.distanceFuel));
        }
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);      // a row with no readings ignores the tap
        Ui.settle(200);
        assertNull(shadowOf(reports).getNextStartedActivity());
    }

    @Test
    public void temperatureReportShowsThePeriodsMinimumAndMaximum() throws Exception {
        Ui.login("demo", "demo123");
        RapportCarActivity reports = reportsTab(4);
        View tab = tabView(reports, FragmentRapportTemperature.class);
        ListView list = tab.findViewById(R.id.listFuelSummary);
        assertTrue(Ui.until(() -> filled(list)));
        // The adapter is kept so that the wait below can tell the reload apart from the rows
        // already shown.
        ListAdapter today = list.getAdapter();
        String[] period = pickPeriod(reports, -1, 0, 0, -1, 23, 59);
        assertTrue(Ui.until(() -> list.getAdapter() != today && filled(list)));
        String cid = ask("get_all_cars2", "accountID", "demo", "userID", "").getJSONArray("cars").getJSONObject(0).getString("cid");
        JSONArray archive = archive(cid, period);
        // the row shows each probe's last reading, in whole degrees: the server's two probes differ
        JSONObject last = archive.getJSONObject(archive.length() - 1);
        // The two probes differ in the last reading, so each cell is known to show its own probe.
        assertTrue(last.getInt("thermoAverage0") != last.getInt("thermoAverage1"));
        assertEquals(last.getInt("thermoAverage0") + " °C", row(list, 0, R.id.thermo1Temp));
        assertEquals(last.getInt("thermoAverage1") + " °C", row(list, 0, R.id.thermo2Temp));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TemperatureReportDetail detail = Ui.next(TemperatureReportDetail.class);
        TextView range = detail.findViewById(R.id.Temp_max);
        assertTrue(Ui.until(() -> range.getText().toString().endsWith("°C")));
        // Starting max at -Double.MAX_VALUE keeps readings below zero from being lost.
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (int i = 0; i < archive.length(); i++) {
            min = Math.min(min, archive.getJSONObject(i).getDouble("thermoAverage1"));
            max = Math.max(max, archive.getJSONObject(i).getDouble("thermoAverage1"));
        }
        // the screen reads the readings as whole degrees
        assertTrue(range.getText().toString(), range.getText().toString().endsWith(" : " + (double) (int) min + " - " + (double) (int) max + " °C"));
    }

    /** RapportCarActivity as Main starts it, on the given tab. */
    private static RapportCarActivity reportsTab(int index) throws Exception {
        // The extras are those the activity is started with: account, server type and app version.
        Intent intent = new Intent().putExtra("accountID", "demo").putExtra("serverType", "gis1").putExtra("app_version", "243");
        RapportCarActivity reports = Robolectric.buildActivity(RapportCarActivity.class, intent).setup().get();
        // Selecting the action bar tab must also move the pager to that index, which the assertion
        // checks after the settle.
        reports.getSupportActionBar().selectTab(reports.getSupportActionBar().getTabAt(index));
        Ui.settle(200);
        assertEquals(index, ((ViewPager) reports.findViewById(R.id.pager1)).getCurrentItem());
        return reports;
    }

    /**
     * Returns the view of the first attached fragment of that type, and fails the test when none
     * is attached.
     */
    private static View tabView(RapportCarActivity reports, Class<? extends Fragment> type) {
        for (Fragment f : reports.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The tab's date menu: its two dialogs, the end one first (it shows on top), then the start one, whose OK reloads.
     * Days are counted from today. Returns the dates as the screen sends them: {dateDebut, dateFin}.
     */
    private static String[] pickPeriod(RapportCarActivity reports, int startDay, int startHour, int startMinute,
                                       int endDay, int endHour, int endMinute) throws Exception {
        // The menu click shows two dialogs, and the last two shown dialogs are taken from the
        // shadow's list.
        shadowOf(reports).clickMenuItem(R.id.action_date_consommation);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // first is the lower of the two dialogs, second the one on top.
        AlertDialog first = (AlertDialog) shown.get(shown.size() - 2), second = (AlertDialog) shown.get(shown.size() - 1);
        Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
        // Day offsets can cross a month or year, since Calendar.add rolls those fields over.
        start.add(Calendar.DAY_OF_MONTH, startDay);
        end.add(Calendar.DAY_OF_MONTH, endDay);
        ((DatePicker) second.findViewById(R.id.dpfinDate)).updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) second.findViewById(R.id.time_pickerfin)).setHour(startHour);
        ((TimePicker) second.findViewById(R.id.time_pickerfin)).setMinute(startMinute);
        // The top dialog takes the start date and time and is confirmed first; the lower one takes
        // the end and is confirmed last.
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((DatePicker) first.findViewById(R.id.dpStartDate)).updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) first.findViewById(R.id.time_picker)).setHour(endHour);
        ((TimePicker) first.findViewById(R.id.time_picker)).setMinute(endMinute);
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Hour and minute are not zero-padded: start 0:0 gives "0:0:00", and end 5:0 gives
        // "5:0:59".
        return new String[] {
                start.get(Calendar.DAY_OF_MONTH) + "-" + (start.get(Calendar.MONTH) + 1) + "-" + start.get(Calendar.YEAR) + " " + startHour + ":" + startMinute + ":00",
                end.get(Calendar.DAY_OF_MONTH) + "-" + (end.get(Calendar.MONTH) + 1) + "-" + end.get(Calendar.YEAR) + " " + endHour + ":" + endMinute + ":59" };
    }

    /** The list shows its rows, the last one filled. */
    private static boolean filled(ListView list) {
        // A missing adapter counts as zero rows.
        int n = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
        // A row counts as filled when its moteurTemp text is something other than "...".
        return n > 0 && !row(list, n - 1, R.id.moteurTemp).equals("...");
    }

    private static String row(ListView list, int position, int id) {
        // Each row is built fresh with getView, so it does not need to be laid out on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The whole number in "… N L". */
    private static double litres(String text) {
        // Splits on runs of spaces and colons and parses the last word: "Total : 12.5 L" gives
        // 12.5.
        String[] w = text.replace(" L", "").trim().split("[ :]+");
        return Double.parseDouble(w[w.length - 1]);
    }

    /** Litres used: the sum of the drops of a level from one reading to the next, times the factor. */
    private static double drops(JSONArray readings, String key, double factor) throws Exception {
        // Only drops are added up and rises such as refuelling are skipped: levels 50, 48, 49, 45
        // give 2 + 4 = 6 with factor 1.
        double used = 0;
        for (int i = 1; i < readings.length(); i++) {
            double d = readings.getJSONObject(i - 1).getDouble(key) - readings.getJSONObject(i).getDouble(key);
            if (d > 0) used += d * factor;
        }
        return used;
    }

    /**
     * Gives null when the server's answer has no archive array.
     */
    private static JSONArray archive(String cid, String[] period) {
        return ask("get_archive_consommation", "dateDebut", period[0], "dateFin", period[1], "CID", cid, "accountID", "demo")
                .optJSONArray("archive");
    }

    /**
     * The arguments are name/value pairs sent as a GET request; an odd count throws in params.
     */
    private static JSONObject ask(String script, String... kv) {
        return new JSONParser().makeHttpRequest("https://gis1-app.fleet.example/mobileapi/" + script + ".php", "GET", params(kv));
    }

    private static List<NameValuePair> params(String... kv) {
        List<NameValuePair> params = new ArrayList<>();
        // Pairs are taken two at a time; the order of the names does not change the query.
        for (int i = 0; i < kv.length; i += 2) params.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        return params;
    }
}
