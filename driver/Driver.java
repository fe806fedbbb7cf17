/*
 * Drives the app headlessly under Robolectric from a line-based script. run resolves and starts
 * the launcher activity; then, for each input line, act performs one action, settle lets the main
 * looper and background threads run, and print writes the screen and a PNG. print covers the top
 * activity's texts, any dialog, a new toast and the notifications. Activities live on a hand-kept
 * stack of controllers: start pushes and applies task flags, and follow drains the activities and
 * services the app asked for and pops finishing ones. find looks in the top dialog before the top
 * activity, first by id name, then by shown text.
 */
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part for ./run: starts the app's launcher activity under Robolectric, reads one action a
 * line from standard input, starts each activity the app asks for, and after each action prints the
 * screen and saves a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "fr")
public class Driver {

    /**
     * Controllers of the live activities, oldest first; the last one is the screen shown. start
     * pushes, follow and task flags pop, and each pop runs pause, stop and destroy in that order.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Application app;
    /**
     * Counter for the PNG file names; it only increases, so the first print is saved as 000.png,
     * the second as 001.png, and so on.
     */
    private int shot;
    /**
     * The latest toast already reported, compared by reference in print so the same toast is
     * reported only once.
     */
    private Toast toastShown;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        android.os.SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());   // the phone shows today, not 1970
        // frames come as the clock goes (unpaused, each frame of ByCar's needle animation moves the clock on, so a replay ran to its end at once)
        ShadowChoreographer.setPaused(true);
        // Resolves the launcher activity within the app's own package; the first match is taken,
        // and an empty result throws before anything starts.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        launcher.setClassName(app, found.get(0).activityInfo.name);
        start(launcher);
        // Gives the first screen time to load before its first print.
        settle(1500);
        print("start");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without a print.
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            // A failed action is reported with a leading ! and the loop goes on; the screen is
            // still settled and printed after it.
            try {
                act(line);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle(1500);
            print(line);
        }
    }

    private void act(String line) throws Exception {
        // At most three parts: for "type ID hello world", w is type, ID and "hello world", so the
        // text keeps its spaces. arg is everything after the first word, used by actions whose one
        // argument may hold spaces, such as tap with a visible text.
        String[] w = line.split(" ", 3);
        String arg = w.length > 1 ? line.substring(w[0].length() + 1) : "";
        switch (w[0]) {
            case "tap": {
                View v = find(arg);
                // Climbs from the found view towards the root only while the view is not
                // clickable, taking the first clickable ancestor; a view already clickable is kept
                // as it is.
                for (View p = v; !v.isClickable() && p.getParent() instanceof View; ) {
                    p = (View) p.getParent();
                    if (p.isClickable()) v = p;         // a text inside a clickable row or tab
                }
                if (!v.performClick()) v.callOnClick();
                break;
            }
            case "type": {
                View v = find(w[1]);
                if (v instanceof DatePicker) {
                    // Day first, then month, then year; the month is lowered by one because
                    // DatePicker counts months from 0.
                    String[] d = w[2].split("-");
                    ((DatePicker) v).updateDate(Integer.parseInt(d[2]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[0]));
                } else if (v instanceof TimePicker) {
                    String[] t = w[2].split(":");
                    ((TimePicker) v).setHour(Integer.parseInt(t[0]));
                    ((TimePicker) v).setMinute(Integer.parseInt(t[1]));
                } else ((EditText) v).setText(w.length > 2 ? w[2] : "");
                break;
            }
            case "choose": {
                View v = find(w[1]);
                int index = Integer.parseInt(w[2]);
                if (v instanceof MaterialSpinner) {     // a text whose list opens in a popup: a finger opens it, then picks in that list
                    // A press and release at (1,1) with zero times and meta state opens the
                    // spinner's popup, whose ListView is then handled as a list below.
                    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
                    v = ((MaterialSpinner) v).getListView();
                }
                if (v instanceof Spinner) ((Spinner) v).setSelection(index);
                else if (v instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v;
                    // A list holds child views only for its visible rows, so the position is
                    // offset by the first visible one: position 7 with row 5 first on screen is
                    // child 2.
                    View row = list.getChildAt(index - list.getFirstVisiblePosition());
                    list.performItemClick(row, index, list.getItemIdAtPosition(index));
                } else if (v instanceof TableLayout) {   // the button of row N, the header being row 0
                    // Takes row N of the table and clicks the last of its touchable views.
                    List<View> buttons = ((TableLayout) v).getChildAt(index).getTouchables();
                    if (buttons.isEmpty()) throw new IllegalArgumentException("no button in row " + index);
                    buttons.get(buttons.size() - 1).performClick();
                } else v.performClick();
                break;
            }
            case "menu": {
                // getIdentifier returns 0 when no such name exists, so the framework id is tried
                // first and the app's package second.
                int id = app.getResources().getIdentifier(arg, "id", "android");     // home: the Up arrow, not the support library's id
                if (id == 0) id = app.getResources().getIdentifier(arg, "id", app.getPackageName());
                shadowOf(top()).clickMenuItem(id);
                break;
            }
            case "back": {
                Dialog dialog = shownDialog();
                if (dialog != null) dialog.onBackPressed();    // the key goes to the dialog first
                else for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {   // as the key goes: an open search field collapses first
                    // Sent to the decor view as a down then an up event, so the window's normal
                    // key handling decides what back does.
                    top().getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
                }
                break;
            }
            case "wait":
                // Seconds to milliseconds: wait 1.5 gives 1500, which passTime covers in six steps
                // of 250.
                passTime((long) (Double.parseDouble(arg) * 1000));
                break;
            case "code":
                ((EditText) find(w[1])).setText(PhoneAuthProvider.getLastSentCode());
                break;
            case "enter":
                ((TextView) find(arg)).onEditorAction(EditorInfo.IME_ACTION_DONE);     // the keyboard's action key (a search field submits)
                break;
            case "notification": {
                List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
                // N indexes the notification list as the shadow returns it; sending the content
                // intent is what a tap does, and any activity it starts is picked up by follow.
                all.get(Integer.parseInt(arg)).contentIntent.send();
                break;
            }
            case "boot": {
                // to the boot receivers enabled now (the manifest's android:enabled, or what the app set since):
                // Robolectric's broadcasts reach every receiver whose filter matches, enabled or not
                Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
                for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(boot, 0)) {
                    ((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, boot);
                }
                break;
            }
            case "push": {
                // Fields are split on |, with -1 so empty fields are kept: "Hi||k=v" gives title
                // Hi, no body and data k=v. An empty title or body becomes null, and each later
                // field is split at its first =; a field without = throws.
                String[] p = arg.split("\\|", -1);
                Map<String, String> data = new HashMap<>();
                for (int i = 2; i < p.length; i++) data.put(p[i].split("=", 2)[0], p[i].split("=", 2)[1]);
                System.out.println("delivered to " + FirebaseMessaging.deliver(app, new RemoteMessage("driver", data,
                        p[0].isEmpty() ? null : p[0], p.length > 1 && !p[1].isEmpty() ? p[1] : null)) + " services");
                break;
            }
            case "gcm": {   // as Google's servers send it: an ordered broadcast to the receivers the manifest declares
                Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName());
                // Each k=v pair becomes a string extra, split at the first = so values may
                // themselves hold =.
                for (String kv : arg.split("\\|")) gcm.putExtra(kv.split("=", 2)[0], kv.split("=", 2)[1]);
                app.sendOrderedBroadcast(gcm, null);
                break;
            }
            case "range":   // a range seek bar's two thumbs, in its steps (ByCar's: quarter-hours), let go as after a drag
                ((CrystalRangeSeekbar) find(w[1])).setSelectedValues(Long.parseLong(w[2].split(" ")[0]), Long.parseLong(w[2].split(" ")[1]));
                break;
            default:
                // Unknown actions throw, and run prints the message with this usage list.
                throw new IllegalArgumentException("actions: tap ID|TEXT, type ID TEXT (a date picker: d-M-yyyy, a time picker: HH:mm), choose ID N, "
                        + "range ID MIN MAX, menu ID, back, wait SECONDS, code ID, enter ID, notification N, boot, push TITLE|BODY|k=v…, gcm k=v|k=v…, quit");
        }
    }

    private Activity top() {
        // Throws if no activity is on the stack.
        return stack.get(stack.size() - 1).get();
    }

    private void start(Intent intent) {
        Class<? extends Activity> cls;
        try {
            // Only intents naming a loadable Activity class can start; an intent without a
            // component or with any other class is printed and skipped, leaving the stack as it
            // was.
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (Exception e) {
            System.out.println("! cannot start " + intent);
            return;
        }
        int newClear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // NEW_TASK together with CLEAR_TASK destroys every activity on the stack before the new
        // one is pushed.
        if ((intent.getFlags() & newClear) == newClear) {   // CLEAR_TASK counts only with NEW_TASK, as on a phone
            while (!stack.isEmpty()) stack.remove(stack.size() - 1).pause().stop().destroy();
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // CLEAR_TOP searches from the top for the latest activity of the same class and
            // destroys it and all above it; the new one is then built fresh rather than reused.
            // Without a match, nothing is removed.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() == cls) {
                    while (stack.size() > i) stack.remove(stack.size() - 1).pause().stop().destroy();
                    break;
                }
            }
        }
        // The activity beneath is paused and stopped but stays on the stack, so follow can restart
        // it when the new one finishes.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        // setup takes the new activity through create, start and resume until it is visible.
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Runs the main looper and the app's threads for a while, following activities started and finished. */
    private void settle(long millis) throws Exception {
        // Real time bounds the loop, so background threads get about millis to finish. Each turn
        // advances the main looper by 25 ms of its clock and sleeps 25 ms for real: about 60 turns
        // for 1500.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            follow();
            Thread.sleep(25);
        }
    }

    private void passTime(long millis) throws Exception {
        // Steps of 250 ms advance the looper's clock, due alarms and the activities and services
        // started, together. A real sleep lets other threads run alongside.
        for (long t = 0; t < millis; t += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            fireDueAlarms();
            follow();
            Thread.sleep(250);
        }
    }

    /** Fires the wall-clock (RTC) alarms whose time has come: Robolectric would time them against its own clock. */
    private void fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Iterates a copy, since firing an alarm can change the scheduled list. Only RTC kinds are
        // compared against System.currentTimeMillis; elapsed-time alarms are left to Robolectric.
        for (ShadowAlarmManager.ScheduledAlarm a : new ArrayList<>(alarms.getScheduledAlarms())) {
            if ((a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP) && a.triggerAtTime <= System.currentTimeMillis()) alarms.fireAlarm(a);
        }
    }

    private void follow() {
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, next);  // last-in first-out: back to the app's order
        for (Intent next : started) {
            // Only intents whose component is in the app's package are started; implicit ones and
            // other apps' activities are just printed.
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) start(next);
            else System.out.println("(outside the app) " + next);
        }
        // Each started service is built fresh and taken through create and one start command with
        // start id 1; a service that cannot be built is printed and skipped.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                Robolectric.buildService(Class.forName(next.getComponent().getClassName()).asSubclass(Service.class), next).create().startCommand(0, 1);
            } catch (Exception e) {
                System.out.println("! cannot start " + next);
            }
        }
        // Pops activities that called finish, possibly several in a row, and brings each one
        // beneath back through restart and resume.
        while (!stack.isEmpty() && top().isFinishing()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
            if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
        }
    }

    private View find(String name) {
        View v = dialogOrScreenView(name);
        // A missing view throws, which run prints after the action.
        if (v == null) throw new IllegalArgumentException("no view " + name);
        return v;
    }

    /** The dialog on top: the last one shown that still shows (two can show at once). */
    private static Dialog shownDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    private View dialogOrScreenView(String name) {
        Dialog dialog = shownDialog();
        View v = null;
        // The dialog is searched first, so a dialog view hides a screen view of the same name; the
        // screen is searched only when the dialog holds no match.
        if (dialog != null) v = lookup(dialog.getWindow().getDecorView(), name);
        return v != null ? v : lookup(top().getWindow().getDecorView(), name);
    }

    /** The view of that id name (app or framework) shown on screen, else the first one (a pager's pages share ids), else by text. */
    private View lookup(View root, String name) {
        List<View> found = new ArrayList<>();
        byName(root, name, found);
        // Of the views sharing the name, the first with some part on screen wins.
        for (View v : found) if (v.getGlobalVisibleRect(new Rect())) return v;
        return found.isEmpty() ? byText(root, name) : found.get(0);
    }

    private void byName(View v, String name, List<View> found) {
        // Ids of 0 or below, as on a view without an id, are skipped; the rest match by resource
        // entry name, and every match is collected depth first.
        if (v.getId() > 0 && name.equals(name(v.getId()))) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) byName(((ViewGroup) v).getChildAt(i), name, found);
        }
    }

    private View byText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // Hidden subtrees are skipped; texts match trimmed and ignoring case, and the first hit in
        // depth-first order is returned.
        if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString().trim())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void print(String action) throws Exception {
        if (stack.isEmpty()) {
            System.out.println("== " + action + ": no activity");
            return;
        }
        Activity a = top();
        // Header line: the action, the top activity's simple class name and its title.
        StringBuilder out = new StringBuilder("== " + action + " -> " + a.getClass().getSimpleName() + " \"" + a.getTitle() + "\"\n");
        texts(a.getWindow().getDecorView(), out, "  ");
        Dialog dialog = shownDialog();
        if (dialog != null) {
            out.append(" dialog:\n");
            texts(dialog.getWindow().getDecorView(), out, "  ");
        }
        // A toast is reported only when the latest one differs from the one seen at the last
        // print.
        if (ShadowToast.getLatestToast() != toastShown) out.append(" toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        toastShown = ShadowToast.getLatestToast();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            out.append(" notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" / ")
                    .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        System.out.print(out);
        // The dialog, when one shows, is drawn over the activity. The bitmap takes the activity
        // window's size, at least 1 by 1 so createBitmap never gets a zero size.
        View decor = dialog != null ? dialog.getWindow().getDecorView() : a.getWindow().getDecorView();
        View screen = a.getWindow().getDecorView();
        int w = Math.max(screen.getWidth(), 1), h = Math.max(screen.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Both roots get the current drawing time before drawing, so running view animations draw
        // their present state.
        frameTime(screen);
        frameTime(decor);
        screen.draw(canvas);
        if (decor != screen) {
            // Centres the dialog: a 1080 by 1920 screen with a 900 by 600 dialog shifts it by 90
            // and 660.
            canvas.translate((w - decor.getWidth()) / 2f, (h - decor.getHeight()) / 2f);
            decor.draw(canvas);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // shot++ gives each print its own file, numbered in run order.
        File png = new File(dir, String.format(Locale.ROOT, "%03d.png", shot++));
        try (FileOutputStream f = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println(" screen: " + png.getPath());
    }

    /** Robolectric draws no frames, so the drawing time that view animations (a list's fade-in) read stays 0: set it to now. */
    private static void frameTime(View root) {
        try {
            // Reaches the view's attach info by reflection and sets its drawing time to
            // uptimeMillis; any failure, such as a detached view with no attach info, is
            // swallowed.
            Field attach = View.class.getDeclaredField("mAttachInfo");
            attach.setAccessible(true);
            Object info = attach.get(root);
            Field time = info.getClass().getDeclaredField("mDrawingTime");
            time.setAccessible(true);
            time.setLong(info, SystemClock.uptimeMillis());
        } catch (Exception e) {
            // not attached: drawn as it is
        }
    }

    private void texts(View v, StringBuilder out, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Only visible text views with non-empty text are listed. Each shows its id name in
        // brackets when it has one, with line breaks turned into spaces, and on or off for
        // checkable ones.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = v.getId() > 0 ? name(v.getId()) : "";
            out.append(indent).append(id.isEmpty() ? "" : "[" + id + "] ").append(((TextView) v).getText().toString().replace('\n', ' '))
                    .append(v instanceof Checkable ? (((Checkable) v).isChecked() ? " (on)" : " (off)") : "").append('\n');
        }
        // A list also gets its adapter's row count, rows off screen included; its child views are
        // still walked below.
        if (v instanceof ListView) out.append(indent).append("[").append(name(v.getId())).append("] ").append(((ListView) v).getCount()).append(" rows\n");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out, indent);
        }
    }

    private String name(int id) {
        try {
            // Returns the id's resource entry name, or an empty string when the id has none, so
            // printing and lookup do not throw on such ids.
            return app.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return "";
        }
    }
}
