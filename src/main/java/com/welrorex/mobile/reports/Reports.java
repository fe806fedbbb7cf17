/*
 * Shows the reports menu, where six buttons each open a report screen and the session's server
 * value decides which screen some of them open. onCreate checks the session, reads accountID, and
 * applies one asset font to the title and all buttons. For the "gps" server it then relabels or
 * hides buttons, and it wires the click handlers last. The handlers re-read the server value on
 * every click, so their branches match the labels set here. Most intents carry accountID and a
 * "page" extra naming the report.
 */
package com.welrorex.mobile.reports;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welrorex.mobile.ListCars;
import com.welrorex.mobile.Main;
import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;

import java.util.HashMap;

public class Reports extends AppCompatActivity {
	
	
	Button btnRepport1;
	Button btnRepport2;
	Button btnRepport3;
	Button btnRepport4;
	Button btnRepport5;
	Button btnRepport6;


	String date;
	String time;
	String timestamp;
	String sp;
	String deviceID;
	String accountID;
	public static final String TAG_NAME = "name";
	String name;
	SessionManager session;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reports);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		session = new SessionManager(getApplicationContext());

		if(session.checkLogin()) {
			finish();
			return;
		}
		HashMap<String, String> user = session.getUserDetails();
		// accountID is read only for a logged-in session; otherwise it stays null and the buttons
		// pass null in their intents.
		if(session.isLoggedIn()){
			accountID = user.get("accountID");

		}
		btnRepport1 = (Button) findViewById(R.id.rapport1);
		btnRepport2 = (Button) findViewById(R.id.rapport2);
		btnRepport3 = (Button) findViewById(R.id.rapport3);
		btnRepport4 = (Button) findViewById(R.id.rapport4);
		btnRepport5 = (Button) findViewById(R.id.rapport5);
		btnRepport6 = (Button) findViewById(R.id.rapport6);
		TextView txt = (TextView) findViewById(R.id.namegeo);

		// The font is loaded once and shared by the title and all six buttons.
		Typeface tf = Typeface.createFromAsset(getAssets(),"robotolight.ttf");
		txt.setTypeface(tf);
		btnRepport1.setTypeface(tf);
		btnRepport2.setTypeface(tf);
		btnRepport3.setTypeface(tf);
		btnRepport4.setTypeface(tf);
		btnRepport5.setTypeface(tf);
		btnRepport6.setTypeface(tf);

		// For the "gps" server, buttons 3 and 5 are renamed to match the screens their handlers
		// open, and button 6 is removed from the layout.
		if(((String) session.getServerName().get("server")).equals("gps")) {
            btnRepport3.setText("Consommation");
            btnRepport5.setText("Niveau de réservoir");
            btnRepport6.setVisibility(View.GONE);
		}

		btnRepport1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Buttons 1 and 2, and button 5 on "gps", all target ListCars and differ only in
				// the "page" value they pass.
				Intent myIntent = new Intent(getApplicationContext(), ListCars.class);
				myIntent.putExtra("page", "ReportVitesseByCar");
				myIntent.putExtra("accountID", accountID);
				startActivity(myIntent);
			}
		});
		
		btnRepport2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent myIntent = new Intent(getApplicationContext(), ListCars.class);
				myIntent.putExtra("page", "ReportArret");
				myIntent.putExtra("accountID", accountID);
				startActivity(myIntent);
			}
		});

		btnRepport3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Same server check as the relabelling in onCreate: "gps" opens
				// ReportConsommation, and any other server opens ReportVitesseByGroup.
				if(((String) session.getServerName().get("server")).equals("gps")) {
                    Intent myIntent = new Intent(getApplicationContext(), ReportConsommation.class);
                    myIntent.putExtra("page", "ReportConsommation");
                    myIntent.putExtra("accountID", accountID);
                    startActivity(myIntent);
                }
                    else {
                    Intent myIntent = new Intent(getApplicationContext(), ReportVitesseByGroup.class);
                    myIntent.putExtra("page", "ReportVitesseByCroup");
                    myIntent.putExtra("accountID", accountID);
                    startActivity(myIntent);
                }
			}
		});

		btnRepport4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(((String) session.getServerName().get("server")).equals("gps")) {
                    // No extras are passed here; ReportodometerGPS reads the account from the
                    // session itself in onCreate.
                    Intent myIntent = new Intent(getApplicationContext(), ReportodometerGPS.class);
                    startActivity(myIntent);
                }
                    else {
                    Intent myIntent = new Intent(getApplicationContext(), Reportodometer.class);
                    startActivity(myIntent);
                }
			}
		});

		btnRepport5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(((String) session.getServerName().get("server")).equals("gps")) {
                    Intent myIntent = new Intent(getApplicationContext(), ListCars.class);
                    myIntent.putExtra("page", "ReportResrvoir");
                    myIntent.putExtra("accountID", accountID);
                    startActivity(myIntent);
                }
                    else {
                    Intent myIntent = new Intent(getApplicationContext(), Alarm2.class);
                    startActivity(myIntent);
                }
			}
		});

		// Reachable only on servers other than "gps", since onCreate hides this button for "gps".
		btnRepport6.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
                Intent myIntent = new Intent(getApplicationContext(), FuelSummaryReport2.class);
                myIntent.putExtra("page", "FuelSummaryReport");
				myIntent.putExtra("accountID", accountID);
				startActivity(myIntent);
			}
		});

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.rapports_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_search_rapport:
			

			return true;
		// Returns to Main, and CLEAR_TOP removes the activities above an existing Main instance.
		case android.R.id.home:
			Intent intent = new Intent(this, Main.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
}
