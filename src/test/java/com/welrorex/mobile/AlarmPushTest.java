/*
 * Drives the background checks end to end. A check is armed through its boot receiver's setAlarm,
 * and fire() sends the scheduled PendingIntent and waits for a notification. Its text is compared
 * with a count built by asking the server the same question through Ui.ask, and open() then
 * follows the notification into its list screen to compare rows. The push tests feed a Firebase
 * message and a GCM broadcast and follow their notifications to Main. Every test runs as the demo
 * account, whose "demo" preferences file switchOn writes.
 */
package com.welrorex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.welrorex.mobile.reports.ListCarsAssuranceGroup;
import com.welrorex.mobile.reports.ListCarsGPSDebrancheActivity;
import com.welrorex.mobile.reports.ListCarsOilChangeGroup;
import com.welrorex.mobile.reports.ListCarsVisiteGroup;
import com.welrorex.mobile.reports.ListCarsVitesseGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/** The background alarm checks (OnBoot… arms, OnAlarm… asks the server and notifies, the notification opens the list) and push messages. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPushTest {

    /**
     * Shared by the tests and helpers; set afresh in setUp.
     */
    private Application app;
    /**
     * Robolectric's view of the alarm manager, which lets scheduled() and fire() find the
     * PendingIntents the receivers register.
     */
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        Ui.resetServer();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The login happens after the server reset, so it runs against the data the test then
        // queries.
        Ui.login("demo", "demo123");
        // MyNotificationManager keeps the first context it is given, which is an earlier test's application
        Field kept = MyNotificationManager.class.getDeclaredField("mInstance");
        // The field is static, hence the null target in set.
        kept.setAccessible(true);
        kept.set(null, null);
    }

    @Test
    public void insuranceAlarmNotifiesAndOpensTheCarsDue() throws Exception {
        switchOn("alarm", true);
        OnBootAssuranceReceiver.setAlarm(app);
        Notification n = fire(OnAlarmAssuranceReceiver.class);
        // With verify the server returns only the cars it reports due. Both the notification text
        // and the list rows must match this list in count and order.
        List<String> due = names(Ui.ask("get_cars_assurance", "accountID=demo&dateAssu=0&verify=verify"));
        // count() yields the singular string alone for one car, and the number plus the plural
        // string otherwise.
        assertEquals(count(due.size(), R.string.msg_assurance, R.string.msg_assurance1), text(n));
        Activity list = open(n, ListCarsAssuranceGroup.class);
        assertEquals(due, rows(list));
    }

    @Test
    public void oilChangeNotifiesOnlyTheCarsPastTheirInterval() throws Exception {
        switchOn("alarm", true);
        OnBootReceiver.setAlarm(app);
        Notification n = fire(OnAlarmVidangeReceiver.class);
        // from the server's data: [cid, interval, km since the last change]
        List<String> past = new ArrayList<>();
        JSONObject demo = Ui.data().getJSONObject("servers").getJSONObject("gis1").getJSONObject("demo");
        JSONArray oil = demo.getJSONObject("alarms").getJSONArray("oilchange");
        for (int i = 0; i < oil.length(); i++) {
            // A car counts when its km since the last change is at or above its interval. For
            // example, interval 10000 with 10500 km counts, and 10000 with 10000 also counts.
            if (oil.getJSONArray(i).getDouble(2) >= oil.getJSONArray(i).getDouble(1)) past.add(carName(demo, oil.getJSONArray(i).getString(0)));
        }
        // Makes sure the data holds at least one car under its interval, so the filter is actually
        // tested.
        assertTrue(past.size() < oil.length());
        assertEquals(count(past.size(), R.string.msg_vidange, R.string.msg_vidange1), text(n));
        // This screen uses its own row layout, so names are read from each row's nameOilChange
        // view and not from adapter maps.
        assertEquals(past, rowNames(open(n, ListCarsOilChangeGroup.class), R.id.nameOilChange));
    }

    @Test
    public void inspectionAlarmOpensTheCarsDue() throws Exception {
        switchOn("alarm", true);
        OnBootVisiteReceiver.setAlarm(app);
        Notification n = fire(OnAlarmVisiteReceiver.class);
        List<String> due = names(Ui.ask("get_cars_visite", "accountID=demo&dateVisite=0&verify=verify"));
        assertEquals(count(due.size(), R.string.msg_visite, R.string.msg_visite1), text(n));
        assertEquals(due, rowNames(open(n, ListCarsVisiteGroup.class), R.id.nameOilChange));
    }

    @Test
    public void speedCheckNotifiesWhenACarWentOverTheLimitAndOnlyThen() throws Exception {
        switchOn("tgVitessePref", true);
        // A 1000 km/h limit that no car reaches, so the check must post nothing and fire returns
        // null.
        app.getSharedPreferences("demo", 0).edit().putInt("speedalarm", 1000).commit();
        OnBootSpeedReceiver.setAlarm(app);
        assertNull(fire(OnAlarmSpeedReceiver.class));

        app.getSharedPreferences("demo", 0).edit().putInt("speedalarm", 50).commit();
        // The window starts 30 minutes back (30 × 60000 = 1,800,000 ms). Timestamp.toString
        // contains a space and colons, hence the URL encoding.
        String since = URLEncoder.encode(new Timestamp(System.currentTimeMillis() - 30 * 60000).toString(), "UTF-8");
        List<String> over = names(Ui.ask("get_all_cars_rvg", "accountID=demo&speedKPH=50&dateDebut=" + since));
        // Without at least one car over 50 in the window, the rest of the test would assert
        // nothing useful.
        assertTrue(over.size() > 0);
        Notification n = fire(OnAlarmSpeedReceiver.class);
        // The speed check puts the count in the notification title, not in its text.
        assertEquals(count(over.size(), R.string.msg_vitesse, R.string.msg_vitesse1), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Activity list = open(n, ListCarsVitesseGroup.class);
        assertEquals(over.size(), ((ListView) list.findViewById(R.id.listCarVitesseByGroup)).getCount());
    }

    @Test
    public void gtCheckArmedByMainNotifiesWhenACarSentANewPositionFiveMinutesLater() throws Exception {
        Robolectric.buildActivity(Main.class).setup();     // its hidden box, checked, arms the check
        JSONArray before = Ui.ask("get_all_cars_gt", "accountID=demo").getJSONArray("cars");
        assertNull(fire(OnAlarmGTReceiver.class));         // the first poll
        // The server is moved on by the same 300 seconds that the main looper is then idled for,
        // so the repeating check runs its second poll against newer positions.
        Ui.serverAhead(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));     // the second poll
        assertTrue(Ui.until(() -> !shadowOf(notifications).getAllNotifications().isEmpty()));
        JSONArray after = Ui.ask("get_all_cars_gt", "accountID=demo").getJSONArray("cars");
        int moved = 0;
        // Compares the two answers index by index, so it relies on the server listing cars in the
        // same order both times.
        for (int i = 0; i < before.length(); i++) if (after.getJSONObject(i).getLong("timestamp") > before.getJSONObject(i).getLong("timestamp")) moved++;
        assertTrue(moved > 0);
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        // the check counts the cars that sent a new position
        assertEquals(count(moved, R.string.msg_gt, R.string.msg_gt1), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Activity list = open(n, ListCarsVitesseGroup.class);
        // The list's own dateDebut extra is reused with speedKPH=0, so the expected rows are every
        // car driven since that moment.
        String since = URLEncoder.encode(list.getIntent().getStringExtra("dateDebut"), "UTF-8");
        List<String> driven = names(Ui.ask("get_all_cars_rvg", "accountID=demo&speedKPH=0&dateDebut=" + since));
        assertEquals(driven.size(), ((ListView) list.findViewById(R.id.listCarVitesseByGroup)).getCount());
    }

    @Test
    public void geozoneAlarmListsTheArrivalsAndDepartures() throws Exception {
        switchOn("tgGeozonePref", true);
        OnBootReceiverDebranche.setAlarm(app);
        // car 101 set off from one of its watched zones 25 minutes before the server loaded its data: within the 30 minutes asked
        List<String> events = names(Ui.ask("set_geozone", "accountID=demo&CID=&geozoneID="));
        assertFalse(events.isEmpty());
        Notification n = fire(OnAlarmDebrancheGPSReceiver.class);
        Activity list = open(n, ListCarsGPSDebrancheActivity.class);
        assertEquals(events, rows(list));
    }

    @Test
    public void bootArmsOnlyTheChecksSwitchedOnAndCancelRemovesOne() throws Exception {
        // switched on as AlarmAssuranceFragment does: its boot receiver enabled, its alarm set
        switchOn("alarm", true);
        // Set enabled explicitly because boot() only reaches receivers whose component is enabled
        // now.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, OnBootAssuranceReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        boot();
        ShadowAlarmManager.ScheduledAlarm a = scheduled(OnAlarmAssuranceReceiver.class);
        assertNotNull(a);
        // The check must be repeating (positive interval) and able to wake the device.
        assertTrue(a.interval > 0);
        assertEquals(AlarmManager.RTC_WAKEUP, a.type);
        // Their preferences and components were left off, so booting must not arm them.
        assertNull(scheduled(OnAlarmVisiteReceiver.class));
        assertNull(scheduled(OnAlarmSmsReceiver.class));

        // Calling setAlarm again before counting checks re-arming. After one cancel both the
        // receiver's entry and exactly one alarm are gone, so only one alarm for that receiver was
        // scheduled.
        OnBootAssuranceReceiver.setAlarm(app);
        int total = alarms.getScheduledAlarms().size();
        OnBootAssuranceReceiver.cancelAlarm(app);
        assertNull(scheduled(OnAlarmAssuranceReceiver.class));
        assertEquals(total - 1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void pushWithTitleAndBodyNotifiesAndOpensTheMessage() throws Exception {
        FirebaseMessaging.deliver(app, new RemoteMessage("test", null, "Entretien", "Le véhicule 101 est au garage"));
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("Entretien", all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Le véhicule 101 est au garage", text(all.get(0)));
        // The content intent starts Main first and then NotificationMessage, and Ui.next is taken
        // in that order.
        all.get(0).contentIntent.send();
        Ui.next(Main.class);
        NotificationMessage message = Ui.next(NotificationMessage.class);
        String shown = ((TextView) message.findViewById(R.id.notifText)).getText().toString();
        assertTrue(shown.contains("Entretien") && shown.contains("Le véhicule 101 est au garage"));
    }

    @Test
    public void gcmMessageNotifiesAndOpensMainWithIt() throws Exception {
        // The package and category target the app's own GCM receiver.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("message", "Vidange à prévoir"));
        Ui.settle(100);
        // The broadcast only records a service start, so the service is built and started here
        // with that recorded intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        assertTrue(Ui.until(() -> !shadowOf(notifications).getAllNotifications().isEmpty()));
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Vidange à prévoir", text(n));
        n.contentIntent.send();
        Ui.next(Main.class);
        // Main shows the pushed text in a dialog.
        String dialog = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.notifText)).getText().toString();
        assertEquals("Vidange à prévoir", dialog);

        // the control message raises nothing
        notifications.cancelAll();
        Robolectric.buildService(GcmIntentService.class, new Intent().putExtra("message", "registerindatabase")).create().startCommand(0, 2);
        // Waits 300 ms before checking that nothing was posted.
        Ui.settle(300);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    /** BOOT_COMPLETED as the phone sends it: to the boot receivers enabled now (Robolectric's broadcasts reach every receiver whose filter matches, enabled or not). */
    private void boot() throws Exception {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        // Each matching receiver is created by class name and its onReceive called directly, as
        // the phone's broadcast would do.
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(boot, 0)) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, boot);
        }
        // Gives the receivers' background work time to schedule their alarms.
        Ui.settle(200);
    }

    /** Turns the check on as its settings screen does: the account's preference. */
    private void switchOn(String key, boolean on) {
        // commit writes synchronously, so a receiver fired right after reads the new value.
        app.getSharedPreferences("demo", 0).edit().putBoolean(key, on).commit();
    }

    private ShadowAlarmManager.ScheduledAlarm scheduled(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Matches on the component of the PendingIntent's saved intent. The first match is
            // returned, and null means that receiver has no alarm.
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) return a;
        }
        return null;
    }

    /** Sends the scheduled alarm to its receiver as the alarm manager would; the notification it posts, or null. */
    private Notification fire(Class<?> receiver) throws Exception {
        // Clears earlier notifications so only what this firing posts is seen.
        notifications.cancelAll();
        scheduled(receiver).operation.send();
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long sent = System.currentTimeMillis();
        // Stops as soon as a notification appears. Otherwise it stops once at least 300 ms have
        // passed and the AsyncTask pool has no active or queued task, which means the check
        // finished without notifying.
        Ui.until(() -> !shadowOf(notifications).getAllNotifications().isEmpty()
                || System.currentTimeMillis() - sent > 300 && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        Ui.settle(100);
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        // Only the first notification is returned.
        return all.isEmpty() ? null : all.get(0);
    }

    private <T extends Activity> T open(Notification n, Class<T> screen) throws Exception {
        n.contentIntent.send();
        T list = Ui.next(screen);
        // Every list screen opened this way shares the listCarVitesseByGroup id. A non-null
        // adapter means its load has reached onPostExecute.
        ListView lv = list.findViewById(R.id.listCarVitesseByGroup);
        Ui.until(() -> lv.getAdapter() != null);
        return list;
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private String count(int n, int one, int many) {
        // Example: n=1 gives getString(one), and n=3 gives "3 " followed by getString(many).
        return n == 1 ? app.getString(one) : n + " " + app.getString(many);
    }

    /** The first line of each row of a SimpleAdapter list. */
    private static List<String> rows(Activity list) {
        ListAdapter adapter = ((ListView) list.findViewById(R.id.listCarVitesseByGroup)).getAdapter();
        List<String> out = new ArrayList<>();
        // Each SimpleAdapter item is the row's map, and "name" is the key the list screens fill.
        for (int i = 0; i < adapter.getCount(); i++) out.add(((Map<?, ?>) adapter.getItem(i)).get("name").toString());
        return out;
    }

    private static List<String> rowNames(Activity list, int id) {
        ListView lv = list.findViewById(R.id.listCarVitesseByGroup);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Builds each row view and reads the text of the given view id.
            out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static List<String> names(JSONObject answer) throws Exception {
        List<String> out = new ArrayList<>();
        // set_geozone answers with "position" and the other scripts with "cars". A missing array
        // gives no rows.
        JSONArray rows = answer.optJSONArray(answer.has("position") ? "position" : "cars");
        for (int i = 0; rows != null && i < rows.length(); i++) out.add(rows.getJSONObject(i).getString("name"));
        // Any success other than 1 gives an empty list, even if rows came back.
        return answer.optInt("success") == 1 ? out : Collections.<String>emptyList();
    }

    private static String carName(JSONObject account, String cid) throws Exception {
        JSONArray cars = account.getJSONArray("cars");
        for (int i = 0; i < cars.length(); i++) {
            if (cars.getJSONObject(i).getString("cid").equals(cid)) return cars.getJSONObject(i).getString("name");
        }
        // Null when the account has no car with that cid.
        return null;
    }
}
