/*
 * Draws a tank-level time chart from the ReservoirValue list passed in the "graphValue" extra and
 * writes a text remark beneath it. onCreate adds each entry's time and level to one TimeSeries,
 * appends a line to the remark for every entry that meets the abnormal-consumption condition, then
 * configures mRenderer and adds an AChartEngine time chart to the chart layout. round and getDate
 * format the distance and time shown in those remark lines.
 */
package com.welrorex.mobile.reports;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrorex.mobile.Main;
import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphReservoir extends AppCompatActivity {

	XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	/**
	 * Configured entirely in onCreate and shared by the chart view built there.
	 */
	XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
	int marginT = 10, marginL = 10, marginB = 10, marginR = 10;
	int[] margins = new int[] { marginT, marginL, marginB, marginR };
	private GraphicalView mChartView;

	private TextView textGraphAnalysis;

	ArrayList<ReservoirValue> reservoirValues;
	SessionManager session;
	String accountID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph_reservoir);

		LinearLayout chartlayout = (LinearLayout) findViewById(R.id.chart);
		View v = chartlayout.getRootView();
		v.setBackgroundColor(Color.rgb(222, 222, 200));

		// Enabling Up / Back navigation
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Session
		session = new SessionManager(getApplicationContext());
		// Si l'utilisateur n'est pas loggé, l'activité est fermée
		if (session.checkLogin()) {
			this.finish();
		}
		// get user data from session
		HashMap<String, String> user = session.getUserDetails();
		// return true if logged
		if (session.isLoggedIn()) {
			accountID = user.get("accountID");
		}

		Typeface font = Typeface.createFromAsset(
				getApplicationContext().getAssets(), "robotolight.ttf");


		textGraphAnalysis = (TextView) findViewById(R.id.textGraphAnalysis);

		Bundle b = getIntent().getExtras();
		// The starting intent must carry a serializable list under "graphValue"; the loop below
		// reads it without a null check.
		reservoirValues = (ArrayList<ReservoirValue>) b.getSerializable("graphValue");

		TimeSeries series = new TimeSeries("Niveau de réservoir");

		String ao = "Remarque: consommation anormale à ";
		String s;
		int nombrePannes = 0;

		for (int i = 0; i < reservoirValues.size(); i++) {

			series.add(reservoirValues.get(i).getTimeValue(), reservoirValues.get(i).getLevelValue());

			// Signaler une consommation anormale
			if(reservoirValues.get(i).getMoyen() < 100 && reservoirValues.get(i).getMoyen() > 0 && reservoirValues.get(i).getMoyenconsom() > 10){
				// Html.fromHtml turns the leading br tag into a line break, so each flagged entry
				// starts on its own line; getDistance is divided by 1000 and rounded to two
				// places, so 12340 prints as 12.34 km.
				s = Html.fromHtml("<br>" + getDate(reservoirValues.get(i).getTimeValue()) + " : consommation " +
						reservoirValues.get(i).getMoyenconsom() + "% distance " +
						round(reservoirValues.get(i).getDistance()/1000.0, 2) + " km, ").toString();
				ao += s;
				nombrePannes++;
			}	
		}

		if(nombrePannes != 0){

			// Every fragment ends with ", ", so dropping the last two characters removes the
			// trailing separator.
			s = ao.substring(0, ao.length()-2);

			textGraphAnalysis.setText(s); 

		}else{
			textGraphAnalysis.setText("Remarque: état normal");
		}

		Resources r = getResources();

		float titleSize = 10;
		// The sizes are given in sp and converted to pixels for this display; with a scaled
		// density of 2, 10 sp gives 20 px and labelSize becomes 46.
		final float axisTitleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, titleSize, r.getDisplayMetrics());
		int labelSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 23, r.getDisplayMetrics());
		float pointSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3, r.getDisplayMetrics());
		final float chartTitleSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, r.getDisplayMetrics());

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series);
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setMarginsColor(Color.rgb(222, 222, 200));
		mRenderer.setAxesColor(Color.rgb(40, 70, 200));
		mRenderer.setYLabelsColor(0, Color.rgb(40, 70, 200));
		mRenderer.setXLabelsColor(Color.rgb(40, 70, 200));
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);

		mRenderer.setTextTypeface(font);

		mRenderer.setBackgroundColor(Color.TRANSPARENT);

		// The Y axis is fixed at 0 to 100 whatever the data holds.
		mRenderer.setYAxisMax(100);
		mRenderer.setYAxisMin(0);

		mRenderer.setLabelsColor(Color.DKGRAY);
		


		// labelSize is used as the margin on every side of the chart.
		int[] margins = new int[] { labelSize, labelSize, labelSize, labelSize };
		mRenderer.setMargins(margins);


		mRenderer.setZoomButtonsVisible(true);

		mRenderer.setYTitle("Niveau");
		mRenderer.setAxisTitleTextSize(axisTitleSize);
		mRenderer.setXTitle("Temps");

		mRenderer.setChartTitle("Graphe niveau de réservoir");
		mRenderer.setChartTitleTextSize(chartTitleSize);
		mRenderer.setLabelsTextSize(axisTitleSize);
		mRenderer.setLegendTextSize(axisTitleSize);
		mRenderer.setPointSize(pointSize);

		XYSeriesRenderer renderer = new XYSeriesRenderer();
		// The first series renderer added pairs with the first series in the dataset.
		mRenderer.addSeriesRenderer(renderer);

		// Changer la couleur de la ligne

		renderer.setColor(Color.rgb(40, 70, 200));
		renderer.setPointStyle(PointStyle.SQUARE);
		renderer.setFillPoints(true);
		renderer.setLineWidth(pointSize);
		renderer.setDisplayBoundingPoints(true);

		if (mChartView == null) {

			// X-axis labels use the "h:mm a" pattern.
			mChartView = ChartFactory.getTimeChartView(this, dataset, mRenderer, "h:mm a");
			chartlayout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
			chartlayout.setBackgroundColor(Color.rgb(222, 222, 200));

		} else {
			mChartView.repaint();
		}
	}

	/**
	 * Scales by 10 to the power places, rounds to a long and scales back: round(2.345678, 2) gives
	 * 234.5678, then 235, then 2.35. A negative places throws IllegalArgumentException.
	 */
	public static double round(double value, int places) {
		if (places < 0)
			throw new IllegalArgumentException();
		long factor = (long) Math.pow(10, places);
		value = value * factor;
		long tmp = Math.round(value);
		return (double) tmp / factor;
	}

	/**
	 * vitesseKMH is treated as milliseconds since the epoch and formatted as a 12-hour "hh:mm"
	 * time without AM or PM; "xx" is returned if formatting throws.
	 */
	private String getDate(long vitesseKMH) {

		SimpleDateFormat formatterNew =  null;
		String dateFormatted = "xx";
		try {

			formatterNew = new SimpleDateFormat("hh:mm");
			Date d = new Date(vitesseKMH);
			dateFormatted = formatterNew.format(d);

		} catch (Exception e) {

		}
		return dateFormatted;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.rapports_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {

		// The search action is consumed without doing anything.
		case R.id.action_search_rapport:
			return true;
		case android.R.id.home:

			Intent x = new Intent(this, Main.class);
			// CLEAR_TOP brings back an existing Main instance and removes the activities above it.
			x.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(x);

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}
}
