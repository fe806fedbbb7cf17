/*
 * Loads one car's position in the background and shows it as a map marker with its date. onCreate
 * reads the session and the intent's cid, name, page and timestamp, then starts LoadPosition. Its
 * doInBackground fetches JSON and stores the chosen object in the shared field position, which
 * onPostExecute and the map callback read on the main thread. When nothing is found or the request
 * fails, the date line reads Aucune donnée and the map is left untouched.
 */
package com.welrorex.mobile;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welrorex.mobile.json.JSONParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A car's position on the map with its marker: its last position (ListCars, page "lastposition",
 * from the car list get_all_cars2.php) or the recorded position at "timestamp" (DetailReportVitesseByGroup,
 * page "reportSpeed", from that day's get_archive_car.php).
 */
public class LastPosition extends BaseActivity {

    JSONParser jParser = new JSONParser();
    SessionManager session;
    String accountID, userID, serverType, cid, name, page, timestamp;
    /**
     * Set only by the background task and read afterwards on the main thread; it stays null when
     * no entry matches.
     */
    JSONObject position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.last_position_report);
        session = new SessionManager(getApplicationContext());
        // When checkLogin returns true the activity closes at once and no download starts.
        if (session.checkLogin()) {
            finish();
            return;
        }
        HashMap<String, String> user = session.getUserDetails();
        accountID = user.get("accountID");
        userID = user.get("userID");
        serverType = user.get("server");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        cid = getIntent().getStringExtra("cid");
        name = getIntent().getStringExtra("name");
        page = getIntent().getStringExtra("page");
        // timestamp is used only on the reportSpeed page, as a string of seconds since the epoch.
        timestamp = getIntent().getStringExtra("timestamp");
        ((TextView) findViewById(R.id.textView222)).setText(name);
        new LoadPosition().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class LoadPosition extends AsyncTask<String, String, String> {

        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("accountID", accountID));
            try {
                if ("reportSpeed".equals(page)) {
                    // Seconds are turned into milliseconds, then formatted as day-month-year in
                    // the device's time zone; the request then spans that whole day, from 00:00:00
                    // to 23:59:59.
                    String day = new SimpleDateFormat("d-M-yyyy", Locale.US).format(new Date(Long.parseLong(timestamp) * 1000));
                    params.add(new BasicNameValuePair("CID", cid));
                    params.add(new BasicNameValuePair("dateDebut", day + " 00:00:00"));
                    params.add(new BasicNameValuePair("dateFin", day + " 23:59:59"));
                    JSONObject json = jParser.makeHttpRequest("https://" + serverType + "-app.fleet.example/fleetMobile/get_archive_car.php", "GET", params);
                    JSONArray archive = json.getJSONArray("archive");
                    for (int i = 0; i < archive.length(); i++) {
                        // Keeps the last entry, in array order, whose timestamp is at or before
                        // the requested one. For entries 100, 200 and 300 and a request of 250,
                        // the entry at 200 is kept.
                        if (Long.parseLong(archive.getJSONObject(i).getString("timestamp")) <= Long.parseLong(timestamp)) {
                            position = archive.getJSONObject(i);
                        }
                    }
                } else {
                    params.add(new BasicNameValuePair("userID", userID));
                    JSONObject json = jParser.makeHttpRequest("https://" + serverType + "-app.fleet.example/fleetMobile/get_all_cars2.php", "GET", params);
                    JSONArray cars = json.getJSONArray("cars");
                    for (int i = 0; i < cars.length(); i++) {
                        // Matches cid by string equality; with duplicates, the last one wins.
                        if (cars.getJSONObject(i).getString("cid").equals(cid)) {
                            position = cars.getJSONObject(i);
                        }
                    }
                }
            } catch (JSONException | NullPointerException | NumberFormatException e) {
                Log.e("LastPosition", "" + e);
            }
            return null;
        }

        protected void onPostExecute(String result) {
            if (position == null) {
                ((TextView) findViewById(R.id.textView33)).setText("Aucune donnée");
                return;
            }
            ((TextView) findViewById(R.id.textView33)).setText(position.optString("date"));
            SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap gMap) {
                    // optDouble gives NaN for a missing coordinate.
                    LatLng latLng = new LatLng(position.optDouble("latitude"), position.optDouble("longitude"));
                    gMap.clear();
                    gMap.addMarker(new MarkerOptions().position(latLng).title(name).snippet(position.optString("date")));
                    // Zooms to level 16 centred on the marker; the map is cleared first so only
                    // this marker shows.
                    gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f));
                }
            });
        }
    }
}
