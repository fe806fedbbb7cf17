package com.welrorex.mobile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welrorex.mobile.HistoryCommandFragment;
import com.welrorex.mobile.SendCommandFragment;

/**
 * Pages of StopStartActivity: send a command, then the command history. Same order as the tabs.
 */
public class TabsPagerAdapterStopStart extends FragmentPagerAdapter {

	public TabsPagerAdapterStopStart(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0:
			return new SendCommandFragment();
		case 1:
			return new HistoryCommandFragment();
		}
		return null;
	}

	@Override
	public int getCount() {
		return 2;
	}

}
