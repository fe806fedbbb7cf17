/*
 * Runs the home screen that a signed-in user lands on, and reports this device's Firebase token to
 * the tracking server. onCreate first checks the network. It then expires stale sessions, copies
 * the stored session details into fields and wires eight navigation buttons. Each button plays a
 * voice clip in the session language, animates, then starts a background account check and opens
 * its screen. The fields accountID, userID, password, serverType and lang are shared with the
 * AsyncTask inner classes, which read them when they run. Token reports go out from onStart, on
 * session expiry and on logout; banner images load through LoadBanner feeding ImageLoadTask.
 */
package com.welrorex.mobile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ShareActionProvider;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welrorex.mobile.json.JSONParser;
import com.welrorex.mobile.reports.Alarm2;
import com.welrorex.mobile.reports.FuelSummaryReport2;
import com.welrorex.mobile.reports.NotificaSpeed;
import com.welrorex.mobile.reports.RapportCarActivity;
import com.welrorex.mobile.reports.RapportVit;
import com.welrorex.mobile.reports.Reports;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends BaseActivity {

	private ProgressDialog pDialog;
	public static final String TAG_SUCCESS = "success";

	/**
	 * Preference key written into the per-account preferences when the speed checkbox is checked
	 * at creation.
	 */
	public  static final String KEY_ALARM_SPEED = "tgVitessePref";
	public static final String KEY_ALARM_DEBRANCHE = "tgDebranchePref";
	AlertDialogManager alert = new AlertDialogManager();
	private ShareActionProvider mShareActionProvider;
	static SharedPreferences prefs;
	SharedPreferences pref;
	private SharedPreferences.Editor editor;
	final Handler handler = new Handler();
	Runnable runnable;
	ImageView imagebanner;
	public static final String TAG_PLATFORM="platform";
	public static final String TAG_ISCONNECT="logout";
	Context context;
	public static final String TAG_LOGIN = "accountID";
	public static final String TAG_PWD = "password";
	public static final String TAG_ACCOUNTID = "accountID";
	Calendar cal;
	String target;
	String accountID;
	String password;
	String string;
	String userID;
	String serverType;
	public static final String TAG_TOKEN="token";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	static final String TAG = "GCM Application";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final int MAX_ATTEMPTS = 5;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random random = new Random();
	private Utilities myUtilities;
	String app_version;
	Intent intent;
	String lang;
	static final String SERVER_URL = "http://app2.tracker.example/notification/register.php";
	static final String add_or_update_mobile_device_token = "https://app1.tracker.example/trackerMobile/add_or_update_mobile_device_token.php?platform=android&token=xxxxxxxxxxxxxxxxxxxxx&accountID=xxx&userID=xxx&password=xxx&logout=0";
	String regid,token;
	ArrayList<HashMap<String, String>> bannerList = new ArrayList<HashMap<String, String>>();
	JSONParser jParser = new JSONParser();
	JSONArray banners = null;
	String normalTextEnc="";
	String strDecryptedText="";
	MediaPlayer dernierposition;
	/**
	 * Every MediaPlayer made through createPlayer is kept here so that onDestroy can release all
	 * of them in one pass.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	MediaPlayer click,click2;
	Button btnLastPosition, btnByCar, btnByGroup,btnRepport, btnRepportVitesse,btnrepportconsommation, btnStopStart, btnDeconnexion;
	/**
	 * Set by the first Back press and cleared after two seconds; onBackPressed finishes only while
	 * it is true.
	 */
	private Boolean exit = false;
	ViewGroup menu;
	ToggleButton tbvert,tbrouge,tbgris;
	Button btnok;
	ImageButton soundbtn;
	RelativeLayout soundbox;
	/**
	 * True while the sound panel is open; the sound button's handler reads it to choose between
	 * opening and closing the panel.
	 */
	boolean popup;
	SessionManager session;
	/**
	 * Starts at 2, which matches neither 1 nor 5, so Verify_isactive's onPostExecute does nothing
	 * until a server answer sets a value.
	 */
	int accountStatus = 2;
	String path;
	/**
	 * The string flags sent as the logout parameter of the token report: "0" when the device is
	 * signed in, "1" when the session is ending.
	 */
	String id,is_logged_in = "0",is_logged_out = "1";
	/**
	 * Returns true if Wi-Fi, then mobile data, then the current active network reports a live
	 * connection. It returns false only when all three are absent or disconnected.
	 */
	public boolean hasConnection() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Main.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetwork = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetwork != null && wifiNetwork.isConnected()) {
			return true;
		}

		NetworkInfo mobileNetwork = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileNetwork != null && mobileNetwork.isConnected()) {
			return true;
		}

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			return true;
		}

		return false;
	}

	@Override
	protected void onStart()
	{
		super.onStart();

			// Fires on every start, not only the first, so the server gets the current token with
			// the signed-in flag each time the screen becomes visible. The upload reads the
			// session fields when it runs.
			FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
				@Override
				public void onSuccess(InstanceIdResult instanceIdResult) {
					final String newToken = instanceIdResult.getToken();
					Log.e("OnStart_newToken", newToken);
					add_or_update_mobile_device_token add_or_update_mobile_device_token = new add_or_update_mobile_device_token();
					add_or_update_mobile_device_token.execute(newToken, is_logged_in);
				}
			});


	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// If this activity sits above others in its task, it closes at once. super.onCreate is
		// still called first because an Activity that skips it throws when created.
		if (!isTaskRoot()) {
			super.onCreate(savedInstanceState);
			finish();
			return;
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Animation animTranslate = AnimationUtils.loadAnimation(this, R.anim.anim_translate);
		// The alpha and rotate animations are combined in every button's startButtonAnimation
		// below.
		Animation animAlpha = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
		Animation animScale = AnimationUtils.loadAnimation(this, R.anim.anim_scale);
		Animation animRotate = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);

		myUtilities = new Utilities(this);
		intent = getIntent();
		String remotemessage = intent.getStringExtra("remotemessage");
		String remotetitle = intent.getStringExtra("remotetitle");


		context = getApplicationContext();
		if(hasConnection())
		{
			session = new SessionManager(getApplicationContext());
			HashMap<String, String> userDetails = session.getUserDetails();
			// The stored login time must parse as a long. A stored 0 is replaced by the current
			// time, so the age works out to 0 and the session does not expire on this pass.
			long unixLastLoginTime = Long.parseLong(userDetails.get("time"));
			Date now = new Date(System.currentTimeMillis());
			long unixTime = now.getTime();
			if (unixLastLoginTime == 0){
				unixLastLoginTime = unixTime;
			}

			HashMap<String, String> server_name = session.getServerName();
			// Expires the session when a server name is stored, it is not "gps", and more than
			// 86,400,000 ms (24 hours) have passed. Example: last login at T and now T+90,000,000
			// gives 90,000,000 > 86,400,000, so the user is logged out.
			if(!(server_name.get("server") == null) && !server_name.get("server").equals("gps") && (unixTime - unixLastLoginTime) > 86400000)
			{
				session.logoutUser();
				// The logout token report and finish() both happen inside the async callback. The
				// code below still runs first with the session already cleared.
				FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
					@Override
					public void onSuccess(InstanceIdResult instanceIdResult) {
						final String newToken = instanceIdResult.getToken();
						Log.e("newToken", newToken);
						add_or_update_mobile_device_token add_or_update_mobile_device_token = new add_or_update_mobile_device_token();
						add_or_update_mobile_device_token.execute(newToken, is_logged_out);
						finish();
					}
				});
			}

			// When checkLogin returns true the activity finishes. Otherwise a non-empty "notif"
			// extra is shown in the notification dialog.
			if(session.checkLogin())
			{
				finish();
			}
			else
			{
				Log.d("startGCM", "startGCM");
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					String newString = extras.getString("notif");
					Log.i("newString", extras.toString());
					if(newString != null && !newString.equals(""))
						getDialogNotification(newString);

				}
			}

			// The session details are copied into fields only for a signed-in user. The button
			// intents and the background tasks read these fields later.
			if(this.session.isLoggedIn())
			{
				accountID =userDetails.get("accountID");
				userID    =userDetails.get("userID");
				password  =userDetails.get("pwd");
				serverType=userDetails.get("server");
				token=userDetails.get("firebaseid");
				lang =userDetails.get("langue");


				// Set up the preferences.
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				// A certain string value of a preference.
				string = prefs.getString("yourStringName", "french");

				ActionBar ab = getSupportActionBar();

				String newString = getResources().getString(R.string.text_bienvenu);
				// The title greets the user by userID in upper case when one is stored, and falls
				// back to accountID otherwise.
				if((userID!=null)&&(!userID.isEmpty()))
				{
					ab.setTitle(newString+" "+userID.toUpperCase());

					Log.e("server",""+serverType);
					Log.e("bien",""+newString);
					//local
					Log.e("langue",""+string);
					//serveur distant
					Log.e("lang1",""+lang);
				}
				else
				{
					ab.setTitle(newString+" "+accountID.toUpperCase());
				}

				Log.e("accountID",""+accountID);
				Log.e("server",""+serverType);
				Log.e("bien",""+newString);
				//local
				Log.e("langue",""+string);
				//serveur distant
				Log.e("lang1",""+lang);

				Intent alarmIntent = new Intent(getApplicationContext(), NotificaSpeed.class);
				// FLAG_NO_CREATE makes getService return null when no matching PendingIntent
				// exists, so this only checks whether an alarm for NotificaSpeed with request code
				// 2014 is already registered. It never creates one.
				PendingIntent pendingAlarm = PendingIntent.getService(getApplicationContext(), 2014, alarmIntent, PendingIntent.FLAG_NO_CREATE);
				boolean hasAlarm = pendingAlarm != null;

				Log.d("myTag", "valeur d'alarm "+ hasAlarm);

				if (hasAlarm){
					Log.d("myTag", "Alarm is already active");
				}else{
					Log.d("myTag", "Alarm not active");
				}

				// app_version is read as a string with an empty default and is passed as an extra
				// by the navigation buttons.
				app_version = prefs.getString("app_version","");
				Log.e("app_version",""+app_version);
				if(app_version == null)
					app_version = prefs.getInt("app_version",-1)+"";

			}

			btnLastPosition = (Button) findViewById(R.id.btnLastPosition);
			btnByCar = (Button) findViewById(R.id.btnByCar);
			btnByGroup = (Button) findViewById(R.id.btnByGroup);
			btnRepport = (Button) findViewById(R.id.btnRepport);
			btnStopStart=(Button) findViewById(R.id.btnStopStart);
			btnDeconnexion=(Button) findViewById(R.id.btnDeconnexion);
			btnRepportVitesse=(Button)findViewById(R.id.btnrapportvitesse);
			btnrepportconsommation=(Button)findViewById(R.id.btnconsommation);
			imagebanner=(ImageView)findViewById(R.id.imagebanner);
			// The banner download starts here, after imagebanner is bound, because ImageLoadTask
			// writes into that view.
			new LoadBanner().execute();
			menu=(ViewGroup)findViewById(R.id.include);

			// Each screen has a French clip (the unsuffixed one, also the fallback) plus _ar, _en
			// and _es variants. Every clip is registered through createPlayer.
			click=createPlayer(R.raw.btnclick);
			click2=createPlayer(R.raw.audio_sound);
			dernierposition=createPlayer(R.raw.position_sound);
			final MediaPlayer dernierposition_ar=createPlayer(R.raw.lastposition_ar);
			final MediaPlayer dernierposition_en=createPlayer(R.raw.lastposition_en);
			final MediaPlayer dernierposition_es=createPlayer(R.raw.lastposition_es);

			final MediaPlayer groupevehicule=createPlayer(R.raw.groupe_sound);
			final MediaPlayer groupevehicule_ar=createPlayer(R.raw.carsgroupe_ar);
			final MediaPlayer groupevehicule_en=createPlayer(R.raw.carsgroupe_en);
			final MediaPlayer groupevehicule_es=createPlayer(R.raw.carsgroupe_es);

			final MediaPlayer rapports=createPlayer(R.raw.rapport_sound);
			final MediaPlayer rapports_ar=createPlayer(R.raw.reports_ar);
			final MediaPlayer rapports_en=createPlayer(R.raw.reports_en);
			final MediaPlayer rapports_es=createPlayer(R.raw.reports_es);

			final MediaPlayer historique=createPlayer(R.raw.historique_sound);
			final MediaPlayer historique_ar=createPlayer(R.raw.history_ar);
			final MediaPlayer historique_en=createPlayer(R.raw.history_en);
			final MediaPlayer historique_es=createPlayer(R.raw.historique_es);

			final MediaPlayer stopstart=createPlayer(R.raw.demarrer_arreter_sound);
			final MediaPlayer stopstart_ar=createPlayer(R.raw.startstop_ar);
			final MediaPlayer stopstart_en=createPlayer(R.raw.startstop_en);
			final MediaPlayer stopstart_es=createPlayer(R.raw.startstop_es);

			final MediaPlayer alerte=createPlayer(R.raw.alertes_sound);
			final MediaPlayer alerte_ar=createPlayer(R.raw.notifications_ar);
			final MediaPlayer alerte_en=createPlayer(R.raw.notification_en);
			final MediaPlayer alerte_es=createPlayer(R.raw.notification_es);

			final MediaPlayer rapportvit=createPlayer(R.raw.rapportsvitesse_sound);
			final MediaPlayer rapportvit_ar=createPlayer(R.raw.speedreport_ar);
			final MediaPlayer rapportvit_en=createPlayer(R.raw.speedreport_en);
			final MediaPlayer rapportvit_es=createPlayer(R.raw.speedreport_es);

			final MediaPlayer infraction=createPlayer(R.raw.infractionradar_sound);
			final MediaPlayer infraction_ar=createPlayer(R.raw.speedradar_ar);
			final MediaPlayer infraction_en=createPlayer(R.raw.speedradar_en);
			final MediaPlayer infraction_es=createPlayer(R.raw.speedradar_es);

			final CheckBox left_check=(CheckBox) findViewById(R.id.checkBoxSpeed2);

			// The speed-alarm settings live in a preferences file named after the account ID.
			pref = context.getSharedPreferences(accountID, Context.MODE_PRIVATE);
			editor=pref.edit();

			boolean enab_speedpef = pref.getBoolean("tgVitessePreff", false);
			// The checkbox is read only once, here at creation. If it is checked, the flag is
			// saved and read back, the boot receiver component is enabled, and OnBootGTReceiver's
			// alarm is set.
			if(left_check.isChecked()){
				editor.putBoolean(KEY_ALARM_SPEED,true);
				editor.commit();



				boolean enab_speed = pref.getBoolean(KEY_ALARM_SPEED,false);
				int enable = enab_speed ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

				ComponentName receiver = new ComponentName(context, OnBootGTReceiver.class);
				PackageManager pm = context.getPackageManager();
				// DONT_KILL_APP changes the receiver's enabled state without stopping the running
				// app.
				pm.setComponentEnabledSetting(receiver,
						enable,
						PackageManager.DONT_KILL_APP);

				if (enab_speed) {
					Log.i("yes1", "set it");
					OnBootGTReceiver.setAlarm(context);
				} else{
					OnBootGTReceiver.cancelAlarm(context);
				}
			}

			btnLastPosition.setOnClickListener(new View.OnClickListener() {

				// The clip is chosen by lang: null or "french" plays the French clip. An
				// unrecognised value logs and returns, so neither the animation nor the navigation
				// happens. The other seven buttons follow the same pattern.
				public void onClick(View v) {
					if(lang==null)
					{
						dernierposition.start();
					}
					else {
						switch (lang) {
							case "french": {
								dernierposition.start();
							}
							break;
							case "arabic": {
								dernierposition_ar.start();
							}
							break;
							case "english": {
								dernierposition_en.start();
							}
							break;
							case "spanish": {
								dernierposition_es.start();
							}
							break;
							default:
								Log.e("", "no case");
								return;
						}
					}
					startButtonAnimation(btnLastPosition);
				}


				// Each listener has its own copy of this helper because the target screen and
				// extras differ. Navigation waits for the alpha-plus-rotate animation to end.
				private void startButtonAnimation(Button button) {
					AnimationSet set = new AnimationSet(false);
					set.addAnimation(animAlpha);
					set.addAnimation(animRotate);
					button.startAnimation(set);
					set.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationEnd(Animation animation) {
							// The account check runs in the background and is not awaited, so the
							// next screen opens at once. A deactivated account is logged out after
							// navigation has already happened.
							Verify_isactive Verify_isactive = new Verify_isactive();
							Verify_isactive.execute();

							Intent i = new Intent(getApplicationContext(),
									ListCars.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							// The "page" extra tells ListCars which mode to open in; this button
							// is the only one that also passes the password.
							i.putExtra("page", "lastCar");
							i.putExtra("accountID",accountID);
							i.putExtra("password",password);
							i.putExtra("serverType",serverType);
							i.putExtra("app_version",app_version);
							startActivity(i);
						}
					});
				}

			});

			btnByCar.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if(lang==null)
					{
						historique.start();
					}
					else{
						switch (lang){
							case "french":
							{
								historique.start();
							}
							break;
							case "arabic":{
								historique_ar.start();
							}
							break;
							case "english":{
								historique_en.start();
							}
							break;
							case "spanish": {
								historique_es.start();
							}
							break;
							default:
								Log.e("","no case");
								return;
						}
					}

					startButtonAnimation(btnByCar);

				}
				private void startButtonAnimation(Button button) {
					AnimationSet set = new AnimationSet(false);
					set.addAnimation(animAlpha);
					set.addAnimation(animRotate);
					button.startAnimation(set);
					set.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationEnd(Animation animation) {
							Verify_isactive Verify_isactive = new Verify_isactive();
							Verify_isactive.execute();

							Intent i = new Intent(getApplicationContext(),
									ListCars.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							// Same ListCars screen as the last-position button, but in "byCar"
							// mode and without the password extra.
							i.putExtra("page", "byCar");
							i.putExtra("accountID",accountID);
							i.putExtra("serverType",serverType);
							i.putExtra("app_version",app_version);
							startActivity(i);
						}
					});

				}

			});

			btnByGroup.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if(lang==null)
					{
						groupevehicule.start();
					} else{
						switch (lang){
							case "french":{
								groupevehicule.start();
							}
							break;
							case "arabic":{
								groupevehicule_ar.start();
							}
							break;
							case "english":{
								groupevehicule_en.start();
							}
							break;
							case "spanish": {
								groupevehicule_es.start();
							}
							break;
							default:
								Log.e("","no case");
								return;
						}
					}
					startButtonAnimation(btnByGroup);

				}
				private void startButtonAnimation(Button button) {
					AnimationSet set = new AnimationSet(false);
					set.addAnimation(animAlpha);
					set.addAnimation(animRotate);
					button.startAnimation(set);
					set.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationEnd(Animation animation) {
							Verify_isactive Verify_isactive = new Verify_isactive();
							Verify_isactive.execute();
							// ByGroup receives only the account, server type and app version
							// extras.
							Intent i = new Intent(getApplicationContext(),
									ByGroup.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							i.putExtra("accountID",accountID);
							i.putExtra("serverType",serverType);
							i.putExtra("app_version",app_version);
							startActivity(i);
						}
					});
				}

			});

			btnRepport.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if(lang==null)
					{
						rapports.start();
					}
					else {
						switch (lang){
							case "french":
							{
								rapports.start();
							}
							break;
							case "arabic":{
								rapports_ar.start();
							}
							break;
							case "english":{
								rapports_en.start();
							}
							break;
							case "spanish": {
								rapports_es.start();
							}
							break;
							default:
								Log.e("","no case");
								return;
						}
					}
					startButtonAnimation(btnRepport);
				}
				private void startButtonAnimation(Button button) {
					AnimationSet set = new AnimationSet(false);
					set.addAnimation(animAlpha);
					set.addAnimation(animRotate);
					button.startAnimation(set);
					set.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationEnd(Animation animation) {
							Verify_isactive Verify_isactive = new Verify_isactive();
							Verify_isactive.execute();
							Intent i = new Intent(getApplicationContext(),
									RapportCarActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							i.putExtra("accountID",accountID);
							i.putExtra("serverType",serverType);
							i.putExtra("app_version",app_version);
							startActivity(i);
						}
					});
				}

			});

			btnStopStart.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(lang==null)
					{
						stopstart.start();
					}
					else{
						switch (lang){
							case "french":
							{
								stopstart.start();
							}
							break;
							case "arabic":{
								stopstart_ar.start();
							}
							break;
							case "english":{
								stopstart_en.start();
							}
							break;
							case "spanish": {
								stopstart_es.start();
							}
							break;
							default:
								Log.e("","no case");
								return;
						}
					}
					startButtonAnimation(btnStopStart);
				}
				private void startButtonAnimation(Button button) {
					AnimationSet set = new AnimationSet(false);
					set.addAnimation(animAlpha);
					set.addAnimation(animRotate);
					button.startAnimation(set);
					set.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationEnd(Animation animation) {
							Verify_isactive Verify_isactive = new Verify_isactive();
							Verify_isactive.execute();
							// Unlike the other buttons, this one builds its intent from the
							// activity rather than the application context.
							Intent i = new Intent(Main.this,
									StopStartActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							i.putExtra("page", "stopStart");
							i.putExtra("accountID",accountID);
							i.putExtra("serverType",serverType);
							i.putExtra("app_version",app_version);
							startActivity(i);
						}
					});
				}

			});

			btnrepportconsommation.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					if(lang==null)
					{
						infraction.start();
					}
					else
					{
						switch (lang) {
							case "french": {
								infraction.start();
							}
							break;
							case "arabic": {
								infraction_ar.start();
							}
							break;
							case "english": {
								infraction_en.start();
							}
							break;
							case "spanish": {
								infraction_es.start();
							}
							break;
							default:
								Log.e("","no case");
								return;
						}
					}
					startButtonAnimation(btnrepportconsommation);
				}
				private void startButtonAnimation(Button button) {
					AnimationSet set = new AnimationSet(false);
					set.addAnimation(animAlpha);
					set.addAnimation(animRotate);
					button.startAnimation(set);
					set.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationEnd(Animation animation) {
							Verify_isactive Verify_isactive = new Verify_isactive();
							Verify_isactive.execute();
							// This button plays the speed-radar clip set but opens
							// FuelSummaryReport2 in "FuelSummaryReport" mode.
							Intent i = new Intent(getApplicationContext(),
								FuelSummaryReport2.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							i.putExtra("page", "FuelSummaryReport");
							i.putExtra("accountID",accountID);
							i.putExtra("serverType",serverType);
							i.putExtra("app_version",app_version);
							startActivity(i);
						}
					});
				}

			});
			btnRepportVitesse.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					if(lang==null)
					{
						rapportvit.start();
					}
					else
					{
						switch (lang) {
							case "french": {
								rapportvit.start();
							}
							break;
							case "arabic": {
								rapportvit_ar.start();
							}
							break;
							case "english": {
								rapportvit_en.start();
							}
							break;
							case "spanish": {
								rapportvit_es.start();
							}
							break;
							default:
								Log.e("","no case");
								return;
						}
					}
					startButtonAnimation(btnRepportVitesse);
				}
				private void startButtonAnimation(Button button) {
					AnimationSet set = new AnimationSet(false);
					set.addAnimation(animAlpha);
					set.addAnimation(animRotate);
					button.startAnimation(set);
					set.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationEnd(Animation animation) {
							Verify_isactive Verify_isactive = new Verify_isactive();
							Verify_isactive.execute();
							// RapportVit gets no account extras, only serverType and app_version.
							Intent i = new Intent(getApplicationContext(),
									RapportVit.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							i.putExtra("serverType",serverType);
							i.putExtra("app_version",app_version);
							startActivity(i);
						}
					});
				}

			});

			btnDeconnexion.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					if(lang==null)
					{
						alerte.start();
					}
					else
					{
						switch (lang) {
							case "french": {
								alerte.start();
							}
							break;
							case "arabic": {
								alerte_ar.start();
							}
							break;
							case "english": {
								alerte_en.start();
							}
							break;
							case "spanish": {
								alerte_es.start();
							}
							break;
							default:
								Log.e("","no case");
								return;
						}
					}
					startButtonAnimation(btnDeconnexion);
				}
				private void startButtonAnimation(Button button) {
					AnimationSet set = new AnimationSet(false);
					set.addAnimation(animAlpha);
					set.addAnimation(animRotate);
					button.startAnimation(set);
					set.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationEnd(Animation animation) {
							Verify_isactive Verify_isactive = new Verify_isactive();
							Verify_isactive.execute();
							// This button plays the alert clip set and opens Alarm2 with the
							// server type and app version.
							Intent i = new Intent(getApplicationContext(),
									Alarm2.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							i.putExtra("serverType",serverType);
							i.putExtra("app_version",app_version);
							startActivity(i);
						}
					});
				}

			});
		}
		else
		{
			// Offline, only the menu view and the two click sounds are set up. The sound toggles
			// and panel below still work, while the navigation buttons get no listeners.
			menu=(ViewGroup)findViewById(R.id.include);
			click=createPlayer(R.raw.btnclick);
			click2=createPlayer(R.raw.audio_sound);

			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle("Problème de Connexion Internet");
			builder.setMessage("Vérifiez votre connexion Internet et réessayez.");
			builder.setIcon(R.drawable.alert);
			builder.setNeutralButton("Ok", null);
			builder.show();

		}

		// The three toggles act as one exclusive group: each click unchecks the other two and
		// leaves its own button checked.
		tbrouge = (ToggleButton) findViewById(R.id.btnrouge);
		tbvert = (ToggleButton) findViewById(R.id.btnvert);
		tbgris =(ToggleButton) findViewById(R.id.btngris);

		tbgris.setChecked(false);
		tbvert.setChecked(false);
		tbrouge.setChecked(false);


		tbgris.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
		click2.start();
		Log.i("onToggleClicked", "ToggleClick Event Started");
		NotificationManager notificationManager= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The stream changes run only on API 23 or later and only while notification policy access
		// is not granted. Outside that case the click sound plays and the toggle keeps its default
		// checked-state flip.
		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
			AudioManager audioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			Log.i("boolean", "On");
			tbvert.setChecked(false);
			tbrouge.setChecked(false);
			// mute notifications, keep media sound
			audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
			// Grey mode mutes the notification stream and keeps the music stream audible.
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC,false);
			tbgris.setChecked(true);
		}

			}
		});
		tbvert.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				click2.start();
				Log.i("onToggleClicked", "ToggleClick Event Started");
				NotificationManager notificationManager= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
					AudioManager audioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					boolean on = ((ToggleButton) v).isChecked();
					Log.i("boolean", "On"+on);
					tbgris.setChecked(false);
					tbrouge.setChecked(false);
					// Green mode unmutes the music stream and leaves the notification stream as it
					// is.
					audioManager.setStreamMute(AudioManager.STREAM_MUSIC,false);
					tbvert.setChecked(true);
				}
			}
		});
		tbrouge.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				click2.start();
				Log.i("onToggleClicked", "ToggleClick Event Started");
				NotificationManager notificationManager= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
					AudioManager audioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					boolean on = ((ToggleButton) v).isChecked();
					Log.i("boolean", "On"+on);
					tbvert.setChecked(false);
					tbgris.setChecked(false);
					// Red mode mutes the music stream, which also silences the voice clips played
					// by the buttons.
					audioManager.setStreamMute(AudioManager.STREAM_MUSIC,true);
					Log.i("STREAM_MUSIC", "Set to true");
					tbrouge.setChecked(true);
				}
			}
		});


		soundbtn=(ImageButton)findViewById(R.id.btnsoundpop);
		btnok=(Button)findViewById(R.id.btnok);

		soundbox = (RelativeLayout)findViewById(R.id.soundBox);
		// The panel starts hidden and OK starts disabled, so OK can only act after the sound
		// button has opened the panel.
		soundbox.setVisibility(View.INVISIBLE);
		btnok.setEnabled(false);
		soundbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnok.setEnabled(true);
				if (!popup) {
					click.start();
					// Opening slides the menu up 300 px, fades the sound button out, and slides
					// the panel up from 400 px below while fading it in.
					menu.animate().translationY(-300).setDuration(200).setStartDelay(70).start();
					soundbox.setVisibility(View.VISIBLE);
					soundbtn.animate().alpha(0).setDuration(150).start();
					AnimationSet set = new AnimationSet(true);
					TranslateAnimation translate = new TranslateAnimation(0, 0, 400, 0);
					AlphaAnimation fade = new AlphaAnimation(0, 1);
					fade.setDuration(200);
					translate.setDuration(200);
					set.addAnimation(translate);
					set.addAnimation(fade);
					// setFillAfter keeps the panel at its final position and alpha once the
					// animation ends.
					set.setFillAfter(true);
					soundbox.startAnimation(set);
				}
				else {
					// Closing reverses the panel animation: it slides 400 px down while fading to
					// transparent, and the sound button fades back in.
					soundbtn.animate().alpha(1).setDuration(150).start();
					AnimationSet set = new AnimationSet(true);
					TranslateAnimation translate = new TranslateAnimation(0, 0, 0, 400);
					AlphaAnimation fade = new AlphaAnimation(1, 0);
					fade.setDuration(200);
					translate.setDuration(200);
					set.addAnimation(translate);
					set.addAnimation(fade);
					set.setFillAfter(true);
					soundbox.startAnimation(set);
				}
				if (!popup) {
					// A fresh OK listener is installed on each opening. It restores the menu,
					// disables itself and resets popup to false directly.
					btnok.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							menu.animate().translationY(0).setDuration(200).setStartDelay(70).start();
							btnok.setEnabled(false);
							popup = false;
							soundbtn.animate().alpha(1).setDuration(150).start();
							AnimationSet set = new AnimationSet(true);
							TranslateAnimation translate = new TranslateAnimation(0, 0, 0, 400);
							AlphaAnimation fade = new AlphaAnimation(1, 0);
							fade.setDuration(200);
							translate.setDuration(200);

							set.addAnimation(translate);
							set.addAnimation(fade);

							set.setFillAfter(true);
							soundbox.startAnimation(set);


						}
					});
				}
				// The flag flips after both branches have read it, so the next press does the
				// opposite action.
				popup = !popup;

		}
	});

		// Any intent extras, including a notification payload, are forwarded as a whole to
		// NotificationMessage in a new task. This also runs when offline or after finish() was
		// requested above.
		if(getIntent().getExtras() != null){
			Intent intent2 =new Intent(Main.this, NotificationMessage.class);
			intent2.putExtras(getIntent());
			Log.d(TAG, "remotee: " + remotemessage);
			Log.d(TAG, "titlee: " + remotetitle);

			String title = intent2.getStringExtra("remotemessage");
			String content = intent2.getStringExtra("remotetitle");

			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent2);

		}

}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the French last-position clip is paused on pause. Rewinding to 0 makes its next
		// start play from the beginning.
		if (dernierposition != null && dernierposition.isPlaying()) {
			dernierposition.pause();
			dernierposition.seekTo(0);
		}
	}

	@Override
	protected void onDestroy() {
		// Releasing every tracked player frees the native media resources. Clearing the list stops
		// a later pass from touching released players.
		for (MediaPlayer mp : players) {
			mp.release();
		}
		players.clear();
		super.onDestroy();
	}

	private MediaPlayer createPlayer(int resId) {
		// MediaPlayer.create returns null when the resource cannot be prepared, and only non-null
		// players are tracked for release.
		MediaPlayer mp = MediaPlayer.create(Main.this, resId);
		if (mp != null) {
			players.add(mp);
		}
		return mp;
	}

public AlertDialog getDialogNotification(String content) {
	// The dialog is shown before setContentView, so the custom layout replaces the builder's empty
	// content and its views can be found right away.
	final AlertDialog dialogLang = new AlertDialog.Builder(Main.this)
			.show();
	dialogLang.setContentView(R.layout.dialog_notification);
	TextView notifText = (TextView) dialogLang.findViewById(R.id.notifText);
	notifText.setText(content);


	dialogLang.findViewById(R.id.myTextViewOk).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialogLang.dismiss();
		}
	});

	// The window attributes are copied and widened to full width after show, when the dialog
	// window exists.
	WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	Window window = dialogLang.getWindow();
	lp.copyFrom(window.getAttributes());
	lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
	lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	window.setAttributes(lp);
	dialogLang.setCancelable(true);
	dialogLang.setCanceledOnTouchOutside(true);

	return dialogLang;
}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater().inflate(R.menu.main, menu);
		//Get the menu item.
		MenuItem menuItem = menu.findItem(R.id.action_share);
		//Get the provider and hold onto it to set/change the share intent.
		mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem);

		// The provider can be null if the menu item has none. In that case no share intent is set
		// and the item does nothing.
		if (mShareActionProvider != null) {
			//Create the share Intent
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			// A fixed plain-text share message with store links for both mobile platforms.
			shareIntent.putExtra(Intent.EXTRA_TEXT, "FleetTrack pour la géolocalisation de véhicules. Android: http://play.google.com/store/apps/details?id=com.welrorex.mobile&hl=fr_CA iOS: http://itunes.apple.com/us/app/id790203498?mt=8");
			shareIntent.setType("text/plain");
			//Set the share Intent
			mShareActionProvider.setShareIntent(shareIntent);

		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Both ids are checked separately. The reports entry opens Reports, and the settings entry
		// performs the full logout below.
		if (id == R.id.action_rapports) {
			startActivity(new Intent(getApplicationContext(), Reports.class));
		}
		if (id == R.id.action_settings) {

			// Logout runs entirely inside the token callback. It reports the token with logout
			// "1", removes every stored favourite, clears the session and sent data, finishes, and
			// cancels the speed alarm. If no token is delivered, none of these steps happen.
			FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(Main.this, new OnSuccessListener<InstanceIdResult>() {
				@Override
				public void onSuccess(InstanceIdResult instanceIdResult) {
					final String newToken = instanceIdResult.getToken();
					Log.e("newToken", newToken);
					add_or_update_mobile_device_token add_or_update_mobile_device_token = new add_or_update_mobile_device_token();
					add_or_update_mobile_device_token.execute(newToken, is_logged_out);

					List<Sms> favorites=session.getFavorites(getApplicationContext());
					if(favorites != null)
					{
						for (Sms aFavorites : favorites) {
							// Each stored favourite is removed through a new Sms built from the
							// same five fields.
							Sms sms=new Sms(aFavorites.getDeviceID(),aFavorites.getDevice_phone_number(),aFavorites.getImmobilizeID(),aFavorites.getAccountid(), aFavorites.getMatricule());
							session.removeFavorite(getApplicationContext(), sms);
						}
					}

					session.logoutUser();
					session.removeSent();
					finish();
					OnBootSpeedReceiver.cancelAlarm(context);
				}
			});

		}
		// Returning true marks every item as handled, including ids that match neither branch.
		return true;
	}

	/** Call to update the share intent */
	public void doShare() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT,
				"This is a message for you");

		mShareActionProvider.setShareIntent(shareIntent);
	}
	/**
	 * Builds a chooser whose main entry is the native email intent. Selected text-sharing apps are
	 * added as extra entries, each with its own message.
	 */
	public void onShareClick() {
		Resources res = getResources();

		Intent native_email = new Intent();
		native_email.setAction(Intent.ACTION_SEND);
		native_email.putExtra(Intent.EXTRA_TEXT,
				Html.fromHtml(res.getString(R.string.share_email_native)));
		native_email.putExtra(Intent.EXTRA_SUBJECT,
				res.getString(R.string.share_email_subject));
		native_email.setType("message/rfc822");

		PackageManager pm = getPackageManager();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		Intent openInChooser = Intent.createChooser(native_email,
				res.getString(R.string.share_chooser_text));

		// Every activity that can take a plain-text SEND is listed, and each is kept or dropped by
		// its package name.
		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);

		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		for (int i = 0; i < resInfo.size(); i++) {
			// Extract the label, append it, and repackage it in a LabeledIntent
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			// A package containing "android.email" is pinned as the target of the primary email
			// intent and is not added as an extra entry.
			if (packageName.contains("android.email")) {
				native_email.setPackage(packageName);
			} else if (packageName.contains("twitter")
					|| packageName.contains("facebook")
					|| packageName.contains("mms")
					|| packageName.contains("android.gm")) {
				// Each matching app gets an explicit component intent, so the chooser launches
				// that exact activity.
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				if (packageName.contains("twitter")) {
					intent.putExtra(Intent.EXTRA_TEXT, res.getString(R.string.share_twitter));
				} else if (packageName.contains("facebook")) {
					intent.putExtra(Intent.EXTRA_TEXT, res.getString(R.string.share_facebook));
				} else if (packageName.contains("mms")) {
					intent.putExtra(Intent.EXTRA_TEXT, res.getString(R.string.share_sms));
				} else if (packageName.contains("android.gm")) {
					intent.putExtra(Intent.EXTRA_TEXT,
							Html.fromHtml(res.getString(R.string.share_email_gmail)));
					intent.putExtra(Intent.EXTRA_SUBJECT,
							res.getString(R.string.share_email_subject));
					intent.setType("message/rfc822");
				}else if (packageName.contains("whatsapp")) {
					intent.putExtra(Intent.EXTRA_TEXT,
							res.getString(R.string.share_twitter));
				}

				// The LabeledIntent shows the app's own label and icon in the chooser.
				intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
			}
		}

		// convert intentList to array
		LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);

		// EXTRA_INITIAL_INTENTS places the labeled entries ahead of the chooser's own list of
		// email handlers.
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		startActivity(openInChooser);
	}
	//GCM
	private boolean checkPlayServices() {
		// Returns true only when Play services reports SUCCESS. A user-recoverable error shows the
		// system dialog with request code 9000; any other error is only logged.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}
	/**
	 * Gets the stored registration ID for the application, if there is one.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID or the app version changed.
	 */

	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		Log.i("registrationId: ", registrationId);
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}

		// A registration ID stored by another app version is not used.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}
	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGcmPreferences(Context context) {
		// Both getRegistrationId and storeRegistrationId use this one preferences file named after
		// the class's simple name.
		return getSharedPreferences(Main.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package should always be found, so this failure is turned into an
			// unchecked exception instead of being passed on.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Returns the first device account whose name matches the platform email pattern, or null when
	 * no account matches.
	 */
	private String getAccount() {
		String email = null;
		String possibleEmail = null;


		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager.getAccounts();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				possibleEmail = account.name;
				email = possibleEmail;
				break;
			}
		}

		return email;
	}

	/**
	 * Sends the registration ID to the server over HTTP, retrying with
	 * exponential back-off.
	 */
	private void sendRegistrationIdToBackend(String newToken,String email) {
		Log.i(TAG, "registering device (regId = " + newToken + ")");
		Map<String, String> params = new HashMap<String, String>();
		params.put("regId", newToken);
		params.put("email", email);
		// The first wait is 2000 ms plus 0 to 999 ms of jitter and doubles after each failure.
		// Example: starting at 2500 ms, the waits are 2500, 5000, 10000 and 20000 ms across five
		// attempts. There is no sleep after the last attempt.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);

		// This loop blocks with Thread.sleep and network calls, so it must run off the main
		// thread.
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			Log.d(TAG, "Attempt #" + i + " to register");
			try {
				Log.i("test", "test1");
				post(SERVER_URL, params);
				return;
			} catch (IOException e) {
				Log.e(TAG, "Failed to register on attempt " + i + ":" + e);
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					// Activity finished before we complete - exit.
					Log.d(TAG, "Thread interrupted: abort remaining retries!");
					// The interrupt flag is restored so that code further up the thread still sees
					// the interruption.
					Thread.currentThread().interrupt();
					return;
				}
				backoff *= 2;
			}
		}

	}

	/**
	 * Issue a POST request to the server.
	 *
	 * @param endpoint
	 *            POST address.
	 * @param params
	 *            request parameters.
	 *
	 * @throws IOException
	 *             propagated from POST.
	 */
	private static void post(String endpoint, Map<String, String> params)
			throws IOException {
		URL url;
		try {
			url = new URL(endpoint);
		} catch (MalformedURLException e) {
			// A malformed endpoint is a caller error and is raised unchecked, so the retry loop
			// does not catch it as an IOException.
			throw new IllegalArgumentException("invalid url: " + endpoint);
		}
		StringBuilder bodyBuilder = new StringBuilder();
		Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		// constructs the POST body using the parameters
		while (iterator.hasNext()) {
			Map.Entry<String, String> param = iterator.next();
			bodyBuilder.append(param.getKey()).append('=')
					.append(param.getValue());
			if (iterator.hasNext()) {
				bodyBuilder.append('&');
			}
		}
		String body = bodyBuilder.toString();
		Log.v(TAG, "Posting '" + body + "' to " + url);
		byte[] bytes = body.getBytes();
		HttpURLConnection conn = null;
		try {
			Log.e("URL", "> " + url);

			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// Fixed-length streaming needs the exact byte count of the body, taken from the same
			// byte array that is written.
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			// post the request
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			// handle the response

			int status = conn.getResponseCode();
			// Any status other than 200 is raised as an IOException, which
			// sendRegistrationIdToBackend counts as a failed attempt and retries.
			if (status != 200) {
				throw new IOException("Post failed with error code " + status);
			}
		} finally {
			// The connection is closed whether the post succeeds or throws.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		// The version code is saved next to the ID so that getRegistrationId can reject the ID
		// after an app update.
		final SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	//end GCM
	public static boolean isOnline(Context context) {
		// Returns true when any active network is reported, even one that is not yet connected. A
		// null context returns false.
		if (context == null) {
			return false;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo == null){
			return false;
		}
		return true;
	}


	@Override
	public void onBackPressed() {
		// Two Back presses within 2000 ms close the activity. Example: a press at 0 ms sets exit,
		// and a press at 1500 ms finishes; a second press at 2500 ms only shows the toast again.
		if (exit) {
			finish(); // finish activity
		} else {
			Toast.makeText(this, "Appuyez de nouveau sur Retour pour quitter. ", Toast.LENGTH_SHORT).show();
			exit = true;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					exit = false;
				}
			}, 2 * 1000);

		}

	}


	/**
	 * Checks in the background whether the account is still active by posting the stored
	 * credentials. The result is kept in the shared accountStatus field, which onPostExecute reads
	 * on the main thread.
	 */
	class Verify_isactive extends AsyncTask<String, String, String> {

		/**
		 * Verification de compte
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(TAG_LOGIN, accountID));
			params.add(new BasicNameValuePair("userID", userID));
			params.add(new BasicNameValuePair(TAG_PWD, password));
			session.getServerName();
			// The host name is built from serverType, so each server type reaches its own login
			// endpoint.
			String baseUrl = "https://"+serverType+"-app.tracker.example/trackerMobile/get_login3.php";

			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(baseUrl,"POST", params);
			Log.e("active"," "+json);

			// 101 stands in when there is no response and matches neither branch. In that case
			// accountStatus keeps whatever value an earlier check left in it.
			int success = 101;

			try {
				if(json != null)
					success = json.getInt(TAG_SUCCESS);
				Log.e("success",""+success);

				if(success == 1){
					accountStatus = 1;
				}else if (success == 0){
					accountStatus = 5;
				}


			} catch (JSONException e) {
				Log.e("Erreur de connexion ", Log.getStackTraceString(e));
			}

			return null;
		}


		protected void onPostExecute(final String res) {
			// onPostExecute already runs on the main thread, so the posted Runnable runs there as
			// well.
			runOnUiThread(new Runnable() {
				public void run() {
					// Status 1 leaves the session untouched. Status 5, from a server success of 0,
					// logs the user out and shows a toast.
					if(accountStatus == 1)// si compte actif
					{
						// nothing to do
					}
					else if(accountStatus == 5)// si compte desactive
					{
						session.logoutUser();
						Toast.makeText(Main.this, "Votre compte est désactivé", Toast.LENGTH_SHORT).show();
					}



				}
			});

		}



	}


	/**
	 * Sends a token report: the first argument is the Firebase token and the second is the logout
	 * flag, "0" or "1". The account fields are read when the task runs.
	 */
	class add_or_update_mobile_device_token extends AsyncTask<String, String, String>{

		boolean successResult = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0)
		{
			ArrayList<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(TAG_TOKEN, arg0[0]));
			params.add(new BasicNameValuePair(TAG_PWD, password));
			params.add(new BasicNameValuePair("userID", userID));
			params.add(new BasicNameValuePair("accountID", accountID));
			params.add(new BasicNameValuePair(TAG_PLATFORM, "android"));
			params.add(new BasicNameValuePair(TAG_ISCONNECT, arg0[1]));

			if (session != null)
				session.getServerName();
			String baseUrl = "https://"+serverType+"-app.tracker.example/trackerMobile/add_or_update_mobile_device_token.php";
			if (baseUrl != null) {
				// The token, accountID and userID go into the query string through
				// VerificationSMSActivity.enc, and the logout flag is added unchanged.
				String urlSMS = baseUrl+"?"+"platform=android&token="+VerificationSMSActivity.enc(arg0[0])+"&accountID="+VerificationSMSActivity.enc(accountID)+"&userID="+VerificationSMSActivity.enc(userID)+"&logout="+arg0[1];
				Log.i("sms urlSMS: ", baseUrl);
				// The password is the only value sent in the POST body.
				listNameValuePair.add(new BasicNameValuePair(TAG_PWD, password));
				JSONObject json = jParser.makeHttpRequest(urlSMS, "POST",listNameValuePair);
				Log.i("sms result: ", ""+json);

				if (json != null) {
					try {
						// successResult becomes true only when the server's success value is
						// exactly 1. A missing response or a parse error leaves it false.
						successResult = json.getInt(TAG_SUCCESS) == 1 ? true : false;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(final String file_url) {
			super.onPostExecute(file_url);
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {
					boolean result = successResult;
				}

			});

		}

	}

	/**
	 * Downloads the banner list and records each banner's id, full image path and target in
	 * bannerList. onPostExecute then starts one image download per entry.
	 */
	class LoadBanner extends AsyncTask<String, String, String> {

		/**
		 * getting All banner
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Sends a single CID parameter with the GET request for the banner list.
			params.add(new BasicNameValuePair("CID","cid"));

			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest("https://app2.tracker.example/trackerMobile/get_image_banner.php",
					"GET", params);

			int success = 0;
			try {
				// A null response is treated as success 0, which takes the logging branch instead
				// of reading the array.
				success = json != null ? json.getInt(TAG_SUCCESS) : 0;
				if (success == 1) {
					// Getting Array of banners
					banners = json.getJSONArray("banner");
					for (int i = 0; i < banners.length(); i++) {
						JSONObject banner = banners.getJSONObject(i);
						// Storing each json item in variable
						id = banner.getString("id");
						path = banner.getString("path");
						// The server returns a path relative to the banner folder; it is prefixed
						// here to form a full image URL.
						path = "https://app2.tracker.example/banner/"+path;
						target = banner.getString("target");

						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						map.put("id", id);
						map.put("path", path);
						map.put("target", target);


						// adding HashList to ArrayList
						bannerList.add(map);

					}

				} else {
					Log.e("message", "rien");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(final String file_url) {
			// updating UI from Background Thread

			runOnUiThread(new Runnable() {
				public void run() {
					Log.e("message", "end");
					// Every banner writes into the same imagebanner view, so the view ends up
					// showing whichever bitmap arrives last.
					for (HashMap<String, String> banner : bannerList)
						new ImageLoadTask(banner.get("path"), imagebanner).execute();




				}
			});

		}

	}

	/**
	 * Downloads one image URL and decodes it into a Bitmap off the main thread, then sets it on
	 * the given view.
	 */
	public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

		private String url;
		private ImageView imageView;

		public ImageLoadTask(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			HttpURLConnection connection = null;
			InputStream input = null;
			try {
				URL urlConnection = new URL(url);
				connection = (HttpURLConnection) urlConnection.openConnection();
				connection.setDoInput(true);
				connection.connect();
				input = connection.getInputStream();
				// decodeStream returns null when the data is not a decodable image. Any exception
				// also returns null.
				Bitmap myBitmap = BitmapFactory.decodeStream(input);
				return myBitmap;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// The stream is closed before the connection is disconnected, on both the success
				// and failure paths.
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null result is passed through as well, which leaves the view with no image.
			imageView.setImageBitmap(result);
		}
	}
}
