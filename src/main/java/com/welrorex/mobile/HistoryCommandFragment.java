/*
 * Shows a searchable list of the account's vehicles and opens the HistoryCommand screen for the
 * row the user taps. onCreateView reads the login data from SessionManager, builds a
 * server-specific URL and starts LoadAllCars. That task fetches the vehicles on a background
 * thread and turns each one into a map of display strings in carsList. When it finishes,
 * onPostExecute binds carsList to an AdaptercarStopstart, starts DownloaderTask4 with the same
 * list and adapter, and shows the count in the action bar title. The search box filters that
 * adapter, which exists only once onPostExecute has run.
 */
package com.welrorex.mobile;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welrorex.mobile.adapter.AdaptercarStopstart;
import com.welrorex.mobile.json.JSONArrayParser;
import com.welrorex.mobile.json.JSONParser;
import com.welrorex.mobile.reports.ReservoirValue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryCommandFragment extends Fragment {

    public static final String TAG_IMEI = "imeiNumber";
    public static final String TAG_DEVICECODE = "deviceCode";
	/**
	 * One map per vehicle, keyed by the TAG_ constants plus "adresse". The background task fills
	 * it, then it is shared with the adapter and with DownloaderTask4.
	 */
	ArrayList<HashMap<String, String>> carsList;
	public static final String TAG_CARS = "cars";
	public static final String TAG_CID = "cid";
	public static final String TAG_NAME = "name";
	public static final String TAG_SIMPHONENUMBER = "simPhoneNumber";
    /**
     * Holds the formatted last-update time, or a single space when the server timestamp is "0".
     */
    private static final String TAG_DATE = "date";
    public static final String TAG_STATU = "statusCode";
	public static final String TAG_SPEEDKPH = "speedKPH";
	public static final String TAG_ODOMETERKM = "odometerKM";
	public static final String TAG_LATITUDE = "latitude";
	public static final String TAG_LONGITUDE = "longitude";
	public static final String TAG_LOGIN = "accountID";
    public static final String TAG_TIMESTAMP = "timestamp";
	public static final String TAG_SUCCESS = "success";
    public static final String TAG_CONSOMNORMAL = "normal";

	/**
	 * Created empty in onCreateView. Nothing in this class adds to it.
	 */
	public ArrayList<ArrayList<ReservoirValue>> carsListReservoirGraph;
	String app_version;
	JSONParser jParser = new JSONParser();
	JSONArray cars = null;

	String name;
	ListView lv;
	EditText inputSearch;
	AdaptercarStopstart adapterCar;
	SimpleAdapter adapter;
	int textlength = 0;
	JSONArrayParser jParserArray = new JSONArrayParser();

	private ProgressDialog pDialog;
    String devicecode;
    String imei;
	private String urlReverse;
	String p;

	/**
	 * Both endpoints are called only when the session's server name is "gps", and each gets the
	 * same "key" parameter.
	 */
	private static String url_all_cars3 = "https://gps.fleettrack.example/mw/fleet/hello";
	private static String url_all_cars3Name = "https://gps.fleettrack.example/mw/gps";

	// manage sessions
	SessionManager session;
	String accountID;
	String userID;
	String password;
	String simNumber;
	private static final int PERMISSION_SEND_SMS = 1;
	private MenuItem refreshMenuItem;
	String serverType;
	String token;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this call Android never calls onCreateOptionsMenu, so the search box would not
		// appear.
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.fragment_fragmentistcars,
				container, false);
		session = new SessionManager(getActivity().getApplicationContext());
		// When checkLogin returns true the host activity is finished and the view is returned
		// without the rest of setup.
		if (session.checkLogin()) {
			getActivity().finish();
			return rootView;
		}

		// get user data from session
		HashMap<String, String> user = session.getUserDetails();
		// If the session is not logged in, these fields stay null and are sent that way by
		// LoadAllCars.
		if (session.isLoggedIn()) {
			accountID = user.get("accountID");
			userID = user.get("userID");
			password = user.get("pwd");
			serverType = user.get("server");
            token = user.get("firebaseid");
		}
		session.getServerName();

		// serverType becomes part of the host name. The same pattern builds the car-list URL in
		// doInBackground.
		urlReverse = "https://" + serverType + "-app.fleettrack.example/fleettrackMobile/reverse.php";

		//get app version
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Falls back to 243 when the preference was never stored. The value is sent as the
		// app_version request parameter.
		int av = prefs.getInt("app_version", 243);
		app_version=String.valueOf(av);

		// show the up button in the action bar
		android.support.v7.app.ActionBar actionBar = ((android.support.v7.app.AppCompatActivity) getActivity())
				.getSupportActionBar();
		// The up arrow arrives as android.R.id.home and is handled in onOptionsItemSelected.
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Both lists are created before the task starts so that doInBackground has a list to add
		// to.
		carsList = new ArrayList<HashMap<String, String>>();
		carsListReservoirGraph = new ArrayList<ArrayList<ReservoirValue>>();
		// The load runs asynchronously. The ListView below is set up at once, but it gets an
		// adapter only in onPostExecute.
		new LoadAllCars().execute();

		lv = (ListView) rootView.findViewById(R.id.listcar);
		lv.setDivider(null);
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The id and name are read from the tapped row's views rather than from carsList
				// by position, so they match the row actually shown, even while a filter is
				// active.
				String cid = ((TextView) v.findViewById(R.id.cid)).getText()
						.toString();

				name = ((TextView) v.findViewById(R.id.name)).getText()
						.toString();
				final Intent in = new Intent(getActivity()
						.getApplicationContext(), HistoryCommand.class);
				// The account credentials are passed to HistoryCommand together with the device
				// id.
				in.putExtra("deviceID", cid);
				in.putExtra("name", name);
				in.putExtra("accountID", accountID);
				in.putExtra("password", password);
				Log.d("name", name + "");
				startActivityForResult(in, 100);

			}
		});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Closes the dialog if the view goes away while the load is still running, so its window
		// is not leaked.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		super.onDestroyView();
	}

public void onCreateOptionsMenu(Menu paramMenu, MenuInflater paramMenuInflater)
{
        paramMenuInflater.inflate(R.menu.list_car_command, paramMenu);
                SearchManager localSearchManager = (SearchManager)getActivity().getSystemService(Context.SEARCH_SERVICE);
                MenuItem localMenuItem = paramMenu.findItem(R.id.action_search);
                // The SearchView is the action view of the action_search menu item.
                SearchView localSearchView = (SearchView)MenuItemCompat.getActionView(localMenuItem);
        localSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
        public boolean onQueryTextChange(String paraAnonymousString)
        {
        // Each change to the text re-runs the adapter's filter. The adapter is the one created in
        // onPostExecute.
        adapterCar.getFilter().filter(paraAnonymousString);
        return true;
        }

        public boolean onQueryTextSubmit(String paraAnonymousString)
        {
        // Submitting does nothing extra, because every keystroke already filtered the list.
        return true;
        }
        });
        super.onCreateOptionsMenu(paramMenu, paramMenuInflater);
}

public boolean onOptionsItemSelected(MenuItem paramMenuItem)
{
        switch (paramMenuItem.getItemId())
        {
default:
        return super.onOptionsItemSelected(paramMenuItem);
        // Home goes back to the previous screen. This case has no break, so it falls
        // into action_search and returns true.
        case android.R.id.home:
        getActivity().onBackPressed();
case R.id.action_search:
        }
        return true;
        }

private String getDate(long timeStamp){

        try{
        // A new formatter is built on each call and uses the device's default locale and time
        // zone. The input is milliseconds since the epoch.
        DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date netDate = (new Date(timeStamp));
        return sdf.format(netDate);
        }
        catch(Exception ex){
        // Any exception during formatting makes the date show as "xx".
        return "xx";
        }
        }

/**
 * Inner class, so it reads and writes the fragment's fields (carsList, cars, pDialog, adapterCar)
 * directly.
 */
class LoadAllCars extends AsyncTask<String, String, String> {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Not cancelable, so the list cannot be used until loading ends. It is dismissed in
		// onPostExecute, or in onDestroyView if the view goes first.
		pDialog = new ProgressDialog(getActivity());
		String chargement = getResources().getString(R.string.chargementtt);
		pDialog.setMessage(chargement);
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();
	}

	@Override
	protected String doInBackground(String... args) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accountID", accountID));
		params.add(new BasicNameValuePair("userID", userID));
        params.add(new BasicNameValuePair("firebase_id_token", token));
        params.add(new BasicNameValuePair("app_version", app_version));

		// The server name is read before the requests and decides, after the main parse, whether
		// the extra GPS source is also queried.
		HashMap<String, String> server = session.getServerName();


		// getting JSON Object

		JSONObject json = jParser.makeHttpRequest("https://"+serverType+"-app.fleettrack.example/fleettrackMobile/get_all_cars2.php",
				"GET", params);
		try {

			// A success value of 1 parses the cars. A value of 0 retries the request with an empty
			// userID. Any other value only logs. A JSONException stops parsing, but maps already
			// added stay in carsList.
			int success = json.getInt(TAG_SUCCESS);
			if (success == 1) {

                // Every field below is read with getString, so a car missing any of these keys
                // throws and ends the loop at that car.
                cars = json.getJSONArray(TAG_CARS);
                for (int i = 0; i < cars.length(); i++) {
                    JSONObject c = cars.getJSONObject(i);
                    final String cid = c.getString(TAG_CID);
                    final String name = c.getString(TAG_NAME);
                    final String simPhoneNumber = c.getString(TAG_SIMPHONENUMBER);
                    final String statusCode = c.getString(TAG_STATU);
                    // kilometrage
                    final String odometerKM = c.getString(TAG_ODOMETERKM);

                    // latitude et longitude
                    final String latitude = c.getString(TAG_LATITUDE);
                    final String longitude = c.getString(TAG_LONGITUDE);
                    final String imeiNumber = c.getString(TAG_IMEI);
                    final String deviceCode = c.getString(TAG_DEVICECODE);
                    final String timestamp = c.getString(TAG_TIMESTAMP);
                    c.getString(TAG_DATE);
                    String t;
                    // A timestamp of "0" is shown as a blank instead of a date.
                    if (timestamp.equals("0")){
                        t = " ";
                        Log.e(" timestamp0 ", "" +" ");
                    }
                    else {
                        // The server sends seconds and Date expects milliseconds. For example,
                        // "90" becomes 90000 ms before it is formatted.
                        long updatedate = Long.parseLong(timestamp);
                        long ts = updatedate * 1000L;
                        t = getDate(ts);
                        Log.e(" timestamp1 ", t+"" );
                    }

                    String odk;
                    try {
                        double distance = Double.parseDouble(odometerKM);
                        // The cast truncates, so 1234.9 is shown as "1234 km". A non-numeric odometer
                        // is shown as "...".
                        int i1 = (int)distance;
                        odk = String.valueOf(i1)+" km";
                    } catch (NumberFormatException e) {
                        odk = "...";
                    }

                    // creating new HashMap
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Codes in the first list show as running, codes in the second as engine
                    // stopped, and any other code, including an empty one, as parked.
                    if(statusCode.equals("61713")||statusCode.equals("61714")||statusCode.equals("62496")||statusCode.equals("61968")||
                            statusCode.equals("62000")||statusCode.equals("61971")|| statusCode.equals("62003")){
                        map.put(TAG_STATU,"En marche");}
                    else if(statusCode.equals("61472")||statusCode.equals("61715")|| statusCode.equals("62528"))
                    {
                        map.put(TAG_STATU,"Moteur arr\u00e9t\u00e9");
                    }
                    else {
                        map.put(TAG_STATU,"En park");
                    }

                    map.put(TAG_CID, cid);
                    map.put(TAG_NAME, name);
                    map.put(TAG_SIMPHONENUMBER, simPhoneNumber);
                    map.put(TAG_ODOMETERKM, odk);

                    map.put(TAG_LATITUDE, latitude);
                    map.put(TAG_LONGITUDE, longitude);
                    // Every row starts with "..." as its address text.
                    map.put("adresse", "...");
                    // Every row gets "true" for this key.
                    map.put(TAG_CONSOMNORMAL, "true");
                    map.put(TAG_IMEI, imeiNumber);
                    map.put(TAG_DEVICECODE, deviceCode);
                    map.put(TAG_TIMESTAMP, timestamp);
                    map.put(TAG_DATE, t);
                    carsList.add(map);
                }

            }

			else if(success==0){

                // Same parameters as the first request, except that userID is sent empty.
                List<NameValuePair> params2 = new ArrayList<NameValuePair>();
                params2.add(new BasicNameValuePair("accountID", accountID));
                params2.add(new BasicNameValuePair("userID", ""));
                params2.add(new BasicNameValuePair("firebase_id_token", token));
                params2.add(new BasicNameValuePair("app_version", app_version));

                JSONObject json2 = jParser.makeHttpRequest("https://"+serverType+"-app.fleettrack.example/fleettrackMobile/get_all_cars2.php",
                        "GET", params2);

                // A null response yields an empty array, so no cars are added. A response without
                // "cars" throws and goes to the catch below.
                cars = json2 == null ? new JSONArray() : json2.getJSONArray(TAG_CARS);
                for (int i = 0; i < cars.length(); i++) {
                    JSONObject c = cars.getJSONObject(i);
                    final String cid = c.getString(TAG_CID);
                    final String name = c.getString(TAG_NAME);
                    final String simPhoneNumber = c.getString(TAG_SIMPHONENUMBER);
                    final String statusCode  = c.getString(TAG_STATU);
                    // kilometrage
                    final String odometerKM = c.getString(TAG_ODOMETERKM);
                    // latitude et longitude
                    final String latitude = c.getString(TAG_LATITUDE);
                    final String longitude = c.getString(TAG_LONGITUDE);
                    final String imeiNumber = c.getString(TAG_IMEI);
                    final String deviceCode = c.getString(TAG_DEVICECODE);
                    final String timestamp = c.getString(TAG_TIMESTAMP);
                    c.getString(TAG_DATE);
                    String t;
                    if (timestamp.equals("0")){
                        t = " ";
                        Log.e(" timestamp0 ", "" +" ");
                    }
                    else {
                        long updatedate = Long.parseLong(timestamp);
                        long ts = updatedate * 1000L;
                        t = getDate(ts);
                        Log.e(" timestamp1 ", t + "");
                    }

                    String odk;
                    try {
                        double distance = Double.parseDouble(odometerKM);

                        int i1 = (int)distance;
                        odk = String.valueOf(i1)+" km";
                    } catch (NumberFormatException e) {
                        odk = "...";
                    }
                    // creating new HashMap
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Same code-to-label mapping as in the success branch.
                    if(statusCode.equals("61713")||statusCode.equals("61714")||statusCode.equals("62496")||statusCode.equals("61968")||
                            statusCode.equals("62000")||statusCode.equals("61971")|| statusCode.equals("62003")){
                        map.put(TAG_STATU,"En marche");}
                    else if(statusCode.equals("61472")||statusCode.equals("61715")|| statusCode.equals("62528"))
                    {
                        map.put(TAG_STATU,"Moteur arr\u00e9t\u00e9");
                    }
                    else {
                        map.put(TAG_STATU,"En park");
                    }

                    map.put(TAG_CID, cid);
                    map.put(TAG_NAME, name);
                    map.put(TAG_SIMPHONENUMBER, simPhoneNumber);
                    map.put(TAG_ODOMETERKM, odk);

                    map.put(TAG_LATITUDE, latitude);
                    map.put(TAG_LONGITUDE, longitude);
                    map.put("adresse", "...");
                    map.put(TAG_CONSOMNORMAL, "true");
                    map.put(TAG_IMEI, imeiNumber);
                    map.put(TAG_DEVICECODE, deviceCode);
                    map.put(TAG_TIMESTAMP, timestamp);
                    map.put(TAG_DATE, t);
                    carsList.add(map);
                }
			}
			else {
				Log.i("Message :", "rien");
			}
		} catch (JSONException e) {
			Log.i("Message :", "rien");
		}
        // Rows from this second source are appended after any cars already added above.
        if (server.get("server").equals("gps")) {
            HashMap<String, String> apikey = session.getAPIKey();
            String key = apikey.get("apikey");

            List<NameValuePair> params1 = new ArrayList<NameValuePair>();
            params1.add(new BasicNameValuePair("key", key));
            JSONObject json1 = jParser.makeHttpRequest(url_all_cars3, "GET",
                    params1);
            JSONObject json3 = jParser.makeHttpRequest(url_all_cars3Name, "GET",
                    params1);
            try {
                // Each key of the first response is looked up in the second response. A key that
                // is missing there throws and stops adding further GPS rows.
                Iterator<String> iter = json1.keys();

                while (iter.hasNext()) {
                    String key1 = iter.next();
                    JSONObject j = json1.getJSONObject(key1);
                    JSONObject j1 = json3.getJSONObject(key1);
                    final String gps_id = j.getString("gps_id");
                    final String gps_alias = j1.getString("gps_alias");
                    String tel = j1.getString("tel");
                    // Removes two characters from each end of "tel" and adds "+". A value shorter
                    // than four characters is kept as it is.
                    final String tel1 = tel.length() >= 4 ? tel.substring(2, tel.length() - 2) : tel;
                    // For example, "0612345678" keeps "12345" and becomes "+12345".
                    final String simPhoneNumber = "+" + tel1;
                    final String engineStat = j.getString("ENGINESTAT");
                    final String latitude = j.getString("LAT");
                    final String longitude = j.getString("LON");


                    // creating new HashMap
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Any value other than "1" or "0" leaves the row without a status entry.
                    if (engineStat.equals("1")) {
                        map.put(TAG_STATU, "En marche");
                    } else if (engineStat.equals("0")) {
                        map.put(TAG_STATU, "Moteur arr\u00e9t\u00e9");
                    }

                    map.put(TAG_CID, gps_id);
                    map.put(TAG_NAME, gps_alias);
                    map.put(TAG_SIMPHONENUMBER, simPhoneNumber);
                    // This source gives no odometer, so "..." is shown.
                    map.put(TAG_ODOMETERKM, "...");

                    map.put(TAG_LATITUDE, latitude);
                    map.put(TAG_LONGITUDE, longitude);
                    // Unlike the other rows, these get an empty address instead of "...".
                    map.put("adresse", "");
                    map.put(TAG_CONSOMNORMAL, "true");
                    // adding HashList to ArrayList
                    carsList.add(map);

                }

            } catch (JSONException e) {
                Log.i("Message :", "rien");
            }

        }

		// The result is not used. onPostExecute ignores its argument.
		return null;
	}

	@Override
	protected void onPostExecute(String file_url) {
		// If the fragment is no longer attached, nothing is bound and the dialog is left for
		// onDestroyView to dismiss.
		if (getActivity() == null) {
			return;
		}
		// dismiss the dialog once done
		pDialog.dismiss();

		/**
		 * Updating parsed JSON data into ListView
		 * */
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// The adapter is created only here, after every source has been parsed, so it sees
				// the complete list.
				adapterCar = new AdaptercarStopstart(getActivity(), carsList,
						getActivity().getApplicationContext());
				lv.setAdapter(adapterCar);
                // DownloaderTask4 receives the same list and adapter objects that the ListView now
                // shows.
                new DownloaderTask4(getActivity(),carsList, adapterCar, accountID, urlReverse).execute();
                Log.i("longeur : ", carsList.size() + "");
				final android.support.v7.app.ActionBar actionBar = ((android.support.v7.app.AppCompatActivity) getActivity())
						.getSupportActionBar();
				// For example, 12 parsed vehicles show the cars label followed by " (12)".
				actionBar.setTitle(getResources().getString(R.string.text_cars) + " ("+ carsList.size() + ")");
				session.getServerName();

			}
		});

	}

}
}
