/*
 * A settings screen for an alarm that is switched on and off with a checkbox. The on/off flag is
 * kept in per-account shared preferences, and switching it enables or disables OnBootReceiver and
 * sets or cancels its alarm. Two background tasks fill shared fields when the screen opens:
 * SyncData loads the account's vehicles into carsList and the car name array used by a
 * multi-choice dialog, and EnableSpeedLoad loads the account's enableSpeedTraps value into speed.
 * The confirm button then shows a dialog chosen by that value. CreateNewAlarmOilChange sends the
 * chosen vehicle ids to the server and then reloads the vehicle list.
 */
package com.welrorex.mobile.reports;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrorex.mobile.BaseActivity;
import com.welrorex.mobile.OnBootReceiver;
import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;
import com.welrorex.mobile.adapter.AdapterOilChange;
import com.welrorex.mobile.json.JSONParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields that the background tasks write in doInBackground and the UI reads
 * after onPostExecute, so a field is only reliable once its task has finished.
 */
public class FuelSummaryReport2 extends BaseActivity{
	AdapterOilChange adapterOilChange;
	private ListView lv;
	private EditText textInterval;
	LayoutInflater inf;

	/**
	 * Vehicle names in the same order as carsList, rebuilt by SyncData.onPostExecute; it stays
	 * null until the first load finishes, and the vehicle button does nothing until then.
	 */
	private String[] car = null;
	private static String url_all_cars1 = "https://gis1-app.fleetix.example/mobile/get_all_cars_oilchange2.php";
	private static String url_all_cars2 = "https://gis2-app.fleetix.example/mobile/get_all_cars_oilchange2.php";
	private static String url_all_cars3 = "https://gis3-app.fleetix.example/mobile/get_all_cars_oilchange2.php";
	private static String url_all_cars4 = "https://gis4-app.fleetix.example/mobile/get_all_cars_oilchange2.php";
	private static String url_all_cars5 = "https://gis5-app.fleetix.example/mobile/get_all_cars_oilchange2.php";
	private static String url_all_cars6 = "https://gis6-app.fleetix.example/mobile/get_all_cars_oilchange2.php";

	private static String url_active_oil1 = "https://gis1-app.fleetix.example/mobile/active_alarm_oilchange.php";
	private static String url_active_oil2 = "https://gis2-app.fleetix.example/mobile/active_alarm_oilchange.php";
	private static String url_active_oil3 = "https://gis3-app.fleetix.example/mobile/active_alarm_oilchange.php";
	private static String url_active_oil4 = "https://gis4-app.fleetix.example/mobile/active_alarm_oilchange.php";
	private static String url_active_oil5 = "https://gis5-app.fleetix.example/mobile/active_alarm_oilchange.php";
	
	
	/**
	 * JSON Node names
	 */
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_CARS = "cars";
	private static final String TAG_CARS1= "cars1";
	private static final String TAG_ACCOUNTID = "accountID";
	private static final String TAG_ENABLESPEED = "enableSpeedTraps";
	/**
	 * Each map holds "cid" and "name"; a map's index equals the position of its name in car and in
	 * the multi-choice dialog, which is how a dialog position is turned back into a cid.
	 */
	private ArrayList<HashMap<String, String>> carsList;
	private ArrayList<HashMap<String, String>> carsListOilChange;
	/**
	 * Parsed from the first enableSpeedTraps value; it stays 0 if the request returns no entries,
	 * and the confirm button treats 0 as not enabled.
	 */
	int speed;
	String speed1;
	/**
	 * Filled with one map per returned entry on the background thread, then read on the UI thread
	 * in EnableSpeedLoad.onPostExecute.
	 */
	ArrayList<HashMap<String, String>> geozonelist;
	private String accountID, userID;
	
	private Button btnDetailVehicule;
	private Button btnDetailVidange;
	private Button btnConfirmVidange;
	private TextView txtetatalarmvidange;
	private TextView txtVehicule;
	private TextView txtIntervalEntretien;
	private CheckBox checkBoxVidange;
	private JSONArray cars = null;
	private JSONArray carsoilchange = null;
	private ProgressDialog pDialog;
	private JSONParser jParser = new JSONParser();
	private JSONParser jsonParser = new JSONParser();
	private AlarmManager alarmVidange;
	private String serverType;
	private PendingIntent pintentVidange;
	private Calendar calVidange;
	private long triggerAtTimeVidange;
	private long repeat_alarm_vidange_every;
	/**
	 * Cids of the ticked vehicles, kept alongside selectedCar: each tick adds to both lists and
	 * each untick removes from both.
	 */
	private ArrayList<String> CarsAlarm = null;
	/**
	 * Dialog positions of the ticked vehicles, used to pre-check the boxes when the dialog is
	 * opened again.
	 */
	private ArrayList<Integer> selectedCar = null;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	String enable;

	private Context context;
	private SessionManager session;
	private AlertDialog.Builder builder;
	private static String url_update_oil1 = "https://gis1-app.fleetix.example/mobile/update_alarm_oilchange.php";
	private static String url_delete_oil1 = "https://gis1-app.fleetix.example/mobile/delete_alarm_oilchange.php";
	
	private static String url_update_oil2 = "https://gis2-app.fleetix.example/mobile/update_alarm_oilchange.php";
	private static String url_delete_oil2 = "https://gis2-app.fleetix.example/mobile/delete_alarm_oilchange.php";
	
	private static String url_update_oil3 = "https://gis3-app.fleetix.example/mobile/update_alarm_oilchange.php";
	private static String url_delete_oil3 = "https://gis3-app.fleetix.example/mobile/delete_alarm_oilchange.php";

	private static String url_update_oil4 = "https://gis4-app.fleetix.example/mobile/update_alarm_oilchange.php";
	private static String url_delete_oil4 = "https://gis4-app.fleetix.example/mobile/delete_alarm_oilchange.php";
	
	private static String url_update_oil5 = "https://gis5-app.fleetix.example/mobile/update_alarm_oilchange.php";
	private static String url_delete_oil5 = "https://gis5-app.fleetix.example/mobile/delete_alarm_oilchange.php";
	
	private static String url_add_cars1 = "https://gis1-app.fleetix.example/mobile/set_alarm_oilchange.php";
	private static String url_add_cars2 = "https://gis2-app.fleetix.example/mobile/set_alarm_oilchange.php";
	private static String url_add_cars3 = "https://gis3-app.fleetix.example/mobile/set_alarm_oilchange.php";
	private static String url_add_cars4 = "https://gis4-app.fleetix.example/mobile/set_alarm_oilchange.php";
	private static String url_add_cars5 = "https://gis5-app.fleetix.example/mobile/set_alarm_oilchange.php";
	private static String url_add_cars6 = "https://gis6-app.fleetix.example/mobile/set_alarm_oilchange.php";
	
	
	private static String url_oil_cars1 = "https://gis1-app.fleetix.example/mobile/get_cars_oilchange2.php";
	private static String url_oil_cars2 = "https://gis2-app.fleetix.example/mobile/get_cars_oilchange2.php";
	private static String url_oil_cars3 = "https://gis3-app.fleetix.example/mobile/get_cars_oilchange2.php";
	private static String url_oil_cars4 = "https://gis4-app.fleetix.example/mobile/get_cars_oilchange2.php";
	private static String url_oil_cars5 = "https://gis5-app.fleetix.example/mobile/get_cars_oilchange2.php";

	private static String url_get_enablespeed1 = "https://gis1-app.fleetix.example/mobile/get_enableSpeed.php";
	private static String url_get_enablespeed2 = "https://gis2-app.fleetix.example/mobile/get_enableSpeed.php";
	private static String url_get_enablespeed3 = "https://gis3-app.fleetix.example/mobile/get_enableSpeed.php";
	private static String url_get_enablespeed4 = "https://gis4-app.fleetix.example/mobile/get_enableSpeed.php";
	private static String url_get_enablespeed5 = "https://gis5-app.fleetix.example/mobile/get_enableSpeed.php";
	private static String url_get_enablespeed6 = "https://gis6-app.fleetix.example/mobile/get_enableSpeed.php";
	
	JSONArray geozones = null;
	/**
	 * Key of the on/off flag inside the preferences file named after the account.
	 */
	public static final String KEY_ALARM_OILCHANGE = "alarmradar";
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.radar_layout);
	        context=this;
	        
		   
		   ActionBar actionBar = getSupportActionBar();
	       actionBar.setDisplayHomeAsUpEnabled(true);
	       actionBar.setDisplayShowHomeEnabled(true);
			// Starting value from the launching intent; it is replaced by the session's accountID
			// when the user is logged in.
			accountID = getIntent().getStringExtra(TAG_ACCOUNTID);
		    
		    //Session class instance
			session = new SessionManager(getApplicationContext());

			// When checkLogin returns true the activity is finished and the rest of onCreate is skipped.
			if (session.checkLogin()) 
			{
				//finish if the user is not logged in
				this.finish();
				return;
			}
			
			//fetching the user details from the session
			HashMap<String, String> user = session.getUserDetails();
			
			// check if user is logged in
			if (session.isLoggedIn())
			{	
				accountID = user.get("accountID");
				userID = user.get("userID");
				serverType = user.get("server");
			}
	       // The preferences file is named by accountID, so each account keeps its own flag;
	       // accountID has to be settled above before this line.
	       pref = context.getSharedPreferences(accountID, Context.MODE_PRIVATE);
	        editor = pref.edit();
	        checkBoxVidange = (CheckBox) findViewById(R.id.checkBoxOilChange);
	        btnConfirmVidange = (Button) findViewById(R.id.btnConfirmVidange);
	        btnDetailVehicule = (Button) findViewById(R.id.btnDetailVehicule);
	        txtVehicule = (TextView) findViewById(R.id.txtVehicule);
	        txtetatalarmvidange = (TextView) findViewById(R.id.txtetatalarmvidange);
	        carsList= new ArrayList<HashMap<String, String>>();
	        geozonelist = new ArrayList<HashMap<String, String>>();
	     	// With the default executor AsyncTask.execute runs tasks one at a time, so the vehicle
	     	// request completes before the speed-flag request starts, although EnableSpeedLoad's
	     	// progress dialog shows right away.
	     	new SyncData().execute();
	    	new EnableSpeedLoad().execute();
	       // The checkbox is restored before its change listener is attached further down, so
	       // restoring it does not write preferences or touch the receiver and alarm again.
	       if( pref.getBoolean(KEY_ALARM_OILCHANGE,false)== true){
	    	   checkBoxVidange.setChecked(true);
	    	   pref.getInt("visitealarm", 0);
	       }else {
	    	   checkBoxVidange.setChecked(false);
	       }
	       // One builder is reused for every dialog; setMultiChoiceItems replaces the items and
	       // checks each time the button is pressed.
	       builder = new AlertDialog.Builder(context);
	       selectedCar = new ArrayList<>();
			CarsAlarm = new ArrayList<>();
			btnDetailVehicule.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (car != null) {
						// The check array is rebuilt from selectedCar so the dialog reopens with
						// the earlier picks; for example, three cars with selectedCar [0, 2] give
						// {true, false, true}.
						boolean[] checkedCar = new boolean[car.length];
						for (int i = 0; i < selectedCar.size(); i++) {
							checkedCar[selectedCar.get(i)] = true;
						}
						builder.setMultiChoiceItems(car,checkedCar,
								new DialogInterface.OnMultiChoiceClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which, boolean isChecked) {
										// Ticking a box records both its position and the cid
										// found at the same index in carsList.
										if (isChecked) {
											selectedCar.add(which);
											CarsAlarm.add(carsList.get(which).get("cid"));
										} else if (selectedCar.contains(which)) {
											// Integer.valueOf makes this remove(Object), which
											// removes the value, so which = 2 drops the entry 2
											// rather than the element at index 2.
											selectedCar.remove(Integer.valueOf(which));
											// Removes the first matching cid string, keeping
											// CarsAlarm in step with selectedCar.
											CarsAlarm.remove(String.valueOf(carsList.get(which).get("cid")));											
										}
									}
								}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						AlertDialog dialog = builder.show();

					}
				}
			});
			btnConfirmVidange.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The confirm action only reacts while the checkbox is ticked; otherwise a
					// short toast asks the user to check the alarm state.
					if (checkBoxVidange.isChecked()) {

						Log.i("speeddd :",""+speed);
						// speed 0 shows a dialog asking the user to call the service to activate
						// the alert, and its OK button closes the screen.
						if(speed==0){
							AlertDialog alertDialog = new AlertDialog.Builder(FuelSummaryReport2.this).create();
							alertDialog.setTitle("Alerte");

							alertDialog.setMessage("Veuillez appeler le service de Fleetix pour activé l'Alerte de Radar");
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									finish();

								}
							});

							alertDialog.show();
						}else if (speed==1){
							AlertDialog alertDialog = new AlertDialog.Builder(FuelSummaryReport2.this).create();
							alertDialog.setTitle("Alerte");
							alertDialog.setMessage("l'Alerte de Radar est déja activé");
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();

								}
							});

							alertDialog.show();
						}
						
					}else{
						Toast.makeText(context, "Veuillez vérifier l'état de l'alarme", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
	       
	        // Each change is committed to preferences first and then read back, so the receiver
	        // state and the alarm always follow the stored flag.
	        checkBoxVidange.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
		                  
		   				editor = pref.edit();
		   		        editor.putBoolean(KEY_ALARM_OILCHANGE, true);
		   		        editor.commit();
		   			} else {
		   				editor = pref.edit();
		   				editor.putBoolean(KEY_ALARM_OILCHANGE, false);
		   		        editor.commit();
		   			}
		             Boolean vidange= pref.getBoolean(KEY_ALARM_OILCHANGE,false);
		             // enable the boot receiver only while the alarm is on
		             int enable = vidange ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		             ComponentName receiver = new ComponentName(context, OnBootReceiver.class);
		             PackageManager pm = context.getPackageManager();

		             // DONT_KILL_APP keeps the app's process running while the component state
		             // changes.
		             pm.setComponentEnabledSetting(receiver,
		                     enable,
		                     PackageManager.DONT_KILL_APP);
		             if(vidange){
		            	 Log.i("yes1","set it");
		            	 OnBootReceiver.setAlarm(context);
		            	
		            	
		             }else{
		            	OnBootReceiver.cancelAlarm(context);
		            	
		             }
				}
			});       
	        
	    }   

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
	    	// The action bar's home arrow closes this screen; other items go to the base class.
	    	switch (item.getItemId()) {
			case android.R.id.home:
			    this.finish();
			    return true;
			default:
			    break;
			}
			return super.onOptionsItemSelected(item);
		}
		
	@Override
	protected void onDestroy() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Reads the account's enableSpeedTraps setting and stores it in speed; a non-cancelable
	 * progress dialog covers the screen from onPreExecute until onPostExecute.
	 */
	class EnableSpeedLoad extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(FuelSummaryReport2.this);
			String message = getResources().getString(R.string.chargementtt);
			pDialog.setMessage(message);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			
			param.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
			String server = session.getServerName().get("server");
			// The host is built from the server value in the session, so each account is sent to
			// its own server.
			String url="https://"+serverType+"-app.fleetix.example/mobile/get_enableSpeed.php";
			JSONObject json = jParser.makeHttpRequest(url, "GET",param);
			Log.i("the request",""+json);
			try {
				
				int success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					// Entries come from the "cars1" array; every enableSpeedTraps string is added
					// to geozonelist, and the field enable ends up holding the last one.
					geozones = json.getJSONArray(TAG_CARS1);
					for (int i = 0; i < geozones.length(); i++) {
						JSONObject c = geozones.getJSONObject(i);
						 enable = c.getString(TAG_ENABLESPEED);
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_ENABLESPEED, enable);
						geozonelist.add(map);
						Log.e("geozonelist",""+geozonelist);
					}
								
				}  else {
					Log.e("message","rien");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		/** After completing background task **/
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					// With no entries, speed keeps its previous value, which is 0 on first load.
					if (FuelSummaryReport2.this.geozonelist.isEmpty()) {
						return;
					}

					// Only the first entry counts; for example, a value of "1" sets speed to 1.
					speed=Integer.parseInt(FuelSummaryReport2.this.geozonelist.get(0).get("enableSpeedTraps"));


					Log.e("speed",""+speed);
				

				}
			});
		}
	}
	
	/**
	 * Sends the selected vehicle ids for the account to the set-alarm endpoint, then clears the
	 * selection and reloads the vehicle list.
	 */
	class CreateNewAlarmOilChange extends AsyncTask<String, String, String> {

		protected String doInBackground(String... args) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// The list goes as its toString form; for example, cids 12 and 15 are sent as "[12,
			// 15]".
			param.add(new BasicNameValuePair("carsAlarm", CarsAlarm.toString()));
			param.add(new BasicNameValuePair("accountID", accountID));
			Log.i("cars alarm :", ""+CarsAlarm.toString());
			String server = session.getServerName().get("server");
			String url = "https://"+serverType+"-app.fleetix.example/mobile/set_alarm_oilchange.php";
			JSONObject json = jParser.makeHttpRequest(url, "GET", param);
			try {
                  int success = json.getInt(TAG_SUCCESS);
                  if (success == 1) {
                	  return "1";
                  }
                  
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return null;
		}
		
		protected void onPostExecute(String file_url) {
			if (file_url == null) {
				return;
			}
			Toast.makeText(context, "alarme de vidange est activer", Toast.LENGTH_SHORT).show();
			// Fresh builder and selection lists, so the next dialog opens with nothing ticked.
			builder = new AlertDialog.Builder(context);
			selectedCar = new ArrayList<>();
			CarsAlarm = new ArrayList<>();
			// carsList is replaced before the reload, because SyncData appends to it and would
			// otherwise add every vehicle a second time.
			carsList= new ArrayList<HashMap<String, String>>();
			new SyncData().execute();
		}
	}
	
	/**
	 * Loads the account's vehicles for this user into carsList, then builds the car name array
	 * from it.
	 */
	private class SyncData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("accountID", accountID));
			param.add(new BasicNameValuePair("userID", userID));
			String server = session.getServerName().get("server");
			String url= "https://"+serverType+"-app.fleetix.example/mobile/get_all_cars2.php";
			JSONObject json = jParser.makeHttpRequest(url, "GET",param);
			try {
				int success = json.getInt(TAG_SUCCESS);
				// success 1 reads the "cars" array straight away.
				if (success == 1) {
					cars = json.getJSONArray(TAG_CARS);
					for (int i = 0; i < cars.length(); i++) {
	     					JSONObject c = cars.getJSONObject(i);
     					String cid = c.getString("cid");
							String name = c.getString("name");
							HashMap<String, String> map = new HashMap<String, String>();
		      			map.put("cid", cid);
							map.put("name", name);
							carsList.add(map);
	      			}
	       		}  else if( success==0) {
	       		          ArrayList<NameValuePair> param1 = new ArrayList<NameValuePair>();
	       		         
	       		          param1.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
	   					  param1.add(new BasicNameValuePair("userID", userID));
	   					 JSONObject json1 = jParser.makeHttpRequest(url, "GET",param1);
	   					cars = json1.getJSONArray(TAG_CARS);
	   					for (int i = 0; i < cars.length(); i++) {
	   						// Each car needs both "cid" and "name"; a missing key throws a
	   						// JSONException that ends the loop, and cars already added stay in
	   						// carsList.
	   						JSONObject c = cars.getJSONObject(i);
	   						String cid = c.getString("cid");
	   						String name = c.getString("name");
	   						HashMap<String, String> map = new HashMap<String, String>();
	     					map.put("cid", cid);
	   						map.put("name", name);
	   						carsList.add(map);
	          		}
	       			
	       	} else {
					Log.i("Message :", "rien");
				}
			} catch (JSONException e) {
				Log.i("Message :", "rien");
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String file_url) {
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					// The name array is rebuilt from carsList on every load so that dialog
					// positions keep matching carsList indexes; for example, three maps give a
					// three-name array in the same order.
					car = new String[carsList.size()];
					for (int i = 0; i < carsList.size(); i++) {
						car[i] = carsList.get(i).get("name");
					}
				}
			});
		}
	}
	 
}
