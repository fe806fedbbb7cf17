/*
 * Lets the user pick vehicles of the logged-in account and set a distance-based oil change alert
 * for them, list the existing alerts in a dialog, and reset, toggle or delete each one through the
 * account's server. onCreateView reads the account, user and server from SessionManager, opens
 * per-account preferences, and starts SyncData, which fills carsList and then the car name array
 * used by the multi-choice picker. Picks are kept in two parallel lists: selectedCar holds indexes
 * and CarsAlarm holds cids. CreateNewAlarmOilChange sends them, then clears them and reloads the
 * cars. The detail dialog runs LoadCarsOilChange into lv, and tapping a row runs one of three
 * tasks, each of which reloads that list on success. The checkbox stores a flag under
 * KEY_ALARM_OILCHANGE and enables or disables OnBootReceiver to match.
 */
package com.welrorex.mobile;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrorex.mobile.adapter.AdapterOilChange;
import com.welrorex.mobile.json.JSONParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmOilChangeFragment extends Fragment {
    private SessionManager session;
    /**
     * Key of a boolean in the per-account preferences. It is read at creation to restore the
     * checkbox and written by the checkbox listener, which then reads it back to choose the
     * receiver state.
     */
    public static final String KEY_ALARM_OILCHANGE = "alarm";

    private SharedPreferences pref;
    private AlertDialog.Builder builder;
    /**
     * Cids of the cars ticked in the picker, in the order they were ticked. Its toString is sent
     * as the carsAlarm parameter, e.g. a list of "12" and "15" is sent as "[12, 15]".
     */
    private ArrayList<String> CarsAlarm;
    /**
     * Indexes into car and carsList of the ticked cars. They are used to pre-tick the boxes when
     * the picker is opened again.
     */
    private ArrayList<Integer> selectedCar;
    /**
     * Stays null until SyncData's onPostExecute builds it. While it is null, the vehicle button
     * opens nothing.
     */
    private String[] car = null;

// JSON parser class
    private JSONParser jParser = new JSONParser();
    /**
     * Last "cars" array from the all-cars response. It is overwritten by each SyncData run.
     */
    private JSONArray cars = null;
    /**
     * Last "cars" array from the alarm-list response. It is overwritten by each LoadCarsOilChange
     * run.
     */
    private JSONArray carsoilchange = null;
    private JSONParser jsonParser = new JSONParser();
    
    /**
     * Filled by SyncData in server order, so entry i matches car[i] and picker index i. SyncData
     * assigns it together with car when a load finishes.
     */
    private ArrayList<HashMap<String, String>> carsList;
    /**
     * Rows of the alert dialog list. LoadCarsOilChange appends to it, so every caller assigns a
     * new empty list before starting the task.
     */
    private ArrayList<HashMap<String, String>> carsListOilChange;

    private PendingIntent pintentVidange;
    private Calendar calVidange;
    private AlarmManager alarmVidange;
            
    private CheckBox checkBoxVidange;
    
    private TextView txtVehicule;
    private TextView txtIntervalEntretien;
    private TextView txtetatalarmvidange;

    private Button btnDetailVehicule;
    private Button btnDetailVidange;
    private Button btnConfirmVidange;

    private EditText textInterval; 

    private SharedPreferences.Editor editor;
    
    private long triggerAtTimeVidange;
    private long repeat_alarm_vidange_every;             
    
    private Context context;
    
      /**
       * Set only when the detail dialog is opened. LoadCarsOilChange binds its adapter to whatever
       * list view this holds at the time it finishes.
       */
      private ListView lv;
    AdapterOilChange adapterOilChange;
    
    LayoutInflater inf;
    
    
    /**
     * Cid of the alert row last tapped. It is passed to the reset, toggle and delete tasks.
     */
    private String accountID,userID,serverType,cidOilChange;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alarm_oilchange,
                container, false);
        // Kept so the click handler can later inflate the detail dialog layout.
        this.inf= inflater;
        context = getActivity();
		
		// session manager
        session = new SessionManager(context);
	// User details are always read, but the three ids are copied only when logged in. Otherwise
	// they stay null and every request uses them as null.
	HashMap<String, String> user = session.getUserDetails();
	if (session.isLoggedIn()) {
		// get account ID from session
		accountID = user.get("accountID");
		userID = user.get("userID");
		serverType = user.get("server");
	}
         
        // The preferences file is named after accountID, so each account keeps its own alarm flag
        // and "visitealarm" value.
        pref = context.getSharedPreferences(accountID, Context.MODE_PRIVATE);
	editor = pref.edit();
        
        textInterval = (EditText) rootView.findViewById(R.id.textInterval);
        checkBoxVidange = (CheckBox)rootView.findViewById(R.id.checkBoxOilChange);
        btnDetailVehicule  = (Button) rootView.findViewById(R.id.btnDetailVehicule);
        btnConfirmVidange  = (Button) rootView.findViewById(R.id.btnConfirmVidange);
        btnDetailVidange  = (Button) rootView.findViewById(R.id.btnDetailVidange);
        txtVehicule = (TextView) rootView.findViewById(R.id.txtVehicule);
        txtIntervalEntretien = (TextView) rootView.findViewById(R.id.txtIntervalEntretien);
        txtetatalarmvidange = (TextView) rootView.findViewById(R.id.txtetatalarmvidange);
        
        Typeface.createFromAsset(getActivity().getAssets(), "robotolight.ttf");        
       	// Starts empty; SyncData replaces it with the loaded list when it finishes.
       	carsList = new ArrayList<HashMap<String, String>>();
        
        // Runs asynchronously, so car is still null right after this call and the picker cannot
        // open until the task finishes.
        new SyncData().execute();

        // The checkbox is restored here, before its listener is attached below. Because of that
        // order, restoring the state neither rewrites the preference nor toggles the boot
        // receiver.
        if(pref.getBoolean(KEY_ALARM_OILCHANGE, false)){
            checkBoxVidange.setChecked(true);
            // The stored int is turned into text for the field, e.g. 10000 becomes "10000".
            int val = pref.getInt("visitealarm", 0);
            String value = ""+val;
            textInterval.setText(""+value); 
        }else{
           checkBoxVidange.setChecked(false); 
           textInterval.setText("");  
        }          
        // One builder is reused for every opening of the picker. setMultiChoiceItems replaces its
        // items each time, and CreateNewAlarmOilChange replaces the builder after a submit.
        builder = new AlertDialog.Builder(context);
        selectedCar = new ArrayList<Integer>();
        CarsAlarm = new ArrayList<String>();
        btnDetailVehicule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                if (car != null) {
                   
                   // Rebuilds the tick state from selectedCar so earlier picks show as ticked. For
                   // example, three cars with selectedCar [0, 2] give {true, false, true}.
                   boolean[] cheked_car = new boolean[car.length];
                    
                        for(int i=0; i<selectedCar.size();i++){
                                cheked_car[selectedCar.get(i)] = true;          
                            }    
                                          
                        builder.setMultiChoiceItems(car, cheked_car, new DialogInterface.OnMultiChoiceClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int indexSelected,
                        boolean isChecked) {
                        // Ticks and unticks update both lists at once, so they stay parallel and
                        // no OK action is needed to collect the picks.
                        if(isChecked) {
                        // If user select a item then add it in selectedItems
                        selectedCar.add(indexSelected);
                        CarsAlarm.add(carsList.get(indexSelected).get("cid"));

                        }else if(selectedCar.contains(indexSelected)) {
                            // if the item is already selected then remove it
                        selectedCar.remove(Integer.valueOf(indexSelected));
                        // Removes the first entry equal to this car's cid from the cids being
                        // sent.
                        CarsAlarm.remove(String.valueOf(carsList.get(indexSelected).get("cid")));

                        }              
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        // Does nothing besides closing the dialog, because the picks are already
                        // recorded as they happen.
                        @Override
                        public void onClick(DialogInterface dialog, int id) { 
                          
                        }
                    });
                builder.show();

                }
            }
        });   
        
        btnConfirmVidange.setOnClickListener(new View.OnClickListener() {
       		@Override
			public void onClick(View arg0) {
                            // The request is sent only while the checkbox is ticked. This toast
                            // shows at once, before any server reply arrives.
                            if (checkBoxVidange.isChecked()) { 
                                new CreateNewAlarmOilChange().execute();

                                Toast.makeText(context,"Vous avez activé l'Alerte de Vidange", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(context,"Veuillez vérifier l'état de l'alarme", Toast.LENGTH_SHORT).show();

                            }
                          }    
        });
        
        btnDetailVidange.setOnClickListener(new View.OnClickListener() {
       		@Override
			public void onClick(View arg0) {
                                // This local builder shadows the field, so the car picker's
                                // builder is left untouched.
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("");
                                View dialogLayout = inf.inflate(R.layout.detail_oil_change, null);
                                builder.setView(dialogLayout);                                
                                AlertDialog dialog = builder.create();
                                dialog.show();
                                
                                lv = (ListView) dialogLayout.findViewById(R.id.listCarOilChange);
                                // Emptied before loading because LoadCarsOilChange appends to it.
                                carsListOilChange = new ArrayList<HashMap<String, String>>();
                                new LoadCarsOilChange().execute();
                                Log.i("Message :", "rien");

                                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // The cid is read from the tapped row's cidOilChange
                                            // text view rather than from carsListOilChange.
                                            cidOilChange = ((TextView) view.findViewById(R.id.cidOilChange)).getText().toString();
                                            
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                        builder.setTitle("");
                                                        // Option positions map to the switch cases 0 to 2.
                                                        // "Annuler" at position 3 has no case, so choosing
                                                        // it just closes the dialog.
                                                        String[] options = {"Réinitialiser","Activer / désactiver","Supprimer", "Annuler"};
                                                        builder.setItems(options , new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int item) {
                                                                switch (item) {
                                                                    case 0: 	{
                                                                                        new ReinitialiserAlarmOilChange().execute(cidOilChange);

                                                                                        break;
                                                                                }
                                                                    case 1: 	{

                                                                                        new ActiverAlarmOilChange().execute(cidOilChange);

                                                                                        break;
                                                                                }
                                                                    case 2: 	{

                                                                                       new DeleteAlarmOilChange().execute(cidOilChange);
                                                                                        break;
                                                                                    }
                                                                }
                                                            }		
                                                        });
                                                        builder.show();
                                        }
                                    });
			} 
                });
        
        // Each change is committed to preferences at once and then applied to the boot receiver
        // and the alarm.
        checkBoxVidange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton checkVidange,boolean isChecked) {
                if (isChecked) { 
                        editor = pref.edit();
                        editor.putBoolean(KEY_ALARM_OILCHANGE, true);
                        editor.commit();
                }else{
                        editor = pref.edit();
                        editor.putBoolean(KEY_ALARM_OILCHANGE, false);
                        editor.commit();
                    }
                // Reads back the value just committed, so alarm always equals isChecked here.
                boolean alarm = pref.getBoolean(AlarmOilChangeFragment.KEY_ALARM_OILCHANGE, false);
                // enable the boot receiver only while the alarm is on
                int setreceiver = (alarm ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                                         : PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
                ComponentName receiver = new ComponentName(context, OnBootReceiver.class);

                final PackageManager pm = context.getPackageManager();

                // DONT_KILL_APP keeps the app process running while the receiver's enabled state
                // changes.
                pm.setComponentEnabledSetting(receiver, setreceiver, PackageManager.DONT_KILL_APP);
                // Schedules or cancels through OnBootReceiver's static methods, so its state
                // follows the checkbox.
                if (alarm) {
                        Log.i("yes1", "set it");
                    OnBootReceiver.setAlarm(context);
                } else {
                        OnBootReceiver.cancelAlarm(context);
                    }
            }
            
        });
        
        return rootView;
    }
    
    
    /**
     * Deletes one alert by cid for the account. It returns true only when the response has success
     * equal to 1, and false on any other value or a JSONException.
     */
    class DeleteAlarmOilChange extends AsyncTask<String, String, Boolean>{
                @Override
		protected Boolean doInBackground(String... args) {
				// 1. Building Parameters              
                                String cid = args[0];

				List<NameValuePair> params = new ArrayList<NameValuePair>();
                                 
				params.add(new BasicNameValuePair("cid", cid)); 
                                params.add(new BasicNameValuePair("accountID", accountID));
                                session.getServerName();

				// sending modified data through http request
				JSONObject json = jParser.makeHttpRequest("https://"+serverType+"-app.welrorex.com/welrorexMobile/delete_alarm_oilchange.php", "GET", params);				 
				
				try {
					// getInt throws JSONException when "success" is missing or not a number. That
					// is caught and the task yields false.
					int success = json.getInt("success");
                                        if (success == 1){
                                            return true;
                                        }else{
                                            return false;
                                        }
					

				} catch (JSONException e) {
					e.printStackTrace();
				}			 
			return false;
		}
                @Override
		protected void onPostExecute(Boolean test) {
                        // On success the list is rebuilt from the server with a fresh container.
                        // On failure the list is left as it was.
                        if (test){
                        Toast.makeText(context,"alarme supprimée", Toast.LENGTH_SHORT).show();
                               carsListOilChange = new ArrayList<HashMap<String, String>>();
                               new LoadCarsOilChange().execute();
                        }else{
                            Toast.makeText(context,"alarme non supprimée", Toast.LENGTH_SHORT).show();

                        }
		}
    }
    
    
    /**
     * Toggles one alert by cid and returns the server's new "state", or null when success is not 1
     * or the JSON cannot be read.
     */
    class  ActiverAlarmOilChange extends AsyncTask<String, String, Integer>{
                @Override
		protected Integer doInBackground(String... args) {
				// 1. Building Parameters              
                                String cid = args[0];

				List<NameValuePair> params = new ArrayList<NameValuePair>();
                                 
				params.add(new BasicNameValuePair("cid", cid)); 
                                params.add(new BasicNameValuePair("accountID", accountID));
                                session.getServerName();

				// sending modified data through http request
				JSONObject json = jParser.makeHttpRequest("https://"+serverType+"-app.welrorex.com/welrorexMobile/active_alarm_oilchange.php", "GET", params);				 
				
				try {
					int success = json.getInt("success");
                                        if (success == 1){
                                            int etat = json.getInt("state");
                                            return etat;
                                        }else{
                                            return null;
                                        }
					

				} catch (JSONException e) {
					e.printStackTrace();
				}			 
			return null;
		}
                @Override
		protected void onPostExecute(Integer etat) {
			// Only states 1 and 0 show a message and reload the list. Any other state, e.g. 2, is
			// unboxed and matches neither branch, so nothing happens.
			if(etat != null){
                            if (etat == 1){
                                Toast.makeText(context,"alarme activée", Toast.LENGTH_SHORT).show();
                                carsListOilChange = new ArrayList<HashMap<String, String>>();
                               new LoadCarsOilChange().execute();
                            }
                            if (etat == 0) {
                                Toast.makeText(context,"alarme désactivée", Toast.LENGTH_SHORT).show();
                                carsListOilChange = new ArrayList<HashMap<String, String>>();
                               new LoadCarsOilChange().execute();
                            }
                        }else{
                            Toast.makeText(context,"échec", Toast.LENGTH_SHORT).show();

                        }
		}
    }
    
    
    
    /**
     * Same request and response pattern as the delete task, but it targets the update endpoint to
     * reset the alert of one cid.
     */
    class ReinitialiserAlarmOilChange  extends AsyncTask<String, String, Boolean>{
                @Override
		protected Boolean doInBackground(String... args) {
				// 1. Building Parameters              
                                String cid = args[0];

				List<NameValuePair> params = new ArrayList<NameValuePair>();
                                 
				params.add(new BasicNameValuePair("cid", cid)); 
                                params.add(new BasicNameValuePair("accountID", accountID));
                                session.getServerName();

				// sending modified data through http request
				JSONObject json = jParser.makeHttpRequest("https://"+serverType+"-app.welrorex.com/welrorexMobile/update_alarm_oilchange.php", "GET", params);				 
				
				try {
					int success = json.getInt("success");
                                        if (success == 1){
                                            return true;
                                        }else{
                                            return false;
                                        }
					

				} catch (JSONException e) {
					e.printStackTrace();
				}			 
			return false;
		}
                @Override
		protected void onPostExecute(Boolean test) {
                        if (test){
                        Toast.makeText(context,"alarme de vidange est réinitialiser", Toast.LENGTH_SHORT).show();
                               carsListOilChange = new ArrayList<HashMap<String, String>>();
                               new LoadCarsOilChange().execute();
                        }else{
                            Toast.makeText(context,"alarme non réinitialiser", Toast.LENGTH_SHORT).show();

                        }
		}
    }
    
    
     /**
      * Fetches the account's oil change alerts for the dialog. Each row is a map with cid, name, a
      * formatted distance and state, appended to carsListOilChange.
      */
     class LoadCarsOilChange extends AsyncTask<String, String, String> {       
		
        @Override
            protected String doInBackground(String... args) {
        // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("accountID", accountID));
                params.add(new BasicNameValuePair("userID", userID));
                // Sent together with accountID and userID; the endpoint receives the fixed value
                // "noverify".
                params.add(new BasicNameValuePair("noverify", "noverify"));
                session.getServerName();
            // getting JSON string from URL
                JSONObject json = jParser.makeHttpRequest("https://"+serverType+"-app.welrorex.com/welrorexMobile/get_cars_oilchange2.php", "GET", params);  

                   try {
                    int success = json.getInt("success");
                    if (success == 1) {
                        carsoilchange = json.getJSONArray("cars");

                        for (int i = 0; i < carsoilchange.length(); i++) {
                            JSONObject c = carsoilchange.getJSONObject(i);
                            String cid = c.getString("cid");
                            String name = c.getString("name");
                            String distanceOilchange = c.getString("distanceOilchange");
                            String state = c.getString("state");

                            Log.i("car's ID", cid);       
                            Log.i("car's name", name);                                    

                            // The distance is parsed as a double and truncated to whole km, e.g.
                            // "12345.9" becomes 12345 and then "12345 km".
                            int distance = (int) Double.parseDouble(distanceOilchange);
                            distanceOilchange = distance + " km";
                            // creating new HashMap
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("cid", cid);
                            map.put("name", name);
                            map.put("distanceOilchange", distanceOilchange);
                            map.put("state", state);

                            // adding HashList to ArrayList
                            carsListOilChange.add(map);
                        }
                    }
                    else{
                        // A success value other than 1 leaves carsListOilChange empty, so the
                        // dialog shows an empty list.
                        Log.i("Message :", "rien");
                        }
                      } catch (JSONException e) {
                        // A JSON error partway through keeps the rows added before it.
                        Log.i("Message :", "rien");
                    }

                    return null;
            }
            @Override
            protected void onPostExecute(String file_url) {
                ((Activity) context).runOnUiThread(new Runnable() {
					public void run() {	
						// A new adapter over the rebuilt list is set each time, so earlier
						// adapters are simply replaced.
						adapterOilChange = new AdapterOilChange(getActivity(), carsListOilChange);
                                                lv.setAdapter(adapterOilChange);
					}
                                        });
            }

    }
    
    
    
    /**
     * Sends the interval text, the picked cids and the account to the set-alarm endpoint.
     * When the server accepts it, it clears all picker state and reloads the cars.
     */
    class CreateNewAlarmOilChange extends AsyncTask<String, String, String> {  //creating a new task to execte tasks in background     
		
		
            @Override
            protected String doInBackground(String... arg0) {
                String interval = textInterval.getText().toString();

                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("interval", interval));
                // Sent as one string in list syntax, e.g. "[12, 15]"; with no cars picked it is
                // "[]".
                params.add(new BasicNameValuePair("carsAlarm", CarsAlarm.toString()));
                params.add(new BasicNameValuePair("accountID", accountID));
                Log.i("cars alarm :", ""+CarsAlarm.toString());
                session.getServerName();
                // getting JSON string from URL
                JSONObject json = jParser.makeHttpRequest("https://"+serverType+"-app.welrorex.com/welrorexMobile/set_alarm_oilchange.php", "GET", params);  

                   try {
                    // The task result is "1" when the server reports success, and null otherwise.
                    if (json.getInt("success") == 1) {
                        return "1";
                    }
                      } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return null;
            }
            @Override
            protected void onPostExecute(String file_url) {
                
                // Shows the activation toast only when the background step reported success.
                if (file_url == null) {
                    Toast.makeText(context,"alarme de vidange non activée", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(context,"alarme de vidange est activer", Toast.LENGTH_SHORT).show();
                                        // Starting over with a new builder and empty lists means
                                        // the next picker opens with nothing ticked.
                                        builder = new AlertDialog.Builder(context);
                                        selectedCar = new ArrayList<Integer>();
                                        CarsAlarm = new ArrayList<String>();
                                        // The picker stays closed until SyncData assigns the
                                        // reloaded cars together with their names.
                                        car = null;
                                        new SyncData().execute();
                                        textInterval.setText("");
            }

    }
    
    /**
	 * Async task loading all cars of the account
	 * */
		private class SyncData extends AsyncTask<String, Void, String> {
                    private final ArrayList<HashMap<String, String>> loadedCars = new ArrayList<HashMap<String, String>>();
                    @Override
                    protected String doInBackground(String... params) {
                        // Building Parameters
                        List<NameValuePair> param = new ArrayList<NameValuePair>();
                        param.add(new BasicNameValuePair("accountID", accountID));
                        param.add(new BasicNameValuePair("userID", userID));
                        // getting JSON string from URL
                        session.getServerName();
                        // Only cid and name are kept from each entry of the response's "cars"
                        // array.
                        JSONObject json = jParser.makeHttpRequest("https://"+serverType+"-app.welrorex.com/welrorexMobile/get_all_cars_oilchange2.php", "GET", param);

                   try {
                    int success = json.getInt("success");
                    if (success == 1) {
                        cars = json.getJSONArray("cars");

                        for (int i = 0; i < cars.length(); i++) {
                            JSONObject c = cars.getJSONObject(i);
                            String cid = c.getString("cid");
                            String name = c.getString("name");

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("cid", cid);
                            map.put("name", name);

                            loadedCars.add(map);
                        }
                    }
                    else{
                        // Any success value other than 1 leaves carsList empty, so car becomes a
                        // zero-length array and the picker opens with no items.
                        Log.i("Message :", "rien");
                        }
                      } catch (JSONException e) {
                        Log.i("Message :", "rien");
                    }

                    return null;
            }
            @Override
            protected void onPostExecute(String file_url) {       
                ((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						
                                                // Rebuilt from carsList in the same order, so picker
                                                // index i still maps to carsList entry i, which the
                                                // tick handler relies on to find the cid.
                                                carsList = loadedCars;
                                                car = new String[carsList.size()];
                                                for (int i = 0; i < carsList.size(); i++) {
        					HashMap<String, String> map = carsList.get(i);
        					car[i] = map.get("name");
        				}
					}
                                        });
            }

    }
}
