package com.welrorex.mobile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welrorex.mobile.FragmentListCarVitesse;
import com.welrorex.mobile.RapportVitesseGroupFragment;

/**
 * Pages of RapportVit: speed report by car, then by group. Same order as the tabs.
 */
public class TabsPagerAdapterVit extends FragmentPagerAdapter {

	public TabsPagerAdapterVit(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0:
			return new FragmentListCarVitesse();
		case 1:
			return new RapportVitesseGroupFragment();
		}
		return null;
	}

	@Override
	public int getCount() {
		return 2;
	}

}
