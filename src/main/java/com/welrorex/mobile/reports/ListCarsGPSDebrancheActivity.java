/*
 * Lists the geozone arrivals and departures that OnAlarmDebrancheGPSReceiver notified, opened from its
 * notification with the CID and geozoneID extras: set_geozone.php with the same parameters, one row per
 * event with the car's name and the event.
 */
package com.welrorex.mobile.reports;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class ListCarsGPSDebrancheActivity extends ListCarsAssuranceGroup {

    public static final String TAG_CID = "CID";
    public static final String TAG_GEOZONEID = "geozoneID";

    @Override
    protected String url() {
        return "https://" + serverType + "-app.fleet.example/fleetMobile/set_geozone.php";
    }

    @Override
    protected List<NameValuePair> params() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(TAG_ACCOUNTID, accountID));
        params.add(new BasicNameValuePair(TAG_CID, getIntent().getStringExtra(TAG_CID)));
        params.add(new BasicNameValuePair(TAG_GEOZONEID, getIntent().getStringExtra(TAG_GEOZONEID)));
        return params;
    }

    @Override
    protected String arrayKey() {
        return "position";
    }

    @Override
    protected String detailKey() {
        return "event";
    }
}
