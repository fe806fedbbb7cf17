/*
 * Shows one vehicle's fuel and engine archive for a date range as a set of line charts. onCreate
 * reads the vehicle, range and session details and starts the Fueldetails task. That task's
 * background step sends one GET request and turns every archive row into string entries in
 * parallel lists: time labels, speed, RPM, coolant temperature, thermo average, fuel level
 * percent, fuel remaining and fuel used since the first non-zero total. onPostExecute then calls
 * each draw method on the UI thread. Each draw method plots one list against the shared time
 * labels by index, and hides its chart and caption when its maximum (or, for litres, its minimum)
 * is zero.
 */
package com.welrorex.mobile.reports;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.welrorex.mobile.BaseActivity;
import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;
import com.welrorex.mobile.json.JSONParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuelSummaryReportDetail extends BaseActivity{
	/**
	 * Turns the GET request into a JSONObject. Only doInBackground uses it.
	 */
	JSONParser jParser = new JSONParser();
	private static final String TAG_ACCOUNTID = "accountID";
	private static final String TAG_CID = "cid";
	private static final String TAG_NAME = "name";
	private static final String TAG_DATEDEBUT = "dateDebut";
	private static final String TAG_DATEFIN = "dateFin";
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_ARCHIVE = "archive";
	static String url_archive_car1 = "https://gis1-app.fleettrack.example/mobileapi/get_archive_consommation.php";
	static String url_archive_car2 = "https://gis2-app.fleettrack.example/mobileapi/get_archive_consommation.php";
	static String url_archive_car3 = "https://gis3-app.fleettrack.example/mobileapi/get_archive_consommation.php";
	static String url_archive_car4 = "https://gis4-app.fleettrack.example/mobileapi/get_archive_consommation.php";
	static String url_archive_car5 = "https://gis5-app.fleettrack.example/mobileapi/get_archive_consommation.php";

	private ProgressDialog pDialog;
	/**
	 * Holds one HH:mm label per archive row and serves as the x-axis labels of every chart. Every
	 * other graph list is read with the same index, so all the lists must stay the same length as
	 * this one.
	 */
	private ArrayList<String> graphTimeValues ;
	private ArrayList<String> graphSpeedValues ;
	private ArrayList<String> graphRotationValues;
	private ArrayList<String> graphConsumptionValues ;
	private ArrayList<String> graphConsumptionLitresValues ;
	private ArrayList<String> graphTemparatureValues ;// indice temp
	/**
	 * Holds the thermo average values as decimal strings, such as "21.5". It is read with
	 * parseDouble, unlike the integer lists.
	 */
	private ArrayList<String> graphTemparaturemoniteurValues;
	private ArrayList<String> graphFuelValues ;
	/**
	 * Gets one map of all the series appended after each successful fetch. The shown code only
	 * adds to it and logs it.
	 */
	private ArrayList<HashMap<String, ArrayList<String>>> dataGraph;
	private TextView niveaucarburant;
	private TextView niveaucarburantlitre;//litreConsom
	private TextView consommation;

	private TextView rotationmoteur;
	private TextView temperaturemoteur;
	private TextView moniteur;
	private TextView vitesse;
	private TextView namee;
	private LineChartView chartVitesse;
	private LineChartView chartFuel;
	private LineChartView chartConsumption;
	private LineChartView chartConsumptionlitre;
	private LineChartView chartTemperature;
	private LineChartView chartTemperaturemoniteur;
	private LineChartView chartRotation;
	String serverType;
	/**
	 * Shared by every draw method and overwritten by each one, so after drawing it holds the data
	 * of the last chart drawn.
	 */
	private LineChartData lineData;
	/**
	 * accountID first comes from the intent, then is replaced by the session value in onCreate and
	 * again in doInBackground while the user is logged in.
	 */
	String userID,accountID, dateDebut , dateFin , cid ,name;
	SessionManager session;
	/**
	 * Sets up the views and request inputs, then starts the fetch. No chart is drawn here; drawing
	 * waits until the task finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fuel_summary_report_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		moniteur = (TextView) findViewById(R.id.moniteur);
		vitesse = (TextView) findViewById(R.id.vitesse);
		rotationmoteur = (TextView) findViewById(R.id.rotationmoteur);
		temperaturemoteur = (TextView) findViewById(R.id.temperaturemoteur);
		consommation = (TextView) findViewById(R.id.consommation);
		niveaucarburant = (TextView) findViewById(R.id.niveaucarburant);
		niveaucarburantlitre = (TextView) findViewById(R.id.niveaucarburantlitre);
		namee= (TextView) findViewById(R.id.name);
		// dateDebut, dateFin and cid come only from the intent and go straight into the request
		// parameters; they are never validated here.
		Intent i = getIntent();
		accountID = i.getStringExtra("accountID");
		dateDebut = i.getStringExtra("dateDebut");
		dateFin = i.getStringExtra("dateFin");
		cid = i.getStringExtra("cid");
		name = i.getStringExtra("name");
		namee.setText(name);
		dataGraph = new ArrayList<HashMap<String, ArrayList<String>>>();

		// Starts every series empty. If the request fails, the task never replaces these lists, so
		// each draw method loops zero times, its maximum stays 0 and its chart is hidden instead
		// of throwing.
		graphTimeValues = new ArrayList<String>();
		graphSpeedValues = new ArrayList<String>();
		graphTemparatureValues = new ArrayList<String>();
		graphTemparaturemoniteurValues = new ArrayList<String>();
		graphRotationValues = new ArrayList<String>();
		graphConsumptionValues = new ArrayList<String>();
		graphConsumptionLitresValues = new ArrayList<String>();
		graphFuelValues = new ArrayList<String>(); 

		Log.i("TAG_ACCOUNTID",accountID + "");
		Log.i("TAG_DATEDEBUT",dateDebut + "");
		Log.i("TAG_DATEFIN",dateFin + "");
		Log.i("TAG_CID",cid + "");
		session = new SessionManager(getApplicationContext());
		// When checkLogin returns true the activity is finished and the rest of onCreate is skipped.
		if(session.checkLogin()){
			finish();
			return;
		}
		HashMap<String, String> user = session.getUserDetails();
		// serverType becomes the host prefix of the request URL built in doInBackground, so it
		// must be read before the task starts.
		if(session.isLoggedIn()){
			accountID = user.get("accountID");
			userID= user.get("userID");
			serverType = user.get("server");

		}
		
		// Runs the request off the UI thread; onPostExecute does all the drawing.
		new Fueldetails().execute();

	}
	/**
	 * Saves nothing extra, so a recreated activity runs onCreate again and repeats the request.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);    
	}
	/* draw speed diagram */
	private void drawSpeedDiagram(){

		// Plots graphSpeedValues against the time labels with a y range fixed from 0 to the peak
		// plus 20, and shows the peak in the caption.
		chartVitesse =(LineChartView) findViewById(R.id.chartVitesse);
		Intent intent = getIntent();
		Log.i("graphTimeValues",graphTimeValues + "");
		
		ArrayList<String> speedValuesString = (ArrayList<String>)graphSpeedValues;
		ArrayList<String> timeValuesString = (ArrayList<String>)graphTimeValues;
		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		List<PointValue> values = new ArrayList<PointValue>();
		int i = 0 ,maxValueSpeed=0;

		// i is counted by hand next to the for-each so that the value and its time label share one
		// index. Labels go only at indices 0, n/4, n/2, 3n/4 and n-1; for n = 10 that is 0, 2, 5,
		// 7 and 9. Repeated indices for small n add one label, since each index is visited once.
		for (String Day : speedValuesString) {
			values.add(new PointValue(i, Integer.parseInt(speedValuesString.get(i))));
			// Add the axis values 
			if(i==0||i==speedValuesString.size()/2||i==speedValuesString.size()/4||i==3*speedValuesString.size()/4||i==speedValuesString.size()-1){
				axisValues.add(new AxisValue(i).setLabel(timeValuesString.get(i)));
			}
			// Values are integer strings written by doInBackground, so parseInt succeeds on them.
			// Negative readings were already stored as "0", so the peak is never below 0.
			if(maxValueSpeed < Integer.parseInt(speedValuesString.get(i)))
				maxValueSpeed = Integer.parseInt(speedValuesString.get(i));
			i++;
		}
		
		// A peak of 0 means the list is empty (failed or empty fetch) or every reading was zero or
		// negative; both the chart and its caption are hidden.
		if(maxValueSpeed == 0 ) {
			chartVitesse.setVisibility(View.GONE);
			vitesse.setVisibility(View.GONE);
		}else {
			String traduction17 = getResources().getString(R.string.alarm_vitesse);
			vitesse.setVisibility(View.VISIBLE);
			vitesse.setText(traduction17 +" :  "+maxValueSpeed+" Km/H");

			Line line = new Line(values);
			line.setColor(Color.parseColor("#626262")).setCubic(true);
			line.setHasPoints(false);
			line.setFilled(true);
			line.setCubic(true);

			List<Line> lines = new ArrayList<Line>();
			lines.add(line);

			lineData = new LineChartData(lines);
			lineData.setAxisXBottom(new Axis(axisValues).setHasLines(true));		
			lineData.setAxisYLeft( new Axis().setHasLines(true).setMaxLabelChars(3 )); 
			chartVitesse.setVisibility(View.VISIBLE);
			chartVitesse.setLineChartData(lineData);
			// Gives 20 units of headroom: a peak of 90 km/h fixes the y axis from 0 to 110.
			// Viewport calculation is switched off afterwards so the chart keeps this fixed range
			// and does not rescale.
			Viewport initialViewport = new Viewport(chartVitesse.getMaximumViewport());
			initialViewport.bottom = 0;
			initialViewport.top = maxValueSpeed+20;
			chartVitesse.setMaximumViewport(initialViewport);
			chartVitesse.setCurrentViewportWithAnimation(initialViewport);
			chartVitesse.setValueSelectionEnabled(false);
			chartVitesse.setZoomEnabled(false);
			chartVitesse.setViewportCalculationEnabled(false);

		}
	}
	private void drawRotationDiagram(){

		// Plots engine RPM with the same index and label rules as the speed chart, fixing the y
		// axis from 0 to the peak plus 100.
		chartRotation =(LineChartView) findViewById(R.id.chartRotation);
		Intent intent = getIntent();
		ArrayList<String> speedValuesString = graphRotationValues;
		ArrayList<String> timeValuesString = graphTimeValues;
		Log.i("speedValuesString",speedValuesString + "");
		Log.i("timeValuesString",timeValuesString + "");
		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		List<PointValue> values = new ArrayList<PointValue>();
		int i = 0, maxValueRotation=0;

		for (String Day : speedValuesString) {
			values.add(new PointValue(i, Integer.parseInt(speedValuesString.get(i))));
			// Add the axis values 
			if(i==0||i==speedValuesString.size()/2||i==speedValuesString.size()/4||i==3*speedValuesString.size()/4||i==speedValuesString.size()-1 ){
				axisValues.add(new AxisValue(i).setLabel(timeValuesString.get(i)));
			}
			if(maxValueRotation < Integer.parseInt(speedValuesString.get(i)))
				maxValueRotation = Integer.parseInt(speedValuesString.get(i));
			i++;
		}
		// Hidden under the same rule as speed: an empty list or all readings at or below zero.
		if(maxValueRotation == 0) {
			chartRotation.setVisibility(View.GONE);
			rotationmoteur.setVisibility(View.GONE);
		}else {
			String traduction11 = getResources().getString(R.string.rotation);
			rotationmoteur.setVisibility(View.VISIBLE);
			rotationmoteur.setText(traduction11 +" :  "+maxValueRotation+" RPM");

			Line line = new Line(values);
			line.setColor(Color.parseColor("#AED581")).setCubic(true);

			line.setHasPoints(false);
			line.setFilled(true);
			line.setCubic(true);

			List<Line> lines = new ArrayList<Line>();
			lines.add(line);

			lineData = new LineChartData(lines);
			lineData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
			lineData.setAxisYLeft( new Axis().setHasLines(true).setMaxLabelChars(3)); 
			chartRotation.setVisibility(View.VISIBLE);
			chartRotation.setLineChartData(lineData);

			Viewport initialViewport = new Viewport(chartRotation.getMaximumViewport());
			initialViewport.bottom = 0;
			// For example, a peak of 2500 RPM gives a y axis from 0 to 2600.
			initialViewport.top = maxValueRotation+100;
			chartRotation.setMaximumViewport(initialViewport);
			chartRotation.setCurrentViewportWithAnimation(initialViewport);
			chartRotation.setValueSelectionEnabled(false);
			chartRotation.setZoomEnabled(false);
			chartRotation.setViewportCalculationEnabled(false);
		}
	}

	// graphTemparatureValues
	private void drawTemperatureDiagram(){

		// Plots coolant temperature from graphTemparatureValues with the same index and label
		// rules, fixing the y axis from 0 to the peak plus 100.
		chartTemperature =(LineChartView) findViewById(R.id.chartTemperature);
		Intent intent = getIntent();
		ArrayList<String> speedValuesString = graphTemparatureValues;
		ArrayList<String> timeValuesString = graphTimeValues;
		Log.i("speedValuesString",speedValuesString + "");
		Log.i("timeValuesString",timeValuesString + "");
		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		List<PointValue> values = new ArrayList<PointValue>();
		int i = 0, maxValueTemperature=0;

		for (String Day : speedValuesString) {
			values.add(new PointValue(i, Integer.parseInt(speedValuesString.get(i))));
			// Add the axis values 
			if(i==0||i==speedValuesString.size()/2||i==speedValuesString.size()/4||i==3*speedValuesString.size()/4||i==speedValuesString.size()-1 ){
				axisValues.add(new AxisValue(i).setLabel(timeValuesString.get(i)));
			}
			if(maxValueTemperature < Integer.parseInt(speedValuesString.get(i)))
				maxValueTemperature = Integer.parseInt(speedValuesString.get(i));
			i++;
		}
		// The caption is hidden here when the peak is 0 and otherwise only gets its text in the
		// branch below.
		if(maxValueTemperature == 0) {
			chartTemperature.setVisibility(View.GONE);
			temperaturemoteur.setVisibility(View.GONE);
		}else {
			String traduction11 = getResources().getString(R.string.temperature);
			temperaturemoteur.setText(traduction11 +" :  "+maxValueTemperature+"°C");

			Line line = new Line(values);
			line.setColor(Color.parseColor("#AED581")).setCubic(true);

			line.setHasPoints(false);
			line.setFilled(true);
			line.setCubic(true);

			List<Line> lines = new ArrayList<Line>();
			lines.add(line);

			lineData = new LineChartData(lines);
			lineData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
			lineData.setAxisYLeft( new Axis().setHasLines(true).setMaxLabelChars(3)); 
			chartTemperature.setVisibility(View.VISIBLE);
			chartTemperature.setLineChartData(lineData);

			Viewport initialViewport = new Viewport(chartTemperature.getMaximumViewport());
			initialViewport.bottom = 0;
			// For example, a peak of 90 °C gives a y axis from 0 to 190.
			initialViewport.top = maxValueTemperature+100;
			chartTemperature.setMaximumViewport(initialViewport);
			chartTemperature.setCurrentViewportWithAnimation(initialViewport);

			chartTemperature.setValueSelectionEnabled(false);
			chartTemperature.setZoomEnabled(false);
			chartTemperature.setViewportCalculationEnabled(false);

		}
	}
	// graphTemparaturemoniteurValues
	private void drawTemperatureMoniteurDiagram(){

		// Plots the decimal thermo averages and shows both their minimum and maximum in the
		// caption. Parsing uses parseDouble because the stored strings carry a fraction.
		chartTemperaturemoniteur =(LineChartView) findViewById(R.id.chartTemperaturemoniteur);
		Intent intent = getIntent();
		ArrayList<String> speedValuesString = graphTemparaturemoniteurValues;
		ArrayList<String> timeValuesString = graphTimeValues;
		Log.i("speedValuesString1",speedValuesString + "");
		Log.i("timeValuesString",timeValuesString + "");
		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		List<PointValue> values = new ArrayList<PointValue>();
		// The maximum starts at 0.0 and the minimum at 100.0. The minimum therefore only moves
		// when a reading is below 100; readings of 120.0 and 130.0 leave the caption showing 100.0
		// as the low end.
		Double maxValueTemperature=0.0 , minValueTemperature=100.0;
		int i=0;
		for (String Day : speedValuesString) {
			values.add(new PointValue(i, (float)Double.parseDouble(speedValuesString.get(i))));

			if(i==0||i==speedValuesString.size()/2||i==speedValuesString.size()/4||i==3*speedValuesString.size()/4||i==speedValuesString.size()-1 ){
				axisValues.add(new AxisValue(i).setLabel(timeValuesString.get(i)));
			}
			maxValueTemperature = maxValueTemperature < Double.parseDouble(speedValuesString.get(i))? Double.parseDouble(speedValuesString.get(i)): maxValueTemperature;
			minValueTemperature = minValueTemperature > Double.parseDouble(speedValuesString.get(i))? Double.parseDouble(speedValuesString.get(i)): minValueTemperature;
			i++;
		}

		// The Double is unboxed for this comparison. It is 0.0 only when the list is empty or
		// every reading was clamped to "0.0".
		if(maxValueTemperature == 0.0) {
			chartTemperaturemoniteur.setVisibility(View.GONE);
			moniteur.setVisibility(View.GONE);
		}else {
			String traduction11 = getResources().getString(R.string.temperaturee);
			moniteur.setVisibility(View.VISIBLE);
			moniteur.setText( traduction11 + " : " + minValueTemperature + " - " + maxValueTemperature + " °C");
			Log.e("maxValue",maxValueTemperature+"");
			Log.e("minValue",minValueTemperature+"");
			Line line = new Line(values);
			line.setColor(Color.parseColor("#AED581")).setCubic(true);

			line.setHasPoints(false);
			line.setFilled(true);
			line.setCubic(true);

			List<Line> lines = new ArrayList<Line>();
			lines.add(line);

			lineData = new LineChartData(lines);
			lineData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
			lineData.setAxisYLeft( new Axis().setHasLines(true).setMaxLabelChars(3)); 
			chartTemperaturemoniteur.setVisibility(View.VISIBLE);
			chartTemperaturemoniteur.setLineChartData(lineData);

			Viewport initialViewport = new Viewport(chartTemperaturemoniteur.getMaximumViewport());
			initialViewport.bottom = 0;
			// Leaves 5 degrees of headroom: a maximum of 21.5 fixes the y axis from 0 to 26.5.
			initialViewport.top = (float) (maxValueTemperature+5);
			chartTemperaturemoniteur.setMaximumViewport(initialViewport);
			chartTemperaturemoniteur.setCurrentViewportWithAnimation(initialViewport);

			chartTemperaturemoniteur.setValueSelectionEnabled(false);
			chartTemperaturemoniteur.setZoomEnabled(false);
			chartTemperaturemoniteur.setViewportCalculationEnabled(false);

		}
	}
	private void drawFuelDiagram(){

		// Plots graphFuelValues, the litres used since the first positive fuelTotal, and shows the
		// largest value in the caption.
		chartFuel =(LineChartView) findViewById(R.id.chartFuel);
		Intent intent = getIntent();
		ArrayList<String> fuelValuesString = graphFuelValues;
		ArrayList<String> timeValuesString = graphTimeValues;
		Log.i("speedValuesString",fuelValuesString + "");
		Log.i("timeValuesString",timeValuesString + "");
		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		List<PointValue> values = new ArrayList<PointValue>();
		int i = 0,  maxValueFuel=0;

		for (String Day : fuelValuesString) {
			values.add(new PointValue(i, Integer.parseInt(fuelValuesString.get(i))));
			if(i==0||i==fuelValuesString.size()/2||i==fuelValuesString.size()/4||i==3*fuelValuesString.size()/4||i==fuelValuesString.size()-1 ){
				axisValues.add(new AxisValue(i).setLabel(timeValuesString.get(i)));
			}
			if(maxValueFuel < Integer.parseInt(fuelValuesString.get(i)))
				maxValueFuel = Integer.parseInt(fuelValuesString.get(i));
			i++;
		}
		// A peak of 0 means no row's fuelTotal rose above the first positive one, so there is
		// nothing to plot.
		if(maxValueFuel == 0) {
			chartFuel.setVisibility(View.GONE);
			consommation.setVisibility(View.GONE);
		}else {
			String traduction11 = getResources().getString(R.string.conso_carb);
			consommation.setVisibility(View.VISIBLE);
			consommation.setText(traduction11 +": "+maxValueFuel+" L");

			Line line = new Line(values);
			line.setColor(Color.parseColor("#AED581")).setCubic(true);

			line.setHasPoints(false);
			line.setFilled(true);
			line.setCubic(true);

			List<Line> lines = new ArrayList<Line>();
			lines.add(line);

			lineData = new LineChartData(lines);
			lineData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
			lineData.setAxisYLeft( new Axis().setHasLines(true).setMaxLabelChars(3)); 
			chartFuel.setVisibility(View.VISIBLE);
			chartFuel.setLineChartData(lineData);

			Viewport initialViewport = new Viewport(chartFuel.getMaximumViewport());
			initialViewport.bottom = 0;
			// For example, a peak of 35 L gives a y axis from 0 to 135.
			initialViewport.top = maxValueFuel+100;
			chartFuel.setMaximumViewport(initialViewport);
			chartFuel.setCurrentViewportWithAnimation(initialViewport);
			chartFuel.setValueSelectionEnabled(false);
			chartFuel.setZoomEnabled(false);
			chartFuel.setViewportCalculationEnabled(false);
		}
	}
	private void drawconsumptionDiagram(){

		// Plots fuel level percent from graphConsumptionValues. The caption shows the lowest level
		// reached, not the highest.
		chartConsumption =(LineChartView) findViewById(R.id.chartConsumption);
		Intent intent = getIntent();
		ArrayList<String> consumptionValuesString = graphConsumptionValues;
		ArrayList<String> timeValuesString = graphTimeValues;
		Log.i("speedValuesString",consumptionValuesString + "");
		Log.i("timeValuesString",timeValuesString + "");
		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		List<PointValue> values = new ArrayList<PointValue>();
		// The minimum starts at 100, the highest percent the fuelLevel*100 conversion normally
		// gives, so any lower reading replaces it.
		int i = 0, maxValueConsumption = 0,minValueConsumption=100;

		for (String Day : consumptionValuesString) {
			values.add(new PointValue(i, Integer.parseInt(consumptionValuesString.get(i))));

			if(i==0||i==consumptionValuesString.size()/2||i==consumptionValuesString.size()/4||i==3*consumptionValuesString.size()/4||i==consumptionValuesString.size()-1 )
				axisValues.add(new AxisValue(i).setLabel(timeValuesString.get(i)));
			

			if(maxValueConsumption < Integer.parseInt(consumptionValuesString.get(i)))
				maxValueConsumption = Integer.parseInt(consumptionValuesString.get(i));
			
			if(minValueConsumption > Integer.parseInt(consumptionValuesString.get(i)))
				minValueConsumption = Integer.parseInt(consumptionValuesString.get(i));
			i++;
		}
		// The chart is hidden only when the peak is 0. A tank that reads 0% at some point still
		// shows, with a caption of 0 %.
		if(maxValueConsumption == 0) {
			chartConsumption.setVisibility(View.GONE);
			niveaucarburant.setVisibility(View.GONE);
		}else {
			String traduction11 = getResources().getString(R.string.niv_carb);
			niveaucarburant.setVisibility(View.VISIBLE);
			niveaucarburant.setText(traduction11 +": "+minValueConsumption+" %");

			Line line = new Line(values);
			line.setColor(Color.parseColor("#AED581")).setCubic(true);

			line.setHasPoints(false);
			line.setFilled(true);
			line.setCubic(true);

			List<Line> lines = new ArrayList<Line>();
			lines.add(line);

			lineData = new LineChartData(lines);
			lineData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
			lineData.setAxisYLeft( new Axis().setHasLines(true).setMaxLabelChars(3)); 
			chartConsumption.setVisibility(View.VISIBLE);
			chartConsumption.setLineChartData(lineData);

			Viewport initialViewport = new Viewport(chartConsumption.getMaximumViewport());
			initialViewport.bottom = 0;
			// Leaves 10 points of headroom: a peak of 80% fixes the y axis from 0 to 90.
			initialViewport.top = maxValueConsumption+10;
			chartConsumption.setMaximumViewport(initialViewport);
			chartConsumption.setCurrentViewportWithAnimation(initialViewport);
			chartConsumption.setValueSelectionEnabled(false);
			chartConsumption.setZoomEnabled(false);
			chartConsumption.setViewportCalculationEnabled(false);
		}
	}
	private void drawconsumptionlitreDiagram(){

		// Plots the litres remaining in the tank and shows the lowest value reached in the
		// caption.
		chartConsumptionlitre =(LineChartView) findViewById(R.id.chartConsumptionlitre);
		Intent intent = getIntent();
		ArrayList<String> consumptionLitreString = graphConsumptionLitresValues;
		ArrayList<String> timeValuesString = graphTimeValues;
		Log.i("speedValuesString",consumptionLitreString + "");
		Log.i("timeValuesString",timeValuesString + "");
		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		List<PointValue> values = new ArrayList<PointValue>();
		// The minimum starts above any reading, so the caption shows the lowest one.
		Double maxValueconsumption=0.0 , minValueconsumption=Double.MAX_VALUE;
		int i=0;
		for (String Day : consumptionLitreString) {
			values.add(new PointValue(i, (float)Double.parseDouble(consumptionLitreString.get(i))));

			if(i==0||i==consumptionLitreString.size()/2||i==consumptionLitreString.size()/4||i==3*consumptionLitreString.size()/4||i==consumptionLitreString.size()-1 ){
				axisValues.add(new AxisValue(i).setLabel(timeValuesString.get(i)));
			}
			maxValueconsumption = maxValueconsumption < Double.parseDouble(consumptionLitreString.get(i))? Double.parseDouble(consumptionLitreString.get(i)): maxValueconsumption;
			minValueconsumption = minValueconsumption > Double.parseDouble(consumptionLitreString.get(i))? Double.parseDouble(consumptionLitreString.get(i)): minValueconsumption;
			i++;
		}

		// Like the other charts, this one is hidden only when the peak is 0.0, as for an empty
		// list.
		if(maxValueconsumption == 0.0) {
			chartConsumptionlitre.setVisibility(View.GONE);
			niveaucarburantlitre.setVisibility(View.GONE);
		}else {
			String traduction11 = getResources().getString(R.string.niv_carb);
			niveaucarburantlitre.setText( traduction11 + ": "  + minValueconsumption + " L");
			
			Line line = new Line(values);
			line.setColor(Color.parseColor("#AED581")).setCubic(true);

			line.setHasPoints(false);
			line.setFilled(true);
			line.setCubic(true);

			List<Line> lines = new ArrayList<Line>();
			lines.add(line);

			lineData = new LineChartData(lines);
			lineData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
			lineData.setAxisYLeft( new Axis().setHasLines(true).setMaxLabelChars(3)); 
			chartConsumptionlitre.setVisibility(View.VISIBLE);
			chartConsumptionlitre.setLineChartData(lineData);

			Viewport initialViewport = new Viewport(chartConsumptionlitre.getMaximumViewport());
			initialViewport.bottom = 0;
			// Leaves 5 litres of headroom above the largest reading: 60.0 L gives a y axis from 0
			// to 65.
			initialViewport.top = (float) (maxValueconsumption+5);
			chartConsumptionlitre.setMaximumViewport(initialViewport);
			chartConsumptionlitre.setCurrentViewportWithAnimation(initialViewport);
			chartConsumptionlitre.setValueSelectionEnabled(false);
			chartConsumptionlitre.setZoomEnabled(false);
			chartConsumptionlitre.setViewportCalculationEnabled(false);

		}
	}
	// Create Options Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.rapports_menu, menu);


		// The rapports_menu items are inflated above, but onOptionsItemSelected handles only the
		// home button.
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Take appropriate action for each action item click
		switch (item.getItemId()) {
		// The action bar up arrow, enabled in onCreate, behaves like the back button.
		case android.R.id.home:

			onBackPressed();
			return true;


		default:
			return super.onOptionsItemSelected(item);
		}


	}
	@Override
	protected void onDestroy() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Fetches and parses the archive in the background and then triggers all drawing. Its result
	 * is always null; the data passes through the activity's graph list fields instead.
	 */
	class Fueldetails extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			pDialog = new ProgressDialog(FuelSummaryReportDetail.this);
			String traductionLoading = getResources().getString(R.string.chargement);
			pDialog.setMessage(traductionLoading);

			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Getting archive JSON
		 * */
		@SuppressWarnings("unused")
		protected String doInBackground(String... args) {
			String server = session.getServerName().get("server");
			HashMap<String, String> user = session.getUserDetails();

			// Refreshes accountID from the session so the request uses the logged-in account
			// rather than the intent extra.
			if(session.isLoggedIn()){
				accountID = user.get("accountID");

			}
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// These four parameters are sent with the GET request; a null value from a missing
			// intent extra is passed through as is.
			params.add(new BasicNameValuePair("dateDebut", dateDebut));
			params.add(new BasicNameValuePair("dateFin", dateFin));
			params.add(new BasicNameValuePair("CID", cid));
			params.add(new BasicNameValuePair("accountID", accountID));
			Log.e("dateDebut"," " +  dateDebut );
			Log.e("dateFin"," " +  dateFin );
			

			JSONObject json = new JSONObject();

			// The host is built from serverType, which comes from the session's "server" entry
			// read in onCreate.
			json = jParser.makeHttpRequest("https://"+serverType+"-app.fleettrack.example/mobileapi/get_archive_consommation.php", "GET", params);
			JSONObject jsonarchive ;
			JSONArray archive = null ;
			try {
				// Only a success value of 1 is parsed. Any other value is just logged, and the
				// lists keep their empty onCreate state.
				int success =json.getInt(TAG_SUCCESS);

				if(success == 1){
					archive = json.getJSONArray(TAG_ARCHIVE);
					if(archive != null) {
						if (archive.length() > 0) {

							// Takes the first positive fuelTotal, scanning forward, as the
							// baseline; it stays 0 if none is positive.
							int PremiereValeurConsommation = 0;
							for (int i = 0; i < archive.length(); ++i) {
								jsonarchive = archive.getJSONObject(i);

								if(jsonarchive.getInt("fuelTotal")>0){
									PremiereValeurConsommation = jsonarchive.getInt("fuelTotal");
									break;
								}
							}
							int dernierValeurConsommation = 0;
							// The backward scans stop before index 0, so the first row is never
							// examined and the result stays 0 when only row 0 is positive.
							for (int i = (archive.length()-1); i > 0; --i) {
								jsonarchive = archive.getJSONObject(i);
								if(jsonarchive.getInt("fuelTotal")>0) {
									dernierValeurConsommation = jsonarchive.getInt("fuelTotal");
									break;
								}
							}

							int dernierValeurTankFuelLevel = 0;
							for (int i = (archive.length()-1); i > 0; --i) {
								jsonarchive = archive.getJSONObject(i);
								// fuelLevel is scaled by 100 and truncated to a whole percent:
								// 0.456 becomes 45.
								if(Double.valueOf(jsonarchive.getDouble("fuelLevel")*100).intValue() > 0){
									dernierValeurTankFuelLevel = Double.valueOf(jsonarchive.getDouble("fuelLevel")*100).intValue();
									break;
								}
							}
							double dernierValeurTankFuelLitre = 0;
							for (int i = (archive.length()-1); i > 0; --i) {
								jsonarchive = archive.getJSONObject(i);
								if(jsonarchive.getDouble("fuelRemain")>0){
									dernierValeurTankFuelLitre = jsonarchive.getDouble("fuelRemain");
									break;
								}
							}
							// The first and last rows give the odometer readings for the distance
							// covered.
							JSONObject jsonarchivretour = archive.getJSONObject(0);
							JSONObject jsonarchivdernier = archive.getJSONObject(archive.length() -1);
							int variationConsom = 0;
							// The fuel difference is taken only when both totals are positive: a
							// first value of 1200 and a last of 1260 give 60.
							if(dernierValeurConsommation > 0 && PremiereValeurConsommation > 0) {
								variationConsom = dernierValeurConsommation - PremiereValeurConsommation;
							} 
							double  kmTotal = 0;

							// Positivity is checked on the truncated int values, but the distance
							// uses the full decimal values.
							if(jsonarchivdernier.getInt("odometerKM") > 0 && jsonarchivretour.getInt("odometerKM") > 0) {
								kmTotal = jsonarchivdernier.getDouble("odometerKM") - jsonarchivretour.getDouble("odometerKM");
							}
							// Litres per 100 km: 60 L over 400 km gives 60*100/400 = 15.0. A zero
							// distance gives 0 instead of dividing.
							double consom = variationConsom*100;
							double averageConsom =0;
							if(kmTotal == 0)
								averageConsom = 0 ;
							else
								averageConsom=(consom/kmTotal) ;
							
							// String.format uses the default locale here, so the decimal separator
							// may be a comma.
							String kmTotall = String.format("%.1f", kmTotal);
							String averageConsomm = String.format("%.1f", averageConsom);

							// New lists replace the ones from onCreate. The draw methods read the
							// fields only in onPostExecute, after this step has finished.
							graphTimeValues = new ArrayList<String>();
							graphSpeedValues = new ArrayList<String>();
							graphTemparatureValues = new ArrayList<String>();
							graphTemparaturemoniteurValues = new ArrayList<String>();
							graphRotationValues = new ArrayList<String>();
							graphConsumptionValues = new ArrayList<String>();
							graphConsumptionLitresValues = new ArrayList<String>();
							graphFuelValues = new ArrayList<String>(); 
							String time = ""; 
							for (int i = 0; i < archive.length(); ++i) {

								JSONObject c = archive.getJSONObject(i);

								String dateee = c.getString("date");
								// On a ParseException the date keeps its initial value of the
								// current time, so that row's label shows the time of parsing.
								SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
								Date date = new Date();
								try {
									date = d.parse(dateee);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								// Only the hour and minute go on the axis, so rows on different
								// days can share a label.
								SimpleDateFormat s = new SimpleDateFormat("HH:mm", Locale.getDefault());
								String  heur = s.format(date);
								time = heur ;
								int speed = c.getInt("speedKPH");
								int rotation = c.getInt("engineRpm");
								int temperature = c.getInt("coolantTemp");
								Double temperaturemoniteur = c.getDouble("thermoAverage0");
								// fuelLevel is converted to a whole percent in the same way as the
								// last-level scan above.
								int niveauconsommation = Double.valueOf(c.getDouble("fuelLevel") * 100).intValue();
								Double litreconsommation =  c.getDouble("fuelRemain");
								int carburant = 0;

								// Row 0 always plots 0. Later rows plot fuelTotal minus the
								// baseline when positive: a baseline of 1200 and a row value of
								// 1235 give 35 L.
								if( i > 0)
									if(c.getInt("fuelTotal") - PremiereValeurConsommation > 0 )
										carburant = c.getInt("fuelTotal") - PremiereValeurConsommation; 

								// Every JSON read for the row happens before these adds, so a
								// JSONException in a row stops the loop before any list grows. All
								// lists therefore stay the same length as graphTimeValues.
								graphTimeValues.add(time);
								// Negative readings are stored as zero, which is what lets the
								// draw methods treat a zero peak as "nothing to show".
								graphSpeedValues.add(speed >= 0? ""+speed : "0");
								graphTemparatureValues.add(temperature >= 0? ""+temperature : "0");
								// A Double is written with its decimal text, such as "21.5", which
								// is why its draw method parses with parseDouble.
								graphTemparaturemoniteurValues.add(temperaturemoniteur >= 0? ""+temperaturemoniteur : "0.0");
								graphRotationValues.add(rotation >= 0? ""+rotation : "0");
								graphConsumptionValues.add(niveauconsommation >= 0 ? ""+niveauconsommation : "0");
								graphConsumptionLitresValues.add(litreconsommation >= 0 ? ""+litreconsommation : "0");
								graphFuelValues.add(carburant >= 0 ? ""+carburant : "0");
							}
							// The map holds the same list objects as the fields, not copies.
							HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
							map.put("time", graphTimeValues);
							map.put("speed", graphSpeedValues);
							map.put("rotation", graphRotationValues);
							map.put("consumption", graphConsumptionValues);
							map.put("fuelRemain", graphConsumptionLitresValues);
							map.put("temperature", graphTemparatureValues);
							map.put("temperaturemoniteur", graphTemparaturemoniteurValues);
							map.put("fuel", graphFuelValues);
							dataGraph.add(map); 
							Log.i("dataGraph",dataGraph + "");
							Log.i("graphTimeValues",graphTimeValues + "");
							Log.i("graphTemparatureValues",graphTemparatureValues + "");
							Log.i("graphTemparaturemoniteurValues",graphTemparaturemoniteurValues + "");
						}
					}
				}else{
					Log.e("message","rien");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The null result is ignored by onPostExecute.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable at
			// once.
			pDialog.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {
					// Each draw method sets its own chart, but they all overwrite the shared
					// lineData, so the order only decides which chart's data it holds last.
					drawSpeedDiagram();
					drawRotationDiagram();
					
					drawTemperatureDiagram();
					drawTemperatureMoniteurDiagram();
				
					drawFuelDiagram();
					drawconsumptionDiagram();
					drawconsumptionlitreDiagram();

				}
			});

		}

	}
}
