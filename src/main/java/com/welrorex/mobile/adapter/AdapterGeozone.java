package com.welrorex.mobile.adapter;

/**
 * The type of AlarmGeozoneFragment's adapterCar field, which the fragment only declares.
 */
public class AdapterGeozone {
}
