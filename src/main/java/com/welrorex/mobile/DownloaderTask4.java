package com.welrorex.mobile;

import android.support.v4.app.FragmentActivity;

import com.welrorex.mobile.adapter.AdaptercarStopstart;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Address download for the command lists (SendCommandFragment, HistoryCommandFragment): the
 * same job as DownloaderTask5, with an AdaptercarStopstart to refresh.
 */
public class DownloaderTask4 extends DownloaderTask5 {

	public DownloaderTask4(FragmentActivity activity, ArrayList<HashMap<String, String>> data, AdaptercarStopstart adapter,
			String accountID, String url) {
		super(activity, data, adapter, accountID, url);
	}

}
