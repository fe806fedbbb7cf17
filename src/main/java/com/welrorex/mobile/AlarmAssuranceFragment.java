/*
 * Lets a logged-in user set insurance-date alerts for vehicles. It loads the account's vehicles
 * from a host chosen by the session's server value, lets the user pick vehicles and a date, and
 * sends them in one alarm request. A checkbox stored in account-scoped SharedPreferences enables
 * or disables OnBootAssuranceReceiver and its alarm. A detail dialog lists existing alerts and
 * offers reset, toggle and delete actions; each runs as an AsyncTask and reloads the list on
 * success. The fields carsList, car, selectedCar and CarsAlarm are shared by the loading task, the
 * vehicle picker and the create task, so the picker only opens once SyncData has filled car.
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

import com.welrorex.mobile.adapter.AdapterAssurance;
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
 * Fragment whose UI listeners start background tasks that share its fields; every task reads
 * accountID, userID and serverType, which are set once in onCreateView.
 */
public class AlarmAssuranceFragment extends Fragment {
    private Button btnConfirmVidange, btnDetailVidange, btnDetailVehicule;
    private EditText textInterval;
    /**
     * Set only when the session reports a logged-in user; otherwise they stay null and are sent as
     * null request values.
     */
    private String accountID, userID;
    private JSONParser jParser = new JSONParser();
    /**
     * carsList holds one cid/name map per vehicle in server order, and its index i matches car[i]
     * and the picker's item index. carsListOilChange holds cid/name/dateAssu/state maps for the
     * detail list.
     */
    private ArrayList<HashMap<String, String>> carsList, carsListOilChange;
    private AlertDialog.Builder builder;
    /**
     * selectedCar holds the picker indices that are checked. CarsAlarm holds the cids of those
     * vehicles. The picker listener updates both lists together.
     */
    private ArrayList<Integer> selectedCar = null;
    /**
     * Vehicle names built from carsList when SyncData finishes; while null, the select-vehicle
     * button does nothing.
     */
    private String[] car = null;
    private Calendar calVidange;
    private long triggerAtTimeVidange;
    private long repeat_alarm_vidange_every;
    private JSONArray cars = null;
    private JSONArray carsoilchange=null;
    private JSONParser jsonParser = new JSONParser();
    private ArrayList<String> CarsAlarm = null;
    private Context context;
    private SessionManager session;
    private TextView txtVehicule,txtIntervalEntretien,txtetatalarmvidange;
    /**
     * Preference key under which the checkbox state is stored in the account's preferences file.
     */
    public static final String KEY_ALARM_OILCHANGE = "alarm";
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private CheckBox checkBoxVidange;
    private String cidOilChange,serverType;
    private ListView lv;
    AdapterAssurance adapterAssurance;
    LayoutInflater inf;
    /**
     * startMonth is kept 1-based after the picker's OK handler adjusts it.
     */
    private int  startYear, startMonth, startDay;
    DatePickerDialog picker;
    private static String url_add_cars1 = "https://gis1-app.fleet.example/trackerMobile/set_alarm_assurance.php";
    private static String url_add_cars2 = "https://gis2-app.fleet.example/trackerMobile/set_alarm_assurance.php";
    private static String url_add_cars3 = "https://gis3-app.fleet.example/trackerMobile/set_alarm_assurance.php";
    private static String url_add_cars4 = "https://gis4-app.fleet.example/trackerMobile/set_alarm_assurance.php";
    private static String url_add_cars5 = "https://gis5-app.fleet.example/trackerMobile/set_alarm_assurance.php";
    private static String url_all_cars1 = "https://gis1-app.fleet.example/trackerMobile/get_all_cars_oilchange2.php";
    private static String url_all_cars2 = "https://gis2-app.fleet.example/trackerMobile/get_all_cars_oilchange2.php";
    private static String url_all_cars3 = "https://gis3-app.fleet.example/trackerMobile/get_all_cars_oilchange2.php";
    private static String url_all_cars4 = "https://gis4-app.fleet.example/trackerMobile/get_all_cars_oilchange2.php";
    private static String url_all_cars5 = "https://gis5-app.fleet.example/trackerMobile/get_all_cars_oilchange2.php";
    private static String url_oil_cars1 = "https://gis1-app.fleet.example/trackerMobile/get_cars_assurance2.php";
    private static String url_oil_cars2 = "https://gis2-app.fleet.example/trackerMobile/get_cars_assurance2.php";
    private static String url_oil_cars3 = "https://gis3-app.fleet.example/trackerMobile/get_cars_assurance2.php";
    private static String url_oil_cars4 = "https://gis4-app.fleet.example/trackerMobile/get_cars_assurance2.php";
    private static String url_oil_cars5 = "https://gis5-app.fleet.example/trackerMobile/get_cars_assurance2.php";
    private static String url_active_oil1 = "https://gis1-app.fleet.example/trackerMobile/active_alarm_assurance.php";
    private static String url_active_oil2 = "https://gis2-app.fleet.example/trackerMobile/active_alarm_assurance.php";
    private static String url_active_oil3 = "https://gis3-app.fleet.example/trackerMobile/active_alarm_assurance.php";
    private static String url_active_oil4 = "https://gis4-app.fleet.example/trackerMobile/active_alarm_assurance.php";
    private static String url_active_oil5 = "https://gis5-app.fleet.example/trackerMobile/active_alarm_assurance.php";
    private static String url_update_oil1 = "https://gis1-app.fleet.example/trackerMobile/update_alarm_assurance.php";
    private static String url_update_oil2 = "https://gis2-app.fleet.example/trackerMobile/update_alarm_assurance.php";
    private static String url_update_oil3 = "https://gis3-app.fleet.example/trackerMobile/update_alarm_assurance.php";
    private static String url_update_oil4 = "https://gis4-app.fleet.example/trackerMobile/update_alarm_assurance.php";
    private static String url_update_oil5 = "https://gis5-app.fleet.example/trackerMobile/update_alarm_assurance.php";
    private static String url_delete_oil1 = "https://gis1-app.fleet.example/trackerMobile/delete_alarm_assurance.php";
    private static String url_delete_oil2 = "https://gis2-app.fleet.example/trackerMobile/delete_alarm_assurance.php";
    private static String url_delete_oil3 = "https://gis3-app.fleet.example/trackerMobile/delete_alarm_assurance.php";
    private static String url_delete_oil4 = "https://gis4-app.fleet.example/trackerMobile/delete_alarm_assurance.php";
    private static String url_delete_oil5 = "https://gis5-app.fleet.example/trackerMobile/delete_alarm_assurance.php";


    @Override

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_alarm_assurance, container, false);
        // Keeps the inflater and host activity; the tasks later cast context to Activity to post
        // work to the UI thread.
        inf = inflater;
        context = getActivity();
        session = new SessionManager(context);
        HashMap<String, String> user = session.getUserDetails();
        if (session.isLoggedIn()) {
            accountID = user.get("accountID");
            userID = user.get("userID");
            serverType = user.get("server");
        }
        // The preferences file is named after accountID, so each account keeps its own alarm
        // checkbox state.
        pref = context.getSharedPreferences(accountID, Context.MODE_PRIVATE);
        editor = pref.edit();
        textInterval=(EditText) view.findViewById(R.id.textInterval);
        checkBoxVidange = (CheckBox) view.findViewById(R.id.checkBoxOilChange);
        btnDetailVehicule = (Button) view.findViewById(R.id.btnDetailVehicule);
        btnConfirmVidange = (Button) view.findViewById(R.id.btnConfirmVidange);
        btnDetailVidange = (Button) view.findViewById(R.id.btnDetailVidange);
        txtVehicule= (TextView)view.findViewById(R.id.txtVehicule);
        txtIntervalEntretien = (TextView)view.findViewById(R.id.txtIntervalEntretien);
        txtetatalarmvidange=(TextView)view.findViewById(R.id.txtetatalarmvidange);

        // TYPE_NULL stops the soft keyboard from opening, so the date field is filled only through
        // the date dialog opened on click.
        textInterval.setInputType(InputType.TYPE_NULL);
        textInterval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh picker view is inflated on each click, so every dialog gets its own
                // view.
                View view = inflater.inflate(R.layout.custom_date_picker_consommation, null);
                final DatePicker dpStartDate = (DatePicker) view.findViewById(R.id.dpStartDate);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setView(view);
                builder.setTitle(getResources().getString(R.string.select_date));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startYear = dpStartDate.getYear();
                        startMonth = dpStartDate.getMonth();
                        // DatePicker months are 0-based, so adding 1 gives the calendar month.
                        startMonth = startMonth+1;
                        startDay = dpStartDate.getDayOfMonth();
                        // Month and day are zero-padded to two digits. For example, month index 2
                        // becomes 3 and then "03", and day 7 becomes "07", so the field reads
                        // 07-03- followed by the four-digit year.
                        String smonth=(startMonth < 10)?"0"+startMonth:String.valueOf(startMonth);
                        String sday=(startDay < 10)?"0"+startDay:String.valueOf(startDay);
                        // This dd-MM-yyyy text is what CreateNewAlarmAssurance later sends as
                        // dateAssu.
                        textInterval.setText(sday+"-"+smonth+"-"+startYear);
                    }
                });


                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
        });
        /*get all cars in database to select them**/
        carsList = new ArrayList<HashMap<String, String>>();
        // Loads the vehicle list in the background; car stays null until SyncData's onPostExecute
        // runs.
        new SyncData().execute();


/** go back preference **/
        if (pref.getBoolean(KEY_ALARM_OILCHANGE, false)) {
            checkBoxVidange.setChecked(true);
        } else {
            checkBoxVidange.setChecked(false);
        }

       /** dialog box select cars*/
        builder = new AlertDialog.Builder(context);
        selectedCar = new ArrayList();
        CarsAlarm = new ArrayList();
        btnDetailVehicule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(car!=null) {
                    // The checked array is rebuilt from selectedCar, so reopening the picker shows
                    // the earlier choices.
                    boolean[] is_checked = new boolean[car.length]; // no selection by default
                    Log.i("selectedCar :", "" + String.valueOf(selectedCar));
                    for (int j = 0; j < selectedCar.size(); j++) {
                        int sel = selectedCar.get(j);
                        // Each stored index is below car.length because both come from the same
                        // carsList and are reset together.
                        is_checked[sel] = true;
                    }
                    builder.setMultiChoiceItems(car, is_checked,
                            new DialogInterface.OnMultiChoiceClickListener() {
                                // indexSelected contains the index of item (of which checkbox checked)
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int indexSelected, boolean isChecked) {
                                    // Checking a row records its index and the vehicle's cid.
                                    // Unchecking removes both, and only when the index was
                                    // recorded.
                                    if (isChecked) {
                                        // If the user checked the item, add it to the selected items
                                        selectedCar.add(indexSelected);
                                        CarsAlarm.add(carsList.get(indexSelected).get("cid"));

                                    } else if (selectedCar.contains(indexSelected)) {
                                        // Else, if the item is already in the array, remove it
                                        selectedCar.remove(Integer.valueOf(indexSelected));
                                        // Removes the first matching cid string from CarsAlarm,
                                        // which mirrors the index removal.
                                        CarsAlarm.remove(String.valueOf(carsList.get(indexSelected).get("cid")));

                                    }
                                }
                            })

                            // Set the action buttons
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    // Each click builds and shows a new dialog from the shared builder, using the
                    // current car and is_checked arrays.
                    builder.show();
                }
            }
        });


        btnConfirmVidange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only while the checkbox is checked. This toast appears at
                // once, before the server answers; the outcome toast comes from
                // CreateNewAlarmAssurance.onPostExecute.
                if (checkBoxVidange.isChecked()) {
                    new CreateNewAlarmAssurance().execute();
                    Toast.makeText(context, "Vous avez activé l'Alerte d'Assurance", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Veuillez vérifier l'état de l'alarme", Toast.LENGTH_SHORT).show();
                }
            }
        });


        checkBoxVidange.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // commit writes synchronously, so the read-back just below sees the new value.
                    editor = pref.edit();
                    editor.putBoolean(KEY_ALARM_OILCHANGE, true);
                    editor.commit(); // commit changes
                } else {
                    editor = pref.edit();
                    editor.putBoolean(KEY_ALARM_OILCHANGE, false);
                    editor.commit();//commit changes
                }
                boolean agree = pref.getBoolean(KEY_ALARM_OILCHANGE, false);
                // The boot receiver component is enabled or disabled to match the saved state.
                // DONT_KILL_APP asks the package manager not to kill the app when it changes the
                // setting.
                int AGREEMENT = (agree) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                // Service receiver
                ComponentName receiver = new ComponentName(context, OnBootAssuranceReceiver.class);
                PackageManager pm = context.getPackageManager();
                pm.setComponentEnabledSetting(receiver, AGREEMENT, PackageManager.DONT_KILL_APP);
                // Schedules the alarm when enabled and cancels it when disabled, both through
                // OnBootAssuranceReceiver's static helpers.
                if (agree) {
                    Log.i("yes1", "set it");
                    OnBootAssuranceReceiver.setAlarm(context);
                } else {
                    OnBootAssuranceReceiver.cancelAlarm(context);
                }

            }
        });


        btnDetailVidange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The detail dialog is shown first and its ListView is then stored in lv, which
                // LoadCarsAssurance fills when it finishes.
                final AlertDialog.Builder builder= new AlertDialog.Builder(context);
                builder.setTitle("");
                View views = inflater.inflate(R.layout.detail_oil_change, null);
                builder.setView(views);
                AlertDialog dialog = builder.create();
                dialog.show();
                lv =(ListView)views.findViewById(R.id.listCarOilChange);
                // The list is reset before loading because LoadCarsAssurance appends to
                // carsListOilChange instead of replacing it.
                carsListOilChange = new ArrayList<HashMap<String, String>>();
                new LoadCarsAssurance().execute();
                Log.i("Message :","rien");
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row's cidOilChange TextView carries the vehicle id. It is kept in a
                        // field so the chosen action task can receive it.
                        TextView cid = (TextView)view.findViewById(R.id.cidOilChange);
                        cidOilChange = cid.getText().toString();

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);

                        builder.setTitle("");



                        // Items 0 to 2 map to reset, toggle and delete. Item 3 matches no branch,
                        // so choosing it only closes the dialog.
                        String items[]={"Réinitialiser","Activer / désactiver","Supprimer","Annuler"};
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {

                                if (item == 0) {

                                    new ReinitialiserAlarmAssurance().execute(cidOilChange);
                                } else if(item == 1) {
                                    new ActiverAlarmAssurance().execute(cidOilChange);


                                }
                                else if(item == 2) {
                                    new DeleteAlarmAssurance().execute(cidOilChange);


                                }
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });


            }


        });


        return view;
    }

    /**
     * Toggles one vehicle's alert on the server. The task sends cid and accountID and returns the
     * server's new state, or null when success is not 1 or the reply cannot be parsed.
     */
    class ActiverAlarmAssurance extends AsyncTask<String, String, Integer> {



        @Override
        protected Integer doInBackground(String... args) {

            int result;

            // Building parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("cid", args[0]));
            params.add(new BasicNameValuePair("accountID", accountID));
            session.getServerName();
            // The endpoint host is built from serverType, read from the session when the view was
            // created.
            JSONObject json=null;


            // Getting JSON from URL
            json = jParser.makeHttpRequest(
                    "https://"+serverType+"-app.fleet.example/trackerMobile/active_alarm_assurance.php", "GET", params);


            try {
                // Checking for SUCCESS TAG
                int success = json.getInt("success");

                if (success == 1) {
                    // The returned state is expected to be 1 for active or 0 for inactive; the
                    // caller reacts only to those two values.
                    result = json.getInt("state");
                    return result;


                } else {
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(Integer state) {

            // null means failure. Any state other than 0 or 1 shows no toast and does not reload
            // the list.
            if(state!=null){
                // Each known state resets the detail list and reloads it, so the rows show the
                // server's updated state.
                if(state==1) {
                    Toast.makeText(context, "alarme activée", Toast.LENGTH_SHORT).show();
                    carsListOilChange = new ArrayList<HashMap<String, String>>();
                    new LoadCarsAssurance().execute();
                }if(state==0) {
                    Toast.makeText(context, "alarme désactivée", Toast.LENGTH_SHORT).show();
                    carsListOilChange = new ArrayList<HashMap<String, String>>();
                    new LoadCarsAssurance().execute();

                }
            }else{
                Toast.makeText(context, "échec", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Resets one vehicle's insurance alert through the update endpoint and reports true only when
     * the server returns success 1.
     */
    class ReinitialiserAlarmAssurance extends AsyncTask<String, String, Boolean> {



        @Override
        protected Boolean doInBackground(String... args) {

            boolean result;

            // Building parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("cid", args[0]));
            params.add(new BasicNameValuePair("accountID", accountID));
            session.getServerName();
            JSONObject json=null;


            // Getting JSON from URL
            json = jParser.makeHttpRequest(
                    "https://"+serverType+"-app.fleet.example/trackerMobile/update_alarm_assurance.php", "GET", params);


            try {
                // Checking for SUCCESS TAG
                int success = json.getInt("success");

                if (success == 1) {
                    result=true;
                    return result;


                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean state) {

            // doInBackground always returns true or false here, so unboxing state in onPostExecute
            // does not meet null.
            if(state){
                Toast.makeText(context, "alarme de assurance est réinitialiser", Toast.LENGTH_SHORT).show();
                // On success the detail list is cleared and reloaded, because LoadCarsAssurance
                // appends rows.
                carsListOilChange = new ArrayList<HashMap<String, String>>();
                new LoadCarsAssurance().execute();

            }else{
                Toast.makeText(context, "alarme non réinitialiser", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Deletes one vehicle's insurance alert. The task sends cid and accountID and reports true
     * only when the server returns success 1.
     */
    class DeleteAlarmAssurance extends AsyncTask<String, String, Boolean> {



        @Override
        protected Boolean doInBackground(String... args) {

            boolean result;

            // Building parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("cid", args[0]));
            params.add(new BasicNameValuePair("accountID", accountID));
            session.getServerName();
            JSONObject json=null;


            // Getting JSON from URL
            json = jParser.makeHttpRequest(
                    "https://"+serverType+"-app.fleet.example/trackerMobile/delete_alarm_assurance.php", "GET", params);


            try {
                // Checking for SUCCESS TAG
                int success = json.getInt("success");

                if (success == 1) {
                    result=true;
                    return result;


                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean state) {

            if(state){
                Toast.makeText(context, "alarme supprimée", Toast.LENGTH_SHORT).show();
                // Reloads the detail list after a delete, so the deleted row disappears from the
                // open dialog.
                carsListOilChange = new ArrayList<HashMap<String, String>>();
                new LoadCarsAssurance().execute();

            }else{
                Toast.makeText(context, "alarme non supprimée", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Fetches the account's insurance alerts and appends one cid/name/dateAssu/state map per
     * vehicle to carsListOilChange. Callers must replace that list first, or rows are duplicated.
     */
    class LoadCarsAssurance extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // Building parameters
            params.add(new BasicNameValuePair("accountID", accountID));
            params.add(new BasicNameValuePair("userID", userID));
            // Sends a fixed noverify value along with the account and user ids.
            params.add(new BasicNameValuePair("noverify", "noverify"));
            session.getServerName();
            JSONObject json=null;


            // Getting JSON from URL
            json = jParser.makeHttpRequest(
                    "https://"+serverType+"-app.fleet.example/trackerMobile/get_cars_assurance2.php", "GET", params);

            try {
                // Checking for SUCCESS TAG
                int success = json.getInt("success");

                if (success == 1) {
                    // The raw array is also kept in the carsoilchange field.
                    carsoilchange = json.getJSONArray("cars");

                    // A missing key in any entry throws JSONException and ends the loop. Rows
                    // parsed before it stay in the list and are still shown.
                    for (int i = 0; i < carsoilchange.length(); i++) {
                        JSONObject c = carsoilchange.getJSONObject(i);

                        // Storing each json item in variable
                        String cid = c.getString("cid");
                        String name = c.getString("name");
                        String dateAssu = c.getString("dateAssu");
                        String state = c.getString("state");
                        Log.i("car's ID", cid);

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put("cid", cid);
                        map.put("name", name);
                        map.put("dateAssu", dateAssu);
                        map.put("state", state);

                        // adding HashList to ArrayList
                        carsListOilChange.add(map);
                    }

                } else {
                    Log.i("Message :","rien");
                }
            } catch (JSONException e) {
                Log.i("Message :","rien");
            }
            // The result is unused; the parsed rows reach the UI only through the shared
            // carsListOilChange field.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /**
                     * Updating parsed JSON data into ListView
                     * */
                    adapterAssurance = new AdapterAssurance(
                            getActivity(), carsListOilChange);
                    // updating listview
                    lv.setAdapter(adapterAssurance);
                }
            });

        }

    }

    /**
     * Sends the chosen date and vehicle ids to the set-alarm endpoint, then resets the selection
     * state and reloads vehicles on success.
     */
    class CreateNewAlarmAssurance extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... args) {
            // The text is the dd-MM-yyyy string set by the date dialog, or empty if no date was
            // picked.
            String dateAssu = textInterval.getText().toString();

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("dateAssu", dateAssu));
            // The cids are sent as the list's toString form. For example, cids 12 and 15 give
            // "[12, 15]", and an empty selection gives "[]".
            params.add(new BasicNameValuePair("carsAlarm", CarsAlarm.toString()));
            params.add(new BasicNameValuePair("accountID", accountID));
            Log.i("cars alarm :", "" + CarsAlarm.toString());
            session.getServerName();
            // getting JSON Object
            JSONObject json = jParser.makeHttpRequest(
                    "https://"+serverType+"-app.fleet.example/trackerMobile/set_alarm_assurance.php", "GET", params);


            // check for success tag
            try {
                // "ok" is returned only for success 1; any other success value or a parse error
                // falls through to null.
                if (json.getInt("success") == 1) {
                    return "ok";
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String v) {
            // null shows a failure toast and leaves the current selection and date in place so the
            // user can retry.
            if (v == null) {
                Toast.makeText(context, "échec", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(context, "alarme d'assurance est activer", Toast.LENGTH_SHORT).show();
            // After a success, the builder, both selection lists, carsList and car are all
            // replaced, so the next picker starts with nothing checked. car is null until the new
            // SyncData finishes, which keeps the select button inactive meanwhile.
            builder = new AlertDialog.Builder(context);
            selectedCar = new ArrayList();
            CarsAlarm = new ArrayList();
            carsList = new ArrayList<HashMap<String, String>>();
            car = null;
            new SyncData().execute();
            // Clears the date field so the next alarm needs a fresh date.
            textInterval.setText("");
        }
    }

    /**
     * Loads the account's vehicles as cid/name maps into carsList, then builds the car name array
     * used by the picker. It appends, so carsList must be new or empty before each run.
     */
    private class SyncData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {


            // Building parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // Both ids come from the session and are null if the user was not logged in when the
            // view was created.
            params.add(new BasicNameValuePair("accountID", accountID));
            params.add(new BasicNameValuePair("userID", userID));
            session.getServerName();
            JSONObject json=null;


            // Getting JSON from URL
            json = jParser.makeHttpRequest(
                    "https://"+serverType+"-app.fleet.example/trackerMobile/get_all_cars_oilchange2.php", "GET", params);

            try {
                // Checking for SUCCESS TAG
                int success = json.getInt("success");

                if (success == 1) {
                    cars = json.getJSONArray("cars");

                    // As in LoadCarsAssurance, a bad entry stops parsing, and earlier entries
                    // remain in carsList.
                    for (int i = 0; i < cars.length(); i++) {
                        JSONObject c = cars.getJSONObject(i);

                        // Storing each json item in variable
                        String cid = c.getString("cid");
                        String name = c.getString("name");

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put("cid", cid);
                        map.put("name", name);

                        // adding HashList to ArrayList
                        carsList.add(map);
                    }

                } else {
                    Log.i("Message :","rien");
                }
            } catch (JSONException e) {
                Log.i("Message :","rien");
            }

            // The return value is unused; results travel through carsList.
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            // handle response data
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // car is rebuilt from carsList in the same order, so picker index i always
                    // names the vehicle whose cid is carsList.get(i).get("cid").
                    car = new String[carsList.size()];
                    for (int i = 0; i < carsList.size(); i++) {
                        String name = carsList.get(i).get("name");
                        car[i] = name;

                    }

                }
            });
        }
    }

}
