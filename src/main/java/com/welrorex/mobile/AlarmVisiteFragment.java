/*
 * Manages technical-inspection alarms for a fleet account from one screen. On creation it reads
 * the logged-in session, starts SyncData to fetch the account's cars into carsList and the
 * parallel name array car, and restores the local alarm switch from per-account preferences. The
 * vehicle button lets the user tick cars, kept as positions in selectedCar and matching cid values
 * in CarsAlarm, and the confirm button sends those cids with the picked date to the server. The
 * detail button lists existing inspection alarms through LoadCarsVisite, and each row offers
 * reset, toggle or delete tasks that reload that list after a success. Every network call goes to
 * a host built from serverType and treats a JSON "success" of 1 as the only success.
 */
package com.welrorex.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrorex.mobile.adapter.AdapterVisite;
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

/**
 * Fields are shared between the UI listeners and the AsyncTask inner classes: doInBackground
 * methods append to carsList and carsListOilChange off the main thread, and the onPostExecute
 * steps read them on the main thread.
 */
public class AlarmVisiteFragment extends Fragment {
    private ListView lv;
    /**
     * Rows for the detail dialog, each holding cid, name, dateVisite and state; it is replaced
     * with a fresh list before every LoadCarsVisite run because that task only appends.
     */
    private ArrayList<HashMap<String, String>> carsListOilChange;
    private JSONArray cars = null;
    private JSONArray carsoilchange = null;
    private Context context;
    private Button btnDetailVehicule,btnDetailVidange, btnConfirmVidange ;
    private TextView txtVehicule, txtetatalarmvidange;
    private TextView txtIntervalEntretien;
    private int startYear;
    private int startMonth;
    private int startDay;
    DatePickerDialog picker;
    /**
     * Car names in the same order as carsList, so a dialog position maps straight to a carsList
     * entry; it stays null until SyncData finishes, and while null the vehicle button does
     * nothing.
     */
    private String[] car = null;
    AdapterVisite adapterVisite;
    private AlertDialog.Builder builder;
    private SessionManager session;
    private SharedPreferences pref;
    /**
     * cid values of the ticked cars, kept in step with selectedCar; its ArrayList toString form,
     * such as "[12, 15]", is the carsAlarm value CreateNewAlarmVisite sends.
     */
    private ArrayList<String> CarsAlarm=null;
    /**
     * Positions in car of the ticked cars, used to pre-tick the multi-choice dialog when it is
     * opened again.
     */
    private ArrayList<Integer> selectedCar=null;
    private String accountID, userID ;

    private JSONParser jParser = new JSONParser(), jsonParser = new JSONParser();
    private String serverType,cidOilChange;
    private CheckBox checkBoxVidange;
    private ArrayList<HashMap<String, String>> carsList;
    /**
     * Preference key for the local alarm switch, stored in the preferences file named after
     * accountID.
     */
    public static final String KEY_ALARM_OILCHANGE = "alarm";
    private EditText textInterval;
    LayoutInflater inf;
    private Calendar calVidange;
    private SharedPreferences.Editor editor;

    private long triggerAtTimeVidange,repeat_alarm_vidange_every;


    private static String url_oil_cars1 = "https://gis1-app.fleet-service.example/fleetMobile/get_cars_visite2.php";
    private static String url_oil_cars2 = "https://gis2-app.fleet-service.example/fleetMobile/get_cars_visite2.php";
    private static String url_oil_cars3 = "https://gis3-app.fleet-service.example/fleetMobile/get_cars_visite2.php";
    private static String url_oil_cars4 = "https://gis4-app.fleet-service.example/fleetMobile/get_cars_visite2.php";
    private static String url_oil_cars5 = "https://gis5-app.fleet-service.example/fleetMobile/get_cars_visite2.php";

    private static String url_active_oil1 = "https://gis1-app.fleet-service.example/fleetMobile/active_alarm_visite.php";
    private static String url_active_oil2 = "https://gis2-app.fleet-service.example/fleetMobile/active_alarm_visite.php";
    private static String url_active_oil3 = "https://gis3-app.fleet-service.example/fleetMobile/active_alarm_visite.php";
    private static String url_active_oil4 = "https://gis4-app.fleet-service.example/fleetMobile/active_alarm_visite.php";
    private static String url_active_oil5 = "https://gis5-app.fleet-service.example/fleetMobile/active_alarm_visite.php";
    private static String url_delete_oil1 = "https://gis1-app.fleet-service.example/fleetMobile/delete_alarm_visite.php";
    private static String url_delete_oil2 = "https://gis2-app.fleet-service.example/fleetMobile/delete_alarm_visite.php";
    private static String url_delete_oil3 = "https://gis3-app.fleet-service.example/fleetMobile/delete_alarm_visite.php";
    private static String url_delete_oil4 = "https://gis4-app.fleet-service.example/fleetMobile/delete_alarm_visite.php";
    private static String url_delete_oil5 = "https://gis5-app.fleet-service.example/fleetMobile/delete_alarm_visite.php";
    private static String url_update_oil1 = "https://gis1-app.fleet-service.example/fleetMobile/update_alarm_visite.php";
    private static String url_update_oil2 = "https://gis2-app.fleet-service.example/fleetMobile/update_alarm_visite.php";
    private static String url_update_oil3 = "https://gis3-app.fleet-service.example/fleetMobile/update_alarm_visite.php";
    private static String url_update_oil4 = "https://gis4-app.fleet-service.example/fleetMobile/update_alarm_visite.php";
    private static String url_update_oil5 = "https://gis5-app.fleet-service.example/fleetMobile/update_alarm_visite.php";
    private static String url_all_cars1 = "https://gis1-app.fleet-service.example/fleetMobile/get_all_cars_oilchange2.php";
    private static String url_all_cars2 = "https://gis2-app.fleet-service.example/fleetMobile/get_all_cars_oilchange2.php";
    private static String url_all_cars3 = "https://gis3-app.fleet-service.example/fleetMobile/get_all_cars_oilchange2.php";
    private static String url_all_cars4 = "https://gis4-app.fleet-service.example/fleetMobile/get_all_cars_oilchange2.php";
    private static String url_all_cars5 = "https://gis5-app.fleet-service.example/fleetMobile/get_all_cars_oilchange2.php";
    private static String url_add_cars1 = "https://gis1-app.fleet-service.example/fleetMobile/set_alarm_visite.php";
    private static String url_add_cars2 = "https://gis2-app.fleet-service.example/fleetMobile/set_alarm_visite.php";
    private static String url_add_cars3 = "https://gis3-app.fleet-service.example/fleetMobile/set_alarm_visite.php";
    private static String url_add_cars4 = "https://gis4-app.fleet-service.example/fleetMobile/set_alarm_visite.php";
    private static String url_add_cars5 = "https://gis5-app.fleet-service.example/fleetMobile/set_alarm_visite.php";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState){

        View v = inflater.inflate(R.layout.fragment_alarm_visite, container, false);
        inf = inflater;
        context= this.getActivity();
        session = new SessionManager(context);
        HashMap<String, String> user = session.getUserDetails();
        // Session values are read only when logged in; otherwise accountID, userID and serverType
        // stay null.
        if(session.isLoggedIn()){
            accountID = user.get("accountID");
            userID = user.get("userID");
            serverType = user.get("server");
        }
        // Preferences are opened per account, so one account's alarm switch state is kept apart
        // from another's.
        pref = context.getSharedPreferences(accountID, Context.MODE_PRIVATE);
        editor = pref.edit();

        textInterval = (EditText)v.findViewById(R.id.textInterval);
        checkBoxVidange = (CheckBox)v.findViewById(R.id.checkBoxOilChange);
        btnDetailVehicule = (Button)v.findViewById(R.id.btnDetailVehicule);
        btnConfirmVidange = (Button)v.findViewById(R.id.btnConfirmVidange);
        btnDetailVidange = (Button)v.findViewById(R.id.btnDetailVidange);
        txtVehicule = (TextView)v.findViewById(R.id.txtVehicule);
        txtIntervalEntretien = (TextView)v.findViewById(R.id.txtIntervalEntretien);
        txtetatalarmvidange = (TextView)v.findViewById(R.id.txtetatalarmvidange);

        // TYPE_NULL keeps the soft keyboard from opening, so the date is set through the picker
        // dialog opened on click.
        textInterval.setInputType(InputType.TYPE_NULL);
        textInterval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker layout is inflated on every click, so each dialog gets its own
                // DatePicker and the OK handler reads the one it was built with.
                View nom = inflater.inflate(R.layout.custom_date_picker_consommation, null);
                final DatePicker dpStartDate = (DatePicker) nom.findViewById(R.id.dpStartDate);
                // ouvrir une boîte de dialogue pour choisir la date
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setView(nom);
                builder.setTitle(getResources().getString(R.string.select_date));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        startYear = dpStartDate.getYear();
                        startMonth = dpStartDate.getMonth();
                        // DatePicker months are zero-based, so the value is shifted to 1–12 before
                        // it is formatted.
                        startMonth = startMonth + 1;
                        startDay = dpStartDate.getDayOfMonth();
                        // Day and month are zero-padded to two digits; for example day 5 with
                        // month index 2, shifted to 3, gives "05-03-" followed by the four-digit
                        // year. This string is what CreateNewAlarmVisite later sends as
                        // dateVisite.
                        String smonth = (startMonth<10)? "0"+startMonth: String.valueOf(startMonth);
                        String sday = (startDay<10)? "0"+startDay: String.valueOf(startDay);
                        textInterval.setText( sday + "-" + smonth + "-" + startYear);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // carsList must exist before SyncData runs because that task appends to it from its
        // background thread.
        carsList = new ArrayList<HashMap<String,String>>();
        new SyncData().execute();


        // The saved switch state is applied before the change listener is attached further down,
        // so restoring it neither rewrites the preference nor touches the receiver and the alarm.
        if(pref.getBoolean(KEY_ALARM_OILCHANGE, false)) checkBoxVidange.setChecked(true);
        else checkBoxVidange.setChecked(false);

        builder = new AlertDialog.Builder(context);
        // Selections start empty each time the view is created.
        selectedCar=new ArrayList<Integer>() ;
        CarsAlarm = new ArrayList<String>();
        btnDetailVehicule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(car!=null){
                    // The checked array is rebuilt from selectedCar on every click so earlier
                    // picks show as ticked; every stored index has to be below car.length.
                    boolean[] selected = new boolean[car.length];
                    for (int i = 0; i < selectedCar.size(); i++)
                        selected[selectedCar.get(i)] = true;
                    // The shared builder is reused, and setMultiChoiceItems replaces its items and
                    // listener on each click before show builds a new dialog. Ticks are applied
                    // live by this listener, so the OK button only closes the dialog.
                    builder.setMultiChoiceItems(car, selected, new DialogInterface.OnMultiChoiceClickListener(){
                        public void onClick(DialogInterface dialog, int which,
                                            boolean isChecked) {
                            // Checking adds the position and the cid at that same position in
                            // carsList, which keeps both lists aligned.
                            if (isChecked) {
                                selectedCar.add(which);
                                CarsAlarm.add(carsList.get(which).get("cid"));
                            } else if (selectedCar.contains(which)) {
                                // Integer.valueOf makes this a remove-by-value; passing the int
                                // directly would call List.remove(int) and treat which as an
                                // index. The cid is then removed by its first matching occurrence.
                                selectedCar.remove(Integer.valueOf(which));
                                CarsAlarm.remove(String.valueOf(carsList.get(which).get("cid")));
                            }
                        }
                    }).setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    builder.show();
                }
            }
        });

        btnConfirmVidange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request goes out only while the local alarm switch is on.
                if(checkBoxVidange.isChecked()){
                    new CreateNewAlarmVisite().execute();
                    // This toast appears as soon as the task starts, before the server answers;
                    // CreateNewAlarmVisite shows its own result toast later.
                    Toast.makeText(context, "Vous avez activé l\'Alerte de Vitesse téchnique", Toast.LENGTH_SHORT).show();
                }else
                    Toast.makeText(context, "Veuillez vérifier l\'état de l\'alarme", Toast.LENGTH_SHORT).show();
            }
        });

        checkBoxVidange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {

                if(isChecked)
                {
                    // Both branches write the new state synchronously with commit, so the read
                    // just below sees the value just stored.
                    editor = pref.edit();
                    editor.putBoolean(KEY_ALARM_OILCHANGE, true); // Storing boolean - true/false
                    editor.commit();
                }
                else
                {
                    editor = pref.edit();
                    editor.putBoolean(KEY_ALARM_OILCHANGE, false); // Storing boolean - true/false
                    editor.commit();
                }
                boolean alarmUp = pref.getBoolean(KEY_ALARM_OILCHANGE, false);
                // The boot receiver is enabled only while the alarm is on and disabled otherwise;
                // DONT_KILL_APP asks the system not to kill the app process while the component
                // state changes.
                int pmState =  alarmUp ?  PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                ComponentName receiver = new ComponentName(context, OnBootVisiteReceiver.class);
                PackageManager pm = context.getPackageManager();
                pm.setComponentEnabledSetting(receiver, pmState, PackageManager.DONT_KILL_APP);
                // Schedules or cancels the local reminder through OnBootVisiteReceiver so it
                // matches the stored switch.
                if(alarmUp){
                    Log.i("yes1","set it");
                    OnBootVisiteReceiver.setAlarm(context);
                }else
                    OnBootVisiteReceiver.cancelAlarm(context);
            }
        });

        btnDetailVidange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("");

                // The dialog is shown before its list has data; LoadCarsVisite sets the adapter on
                // lv once the server replies.
                View detail_visite =  inf.inflate(R.layout.detail_oil_change, null);
                builder.setView(detail_visite);
                //Set up the custom view

                AlertDialog alert = builder.create();
                alert.show();

                // lv now points at the list in the most recently opened detail dialog, and every
                // later reload puts its rows there.
                lv = (ListView) detail_visite.findViewById(R.id.listCarOilChange);
                carsListOilChange = new ArrayList<HashMap<String,String>>();
                new LoadCarsVisite().execute();
                Log.i("Message :","rien");
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                        // The cid is read from the tapped row's cidOilChange view and kept in a
                        // field, then handed to whichever task is chosen.
                        cidOilChange = ((TextView)view.findViewById(R.id.cidOilChange)).getText().toString();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("");
                        // Positions 0, 1 and 2 start the reset, toggle and delete tasks; position
                        // 3 has no case and only closes the menu.
                        builder.setItems(new String[] { "Réinitialiser", "Activer / désactiver",
                                "Supprimer","Annuler" }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        new ReinitialiserAlarmOilChange().execute(cidOilChange);
                                        break;
                                    case 1:
                                        new ActiverAlarmOilChange().execute(cidOilChange);
                                        break;
                                    case 2:
                                        new DeleteAlarmOilChange().execute(cidOilChange);
                                        break;
                                }
                            }
                        });
                        builder.show();
                    }
                });
            }
        });
        return v;
    }

    /**
     * Sends the chosen date and car ids to create inspection alarms, returning "1" on success and
     * null otherwise.
     */
    class CreateNewAlarmVisite extends AsyncTask<String, String, String> {
        protected String doInBackground(String... args) {
            // textInterval is read on the background thread; it holds the "dd-MM-yyyy" text from
            // the picker or is empty.
            String  dateVisite = textInterval.getText().toString();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("dateVisite", dateVisite));
            params.add(new BasicNameValuePair("carsAlarm", CarsAlarm.toString()));
            params.add(new BasicNameValuePair("accountID", accountID));
            Log.i("cars alarm :",""+ CarsAlarm.toString());
            session.getServerName();
            // The host is built from serverType, which was read from the session when the view was
            // created.
            String url_all_product = "https://" + serverType + "-app.fleet-service.example/fleetMobile/set_alarm_visite.php";
            JSONObject json = jParser.makeHttpRequest(url_all_product,
                    "GET", params);
            try {
                // Only a success value of 1 counts as created. Any other value, a missing
                // response or a JSONException returns null.
                if (json != null && json.getInt("success") == 1) {
                    return "1";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onPostExecute(String file_url) {
            // On success it clears the selection and reloads the car list so the indices match
            // the new carsList. On failure the selection is kept.
            if (file_url == null) {
                Toast.makeText(context, "échec", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(context, "alarme de visite téchnique est activer", Toast.LENGTH_SHORT).show();
            // Setting car to null makes the vehicle button do nothing until the new SyncData run
            // rebuilds the name array from the refreshed carsList.
            car = null;
            builder = new AlertDialog.Builder(context);
            selectedCar=new ArrayList<Integer>() ;
            CarsAlarm = new ArrayList<String>();
            carsList = new ArrayList<HashMap<String,String>>();
            new SyncData().execute();
            textInterval.setText("");
        }
    }

    /**
     * Asks the server to reset the inspection alarm of one car, given its cid as the only
     * argument; returns true only when "success" is 1 and false on other values or a
     * JSONException.
     */
    class ReinitialiserAlarmOilChange extends AsyncTask<String, String, Boolean> {
        protected Boolean doInBackground(String... args) {
            String cid = args[0];
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("cid", cid));
            params.add(new BasicNameValuePair("accountID", accountID));
            session.getServerName();
            String url = "https://" + serverType + "-app.fleet-service.example/fleetMobile/update_alarm_visite.php";
            JSONObject json = jParser.makeHttpRequest(url,
                    "GET", params);
            try {
                // Checking for SUCCESS TAG
                int success = json.getInt("success");
                if (success == 1) {
                   return true;
                }else {
                    // failed to reset the alarm
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        @Override
        protected void onPostExecute(Boolean b) {
            // On success the detail list is emptied and reloaded so the reset alarm shows its new
            // data; on failure the list is left as it was.
            if(b) {
                Toast.makeText(context, "alarme de visite téchnique est réinitialiser", Toast.LENGTH_SHORT).show();
                carsListOilChange = new ArrayList<HashMap<String,String>>();
                new LoadCarsVisite().execute();
            }
            else
                Toast.makeText(context, "alarme non réinitialiser", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Toggles one car's alarm on the server and returns the "state" the server reports, or null
     * when "success" is not 1 or parsing fails.
     */
    class ActiverAlarmOilChange extends AsyncTask<String, String, Integer> {
        @Override
        protected Integer doInBackground(String... args) {
            String cid = args[0];
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("cid", cid));
            params.add(new BasicNameValuePair("accountID", accountID));
            session.getServerName();
            String url = "https://" + serverType + "-app.fleet-service.example/fleetMobile/active_alarm_visite.php";
            JSONObject json = jParser.makeHttpRequest(url,"GET", params);
            try {
                // Checking for SUCCESS TAG
                int success = json.getInt("success");
                if (success == 1) {
                    // The state is read from the response only after success is 1; a missing
                    // "state" key also ends in null through the catch.
                    return json.getInt("state");
                }else
                    return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        @Override
        protected void onPostExecute(Integer b) {
            // Only states 1 and 0 get a message and a reload; any other non-null state does
            // neither.
            if(b!=null){
                if(b==1){
                    Toast.makeText(context, "alarme activée", Toast.LENGTH_SHORT).show();
                    carsListOilChange = new ArrayList<HashMap<String,String>>();
                    new LoadCarsVisite().execute();
                }
                if(b==0){
                    Toast.makeText(context, "alarme désactivée", Toast.LENGTH_SHORT).show();
                    carsListOilChange = new ArrayList<HashMap<String,String>>();
                    new LoadCarsVisite().execute();
                }
            }
            else
                Toast.makeText(context, "échec", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Deletes one car's inspection alarm by cid; returns true only when "success" is 1 and false
     * on other values or a JSONException.
     */
    class DeleteAlarmOilChange extends AsyncTask<String, String, Boolean> {
        protected Boolean doInBackground(String... args) {
            String cid = args[0];
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("cid", cid));
            params.add(new BasicNameValuePair("accountID", accountID));
            session.getServerName();
            String url = "https://" + serverType + "-app.fleet-service.example/fleetMobile/delete_alarm_visite.php";
            JSONObject json = jParser.makeHttpRequest(url,
                    "GET", params);
            try {
                int success = json.getInt("success");
                if (success == 1) {
                   return true;
                }else
                    return false;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        @Override
        protected void onPostExecute(Boolean b) {
            if(b) {
                Toast.makeText(context, "alarme supprimée", Toast.LENGTH_SHORT).show();
                carsListOilChange = new ArrayList<HashMap<String,String>>();
                new LoadCarsVisite().execute();
            }
            else
                Toast.makeText(context, "alarme non supprimée", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the account's existing inspection alarms, appends them to carsListOilChange and then
     * shows them in lv.
     */
    class LoadCarsVisite extends AsyncTask<String, String, String> {
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("accountID", accountID));
            params.add(new BasicNameValuePair("userID", userID));
            // The fixed "noverify" pair is sent with every list request alongside the account and
            // user ids.
            params.add(new BasicNameValuePair("noverify", "noverify"));
            session.getServerName();
            String url_all_product = "https://" + serverType + "-app.fleet-service.example/fleetMobile/get_cars_visite2.php";
            JSONObject json = jParser.makeHttpRequest(url_all_product, "GET", params);
            try {
                int success = json.getInt("success");
                if (success == 1) {
                    // Each car object must carry cid, name, dateVisite and state; a missing key
                    // throws JSONException, which stops the loop and keeps the rows added so far.
                    carsoilchange = json.getJSONArray("cars");
                    for (int i = 0; i < carsoilchange.length(); i++) {
                        JSONObject c = carsoilchange.getJSONObject(i);
                        String cid = c.getString("cid");
                        String name = c.getString("name");
                        String dateVisite = c.getString("dateVisite");
                        String state = c.getString("state");
                        Log.i("car's ID", cid);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("cid", cid);
                        map.put("name", name);
                        map.put("dateVisite", dateVisite);
                        map.put("state", state);

                        // Rows are appended, which is why callers replace carsListOilChange before
                        // each run; reusing the old list would show every alarm twice.
                        carsListOilChange.add(map);
                    }
                } else {
                    Log.i("Message :", "rien");
                }
            } catch (JSONException e) {
                Log.i("Message :", "rien");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            ((Activity)context).runOnUiThread(new Runnable() {
                public void run() {
                    // A new AdapterVisite is built on every load, so lv shows the current
                    // carsListOilChange; onPostExecute already runs on the main thread, so
                    // runOnUiThread runs this Runnable right away.
                    adapterVisite=new AdapterVisite(getActivity(), carsListOilChange);
                    lv.setAdapter(adapterVisite);
                }
            });
        }
    }

    /**
     * Loads every car of the account into carsList, then builds the car name array used by the
     * vehicle picker.
     */
    private class SyncData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("accountID", accountID));
            param.add(new BasicNameValuePair("userID", userID));
            session.getServerName();
            String url_all_car = "https://" + serverType + "-app.fleet-service.example/fleetMobile/get_all_cars_oilchange2.php";
            JSONObject json = jParser.makeHttpRequest(url_all_car,
                    "GET", param);
            try {
                // Checking for SUCCESS TAG
                int success = json.getInt("success");
                if (success == 1) {
                    // Only cid and name are kept for each car; a missing key stops the loop with
                    // JSONException and leaves the rows added so far.
                    cars = json.getJSONArray("cars");
                    for (int i = 0; i < cars.length(); i++) {
                        JSONObject c = cars.getJSONObject(i);
                        String cid = c.getString("cid");
                        String name = c.getString("name");
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("cid", cid);
                        map.put("name", name);
                        carsList.add(map);
                    }

                }else {

                    Log.i("Message :","rien");
                }
            } catch (JSONException e) {

                Log.i("Message :","rien");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            ((Activity)context).runOnUiThread(new Runnable() {
                public void run() {
                    // car gets one name per carsList entry in the same order; with three cars it
                    // holds car[0] to car[2], so dialog position i maps to
                    // carsList.get(i).get("cid").
                    car = new String[carsList.size()];
                    for (int i=0; i<carsList.size();i++){
                        car[i] = carsList.get(i).get("name");
                    }
                }
            });
        }
    }
}
