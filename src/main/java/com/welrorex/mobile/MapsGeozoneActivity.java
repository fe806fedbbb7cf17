/*
 * Shows a full-screen map with the normal map type and the compass enabled. The map is requested
 * asynchronously in onCreate, and onMapReady applies the settings once the GoogleMap is delivered.
 * The connection and pointer-capture callbacks have empty bodies.
 */
package com.welrorex.mobile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;

public class MapsGeozoneActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
OnMapReadyCallback {
    private GoogleMap gMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_geozone);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        // The same two settings are repeated in onMapReady, so the map gets them whichever of the
        // two places sees a non-null gMap.
        if (gMap != null) {
            gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            UiSettings compass = gMap.getUiSettings();
            compass.setCompassEnabled(true);

       }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Keeping the map in gMap lets later code in the activity reuse the ready instance.
        gMap = googleMap;
        gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        gMap.getUiSettings().setCompassEnabled(true);

    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Empty override of the window pointer-capture callback; capture changes have no effect here.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
