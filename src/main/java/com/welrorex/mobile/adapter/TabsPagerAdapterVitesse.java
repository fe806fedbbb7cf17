/*
 * Maps each tab index of the report screen to a new report fragment. The order of the cases must
 * match the order in which the tabs are added, and getCount must match the number of cases.
 * Otherwise a tab would open the wrong page or none.
 */
package com.welrorex.mobile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welrorex.mobile.FragmentGeozone;
import com.welrorex.mobile.Fragmentistcars;
import com.welrorex.mobile.reports.DistanceParcourueFragment;
import com.welrorex.mobile.reports.FragmentRapportConsommation;
import com.welrorex.mobile.reports.FragmentRapportTemperature;

/**
 * Pages of RapportCarActivity: distance, start/stop, geozone, consumption and temperature
 * reports. Same order as the tabs.
 */
public class TabsPagerAdapterVitesse extends FragmentPagerAdapter {

	public TabsPagerAdapterVitesse(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		// A new fragment is built per index. FragmentPagerAdapter calls this only when no fragment
		// for that position exists yet.
		switch (index) {
		case 0:
			return new DistanceParcourueFragment();
		case 1:
			return new Fragmentistcars();
		case 2:
			return new FragmentGeozone();
		case 3:
			return new FragmentRapportConsommation();
		case 4:
			return new FragmentRapportTemperature();
		}
		// Reached only for an index outside 0 to 4.
		return null;
	}

	@Override
	public int getCount() {
		return 5;
	}

}
