/*
 * Fills in fuel consumption, distance and latest sensor readings for each truck row in a shared
 * list, builds per-truck chart series, and shows fleet totals when it finishes. The background
 * step reads the session for the account and server, then requests one archive per row from the
 * server's consumption endpoint. Each row's map is updated in place and the adapter is refreshed
 * on the main thread after every truck. The graph list gets one entry per processed truck, either
 * a series map or null. Totals are summed into fields and shown in three text views once the task
 * completes.
 */
package com.welrorex.mobile;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.welrorex.mobile.adapter.FuelSummaryAdapter;
import com.welrorex.mobile.json.JSONParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.LineChartData;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuelSummaryDownloaderTask2 extends AsyncTask<String, String, String> {

	/**
	 * Running totals across all trucks; only trucks with positive fuel and distance add to them,
	 * and onPostExecute reads them.
	 */
	int totalCons=0;
	double totalDist=0.0;
	double moyenTotal=0.0;

	JSONParser jParser = new JSONParser();

	Context context;
	FuelSummaryAdapter adapter;
	String dateDebut;
	String dateFin;
	String accountID;
	String serverType;
	TextView textViewTotalCons;
	TextView textViewTotalDist;
	TextView textViewMoyenTotal;

	private static final String TAG_SUCCESS = "success";
	private static final String TAG_ARCHIVE = "archive";


	/**
	 * Rows owned by the caller; each row must hold a "cid" key, and this task writes its results
	 * back into the same maps.
	 */
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Receives one entry per processed row, in row order, so index i here matches row i in data;
	 * null marks a row with no chart.
	 */
	private ArrayList<HashMap<String, ArrayList<String>>> dataGraph;

	private ArrayList<String> graphTimeValues;
	private ArrayList<String> graphSpeedValues;
	private ArrayList<String> graphTemparatureValues;
	private ArrayList<String> graphTemparaturemoniteurValues;
	private ArrayList<String> graphRotationValues;
	private ArrayList<String> graphConsumptionValues;
	private ArrayList<String> graphConsumptionLitresValues;
	private ArrayList<String> graphFuelValues;

	private LineChartData lineData;
	SessionManager session;

	// constructor
	public FuelSummaryDownloaderTask2(Context c, ArrayList<HashMap<String, String>> data, FuelSummaryAdapter ad, ArrayList<HashMap<String, ArrayList<String>>> dG, TextView TextViewTotalCons, TextView TextViewTotalDist, TextView TextViewMoyenTotal, String DateDebut, String DateFin) {

		this.context              = c;
		this.textViewTotalCons    = TextViewTotalCons;
		this.textViewTotalDist    = TextViewTotalDist;
		this.textViewMoyenTotal   = TextViewMoyenTotal;
		this.dateDebut            = DateDebut;
		this.dateFin              = DateFin;
		this.data                 = data;
		this.adapter              = ad;
		this.dataGraph            = dG;
		// The session supplies the account ID and server name that form the request.
		session = new SessionManager(c);
	}

	@Override
	protected String doInBackground(String... params) {
		session.getServerName();
		HashMap<String, String> user = session.getUserDetails();
		if(session.isLoggedIn()) {
			// accountID is set only for a logged-in session; otherwise the field keeps its
			// previous value.
			accountID = user.get("accountID");
		}
		serverType = user.get("server");

		// Each pass issues one blocking HTTP request, so trucks are handled one after another on
		// the worker thread.
		for(int i1=0; i1<data.size(); i1++){

			int carburantL=0;
			double distance=0.0;//for this carrying only

			// Building Parameters
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			params1.add(new BasicNameValuePair("dateDebut",dateDebut));
			params1.add(new BasicNameValuePair("dateFin",dateFin));
			params1.add(new BasicNameValuePair("CID", data.get(i1).get("cid")));
			params1.add(new BasicNameValuePair("accountID", accountID));

			Log.e("dateDebut"," "+dateDebut);
			Log.e("dateFin"," "+dateFin);

				JSONObject json1 = new JSONObject();

			// getting archives
			json1 = jParser.makeHttpRequest("https://"+serverType+"-app.welrorex.com/welrorexMobile/get_archive_consommation.php", "GET", params1);
			try {

				// Checking for SUCCESS TAG
				int success = json1.getInt(TAG_SUCCESS);
				// Any success value other than 1 leaves the row untouched and gives it a null
				// chart.
				if (success == 1) {// fuel infos got


					JSONArray arrayCons = json1.getJSONArray(TAG_ARCHIVE);
					double moyenCons=0.0;//for this carrying only-----the global at top

					if (arrayCons != null && arrayCons.length() > 0) {// if this send archives
						// start and end stay 0 when no record has a positive fuelTotal, which
						// later forces the fuel figure to 0.
						int start=0;
						int end=0;
						int LastCoolantTemp=0;
						int LastFuelLevel=0;
						double LastFuelRemain=0.0;
						// start is the first positive cumulative fuel counter, scanning forward
						// from the oldest record.
						for(int i=0; i<arrayCons.length();i++){
							if(arrayCons.getJSONObject(i).getInt("fuelTotal")>0) {
								start = arrayCons.getJSONObject(i).getInt("fuelTotal");
								break;
							}
						}
						// The remaining scans walk backward to find the latest positive reading of
						// each value.
						for(int i=arrayCons.length()-1 ; i>0;i--){
							if(arrayCons.getJSONObject(i).getInt("fuelTotal")>0) {
								end = arrayCons.getJSONObject(i).getInt("fuelTotal");
								break;
							}
						}
						for(int i=arrayCons.length() - 1 ; i>0;i--){
							if(arrayCons.getJSONObject(i).getInt("coolantTemp")>0) {
								LastCoolantTemp = arrayCons.getJSONObject(i).getInt("coolantTemp");
								break;
							}
						}
						for(int i=arrayCons.length()-1 ; i>0 ;i--){
							// fuelLevel is scaled by 100 and truncated, so 0.456 becomes 45.
							if((int)(arrayCons.getJSONObject(i).getDouble("fuelLevel")*100)>0) {
								LastFuelLevel = (int)(arrayCons.getJSONObject(i).getDouble("fuelLevel")*100);
								break;
							}
						}
						for(int i=arrayCons.length()-1 ; i>0 ;i--){
							if(arrayCons.getJSONObject(i).getDouble("fuelRemain")>0) {
								LastFuelRemain = arrayCons.getJSONObject(i).getDouble("fuelRemain");
								break;
							}
						}

					    JSONObject _firstObj = arrayCons.getJSONObject(0);
						JSONObject _lastObj  = arrayCons.getJSONObject(arrayCons.length() - 1);


						// With start 1200 and end 1230 the truck used 30 L; if either end is
						// missing the result is 0.
						carburantL= (end>0 && start>0)? end-start : 0;

						// Distance uses the odometer of the first and last records and is 0 unless
						// both are positive.
						distance= (_lastObj.getInt("odometerKM") >0 && _firstObj.getInt("odometerKM") >0 )?_lastObj.getDouble("odometerKM") - _firstObj.getDouble("odometerKM") : 0;
						// Fuel per 100 km: 30 L over 200 km gives 30*100/200 = 15.0; a zero
						// distance yields 0 instead of dividing.
						moyenCons=(distance==0)?0:(carburantL*100/distance);

						// Add value to adapter
						// add distance
						data.get(i1).put("distancekm", String.format("%.1f", distance)+" km");
						// add Carburant
						data.get(i1).put("carburantL", carburantL+" L");
						//add moyenne L/ KM
						data.get(i1).put("moyenLKM", String.format("%.1f", moyenCons)+" %");
						//add fuel level
						data.get(i1).put("fuelLevel", (LastFuelLevel)+" %");
						//add fuel remain
						data.get(i1).put("fuelRemain", (int)LastFuelRemain+" L");
						//add colant temp
						data.get(i1).put("coolantTemp", LastCoolantTemp+" °C");

						//code pour le tracé du graph de fuel et temperature
						graphTimeValues  = new ArrayList<String>();
						// The series lists are recreated for each truck so each graph map keeps
						// its own lists.
						graphSpeedValues = new ArrayList<String>();
						graphTemparatureValues   = new ArrayList<String>();
						graphTemparaturemoniteurValues    = new ArrayList<String>();
						graphRotationValues = new ArrayList<String>();
						graphConsumptionValues = new ArrayList<String>();
						graphConsumptionLitresValues = new ArrayList<String>();
						graphFuelValues = new ArrayList<String>();



						for(int i=0; i<arrayCons.length();i++){

							JSONObject c = arrayCons.getJSONObject(i);

							String date = c.getString("date");
							// get creation time
							SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
							// If parsing fails, dateInput keeps the current time, so that point is
							// labelled with the present HH:mm.
							Date dateInput = new Date();

							try {
								dateInput = inputFormat.parse(date);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							SimpleDateFormat s = new SimpleDateFormat("HH:mm", Locale.getDefault());
							String creationTime = s.format(dateInput);


							// Storing each json item in variable
										int speed = c.getInt("speedKPH");
										int RPM = c.getInt("engineRpm");
										int temperature = c.getInt("coolantTemp");
										Double temperatureMonitor = c.getDouble("thermoAverage0");
										int consommation = (int)(c.getDouble("fuelLevel")*100);//en %
										Double consommationLitre = c.getDouble("fuelRemain");
										// Fuel used since the first reading: with start 1200 and
										// fuelTotal 1215 it is 15; the first record and any
										// negative difference give 0.
										int fuel = (i>0) ? (c.getInt("fuelTotal")-start)>0? c.getInt("fuelTotal")-start:0 : 0;

										// adding each value to the graph lists
										graphTimeValues.add(creationTime);
										// Negative readings are stored as zero so chart values are
										// never below zero.
										graphSpeedValues.add((speed >= 0)?speed+"":"0");
										graphTemparatureValues.add((temperature >= 0)?temperature+"":"0");
										graphTemparaturemoniteurValues.add((temperatureMonitor >= 0)?temperatureMonitor+"":"0.0");
										graphRotationValues.add((RPM >= 0)?RPM+"":"0");
										graphConsumptionValues.add((consommation >= 0)?consommation+"":"0");
										graphConsumptionLitresValues.add((consommationLitre >= 0)?consommationLitre+"":"0");
										graphFuelValues.add((fuel >= 0)?fuel+"":"0");

							}
							//add graph
							HashMap<String, ArrayList<String>> graphData = new HashMap<String,ArrayList<String>>();
							graphData.put("time", graphTimeValues);
							graphData.put("speed", graphSpeedValues);
							graphData.put("rotation", graphRotationValues);
							graphData.put("consumption", graphConsumptionValues);
							graphData.put("fuelRemain", graphConsumptionLitresValues);
							graphData.put("temperature", graphTemparatureValues);
							graphData.put("temperaturemoniteur", graphTemparaturemoniteurValues);
							graphData.put("fuel", graphFuelValues);
							// The map keys name the series that the chart code reads by key.
							dataGraph.add(graphData);

					} else {
						data.get(i1).put("distancekm", "...");
						// add Carburant
						data.get(i1).put("carburantL", "...");
						//add moyenne L/ KM
						data.get(i1).put("moyenLKM", "...");
						// A null entry keeps dataGraph aligned with data when the archive is
						// empty.
						dataGraph.add(null);//there is no data for this archive
					}
				} else {
					Log.e("message", "rien");// message
					dataGraph.add(null);//there is no data for this archive

				}
			} catch (JSONException e) {
				// a failed truck is left out of the totals
				distance = 0.0;
				dataGraph.add(null);//there is no data for this archive
				e.printStackTrace();
			}

			// Only trucks with both positive fuel and positive distance count, so a failed or idle
			// truck leaves the totals unchanged.
			if(carburantL>0 && distance>0) {//toutes les valeurs sont positifs---et pas le nuages (pas prend en compte dans le total
				totalCons += carburantL;
				totalDist += distance;
			}


			// for refreshing each truck
			new Handler(this.context.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// doInBackground runs off the main thread, so the adapter is notified through
					// the main looper after each truck's row has been written.
					adapter.notifyDataSetChanged();
				}
			});
		}// end of boucle


		// The result is unused; onPostExecute works from the total fields instead.
		return null;
	}

	@Override
	protected void onPostExecute(String file_url) {
		isCancelled();
		// With no counted distance, moyenTotal stays 0.0 and shows as "0.0 %".
		if(totalDist!=0.0) {
			// Fleet average per 100 km: 90 L over 600 km gives 90*100/600 = 15.0.
			moyenTotal = (totalCons * 100) / totalDist;

		}
		String _moyenTotal = String.format("%.1f",moyenTotal)+" %";
		String _totalDist = String.format("%.1f",totalDist)+" km";


		//affichage
		textViewMoyenTotal.setText(_moyenTotal);
		// totalCons is an int, so the fuel total is shown in whole litres.
		textViewTotalCons.setText(totalCons + " L");
		textViewTotalDist.setText(_totalDist);
		// A final refresh shows any rows written after the last queued update.
		adapter.notifyDataSetChanged();
	}



}
