/*
 * Shows one read-only row per trip segment from HashMaps keyed StartTime, Odometre, VMax,
 * PastTimeFromStart, StopTime, address and PastTimeFromStop, using list_item_startstopgps views.
 * Only the last row hides its time-since-stop fields.
 */
package com.welrorex.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterStartStopGPS extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater = null; 
	SessionManager session;
	Context cont;
	int cursor=0;
	public AdapterStartStopGPS(Activity a, ArrayList<HashMap<String, String>> d,Context c)
	{
		activity = a; 
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.cont = c;
		
	}

	@Override public int getCount() {            
		return data.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}
	
	@Override
	public boolean isEnabled(int pos) {
	    return false;
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions, so they change when the list changes.
		return  position;
	}

	// create a view for each items in the list
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi= convertView;
		if(convertView==null)
			vi = inflater.inflate(R.layout.list_item_startstopgps, null);
		
		TextView departDateText = (TextView)vi.findViewById(R.id.departdate); 
		TextView odometerdeparttext = (TextView)vi.findViewById(R.id.odometerdeparttext); 
		TextView speedmaxtext = (TextView)vi.findViewById(R.id.speedmaxtext); 
		TextView tempsdeparttext = (TextView)vi.findViewById(R.id.tempsdeparttext); 
		TextView arrivedate = (TextView)vi.findViewById(R.id.arrivedate); 
		TextView addresstext = (TextView)vi.findViewById(R.id.addresstext); 
		TextView tempsarrivetext = (TextView)vi.findViewById(R.id.tempsarrivetext); 
		TextView tempsarrivelabel = (TextView)vi.findViewById(R.id.tempsarrivelabel); 
		
		HashMap<String, String> reportData = new HashMap<String, String>();
		reportData = data.get(position);
		
		// setting all values in listview
		departDateText.setText("" + reportData.get("StartTime"));
		// Odometre is shown with a km suffix, and a missing key shows "null km".
		odometerdeparttext.setText("" + reportData.get("Odometre")+ " km");
		speedmaxtext.setText("" + reportData.get("VMax"));
		tempsdeparttext.setText("" + reportData.get("PastTimeFromStart"));
		arrivedate.setText("" + reportData.get("StopTime"));
		addresstext.setText("" + reportData.get("address"));
		tempsarrivetext.setText("" + reportData.get("PastTimeFromStop"));
		// the last entry has no following stop time
		if(position==data.size()-1){
			tempsarrivetext.setVisibility(View.INVISIBLE);
			tempsarrivelabel.setVisibility(View.INVISIBLE);
		} else {
			tempsarrivetext.setVisibility(View.VISIBLE);
			tempsarrivelabel.setVisibility(View.VISIBLE);
		}
		// The font is loaded from assets on every bind and applied to the seven value fields, but
		// not to the label.
		Typeface font = Typeface.createFromAsset(activity.getAssets(),"robotolight.ttf");
		departDateText.setTypeface(font);
		odometerdeparttext.setTypeface(font);
		speedmaxtext.setTypeface(font);
		tempsdeparttext.setTypeface(font);
		arrivedate.setTypeface(font);
		addresstext.setTypeface(font);
		tempsarrivetext.setTypeface(font);
		
		return vi;
	}

}
