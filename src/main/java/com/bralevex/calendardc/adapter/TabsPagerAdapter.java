/*
 * Supplies four tabs, with titles from string resources. Each page's fragment receives a Bundle
 * filled from mapDateList under the keys "0" to "3". Positions 0 to 2 become DateFragment pages
 * with a "list" argument. Position 3 becomes a MoreRecurringFragment with the first element of
 * list "3" as "moreOptions".
 */
package com.bralevex.calendardc.adapter;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.DateItemBean;
import com.bralevex.calendardc.layout.DateFragment;
import com.bralevex.calendardc.layout.MoreRecurringFragment;

import java.util.ArrayList;
import java.util.Map;

public class TabsPagerAdapter extends FragmentPagerAdapter {
	private FragmentActivity  activity;
    /**
     * Set before initActivity runs, because the tab titles are read from it.
     */
    private Resources res = null;
    private String[] tabs = null;
    private Map<String, ArrayList<DateItemBean>> mapDateList;
    
    public TabsPagerAdapter(FragmentActivity  activity, FragmentManager fm, Map<String, ArrayList<DateItemBean>> mapDateList) {
        super(fm);
        this.activity = activity;
        this.res = this.activity.getResources();
        // Must run after res is assigned; tabs.length also sets the page count.
        initActivity();
        
        this.mapDateList = mapDateList;
    }
    
    private void initActivity() {
        tabs = new String[]{
                res.getString(R.string.date),
                res.getString(R.string.day),
                res.getString(R.string.month),
                res.getString(R.string.more_choice)
        };
    }

    @Override
    public Fragment getItem(int position) {

    	Bundle bundle = new Bundle();      
    	// Tabs 0 and 1 use the lists stored under "1" and "0" respectively
    	switch (position) {
    	case 1:
    		bundle.putSerializable("list", mapDateList.get("0"));
    		break;    		
    	case 0:
    		bundle.putSerializable("list", mapDateList.get("1"));
    		break;
    	case 2:
    		bundle.putSerializable("list", mapDateList.get("2"));
    		break;
    	case 3:
    		// The list under "3" must exist and hold at least one element, or this line throws. A
    		// missing key for "0" to "2" only puts null into the bundle.
    		bundle.putSerializable("moreOptions", mapDateList.get("3").get(0));
    		break;
    	default:
    		break;
    	}    	
    	
        // Pages 0, 1 and 2 share the DateFragment type and differ only in their list. Any other
        // position gets a MoreRecurringFragment.
        if (position >= 0 && position < 3) {
        	DateFragment dateFragment = new DateFragment();
        	dateFragment.setArguments(bundle);
        	return dateFragment;
        }
        
        MoreRecurringFragment moreRecurringFragment = new MoreRecurringFragment();
        moreRecurringFragment.setArguments(bundle);
        return moreRecurringFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }

    @Override
    public int getCount() {
        // The page count follows the four titles, so adding a tab means adding both a title and a
        // case in getItem.
        return tabs.length;
    }

}
