/*
 * Lets a logged-in user enter a speed value and optionally pick a period, then opens
 * ListCarsVitesseGroup with both as extras. onCreate reads the account from the session, shows
 * today's date in the header label and wires the sort button. The options menu opens
 * showDatePicker, whose OK handler stores dateDebut and dateFin in fields that the button's
 * listener reads later. If the button is pressed before any period is chosen, both date extras are
 * null.
 */
package com.welrorex.mobile.reports;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.welrorex.mobile.Main;
import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class ReportVitesseByGroup extends AppCompatActivity {

	EditText txtVitesseGroup;
	Button btnTrier;
	TextView labeldateGroup, txtdateGroup;
	String formattedDate, txtVitesse;
	SessionManager session;
	/**
	 * Null until the date dialog's OK is pressed; after that they hold the period start at
	 * 00:00:00 and the end at 23:59:59 as unpadded day-month-year text.
	 */
	String dateDebut = null, dateFin = null;
	String accountID;
	
	/**
	 * Calendar parts of the last chosen period, with months already shifted to one-based.
	 */
	private int startYear, startDay, startMonth;
	private int endYear, endDay, endMonth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_vitesse_by_group);
		
		// Show Action bar icone
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Session class instance
		session = new SessionManager(getApplicationContext());
		
		// get user data from session
		
		if (session.checkLogin()) {
			finish();
			return;
		}
		
		HashMap<String, String> user = session.getUserDetails();
		
		// Test si le client est connecté
		
		if (session.isLoggedIn()) {
			// Stays null when the session reports no login.
			accountID = user.get("accountID");
		}
		
		labeldateGroup = (TextView) findViewById(R.id.labeldateGroup);
		txtdateGroup = (TextView) findViewById(R.id.txtdateGroup);
		
		//Set font "robotorhin"
		
		Typeface robotorhin = Typeface.createFromAsset(getAssets(), "robotorhin.ttf");
		labeldateGroup.setTypeface(robotorhin);
		txtdateGroup.setTypeface(robotorhin);
		
		// Date auj
		Calendar c = Calendar.getInstance();
		// Today's zero-padded date is only a label shown until a period is chosen; it is never
		// sent with the intent.
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		formattedDate = df.format(c.getTime());
		txtdateGroup.setText(formattedDate);
		txtdateGroup.setTypeface(Typeface.DEFAULT_BOLD);
		
		txtVitesseGroup = (EditText) findViewById(R.id.txtVitesseGroup);
		
		btnTrier = (Button) findViewById(R.id.btnTrier);
		
		btnTrier.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The speed goes out as raw text without any check, so an empty field sends an
				// empty string.
				txtVitesse = txtVitesseGroup.getText().toString();
				Intent i = new Intent(getApplicationContext(), ListCarsVitesseGroup.class);
				i.putExtra("vitesse", txtVitesse);
				i.putExtra("dateDebut", dateDebut);
				i.putExtra("dateFin", dateFin);
				startActivity(i);
			}
		});
		
	}
	
	public void showDatePicker() {
		
		LayoutInflater inflater = getLayoutInflater();
		
		View customView = inflater.inflate(R.layout.custom_date_picker, null);
		
		final DatePicker dpStartDate = (DatePicker) customView.findViewById(R.id.dpStartDate);
		final DatePicker dpEndDate = (DatePicker) customView.findViewById(R.id.dpEndDate);
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setView(customView);

		dialogBuilder.setTitle(getResources().getString(R.string.select_periode));
		
		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startYear = dpStartDate.getYear();
				startMonth = dpStartDate.getMonth();
				// DatePicker months are zero-based, so a picker value of 2 becomes 3 here.
				startMonth = startMonth + 1;
				startDay = dpStartDate.getDayOfMonth();
				
				endYear = dpEndDate.getYear();
				endMonth = dpEndDate.getMonth();
				endMonth = endMonth + 1;
				endDay = dpEndDate.getDayOfMonth();

				Log.i("month : ", "" + startMonth);
				
				// No zero padding: day 5 of month 3 gives "5-3-", then the year and " 00:00:00", a
				// different shape from the dd-MM-yyyy label set in onCreate.
				dateDebut = startDay + "-" + startMonth + "-" + startYear + " 00:00:00";
				dateFin = endDay + "-" + endMonth + "-" + endYear + " 23:59:59";
				
				Log.i("date start : ", dateDebut);
				Log.i("date fin : ", dateFin);
				
				// Replaces today's date in the label with the chosen range, start and end
				// separated by " / ".
				txtdateGroup.setText(startDay + "-" + startMonth + "-" + startYear + " / " + endDay + "-" + endMonth + "-" +endYear);
				
				dialog.dismiss();
			}
		});
		
		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// inflate menu
		getMenuInflater().inflate(R.menu.rapport_vitesse_group, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case R.id.action_date_vitesse_group:
			
			showDatePicker();
			return true;

		case android.R.id.home:
			Intent i = new Intent(this, Main.class);
			// CLEAR_TOP returns to an existing Main instance and removes the activities above it,
			// instead of stacking a new Main.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
