/*
 * Exercises the alarm settings screen, which opens on five tabs with one fragment each (insurance,
 * inspection, oil change, speed, geozone, in that index order), and the radar-alert screen.
 * Helpers open Alarm2 as Main does, select a tab and wait for its fragment view. They then drive
 * the fragment's dialogs (car picker, date picker, alarm detail list) and press its buttons.
 * Results are checked in toasts, boot-receiver enabled state, scheduled alarms, the "demo"
 * preferences and the server's rows read back through Ui.ask.
 */
package com.welrorex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrorex.mobile.reports.Alarm2;
import com.welrorex.mobile.reports.FuelSummaryReport2;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** The alarm settings (Alarm2's five tabs) and the radar-alert screen, through the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    /**
     * Read at construction; each test gets a new instance.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Ui.resetServer();
        Ui.login("demo", "demo123");
    }

    @Test
    public void alarmScreenShowsTheFiveAlarmTabs() throws Exception {
        Alarm2 alarms = open();
        Class<?>[] tabs = {AlarmAssuranceFragment.class, AlarmVisiteFragment.class, AlarmOilChangeFragment.class,
                AlarmSpeedFragment.class, AlarmGeozoneFragment.class};
        // The tab count must equal the number of fragment classes listed.
        assertEquals(tabs.length, alarms.getSupportActionBar().getTabCount());
        for (int i = 0; i < tabs.length; i++) {
            assertNotNull(tab(alarms, i, tabs[i].asSubclass(Fragment.class)));
        }
    }

    @Test
    public void insuranceDateSetForACarIsListedBackAndArmsItsCheck() throws Exception {
        Fragment f = tab(open(), 0, AlarmAssuranceFragment.class);
        // The name is taken from the server so the test doesn't depend on how car 104 is named.
        String name = carName("104");
        pickCars(f, name);
        // Months are given 1-based, so 6 is June, shown later as "15-06-2027".
        pickDate(f, 15, 6, 2027);
        // Checking the box alone enables the boot receiver and schedules the alarm, before
        // anything is confirmed.
        click(f, R.id.checkBoxOilChange);
        assertTrue(receiverOn(OnBootAssuranceReceiver.class));
        assertTrue(armed(OnAlarmAssuranceReceiver.class));
        click(f, R.id.btnConfirmVidange);
        // The toast follows the server's answer, hence the wait.
        assertTrue(Ui.until(() -> "alarme d'assurance est activer".equals(ShadowToast.getTextOfLatestToast())));
        // Waits until the detail list holds as many rows as the server has after the save.
        ListView list = alarmList(f, rowsOnServer("get_cars_assurance2").length());
        View row = row(list, name);
        assertEquals("15-06-2027", text(row, R.id.odometerOilChange));
        // The state marker stays hidden while the alarm is active.
        assertEquals(View.GONE, row.findViewById(R.id.StateOilChange).getVisibility());

        click(f, R.id.checkBoxOilChange);
        assertFalse(receiverOn(OnBootAssuranceReceiver.class));
        assertFalse(armed(OnAlarmAssuranceReceiver.class));
    }

    @Test
    public void noAlarmIsSetWithoutADateOrWithTheSwitchOff() throws Exception {
        Fragment f = tab(open(), 0, AlarmAssuranceFragment.class);
        int before = rowsOnServer("get_cars_assurance2").length();
        pickCars(f, carName("104"));
        click(f, R.id.btnConfirmVidange);
        // With the switch off, the toast comes right away, with no request and no wait.
        assertEquals("Veuillez vérifier l'état de l'alarme", ShadowToast.getTextOfLatestToast());
        click(f, R.id.checkBoxOilChange);
        click(f, R.id.btnConfirmVidange);
        // Switch on but no date picked: the save fails with the "échec" toast.
        assertTrue(Ui.until(() -> "échec".equals(ShadowToast.getTextOfLatestToast())));
        // Neither the list nor the server gained a row.
        assertEquals(before, alarmList(f, before).getAdapter().getCount());
        assertEquals(before, rowsOnServer("get_cars_assurance2").length());
    }

    @Test
    public void deactivatingThenDeletingAnAlarmChangesTheList() throws Exception {
        Fragment f = tab(open(), 1, AlarmVisiteFragment.class);
        JSONArray alarms = rowsOnServer("get_cars_visite2");
        String name = alarms.getJSONObject(0).getString("name");
        ListView list = alarmList(f, alarms.length());
        assertEquals(View.GONE, row(list, name).findViewById(R.id.StateOilChange).getVisibility());

        // Menu index 1 deactivates: the state marker becomes visible.
        rowAction(list, name, 1);
        assertTrue(Ui.until(() -> row(list, name) != null
                && row(list, name).findViewById(R.id.StateOilChange).getVisibility() == View.VISIBLE));
        // Menu index 2 deletes: the row goes and the count drops by one from the length read
        // before.
        rowAction(list, name, 2);
        assertTrue(Ui.until(() -> list.getAdapter().getCount() == alarms.length() - 1 && row(list, name) == null));
    }

    @Test
    public void oilChangeIntervalIsStoredAndShown() throws Exception {
        Fragment f = tab(open(), 2, AlarmOilChangeFragment.class);
        String name = carName("103");
        pickCars(f, name);
        ((EditText) f.getView().findViewById(R.id.textInterval)).setText("8000");
        click(f, R.id.checkBoxOilChange);
        assertTrue(armed(OnAlarmVidangeReceiver.class));
        click(f, R.id.btnConfirmVidange);
        // The cleared interval field marks the save as done. The wait's result isn't asserted.
        Ui.until(() -> "".equals(text(f.getView(), R.id.textInterval)));
        ListView list = alarmList(f, rowsOnServer("get_cars_oilchange2").length());
        // The interval is shown with a " km" suffix.
        assertEquals("8000 km", text(row(list, name), R.id.odometerOilChange));
    }

    @Test
    public void speedLimitIsKeptInTheAccountPreferences() throws Exception {
        Fragment f = tab(open(), 3, AlarmSpeedFragment.class);
        SharedPreferences pref = app.getSharedPreferences("demo", Context.MODE_PRIVATE);
        click(f, R.id.checkBoxSpeed);
        // Checked but with no speed entered: the toast shows and the preference stays false.
        click(f, R.id.btnConfirmSpeed);
        assertEquals("Spécifier une vitesse", ShadowToast.getTextOfLatestToast());
        assertFalse(pref.getBoolean("tgVitessePref", false));

        ((EditText) f.getView().findViewById(R.id.speedAlert)).setText("90");
        click(f, R.id.btnConfirmSpeed);
        assertTrue(pref.getBoolean("tgVitessePref", false));
        // The limit is stored as an int, not as text.
        assertEquals(90, pref.getInt("speedalarm", 0));
        assertTrue(receiverOn(OnBootSpeedReceiver.class));
        assertTrue(armed(OnAlarmSpeedReceiver.class));
        // A new Alarm2 reads the field and the box back from the preferences.
        Fragment again = tab(open(), 3, AlarmSpeedFragment.class);
        assertEquals("90", text(again.getView(), R.id.speedAlert));
        assertTrue(((CheckBox) again.getView().findViewById(R.id.checkBoxSpeed)).isChecked());

        click(again, R.id.checkBoxSpeed);
        click(again, R.id.btnConfirmSpeed);
        assertFalse(pref.getBoolean("tgVitessePref", true));
        assertFalse(armed(OnAlarmSpeedReceiver.class));
    }

    @Test
    public void geozoneAlarmIsListedBackAndItsCheckWatchesThatZone() throws Exception {
        Fragment f = tab(open(), 4, AlarmGeozoneFragment.class);
        String name = carName("102");
        // Takes the third zone of the account's list. tick compares item text with this ID, so the
        // zone dialog lists zone IDs.
        String zone = Ui.ask("get_geozone", "accountID=demo&userID=").getJSONArray("cars1").getJSONObject(2).getString("geozoneID");
        pickCars(f, name);
        AlertDialog zones = dialogFrom(f, R.id.btnDetailGeozone);
        tick(zones, zone);
        zones.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(f, R.id.checkBoxGeozone);
        SharedPreferences pref = app.getSharedPreferences("demo", Context.MODE_PRIVATE);
        assertEquals(zone, pref.getString("geozoneID", null));
        // The chosen cids are stored in bracketed list form.
        assertEquals("[102]", pref.getString("CID", null));
        assertTrue(armed(OnAlarmDebrancheGPSReceiver.class));
        click(f, R.id.btnConfirmGeozone);
        Ui.settle(500);
        ListView list = (ListView) dialogFrom(f, R.id.btnDetailGeo).findViewById(R.id.listCarOilChange);
        assertTrue(Ui.until(() -> list.getAdapter() != null && row(list, name) != null));
        // The detail row shows the zone's ID in the field other tabs use for the date or interval.
        assertEquals(zone, text(row(list, name), R.id.odometerOilChange));
        assertEquals(rowsOnServer("get_cars_geozone2").length(), list.getAdapter().getCount());

        click(f, R.id.btnGeozone);
        Ui.next(MapsGeozoneActivity.class);
    }

    @Test
    public void radarAlertSaysWhetherTheAccountHasTheOption() throws Exception {
        String[] accounts = {"demo", "empty"};
        // "demo" and "empty" are checked in turn. The expected message follows the
        // enableSpeedTraps flag the server gives each account.
        for (String account : accounts) {
            Ui.login(account, account + "123");
            boolean option = Ui.ask("get_enableSpeed", "accountID=" + account).getJSONArray("cars1")
                    .getJSONObject(0).getInt("enableSpeedTraps") == 1;
            FuelSummaryReport2 radar = Robolectric.buildActivity(FuelSummaryReport2.class,
                    new Intent(app, FuelSummaryReport2.class).putExtra("page", "FuelSummaryReport").putExtra("accountID", account))
                    .setup().get();
            AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
            // The first dialog is the loading one; the buttons are pressed only after it closes.
            assertTrue(Ui.until(() -> !loading.isShowing()));
            radar.findViewById(R.id.checkBoxOilChange).performClick();
            radar.findViewById(R.id.btnConfirmVidange).performClick();
            AlertDialog said = ShadowAlertDialog.getLatestAlertDialog();
            // The answer must be a new dialog, not the loading one.
            assertTrue(said != loading && said.isShowing());
            assertEquals(option ? "l'Alerte de Radar est déja activé" : "Veuillez appeler le service de Fleetix pour activé l'Alerte de Radar",
                    shadowOf(said).getMessage().toString());
            said.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Confirming the answer closes the screen.
            assertTrue(Ui.until(radar::isFinishing));
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Alarm2 as Main's "Alertes" button starts it. */
    private Alarm2 open() {
        Intent i = new Intent(app, Alarm2.class).putExtra("serverType", "gis1").putExtra("app_version", "243");
        return Robolectric.buildActivity(Alarm2.class, i).setup().get();
    }

    private <T extends Fragment> T tab(Alarm2 alarms, int index, Class<T> type) throws Exception {
        // Fragments attach after the tab change, so the loop polls until one of the right type has
        // a view. found is an array so the lambda can write to it.
        alarms.getSupportActionBar().setSelectedNavigationItem(index);
        final Object[] found = new Object[1];
        assertTrue(Ui.until(() -> {
            for (Fragment f : alarms.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        }));
        // If several fragments match, the last one in the manager's list is kept.
        return type.cast(found[0]);
    }

    private static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Presses the button until its dialog opens (the fragment's lists load in the background first). */
    private static AlertDialog dialogFrom(Fragment f, int button) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        final AlertDialog[] d = new AlertDialog[1];
        // The button is pressed on every poll until a new dialog, different from the last one seen
        // before, is showing.
        assertTrue(Ui.until(() -> {
            click(f, button);
            d[0] = ShadowAlertDialog.getLatestAlertDialog();
            return d[0] != null && d[0] != before && d[0].isShowing();
        }));
        return d[0];
    }

    private static void tick(AlertDialog d, String item) {
        ListView lv = d.getListView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (item.equals(lv.getAdapter().getItem(i).toString())) {
                // Selects the item as a tap would. A missing item fails the test.
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    private static void pickCars(Fragment f, String name) throws Exception {
        AlertDialog cars = dialogFrom(f, R.id.btnDetailVehicule);
        tick(cars, name);
        // The positive button confirms the ticked cars.
        cars.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void pickDate(Fragment f, int day, int month, int year) throws Exception {
        click(f, R.id.textInterval);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) d.findViewById(R.id.dpStartDate)).updateDate(year, month - 1, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The field's text appears once the chosen date is accepted.
        assertTrue(Ui.until(() -> !text(f.getView(), R.id.textInterval).isEmpty()));
    }

    /** The alarm list of the tab's "Détail des alarmes" dialog, once it holds that many rows. */
    private static ListView alarmList(Fragment f, int rows) throws Exception {
        // Lets a save finish before the detail dialog is opened and its row count awaited.
        Ui.settle(500);
        ListView list = (ListView) dialogFrom(f, R.id.btnDetailVidange).findViewById(R.id.listCarOilChange);
        assertTrue(Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows));
        return list;
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(text(row, R.id.nameOilChange))) return row;
        }
        // Null when no row has that name, which the delete test waits for.
        return null;
    }

    /** Taps the car's row, then the action of that index in the menu it opens. */
    private static void rowAction(ListView list, String name, int action) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(text(row, R.id.nameOilChange))) {
                // Tapping the row opens an action menu as the latest alert dialog, and the action
                // index selects its item.
                list.performItemClick(row, i, i);
                ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
                menu.performItemClick(menu.getAdapter().getView(action, null, menu), action, action);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private boolean receiverOn(Class<?> receiver) {
        // Only an explicit enabled state counts; the default state gives false.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, receiver))
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    private boolean armed(Class<?> receiver) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            // Alarms whose saved intent has no component are skipped.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(receiver.getName())) return true;
        }
        return false;
    }

    private static String carName(String cid) throws Exception {
        // Names come from the oil-change car list. A missing cid fails the test.
        JSONArray cars = Ui.ask("get_all_cars_oilchange2", "accountID=demo&userID=").getJSONArray("cars");
        for (int i = 0; i < cars.length(); i++) {
            if (cars.getJSONObject(i).getString("cid").equals(cid)) return cars.getJSONObject(i).getString("name");
        }
        throw new AssertionError("no car " + cid);
    }

    private static JSONArray rowsOnServer(String script) throws Exception {
        // The noverify parameter is passed so the script returns the account's saved alarms, not
        // just those due, and their count is what the detail lists are compared with.
        return Ui.ask(script, "accountID=demo&userID=&noverify=noverify").getJSONArray("cars");
    }
}
