/*
 * Activity that, once the session passes its login check, shows five report pages in a ViewPager
 * mirrored by five action-bar tabs with labels and icons. Tab clicks move the pager through
 * onTabSelected, and swipes select the tab through onPageSelected, keeping both in step. Only the
 * current tab carries a custom layout: the page listener sets it and onTabUnselected clears it.
 */
package com.welrorex.mobile.reports;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.welrorex.mobile.BaseActivity;
import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;
import com.welrorex.mobile.adapter.TabsPagerAdapterVitesse;

public class RapportCarActivity extends BaseActivity implements ActionBar.TabListener {
	TabsPagerAdapterVitesse mAdapter;
	ViewPager viewPager;
	private ActionBar actionBar;
	SessionManager session;
	/**
	 * Static reference to the activity so other classes can reach it; it is cleared when the
	 * screen is destroyed.
	 */
	public static Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rapport_car);
		// Set before the login check, so mContext names this instance even when the check finishes
		// it; onDestroy clears it.
		mContext = this;

		// tabs and icons are parallel by position; the loop reads indices 0 to 4, so each array
		// needs at least five entries.
		String[] tabs = {
				getResources().getString(R.string.distance_parcourue),
				getResources().getString(R.string.rapport_start_stop),
				getResources().getString(R.string.rapport_geozone),
				getResources().getString(R.string.rapport_consommation),
				getResources().getString(R.string.rapport_temperature) };

		int[] icons = { R.drawable.ic_distance_line,
				R.drawable.ic_distanceroad, R.drawable.ic_geozonee,
				R.drawable.ic_fuell, R.drawable.ic_tempp };
		session = new SessionManager(getApplicationContext());

		// When checkLogin returns true the activity is finished and the rest of onCreate is skipped.
		if (session.checkLogin()) {
			finish();
			return;
		}

		viewPager = (ViewPager) findViewById(R.id.pager1);
		viewPager.setBackgroundResource(R.drawable.bg_blue2);
		actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		mAdapter = new TabsPagerAdapterVitesse(getSupportFragmentManager());

		viewPager.setAdapter(mAdapter);

		// Adding Tabs
		for (int i = 0; i < 5; i++) {
			// Tabs are added in order, so tab i sits at the same position as pager page i, which
			// both listeners rely on.
			actionBar.addTab(actionBar
					.newTab()
					.setText(tabs[i])
					.setIcon(getResources().getDrawable(icons[i]))
					.setTabListener(this));
		}
		actionBar.setSelectedNavigationItem(0);
		// Tab 0's custom view is set here because the page listener, registered afterwards, is not
		// called for the initial page.
		actionBar.getTabAt(0).setCustomView(R.layout.fragment_red);

		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// on changing the page
						// make respected tab selected
						actionBar.setSelectedNavigationItem(position);
						// Each position has its own layout; for example, swiping to page 3 selects
						// tab 3 and gives it fragment_red3.
						if (position == 0) {
							actionBar.getSelectedTab().setCustomView(
									R.layout.fragment_red);
						} else if (position == 1) {
							actionBar.getSelectedTab().setCustomView(
									R.layout.fragment_red1);
						} else if (position == 2) {
							actionBar.getSelectedTab().setCustomView(
									R.layout.fragment_red2);
						} else if (position == 3) {
							actionBar.getSelectedTab().setCustomView(
									R.layout.fragment_red3);
						} else if (position == 4) {
							actionBar.getSelectedTab().setCustomView(
									R.layout.fragment_red4);
						}

					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Clears the static only while it still points here, so a newer instance that replaced it
		// keeps its reference.
		if (mContext == this)
			mContext = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// When the page changes, onPageSelected follows and sets this tab's custom view.
		viewPager.setCurrentItem(tab.getPosition());

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Dropping the custom view returns the tab being left to its text and icon.
		if (tab.getPosition() == 0) {
			actionBar.getTabAt(0).setCustomView(null);
		} else if (tab.getPosition() == 1) {
			actionBar.getTabAt(1).setCustomView(null);
		} else if (tab.getPosition() == 2) {
			actionBar.getTabAt(2).setCustomView(null);
		} else if (tab.getPosition() == 3) {
			actionBar.getTabAt(3).setCustomView(null);
		} else if (tab.getPosition() == 4) {
			actionBar.getTabAt(4).setCustomView(null);
		}

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

}
