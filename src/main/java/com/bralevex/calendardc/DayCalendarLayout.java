/*
 * Shows one day per page in a ViewPager with an effectively unbounded page count, and keeps the
 * month title in the hosting MainActivity in step. A page position maps to a date as mdtCurDate
 * plus (position - miInitialPage) days; the adapter, the page listener and getCurrentDate all use
 * this rule, so the anchor date and anchor page must change together. Fragments built by the
 * adapter stay in mPageReferenceMap until the pager destroys them, which lets refresh reach every
 * live page. The context must be a MainActivity, and the fragment manager comes from
 * ActivityManager.get(0).
 */
package com.bralevex.calendardc;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bralevex.calendardc.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

public class DayCalendarLayout extends CalendarLayout {
	
	Calendar calendar = Calendar.getInstance();
	
	private Date mdtCurDate = null;
	private int MIN_SWIPE_DISTANCE = 70;
	private static final int NUM_PAGES = 3;

	private Context mContext = null;
	
	private int miSelectedPage = 0;
	/**
	 * Page that maps to mdtCurDate; starting here leaves this many pages of earlier days before
	 * position 0.
	 */
	private int miInitialPage = 480;
	
	private ViewPager pagerGrid;
	
	private SparseArray<SlideDayCalendarFragment> mPageReferenceMap = new SparseArray<SlideDayCalendarFragment>();		
	
	public DayCalendarLayout(Context pContext, AttributeSet attrs) {
		super(pContext, attrs);		
		try {
			mContext = pContext;
			
			// khoi tao block calendar
			LayoutInflater inflater = (LayoutInflater) pContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);						
			View root = inflater.inflate(R.layout.block_calendar_activity, this);		
			
			mdtCurDate = DateUtil.today();
			
			pagerGrid = (ViewPager) root.findViewById(R.id.pagerDay);
	        ScreenSlidePagerAdapter pagerAdapter = new ScreenSlidePagerAdapter(ActivityManager.get(0).getSupportFragmentManager());
	        pagerGrid.setAdapter(pagerAdapter);	        
	                		
	        pagerGrid.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	          	        	        	        	        
	            @Override
	            public void onPageSelected(int position) {
	            	// Stored before the date is computed so that getCurrentDate agrees with the
	            	// page just shown.
	            	miSelectedPage = position;
	            
	            	Date dtSelected = DateUtil.addDay(mdtCurDate, position - miInitialPage);
	            	
	            	initCalendar(dtSelected);
	            }	            
				@Override
				public void onPageScrollStateChanged(int arg0) {	
				}
	            @Override
	            public void onPageScrolled(int pPosition, float arg1, int arg2) {
	            }
				
	        });
						
			// Starting on the anchor page makes the first offset zero, so the first page shows
			// mdtCurDate.
			miSelectedPage = miInitialPage;
			pagerGrid.setCurrentItem(miSelectedPage);			
		    	        
	        initActivity();							
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	private void initActivity() {
		Date dtCurDate = new Date();
		calendar.setTime(dtCurDate);
	}

	public void initCalendar(Date dtSelectedDate) {	
		String strCurText = ((MainActivity) mContext).getMonthTitle(dtSelectedDate);
		
		((MainActivity) mContext).setMonthText(strCurText);		
	}	
	
	public void updateCalendarTitle() {
		String strCurText = ((MainActivity) mContext).getMonthTitle(getCurrentDate());		
		((MainActivity) mContext).setMonthText(strCurText);		
	}
	
	public int getStatusBarHeight() { 
		int result = 0;
		// Looks up the platform's status bar dimension by name and returns 0 when the id is not
		// found.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	public void viewWholeActivity() {
		initCalendar(mdtCurDate);
	}
	
	public void refresh() {
		for (int i = 0; i < mPageReferenceMap.size(); i++) {
		    int key = mPageReferenceMap.keyAt(i);
		    SlideDayCalendarFragment cuBanner = mPageReferenceMap.get(key);		    
		    cuBanner.refresh();
		}
	}
	
	public void jumpToDate(Date pDate) {
		mdtCurDate = pDate;	
		// The pager moves three pages ahead and that page becomes the new anchor, so the target
		// lies past the adjacent pages already built and getItem builds it from the new date: from
		// page 480 the pager goes to 483, which now shows pDate, while 482 shows the day before.
		miSelectedPage += NUM_PAGES;
		miInitialPage = miSelectedPage;
		pagerGrid.setCurrentItem(miSelectedPage);
		initCalendar(pDate);
	}
	
	public Date getCurrentDate() {
		// With page 482 selected and anchor 480, this returns two days after mdtCurDate.
		return DateUtil.addDay(mdtCurDate, miSelectedPage - miInitialPage);
	}
	
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			// The anchor is read when the page is built, so pages built before a jumpToDate keep
			// the dates they were given.
			Date dtSelected = DateUtil.addDay(mdtCurDate, position - miInitialPage);				
			SlideDayCalendarFragment sdcf = new SlideDayCalendarFragment();		
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			bundle.putSerializable("date", dtSelected);			
			
			sdcf.setArguments(bundle);
			mPageReferenceMap.put(position, sdcf);
			
			return sdcf;
		}
			
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		    super.destroyItem(container, position, object);
		    // Destroyed pages are dropped so the map holds only fragments that are still alive.
		    mPageReferenceMap.remove(position);
		}
		
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}
	}
}
