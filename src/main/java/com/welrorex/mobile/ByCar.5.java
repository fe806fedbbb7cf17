/*
 * Two background tasks fetch data over HTTP and parse the JSON replies into lists of string maps
 * kept as activity fields: a vehicle's history points in ReLoadArchive1 and the account's geozones
 * in GeozoneLoad. ReLoadArchive1 builds a date window from either the chosen start and end fields
 * or today, then adds one map per point to archiveList while publishing percent progress.
 * GeozoneLoad adds one map per zone to geozonelist and, once finished, draws circles for type "0"
 * zones and four-corner polygons for the rest. Both tasks reset noMarkers to 0 and set it to 1
 * when the server reports no data. Each JSON row passes through shared scalar fields before it
 * goes into its map.
 */
package com.welrorex.mobile;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import com.welrorex.mobile.json.JSONParser;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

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

public class ByCar extends BaseActivity {

	SessionManager session;

	private GoogleMap gMap;
	/**
	 * Vehicle identifier, sent as the CID parameter of the archive request.
	 */
	private String cid;

	/**
	 * Scratch fields overwritten for each geozone row, so after the loop they hold the last row's
	 * values; each latitudeN/longitudeN pair is one corner.
	 */
	String latitude1, latitude2, latitude3, latitude4, latitude5, latitude6, latitude7, latitude8, latitude9, latitude10, longitude3, longitude2, longitude1, longitude4, longitude5, longitude6,
			longitude7, longitude8, longitude9, longitude10, date;

	String radius, shapeColor, geozone, zoneType;



	/**
	 * One map per geozone, keyed by the JSON field names; nothing here clears it, so each load
	 * adds to the entries from earlier loads.
	 */
	ArrayList<HashMap<String, String>> geozonelist;

	String serverType;

	// archives JSONArray
	JSONArray archives = null;
	JSONArray geozones = null;

	JSONParser jParser = new JSONParser();

	/**
	 * 0 while loading or after a successful reply, 1 when the reply's success value is not 1.
	 */
	int noMarkers = 0;
	/**
	 * hourss/minutess and maxhourss/maxminutess are the start and end times of day placed into the
	 * date window.
	 */
	String accountID, token,  app_version, minutess, maxminutess, hourss, maxhourss;

	private ProgressDialog dialog;



	String latitude = "0";
	String longitude = "0";

	double speedKPH;
	int odometerKM;
	int satelliteCount;
	int statuscode;
	double heading;

	String dateDebut;
	String datearrivee;
	private int startDay, startMonth, startYear, endDay, endMonth, endYear;
	String dateD, dateF;
	/**
	 * Selects the date window: 1 uses the start and end day fields, and any other value uses today
	 * for both ends.
	 */
	int d;

	/**
	 * One map per history point; keys follow the JSON fields, except that date holds the formatted
	 * timestamp.
	 */
	ArrayList<HashMap<String, String>> archiveList;

	//reload archive
	class ReLoadArchive1 extends AsyncTask<String, String, String>{



		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// Reset first so a previous empty result does not carry over into this run.
			noMarkers = 0;

			Date currentTime = Calendar.getInstance().getTime();
			System.out.println("Current time => " + currentTime);
			// converti le format de la date d'aujourd'hui
			SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
			// Uses the dd-MM-yyyy pattern so today's date has the same day-month-year order as the
			// custom window built below.
			String wDay = df.format(currentTime);

			if (d == 1) {

				// Seconds are always fixed at 59, e.g. hourss "08" and minutess "30" end the
				// string with "08:30:59".
				dateD = startDay + "-" + startMonth + "-" + startYear + " " + hourss
				+ ":" + minutess + ":59";
				dateF = endDay + "-" + endMonth + "-" + endYear + " " + maxhourss
				+ ":" + maxminutess + ":59";

			} else {

				// Both ends share today's date, so only the times bound the window.
				dateD = wDay + " " + hourss + ":" + minutess + ":59";
				dateF = wDay + " " + maxhourss + ":" + maxminutess + ":59";

			}
			// Building Parameters
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			params1.add(new BasicNameValuePair("CID", cid));
			params1.add(new BasicNameValuePair("accountID", accountID));
			params1.add(new BasicNameValuePair("dateDebut", dateD));
			params1.add(new BasicNameValuePair("dateFin", dateF));
			params1.add(new BasicNameValuePair("minSecondsBetweenEvents", "25"));
			params1.add(new BasicNameValuePair("firebase_id_token", token));
			params1.add(new BasicNameValuePair("app_version", app_version));
			// These log dateDebut and datearrivee, not the dateD and dateF values actually sent.
			Log.e("dateDebutt", "" + dateDebut);
			Log.e("dateFinn", "" + datearrivee);

			//get the server name to connect to according to the type
			session.getServerName();
			// The host prefix comes from serverType, so it must be set before the task runs.
			String urlServeur ="https://"+ serverType +"-app.welrorex.com/welrorexMobile/get_archive_car.php";

			// getting JSON string from URL
		
			JSONObject json = jParser.makeHttpRequest(urlServeur, "GET", params1);

			// Check your log cat for JSON reponse
			Log.i("the request reload", "" + json);
		

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt("success");

				// Any success value other than 1 counts as no data; a missing success key throws
				// JSONException and leaves noMarkers at 0.
				if (success == 1) {
					// archives found
					archives = json.getJSONArray("archive");

					// looping through all archives
					for (int i = 0; i < archives.length(); i++) {
						
						// Percent of rows done before this one: with 4 rows, i = 0..3 gives 0, 25,
						// 50, 75; the float cast stops integer division from always giving 0.
						float r = ( i / (float) archives.length()) * 100;
						
						// Sent as a string because the task's progress type is String.
						publishProgress("" + (int) r);
												

						JSONObject c = archives
								.getJSONObject(i);
						// Storing each json item in variable
						latitude = c.getString("latitude");
						longitude = c.getString("longitude");
						date = c.getString("date");
						speedKPH = c.getDouble("speedKPH");
						odometerKM = c.getInt("odometerKM");
						satelliteCount = c.getInt("satelliteCount");
						statuscode = c.getInt("statusCode");
						heading = c.getDouble("heading");
						String timestamp = c.getString("timestamp");

						// "0" marks a point with no timestamp, so a single space is stored in its
						// place.
						if (timestamp.equals("0")) {
							Log.e(" timestamp0 ", "" + " ");
							timestamp = " ";
						} else {
							// Seconds become milliseconds before formatting, e.g. 1500 becomes
							// 1500000.
							long timestamp1 = Long.parseLong(timestamp) * 1000;
							timestamp = getDate(timestamp1);
							Log.e(" timestamp1 ", "" + timestamp);
						}

						// HashMap for each archive
						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						map.put("latitude", latitude);
						map.put("longitude", longitude);
						// The date key gets the formatted timestamp, not the raw date field read
						// above.
						map.put("date", timestamp);
						map.put("speedKPH", Double.toString(speedKPH));
						map.put("odometerKM",Integer.toString(odometerKM));
						map.put("satelliteCount", Integer.toString(satelliteCount));
						map.put("statusCode", Integer.toString(statuscode));
						map.put("heading",Double.toString(heading));

						// adding HashList to ArrayList
						archiveList.add(map);
					}
					
					// Sets the dialog to full once every row is parsed, because the last value
					// published inside the loop stays below 100.
					dialog.setMax(100);
					dialog.setProgress(100);
				}

				else {

					// no archive found

					Log.e("message", "rien");
					noMarkers = 1;

				}
			} catch (JSONException e) {
				// A malformed row ends the loop here; rows already added stay in archiveList.
				e.printStackTrace();
			}

			return null;

		}



	}
	
	//reload geozones
	
	class GeozoneLoad extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
		
			// Reset so that the flag describes only this geozone request.
			noMarkers = 0;
			// Building Parameters
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();

			params1.add(new BasicNameValuePair("accountID", accountID));
			params1.add(new BasicNameValuePair("firebase_id_token", token));
			params1.add(new BasicNameValuePair("app_version", app_version));
			
			//get the server name to connect to according to the type
			session.getServerName();
			String urlServeur ="https://"+ serverType +"-app.welrorex.com/welrorexMobile/get_geozone.php";

			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(urlServeur, "GET", params1);
			// Check your log cat for JSON reponse
			Log.i("the request", "" + json);

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt("success");

				if (success == 1) {
					// geozone found
					// Getting Array of geozone
					geozones = json.getJSONArray("cars1");

					// looping through all geozones
					for (int i = 0; i < geozones.length(); i++) {
						// Every field is read with getString, so a row missing any corner key
						// throws and ends the loop at that row.
						JSONObject c = geozones.getJSONObject(i);

						// Storing each json item in variable
						latitude1 = c.getString("latitude1");
						longitude1 = c.getString("longitude1");
						latitude2 = c.getString("latitude2");
						longitude2 = c.getString("longitude2");
						latitude3 = c.getString("latitude3");
						longitude3 = c.getString("longitude3");
						latitude4 = c.getString("latitude4");
						longitude4 = c.getString("longitude4");
						latitude5 = c.getString("latitude5");
						longitude5 = c.getString("longitude5");
						latitude6 = c.getString("latitude6");
						longitude6 = c.getString("longitude6");
						latitude7 = c.getString("latitude7");
						longitude7 = c.getString("longitude7");
						latitude8 = c.getString("latitude8");
						longitude8 = c.getString("longitude8");
						latitude9 = c.getString("latitude9");
						longitude9 = c.getString("longitude9");
						latitude10 = c.getString("latitude10");
						longitude10 = c.getString("longitude10");					
						// Radius is kept as text and parsed as a whole number only when the zone
						// is drawn.
						radius = c.getString("radius");
						shapeColor = c.getString("shapeColor");
						geozone = c.getString("geozoneID");
						zoneType = c.getString("zoneType");

						// HashMap for each geozone
						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key => value					
						map.put("latitude1", latitude1);
						map.put("longitude1", longitude1);
						map.put("latitude2", latitude2);
						map.put("longitude2", longitude2);
						map.put("latitude3", latitude3);
						map.put("longitude3", longitude3);
						map.put("latitude4", latitude4);
						map.put("longitude4", longitude4);
						map.put("latitude5", latitude5);
						map.put("longitude5", longitude5);
						map.put("latitude6", latitude6);
						map.put("longitude6", longitude6);
						map.put("latitude7", latitude7);
						map.put("longitude7", longitude7);
						map.put("latitude8", latitude8);
						map.put("longitude8", longitude8);
						map.put("latitude9", latitude9);
						map.put("longitude9", longitude9);
						map.put("latitude10", latitude10);
						map.put("longitude10", longitude10);
						map.put("radius", radius);
						map.put("shapeColor", shapeColor);
						map.put("geozoneID", geozone);
						map.put("zoneType", zoneType);

						// adding HashList to ArrayList
						geozonelist.add(map);
					}

					
				}

				else {

					// no geozone found

					Log.e("message", "rien");
					noMarkers = 1;

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After loading, draws the geozones on the map
		 * **/
		protected void onPostExecute(String result) {
		
			// onPostExecute already runs on the main thread, so runOnUiThread executes this
			// Runnable immediately.
			runOnUiThread(new Runnable() {
				public void run() {
					//On vérifie si la carte est disponible

					if (gMap ==null){
						((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_archive)).getMapAsync(new OnMapReadyCallback() {
							@Override
							public void onMapReady(GoogleMap googleMap) {
								gMap =googleMap ;

							}});
					}



					if (gMap !=null){
						/* On efface tout et met la vue en normale */
						gMap.clear();
						gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						gMap.getUiSettings().setCompassEnabled((true));
						//ici on parcourt la liste et met toutes les zones sur la carte
						for(int i=0;i<geozonelist.size();i++){
							// Type "0" is a circle centred on the first corner, with the radius in
							// metres; a radius with decimals makes Integer.parseInt throw
							// NumberFormatException.
							if((geozonelist.get(i).get("zoneType")).equals("0")){
								LatLng posgeozone = new LatLng(Double.parseDouble(geozonelist.get(i).get("latitude1")), Double.parseDouble(geozonelist.get(i).get("longitude1")));
								Log.e("posgeozone", ""+posgeozone);
								gMap.addCircle(new CircleOptions()
								.center(posgeozone)
								.radius(Integer.parseInt(geozonelist.get(i).get("radius")))
								.strokeColor(Color.parseColor("#EA80FC"))
								.fillColor(Color.TRANSPARENT));
							}
							else{
								// Every other type is drawn as a polygon from corners 1 to 4 only;
								// corners 5 to 10 are stored in the map but not drawn.
								gMap.addPolygon(new PolygonOptions()
								.add(new LatLng(Double.parseDouble(geozonelist.get(i).get("latitude1")),Double.parseDouble(geozonelist.get(i).get("longitude1"))),
										new LatLng(Double.parseDouble(geozonelist.get(i).get("latitude2")),Double.parseDouble(geozonelist.get(i).get("longitude2"))),
										new LatLng(Double.parseDouble(geozonelist.get(i).get("latitude3")),Double.parseDouble(geozonelist.get(i).get("longitude3"))),
										new LatLng(Double.parseDouble(geozonelist.get(i).get("latitude4")),Double.parseDouble(geozonelist.get(i).get("longitude4"))))
								.strokeColor(Color.parseColor("#00cc00"))
								.fillColor(Color.TRANSPARENT));
							}
						}
					}
				}
			});

		}
	}
}
