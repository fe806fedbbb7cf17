/*
 * Lists the cars whose insurance is due, opened from OnAlarmAssuranceReceiver's notification with the
 * dateAssu extra: get_cars_assurance.php in its verify mode, as the receiver asks it, one row per car
 * with its name and insurance date, and the count in the action bar title.
 */
package com.welrorex.mobile.reports;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.welrorex.mobile.BaseActivity;
import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;
import com.welrorex.mobile.json.JSONParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base list screen whose request and row fields come from four overridable hooks: url, params,
 * arrayKey and detailKey. ListCarsGPSDebrancheActivity overrides all four and keeps the loading,
 * parsing and display below.
 */
public class ListCarsAssuranceGroup extends BaseActivity {

    /**
     * These keys serve as request parameter names, JSON field names and row map keys.
     * TAG_DATEASSURANCE is also the intent extra that params() reads.
     */
    public static final String TAG_SUCCESS = "success";
    public static final String TAG_ACCOUNTID = "accountID";
    public static final String TAG_NAME = "name";
    public static final String TAG_DATEASSURANCE = "dateAssu";

    JSONParser jParser = new JSONParser();
    /**
     * Filled on the worker thread in doInBackground and handed to the adapter in onPostExecute. It
     * is never cleared, so a second LoadCars run would append to the first run's rows.
     */
    ArrayList<HashMap<String, String>> carsList = new ArrayList<HashMap<String, String>>();
    SessionManager session;
    String accountID;
    String serverType;
    ListView lv;
    /**
     * Created in onPreExecute and closed in onPostExecute, or in onDestroy if the screen goes away
     * first.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_cars_vitesse_by_group);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        session = new SessionManager(getApplicationContext());
        // When checkLogin returns true the screen closes, and the return skips the request, which
        // would otherwise run without account details.
        if (session.checkLogin()) {
            finish();
            return;
        }
        HashMap<String, String> user = session.getUserDetails();
        // accountID and serverType must be set before LoadCars starts, because url() and params()
        // read them on the worker thread.
        accountID = user.get(TAG_ACCOUNTID);
        serverType = user.get("server");
        lv = (ListView) findViewById(R.id.listCarVitesseByGroup);
        // Started after lv is found, since onPostExecute sets the adapter on it.
        new LoadCars().execute();
    }

    /** The script to ask and its parameters. */
    protected String url() {
        // serverType is placed in front of the host name, so each account's server type picks its
        // own host.
        return "https://" + serverType + "-app.fleet.example/fleetMobile/get_cars_assurance.php";
    }

    protected List<NameValuePair> params() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
        // The extra is passed on as received; getStringExtra gives null when the intent carries no
        // such extra.
        params.add(new BasicNameValuePair(TAG_DATEASSURANCE, getIntent().getStringExtra(TAG_DATEASSURANCE)));
        params.add(new BasicNameValuePair("verify", "verify"));
        return params;
    }

    /** The answer's array, and the key of each row's second line. */
    protected String arrayKey() {
        // Used both to read the answer and, through detailKey, as the adapter's second "from" key,
        // so the parsed map keys and the displayed keys always agree.
        return "cars";
    }

    protected String detailKey() {
        return TAG_DATEASSURANCE;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    class LoadCars extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ListCarsAssuranceGroup.this);
            pDialog.setMessage(getResources().getString(R.string.chargementtt));
            // Not cancelable, so the list can't be used before the answer is in.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            // A null answer or a success other than 1 leaves carsList empty, and the title then
            // reads "(0)".
            JSONObject json = jParser.makeHttpRequest(url(), "GET", params());
            try {
                if (json != null && json.getInt(TAG_SUCCESS) == 1) {
                    JSONArray cars = json.getJSONArray(arrayKey());
                    for (int i = 0; i < cars.length(); i++) {
                        JSONObject c = cars.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        // getString throws when a row lacks the field; rows parsed before that
                        // stay in carsList and are still shown.
                        map.put(TAG_NAME, c.getString(TAG_NAME));
                        map.put(detailKey(), c.getString(detailKey()));
                        carsList.add(map);
                    }
                }
            } catch (JSONException e) {
                // The error is only logged. onPostExecute still runs and shows whatever was
                // parsed.
                Log.e("ListCarsAssuranceGroup", e.toString());
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            // simple_list_item_2 puts the name in text1 and the detail value in text2.
            lv.setAdapter(new SimpleAdapter(ListCarsAssuranceGroup.this, carsList,
                    android.R.layout.simple_list_item_2, new String[]{TAG_NAME, detailKey()},
                    new int[]{android.R.id.text1, android.R.id.text2}));
            // For example, three parsed rows give the text_cars string followed by " (3)".
            getSupportActionBar().setTitle(getResources().getString(R.string.text_cars) + " (" + carsList.size() + ")");
        }
    }
}
