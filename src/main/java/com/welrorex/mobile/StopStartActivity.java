/*
 * Hosts two screens in a ViewPager and mirrors them with two action bar tabs. Choosing a tab moves
 * the pager. A swipe selects the matching tab and gives it a custom layout. When a tab loses the
 * selection, its custom view is cleared, so only the selected tab shows one. The activity closes
 * at once when session.checkLogin() returns true.
 */
package com.welrorex.mobile;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.welrorex.mobile.adapter.TabsPagerAdapterStopStart;

public class StopStartActivity extends BaseActivity implements ActionBar.TabListener
{
	/**
	 * Static reference to the current instance, set in onCreate only after the login check passes.
	 */
	public static StopStartActivity mContext;

	// Declaring Your View and Variables

	private ActionBar actionBar;

	ViewPager viewPager;
	TabsPagerAdapterStopStart mAdapter;
	SessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rapport_car);

		// The order of these titles gives tab positions 0 and 1, which match the pager pages and
		// the layouts chosen below.
		String[] tabs = { getResources().getString(R.string.envoi_commande) , getResources().getString(R.string.histo_commande) };

		// Session Manager
		session = new SessionManager(getApplicationContext());

		// Returning here skips all view setup, so nothing below runs for an activity that is
		// closing.
		if (session.checkLogin()) {
			finish();
			return;
		}

		mContext = this;
		// Initilization
		viewPager = (ViewPager) findViewById(R.id.pager1);

		viewPager.setBackgroundResource(R.drawable.bg_blue2);

		actionBar = getSupportActionBar();

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);


		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		mAdapter = new TabsPagerAdapterStopStart(getSupportFragmentManager());

		viewPager.setAdapter(mAdapter);

		// Adding Tabs
		for (String tab_name : tabs)
		{

			actionBar.addTab(actionBar.newTab().setText(tab_name).setTabListener(this));
		}

		// The page listener is attached only below, so the first tab's custom view is set here
		// directly.
		actionBar.setSelectedNavigationItem(0);

		actionBar.getTabAt(0).setCustomView(R.layout.fragment_red11); // 0th Tab

		/**
		 * on swiping the viewpager make respective tab selected
		 * */
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// on changing the page
				// make respected tab selected
				actionBar.setSelectedNavigationItem(position);

				// Only positions 0 and 1 exist; each gets its own custom layout.
				if (position == 0) {
				actionBar.getSelectedTab().setCustomView(R.layout.fragment_red11);
				} else if (position == 1) {
				actionBar.getSelectedTab().setCustomView(R.layout.fragment_red22);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// The up button just closes this activity.
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * on tab selected
	 * show respected fragment view
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
	{
		// Moving the pager to a new page fires onPageSelected, which then sets the custom view of
		// the tab.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
	{

		// Clearing the tab that is losing the selection pairs with onPageSelected, so at most one
		// tab shows a custom view.
		if (tab.getPosition() == 0) {
			actionBar.getTabAt(0).setCustomView(null);
		} else if (tab.getPosition() == 1) {
			actionBar.getTabAt(1).setCustomView(null);

		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
	{
	}
}
