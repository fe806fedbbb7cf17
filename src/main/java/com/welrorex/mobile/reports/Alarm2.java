/*
 * Sets up a screen with five tabs whose pages are the alarm fragments, returning early if
 * checkLogin reports no session. The tab listener moves the pager, and the page listener selects
 * the matching tab. Keeping the two listeners paired keeps swipes and tab taps in step.
 */
package com.welrorex.mobile.reports;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.welrorex.mobile.AlarmAssuranceFragment;
import com.welrorex.mobile.AlarmGeozoneFragment;
import com.welrorex.mobile.AlarmOilChangeFragment;
import com.welrorex.mobile.AlarmSpeedFragment;
import com.welrorex.mobile.AlarmVisiteFragment;
import com.welrorex.mobile.BaseActivity;
import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;

/**
 * Alarm settings: one tab for each of the five alarm screens, with tabs and pager kept in step.
 */
public class Alarm2 extends BaseActivity implements ActionBar.TabListener {
	ViewPager viewPager;
	private ActionBar actionBar;
	SessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rapport_car);

		// Tab titles are in the same order as the pager cases below. Reordering one without the
		// other mislabels pages.
		String[] tabs = { getString(R.string.tab_assurance), getString(R.string.tab_visite), getString(R.string.tab_vidange),
				getString(R.string.alarm_vitesse), getString(R.string.tab_geozone) };

		session = new SessionManager(getApplicationContext());
		// Leaves before the pager and tabs are built when checkLogin returns true. After finish,
		// nothing else in onCreate runs.
		if (session.checkLogin()) {
			finish();
			return;
		}
		viewPager = (ViewPager) findViewById(R.id.pager1);
		actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayHomeAsUpEnabled(true);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int index) {
				switch (index) {
				case 0:
					return new AlarmAssuranceFragment();
				case 1:
					return new AlarmVisiteFragment();
				case 2:
					return new AlarmOilChangeFragment();
				case 3:
					return new AlarmSpeedFragment();
				// Index 4, and any index past it, opens the geozone alarms.
				default:
					return new AlarmGeozoneFragment();
				}
			}

			@Override
			public int getCount() {
				return 5;
			}
		});

		for (String tab_name : tabs) {
			actionBar.addTab(actionBar.newTab().setText(tab_name).setTabListener(this));
		}

		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the selected tab in step when the user swipes between pages.
				actionBar.setSelectedNavigationItem(position);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow closes this screen instead of going to a parent screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// A tab tap moves the pager to the page with the same index.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
