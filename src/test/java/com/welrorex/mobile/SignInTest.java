/*
 * Drives the sign-in flow and Main's session rules under Robolectric, against a server reset
 * before each test. Tests that need a session create it with Ui.login rather than typing into
 * Login. They then open the screen under test and follow the activities it starts with Ui.next or
 * the application's queue of started activities. Phone verification types back the code the auth
 * provider last sent. tokenRecord looks up what the server holds for the install's current token,
 * so registration at sign-in and at logout can be checked.
 */
package com.welrorex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.welrorex.mobile.reports.Alarm2;
import com.welrorex.mobile.reports.FuelSummaryReport2;
import com.welrorex.mobile.reports.RapportCarActivity;
import com.welrorex.mobile.reports.RapportVit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** From Login to Main through the phone verification, and out through Main's menu; Main's session checks and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        Ui.resetServer();
    }

    @Test
    public void phoneVerificationLeadsToMainAndKeepsTokenAndNumber() throws Exception {
        Ui.login("demo", "demo123");
        // The number is typed without a prefix; the session later stores it with "+212" in front.
        VerificationSMSActivity sms = Robolectric.buildActivity(VerificationSMSActivity.class).setup().get();
        ((TextView) sms.findViewById(R.id.phone_number_edt)).setText("612345678");
        sms.findViewById(R.id.buttonContinue).performClick();
        // Continue must start VerifyPhoneActivity; the settle lets it request a code.
        VerifyPhoneActivity verify = Ui.next(VerifyPhoneActivity.class);
        Ui.settle(100);
        ((TextView) verify.findViewById(R.id.editTextCode)).setText(PhoneAuthProvider.getLastSentCode());
        // Types the code the auth provider last sent, so sign-in succeeds.
        verify.findViewById(R.id.buttonSignIn).performClick();
        // The verify screen finishing marks a successful sign-in.
        assertTrue(Ui.until(verify::isFinishing));
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // A new SessionManager over the same application reads what verification stored.
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertEquals("+212612345678", session.getUserDetails().get("numerotel"));
        assertNotNull(session.getUserDetails().get("firebaseid"));
        // back on VerificationSMSActivity, which now finds the signed-in user, registers the install's token and opens Main
        Robolectric.buildActivity(VerificationSMSActivity.class).setup();
        assertTrue(Ui.until(() -> tokenRecord() != null));        // before Main, which registers it again when it starts
        // optBoolean defaults to true, so a record without the flag fails as if logged out.
        assertFalse(tokenRecord().optBoolean("logged_out", true));
        Ui.next(Main.class);
    }

    @Test
    public void logoutFromMainsMenuSendsTheTokenAsLoggedOutThenLogin() throws Exception {
        // The same session object reads the shared preferences again after logout.
        SessionManager session = Ui.login("demo", "demo123");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The action_settings item acts as the logout entry.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Ui.next(Login.class);
        assertFalse(session.isLoggedIn());
        // Logout clears the stored password too.
        assertNull(session.getUserDetails().get("pwd"));
        assertTrue(main.isFinishing());
        // Main registered the token as logged in when it started; the logout sends it again as logged out
        assertTrue(Ui.until(() -> tokenRecord() != null && tokenRecord().optBoolean("logged_out")));
    }

    @Test
    public void wrongCodeOrShortNumberGoesNowhere() throws Exception {
        Ui.login("demo", "demo123");
        VerificationSMSActivity sms = Robolectric.buildActivity(VerificationSMSActivity.class).setup().get();
        ((TextView) sms.findViewById(R.id.phone_number_edt)).setText("61234");
        // A five-digit number is refused: no activity starts.
        sms.findViewById(R.id.buttonContinue).performClick();
        Ui.settle(200);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Built directly with a full number, skipping the first screen.
        VerifyPhoneActivity verify = Robolectric.buildActivity(VerifyPhoneActivity.class,
                new Intent().putExtra("mobile", "+212612345678")).setup().get();
        Ui.settle(100);
        String code = PhoneAuthProvider.getLastSentCode();
        ((TextView) verify.findViewById(R.id.editTextCode)).setText(code.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.buttonSignIn).performClick();
        Ui.settle(200);
        // A wrong code keeps the screen open and signs no one in.
        assertFalse(verify.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void loginOlderThanADayIsLoggedOut() throws Exception {
        SessionManager session = Ui.login("demo", "demo123");
        // The stored login time is moved 25 hours back, one hour past a day.
        RuntimeEnvironment.getApplication().getSharedPreferences("WelroRex", Context.MODE_PRIVATE).edit()
                .putLong("time", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        // Starting Main checks that age, ends the session and starts Login.
        Robolectric.buildActivity(Main.class).setup();
        assertFalse(session.isLoggedIn());
        assertEquals(Login.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deactivatedAccountIsLoggedOutOnAButton() throws Exception {
        // The inactive account signs in locally; the button's request finds it deactivated.
        SessionManager session = Ui.login("inactive", "inactive123");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.btnByGroup).performClick();
        assertTrue(Ui.until(() -> !session.isLoggedIn()));
        Ui.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Votre compte est désactivé", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainShowsTheServersBanner() throws Exception {
        Ui.login("demo", "demo123");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The banner counts as shown once its drawable is set.
        android.widget.ImageView banner = main.findViewById(R.id.imagebanner);
        assertTrue(Ui.until(() -> banner.getDrawable() != null));
    }

    @Test
    public void eachButtonOpensItsScreen() throws Exception {
        Ui.login("demo", "demo123");
        // Three parallel arrays: button, the class it must start, and the "page" extra it must
        // carry, null where there is none.
        int[] buttons = {R.id.btnLastPosition, R.id.btnByCar, R.id.btnByGroup, R.id.btnRepport, R.id.btnStopStart,
                R.id.btnrapportvitesse, R.id.btnconsommation, R.id.btnDeconnexion};
        Class<?>[] screens = {ListCars.class, ListCars.class, ByGroup.class, RapportCarActivity.class,
                StopStartActivity.class, RapportVit.class, FuelSummaryReport2.class, Alarm2.class};
        String[] pages = {"lastCar", "byCar", null, null, "stopStart", null, "FuelSummaryReport", null};
        for (int i = 0; i < buttons.length; i++) {
            // A fresh Main per button, with the started-activity queue emptied after its start.
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            }
            main.findViewById(buttons[i]).performClick();
            final Intent[] started = new Intent[1];
            // The one-slot array lets the lambda hand back the intent it polled.
            assertTrue(Ui.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
            assertEquals(screens[i].getName(), started[0].getComponent().getClassName());
            assertEquals(pages[i], started[0].getStringExtra("page"));
            // Starting the target with that intent runs its creation, so a failure there fails the
            // test.
            Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), started[0]).setup();
        }
    }

    /** What the server recorded for demo on gis1 with the install's token (the one the stand-in gives the app), or null. */
    private static JSONObject tokenRecord() {
        // The token comes from the instance id's completed task.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        JSONArray all = Ui.tokens();
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.optJSONObject(i);
            // A record matches on server gis1, account demo and that token; the first match is
            // returned.
            if (r.optString("server").equals("gis1") && r.optString("accountID").equals("demo") && r.optString("token").equals(token)) return r;
        }
        return null;
    }
}
