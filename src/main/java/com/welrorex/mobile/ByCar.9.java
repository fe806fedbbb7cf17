/*
 * Fetches a vehicle's position history for a time window from a remote archive service on a
 * background thread, and turns each record into a string map appended to archiveList.
 * doInBackground builds the dateD/dateF bounds from the outer activity's date, hour and minute
 * fields. It sends them as GET parameters with cid, accountID, token and app_version, then parses
 * the JSON reply. Progress is pushed per record to dialog, so dialog must exist before the task
 * runs.
 */
package com.welrorex.mobile;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import com.welrorex.mobile.json.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ByCar  extends BaseActivity {
	
	ArrayList<HashMap<String, String>> archiveList;
	String latitude="0", longitude="0", date, accountID;
	double speedKPH, heading;
	int odometerKM, satelliteCount, statuscode, signalStrength;
	
	// Archives JSONArray
		JSONArray archives = null;
		String hourss, maxhourss, minutess, maxminutess, app_version;
	    JSONParser jParser = new JSONParser();
	    private ProgressDialog dialog;
	   
	    
	    
        private int startYear;
        private int startMonth;
        private int startDay;
        private int endYear;
        private int endMonth; 
        private int endDay;
        String dateD, dateF;
        private String cid;
        int d, k, kk;
        SessionManager session;
        String token;
        int noMarkers;
        String serverType;
	 /**
	  * The task reads and writes the enclosing activity's fields directly, so cid, token,
	  * serverType, the hour/minute strings, the date parts and d must all be set before execute is
	  * called.
	  */
	 class LoadArchive1 extends AsyncTask<String, String, String> {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
			}

			/**
			 * getting All archives from url
			 * */
			@Override
			protected String doInBackground(String... args) {
			    
				// Cleared on every run so an earlier empty result does not carry over; only the
				// failure branch sets it back to 1.
				noMarkers=0;
				Date calendar = Calendar.getInstance().getTime();  
			    System.out.println("Current time => " + calendar);

			    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
			    String formattedDate = df.format(calendar);
			    // d == 1: use the chosen start/end dates, otherwise today's date
			    if(d==1){
			    	// The int parts are joined without padding, so day 5 and month 3 give "5-3-…",
			    	// while the else branch gives zero-padded day and month from df; seconds are
			    	// always fixed at 59.
			    	dateD = startDay+"-"+startMonth+"-"+startYear+" "+ hourss +":"+ minutess +":59";
	            	dateF = endDay+"-"+endMonth+"-"+endYear+" "+ maxhourss+":"+ maxminutess +":59";
	            }
			    else {
			    dateD = formattedDate + " " + hourss +":"+ minutess +":59";
	            dateF = formattedDate + " " + maxhourss+":"+ maxminutess +":59";
			    }
	            Log.e("formattedDate", ""+formattedDate);
	            Log.e("dateD", ""+dateD);
	            Log.e("dateF", ""+dateF);

			
			    
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("CID", cid));
				params.add(new BasicNameValuePair("accountID", accountID));
				params.add(new BasicNameValuePair("dateDebut", dateD));
				params.add(new BasicNameValuePair("dateFin", dateF));
				params.add(new BasicNameValuePair("minSecondsBetweenEvents", "25"));
				params.add(new BasicNameValuePair("firebase_id_token", token));
				params.add(new BasicNameValuePair("app_version", app_version));
				session.getServerName();
				// getting JSON string from URL
				JSONObject json = jParser.makeHttpRequest("https://" + serverType + "-app.welrorex.com/welrorexMobile/get_archive_car.php", "GET", params);
				Log.i("the requestt", json+"");
				try {
					// getInt throws JSONException if "success" is absent, which lands in the catch
					// below.
					int success = json.getInt("success");

					if (success == 1) {
						// Getting Array of archives
						
						archives = json.getJSONArray("archive");
						for(int i = 0; i < archives.length(); i++){
								// The percentage is taken before record i is handled, so 4 records
								// report 0, 25, 50, 75 and never 100.
								int progresstatus0= (int) ((float)i/archives.length()*100);
						        publishProgress(progresstatus0+"");
							
							JSONObject c = archives.getJSONObject(i);
							// These fields are overwritten on each pass, so after the loop they
							// hold the last record's values.
							latitude = c.getString("latitude");
							longitude = c.getString("longitude");
							date = (String) c.getString("date"); 
							speedKPH = c.getDouble("speedKPH");
							odometerKM = c.getInt("odometerKM");
							satelliteCount = c.getInt("satelliteCount");
							statuscode = c.getInt("statusCode"); 
							heading = c.getDouble("heading");
							signalStrength = c.getInt("signalStrength");
							String timestamp = c.getString("timestamp");
							String date1;
							// A timestamp of "0" stores a single space as the date; any other
							// value is read as seconds and multiplied by 1000 to milliseconds
							// before getDate formats it.
							if(timestamp.equals("0")){
								Log.e(" timestamp0 ", ""+""+" ");
								date1=" ";
							}
							else {
								long dv = Long.parseLong(timestamp)*1000;
								date1= getDate(dv);
								 Log.e(" timestamp1 ", ""+date1);
							}
							// creating new HashMap
							HashMap<String, String> map = new HashMap<String, String>();
							// adding each child node to HashMap key => value
							map.put("latitude", latitude);
							map.put("longitude", longitude);
							map.put("date", date1);
							map.put("speedKPH",  Double.toString(speedKPH));
							map.put("odometerKM",  Integer.toString(odometerKM));
							map.put("satelliteCount",  Integer.toString(satelliteCount));
							map.put("statusCode",  Integer.toString(statuscode));
							map.put("heading",  Double.toString(heading));
							// signalStrength is an int passed through Double.toString, so 12 is
							// stored as "12.0".
							map.put("signalStrength", Double.toString(signalStrength));
							// adding HashList to ArrayList
							archiveList.add(map);
							
						}
						Log.e("archiveList by car", ""+archiveList);
					} else {
						// no archives found
						Log.e("message", "rien");
						// Marks the empty result and starts ReLoadArchive from this background
						// thread, then zeroes k and kk.
						noMarkers=1;
						new ReLoadArchive().execute();
						 k=0;
					     kk=0;
					}
				
				} catch (JSONException e) {
					// Records parsed before the failing one stay in archiveList, and the method
					// still returns null.
					e.printStackTrace();
				}
				return null;
				
				}
			
			@Override
		    protected void onProgressUpdate(String... progress) {

		    	super.onProgressUpdate(progress);

		            // onProgressUpdate runs on the UI thread, and the percent string is parsed
		            // back to an int for the dialog.
		            dialog.setProgress(Integer.parseInt(progress[0]));
		            Log.e("prova", " "+Integer.parseInt(progress[0]));


		    }
			
			
	}
}
