/*
 * Binds a list of vehicle records, each a string map, to list rows and lets the list be narrowed
 * by vehicle name. getView fills a new or recycled row from the map at the given position: plain
 * text fields, a moving or parked label and bar, a battery icon and percentage for some equipment
 * types, a date coloured by its age, and a lock icon taken from the favorites held by
 * SessionManager. getFilter swaps the backing list. The first filter call saves the full list, and
 * every later search runs against that saved copy.
 */
package com.welrorex.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrorex.mobile.Fragmentistcars;
import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;
import com.welrorex.mobile.Sms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdaptercarReport extends BaseAdapter implements Filterable {
	List<Sms> products;
    SessionManager session;
    private Activity activity;
    private ArrayList <HashMap <String , String> > data;
    private static LayoutInflater inflater=null;
    /**
     * Read from a static field when the instance is created, so Fragmentistcars.mContext must
     * already be set before this adapter is constructed, or the constructor's resource lookups
     * fail.
     */
    private Fragmentistcars mmcontext = Fragmentistcars.mContext;
    private Context context;
    private String accountID;
    /**
     * Full, unfiltered list, captured from data on the first filter call and never replaced
     * afterwards, so each search starts from every record rather than from the previous result.
     */
    ArrayList<HashMap <String , String> > mOriginalValues;
    Animation animationlist;
    LinearLayout linearLayout2;
    String parking, marche;
    int cursor=0;

	/**
	 * Keeps the record list without copying it and resolves the two status labels once, so getView
	 * can reuse them for every row.
	 */
	public AdaptercarReport(Activity a, ArrayList<HashMap <String , String> >  b, Context c) {
		activity = a;
		data=b;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = c;
		this.session = new SessionManager(c);
		
		parking = mmcontext.getResources().getString(R.string.parking);
		marche = mmcontext.getResources().getString(R.string.marche);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, not the record map, so callers get back the index they passed
	 * in.
	 */
	public Object getItem(int arg0) {
		return arg0;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Rows are reused, so every view this method changes must be set again on each call. A
	 * property left untouched keeps whatever the previous record in that row gave it.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // New rows are inflated with no parent, and their layout comes only from list_item itself.
        if (convertView == null) {
        	vi = LayoutInflater.from(context).inflate(R.layout.list_item, null);
        } 
        TextView cid = (TextView)vi.findViewById(R.id.cid);
        TextView title = (TextView)vi.findViewById(R.id.name);
        TextView tSim = (TextView)vi.findViewById(R.id.simPhoneNumber);
        TextView tModel = (TextView)vi.findViewById(R.id.imei);
        TextView tImei = (TextView)vi.findViewById(R.id.deviceCode);
        TextView address = (TextView)vi.findViewById(R.id.statu);
        TextView km = (TextView)vi.findViewById(R.id.km);
        TextView battery = (TextView)vi.findViewById(R.id.battery);
        ImageView batterylevel = (ImageView)vi.findViewById(R.id.batterylevel);
        TextView date = (TextView)vi.findViewById(R.id.date);
      
        HashMap <String , String> song = new HashMap<String, String>();
        song = data.get(position);
        
	     // Setting all values in listview
        cid.setText(""+song.get("cid"));
	    title.setText(""+song.get("name"));
		tSim.setText(""+song.get("simPhoneNumber"));
	    tModel.setText(""+song.get("equipmentType"));
	    tImei.setText(""+song.get("deviceCode"));
	    address.setText(""+song.get("adresse"));
	    km.setText(""+song.get("odometerKM"));
		   // Equipment types other than GT710 and GT720 hide the battery views here. TK10 also
		   // lands here, but it can show them again in the battery block below.
		   if(!"GT710".equals(song.get("equipmentType")) && !"GT720".equals(song.get("equipmentType"))){
			   battery.setVisibility(View.GONE);
			   batterylevel.setVisibility(View.GONE);
			   date.setVisibility(View.VISIBLE);
			   date.setText(""+song.get("date"));
			   // timestamp must be a decimal count of epoch seconds. A bad value skips the
			   // date colouring below.
			   try {
			   // Long.parseLong throws NumberFormatException for null as well as for malformed
			   // text. Either way the date keeps its earlier colour.
			   long timstp = Long.parseLong(song.get("timestamp"));
			    long currentTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
			    // Age in seconds, compared with 86400 (one day). For example, now minus timestamp
			    // = 90000 gives orange, and 3600 gives #2a5a07.
			    long interval = currentTime - timstp;
			   // Dates older than one day are shown in orange
			   if (interval> 86400)
				   date.setTextColor(Color.parseColor("#F46320"));
			   else if (interval<=86400)
				   date.setTextColor(Color.parseColor("#2a5a07"));
			   } catch(NumberFormatException nfe) {
				   Log.i("error :","error");
			   }
		   }
		   
		   
		   // Only the exact status "En marche" counts as moving. Any other value, including other
		   // wordings, shows the parking label and the barbleu colours.
		   if(song.get("statusCode").equals("En marche")){
			   title.setTextColor(Color.parseColor("#353646")); 
			   title.setTypeface(title.getTypeface(), Typeface.BOLD_ITALIC);
			  TextView imagestatu = (TextView)vi.findViewById(R.id.imagestat);
			  imagestatu.setText(""+marche);
			  Log.e("marche", ""+" "+marche);
			  ImageView mvmt = (ImageView)vi.findViewById(R.id.etatbar);
			  imagestatu.setBackgroundResource(R.color.barvert);
			  mvmt.setBackgroundResource(R.drawable.barshapevert);
		   }
		   
		   else{
			   title.setTextColor(Color.parseColor("#353646")); 
			   title.setTypeface(title.getTypeface(), Typeface.BOLD_ITALIC);
			  TextView imagestatu = (TextView)vi.findViewById(R.id.imagestat);
			  ImageView mvmt = (ImageView)vi.findViewById(R.id.etatbar);
			  imagestatu.setText(""+parking);
			  Log.e("parking", ""+" "+parking);
			  imagestatu.setBackgroundResource(R.color.barbleu);
			  mvmt.setBackgroundResource(R.drawable.barshapebleu);
		   }
	
		   
		   
		   // Runs for every record, but views change only for GT710, GT720 and TK10. A bad or
		   // missing battery level or timestamp throws NumberFormatException and skips the whole
		   // block, leaving the battery views as the earlier steps or the recycled row left them.
		   try {
			   int batLevel = Integer.valueOf(song.get("lastBatteryLevel"));
			    long timstp = Long.parseLong(song.get("timestamp"));
			    long currentTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
			    long interval = currentTime - timstp;
			    // Battery icon by level: 80 and above ic_bat100, 60–79 ic_bat60, 40–59 ic_bat30,
			    // 10–39 ic_bat10, 0–9 ic_bat5. A negative level matches no branch, so nothing in
			    // this block is changed. For example, 45 picks ic_bat30 and shows "45 %".
			    if ((song.get("equipmentType").equals("GT710")) || (song.get("equipmentType").equals("GT720")) || (song.get("equipmentType").equals("TK10"))){
			    	if ((batLevel <80) && (batLevel >=60)){
			    		batterylevel.setVisibility(View.VISIBLE);
					   
						batterylevel.setImageResource(R.drawable.ic_bat60);
						
						battery.setVisibility(View.VISIBLE);
						battery.setText(song.get("lastBatteryLevel")+" %");
					   
						   date.setVisibility(View.VISIBLE);
						   date.setText(""+song.get("date"));
						   if (interval> 86400)
							   date.setTextColor(Color.parseColor("#F46320"));
						   else if (interval<=86400)
							   date.setTextColor(Color.parseColor("#2a5a07"));
				   }
				   else if ((batLevel <60) && (batLevel >=40)){
					   
					   
					   batterylevel.setVisibility(View.VISIBLE);
					   
						batterylevel.setImageResource(R.drawable.ic_bat30);
						
						battery.setVisibility(View.VISIBLE);
						battery.setText(song.get("lastBatteryLevel")+" %");
					   
						   date.setVisibility(View.VISIBLE);
						   date.setText(""+song.get("date"));
						   if (interval> 86400)
							   date.setTextColor(Color.parseColor("#F46320"));
						   else if (interval<=86400)
							   date.setTextColor(Color.parseColor("#2a5a07"));
				   }
				   else if ((batLevel <40) && (batLevel >=10)){
					   
					   
					   batterylevel.setVisibility(View.VISIBLE);
					   
						batterylevel.setImageResource(R.drawable.ic_bat10);
						
						battery.setVisibility(View.VISIBLE);
						battery.setText(song.get("lastBatteryLevel")+" %");
						   date.setVisibility(View.VISIBLE);
						   date.setText(""+song.get("date"));
						   if (interval> 86400)
							   date.setTextColor(Color.parseColor("#F46320"));
						   else if (interval<=86400)
							   date.setTextColor(Color.parseColor("#2a5a07"));
				   }
				   else if ((batLevel <10) && (batLevel >=1)){
					   batterylevel.setVisibility(View.VISIBLE);
					  
						   
						batterylevel.setImageResource(R.drawable.ic_bat5);
						
						battery.setVisibility(View.VISIBLE);
						battery.setText(song.get("lastBatteryLevel")+" %");
						   date.setVisibility(View.VISIBLE);
						   date.setText(""+song.get("date"));
						   if (interval> 86400)
							   date.setTextColor(Color.parseColor("#F46320"));
						   else if (interval<=86400)
							   date.setTextColor(Color.parseColor("#2a5a07"));
				   }
				   
				   else if((batLevel == 0)){
					   // Zero shares the lowest icon with levels 1–9.
					   batterylevel.setVisibility(View.VISIBLE);
					   
						batterylevel.setImageResource(R.drawable.ic_bat5);
						
						battery.setVisibility(View.VISIBLE);
						battery.setText(song.get("lastBatteryLevel")+" %");
						   date.setVisibility(View.VISIBLE);
						   date.setText(""+song.get("date"));
						   if (interval> 86400)
							   date.setTextColor(Color.parseColor("#F46320"));
						   else if (interval<=86400)
							   date.setTextColor(Color.parseColor("#2a5a07"));
				   }
				   
				   else  if (batLevel >= 80){
					   
					   
					   batterylevel.setVisibility(View.VISIBLE);
					   
						batterylevel.setImageResource(R.drawable.ic_bat100);
						
						battery.setVisibility(View.VISIBLE);
						battery.setText(song.get("lastBatteryLevel")+" %");
					
					
						   date.setVisibility(View.VISIBLE);
						   date.setText(""+song.get("date"));
						   if (interval> 86400)
							   date.setTextColor(Color.parseColor("#F46320"));
						   else if (interval<=86400)
							   date.setTextColor(Color.parseColor("#2a5a07"));
					   
					   
				   }
			    }
			   
		    } 
		   catch(NumberFormatException nfe)
		   {
		       Log.i("error :","error");
		   }
	     
	     // The favorites are read again from the session for every row bound.
	     List<Sms> product1 = session.getFavorites(context);
		  if(product1 != null) {
		  	Log.e("favorites size", " "+product1.size());
		  	for (Sms pr1: product1) {
		   		          // The first favorite whose device ID equals this row's cid decides the
		   		          // icon: immobilize ID "1" gives the lock-off image and "0" the
		   		          // lock-start image, and the loop stops. If nothing matches, the last
		   		          // non-matching favorite leaves the icon transparent. An empty list
		   		          // leaves the icon untouched.
		   		          if (pr1.getDeviceID().equals(song.get("cid")) && pr1.getImmobilizeID().equals("1"))
		   		          {
		   		        	  ImageView img = (ImageView)vi.findViewById(R.id.imagesms);
		   		        	img.setImageResource(R.drawable.ic_iclockoff);
		   		        	break;
		   		          }else if(pr1.getDeviceID().equals(song.get("cid")) && pr1.getImmobilizeID().equals("0")) {
		   		        	  ImageView img = (ImageView)vi.findViewById(R.id.imagesms);
		   		        	img.setImageResource(R.drawable.ic_iclockstart);
		   		        	break;
		   		          } else {
		   		        	  ImageView img = (ImageView)vi.findViewById(R.id.imagesms);
			   		        	img.setImageResource(android.R.color.transparent);
		   		          }
		   	  	}
	     
		  } else {
			  // With no stored favorites the lock icon is cleared.
			  ImageView img = (ImageView)vi.findViewById(R.id.imagesms);
	        	img.setImageResource(android.R.color.transparent);
		   }  	      
		  
	     Typeface icon = Typeface.createFromAsset(activity.getAssets(),
					"robotolight.ttf");
	     linearLayout2 = (LinearLayout) vi.findViewById(R.id.linearLayout2);
		// Fade-in animation.
		AlphaAnimation animation =
		    new AlphaAnimation(0.0f, 1.0f);
		// Fades the row content in over 250 ms after a 100 ms delay. setFillAfter keeps it fully
		// opaque once the fade ends. This runs on every bind, including recycled rows.
		animation.setDuration(250);
		animation.setFillAfter(true);
		animation.setStartOffset(100);
		linearLayout2.startAnimation(animation);
		
		return vi;
	}

	// True if any stored favorite is immobilized
	public boolean checkFavoriteItem(Sms checkProduct) {
	    // The argument is never consulted. The answer depends only on the session favorites, and
	    // it is false when there are none.
	    boolean check = false;
	    List<Sms> favorites = session.getFavorites(context);
	    if(favorites != null) {
	            for (Sms product : favorites) {
	               

	                if (product.getImmobilizeID().equals("1")) {
	                    check = true;
	                    break;
	                }
	               

	            }
	    } 
	    return check;
	}
	
	/**
	 * A new Filter is built on each call, but all of them share mOriginalValues and data through
	 * this adapter.
	 */
	public Filter getFilter() {       
	    Filter filter = new Filter() {
	        @SuppressWarnings("unchecked")
	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results) {                      

	            // Replaces the adapter's list with the result, which is either the saved full list
	            // or a new filtered list, then redraws.
	            data = (ArrayList<HashMap<String, String>>)results.values;
	            notifyDataSetChanged();
	        }

	        @Override
	        protected FilterResults performFiltering(CharSequence constraint) {    

	            FilterResults results = new FilterResults();
	            ArrayList<HashMap<String, String>> FilteredArrayNames = new ArrayList<HashMap<String, String>>();

	            // Perform filtering operation
	            if (mOriginalValues == null) {
	                // Runs only on the first filtering, so the full list is whatever data held at
	                // that moment.
	                mOriginalValues = data;
	            }   
	            for (int i = 0; i < data.size(); i++) {

	                }
	            // A null or empty query restores the full saved list.
	            if (constraint == null || constraint.length() == 0) {

	                // set the Original result to return               
	                results.count = mOriginalValues.size();
	                results.values = mOriginalValues;
	            } else {            
	            	
	                constraint = constraint.toString().toLowerCase();
	                // Case-insensitive substring match on the name. For example, the query "Ab"
	                // becomes "ab" and keeps a vehicle named "Cab 12".
	                for (int i = 0; i < mOriginalValues.size(); i++) {
	                	HashMap<String , String > products = mOriginalValues.get(i);

	                // match on the vehicle name
	                    if (products.get("name").toLowerCase().contains(constraint.toString()))  {
	                        FilteredArrayNames.add(products);
	                    }

	                }
	                // set the Filtered result to return
	                results.count = FilteredArrayNames.size();
	                results.values = FilteredArrayNames;
	            }                       
	            return results;
	        }    
	    };    
	    return filter;
	}
	
}
