/*
 * Fragment that inflates fragment_rapport and links its TabLayout to a two-page ViewPager. The
 * adapter uses the child fragment manager, so the pages belong to this fragment. The views go into
 * public static fields that hold the most recently created view.
 */
package com.welrorex.mobile.reports;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrorex.mobile.R;

public class RapportFragment extends Fragment {
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Page count for getCount; getItem and getPageTitle handle only positions 0 and 1 and return
     * null for any other, so a larger count needs new cases.
     */
    public static int int_items = 2 ;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the framework adds the returned view to container.
        View x =  inflater.inflate(R.layout.fragment_rapport, container, false);
        tabLayout = (TabLayout) x.findViewById(R.id.tabs);
        viewPager = (ViewPager) x.findViewById(R.id.viewpager);
        
        /**
         *Set an Adapter for the View Pager
         */
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        // The link is made in a posted Runnable after the adapter is set; the tabs take their
        // titles from getPageTitle.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
             
            }
        });

        return x;

    }


    class MyAdapter extends FragmentPagerAdapter{

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Return fragment with respect to Position .
         */

        @Override
        public Fragment getItem(int position)
        {
            switch (position){
               
                // Both positions build a new DistanceParcourueFragment; only the titles differ.
                case 0 : return new DistanceParcourueFragment();
                case 1 : return new DistanceParcourueFragment();
               
            }
            return null;
        }

        @Override
        public int getCount() {

            return int_items;

        }

        /**
         * This method returns the title of the tab according to the position.
         */

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position){

                case 0 :
                    return "Distance Parcourue";
                case 1 :
                    return "Arret Demarrage";
              
            }
            return null;
        }
    }
}
