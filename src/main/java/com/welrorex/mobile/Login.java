/*
 * Drives the sign-in screen: a server picker, account and optional sub-user fields, a password
 * visibility toggle, a language menu and a login button that checks credentials against a remote
 * service. onCreate restores the saved server and account, hides the form until the logo animation
 * ends, and wires the listeners. A tap on the login button checks connectivity, validates the
 * fields and copies them into the activity's fields; the LoadLogin or VerifyAPIKey task then reads
 * those fields on its worker thread. The task stores its outcome in loginResult, which its
 * onPostExecute reads to create a session and open VerificationSMSActivity, or to show an error
 * and reveal the form again. onStart skips the screen and opens Main when both a Firebase user and
 * a stored session exist.
 */
package com.welrorex.mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welrorex.mobile.json.JSONParser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers as a navigation listener, but onNavigationItemSelected never handles an
 * item, so navigation events have no effect here.
 */
public class Login extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Public preference file name, not referenced by the code below, which uses "preferences" and
     * "Settings" instead.
     */
    public static final String SHARED_PREFES = "sharedPrefs";
    /**
     * Boolean key written to the "preferences" file through editor in the loginResult 4 branch,
     * and read back in onCreate and in that same branch.
     */
    public static final String KEY_ALARM_DEBRANCHE = "tgDebranchePref";
    /**
     * Wraps the base context before any resource lookup, so layouts and strings inflated later
     * resolve in the language LocaleManager has stored.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }


    private ProgressDialog pDialog;
    private Context context;
    private static final String PREFS_NAME = "preferences";

    // alert dialog manager
    AlertDialogManager alert = new AlertDialogManager();

    // Session Manager Class
    SessionManager session;

    // email, password edittext
    EditText etusername, etpassword,subUsername;

    LinearLayout pswdlayout;
    // login button
    Button btnLogin,btnChangeServer;
    Button btnLang;

    private ProgressBar progressBar;
    // JSON Response node names
    private static final String TAG_SUCCESS = "success";

    private static final String TAG_LOGIN = "accountID";

    private static final String TAG_SUB_USER = "userID";
    private static final String TAG_PASSWORD = "password";
    /**
     * After onCreate this holds a key from "gis1" to "gis7", or the spinner's text. LoadLogin
     * places it in the host name of the login URL and passes it to the session on success.
     */
    private String serverType ;
    // Outcome of the last check: 1 accepted, 2 rejected, 3 service unreachable
    int loginResult = 2;
    int REQUEST_CODE = 2;
    String accountID;
    String userID;
    String password;

    public static final String TAG_PWD ="password";
    /**
     * Language name such as "french" set by the options menu and copied into lang before each
     * login. It is static, so the value outlives the instance that setNewLocale replaces.
     */
    public static String langue;

    public static final String TAG_ISCONNECT = "logout";
    private String idpaiement;

    public static final String TAG_PLATFORM ="platform";
    public static final String TAG_TOKEN ="token";
    TextView titype;
    int setptype;
    String token;

    /**
     * Used only by VerifyAPIKey; LoadLogin builds its own server-specific URL in a local variable
     * of the same name.
     */
    static String url_login3 = "https://gps.tracking.example/mw/login";

    String GPS;
    Animation animMove;
    private SharedPreferences.Editor editor;
    private SharedPreferences pref;

    /**
     * One parser instance is shared by both background tasks.
     */
    JSONParser jParser = new JSONParser();

    /**
     * Request code handed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    ImageView img_login;
    /**
     * Static reference to the current instance, set at the start of onCreate.
     */
    public static Context mContext;
    MaterialBetterSpinner materialBetterSpinner;
    MaterialBetterSpinner materialDesignSpinner,materialDesignSpinner1,
            materialDesignSpinnerPaiement;
    ArrayAdapter<String> arrayAdapter;
    ArrayAdapter<String> arrayAdapter1;
    ArrayAdapter<String> arrayAdapter2;
    String regid;
    String android_id;
    String SENDER_ID = "YOUR_SENDER_ID";
    String lang;
    TextView textGPS;
    String theUser,theAPIKey,thePWD;
    String APIKey;
    TextView textGis1,textGis2,textGis3,textGis5;

    String gis1,gis2,gis3,gis5;
    String[] SPINNER_DATA = {"GIS 1", "GIS 2", "GIS 3", "GIS 4", "GIS 5"};

    private CheckBox checkSousUtilisateur;
    MaterialSpinner spinner;
    View v_iew;
    SpannableString content1, content2, content3, content4, content5;


    /**
     * Runs on every start, including after onCreate. The login form is bypassed only when Firebase
     * reports a signed-in user and the session is also flagged as logged in.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Replaces the SessionManager built in onCreate with a new one on each start.
        session = new SessionManager(getApplicationContext());
        // check if user is already logged in or not
        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser!= null && session.isLoggedIn()) {

            // CLEAR_TOP and NEW_TASK together with finish() remove this screen, so Back from Main
            // does not return to the login form.
            Intent i = new Intent(getApplicationContext(), Main.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

            finish();
        }
    }
    /**
     * Builds the form, restores the saved server and account ID, and installs the server, password
     * toggle, sub-user and login listeners.
     */
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView, otherwise Android refuses
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mContext = this;
        // When this activity is not the first in its task, for example when launched again on top
        // of an existing task, it finishes before inflating anything, and the existing task stays
        // in front.
        if (!isTaskRoot()) {        // detect that the activity in question is hidden
            finish();
            return;
        }

        setContentView(R.layout.login);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = getWindow();

        // setStatusBarColor and the system bar background flag exist only from API 21; on older
        // devices the status bar keeps its default look.
        if (Build.VERSION.SDK_INT >= 21) {
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


            // add FLAG_TRANSLUCENT_STATUS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(Color.TRANSPARENT);
        }


        // Cleared so that VerifyAPIKey only ever sees values typed into the activation dialog.
        theUser = null;
        theAPIKey = null;

// Session class instance
        session = new SessionManager(getApplicationContext());

        etusername = (EditText) findViewById(R.id.username);
        etpassword = (EditText) findViewById(R.id.password);
        pswdlayout = (LinearLayout)findViewById(R.id.pswdbg);
        titype = (TextView) findViewById(R.id.titype);

        btnLogin = (Button) findViewById(R.id.btnLogin);

        img_login = (ImageView) findViewById(R.id.imageView1);

        checkSousUtilisateur  = (CheckBox) findViewById(R.id.checkSousUtilisateur);

        subUsername = (EditText) findViewById(R.id.subUsername);
        spinner = (MaterialSpinner) findViewById(R.id.spinner);
        // These locals shadow the gis fields and are effectively final, which lets the spinner
        // listener compare against them.
        String gis1 = getResources().getString(R.string.server_gis1);
        String gis2 = getResources().getString(R.string.server_gis2);
        String gis3 = getResources().getString(R.string.server_gis3);
        String gis4 = getResources().getString(R.string.server_gis4);
        String gis5 = getResources().getString(R.string.server_gis5);
        String gis6 = getResources().getString(R.string.server_gis6);
        String gis7 = getResources().getString(R.string.server_gis7);
        spinner.setItems("", gis1, gis2, gis3, gis4, gis5,gis6,gis7);
        // Initial value only; the stored-server block below normally overwrites it.
        serverType = (spinner.getText().toString());
        // Maps the chosen display text back to a key, persists it with session.selectServer and
        // mirrors it in serverType. For example, picking the text of server_gis3 stores "gis3",
        // and LoadLogin then contacts the gis3 host.
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {

            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                Log.i("item : ",""+item);
                if(item.equals(gis1)) {
                    session.selectServer("gis1");
                    serverType = "gis1";
                   Log.i("serverType : ",""+serverType);
                }
                else if(item.equals(gis2)) {
                    session.selectServer("gis2");
                    serverType = "gis2";
                    Log.i("serverType : ",""+serverType);
                }
                else if(item.equals(gis3)) {
                    session.selectServer("gis3");
                    serverType = "gis3";
                    Log.i("serverType : ",""+serverType);
                }
                else if(item.equals(gis4)) {
                    session.selectServer("gis4");
                    serverType = "gis4";
                    Log.i("serverType : ",""+serverType);
                }
                else if(item.equals(gis5)) {
                    session.selectServer("gis5");
                    serverType = "gis5";
                    Log.i("serverType : ",""+serverType);
                }

                else if(item.equals(gis6)) {
                    session.selectServer("gis6");
                    serverType = "gis6";
                    Log.i("serverType : ",""+serverType);
                }

                else if(item.equals(gis7)) {
                    session.selectServer("gis7");
                    serverType = "gis7";
                    Log.i("serverType : ",""+serverType);
                }
                else {
                    // Any item that matches none of the seven server names resets the choice to
                    // gis1, both in the session and on the spinner.
                    serverType = "gis1";
                    session.selectServer("gis1");
                    spinner.setText(gis1);
                }
            }
        });
        // 1 means the password is masked, 0 means it is shown in plain text; the click listener
        // below flips between the two.
        setptype=1;
        titype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(setptype==1)
                {
                    setptype=0;
                    // A null transformation method shows the raw characters. The selection call
                    // puts the cursor back after the last character, and the length check skips it
                    // for an empty field.
                    etpassword.setTransformationMethod(null);
                    if (etpassword.getText().length()>0)
                    {
                        etpassword.setSelection(etpassword.getText().length());
                    }
                    titype.setBackgroundResource(R.drawable.ic_eye_opned);
                }
                else
                {
                    setptype=1;
                    etpassword.setTransformationMethod(new PasswordTransformationMethod());
                    if (etpassword.getText().length()>0)
                    {
                        etpassword.setSelection(etpassword.getText().length());
                    }
                    titype.setBackgroundResource(R.drawable.ic_eye_closed);
                }
            }
        });
        // Records whatever the views hold at this point, before the saved account ID is filled in
        // further down. The editor and pref are kept in fields and reused by LoadLogin's
        // loginResult 4 branch. commit() writes synchronously.
        pref = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        editor = pref.edit();
// put your value
        editor.putString(TAG_LOGIN, etusername.getText().toString());
        editor.putString(TAG_PASSWORD, etpassword.getText().toString());
        editor.putString("serverType", spinner.getText().toString());
        editor.putString("lang",langue);
        editor.commit();

        boolean istgDebranche = pref.getBoolean(KEY_ALARM_DEBRANCHE, false);

        // Application context kept for the ComponentName and package manager calls in LoadLogin,
        // which outlive this activity's views.
        context = getApplicationContext();
        // Setting Typeface
        Typeface fontTypeface = Typeface.createFromAsset(getAssets(), "robotorhin.ttf");

        etusername.setTypeface(fontTypeface);
        etpassword.setTypeface(fontTypeface);

        btnLogin.setTypeface(fontTypeface);
        subUsername.setTypeface(fontTypeface);
        checkSousUtilisateur.setTypeface(fontTypeface);



        // GONE rather than INVISIBLE, so the layout closes the gap when the sub-user field is
        // hidden.
        checkSousUtilisateur.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    subUsername.setVisibility(View.VISIBLE);
                else
                    subUsername.setVisibility(View.GONE);
            }
        }) ;


        // Prefills only the account field from the stored session; the password is never restored
        // into the form.
        HashMap<String, String> user = session.getUserDetails();
        if (user.get("accountID") != null)
            etusername.setText(user.get("accountID"));


        // Turns the stored server key back into its display text. For example, "gis5" selects the
        // server_gis5 text and sets serverType to "gis5". A stored value outside gis1 to gis7,
        // such as "gps", changes neither, so serverType keeps the spinner text read earlier.
        final HashMap<String, String> serverName = session.getServerName();
        if (serverName.get("server")!=null){
            if(serverName.get("server").equals("gis1")) {
                spinner.setText(gis1);
                serverType = "gis1";
            }
            else if(serverName.get("server").equals("gis2")) {
                spinner.setText(gis2);
                serverType = "gis2";
            }
            else if(serverName.get("server").equals("gis3")) {
                spinner.setText(gis3);
                serverType = "gis3";
            }
            else if(serverName.get("server").equals("gis4")) {
                spinner.setText(gis4);
                serverType = "gis4";
            }
            else if(serverName.get("server").equals("gis5")) {
                spinner.setText(gis5);
                serverType = "gis5";
            }
            else if(serverName.get("server").equals("gis6")) {
                spinner.setText(gis6);
                serverType = "gis6";
            }
            else if(serverName.get("server").equals("gis7")) {
                spinner.setText(gis7);
                serverType = "gis7";
            }
        }
        else {
            // With no server stored yet, gis1 becomes the default and is persisted at once, so
            // later reads of the session's server find a value.
            serverType = "gis1";
            session.selectServer("gis1");
            spinner.setText(gis1);
        }


        // The form starts hidden and is revealed in onAnimationEnd, so it appears only after the
        // logo has settled.
        checkSousUtilisateur.setVisibility(View.INVISIBLE);
        etusername.setVisibility(View.INVISIBLE);
        etpassword.setVisibility(View.INVISIBLE);
        pswdlayout.setVisibility(View.INVISIBLE);
        titype.setVisibility(View.INVISIBLE);
        spinner.setVisibility(View.INVISIBLE);
        btnLogin.setVisibility(View.INVISIBLE);

        // Moves the logo from 100 pixels above its place down into position. It starts after 400
        // ms and lasts 500 ms, so the form appears about 900 ms after the animation begins. The
        // overshoot makes the logo pass its spot slightly before settling, and fillAfter keeps the
        // final position.
        Animation animTest = new TranslateAnimation(0,0,-100,0);
        animTest.setStartOffset(400);
        animTest.setInterpolator(new OvershootInterpolator());
        animTest.setDuration(500);
        animTest.setFillAfter(true);

        img_login.setAnimation(animTest);
        animTest.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // subUsername is not revealed here; its visibility stays under the checkbox listener's
            // control.
            @Override
            public void onAnimationEnd(Animation animation) {

                checkSousUtilisateur.setVisibility(View.VISIBLE);
                etusername.setVisibility(View.VISIBLE);
                etpassword.setVisibility(View.VISIBLE);
                pswdlayout.setVisibility(View.VISIBLE);
                titype.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.VISIBLE);
                btnLogin.setVisibility(View.VISIBLE);


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Login button
        btnLogin = (Button) findViewById(R.id.btnLogin);
        // Chooses between two paths by the stored server. "gps" checks a locally stored key and
        // credentials; any other server sends the form to LoadLogin.
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Offline devices get a dialog and no request is started.
                if(hasConnection()) {

                    if((session.getServerName().get("server").equals("gps"))){
                        HashMap<String, String> user = session.getUserDetailsGPS();
                        // With a stored API key, the typed credentials are compared locally with
                        // the stored GPS account and password, and LoadLogin runs only on an exact
                        // match. Without a key, the activation dialog is shown instead.
                        if (user.get("apikey")!=null){
                            accountID = ((TextView) findViewById(R.id.username)).getText()
                                    .toString();
                            password = ((TextView) findViewById(R.id.password)).getText()
                                    .toString();
                            lang = langue;
                            // Inputs made only of spaces count as empty, but the untrimmed values
                            // are what gets compared and sent.
                            if (accountID.trim().length() > 0 && password.trim().length() > 0) {
                                if ( accountID.equals(user.get("accountIDGPS")) && password.equals(user.get("pwdgps"))) {
                                    APIKey = user.get("apikey");
                                    new LoadLogin().execute();

                                } else {
                                    // username / password doesn't match
                                    alert.showAlertDialog(Login.this, "connexion échoué..",
                                            "Nom d'utilisateur/mot de passe non valide", false);
                                }
                            } else {
                                // user didn't entered username or password
                                // Show alert asking him to enter the details
                                alert.showAlertDialog(Login.this, "connexion échoué..",
                                        "s'il vous plaît entrer nom d'utilisateur/mot de passe", false);
                            }

                        }else {

                            // The inflated view is kept in v_iew, so the positive button can read
                            // the dialog's three fields when it is pressed.
                            AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);


                            LayoutInflater layoutInflater = getLayoutInflater();

                            v_iew = layoutInflater.inflate(R.layout.dialog_login,null);

                            builder.setView(v_iew)
                                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Values are read at click time. The second field is
                                            // used as the activation key and the third as the new
                                            // password that createLoginSessionGPS will store.
                                            final EditText usergps = (EditText) v_iew.findViewById(R.id.usergps);
                                            final EditText pwdinitial = (EditText) v_iew.findViewById(R.id.pwdinitial);
                                            final EditText nouveaupwd = (EditText) v_iew.findViewById(R.id.nouveaupwd);
                                            theUser = usergps.getText().toString();
                                            theAPIKey = pwdinitial.getText().toString();
                                            thePWD = nouveaupwd.getText().toString();
                                            new VerifyAPIKey().execute();
                                        }
                                    })
                                    .setNegativeButton("Annuler", null)
                                    .show();
                        }
                    }else {
                        // All three fields are copied into activity fields here, on the UI thread,
                        // before LoadLogin reads them in doInBackground.
                        accountID = ((TextView) findViewById(R.id.username)).getText()
                                .toString();
                        userID = ((TextView) findViewById(R.id.subUsername)).getText()
                                .toString();
                        password = ((TextView) findViewById(R.id.password)).getText()
                                .toString();

                        lang = langue;

                        // With the sub-user box unchecked, userID is cleared, so a value left in
                        // the hidden field is not sent.
                        if (!checkSousUtilisateur.isChecked()) {
                            userID = "";

                            if (accountID.trim().length() > 0 && password.trim().length() > 0) {
                                new LoadLogin().execute();

                            } else {
                                // user didn't entered username or password
                                // Show alert asking him to enter the details
                                alert.showAlertDialog(Login.this, "connexion échoué..",
                                        "s'il vous plaît entrer nom d'utilisateur/mot de passe", false);
                            }
                        } else {
                            // In sub-user mode all three fields must be non-blank.
                            if (accountID.trim().length() > 0 && userID.trim().length() > 0 && password.trim().length() > 0)
                            {
                                new LoadLogin().execute();
                            }
                            else {

                                alert.showAlertDialog(Login.this, "connexion échoué..",
                                        "s'il vous plaît entrer nom d'utilisateur/ sous utilisateur / mot de passe",
                                        false);
                            }
                            }
                        }


                    }else {

                    // Shown when hasConnection finds neither Wi-Fi, mobile nor any active network
                    // connected.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                    builder.setTitle("Probleme de connexion");
                    builder.setMessage("Vérifiez votre connexion Internet et réessayez.");
                    builder.setIcon(R.drawable.alert);
                    builder.setNeutralButton("Ok", null);
                    builder.show();
                }
            }


        });

    }


    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the language menu whose items are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.language_picker, menu);
        return true;
    }

    /**
     * Picking an entry only dismisses the dialog; no locale is applied by this method.
     */
    private void ShowChangeLangue() {
        final String items[] = {"Français", "Anglais"};

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Choisir Language...");
        alertDialog.setSingleChoiceItems(items, -1, (dialog, which) -> {
            dialog.dismiss(); //Close dialog
        });

        alertDialog.create().show(); //Show dialog
    }

    /**
     * Sets the process default locale, pushes it into the resources' configuration and saves the
     * code under "My_Lang" in the "Settings" file. apply() writes asynchronously.
     */
    private void setLocale(String langue) {
        Context context = LocaleManager.setLocale(this, langue);
        Resources resources = context.getResources();
        Locale locale = new Locale(langue);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        resources.updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor.putString("My_Lang", langue);
        editor.apply();

    }

    /**
     * Reads the code saved by setLocale and applies it again.
     */
    public void loadLocale() {
        SharedPreferences prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String language = prefs.getString("My_Lang", "");
        setLocale(language);
    }
    /**
     * Reloads the title from the manifest label so it follows a locale change. A labelRes of 0
     * means no label resource is declared, and the current title is kept.
     */
    @Override
    protected void resetTitles() {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            if (info.labelRes != 0) {
                setTitle(info.labelRes);
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Each language item stores the locale through setNewLocale, which restarts the screen, and
     * records a language name in langue for the next login. Returning true marks the item as
     * handled; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            // Note: Add cases for more languages if available
            case R.id.local_arabic:
                setNewLocale(Login.this, "ar");
                langue="arabic";
                Toast.makeText(Login.this, "لقد تم تحديد العربية بنجاح", Toast.LENGTH_SHORT).show();
                return true;

            case R.id.local_french:
                setNewLocale(Login.this, "fr");
                langue="french";
                Toast.makeText(Login.this, "La langue française a été sélectionné avec succès", Toast.LENGTH_SHORT).show();
                return true;

            case R.id.local_english:
                setNewLocale(Login.this, "en");
                langue="english";
                Toast.makeText(Login.this, "English language has been successfully selected", Toast.LENGTH_SHORT).show();
                return true;


            case R.id.local_spanish:
                setNewLocale(Login.this, "es");
                langue="spanish";
                Toast.makeText(Login.this, "Idioma español ha sido seleccionado con éxito", Toast.LENGTH_SHORT).show();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Relaunches this activity with its own intent. CLEAR_TASK with NEW_TASK empties the task, so
     * the new instance is the task root and passes the isTaskRoot check in onCreate, and
     * attachBaseContext picks up the new locale.
     */
    private void setNewLocale(AppCompatActivity mContext, String language) {
        LocaleManager.setNewLocale(mContext, language);
        Intent intent = mContext.getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);

    }



    /**
     * Returns true only when Play Services reports SUCCESS. A recoverable error shows the
     * resolution dialog, and any other error finishes the activity; both return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Background Async Task that checks the entered credentials on the selected server
     * */
    class LoadLogin extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread
         * hide the form and show the progress bar
         * */
        @Override
        protected void onPreExecute() {
            // Hides every form control, sub-user included, so no second login can be started while
            // the request runs.
            super.onPreExecute();
            checkSousUtilisateur.setVisibility(View.INVISIBLE);
            subUsername.setVisibility(View.INVISIBLE);
            etusername.setVisibility(View.INVISIBLE);
            etpassword.setVisibility(View.INVISIBLE);
            pswdlayout.setVisibility(View.INVISIBLE);
            titype.setVisibility(View.INVISIBLE);
            spinner.setVisibility(View.INVISIBLE);
            btnLogin.setVisibility(View.INVISIBLE);
            // The progress bar is looked up here because onCreate never assigns the field;
            // VerifyAPIKey does the same.
            progressBar = (ProgressBar) findViewById(R.id.progressBar1);
            progressBar.setVisibility(View.VISIBLE);


        }

        /**
         * The varargs are unused; the request is built from fields written on the UI thread before
         * execute().
         */
        protected String doInBackground(String... args) {
            List params = new ArrayList();



            String account = accountID;
            params.add(new BasicNameValuePair("accountID", account));

            String usID = userID;
            params.add(new BasicNameValuePair("userID", usID));


            String pwd = password;
            params.add(new BasicNameValuePair("password", pwd));


            // The firebase_id_token parameter carries this fixed string, while the token field
            // logged below is not part of the request.
            String systystmluidt = "firebaseid";


            params.add(new BasicNameValuePair("firebase_id_token", systystmluidt));
            Log.e(" firebase_id_token log ",""+token);



            HashMap<String, String> serverName =  session.getServerName();
            String url_login3 =  "https://"+ serverType +  "-app.tracking.example/trackingMobile/get_login3.php";
            JSONObject json = jParser.makeHttpRequest(url_login3, "POST", params);
            try {
                // Checking for SUCCESS TAG
                int success = 101;
                if (json != null){
                    success = json.getInt(TAG_SUCCESS);
                }
                Log.e("success",""+success);
                if (success == 1) {
                    loginResult = 1;
                }
                else if (success == 101){
                    loginResult = 3;
                }
                else {
                    // credentials rejected
                    loginResult = 2;
                }
            } catch (JSONException e) {
                loginResult = 3;
                Log.e("Erreur de connexion ", Log.getStackTraceString(e));
            }
            // The result is unused; onPostExecute reads loginResult instead.
            return null;
        }
        @Override
        protected void onPostExecute(String file_url) {
            progressBar.setVisibility(View.INVISIBLE);
            // onPostExecute already runs on the UI thread, and runOnUiThread executes the runnable
            // at once when called from it.
            runOnUiThread(new Runnable() {
                public void run() {

                    if (loginResult == 1) {


                        // Stores the sign-in, including the server key and language, so the
                        // session check in onStart can later skip this screen. The flags and
                        // finish() keep this screen out of the back stack.
                        session.createLoginSession(accountID, userID, password, serverType,
                                lang);

                        // Start next activity
                        Intent i = new Intent(getApplicationContext(), VerificationSMSActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);

                        // closing this screen
                        finish();
                    }
                    else if (loginResult == 4){

                        // This branch uses the second session variant and also turns on the boot
                        // receiver and its alarm.
                        session.createLoginSession2(accountID, userID, password, serverType,
                                lang);

                        // The flag is written before being read back, so enabled is true here and
                        // receiverFlag becomes COMPONENT_ENABLED_STATE_ENABLED. DONT_KILL_APP
                        // keeps the process running while the component state changes.
                        editor.putBoolean(KEY_ALARM_DEBRANCHE, true);
                        editor.commit();
                        boolean enabled = pref.getBoolean(KEY_ALARM_DEBRANCHE, false);
                        Log.e("enabled4",""+enabled);
                        // When alarm is (not) enabled, this receiver is enabled (disabled)
                        int receiverFlag = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                        ComponentName receiver = new ComponentName(context, OnBootReceiverDebranche.class);
                        context.getPackageManager().setComponentEnabledSetting(receiver,
                                receiverFlag, PackageManager.DONT_KILL_APP);

                        OnBootReceiverDebranche.setAlarm(context);
                        // Start next activity
                        Intent i = new Intent(getApplicationContext(), VerificationSMSActivity.class);
                        startActivity(i);

                        // closing this screen
                        finish();
                    }
                    else if (loginResult == 2) {
                        // On rejection the form is shown again. The sub-user field reappears only
                        // if its box is still checked, matching the checkbox listener.
                        alert.showAlertDialog(Login.this, "connexion échoué..",
                                "Nom d'utilisateur/mot de passe non valide", false);

                        checkSousUtilisateur.setVisibility(View.VISIBLE);
                        etusername.setVisibility(View.VISIBLE);
                        etpassword.setVisibility(View.VISIBLE);
                        pswdlayout.setVisibility(View.VISIBLE);
                        titype.setVisibility(View.VISIBLE);
                        btnLogin.setVisibility(View.VISIBLE);
                        spinner.setVisibility(View.VISIBLE);
                        if (checkSousUtilisateur.isChecked())
                            subUsername.setVisibility(View.VISIBLE);
                    }
                    else if(loginResult == 3){
                        // Same recovery as a rejection, but with a message telling the user the
                        // service could not be reached.
                        alert.showAlertDialog(Login.this, "connexion échoué..",
                                "Impossible de contacter le service, veuillez réessayer plus tard", false);

                        checkSousUtilisateur.setVisibility(View.VISIBLE);
                        etusername.setVisibility(View.VISIBLE);
                        etpassword.setVisibility(View.VISIBLE);
                        pswdlayout.setVisibility(View.VISIBLE);
                        titype.setVisibility(View.VISIBLE);
                        btnLogin.setVisibility(View.VISIBLE);
                        spinner.setVisibility(View.VISIBLE);
                        if (checkSousUtilisateur.isChecked())
                            subUsername.setVisibility(View.VISIBLE);
                    }
                }
            });


        }

    }


    /**
     * Checks an activation key entered in the login dialog. A match saves GPS credentials in the
     * session and continues to SMS verification. The form stays visible during the request; only
     * the progress bar is shown.
     */
    class VerifyAPIKey extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = (ProgressBar) findViewById(R.id.progressBar1);
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... args) {

            List params = new ArrayList();
            // The key is sent as a GET parameter to the static url_login3.
            params.add(new BasicNameValuePair("key", theAPIKey));
            JSONObject json = jParser.makeHttpRequest(url_login3, "GET", params);
            try {
                int success = 101;
                if (json != null){
                    // This reply reports through "error", where 0 means accepted. The message must
                    // then equal "Hello, <user>!" ignoring case. For example, a user "abc" matches
                    // "HELLO, ABC!" or "hello, Abc!", and anything else yields 2.
                    success = json.getInt("error");
                }
                if (success == 0) {

                    String result = json.getString("message");
                    String msgWellCome = "Hello, "+theUser+"!";
                    Log.i("the message :",result+"="+msgWellCome);
                    if ( result.toUpperCase().equals(msgWellCome.toUpperCase()))
                       loginResult = 1;
                    else loginResult = 2;
                }
                else if (success == 101){
                    loginResult = 3;
                }
                else {
                    // activation key rejected
                    loginResult = 2;
                }
            } catch (JSONException e) {
                // A reply without the expected keys leaves loginResult at the value the previous
                // check left.
                Log.e("Erreur de connexion ", Log.getStackTraceString(e));
            }
            return null;
        }
        @Override
        protected void onPostExecute(String file_url) {
            // Outcome 1 stores the GPS user, new password and key, and moves on. Outcomes 2 and 3
            // only show an alert, since this task never hid the form.
            progressBar.setVisibility(View.INVISIBLE);
            runOnUiThread(new Runnable() {
                public void run() {

                    if (loginResult == 1) {

                        session.createLoginSessionGPS(theUser,thePWD,theAPIKey);

                        Intent i = new Intent(getApplicationContext(), VerificationSMSActivity.class);
                        startActivity(i);
                        // closing this screen
                        finish();
                    }

                    else if (loginResult == 2) {
                        alert.showAlertDialog(Login.this, "connexion échoué..",
                                "clé d'activation incorrecte", false);
                    }
                    else if(loginResult == 3){
                        alert.showAlertDialog(Login.this, "connexion échoué..",
                                "Impossible de contacter le service, veuillez réessayer plus tard", false);
                    }
                }
            });


        }

    }

    /**
     * Tries Wi-Fi, then mobile, then whatever network is active, and returns true at the first one
     * that is connected.
     */
    public boolean hasConnection() {
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }

        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * Returning false means no navigation item is shown as selected.
     */
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        return false;
    }
}
