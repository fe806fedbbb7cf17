/*
 * Shows vehicle records, each a string map, as list rows and filters them by name for the
 * stop/start screen. getView fills each new or recycled row with text fields, a moving or parked
 * status, a battery level and icon for some equipment types, a date coloured by age, and a lock
 * icon chosen from the session's stored favorites by immobilizer state. getFilter keeps the first
 * full list it sees and searches it on every query, then replaces the displayed list and notifies
 * the view.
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

import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;
import com.welrorex.mobile.Sms;
import com.welrorex.mobile.StopStartActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdaptercarStopstart extends BaseAdapter implements Filterable {
	List<Sms> products;
    SessionManager session;
    private Activity activity;
    private ArrayList <HashMap <String , String> > data;
    private static LayoutInflater inflater=null;
    /**
     * Taken from a static field at construction time, so StopStartActivity.mContext must be set
     * before this adapter is built. The constructor resolves its label strings through it.
     */
    private StopStartActivity mmcontext = StopStartActivity.mContext;
    private Context context;
    private String accountID;
    /**
     * Snapshot of the full list, taken from data the first time a filter runs. Later searches
     * always start from this snapshot.
     */
    ArrayList<HashMap <String , String> > mOriginalValues;
    Animation animationlist;
    LinearLayout linearLayout2;
    String parking, marche;
    int cursor=0;

	/**
	 * The list passed in is kept as is. The parking and moving labels are resolved once here for
	 * later use by getView.
	 */
	public AdaptercarStopstart(Activity a, ArrayList<HashMap <String , String> >  b, Context c) {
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
	 * Returns the position rather than the record, and getItemId returns 0 for every row.
	 */
	public Object getItem(int arg0) {
		return arg0;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * A recycled row still carries the previous record's colours, visibility and icons, so each
	 * property this method sets must be assigned again for every record.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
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
		   // Hides the battery views for every type except GT710 and GT720. TK10 records pass
		   // through here and can then have them made visible by the battery block.
		   if(!"GT710".equals(song.get("equipmentType")) && !"GT720".equals(song.get("equipmentType"))){
			   battery.setVisibility(View.GONE);
			   batterylevel.setVisibility(View.GONE);
			   date.setVisibility(View.VISIBLE);
			   date.setText(""+song.get("date"));
			   // timestamp is taken as epoch seconds. A bad value skips the date colouring below.
			   try {
			   // Null or non-numeric timestamps throw NumberFormatException, which is caught
			   // below. The date text is still set, but its colour stays as before.
			   long timstp = Long.parseLong(song.get("timestamp"));
			    long currentTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
			    // Seconds since the report. Above 86400 (one day) the date turns orange, otherwise
			    // #2a5a07. For example, 100000 gives orange and 500 does not.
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
		   
		   
		   // Any status other than exactly "En marche" is treated as parked and gets the barbleu
		   // colours.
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
	
		   
		   
		   // Both numbers are parsed before the type check, so an unparsable battery level or
		   // timestamp abandons the whole block through the catch, even for types that would not
		   // use it.
		   try {
			   int batLevel = Integer.valueOf(song.get("lastBatteryLevel"));
			    long timstp = Long.parseLong(song.get("timestamp"));
			    long currentTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
			    long interval = currentTime - timstp;
			    // Icon thresholds: at least 80 ic_bat100, 60–79 ic_bat60, 40–59 ic_bat30, 10–39
			    // ic_bat10, and 0–9 ic_bat5. Negative levels fall through every branch and change
			    // nothing. For example, 72 shows ic_bat60 and "72 %".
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
					   // A level of exactly zero uses the same icon as 1–9.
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
	     
	     // The session favorites are loaded once per row being bound.
	     List<Sms> product1 = session.getFavorites(context);
		  if(product1 != null) {
		  	Log.e("favorites size", " "+product1.size());
		  	for (Sms pr1: product1) {
		  		        		Log.e("product1"," "+pr1.getImmobilizeID());
		   		          // Here the immobilize ID is matched against the strings
		   		          // "enable_immobilizer" and "disable_immobilizer". The first favorite
		   		          // with this row's cid and either value sets the lock-off or lock-start
		   		          // icon and ends the loop. Non-matching favorites set the icon
		   		          // transparent, and an empty list leaves the previous icon in place.
		   		          if (pr1.getDeviceID().equals(song.get("cid")) && pr1.getImmobilizeID().equals("enable_immobilizer"))
		   		          {
		   		        	  ImageView img = (ImageView)vi.findViewById(R.id.imagesms);
		   		        	img.setImageResource(R.drawable.ic_iclockoff);
		   		        	break;
		   		          }else if(pr1.getDeviceID().equals(song.get("cid")) && pr1.getImmobilizeID().equals("disable_immobilizer")) {
		   		        	  ImageView img = (ImageView)vi.findViewById(R.id.imagesms);
		   		        	img.setImageResource(R.drawable.ic_iclockstart);
		   		        	break;
		   		          } else {
		   		        	  ImageView img = (ImageView)vi.findViewById(R.id.imagesms);
			   		        	img.setImageResource(android.R.color.transparent);
		   		          }
		   	  	}
	     
		  } else {
			  // No favorites stored, so the lock icon is blanked.
			  ImageView img = (ImageView)vi.findViewById(R.id.imagesms);
	        	img.setImageResource(android.R.color.transparent);
		   }  	      
		  
	     Typeface icon = Typeface.createFromAsset(activity.getAssets(),
					"robotolight.ttf");
	     linearLayout2 = (LinearLayout) vi.findViewById(R.id.linearLayout2);
		// Fade-in animation.
		AlphaAnimation animation =
		    new AlphaAnimation(0.0f, 1.0f);
		// The fade runs from fully transparent to opaque in 250 ms, starting 100 ms after binding.
		// Fill-after holds the opaque end state.
		animation.setDuration(250);
		animation.setFillAfter(true);
		animation.setStartOffset(100);
		linearLayout2.startAnimation(animation);
		
		return vi;
	}

	// True if any stored favorite is immobilized
	public boolean checkFavoriteItem(Sms checkProduct) {
	    // The passed product is ignored. Only the session favorites are scanned, for an immobilize
	    // ID of "1", and the result is false when the list is null.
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
	 * Each call creates a new Filter, but all of them read and write this adapter's data and
	 * mOriginalValues.
	 */
	public Filter getFilter() {       
	    Filter filter = new Filter() {
	        @SuppressWarnings("unchecked")
	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results) {                      

	            // The filtered or full list becomes the displayed data before the list is
	            // refreshed.
	            data = (ArrayList<HashMap<String, String>>)results.values;
	            notifyDataSetChanged();
	        }

	        @Override
	        protected FilterResults performFiltering(CharSequence constraint) {    

	            FilterResults results = new FilterResults();
	            ArrayList<HashMap<String, String>> FilteredArrayNames = new ArrayList<HashMap<String, String>>();

	            // Perform filtering operation
	            if (mOriginalValues == null) {
	                // Only the first query saves the list. After that, data may be a filtered
	                // subset, while this snapshot stays full.
	                mOriginalValues = data;
	            }   
	            for (int i = 0; i < data.size(); i++) {

	                }
	            // An empty or missing query returns the saved full list unchanged.
	            if (constraint == null || constraint.length() == 0) {

	                // set the Original result to return               
	                results.count = mOriginalValues.size();
	                results.values = mOriginalValues;
	            } else {            
	            	
	                constraint = constraint.toString().toLowerCase();
	                // Lower-cases the query once, then keeps each record whose lower-cased name
	                // contains it. For example, "VAN" becomes "van" and keeps "Blue van".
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
