/*
 * Activity that, after the session login check, shows two pages in a ViewPager mirrored by
 * text-only action-bar tabs labelled par_veh and par_grp. Tab clicks move the pager and swipes
 * select the tab. Only the current tab keeps a custom layout: fragment_redd for page 0 and
 * fragment_redd1 for page 1.
 */
package com.welrorex.mobile.reports;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.welrorex.mobile.BaseActivity;
import com.welrorex.mobile.R;
import com.welrorex.mobile.SessionManager;
import com.welrorex.mobile.adapter.TabsPagerAdapterVit;

public class RapportVit extends BaseActivity implements ActionBar.TabListener {
	TabsPagerAdapterVit mAdapter;
	ViewPager viewPager;
	private ActionBar actionBar;
	SessionManager session;
	/**
	 * Set only after the login check passes, so an instance finished at start never publishes
	 * itself; onDestroy clears it only while it still points here.
	 */
	public static RapportVit mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rapport_vit);

		String[] tabs = { getResources().getString(R.string.par_veh),
				getResources().getString(R.string.par_grp) };

		session = new SessionManager(getApplicationContext());

		// When checkLogin returns true the activity is finished and the rest of onCreate is skipped.
		if (session.checkLogin()) {
			finish();
			return;
		}
		mContext = this;
		viewPager = (ViewPager) findViewById(R.id.pager1);
		actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		mAdapter = new TabsPagerAdapterVit(getSupportFragmentManager());

		viewPager.setAdapter(mAdapter);
		
		// Adding Tabs
		for (String tab_name : tabs) {
			// Tabs are added in array order, so each tab's position equals its pager page.
			actionBar.addTab(actionBar.newTab().setText(tab_name)
					.setTabListener(this));
		}

		actionBar.setSelectedNavigationItem(0);
		// Set directly because the page listener, attached below, is not called for the initial
		// page.
		actionBar.getTabAt(0).setCustomView(R.layout.fragment_redd);		

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// on changing the page
				// make respected tab selected
				actionBar.setSelectedNavigationItem(position);
				// Swiping to page 1 gives tab 1 fragment_redd1, while the tab being left loses its
				// view in onTabUnselected.
				if(position==0){
					actionBar.getSelectedTab().setCustomView(R.layout.fragment_redd);
				}else if(position==1){
					actionBar.getSelectedTab().setCustomView(R.layout.fragment_redd1);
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
		// If the page changes, onPageSelected follows and sets the custom view.
		viewPager.setCurrentItem(tab.getPosition());
		
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Clears the custom view of the tab being left, so it shows its text again.
		if(tab.getPosition()==0){
			actionBar.getTabAt(0).setCustomView(null);
		}else if(tab.getPosition()==1){
			actionBar.getTabAt(1).setCustomView(null);
		}
		
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

}
