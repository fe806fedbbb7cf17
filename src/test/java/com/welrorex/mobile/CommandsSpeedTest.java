/*
 * Drives the tracker-command and speed-report screens under Robolectric and checks what they show
 * against the answers the test server gives for the same queries. Each test starts from a reset
 * server and a logged-in demo account, and then builds a screen. It taps list rows, dialog items
 * and buttons through the private helpers, and reads the server's state through server().
 * Asynchronous loading is awaited through Ui.until, Ui.settle and Ui.next, so each assertion comes
 * after the matching wait. Command tests check both sides: the dialog or notification on screen,
 * and the count of SMS messages the server lists for the device.
 */
package com.welrorex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welrorex.mobile.reports.DetailReportVitesseByGroup;
import com.welrorex.mobile.reports.ListCarsVitesseGroup;
import com.welrorex.mobile.reports.RapportVit;
import com.welrorex.mobile.reports.ReportVitesseByCar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Commands to a car's tracker and their history; the speed reports by car and by group. */
@RunWith(RobolectricTestRunner.class)
public class CommandsSpeedTest {

    @Before
    public void setUp() throws Exception {
        // The server is reset before login so that message counts such as the single SMS asserted
        // below start from an empty history in every test.
        Ui.resetServer();
        Ui.login("demo", "demo123");
    }

    @Test
    public void aStopFromTheTabIsSentOnceAndItsAnswerNotifies() throws Exception {
        // The "page" extra is set to stopStart so that the notification's content intent can be
        // checked later for the same page value.
        StopStartActivity screen = Robolectric.buildActivity(StopStartActivity.class, new Intent().putExtra("page", "stopStart")).setup().get();
        // The list of offered commands is read from the server so that positions in the choice
        // dialog can be found by command id rather than by a fixed index.
        JSONArray offered = server("get_available_sms_commands", "deviceID=101&password=demo123").getJSONArray("commands");
        sendBySms(screen, -1);                                          // nothing ticked
        // Sending with no command ticked must not reach the server; the only result is the ressai
        // toast.
        assertTrue(Ui.until(() -> screen.getString(R.string.ressai).equals(ShadowToast.getTextOfLatestToast())));
        int stop = index(offered, "enable_immobilizer");
        sendBySms(screen, stop);
        assertTrue(Ui.until(() -> title(ShadowAlertDialog.getLatestAlertDialog()).equals(screen.getString(R.string.command_envoye))));
        // The second send of the same command is refused while the answer is still awaited, so the
        // server's count stays at 1.
        sendBySms(screen, stop);                                        // again, while its answer is awaited
        assertEquals("La commande déjà Envoyée", title(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(1, server("get_sms_messages", "deviceID=101&password=demo123").getJSONArray("sms_messages").length());

        // the check armed on sending reads the device's answer and names the command in its notification
        assertTrue(Ui.until(() -> server("get_sms", "accountID=212661000101").optInt("success") == 1)
                || Ui.until(() -> server("get_sms", "accountID=212661000101").optInt("success") == 1));
        AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
        // Firing the next scheduled alarm runs the answer check that sending armed, instead of
        // waiting for the real trigger time.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Ui.until(() -> shadowOf(nm).getAllNotifications().size() == 1));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Msg Arrêter a été bien transmis", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        // Class name and page extra are joined into one string so that one assertion checks both.
        assertEquals(ListCars.class.getName() + " stopStart", opened.getComponent().getClassName() + " " + opened.getStringExtra("page"));
    }

    @Test
    public void aLocateAnswerInTheHistoryOpensThePosition() throws Exception {
        StopStartActivity screen = Robolectric.buildActivity(StopStartActivity.class).setup().get();
        // Car 103 goes straight to its command list, so no SMS/channel dialog comes first as it
        // does for car 101 in sendBySms.
        tapCar(list(screen, SendCommandFragment.class), "103");        // a G4N20: its SMS commands straight away
        JSONArray offered = server("get_available_sms_commands", "deviceID=103&password=demo123").getJSONArray("commands");
        assertTrue(Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must hold exactly the device's commands, in the server's order, one
        // description per item.
        assertEquals(offered.length(), choice.getListView().getAdapter().getCount());    // the commands of the car's device
        for (int i = 0; i < offered.length(); i++) {
            assertEquals(offered.getJSONObject(i).getString("description"), choice.getListView().getAdapter().getItem(i).toString());
        }
        int locate = index(offered, "locate_now");
        // Ticking an item and then pressing OK sends that command.
        choice.getListView().performItemClick(null, locate, locate);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.until(() -> title(ShadowAlertDialog.getLatestAlertDialog()).equals(screen.getString(R.string.command_envoye))));
        assertEquals(1, server("get_sms_messages", "deviceID=103&password=demo123").getJSONArray("sms_messages").length());
        // The server's history for the device is expected to grow from 1 to 2 messages: the
        // command and then the device's answer.
        assertTrue(Ui.until(() -> server("get_sms_messages", "deviceID=103&password=demo123").optJSONArray("sms_messages").length() == 2)
                || Ui.until(() -> server("get_sms_messages", "deviceID=103&password=demo123").optJSONArray("sms_messages").length() == 2));

        tapCar(list(screen, HistoryCommandFragment.class), "103");
        HistoryCommand shown = Ui.next(HistoryCommand.class);
        TableLayout sms = shown.findViewById(R.id.table_reportStartStop);
        // Three rows are expected: a header, then the two messages, with the answer in row 1 and
        // the sent command in row 2.
        assertTrue(Ui.until(() -> sms.getChildCount() == 3));
        assertEquals(offered.getJSONObject(locate).getString("description"), cell(sms, 2, 2));    // the command sent, under its answer
        ((TableRow) sms.getChildAt(1)).getChildAt(2).performClick();     // the device's answer: its position
        LastPositionReport position = Ui.next(LastPositionReport.class);
        // Index 2 of the car list is car 103, which the next line asserts.
        JSONObject car = server("get_all_cars2", "userID=").getJSONArray("cars").getJSONObject(2);
        assertEquals("103", car.getString("cid"));
        // The extras are named "latitudee" and "longitudee", as the position screen reads them.
        assertEquals(car.getString("latitude"), position.getIntent().getStringExtra("latitudee"));
        assertEquals(car.getString("longitude"), position.getIntent().getStringExtra("longitudee"));   // west of Greenwich
        // The date shown on the position screen must be the same text as column 0 of the tapped
        // answer row.
        assertEquals(cell(sms, 1, 0), ((TextView) position.findViewById(R.id.textView33)).getText().toString());   // the answer's date
    }

    @Test
    public void immobilizingAsksThenIsSentOnceUntilTheAnswerComes() throws Exception {
        Intent page = new Intent(RuntimeEnvironment.getApplication(), ListCars.class).putExtra("page", "stopStart");
        ListCars cars = Robolectric.buildActivity(ListCars.class, page).setup().get();
        // immobilize taps car 101, picks the first item and confirms with Oui.
        immobilize(cars);
        assertTrue(Ui.until(() -> title(ShadowAlertDialog.getLatestAlertDialog()).equals("Commande Envoyer")));
        JSONArray sent = server("get_sms_messages", "deviceID=101&password=demo123").getJSONArray("sms_messages");
        assertEquals(1, sent.length());

        // After the command is sent, the list activity is started again, and the second attempt
        // must run on that new instance.
        ListCars again = Ui.next(ListCars.class);                      // the list reloads
        immobilize(again);
        assertEquals("La commande déjà Envoyée", title(ShadowAlertDialog.getLatestAlertDialog()));
        // The refusal does not add a message: the server still holds just the first command.
        assertEquals(1, server("get_sms_messages", "deviceID=101&password=demo123").getJSONArray("sms_messages").length());

        // the device answers; the alarm set on sending reads it, notifies, and frees the car for a new command
        assertTrue(Ui.until(() -> server("get_sms", "accountID=212661000101").optInt("success") == 1)
                || Ui.until(() -> server("get_sms", "accountID=212661000101").optInt("success") == 1));
        // The receiver is called directly with an empty intent instead of through the alarm
        // manager, which still makes it read and notify.
        new OnAlarmSmsReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Ui.until(() -> shadowOf(nm).getAllNotifications().size() == 1));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Msg Arrêter a été bien transmis", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ListCars.class.getName(), opened.getComponent().getClassName());
        // Building ListCars from the notification's intent opens a dialog that repeats the
        // notification title followed by the car's plate.
        ListCars fromNotification = Robolectric.buildActivity(ListCars.class, opened).setup().get();
        TextView text = ShadowAlertDialog.getLatestDialog().findViewById(R.id.notifText);
        assertEquals("Msg Arrêter a été bien transmis / 12345-A-6", text.getText().toString());
        immobilize(fromNotification);
        // A third message on the server, after the command and its answer, shows the car accepts a
        // new command once the answer has been read.
        assertTrue(Ui.until(() -> server("get_sms_messages", "deviceID=101&password=demo123").optJSONArray("sms_messages").length() == 3));
    }

    @Test
    public void aCarsSpeedReportListsThePointsOverTheLimit() throws Exception {
        RapportVit tabs = Robolectric.buildActivity(RapportVit.class).setup().get();
        // Car 103 is parked, so its points over the limit do not change between the server query
        // and the screen's own query.
        tapCar(list(tabs, FragmentListCarVitesse.class), "103");        // parked: its points stay as they are
        ReportVitesseByCar report = Ui.next(ReportVitesseByCar.class);
        TableLayout table = report.findViewById(R.id.table_report);
        SearchView search = searchView(report);
        TextView hint = report.findViewById(R.id.inialtext);
        String asked = hint.getText().toString();
        // Submitting an empty query adds no rows and leaves the hint as it was; the short settle
        // gives a wrong reload time to show.
        search.setQuery("", true);                                   // an empty speed is not submitted
        Ui.settle(300);
        assertEquals(0, table.getChildCount());
        assertEquals(asked, hint.getText().toString());

        // The period must be picked before the speed is submitted, because the server query below
        // reuses the same date range.
        String period = pickYesterdayToToday(report, R.id.action_date_vetissecar);
        JSONArray over = server("get_report_speed", "deviceID=103&speedKPH=80&" + period).getJSONArray("speedCar");
        assertTrue(over.length() > 0);
        search.setQuery("80", true);
        // Ui.until's result is not asserted here; the assertEquals that follows fails with the
        // real counts if rows are missing.
        Ui.until(() -> table.getChildCount() == 1 + over.length());
        assertEquals(1 + over.length(), table.getChildCount());
        for (int i = 0; i < over.length(); i++) {
            // Data rows start at 1 because row 0 is the header: column 1 holds the time, column 2
            // the speed as a whole number, for example 85 for 85.4.
            assertEquals(over.getJSONObject(i).getString("time"), cell(table, 1 + i, 1));
            assertEquals(String.valueOf(over.getJSONObject(i).getInt("speedKPH")), cell(table, 1 + i, 2));
        }
        ((TableRow) table.getChildAt(1)).getChildAt(3).performClick();
        LastPositionReportStart point = Ui.next(LastPositionReportStart.class);
        assertEquals(over.getJSONObject(0).getString("latitude"), point.getIntent().getStringExtra("latitudee"));
    }

    @Test
    public void theGroupReportListsTheCarsOverTheSpeedThenTheirPoints() throws Exception {
        // A one-element array lets groupReport hand back the period query it built.
        String[] period = new String[1];
        ListCarsVitesseGroup group = groupReport("80", period);
        JSONArray over = server("get_all_cars_rvg2", "speedKPH=80&" + period[0]).getJSONArray("cars");
        ListView list = group.findViewById(R.id.listCarVitesseByGroup);
        assertTrue(Ui.until(() -> list.getAdapter() != null));
        assertEquals(over.length(), list.getAdapter().getCount());
        // Between one and three of the account's four cars reach 80 km/h in the seeded data, so
        // the list is neither empty nor every car.
        assertTrue(over.length() > 0 && over.length() < 4);
        // The action bar title ends with the count in parentheses, for example " (2)" for two
        // cars.
        assertTrue(group.getSupportActionBar().getTitle().toString().endsWith(" (" + over.length() + ")"));
        for (int i = 0; i < over.length(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(over.getJSONObject(i).getString("name"), ((TextView) row.findViewById(R.id.nameRVG)).getText().toString());
        }
        // The row is matched on its cidRVG view, not the cid view used by the other car lists.
        tapCar(list, R.id.cidRVG, "103");                            // parked: its points stay as they are
        DetailReportVitesseByGroup detail = Ui.next(DetailReportVitesseByGroup.class);
        JSONArray points = server("get_report_speed", "deviceID=103&speedKPH=80&" + period[0]).getJSONArray("speedCar");
        TableLayout table = detail.findViewById(R.id.table_report_bygroup);
        Ui.until(() -> table.getChildCount() == 1 + points.length());
        assertEquals(1 + points.length(), table.getChildCount());
        // This table prints the speed as a double, so 85 shows as "85.0", unlike the by-car table,
        // which shows "85".
        assertEquals(String.valueOf(points.getJSONObject(0).getDouble("speedKPH")), cell(table, 1, 2));
    }

    @Test
    public void aSpeedNoCarReachedGivesAnEmptyList() throws Exception {
        // With no car reaching 500 km/h, the server answers success 0 rather than an empty list.
        assertEquals(0, server("get_all_cars_rvg2", "speedKPH=500").getInt("success"));
        ListCarsVitesseGroup group = groupReport("500", new String[1]);
        ListView list = group.findViewById(R.id.listCarVitesseByGroup);
        assertTrue(Ui.until(() -> list.getAdapter() != null));
        assertEquals(0, list.getAdapter().getCount());
        // The title still carries a count, here " (0)".
        assertTrue(group.getSupportActionBar().getTitle().toString().endsWith(" (0)"));
    }

    // ---------------------------------------------------------------- helpers

    /** The group tab, over yesterday and today (its query put in period[0]), then Trier. */
    private ListCarsVitesseGroup groupReport(String speed, String[] period) throws Exception {
        // The group fragment's view is fetched before the tab switch so that its speed field and
        // Trier button can be used after the period is set.
        RapportVit tabs = Robolectric.buildActivity(RapportVit.class).setup().get();
        View page = fragment(tabs, RapportVitesseGroupFragment.class).getView();
        // Tab 1 is the group tab; the date menu item waited for by pickYesterdayToToday only
        // appears there.
        tabs.getSupportActionBar().setSelectedNavigationItem(1);        // the group tab, with its Date item
        period[0] = pickYesterdayToToday(tabs, R.id.action_date_odometer);
        ((TextView) page.findViewById(R.id.txtVitesseGroup)).setText(speed);
        // Trier starts ListCarsVitesseGroup, and Ui.next hands back that started activity.
        page.findViewById(R.id.btnTrier).performClick();
        return Ui.next(ListCarsVitesseGroup.class);
    }

    /**
     * Every query is prefixed with accountID=demo, so callers pass only the script's own
     * parameters.
     */
    private static JSONObject server(String script, String query) {
        return Ui.ask(script, "accountID=demo&" + query);
    }

    /**
     * Returns the first attached fragment of the type and fails the test when none is attached.
     */
    private static Fragment fragment(FragmentActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The cars list of that tab, once loaded. */
    private static ListView list(FragmentActivity activity, Class<?> tab) throws Exception {
        ListView list = fragment(activity, tab).getView().findViewById(R.id.listcar);
        // The list counts as loaded only once its adapter holds exactly the account's 4 cars.
        assertTrue(Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4));
        return list;
    }

    private static void tapCar(ListView list, String cid) {
        tapCar(list, R.id.cid, cid);
    }

    /**
     * Each row is built through getView with no recycled view, its id view is read, and the first
     * row whose text equals cid is clicked; no match fails the test.
     */
    private static void tapCar(ListView list, int idView, String cid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(idView)).getText().toString().equals(cid)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no car " + cid);
    }

    /** ListCars page stopStart: car 101, Arrêter, then Oui in the confirmation. */
    private static void immobilize(ListCars cars) throws Exception {
        // The list must be loaded before tapping, otherwise tapCar would find no car and fail.
        ListView list = cars.findViewById(R.id.listcar);
        assertTrue(Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4));
        tapCar(list, "101");
        // Item 0 of the car's menu is the stop command, which leads to the confirmation dialog.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirmation", title(confirm));
        assertEquals("Voulez-vous vraiment envoyer la commande?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The settle gives the send a short time to start before the caller checks dialogs or the
        // server.
        Ui.settle(100);
    }

    /** The period picker of that menu item: yesterday to today, OK; gives the dates as the server's query. */
    private static String pickYesterdayToToday(FragmentActivity activity, int menuItem) throws Exception {
        // The menu item is looked up by view id, so the action bar must be drawn before it can be
        // clicked.
        assertTrue(Ui.until(() -> activity.findViewById(menuItem) != null));
        activity.findViewById(menuItem).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        // The start is one day back; the end stays at today.
        from.add(Calendar.DAY_OF_MONTH, -1);
        ((DatePicker) picker.findViewById(R.id.dpStartDate)).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        ((DatePicker) picker.findViewById(R.id.dpEndDate)).updateDate(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.settle(100);
        // Day and month are not zero-padded and "%20" encodes the space before the time, so the
        // range covers yesterday 00:00:00 to today 23:59:59.
        return "dateDebut=" + new SimpleDateFormat("d-M-yyyy").format(from.getTime()) + "%2000:00:00&dateFin="
                + new SimpleDateFormat("d-M-yyyy").format(to.getTime()) + "%2023:59:59";
    }

    private static String title(AlertDialog dialog) {
        // A missing dialog or title gives "", so equals inside Ui.until never throws while no
        // dialog has been shown.
        return dialog == null || shadowOf(dialog).getTitle() == null ? "" : shadowOf(dialog).getTitle().toString();
    }

    /**
     * Returns the position of the command with that id in the server's list; an unknown id fails
     * the test.
     */
    private static int index(JSONArray commands, String id) throws Exception {
        for (int i = 0; i < commands.length(); i++) {
            if (commands.getJSONObject(i).getString("id").equals(id)) return i;
        }
        throw new AssertionError("no command " + id);
    }

    private static String cell(TableLayout table, int row, int column) {
        // Text is trimmed because table cells may carry padding spaces.
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString().trim();
    }

    private static SearchView searchView(FragmentActivity activity) throws Exception {
        assertTrue(Ui.until(() -> activity.findViewById(R.id.action_search_rapport) != null));
        // The search field only exists once the icon is clicked, so the SearchView is then looked
        // for in the whole window.
        activity.findViewById(R.id.action_search_rapport).performClick();    // the search icon opens the field
        return Ui.find(activity.getWindow().getDecorView(), SearchView.class);
    }

    /** The commands tab: car 101, SMS, that command ticked (none if -1), OK. */
    private static void sendBySms(StopStartActivity screen, int command) throws Exception {
        tapCar(list(screen, SendCommandFragment.class), "101");
        AlertDialog channel = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the channel dialog is SMS; the command list that follows is a new dialog,
        // hence the wait until the latest dialog is no longer this one.
        channel.getListView().performItemClick(null, 0, 0);         // SMS
        assertTrue(Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != channel && ShadowAlertDialog.getLatestAlertDialog().getListView() != null));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Any negative value leaves every command unticked, and OK is still pressed.
        if (command >= 0) choice.getListView().performItemClick(null, command, command);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.settle(100);
    }
}
