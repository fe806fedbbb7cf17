/*
 * Shows a speed-report filter screen. After a login check it displays today's date and lets the
 * user pick a start and end day from the options menu. The sort button then opens
 * ListCarsVitesseGroup with the typed speed and the chosen period. The dialog's OK handler writes
 * dateDebut and dateFin into fields that the button listener reads later, so both stay null in the
 * extras until a period has been confirmed.
 */
package com.welrorex.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.welrorex.mobile.reports.ListCarsVitesseGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class RapportVitesseGroupFragment extends Fragment {
	
	SessionManager session;
	String accountID;
	
	TextView labeldateGroup, txtdateGroup ;
	EditText txtVitesseGroup;
	Button btnTrier;
	String formattedDate ;
	int k = 0;

	private int startYear, startMonth, startDay, endYear, endMonth, endDay;
	
	String txtVitesse;
	/**
	 * Each is built as day-month-year plus a time of day; null means no period has been chosen
	 * yet.
	 */
	String dateDebut = null, dateFin = null ;
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

		View v = layoutInflater.inflate(R.layout.fragment_rapport_vitesse_group, container, false);
		// Needed so that this fragment's onCreateOptionsMenu and onOptionsItemSelected are called.
		setHasOptionsMenu(true);
		
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// session manager
		session = new SessionManager(getActivity().getApplicationContext());

		// When checkLogin returns true the host activity is finished and the view is returned
		// without the rest of setup.
		if (session.checkLogin()) {

			getActivity().finish();
			return v;
		}

		HashMap < String, String > user = session.getUserDetails();
		// accountID stays null unless the session reports a login.
		if (session.isLoggedIn()) {

			accountID = user.get("accountID");
		}

		labeldateGroup = (TextView) v.findViewById(R.id.txtdateGroup);
		txtdateGroup = (TextView) v.findViewById(R.id.txtdateGroup);
		Typeface fonts = Typeface.createFromAsset(getActivity().getAssets(), "robotorhin.ttf");
		labeldateGroup.setTypeface(fonts);
		txtdateGroup.setTypeface(fonts);
		
		// get today Date
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		// Today's date in zero-padded dd-MM-yyyy form; it is only displayed and is not sent with
		// the report request.
		formattedDate = df.format(c.getTime());
		txtdateGroup.setText(formattedDate);
		
		txtVitesseGroup = (EditText) v.findViewById(R.id.txtVitesseGroup);

		btnTrier = (Button) v.findViewById(R.id.btnTrier);
		btnTrier.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Read when the button is clicked and sent as typed, so an empty field gives an
				// empty string extra.
				txtVitesse = txtVitesseGroup.getText().toString();

				Intent carsCat = new Intent(getActivity().getApplicationContext(), ListCarsVitesseGroup.class);
				carsCat.putExtra("vitesse", txtVitesse);
				carsCat.putExtra("dateDebut", dateDebut);
				carsCat.putExtra("dateFin", dateFin);
				startActivity(carsCat);
			}

		});
		return v;
	}
	@Override
	public void onCreateOptionsMenu(Menu paramMenu, MenuInflater paramMenuInflater) {
		paramMenuInflater.inflate(R.menu.distanceparcourue, paramMenu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
		// Only the date action is handled here; any other item goes to the default handling.
		if (paramMenuItem.getItemId() == R.id.action_date_odometer) {

			showDatePicker();
			return true;
		}

		return super.onOptionsItemSelected(paramMenuItem);
	}
	public void showDatePicker() {
		 
	    LayoutInflater inflater = getActivity().getLayoutInflater();
	    // Inflated with a null parent because the dialog supplies the container.
	    final View dialoglayout = inflater.inflate(R.layout.custom_date_picker, null);
	    final DatePicker dpStartDate = (DatePicker) dialoglayout.findViewById(R.id.dpStartDate);
	    final DatePicker dpEndDate = (DatePicker) dialoglayout.findViewById(R.id.dpEndDate);
	  
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setView(dialoglayout);
	    builder.setTitle(getResources().getString(R.string.select_periode));
	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	               
	        	startYear = dpStartDate.getYear();
	        	startMonth = dpStartDate.getMonth();
	        	// DatePicker months are zero-based, so a raw value of 0 becomes month 1.
	        	startMonth = startMonth + 1 ;
	        	startDay = dpStartDate.getDayOfMonth() ;
	        	
	        	endYear = dpEndDate.getYear();
	        	endMonth = dpEndDate.getMonth();
	        	endMonth = endMonth + 1 ;
	        	endDay = dpEndDate.getDayOfMonth();
	        	
	        	Log.i("month : ", "" + startMonth);
	        	// The parts are not zero-padded: start day 5 with picker month 2 gives "5-3-"
	        	// followed by the year and " 00:00:00". The end gets 23:59:59 so that the whole
	        	// last day is covered.
	        	dateDebut = startDay + "-" + startMonth + "-" + startYear + " 00:00:00" ;
	        	dateFin = endDay + "-" + endMonth + "-" + endYear + " 23:59:59" ;
	        	Log.i("date start : ", dateDebut);
	        	Log.i("date fin : ", dateFin);
	        	
	        	// The label now shows the range without times, replacing today's date.
	        	txtdateGroup.setText( startDay + "-" + startMonth + "-" + startYear  + " / " + endDay + "-" + endMonth + "-" + endYear );
	        	
	            // There is only an OK button; closing the dialog any other way keeps the previous
	            // period.
	            dialog.dismiss();
	        }
	    });
	    AlertDialog alertDialog = builder.create();
	    alertDialog.show();
	}

}
