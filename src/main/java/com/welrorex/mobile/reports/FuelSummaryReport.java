/*
 * Shows, for every vehicle of the logged-in account, fuel used, distance and an average over one
 * day, and opens four time charts (speed, engine rotation, fuel, engine temperature) for a tapped
 * vehicle. onCreate reads the account and user from the session and starts LoadAllCars. That task
 * fetches the vehicle list over HTTP, fills carsList with placeholder rows, binds them to a
 * FuelSummaryAdapter, then hands carsList, the adapter, dataGraph, the three total TextViews and
 * the day bounds to FuelSummaryDownloaderTask. Picking a day in the date dialog replaces carsList
 * and dataGraph and runs the same chain again. A list tap makes ShowGraphTask build series from
 * the matching dataGraph entry off the UI thread and attach chart views afterwards, while four
 * buttons switch which chart container is visible.
 */
package com.welrorex.mobile.reports;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrorex.mobile.FuelSummaryDownloaderTask;
import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;
import com.welrorex.mobile.adapter.FuelSummaryAdapter;
import com.welrorex.mobile.json.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe de rapport de Consommation en Carburant des véhicules de la
 * flotte
 */
public class FuelSummaryReport extends AppCompatActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	// parser json
	JSONParser jParser = new JSONParser();

	/**
	 * JSON keys; in this class only TAG_SUCCESS, TAG_CARS, TAG_CID and TAG_NAME are read from
	 * responses, and TAG_CID and TAG_NAME also key each row map in carsList.
	 */
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_CARS = "cars";
	public static final String TAG_NAME = "name";
	public static final String TAG_CID = "cid";
	public static final String TAG_CONSOMNORMAL = "normal";
	public static final String TAG_SIMPHONENUMBER = "simPhoneNumber";
	public static final String TAG_LATITUDE = "latitude";
	public static final String TAG_LONGITUDE = "longitude";
	public static final String TAG_STATU = "statusCode";
	public static final String TAG_SPEEDKPH = "speedKPH";
	public static final String TAG_ODOMETERKM = "odometerKM";
	/**
	 * Key of the intent extra holding the account id; the session value replaces it when the user
	 * is logged in.
	 */
	private static final String TAG_ACCOUNTID = "accountID";

	// les vehicules
	JSONArray cars = null;

	// liste des vehicules
	ArrayList<HashMap<String, String>> carsList;

	/**
	 * Wires the views and listeners and starts the first vehicle load; dateDebut and dateFin are
	 * still null at that point, so the first FuelSummaryDownloaderTask receives null day bounds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fuel_summary_report);

		// activer l'icon de retour à la page d'acceuil
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// données transmises par l'écran appelant
		Intent caller = getIntent();

		// id de compte de l'utilisateur connecte
		accountID = caller.getStringExtra(TAG_ACCOUNTID);

		// Session class instance
		session = new SessionManager(getApplicationContext());

		// fermeture de l'écran si l'utilisateur n'est pas connecté
		if (session.checkLogin()) {
			finish();
			return;
		}

		// recuperation de la session de l'utilisaeur
		HashMap<String, String> info = session.getUserDetails();
		// Session values take precedence over the intent extra; when not logged in, accountID
		// keeps the extra while userID and serverType stay null.
		if (session.isLoggedIn()) {
			accountID = info.get("accountID");
			userID = info.get("userID");
			serverType = info.get("server");

		}
		// liste des vehicules
		listFuelSummary = (ListView) findViewById(R.id.listFuelSummary);
		listFuelSummary.setDivider(null);

		// Both lists must exist before LoadAllCars runs, because its background step appends to
		// carsList and its onPostExecute hands dataGraph to FuelSummaryDownloaderTask.
		carsList = new ArrayList<HashMap<String, String>>();
		dataGraph = new ArrayList<HashMap<String, ArrayList<GraphValue>>>();

		// chargement de la liste des vehicules
		new LoadAllCars().execute();

		labeltotal = (TextView) findViewById(R.id.labeltotal);
		labelcarburant = (TextView) findViewById(R.id.labelcarburant);
		txtcarburant = (TextView) findViewById(R.id.txtcarburant);
		labeldistance = (TextView) findViewById(R.id.labeldistance);
		txtdistance = (TextView) findViewById(R.id.txtdistance);
		labelmoyenne = (TextView) findViewById(R.id.labelmoyenne);
		txtmoyenne = (TextView) findViewById(R.id.txtmoyenne);

		// One typeface loaded from assets is shared by the total labels, the graph buttons and the
		// chart text set in ShowGraphTask.
		font = Typeface.createFromAsset(getAssets(), "robotorhin.ttf");
		labeltotal.setTypeface(font);
		labelcarburant.setTypeface(font);
		txtcarburant.setTypeface(font);
		labeldistance.setTypeface(font);
		txtdistance.setTypeface(font);
		labelmoyenne.setTypeface(font);
		txtmoyenne.setTypeface(font);

		// Until a day is picked the title shows today in zero-padded dd-MM-yyyy form, e.g. day 5
		// of the third month gives "05-03-" followed by the year.
		Calendar start = Calendar.getInstance();
        String FROM_FORMAT = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(FROM_FORMAT, Locale.getDefault());
		String dateTextto = sdf.format(start.getTime());

		labeltotal.setText("Total("+ dateTextto +")");

		// Graph panel views; layoutGraph holds the four chart containers, and only one of them is
		// visible at a time.
		imageClose = (ImageView) findViewById(R.id.imageClose);
		layoutGraph = (RelativeLayout) findViewById(R.id.layoutGraph);
		buttonGraph1 = (Button) findViewById(R.id.buttonGraph1);
		buttonGraph2 = (Button) findViewById(R.id.buttonGraph2);
		buttonGraph3 = (Button) findViewById(R.id.buttonGraph3);
		buttonGraph4 = (Button) findViewById(R.id.buttonGraph4);
		progressBarGraph = (ProgressBar) findViewById(R.id.progressBarGraph);
		layoutChart1 = (LinearLayout) findViewById(R.id.chart1);
		layoutChart2 = (LinearLayout) findViewById(R.id.chart2);
		layoutChart3 = (LinearLayout) findViewById(R.id.chart3);
		layoutChart4 = (LinearLayout) findViewById(R.id.chart4);

		buttonGraph1.setTypeface(font);
		buttonGraph2.setTypeface(font);
		buttonGraph3.setTypeface(font);
		buttonGraph4.setTypeface(font);

		buttonGraph1.setOnClickListener(this);
		buttonGraph2.setOnClickListener(this);
		buttonGraph3.setOnClickListener(this);
		buttonGraph4.setOnClickListener(this);

		// Closing slides the panel down by its own height while fading it, hides it and resets the
		// tabs so the next opening starts on the speed chart; onItemClick animates translationY
		// back to 0.
		imageClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				layoutGraph.animate()
						.translationY(layoutGraph.getHeight()).alpha(0.0f);
				layoutGraph.setVisibility(View.GONE);
				reInitButtons();
				selectedButton(buttonGraph1);
				layoutChart1.setVisibility(View.VISIBLE);
				layoutChart2.setVisibility(View.GONE);
				layoutChart3.setVisibility(View.GONE);
				layoutChart4.setVisibility(View.GONE);
			}
		});

		// Row taps go to onItemClick, which opens the graph panel for that row's position.
		listFuelSummary.setOnItemClickListener(FuelSummaryReport.this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// récuperation du menu contextuel action/date
		getMenuInflater().inflate(R.menu.rapport_menu_consommation, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:

			// Home returns to Reports; FLAG_ACTIVITY_CLEAR_TOP clears the activities above an
			// existing Reports instance in the task instead of stacking another one.
			Intent intent = new Intent(FuelSummaryReport.this, Reports.class);
			// désactivation des views restantes
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			return true;

		// The date action opens the single-day picker, whose OK button reloads the whole report.
		case R.id.action_date_consommation:
			showDatePicker();
			return true;

		default:

			return super.onOptionsItemSelected(item);

		}
	}

	/**
	 * Last day chosen in the picker; startMonth is stored one-based, after the increment in the OK
	 * handler.
	 */
	private int startYear;
	private int startMonth;
	private int startDay;

	/**
	 * Builds a dialog around a layout holding one DatePicker; nothing changes until OK is pressed,
	 * and then the report is reloaded for that whole day.
	 */
	public void showDatePicker() {

		// récuperer le layout du datepicker
		LayoutInflater inflater = (LayoutInflater) getLayoutInflater();
		// Inflated without a parent because the AlertDialog takes the view through setView.
		final View viewDate = inflater.inflate(
				R.layout.custom_date_picker_consommation, null);

		// datepicker for the start date.
		final DatePicker dpStartDate = (DatePicker) viewDate.findViewById(R.id.dpStartDate);

		// création du dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(
				FuelSummaryReport.this);

       
		builder.setView(viewDate);

		builder.setTitle(getResources().getString(R.string.select_date));

		// ajout du bouton ok
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			// OK stores the pick, rebuilds both day bounds and the title, and reruns the full
			// load.
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// construction de la date début

				startYear = dpStartDate.getYear();

				// DatePicker months are zero-based, so the increment makes them 1 to 12: a pick in
				// the third month gives getMonth() 2 and startMonth 3.
				startMonth = dpStartDate.getMonth();

				++startMonth;

				startDay = dpStartDate.getDayOfMonth();

                // Day and month are not zero-padded, unlike the title built in onCreate: day 5 of
                // month 3 gives "5-3-" + year + " 00:00:00", and dateFin is the same day at
                // 23:59:59, so the range spans the whole chosen day.
                dateDebut = startDay + "-" + startMonth + "-" + startYear + " 00:00:00";

                dateFin = startDay + "-" + startMonth + "-" + startYear + " 23:59:59";

						labeltotal.setText("Total(" + startDay + "-"
								+ startMonth + "-" + startYear + ")");
						// Placeholder totals, shown until the totals are written again.
						txtcarburant.setText("...");
						txtdistance.setText("...");
						txtmoyenne.setText("...");

						// réinitialisation des arrays
						fuelSummaryAdapter = null;
						// New list objects instead of clearing: the previous adapter and
						// downloader task keep the old ones, and LoadAllCars appends to whatever
						// carsList refers to when it runs, so this reset must come before
						// execute() or new vehicles would follow the old rows.
						carsList = new ArrayList<HashMap<String, String>>();
						dataGraph = new ArrayList<HashMap<String, ArrayList<GraphValue>>>();

						// Chargement des données
						new LoadAllCars().execute();

			}

		});

		// création du dialog et affichage
		AlertDialog dialogDate = builder.create();

		dialogDate.show();

	}

	@Override
	protected void onDestroy() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 *  Background Async Task to Load all vehicules by making HTTP Request
	 * */
	class LoadAllCars extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A non-cancelable dialog covers the screen during the request; pDialog is a field
			// replaced on every run and dismissed in onPostExecute.
			pDialog = new ProgressDialog(FuelSummaryReport.this);

			String msgChargement = getResources().getString(R.string.chargement);

			pDialog.setMessage(msgChargement);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting All vehicules from url
		 * */
		@Override
		protected String doInBackground(String... args) {

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Only the account and user ids are sent, so this request does not depend on the
			// chosen day; the day bounds reach FuelSummaryDownloaderTask instead.
			params.add(new BasicNameValuePair("accountID", accountID));
			params.add(new BasicNameValuePair("userID", userID));

			session.getServerName();

			// getting JSON string from URL
			JSONObject json = new JSONObject();
			// The host is built from serverType, read from the session in onCreate.
			String url="https://"+serverType+"-app.fleettrack.example/trackingMobile/";
			json = jParser.makeHttpRequest(url+"get_all_cars_rvg2.php",
					"GET", params);

			try {
				// A null response, a success value other than 1 or a JSONException only logs and
				// leaves carsList as it was, which after a reset is empty; rows added before a
				// JSONException remain in the list.
				if (json != null) {
					// Checking for SUCCESS TAG
					int success = json.getInt(TAG_SUCCESS);

					if (success == 1) {
						// vehicules found
						// Getting Array of cars
						cars = json.getJSONArray(TAG_CARS);

						// looping through All cars
						for (int i = 0; i < cars.length(); i++) {
							// getJSONObject and getString throw JSONException when an element or
							// key is missing, which ends the loop early.
							JSONObject c = cars.getJSONObject(i);

							// Storing each json item in variable
							String cid = c.getString(TAG_CID);
							String name = c.getString(TAG_NAME);

							// creating new HashMap
							HashMap<String, String> map = new HashMap<String, String>();

							// adding each child node to HashMap key => value
							map.put(TAG_CID, cid);
							map.put(TAG_NAME, name);
							// The four metric entries start as "..." so each row shows
							// placeholders; this class never writes them again.
							map.put("carburantL", "...");
							map.put("distancekm", "...");
							map.put("moyenLKM", "...");
							map.put("fuelLevel", "...");

							// adding HashList to ArrayList
							carsList.add(map);
						}

					} else {
						// impossible de récuperer les véhicules
						Log.i("Message :", "rien");

					}
				}

			} catch (JSONException e) {
				Log.i("Message :", "rien");

			}

			// The result is unused; onPostExecute works from the shared fields instead.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog after
		 * getting all vehicules
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all cars
			pDialog.dismiss();
			// updating UI from Background Thread
			FuelSummaryReport.this.runOnUiThread(new Runnable() {
				// The downloader starts only once carsList is complete and bound, receiving the
				// same adapter instance shown in the list together with dataGraph and the day
				// bounds current at this moment.
				public void run() {

					// Updating parsed JSON data into ListView

					fuelSummaryAdapter = new FuelSummaryAdapter(
							FuelSummaryReport.this, carsList,
							getApplicationContext());
					listFuelSummary.setAdapter(fuelSummaryAdapter);

					// chargement de la consommation en carburant et la distance
					// parcourue
					new FuelSummaryDownloaderTask(FuelSummaryReport.this,
							carsList, fuelSummaryAdapter, dataGraph,
							txtcarburant, txtdistance,
							txtmoyenne, dateDebut, dateFin)
							.execute();

				}
			});

		}

	}

	/**
	 * Created anew by each LoadAllCars run.
	 */
	private ProgressDialog pDialog;
	Typeface font;
	SessionManager session;
	String accountID;
	String userID;
	String serverType;
	/**
	 * Points of the tapped vehicle, one list per metric, set in ShowGraphTask.doInBackground from
	 * its dataGraph entry.
	 */
	private ArrayList<GraphValue> graphSpeedValues;
	private ArrayList<GraphValue> graphRotationValues;
	private ArrayList<GraphValue> graphTemparatureValues;
	private ArrayList<GraphValue> graphFuelValues;
	/**
	 * One map per list position with the keys "speed", "rotation", "temperature" and "fuel"; this
	 * class only reads it by position, in onItemClick and ShowGraphTask.
	 */
	private ArrayList<HashMap<String, ArrayList<GraphValue>>> dataGraph;
	/**
	 * Null until LoadAllCars finishes; the date dialog drops it before reloading.
	 */
	FuelSummaryAdapter fuelSummaryAdapter;

	TextView labeltotal;
	TextView labelcarburant;
	TextView txtcarburant;
	TextView labeldistance;
	TextView txtdistance;
	TextView labelmoyenne;
	TextView txtmoyenne;
	ImageView imageClose;
	ListView listFuelSummary;
	RelativeLayout layoutGraph;
	Button buttonGraph1;
	Button buttonGraph2;
	Button buttonGraph3;
	Button buttonGraph4;
	ProgressBar progressBarGraph;
	LinearLayout layoutChart1;
	LinearLayout layoutChart2;
	LinearLayout layoutChart3;
	LinearLayout layoutChart4;

	/**
	 * Day bounds as built in showDatePicker, day-month-year followed by a time; null until a day
	 * is picked.
	 */
	String dateDebut = null;

	String dateFin = null;

	// -----------achartengine-------------------

	private GraphicalView mChartViewSpeed;
	private ShowGraphTask graphTask;
	/**
	 * Chart views; onItemClick sets them to null before each ShowGraphTask, so a new view is
	 * created and added to the emptied container on every tap.
	 */
	private GraphicalView mChartViewRotation;
	private GraphicalView mChartViewTemperature;
	private GraphicalView mChartViewFuel;

	// renderer
	XYMultipleSeriesRenderer mRendererSpeed;
	/**
	 * Renderers are rebuilt on every tap so settings and series renderers from the previous
	 * vehicle do not pile up.
	 */
	XYMultipleSeriesRenderer mRendererRotation;
	XYMultipleSeriesRenderer mRendererTemperature;
	XYMultipleSeriesRenderer mRendererFuel;

	/**
	 * Opens the panel only when dataGraph already holds an entry at the tapped position; a tap on
	 * a row without an entry does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (dataGraph.size() > position) {
			// renderer
			mRendererSpeed = new XYMultipleSeriesRenderer();
			mRendererRotation = new XYMultipleSeriesRenderer();
			mRendererTemperature = new XYMultipleSeriesRenderer();
			mRendererFuel = new XYMultipleSeriesRenderer();

			// view
			mChartViewSpeed = null;
			mChartViewRotation = null;
			mChartViewTemperature = null;
			mChartViewFuel = null;

			// Old chart views are removed so the views added by ShowGraphTask become the only
			// children of each container.
			if (layoutChart1.getChildCount() > 0) {
				layoutChart1.removeAllViews();
			}
			if (layoutChart2.getChildCount() > 0) {
				layoutChart2.removeAllViews();
			}
			if (layoutChart3.getChildCount() > 0) {
				layoutChart3.removeAllViews();
			}
			if (layoutChart4.getChildCount() > 0) {
				layoutChart4.removeAllViews();
			}

			// Made visible at alpha 0 and faded in over 300 ms while translationY returns to 0,
			// undoing the offset left by the close button.
			layoutGraph.setVisibility(View.VISIBLE);
			layoutGraph.setAlpha(0.0f);
			layoutGraph.animate().setDuration(300).translationY(0)
					.alpha(1.0f);

			// gerenation graph
			if (graphTask != null) {
				graphTask.cancel(false);
			}
			graphTask = new ShowGraphTask();
			graphTask.execute(position);
		}

	}

	/**
	 * Builds four TimeSeries from one dataGraph entry on a worker thread, then configures
	 * renderers and attaches the charts on the UI thread; the series are instance fields, so every
	 * execution starts with empty series.
	 */
	private class ShowGraphTask extends AsyncTask<Integer, Void, Void> {

		TimeSeries seriesSpeed = new TimeSeries("Diagramme Vitesse");
		TimeSeries seriesRotation = new TimeSeries("Diagramme Rotation Moteur");
		TimeSeries seriesTemperature = new TimeSeries(
				"Diagramme Temperature Moteur");
		TimeSeries seriesFuel = new TimeSeries("Diagramme Consommation Carburant");

		@Override
		protected void onPreExecute() {

			// The spinner stays visible until onPostExecute has attached all four charts.
			progressBarGraph.setVisibility(View.VISIBLE);

		}

		/**
		 * params[0] is the list position; the entry must hold all four keys with non-null lists,
		 * since each loop calls size() on them.
		 */
		@Override
		protected Void doInBackground(Integer... params) {

			// récuperation des valeurs du hashmap
			HashMap<String, ArrayList<GraphValue>> tempHash = dataGraph.get(params[0]);

			// recuperation des listes
			graphSpeedValues = (ArrayList<GraphValue>) tempHash.get("speed");
			graphRotationValues = (ArrayList<GraphValue>) tempHash
					.get("rotation");
			graphTemparatureValues = (ArrayList<GraphValue>) tempHash
					.get("temperature");
			graphFuelValues = (ArrayList<GraphValue>) tempHash.get("fuel");
			// construction de grphe vitesse
			for (int i = 0; i < graphSpeedValues.size(); i++) {
				// Each point pairs getTimeValue() as x with getLevelValue() as y, added in list
				// order.
				seriesSpeed.add(graphSpeedValues.get(i).getTimeValue(),
						graphSpeedValues.get(i).getLevelValue());
			}
			// construction de grphe Rotation
			for (int i = 0; i < graphRotationValues.size(); i++) {
				seriesRotation.add(graphRotationValues.get(i).getTimeValue(),
						graphRotationValues.get(i).getLevelValue());
			}
			// construction de grphe temperature
			for (int i = 0; i < graphTemparatureValues.size(); i++) {
				seriesTemperature.add(graphTemparatureValues.get(i)
						.getTimeValue(), graphTemparatureValues.get(i)
						.getLevelValue());
			}
			// construction de grphe fuel
			for (int i = 0; i < graphFuelValues.size(); i++) {
				seriesFuel.add(graphFuelValues.get(i).getTimeValue(),
						graphFuelValues.get(i).getLevelValue());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Font size
			float fontSize01 = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, 10,
					FuelSummaryReport.this.getResources()
							.getDisplayMetrics());
			// applyDimension converts sp to pixels with the display's scaled density; at a scaled
			// density of 2, 25 sp gives 50 px, and the int cast drops any fraction.
			int fontSize02 = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, 25,
					FuelSummaryReport.this.getResources()
							.getDisplayMetrics());
			float fontSize03 = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, 3,
					FuelSummaryReport.this.getResources()
							.getDisplayMetrics());
			int fontSize04 = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, 18,
					FuelSummaryReport.this.getResources()
							.getDisplayMetrics());
			
			// Creating a dataset to hold each series
			XYMultipleSeriesDataset datasetSpeed = new XYMultipleSeriesDataset();
			// Adding Speed Series to the dataset
			datasetSpeed.addSeries(seriesSpeed);
			// Creating a dataset to hold each series
			XYMultipleSeriesDataset datasetRotation = new XYMultipleSeriesDataset();
			// Adding Rotation Series to the dataset
			datasetRotation.addSeries(seriesRotation);
			// Creating a dataset to hold each series
			XYMultipleSeriesDataset datasetTemperature = new XYMultipleSeriesDataset();
			// Adding Temperature Series to the dataset
			datasetTemperature.addSeries(seriesTemperature);
			// Creating a dataset to hold each series
			XYMultipleSeriesDataset datasetFuel = new XYMultipleSeriesDataset();
			// Adding Fuel Series to the dataset
			datasetFuel.addSeries(seriesFuel);

			// Creating XYSeriesRenderer to customize each series
			XYSeriesRenderer rendererSpeed = new XYSeriesRenderer();

			XYSeriesRenderer rendererRotation = new XYSeriesRenderer();

			XYSeriesRenderer rendererTemperature = new XYSeriesRenderer();

			XYSeriesRenderer rendererFuel = new XYSeriesRenderer();

			// achartengine margins are ordered top, left, bottom, right, so every chart gets the
			// 25 sp margin on three sides and none on the right.
			int[] marginsGraph = new int[] { fontSize02, fontSize02,
					fontSize02, 0 };

			// Graphique Speed Chart
			mRendererSpeed.setApplyBackgroundColor(true);
			mRendererSpeed.setMarginsColor(Color.rgb(255, 255, 255));
			mRendererSpeed.setAxesColor(Color.rgb(40, 70, 200));
			mRendererSpeed.setYLabelsColor(0, Color.rgb(40, 70, 200));
			mRendererSpeed.setXLabelsColor(Color.rgb(40, 70, 200));
			mRendererSpeed.setYLabelsAlign(Paint.Align.RIGHT);
			mRendererSpeed.setTextTypeface(font);
			mRendererSpeed.setBackgroundColor(Color.TRANSPARENT);
			mRendererSpeed.setYAxisMin(0);
			mRendererSpeed.setLabelsColor(Color.DKGRAY);
			mRendererSpeed.setMargins(marginsGraph);
			mRendererSpeed.setZoomButtonsVisible(true);
			mRendererSpeed.setYTitle("[km/h]");
			mRendererSpeed.setAxisTitleTextSize(fontSize01); // taille des titres des axes
			mRendererSpeed.setXTitle("Temps");

			mRendererSpeed.setChartTitle("Diagramme Vitesse");
			mRendererSpeed.setChartTitleTextSize(fontSize04);
			mRendererSpeed.setLabelsTextSize(fontSize01); // taille des labels
			mRendererSpeed.setLegendTextSize(fontSize01);
			mRendererSpeed.setPointSize(fontSize03);
			mRendererSpeed.addSeriesRenderer(rendererSpeed);

			rendererSpeed.setColor(Color.rgb(245, 19, 19));
			rendererSpeed.setFillPoints(true);
			rendererSpeed.setLineWidth(fontSize03);
			rendererSpeed.setDisplayBoundingPoints(true);

			// Creating a Line Chart
			if (mChartViewSpeed == null) {

				// getTimeChartView formats x labels with the SimpleDateFormat pattern "h:mm a", a
				// 12-hour clock with an AM/PM marker.
				mChartViewSpeed = ChartFactory.getTimeChartView(
						FuelSummaryReport.this, datasetSpeed, mRendererSpeed,
						"h:mm a");
				// Speed fills layoutChart1, the container shown by buttonGraph1.
				layoutChart1.addView(mChartViewSpeed, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			} else {
				mChartViewSpeed.repaint();
			}

			// Graphique Rotation Chart
			mRendererRotation.setApplyBackgroundColor(true);
			mRendererRotation.setMarginsColor(Color.rgb(255, 255, 255));
			mRendererRotation.setAxesColor(Color.rgb(40, 70, 200));
			mRendererRotation.setYLabelsColor(0, Color.rgb(40, 70, 200)); // couleur
																		  // des
																		  // labels
																		  // de
																		  // l'ordonnée
			mRendererRotation.setXLabelsColor(Color.rgb(40, 70, 200));
			mRendererRotation.setYLabelsAlign(Paint.Align.RIGHT);
			mRendererRotation.setTextTypeface(font);
			mRendererRotation.setBackgroundColor(Color.TRANSPARENT);
			mRendererRotation.setYAxisMin(0);
			mRendererRotation.setLabelsColor(Color.DKGRAY);
			mRendererRotation.setMargins(marginsGraph);
			mRendererRotation.setZoomButtonsVisible(true);
			mRendererRotation.setYTitle("[rot/min]");
			mRendererRotation.setAxisTitleTextSize(fontSize01);
			mRendererRotation.setXTitle("Temps");

			mRendererRotation.setChartTitle("Diagramme Rotation Moteur");
			mRendererRotation.setChartTitleTextSize(fontSize04);
			mRendererRotation.setLabelsTextSize(fontSize01);
			mRendererRotation.setLegendTextSize(fontSize01);
			mRendererRotation.setPointSize(fontSize03);
			mRendererRotation.addSeriesRenderer(rendererRotation);

			rendererRotation.setColor(Color.rgb(156, 61, 245));
			rendererRotation.setFillPoints(true);
			rendererRotation.setLineWidth(fontSize03);
			rendererRotation.setDisplayBoundingPoints(true);

			if (mChartViewRotation == null) {
				mChartViewRotation = ChartFactory.getTimeChartView(
						FuelSummaryReport.this, datasetRotation,
						mRendererRotation, "h:mm a");
				// Rotation fills layoutChart2, the container shown by buttonGraph2.
				layoutChart2.addView(mChartViewRotation, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			} else {
				mChartViewRotation.repaint();
			}

			// Graphique Fuel Chart
			mRendererFuel.setApplyBackgroundColor(true);
			mRendererFuel.setMarginsColor(Color.rgb(255, 255, 255));
			mRendererFuel.setAxesColor(Color.rgb(40, 70, 200));
			mRendererFuel.setYLabelsColor(0, Color.rgb(40, 70, 200));
			mRendererFuel.setXLabelsColor(Color.rgb(40, 70, 200));
			mRendererFuel.setYLabelsAlign(Paint.Align.RIGHT);
			mRendererFuel.setTextTypeface(font);
			mRendererFuel.setBackgroundColor(Color.TRANSPARENT);
			mRendererFuel.setYAxisMin(0);
			mRendererFuel.setLabelsColor(Color.DKGRAY);
			mRendererFuel.setMargins(marginsGraph);
			mRendererFuel.setZoomButtonsVisible(true);
			mRendererFuel.setYTitle("[L]");
			mRendererFuel.setAxisTitleTextSize(fontSize01); // taille des titres des axes
			mRendererFuel.setXTitle("Temps");

			mRendererFuel.setChartTitle("Diagramme Consommation Carburant");
			mRendererFuel.setChartTitleTextSize(fontSize04);
			mRendererFuel.setLabelsTextSize(fontSize01); // taille des labels
			mRendererFuel.setLegendTextSize(fontSize01);
			// Fixed 5 px point size, while speed and rotation use the sp-scaled fontSize03.
			mRendererFuel.setPointSize(5f);
			mRendererFuel.addSeriesRenderer(rendererFuel);

			rendererFuel.setColor(Color.BLACK);

			// Couleur de fond de la zone grisée en dessous de la courbe.
			XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(
					XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
			fill.setColor(Color.parseColor("#40C4FF"));
			rendererFuel.addFillOutsideLine(fill);

			// Creating a Line Chart
			if (mChartViewFuel == null) {

				mChartViewFuel = ChartFactory.getTimeChartView(
						FuelSummaryReport.this, datasetFuel, mRendererFuel,
						"h:mm a");
				// Fuel goes into layoutChart3 although it is built before temperature, so
				// buttonGraph3 shows fuel and buttonGraph4 shows temperature.
				layoutChart3.addView(mChartViewFuel, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			} else {
				mChartViewFuel.repaint();
			}

			// Graphique Temperature Chart
			mRendererTemperature.setApplyBackgroundColor(true);
			mRendererTemperature.setMarginsColor(Color.rgb(255, 255, 255));
			mRendererTemperature.setAxesColor(Color.rgb(40, 70, 200));
			mRendererTemperature.setYLabelsColor(0, Color.rgb(40, 70, 200));
			mRendererTemperature.setXLabelsColor(Color.rgb(40, 70, 200));
			mRendererTemperature.setYLabelsAlign(Paint.Align.RIGHT);
			mRendererTemperature.setTextTypeface(font);
			mRendererTemperature.setBackgroundColor(Color.TRANSPARENT);
			mRendererTemperature.setYAxisMin(0);
			mRendererTemperature.setLabelsColor(Color.DKGRAY);
			mRendererTemperature.setMargins(marginsGraph);
			mRendererTemperature.setZoomButtonsVisible(true);
			mRendererTemperature.setYTitle("[°C]");
			mRendererTemperature.setAxisTitleTextSize(fontSize01); // taille des
			// titres des axes
			mRendererTemperature.setXTitle("Temps");

			mRendererTemperature.setChartTitle("Diagramme Temperature moteur");
			mRendererTemperature.setChartTitleTextSize(fontSize04);
			mRendererTemperature.setLabelsTextSize(fontSize01); // taille des
			// labels
			mRendererTemperature.setLegendTextSize(fontSize01);
			mRendererTemperature.setPointSize(5f);
			mRendererTemperature.addSeriesRenderer(rendererTemperature);

			rendererTemperature.setColor(Color.BLACK);

			rendererTemperature.setFillPoints(true);
			// Raw width of 3, while speed and rotation use fontSize03.
			rendererTemperature.setLineWidth(3);
			rendererTemperature.setDisplayBoundingPoints(true);

			// Couleur de fond de la zone grisée en dessous de la courbe.
			XYSeriesRenderer.FillOutsideLine fillTemperature = new XYSeriesRenderer.FillOutsideLine(
					XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
			fillTemperature.setColor(Color.parseColor("#69F0AE"));
			rendererTemperature.addFillOutsideLine(fillTemperature);

			// Creating a Line Chart
			if (mChartViewTemperature == null) {

				mChartViewTemperature = ChartFactory.getTimeChartView(
						FuelSummaryReport.this, datasetTemperature,
						mRendererTemperature, "h:mm a");
				// Temperature fills layoutChart4, the container shown by buttonGraph4.
				layoutChart4.addView(mChartViewTemperature, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			} else {
				mChartViewTemperature.repaint();
			}

			// Hidden only after all four views are attached.
			progressBarGraph.setVisibility(View.GONE);
		}

	}

	/**
	 * Each button shows its own container and hides the other three; all four charts are built on
	 * every tap, so switching tabs only changes visibility.
	 */
	@Override
	public void onClick(View v) {
		// Ids are compared rather than view references, so the four buttons need distinct ids in
		// the layout.
		if (v.getId() == buttonGraph1.getId()) {
			reInitButtons();
			selectedButton(buttonGraph1);
			layoutChart1.setVisibility(View.VISIBLE);
			layoutChart2.setVisibility(View.GONE);
			layoutChart3.setVisibility(View.GONE);
			layoutChart4.setVisibility(View.GONE);
		}

		if (v.getId() == buttonGraph2.getId()) {
			reInitButtons();
			selectedButton(buttonGraph2);
			layoutChart1.setVisibility(View.GONE);
			layoutChart2.setVisibility(View.VISIBLE);
			layoutChart3.setVisibility(View.GONE);
			layoutChart4.setVisibility(View.GONE);
		}

		if (v.getId() == buttonGraph3.getId()) {
			reInitButtons();
			selectedButton(buttonGraph3);
			layoutChart1.setVisibility(View.GONE);
			layoutChart2.setVisibility(View.GONE);
			layoutChart3.setVisibility(View.VISIBLE);
			layoutChart4.setVisibility(View.GONE);
		}

		if (v.getId() == buttonGraph4.getId()) {
			reInitButtons();
			selectedButton(buttonGraph4);
			layoutChart1.setVisibility(View.GONE);
			layoutChart2.setVisibility(View.GONE);
			layoutChart3.setVisibility(View.GONE);
			layoutChart4.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Marks the active tab; callers first reset all four with reInitButtons, otherwise a previous
	 * highlight would remain.
	 */
	private void selectedButton(Button button) {
		button.setBackgroundResource(R.drawable.button_graph_style2);
		button.setTextColor(Color.parseColor("#FFFFFF"));
	}

	/**
	 * Returns every tab to the unselected background and text colour before one is marked again.
	 */
	private void reInitButtons() {
		buttonGraph1.setTextColor(Color.parseColor("#74a339"));
		buttonGraph2.setTextColor(Color.parseColor("#74a339"));
		buttonGraph3.setTextColor(Color.parseColor("#74a339"));
		buttonGraph4.setTextColor(Color.parseColor("#74a339"));

		buttonGraph1.setBackgroundResource(R.drawable.button_graph_style);
		buttonGraph2.setBackgroundResource(R.drawable.button_graph_style);
		buttonGraph3.setBackgroundResource(R.drawable.button_graph_style);
		buttonGraph4.setBackgroundResource(R.drawable.button_graph_style);

	}

}
