/*
 * Covers the app's first screens under Robolectric against a server reset before each test: the
 * splash's device count, then Login's sign-in, its refusals and its language switch. typeLogin
 * fills Login's fields and taps its button. alertMessage waits for the dialog Login shows on a
 * refusal and reads its message.
 */
package com.welrorex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.welrorex.mobile.json.JSONParser;

import org.apache.http.NameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The start: the splash with its total, then Login, its checks and its language menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Ui.resetServer();
    }

    @Test
    public void splashShowsTheServersCountPlus10000ThenLogin() throws Exception {
        // The expected count is 10000 plus the nbrgps of each of the seven servers, gis1 to gis7;
        // with 40 devices each the label reads "+ 10280".
        int total = 10000;
        for (int n = 1; n <= 7; n++) {
            total += new JSONParser().makeHttpRequest("https://gis" + n + "-app.fleet.example/fleetMobile/get_nbrgps.php",
                    "GET", new ArrayList<NameValuePair>()).getInt("nbrgps");
        }
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        TextView count = splash.findViewById(R.id.cid);
        final String expected = "+ " + total;
        assertTrue(Ui.until(() -> expected.equals(count.getText().toString())));
        // Real time passes before Login must be the next started activity.
        Thread.sleep(5200);
        Ui.next(Login.class);
    }

    private Login typeLogin(String account, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) login.findViewById(R.id.username)).setText(account);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void knownAccountSavesTheSessionAndGoesOn() throws Exception {
        Path log = Paths.get("target/server/server.log");
        // Lines already in the request log are counted, so only lines from this login are checked.
        int logged = Files.readAllLines(log).size();
        typeLogin("demo", "demo123");
        // A known account goes on to phone verification.
        Ui.next(VerificationSMSActivity.class);
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertTrue(session.isLoggedIn());
        assertEquals("demo", session.getUserDetails().get("accountID"));
        assertEquals("gis1", session.getUserDetails().get("server"));
        // the password goes in the request's body: the server's request log, as a proxy's would, leaves it out
        List<String> lines = Files.readAllLines(log), logins = new ArrayList<>();
        // Keeps only the new lines for the login script.
        for (String line : lines.subList(logged, lines.size())) if (line.contains("get_login3")) logins.add(line);
        // At least one such request must be logged, so the check below does not pass on an empty
        // list.
        assertFalse(logins.isEmpty());
        // The offending line serves as the failure message.
        for (String line : logins) assertFalse(line, line.contains("demo123"));
    }

    private String alertMessage() throws Exception {
        // Waits up to the usual 10 seconds for Login's dialog, then returns its message.
        Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        typeLogin("demo", "wrong");
        assertEquals("Nom d'utilisateur/mot de passe non valide", alertMessage());
        // A refused password leaves no session.
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void emptyPasswordAsksForIt() throws Exception {
        typeLogin("demo", "");
        assertEquals("s'il vous plaît entrer nom d'utilisateur/mot de passe", alertMessage());
        // An empty field starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void englishRestartsLoginInEnglish() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The English menu item restarts Login; the new instance is the next started activity.
        shadowOf(login).clickMenuItem(R.id.local_english);
        Login english = Ui.next(Login.class);
        // The new Login's configuration uses the English locale, so its strings resolve from
        // English resources.
        assertEquals("en", english.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Vehicles", english.getString(R.string.text_cars));
        assertEquals("Log in", ((TextView) english.findViewById(R.id.btnLogin)).getText().toString());
    }
}
