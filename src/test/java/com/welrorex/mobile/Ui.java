package com.welrorex.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.welrorex.mobile.json.JSONParser;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** What the tests share: a clean server, waiting for the app's tasks, following the screens it starts. */
public final class Ui {

    private Ui() {
    }

    /** Resets the replacement server's kept state (alarms, commands, tokens) to its data file. */
    public static void resetServer() throws Exception {
        post("reset");
    }

    /** Moves the replacement server's clock on, as the phone's went on while a test let that time pass. */
    public static void serverAhead(int seconds) throws Exception {
        post("ahead?seconds=" + seconds);
    }

    private static void post(String hook) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://gis1-app.fleet.example/_test/" + hook).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().close();
        c.getResponseCode();
        c.disconnect();
    }

    /** Signs the demo account in as Login does. */
    public static SessionManager login(String account, String password) {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.createLoginSession(account, "", password, "gis1", "french");
        return session;
    }

    /** Runs the main looper, its clock going as real time does, while the app's background tasks work, until the condition holds (10 s at most). */
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper and the app's threads for a while. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The next activity the app started, which must be of that class, started as the phone would. */
    public static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        final Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (started[0] == null || !started[0].getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + started[0]);
        }
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** What the replacement server answers to one of the app's scripts on gis1, the query given ready-made. */
    public static JSONObject ask(String script, String query) {
        return get("fleetMobile/" + script + ".php?" + query);
    }

    /** The device tokens the replacement server recorded, with their server, account, user and platform. */
    public static JSONArray tokens() {
        return get("_test/tokens").optJSONArray("tokens");
    }

    private static JSONObject get(String path) {
        return new JSONParser().makeHttpRequest("https://gis1-app.fleet.example/" + path, "GET2", new ArrayList<NameValuePair>());
    }

    /** The replacement server's data file. */
    public static JSONObject data() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
    }

    /** The first view of that type under v, depth first. */
    public static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
