/*
 * Shows the command history of one tracked device in two tables, one for SMS messages and one for
 * GPRS commands. onCreate reads the device id and name from the Intent and the account credentials
 * from SessionManager, then adds a header row to each table and starts two AsyncTasks. Each task
 * sends deviceID, accountID and password as GET parameters through JSONParser and copies the
 * entries of the returned JSON array into a list of string maps. Its onPostExecute then appends
 * one TableRow per map, turning known command and reply texts into short French labels or map
 * buttons. Both tasks dismiss the single progress dialog in pDialog, which only the SMS task
 * creates.
 */
package com.welrorex.mobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welrorex.mobile.json.JSONParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose fields are written by the tasks' background threads and then read on the UI
 * thread in onPostExecute.
 */
public class HistoryCommand extends BaseActivity{
	//request parameters
	String deviceID,accountID,password,name,serverType;
	double odometer;
	private int startDay;
	private int startMonth;
	private int startYear;
	private int endDay;
	private int endMonth;
	private int endYear;
	String  dateDebut = null, dateFin =null;
	//progrss
	private ProgressDialog pDialog;//loading msg
	String latitude = "0";
	String longitude = "0";
	/**
	 * Sent time of the SMS entry being parsed, held in seconds; it is overwritten on each loop
	 * pass and stored back into the entry's map as a string.
	 */
	long dateEnvoi;
	
	String pastTime;
	String date,date1;
	/**
	 * Scratch values for the GPRS entry being parsed; each pass overwrites them before they are
	 * copied into a new map.
	 */
	String dateRecep,message1,response;
	String timestamp;	String status;
	int statuscode;
	String formattedDate;
	String 	timeEnd, timeStart;
	String action,message;
	// JSON parser class
	JSONParser jParser = new JSONParser();
	/**
	 * Raw sms_messages array from the last SMS response; reportstop1 holds the gprs_commands
	 * array.
	 */
	JSONArray reportstop = null;
	JSONArray reportstop1 = null;

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	/**
	 * The two array names select the list in each response; the other keys name fields inside one
	 * entry and also serve as keys of the per-row maps.
	 */
	private static final String TAG_MESSAGES = "sms_messages";
	private static final String TAG_MESSAGES1 = "gprs_commands";
	private static final String TAG_TIMESTAMP = "timestamp";
	private static final String TAG_DATEENVOI = "sent_timestamp";
	private static final String TAG_DATEENVOI1 = "queueTime";
	private static final String TAG_REPOTSTART = "arretCar";
	private static final String TAG_DATRECEP = "received_timestamp";
	private static final String TAG_STATU = "statusCode";
	private static final String TAG_TIME_START = "timeStart";
	private static final String TAG_TIME_END = "timeEnd";
	private static final String TAG_ODOMETER = "odometerKM";
	private static final String TAG_STATUS = "status";
	private static final String TAG_ACTION = "action";
	private static final String TAG_MESSAGE = "message";
	private static final String TAG_RESPONSE = "response";
	 public static final String TAG_NAME = "name";
	private static final String TAG_DEVICEID = "deviceID";
	private static final String TAG_Date = "date";
	private static final String TAG_LATITUDE = "latitude";
	private static final String TAG_LONGITUDE = "longitude";
	private static final String TAG_TIME_PAST = "pasttime";
	private static final String TAG_ACCOUNTID = "accountID";

	TextView labeltxt2;
	TextView labeldate2;
	TextView txtvehicule2;
	TextView txtdate2;
	SessionManager session;	// session manager

	// SMS messages list
	ArrayList<HashMap<String, String>> reportArret ;
	
	// GPRS commands list
	ArrayList<HashMap<String, String>> reportArret1 ;

	/**
	 * Scratch arrays for splitting message text, overwritten by every row that parses text, so
	 * click handlers copy what they need into final locals.
	 */
	String[] separated,separated1;

	/**
	 * tl receives the SMS rows and tl1 the GPRS rows; each gets its header row before any data
	 * row.
	 */
	TableLayout tl,tl1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_comand);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Intent i = getIntent();
		// getting attached intent data
		deviceID = i.getStringExtra("deviceID");
		name = i.getStringExtra("name");
		// session manager
		session = new SessionManager(getApplicationContext());
		// check user
		if (session.checkLogin()) {
			finish();
			return;
		}
		// get user data from session
		HashMap<String, String> user = session.getUserDetails();
		// get accountID
		if (session.isLoggedIn()) {
			// accountID is set only while logged in; otherwise it stays null and goes into the
			// request parameters as null.
			accountID = user.get("accountID");
		}
		// get password
		password = user.get("pwd");
		// get serverType
		serverType = user.get("server");
		// Both lists must exist before the tasks start, since each doInBackground adds to one of
		// them.
		reportArret = new ArrayList<HashMap<String, String>>();
		reportArret1 = new ArrayList<HashMap<String, String>>();

		txtvehicule2 = (TextView) findViewById(R.id.txtvehicule2);

		Typeface type = Typeface.createFromAsset(getAssets(), "robotorhin.ttf");
		txtvehicule2.setText(name);
		tl = (TableLayout) findViewById(R.id.table_reportStartStop);

		tl1 = (TableLayout) findViewById(R.id.table_reportStartStop1);
		// The header is added before the task starts, so every data row appended later in
		// onPostExecute sits below it.
		hearderTable(tl);
		// This task's onPreExecute creates and shows pDialog on the UI thread before execute
		// returns; both tasks' onPostExecute later dismiss that same dialog.
		new LoadReportStartStop().execute();
		hearderTable1(tl1);
		new LoadReportStartStopGprs().execute();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.history_command, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {

		case android.R.id.home:
			Intent intent = new Intent(this, Main.class);
			// This flag ensures that if the Main activity is already
			// running, it will be brought to the front.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}
	/**
	 * Function make a header of table
	 */
	public void hearderTable(TableLayout tl){
		// Stretching of column
		tl.setStretchAllColumns(true);
		// Stretching and shrinking all columns makes the three columns share the table width and
		// wrap long text instead of running past the screen edge.
		tl.setShrinkAllColumns(true);

		// creating header row
		TableRow row = new TableRow(this);
		row.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		row.setBackgroundResource(R.drawable.table_header);

		String DateHeaderValue = getResources().getString(R.string.date_envoi);
		String StopHeaderValue = getResources().getString(R.string.etat);
		String DureHeaderValue = getResources().getString(R.string.msg_sms);

		//label Date
		TextView textDate=new TextView(this);
		textDate.setText(DateHeaderValue);

		// Style 1 is Typeface.BOLD; passing a null family keeps the default font.
		textDate.setTypeface(null, 1);	
		// Ajout de la couleur sur le header du tableau
		textDate.setTextColor(Color.parseColor("#ffffff"));
		// ajout de l'image en fond
		textDate.setBackgroundResource(R.drawable.table_header);

		textDate.setPadding(2, 2, 2, 2);
		// alignement
		textDate.setGravity(Gravity.CENTER);
		// Header cells are added as date, state, message, the same order in which each data row
		// adds its cells.
		row.addView(textDate);

		//label Etat
		TextView textStop = new TextView(this);
		textStop.setText(StopHeaderValue);
		textStop.setTextColor(Color.parseColor("#ffffff"));
		// ajout de l'image en fond
		textStop.setBackgroundResource(R.drawable.table_header);
		textStop.setTypeface(null, 1);
		textStop.setPadding(2, 2, 2, 2);
		// alignement
		textStop.setGravity(Gravity.CENTER);
		row.addView(textStop);

		//label Message
		TextView textDure = new TextView(this);
		textDure.setText(DureHeaderValue);
		textDure.setTextColor(Color.parseColor("#ffffff"));
		// ajout de l'image en fond
		textDure.setBackgroundResource(R.drawable.table_header);
		textDure.setTypeface(null, 1);
		textDure.setPadding(2, 2, 2, 2);
		// alignement
		textDure.setGravity(Gravity.CENTER);
		row.addView(textDure);

		//*********** Add the Row to the Table **************
		tl.addView(row, new TableLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Same header as hearderTable, except that the third column title comes from the msg_gprs
	 * string.
	 */
	public void hearderTable1(TableLayout tl){
		// Stretching of column
		tl.setStretchAllColumns(true);
		tl.setShrinkAllColumns(true);

		// creating header row
		TableRow row = new TableRow(this);
		row.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		row.setBackgroundResource(R.drawable.table_header);

		String DateHeaderValue = getResources().getString(R.string.date_envoi);
		String StopHeaderValue = getResources().getString(R.string.etat);
		String DureHeaderValue = getResources().getString(R.string.msg_gprs);

		//label Date
		TextView textDate=new TextView(this);
		textDate.setText(DateHeaderValue);

		textDate.setTypeface(null, 1);	
		// Ajout de la couleur sur le header du tableau
		textDate.setTextColor(Color.parseColor("#ffffff"));
		// ajout de l'image en fond
		textDate.setBackgroundResource(R.drawable.table_header);

		textDate.setPadding(2, 2, 2, 2);
		// alignement
		textDate.setGravity(Gravity.CENTER);
		row.addView(textDate);

		//label Etat
		TextView textStop = new TextView(this);
		textStop.setText(StopHeaderValue);
		textStop.setTextColor(Color.parseColor("#ffffff"));
		// ajout de l'image en fond
		textStop.setBackgroundResource(R.drawable.table_header);
		textStop.setTypeface(null, 1);
		textStop.setPadding(2, 2, 2, 2);
		// alignement
		textStop.setGravity(Gravity.CENTER);
		row.addView(textStop);

		//label Message
		TextView textDure = new TextView(this);
		textDure.setText(DureHeaderValue);
		textDure.setTextColor(Color.parseColor("#ffffff"));
		// ajout de l'image en fond
		textDure.setBackgroundResource(R.drawable.table_header);
		textDure.setTypeface(null, 1);
		textDure.setPadding(2, 2, 2, 2);
		// alignement
		textDure.setGravity(Gravity.CENTER);
		row.addView(textDure);

		//*********** Add the Row to the Table **************
		tl.addView(row, new TableLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}
	@Override
	protected void onDestroy() {
		// Dismisses a dialog still on screen when the activity is destroyed before a task has
		// finished, so its window does not outlive the activity.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	// Gprs SMS
	class LoadReportStartStopGprs extends AsyncTask<String, String, String> {

		/**
		 * No dialog is created here; the one shown by the SMS task covers this request too.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * getting GPRS commands JSON
		 * */
		protected String doInBackground(String... args) {

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// The same three credential parameters are sent to both history endpoints.
			params.add(new BasicNameValuePair(TAG_DEVICEID, deviceID));
			params.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
			params.add(new BasicNameValuePair("password", password));

			// getting ServerName
			String server = session.getServerName().get("server");

			// The host name begins with serverType from the session.
			String url_send_message = "https://"+serverType+"-app.fleet-tracking.example/mobile/get_gprs_commands_history.php";

			JSONObject json1 = jParser.makeHttpRequest(url_send_message, "GET", params);

			Log.e(" json1 ",""+json1);

			// Checking for SUCCESS TAG
			try {

				// Entries are read only when success is 1; any other value only logs, so this
				// table gets its header and no rows.
				int success = json1.getInt(TAG_SUCCESS);

				if (success == 1) {
					// A missing key in any entry throws JSONException into the catch below, which
					// ends the loop while keeping the entries already added.
					reportstop1 = json1	.getJSONArray(TAG_MESSAGES1);
					for (int i = 0; i < reportstop1.length(); i++) {		
						JSONObject c = reportstop1.getJSONObject(i);
						// storing each json item in variable							
						message1 = c.getString(TAG_MESSAGE);
						date1 = c.getString(TAG_DATEENVOI1);
						response = c.getString(TAG_RESPONSE);

						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();
						// adding each child node to HashMap key => value
						map.put(TAG_MESSAGE, message1);
						map.put(TAG_DATEENVOI1,date1);
						map.put(TAG_RESPONSE, response);

						// adding HashList to ArrayList
						reportArret1.add(map);

					}
				}
				else{

					Log.e("message", "rien");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task
		 * **/
		protected void onPostExecute(String file_url) {
			// Whichever task finishes first closes the shared dialog; the second dismiss targets a
			// dialog that is no longer showing.
			pDialog.dismiss();
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {

					String currentDateandTime = formattedDate;
					int count = 0;
					for (int i = 0; i < reportArret1.size(); i++) {
						TableRow row = new TableRow(getApplicationContext());

						// The parity of count alternates two background colours: rows 0, 2, 4 get
						// one and rows 1, 3 the other.
						if(count % 2 !=0){
							// Ajout de la couleur sur le tableau
							row.setBackgroundColor(Color.parseColor("#cde1e3"));
						}
						else{
							// Ajout de la couleur sur le tableau
							row.setBackgroundColor(Color.parseColor("#a9dde1"));
						}
						// Rows get id 100+count and every label in a row gets 200+count, so the
						// labels of one row share an id.
						row.setId(100+count);

						// HORIZONTAL ALIGNMENT
						row.setGravity(Gravity.CENTER);

						row.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));

						//*********** Date **************

						TextView labelDate = new TextView(getApplicationContext());
						labelDate.setTextColor(Color.BLACK);
						labelDate.setId(200 + count);

						// queue time is in seconds
						Calendar calendar = Calendar.getInstance(Locale.FRENCH);
						// queueTime is in seconds and is multiplied by 1000 for milliseconds, so
						// 90 becomes 90000; a non-numeric value throws NumberFormatException on
						// the UI thread.
						calendar.setTimeInMillis(Long.valueOf(reportArret1.get(i).get(TAG_DATEENVOI1))*1000);													

						// Formatted in the device's default time zone, giving day-month-year, a
						// space, then a 24-hour time.
						String dateString = DateFormat.format("dd-MM-yyyy HH:mm:ss",
								calendar).toString();
						   
						DateFormat dateFormat = new DateFormat();
						labelDate.setText(dateString);
						labelDate.setPadding(2, 7, 2, 7);
						// Horizontal alignement for the name
						labelDate.setGravity(Gravity.CENTER);
						// Add it to the row
						row.addView(labelDate);

						//********************Ajout de la valeur de l'etat *************************
						TextView labelJour = new TextView(getApplicationContext());
						labelJour.setTextColor(Color.BLACK);
						labelJour.setId(200 + count);

						// Every GPRS row shows the same fixed state text, whatever the response
						// holds.
						labelJour.setText("OK, Received");
						labelJour.setPadding(2, 7, 2, 7);
						labelJour.setGravity(Gravity.CENTER);
						row.addView(labelJour);
						
						//******************** Message *************************

						TextView labelEtat = new TextView(getApplicationContext());
						labelEtat.setTextColor(Color.BLACK);
						labelEtat.setId(200 + count);
						// For a ggps command whose response holds "Url:", the text after the first
						// "Url:", trimmed, becomes the URI of a pin button; for example "pos Url:
						// abc " yields "abc". The empty labelEtat is still added after the button.
						if(reportArret1.get(i).get(TAG_MESSAGE).equals("ggps") && reportArret1.get(i).get(TAG_RESPONSE)!=null){
							String t =reportArret1.get(i).get(TAG_RESPONSE);
							if(t.indexOf("Url:")>-1){
								separated = t.split("Url:"); 	
								separated[1]= separated[1].trim();
								Log.i(" separated[1] ", separated[1]);
								final Uri uri = Uri.parse(separated[1]);
								ImageButton ib = new ImageButton(getApplicationContext());
								ib.setImageResource(R.drawable.pin_position);	
								ib.setId(count);	
								ib.setBackgroundColor(Color.TRANSPARENT);																	
								ib.setPadding(2, 7, 2, 7);										
								ib.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// ACTION_VIEW hands the URI to whatever app the system
										// picks for it.
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setData(Uri.parse(uri.toString()));
										startActivity(intent);
									}
								});						
									row.addView(ib);
							}
						}
						// Start
						else if(reportArret1.get(i).get(TAG_MESSAGE).equals("setdigout 00")){
							labelEtat.setText("Démarrer");
							labelEtat.setPadding(2, 7, 2, 7);
							labelEtat.setGravity(Gravity.CENTER);
						}
						// Stop
						else if(reportArret1.get(i).get(TAG_MESSAGE).equals("setdigout 11")){
							labelEtat.setText("Arrêter");
							labelEtat.setPadding(2, 7, 2, 7);
							labelEtat.setGravity(Gravity.CENTER);
						}

						else if(reportArret1.get(i).get(TAG_MESSAGE).equals("cpureset")){	
							labelEtat.setText("Réinitialiser");
							labelEtat.setPadding(2, 7, 2, 7);
							labelEtat.setGravity(Gravity.CENTER);
						}
						else{
							// Any other command is shown as sent.
							labelEtat.setText(reportArret1.get(i).get(TAG_MESSAGE));
						}
						// Add it to the row

						labelEtat.setPadding(2, 7, 2, 7);
						labelEtat.setGravity(Gravity.CENTER);

						row.addView(labelEtat);

						tl1.addView(row, new TableLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));

						// count rises once per entry, so it always equals i.
						count=count+1;

					}
				}
			});
		}
	}
	// SMS
	class LoadReportStartStop extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled by the user; it stays until an onPostExecute or
			// onDestroy dismisses it.
			pDialog = new ProgressDialog(HistoryCommand.this);
			String chargement = getResources().getString(R.string.chargement);
			pDialog.setMessage(chargement);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting SMS messages JSON
		 * */
		protected String doInBackground(String... args) {

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair(TAG_DEVICEID, deviceID));
			params.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
			params.add(new BasicNameValuePair("password", password));

			// getting ServerName
			String server = session.getServerName().get("server");

			// Both endpoint URLs use the same serverType prefix and the same parameters.
			String url_send_message = "https://"+serverType+"-app.fleet-tracking.example/mobile/get_sms_messages.php";
			String url_send_message1 = "https://"+serverType+"-app.fleet-tracking.example/mobile/get_gprs_commands_history.php";
			JSONObject json = jParser.makeHttpRequest(url_send_message, "GET", params);
			JSONObject json1 = jParser.makeHttpRequest(url_send_message1, "GET", params);

			Log.e(" json ",""+json);

			Log.e(" json1 ",""+json1);
			// Checking for SUCCESS TAG
			try {

				// Entries are read only when success is 1; otherwise only a log line is written.
				int success = json.getInt(TAG_SUCCESS);
				json1.getInt(TAG_SUCCESS);

				if (success == 1) {

					reportstop = json.getJSONArray(TAG_MESSAGES);
					for (int i = 0; i < reportstop.length(); i++) {		
						JSONObject c = reportstop.getJSONObject(i);
						// storing each json item in variable							
						dateEnvoi = Long.parseLong(c.getString(TAG_DATEENVOI));
						dateRecep = c.getString(TAG_DATRECEP);
						action = c.getString(TAG_ACTION);
						status = c.getString(TAG_STATUS);
						message = c.getString(TAG_MESSAGE);


						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();
						// adding each child node to HashMap key => value
						map.put(TAG_DATEENVOI,String.valueOf(dateEnvoi));
						map.put(TAG_DATRECEP,dateRecep);
						// The literal "action" key equals TAG_ACTION.
						map.put("action",action);
						map.put(TAG_STATUS, status);
						map.put(TAG_MESSAGE, message);

						// adding HashList to ArrayList
						reportArret.add(map);

					}
				}
				else{
					Log.e("message", "rien");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * After completing background task
		 * **/
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {

					String currentDateandTime = formattedDate;
					int count = 0;
					for (int i = 0; i < reportArret.size(); i++) {
						TableRow row = new TableRow(getApplicationContext());

						if(count % 2 !=0){
							// Ajout de la couleur sur le tableau
							row.setBackgroundColor(Color.parseColor("#cde1e3"));
						}
						else{
							// Ajout de la couleur sur le tableau
							row.setBackgroundColor(Color.parseColor("#a9dde1"));
						}
						row.setId(100+count);

						// HORIZONTAL ALIGNMENT
						row.setGravity(Gravity.CENTER);

						row.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));

						//*********** Date **************

						TextView labelDate = new TextView(getApplicationContext());
						labelDate.setTextColor(Color.BLACK);
						labelDate.setId(200 + count);

						// sent timestamp is in seconds
						Calendar calendar = Calendar.getInstance(Locale.FRENCH);
						// sent_timestamp is in seconds; 90 becomes 90000 ms before formatting.
						calendar.setTimeInMillis(Long.valueOf(reportArret.get(i).get(TAG_DATEENVOI))*1000);													

						String dateString = DateFormat.format("dd-MM-yyyy HH:mm:ss",
								calendar).toString();
						   
						DateFormat dateFormat = new DateFormat();
						labelDate.setText(dateString);
						labelDate.setPadding(2, 7, 2, 7);
						// Horizontal alignement for the name
						labelDate.setGravity(Gravity.CENTER);
						// Add it to the row
						row.addView(labelDate);

						//********************Ajout de la valeur de l'etat *************************

						TextView labelEtat = new TextView(getApplicationContext());
						labelEtat.setTextColor(Color.BLACK);
						labelEtat.setId(200 + count);
						// An empty status shows "OK, Received"; otherwise ", Received" is
						// appended, so "Sent" shows "Sent, Received".
						if(reportArret.get(i).get(TAG_STATUS).equals("")){
							labelEtat.setText("OK, Received");
						}
						else{
						labelEtat.setText(reportArret.get(i).get(TAG_STATUS)+", Received");
						}
						labelEtat.setPadding(2, 7, 2, 7);
						labelEtat.setGravity(Gravity.CENTER);

						row.addView(labelEtat);

						//******************** Message*************************
						TextView labelMessage = new TextView(getApplicationContext());
						labelMessage.setTextColor(Color.BLACK);
						labelMessage.setId(200 + count);

						// The tests below run in order and the first match wins, so a text holding
						// both "Url:" and "flush" is treated as a URL.
						String t =reportArret.get(i).get(TAG_MESSAGE);
						if(t.indexOf("Url:")>-1){
							// Same "Url:" handling as the GPRS table: the trimmed text after the
							// first marker becomes the button's URI.
							separated = t.split("Url:"); 	
							separated[1]= separated[1].trim();
							Log.i(" separated[1] ", separated[1]);
							final Uri uri = Uri.parse(separated[1]);
							ImageButton ib = new ImageButton(getApplicationContext());
							ib.setImageResource(R.drawable.pin_position);	
							ib.setId(count);	
							ib.setBackgroundColor(Color.TRANSPARENT);																	
							ib.setPadding(2, 7, 2, 7);										
							ib.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(uri.toString()));
									startActivity(intent);
								}
							});						
								row.addView(ib);
						}
						else if(t.indexOf("flush")>-1){
							// Keeps the text up to and including the first 'h': "flush done"
							// splits into "flus" and " done" and shows "flush".
							String[] separated = t.split("h");
							labelMessage.setText(separated[0]+"h");
							labelMessage.setPadding(2, 7, 2, 7);
							labelMessage.setGravity(Gravity.CENTER);
							Log.i("flush ", separated[0]);
						}
						
						else if(t.indexOf("  setdigout 00")>-1){
							labelMessage.setText("Démarrer");
							labelMessage.setPadding(2, 7, 2, 7);
							labelMessage.setGravity(Gravity.CENTER);
						}
						else if(t.indexOf("  setdigout 11")>-1){
							labelMessage.setText("Arrêter");
							labelMessage.setPadding(2, 7, 2, 7);
							labelMessage.setGravity(Gravity.CENTER);
						}
						else if(t.indexOf("  cpureset")>-1){
							labelMessage.setText("Réinitialiser");
							labelMessage.setPadding(2, 7, 2, 7);
							labelMessage.setGravity(Gravity.CENTER);
						}
						else if(t.indexOf("WHERE#")>-1){
							labelMessage.setText("Localiser");
							labelMessage.setPadding(2, 7, 2, 7);
							labelMessage.setGravity(Gravity.CENTER);
						}
						else if(t.indexOf("RESET#")>-1){
							labelMessage.setText("Réinitialiser");
							labelMessage.setPadding(2, 7, 2, 7);
							labelMessage.setGravity(Gravity.CENTER);
						}
						else if(t.indexOf("The terminal will restart")>-1){
							labelMessage.setText("Confirmation de Réinit");
							labelMessage.setPadding(2, 7, 2, 7);
							labelMessage.setGravity(Gravity.CENTER);
						}
						else if(t.indexOf("RELAY,0#")>-1){
							labelMessage.setText("Démarrer");
							labelMessage.setPadding(2, 7, 2, 7);
							labelMessage.setGravity(Gravity.CENTER);
						}
						else if(t.indexOf("RELAY,1#")>-1){
							labelMessage.setText("Arrêter");
							labelMessage.setPadding(2, 7, 2, 7);
							labelMessage.setGravity(Gravity.CENTER);
						}
						else if(t.indexOf("Last position!")>-1){
							// Trace for "Last position! Lat:N12.5, Lon:E3.4": the text after the
							// marker is split on commas, longitude "Lon:E3.4" becomes "3.4" and
							// latitude "Lat:N12.5" becomes "12.5". Without "Lat:N", separated[1]
							// stays the whole trimmed tail and separated1 keeps what it held
							// before.
							separated = t.split("Last position!"); 	
							separated[1]= separated[1].trim();
							Log.i(" separated[0] ", separated[0]);
							Log.i(" separated[1] ", separated[1]);
							// extract latitude and longitude from the position text
							if(separated[1].indexOf("Lat:N")>-1){
								// Lon
								separated = separated[1].split(","); 
								separated[1]= separated[1].trim();
								// lat
								separated1 = separated[0].split(",");
								separated1[0] = separated1[0].trim();
								Log.i(" separated[0] v ", separated1[0]);
								Log.i(" separated[1] v ", separated[1]);

								// A west longitude gets a leading minus, so "Lon:W3.4" yields
								// "-3.4"; any other text is split on "Lon:E".
								if(separated[1].indexOf("Lon:W")>-1){
									separated = separated[1].split("Lon:W"); 
									separated[1]= "-" + separated[1].trim();
								}
								else{
									separated = separated[1].split("Lon:E"); 
									separated[1]= separated[1].trim();
								}
								Log.i(" separated[0] vlon ", separated[1]);
								// Splitting "Lat:N12.5" gives an empty first part and "12.5",
								// which is moved into slot 0.
								separated1 = separated1[0].split("Lat:N"); 
								separated1[0]= separated1[1].trim();
								Log.i(" separated[0] vlat ", separated1[0]);

							}

							ImageButton ib = new ImageButton(getApplicationContext());
							ib.setImageResource(R.drawable.position_table);	
							// Copied into final locals so the click handler keeps this row's
							// coordinates even after later rows overwrite the shared fields.
							final String lonValue = separated[1];
							final String latValue = separated1 != null ? separated1[0] : null;
							// The button id is count, which equals i, so v.getId() at click time
							// selects this row's map in reportArret.
							ib.setId(count);	
							ib.setBackgroundColor(Color.TRANSPARENT);																	
							ib.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// LastPositionReport receives the parsed coordinates plus the
									// formatted send time, split at its space into the date part
									// (dateD) and the time part (dateA).
									Intent intent_one = new Intent(getApplicationContext(), LastPositionReport.class);
									intent_one.putExtra("page", "reportSpeed");
									intent_one.putExtra("cid", deviceID);
									intent_one.putExtra("namee", name);
									intent_one.putExtra("longitudee", lonValue);
									intent_one.putExtra("latitudee", latValue);

									intent_one.putExtra("odometer", odometer);
									intent_one.putExtra("timestamp", reportArret.get(v.getId()).get(TAG_DATEENVOI));
									intent_one.putExtra("dateA", dateString.split(" ")[1]);
									intent_one.putExtra("dateD", dateString.split(" ")[0]);

									startActivity(intent_one);
								}
							});						
								row.addView(ib);

						}
						else if(t.indexOf("Already")>-1){
							// Whatever the text, this reply shows a fixed confirmation label.
							String[] separated = t.split("y");
							labelMessage.setText("Confirmation Démarrage");
							labelMessage.setPadding(2, 7, 2, 7);
							labelMessage.setGravity(Gravity.CENTER);
						}
						else if(t.indexOf("OK,engine will be stopped")>-1){
							String[] separated = t.split("d");
							labelMessage.setText("Confirmation Arrêt");
							labelMessage.setPadding(2, 7, 2, 7);
							labelMessage.setGravity(Gravity.CENTER);
						}
						else if(t.indexOf("DOUT1:0")>-1){
							// Shows the text up to and including the first 'Y'; the same cut is
							// made for DOUT1:1, and "Accepted. 0" is cut at the first 'H'.
							String[] title = t.split("Y");
							labelMessage.setText(title[0]+"Y");
							labelMessage.setPadding(2, 7, 2, 7);
							labelMessage.setGravity(Gravity.CENTER);
						}
						else if(t.indexOf("DOUT1:1")>-1){
							String[] title = t.split("Y");
							labelMessage.setText(title[0]+"Y");
							labelMessage.setPadding(2, 7, 2, 7);
							labelMessage.setGravity(Gravity.CENTER);
						}
						else if(t.indexOf("Accepted. 0")>-1){
							String[] title = t.split("H");
							labelMessage.setText(title[0]+"H");
							labelMessage.setPadding(2, 7, 2, 7);
							labelMessage.setGravity(Gravity.CENTER);
						}
						else if(t.indexOf("DOUT1:OFF,NO_TMO DOUT2:OFF,NO_TMO")>-1){
							labelMessage.setText("Confirmation Démarrage");
							labelMessage.setPadding(2, 7, 2, 7);
							labelMessage.setGravity(Gravity.CENTER);
						}
						else if(t.indexOf("DOUT1:ON,NO_TMO DOUT2:ON,NO_TMO")>-1){
							labelMessage.setText("Confirmation d'Arrêt");
							labelMessage.setPadding(2, 7, 2, 7);
							labelMessage.setGravity(Gravity.CENTER);
						}
						else{
							// Text that matches none of the patterns is shown unchanged.
							labelMessage.setText(reportArret.get(i).get(TAG_MESSAGE));
						}
						// Add it to the row

						labelMessage.setPadding(2, 7, 2, 7);
						labelMessage.setGravity(Gravity.CENTER);

						row.addView(labelMessage);

						// Data rows are appended after the header in response order.
						tl.addView(row, new TableLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));

						// count stays equal to i, which the button ids above rely on.
						count=count+1;

					}
				}
			});
		}
	}

}
