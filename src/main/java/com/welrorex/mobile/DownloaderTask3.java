package com.welrorex.mobile;

import android.support.v4.app.FragmentActivity;

import com.welrorex.mobile.adapter.AdaptercarReport;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Address download for the report lists (Fragmentistcars, FragmentGeozone): the same job as
 * DownloaderTask5, with an AdaptercarReport to refresh.
 */
public class DownloaderTask3 extends DownloaderTask5 {

	public DownloaderTask3(FragmentActivity activity, ArrayList<HashMap<String, String>> data, AdaptercarReport adapter,
			String accountID, String url) {
		super(activity, data, adapter, accountID, url);
	}

}
