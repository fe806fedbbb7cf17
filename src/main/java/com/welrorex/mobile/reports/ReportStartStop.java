/*
 * Shows one vehicle's stops as a table, with a row per stop for its start, its end, the odometer
 * reading, the elapsed time and a button that opens the stop's position. onCreate reads the
 * vehicle from the intent and the account, server and token from the session, adds the header row
 * and starts LoadReportStartStop. That task fetches JSON on a background thread into reportArret,
 * then onPostExecute walks the list on the main thread and builds the table, adding a date row
 * whenever the date changes. Choosing a period from the options menu clears the list and the table
 * and runs a new task with the new bounds.
 */
package com.welrorex.mobile.reports;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welrorex.mobile.BaseActivity;
import com.welrorex.mobile.ChartActivity;
import com.welrorex.mobile.LastPositionReport;
import com.welrorex.mobile.Main;
import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;
import com.welrorex.mobile.json.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The UI thread and the background task share the instance fields: doInBackground fills
 * reportArret and the per-record scratch fields, and onPostExecute reads them only after
 * doInBackground has returned.
 */
public class ReportStartStop extends BaseActivity{
    
    /**
     * Each task's onPreExecute creates a new dialog and its onPostExecute dismisses it, so the
     * field always holds the current load's dialog.
     */
    private ProgressDialog pDialog;

    JSONParser jParser = new JSONParser();

    static String url_report_arret1 = "https://gis1-app.fleet.example/mobileapi/get_report_arret.php";
    static String url_report_arret2 = "https://gis2-app.fleet.example/mobileapi/get_report_arret.php";
    static String url_report_arret4 = "https://gis3-app.fleet.example/mobileapi/get_report_arret.php";
    static String url_report_arret5 = "https://gis4-app.fleet.example/mobileapi/get_report_arret.php";
    static String url_report_arret6 = "https://gis5-app.fleet.example/mobileapi/get_report_arret.php";
	
    private static final String TAG_SUCCESS = "success";
    /**
     * Key of the JSON array in the response that holds one object per stop; the other TAG_ keys
     * serve both as JSON keys and as keys of the maps in reportArret.
     */
    private static final String TAG_REPOTSTART = "arretCar";
    private static final String TAG_DEVICEID = "deviceID";
    private static final String TAG_ACCOUNTID = "accountID";
    private static final String TAG_LATITUDE = "latitude";
    private static final String TAG_LONGITUDE = "longitude";
    private static final String TAG_Date = "date";
    private static final String TAG_TIME_START = "timeStart";
    private static final String TAG_TIME_END = "timeEnd";
    private static final String TAG_TIME_PAST = "pasttime";
    private static final String TAG_ODOMETER = "odometerKM";
    private static final String TAG_TIMESTAMP = "timestamp";



     private static final String TAG_STATU= "statusCode";
    public static final String TAG_NAME = "name";

     /**
      * Comes from the "deviceID" intent extra, goes into every request, and is passed on to the
      * position screen as "cid".
      */
     String deviceID;
     String accountID;
     String name;
     /**
      * Both start at "0" and are overwritten by each parsed record, so after a load they hold the
      * last stop's values.
      */
     String latitude = "0";
	 String longitude ="0";
    int statuscode ;
    TextView  labeltxt2,txtvehicule2,labeldate2, txtdate2;
    String timeStart;
    String timeEnd;
    double odometer;
    String date;
    String pastTime;
    /**
     * Today's date as dd-MM-yyyy. It is the date label before any period is picked, and the
     * starting value of the date comparison in onPostExecute.
     */
    String formattedDate;

    JSONArray reportstop = null;

    /**
     * One map per stop, in the order the server sent them; each row's button id is its index here,
     * which lets the click handler find its stop.
     */
    ArrayList<HashMap<String, String>> reportArret;
    TableLayout tl ;

    /**
     * Months are stored 1-based, already converted from the picker's 0-based value.
     */
    private int startMonth, startYear ,startDay, endMonth , endYear , endDay;
    /**
     * These stay null until a period is confirmed in showDatePicker, so the load started from
     * onCreate sends both parameters with null values.
     */
    String dateDebut = null, dateFin = null;

    String timestamp;

    SessionManager session;

    String token;
    /**
     * Used as the first label of the host name in the request URL.
     */
    String serverType;
    String app_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.report_start_stop);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent in = getIntent();
	  
       // The vehicle id and display name come only from the launching intent; name is shown in
       // txtvehicule2 and sent to the position screen.
       deviceID = in.getStringExtra("deviceID");
        name = in.getStringExtra("name");
        Log.d("name1",name+"");
        session=new SessionManager(getApplicationContext());             
        // When checkLogin returns true the activity is finished and the rest of onCreate is skipped.
        if(session.checkLogin()) {
            finish();
            return;
        }

        // get user data from session
        HashMap<String, String> user = session.getUserDetails();

        // accountID is set only for a logged-in session and stays null otherwise.
        if (session.isLoggedIn()) {

            accountID = user.get("accountID");
             
             
        }
        
        serverType = user.get("server");

        token = user.get("firebaseid");

    reportArret = new ArrayList<HashMap<String, String>>();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // The stored version is an int, 243 when none is saved, and is converted to a string because
    // request parameters are strings.
    app_version = String.valueOf(prefs.getInt("app_version", 243));

    labeltxt2= (TextView) findViewById(R.id.labelvehicule2);
    txtvehicule2= (TextView) findViewById(R.id.txtvehicule2);
    labeldate2= (TextView)findViewById(R.id.labeldate2);
    txtdate2= (TextView)findViewById(R.id.txtdate2);
    
    Typeface.createFromAsset(getAssets(),"robotorhin.ttf");

     txtvehicule2.setText(name);

     final Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat ("dd-MM-yyyy", Locale.getDefault());
        // With a fixed zone, the label shows the same day whatever the device's own zone is.
        sdf.setTimeZone( TimeZone.getTimeZone("Africa/Casablanca"));
	
        formattedDate = sdf.format(c.getTime());
	
        txtdate2.setText(formattedDate);
        
    
    tl=(TableLayout) findViewById(R.id.table_reportStartStop);
    
    // The header goes in first, so it is always the table's first row; every reload builds it
    // again after the table is cleared.
    hearderTable(tl);
    
    // The first load runs with no period chosen, so both date bounds are still null.
    new LoadReportStartStop().execute();
    }
    
    /**
     * Shows one dialog with two date pickers. Only OK is handled: it stores both dates, relabels
     * the date text, clears the old report and starts a new load.
     */
    public void showDatePicker(){
    	
        LayoutInflater inflater = getLayoutInflater();
    	View dialoglayout = inflater.inflate(R.layout.custom_date_picker, null);
    	
    	final DatePicker dpStartDate = (DatePicker) dialoglayout.findViewById(R.id.dpStartDate);
    	final DatePicker dpEndDate = (DatePicker) dialoglayout.findViewById(R.id.dpEndDate);
    	
    	String selectPeriod = getResources().getString(R.string.select_periode);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setView(dialoglayout);
    	builder.setTitle(selectPeriod);
    	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			
    			startYear=dpStartDate.getYear();
    			startMonth=dpStartDate.getMonth();
    			// DatePicker counts months from 0, so March arrives as 2 and is stored as 3.
    			startMonth=startMonth+1;
                startDay = dpStartDate.getDayOfMonth();
                
                endYear = dpEndDate.getYear();
                endMonth = dpEndDate.getMonth();
                endMonth = endMonth + 1;
                endDay = dpEndDate.getDayOfMonth();
                
            	Log.i("month : ",""+startMonth);
            	
            	// The parts are joined without zero padding, so day 5 of March gives "5-3-" then
            	// the year and " 00:00:00"; this differs from the dd-MM-yyyy pattern used for
            	// formattedDate.
            	dateDebut = startDay + "-" + startMonth + "-" + startYear + " 00:00:00";
            	// Ending at 23:59:59 puts the whole end day inside the period.
            	dateFin = endDay + "-" + endMonth + "-" + endYear + " 23:59:59";
            	
            	Log.i("date start : ",""+dateDebut);
            	Log.i("date fin : ",""+dateFin);
    			
                txtdate2.setText(startDay+"-"+startMonth+"-"+startYear+" / "+endDay+"-"+endMonth+"-"+endYear);
                
                // A new list is needed because doInBackground only appends; without it the new
                // period's stops would follow the old ones.
                reportArret = new ArrayList<HashMap<String, String>>();
                
                // Removing every view also removes the header, which is why hearderTable runs
                // again before the new rows arrive.
                tl.removeAllViews();
            	hearderTable(tl);
            	
                // An AsyncTask instance can run only once, so every reload needs a new task.
                new LoadReportStartStop().execute();
    	        	dialog.dismiss();
     			
    			
    		}
    	});
    	AlertDialog dialog = builder.create();
		dialog.show();
    	
    }

@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu holds the action that opens the period picker.
        getMenuInflater().inflate(R.menu.rapport_start_stop, menu);   
        menu.findItem(R.id.action_chart_start_stop).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_date_start_stop:
            showDatePicker();
            return true;
        case R.id.action_chart_start_stop:
            startActivity(new Intent(this, ChartActivity.class).putExtra("cid", deviceID).putExtra("name", name).putExtra("app_version", app_version));
            return true;
          case android.R.id.home:
                  // CLEAR_TOP brings back a Main already on the back stack and closes the
                  // activities above it, including this one.
                  Intent in = new Intent(this, Main.class );
                  in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  startActivity(in);
                  return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * Adds one header row with five bold, white cells in the same order as the cells of each data
     * row: start, stop, distance, elapsed time, place.
     */
    public void hearderTable(TableLayout tl){
    	
    	TextView tvTimeStart,tvTimeEnd,tvpastTime,tvkm;
    	// Stretching and shrinking every column splits the width among the five columns, whether
    	// the content is wider or narrower than the screen.
    	tl.setStretchAllColumns(true);
        tl.setShrinkAllColumns(true);
        TableRow tr = new TableRow(this);
        tr.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        tr.setBackgroundResource(R.drawable.table_header);

    	String sttart = getResources().getString(R.string.debut);
    	String arret = getResources().getString(R.string.arret);
    	String distance = getResources().getString(R.string.distancee);
    	String ecoule = getResources().getString(R.string.ecoule);
    	String  lieu = getResources().getString(R.string.lieu);

        tvTimeStart = new TextView(this);
        tvTimeStart.setText(sttart);

        tvTimeStart.setTextColor(Color.parseColor("#ffffff"));
        tvTimeStart.setBackgroundResource(R.drawable.table_header);
        tvTimeStart.setTypeface(null,Typeface.BOLD);
        tvTimeStart.setPadding(2, 10, 2, 10);
        tvTimeStart.setGravity(Gravity.CENTER);
        tr.addView(tvTimeStart);
        
        tvTimeEnd = new TextView(this);
        tvTimeEnd.setText(arret);       
        tvTimeEnd.setTextColor(Color.parseColor("#ffffff"));
        tvTimeEnd.setBackgroundResource(R.drawable.table_header);
        tvTimeEnd.setTypeface(null,Typeface.BOLD);
        tvTimeEnd.setPadding(2, 10, 2, 10);
        tvTimeEnd.setGravity(Gravity.CENTER);
        tr.addView(tvTimeEnd);
        
        tvkm = new TextView(this);
        tvkm.setText(distance);       
        tvkm.setTextColor(Color.parseColor("#ffffff"));
        tvkm.setBackgroundResource(R.drawable.table_header);
        tvkm.setTypeface(null,Typeface.BOLD);
        tvkm.setPadding(2, 10, 2, 10);
        tvkm.setGravity(Gravity.CENTER);
        tr.addView(tvkm);
        
        tvpastTime = new TextView(this);
        tvpastTime.setText(ecoule);       
        tvpastTime.setTextColor(Color.parseColor("#ffffff"));
        tvpastTime.setBackgroundResource(R.drawable.table_header);
        tvpastTime.setTypeface(null,Typeface.BOLD);
        tvpastTime.setPadding(2, 10, 2, 10);
        tvpastTime.setGravity(Gravity.CENTER);
        tr.addView(tvpastTime);

        TextView textPosition = new TextView(this);
        textPosition.setText(lieu);
        textPosition.setTextColor(Color.parseColor("#ffffff"));
        textPosition.setBackgroundResource(R.drawable.table_header);
        textPosition.setTypeface(null,Typeface.BOLD);
        textPosition.setPadding(2, 10, 2, 10);
        textPosition.setGravity(Gravity.CENTER);
        tr.addView(textPosition);
        
        
        // The table owns the row from here on; tl.removeAllViews() in showDatePicker is the only
        // thing that takes it out.
        tl.addView(tr,new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
        
    }
    
    
    @Override
    protected void onDestroy() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Background Async Task to load the stop report by making an HTTP request
     * */
    class LoadReportStartStop extends AsyncTask<String, String, String> {
        
        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ReportStartStop.this);
        	String loading = getResources().getString(R.string.chargement);
            pDialog.setMessage(loading);
            pDialog.setIndeterminate(false);
            // The dialog can't be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting the stops of the vehicle from the server
         * */
        protected String doInBackground(String... args) {
            
            // Parameter names are what the server reads; the date bounds go out in the d-M-yyyy
            // HH:mm:ss shape built in showDatePicker, or null on the first load.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("deviceID", deviceID));
            params.add(new BasicNameValuePair("accountID", accountID));
            params.add(new BasicNameValuePair("dateDebut", dateDebut));
            params.add(new BasicNameValuePair("dateFin", dateFin));
            params.add(new BasicNameValuePair("firebase_id_token", token));
            params.add(new BasicNameValuePair("app_version", app_version));
            session.getServerName();

            // The host comes from the session's server value, for example a value "gis2" gives a
            // host starting with "gis2-app"; JSONParser sends params with GET.
            JSONObject json = jParser.makeHttpRequest("https://" + serverType + "-app.fleet.example/mobileapi/" + "get_report_arret.php", "GET", params);

            
            try {
                // Only success == 1 fills the list. Any other value is only logged, so the table
                // keeps just its header (and any rows already in the list).
                int success = json.getInt(TAG_SUCCESS);

                if (success == 1) {
                    
                    reportstop = json.getJSONArray(TAG_REPOTSTART);
                    
                    // Each stop is read into the scratch fields, then copied into a new map as
                    // strings. getString and getDouble throw JSONException on a missing key, which
                    // ends the loop and keeps the stops already added.
                    for (int i = 0; i < reportstop.length(); i++) {
                        JSONObject c = reportstop.getJSONObject(i);
                        
                        date = c.getString(TAG_Date);
                        timeStart = c.getString(TAG_TIME_START);
                        timeEnd = c.getString(TAG_TIME_END);
                        pastTime = c.getString(TAG_TIME_PAST);
                        latitude = c.getString(TAG_LATITUDE);
                	longitude = c.getString(TAG_LONGITUDE);
                        // getDouble also accepts a numeric string. The value is stored in the map
                        // as Double.toString, so 12 shows as "12.0" and 12.5 as "12.5".
                        odometer = c.getDouble(TAG_ODOMETER);
                        timestamp = c.getString(TAG_TIMESTAMP);

                        HashMap map = new HashMap<String, String>();

                        map.put(TAG_DEVICEID, deviceID);
                        map.put(TAG_ACCOUNTID, accountID);
                        map.put(TAG_LATITUDE, latitude);
                        map.put(TAG_LONGITUDE, longitude);
                        map.put(TAG_Date, date);
                        map.put(TAG_TIME_START, timeStart);
                        map.put(TAG_TIME_END, timeEnd);
                        map.put(TAG_TIME_PAST, pastTime);
                        map.put(TAG_ODOMETER, Double.toString(odometer));
                        map.put(TAG_TIMESTAMP, timestamp);

                        // Adding on the background thread is fine here because onPostExecute, the
                        // only reader that builds views, runs after this method returns.
                        reportArret.add(map);
                        
                        
                    }
                }else{
                  Log.e("message","rien");
                    
                }
            } catch (JSONException e) {
                // A parse error is only printed; onPostExecute still runs and shows whatever was
                // added before it.
                e.printStackTrace();
            }
            // The result is ignored; onPostExecute works from reportArret alone.
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting the stops
            
            pDialog.dismiss();
            // onPostExecute already runs on the main thread, so the Runnable runs there as well,
            // where views may be created and added.
            runOnUiThread(new Runnable() {
                public void run() {
                	
                	   TextView tvDate,tvTimeStart,tvTimeEnd,tvkm,tvpastTime;
                	   // Starts as today's date so that a leading run of stops dated with exactly
                	   // that string gets no date row above it.
                	   String date_temp = formattedDate;
                	   
                	   for(int i=0 ; i<reportArret.size() ; i++){
                		   
                		   // A date row is added each time a stop's date differs from the one
                		   // before it. For dates A, A, B (none equal to today) the table gets a
                		   // date row for A, two stops, a date row for B and one stop.
                		   if(!(reportArret.get(i).get(TAG_Date).equals(date_temp))){
                			   //add date
                			   TableRow trDate=new TableRow(getApplicationContext());
                    		      		  
                			   // Nothing in this class looks up the row and cell ids; only the
                			   // button's id is read back.
                			   trDate.setId(100 + i);
                			   tvDate = new TextView(getApplicationContext());
                			    tvDate.setId(200+i);
                			    tvDate.setText(reportArret.get(i).get(TAG_Date));
                			    tvDate.setPadding(2, 10, 2, 10);
                			    tvDate.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                			    tvDate.setTextColor(Color.WHITE);
                			    tvDate.setBackgroundColor(Color.parseColor("#7ac158"));
                			    tvDate.setTypeface(null, Typeface.BOLD);
                			   
                		        trDate.addView(tvDate);
                		        trDate.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                		        tl.addView(trDate,new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));

                		        // Remembering the last date shown is what groups consecutive stops
                		        // under a single date row.
                		        date_temp = reportArret.get(i).get(TAG_Date);
                			  
                		   }
                		   

                                TableRow tr=new TableRow(getApplicationContext());

                                // Alternating colours stripe the stop rows by index: odd rows are
                                // lighter, even rows darker. The date rows don't count toward the
                                // alternation.
                                if(i%2 != 0){
                                    tr.setBackgroundColor(Color.parseColor("#cde1e3"));
                                }else{
                                    tr.setBackgroundColor(Color.parseColor("#a9dde1"));
                                }

                                tr.setId(100 + i);

                                tr.setGravity(Gravity.CENTER);
                                tr.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                                tvTimeStart = new TextView(getApplicationContext());
                                // Both branches give black text, so the first two rows look like
                                // the rest.
                                if(i<2)
                                    tvTimeStart.setTextColor(Color.BLACK);
                                else
                                    tvTimeStart.setTextColor(Color.parseColor("#000000"));
                                tvTimeStart.setId(200+i);
                                // The leading spaces move the start time a little to the right of
                                // its column edge.
                                tvTimeStart.setText("  "+reportArret.get(i).get(TAG_TIME_START));
                                tvTimeStart.setPadding(2, 0, 5, 0);
                                tvTimeStart.setGravity(Gravity.CENTER);
                                tr.addView(tvTimeStart);

                                tvTimeEnd = new TextView(getApplicationContext());
                                if(i<2)
                                    tvTimeEnd.setTextColor(Color.BLACK);
                                else
                                    tvTimeEnd.setTextColor(Color.parseColor("#000000"));
                                tvTimeEnd.setId(200+i);
                                tvTimeEnd.setText(reportArret.get(i).get(TAG_TIME_END));
                                tvTimeEnd.setPadding(2, 0, 5, 0);
                                tvTimeEnd.setGravity(Gravity.CENTER);
                                tr.addView(tvTimeEnd);

                                tvkm = new TextView(getApplicationContext());
                                if(i<2)
                                    tvkm.setTextColor(Color.BLACK);
                                else
                                    tvkm.setTextColor(Color.parseColor("#000000"));
                                tvkm.setId(200+i);
                                // Shows the odometer string stored in the map, in Double.toString
                                // form.
                                tvkm.setText(reportArret.get(i).get(TAG_ODOMETER));
                                tvkm.setPadding(2, 0, 5, 0);
                                tvkm.setGravity(Gravity.CENTER);
                                tr.addView(tvkm);

                                tvpastTime = new TextView(getApplicationContext());
                                if(i<2)
                                    tvpastTime.setTextColor(Color.BLACK);
                                else
                                    tvpastTime.setTextColor(Color.parseColor("#000000"));
                                tvpastTime.setId(200+i);
                                tvpastTime.setText(reportArret.get(i).get(TAG_TIME_PAST));
                                tr.addView(tvpastTime);

                				   ImageButton imgbtn = new ImageButton(getApplicationContext());
                				   imgbtn.setImageResource(R.drawable.position_table);
                				   // The id is the index into reportArret; the click handler reads
                				   // it back with v.getId() to find this row's stop.
                				   imgbtn.setId(i);
                				   imgbtn.setBackgroundColor(Color.TRANSPARENT);

                				  
                                   imgbtn.setOnClickListener ( new View.OnClickListener() {
									   @Override
									   public void onClick(View v) {

										   // Opens the position screen for this stop. Each value
										   // is read from reportArret at click time through the
										   // button id.
										   Intent intent = new Intent(getApplicationContext(), LastPositionReport.class);
										   // The page extra is sent as "reportSpeed", as it is
										   // written here.
										   intent.putExtra("page", "reportSpeed");

										   intent.putExtra("cid", deviceID);
										   intent.putExtra("namee", name);
										   intent.putExtra("longitudee", reportArret.get(v.getId()).get(TAG_LONGITUDE));
										   intent.putExtra("latitudee", reportArret.get(v.getId()).get(TAG_LATITUDE));
										   intent.putExtra("odometer", Double.parseDouble(reportArret.get(v.getId()).get(TAG_ODOMETER)));

										   String dateTimeISO = reportArret.get(v.getId()).get(TAG_TIMESTAMP);

										   intent.putExtra("timestamp", dateTimeISO);

										   // "dateA" carries the stop's end time and "dateD" its
										   // date string.
										   intent.putExtra("dateA", reportArret.get(v.getId()).get(TAG_TIME_END));
										   intent.putExtra("dateD", reportArret.get(v.getId()).get(TAG_Date));

										   startActivity(intent);
									   }

								   });
                                tr.addView(imgbtn);

	       	        
	        	        // Each stop row follows any date row added above it in the same pass, so
	        	        // the table order matches reportArret.
	        	        tl.addView(tr,new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));

                    
                  }
                }});
        }

    }
}
