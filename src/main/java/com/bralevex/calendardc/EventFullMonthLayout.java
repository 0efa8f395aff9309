/*
 * Shows one month of events per page in a ViewPager with an effectively unbounded page count, and
 * keeps the hosting MainActivity's month title in step. A page position maps to a month as
 * mdtCurDate plus (position - miInitialPage) months. On each page change, the listener works out
 * that month's first day, asks the current page's fragment to show its event nodes and updates the
 * title. Fragments from the adapter stay in mPageReferenceMap while the pager keeps them, so
 * showLunar and refresh can reach every live page. jumpToDate moves the anchor to another month's
 * first day and does nothing when that month is already shown.
 */
package com.bralevex.calendardc;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bralevex.calendardc.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

public class EventFullMonthLayout extends CalendarLayout {
	
	GridView gridView = null;
	int[] mThumbIds = new int[42];
	Calendar calendar = Calendar.getInstance();
	
	private Date mdtCurDate = null;
	/**
	 * First day of the month on the selected page; only onPageSelected sets it, and jumpToDate
	 * reads it to detect the month already shown.
	 */
	private Date mdtFirsDayOfMonth = null;
	
	private Context mContext = null;
	
	private SparseArray<SlideEventFullMonthGridFragment> mPageReferenceMap = new SparseArray<SlideEventFullMonthGridFragment>();		
	
	private ViewPager pagerGrid;
	
	private int miSelectedPage = 0;
	/**
	 * Page that maps to mdtCurDate's month.
	 */
	private int miInitialPage = 480;
	
	public EventFullMonthLayout(Context pContext, AttributeSet attrs) {
		super(pContext, attrs);		
		try {
			mContext = pContext;
			// khoi tao block calendar
			LayoutInflater inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);						
			View root = inflater.inflate(R.layout.eventmonth_activity, this);		
			
			mdtCurDate = DateUtil.today();
			
			pagerGrid = (ViewPager) root.findViewById(R.id.pagerMonth);
	        ScreenSlidePagerAdapter pagerAdapter = new ScreenSlidePagerAdapter(ActivityManager.get(0).getSupportFragmentManager());
	        pagerGrid.setAdapter(pagerAdapter);	        
	                		
	        pagerGrid.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
	          	           
	            @Override
	            public void onPageSelected(int position) {	            			
	            	miSelectedPage = position;
	            
	            	// With anchor 480, page 478 gives the month two before mdtCurDate.
	            	Date dtSelected = DateUtil.addMonth(mdtCurDate, position - miInitialPage);
	            	
	            	mdtFirsDayOfMonth = getFirstDayOfMonth(dtSelected);
	            	// Looks up the fragment at the pager's current item, which may not be built
	            	// yet, and in that case nothing is drawn.
	            	viewEventNodes();
	            	initCalendar(mdtFirsDayOfMonth);
	            }
	        });
						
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
			
	public void initCalendar(Date firstDayOfMonth) {	
		String strCurText = ((MainActivity) mContext).getMonthTitle(firstDayOfMonth);
		
		((MainActivity) mContext).setMonthText(strCurText);		
	}
	
	public void updateCalendarTitle() {
		initCalendar(getFirstDayOfMonth(DateUtil.addMonth(mdtCurDate, miSelectedPage - miInitialPage)));
	}
	
	public int getStatusBarHeight() { 
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	public void viewWholeActivity() {
		Date firstDayOfMonth = getFirstDayOfMonth(mdtCurDate);
		initCalendar(firstDayOfMonth);
	}
	
	public static Date getFirstDayOfMonth(Date dt) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		// For day 17, the date moves back 16 days to day 1.
		int actualMinimum = cal.get(Calendar.DAY_OF_MONTH);
		return DateUtil.addDay(dt, -actualMinimum + 1);
	}
	
	public void jumpToDate(Date pDate) {
		Date firstDayOfMonth = this.mdtFirsDayOfMonth;
		Date firstDayOfDate = getFirstDayOfMonth(pDate);
		
		int iDays = DateUtil.getDifferenceDays(firstDayOfMonth, firstDayOfDate);		
		// When the target is the month already shown, the pager is left where it is.
		if (iDays == 0) {
			return;
		}
		
		// The new anchor is the month's first day rather than pDate itself. Moving three pages on
		// and anchoring there means getItem builds the shown month from this date instead of
		// reusing an adjacent page.
		mdtCurDate = firstDayOfDate;	
		miSelectedPage += 3;
		miInitialPage = miSelectedPage;
		pagerGrid.setCurrentItem(miSelectedPage);
		initCalendar(firstDayOfDate);
	}
	
	public Date getCurrentDate() {
		// Returns the anchor, which changes only at construction and in jumpToDate, not on swipes;
		// updateCalendarTitle computes the shown month instead.
		return mdtCurDate;
	}
	
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			Date dtSelected = DateUtil.addMonth(mdtCurDate, position - miInitialPage);				
			SlideEventFullMonthGridFragment sdcf = new SlideEventFullMonthGridFragment();		
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			bundle.putSerializable("date", dtSelected);			
			// Only a fragment created while no other page is tracked gets displayPage true.
			if (mPageReferenceMap.size() == 0) {
				bundle.putBoolean("displayPage", true);
			}
			else {
				bundle.putBoolean("displayPage", false);
			}
			mPageReferenceMap.put(position, sdcf);
			sdcf.setArguments(bundle);
						
			return sdcf;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		    super.destroyItem(container, position, object);
		    // Destroyed pages are removed so the map holds only live fragments.
		    mPageReferenceMap.remove(position);
		}
		
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}
	}
	
	public void viewEventNodes() {
		// Null when the pager has not yet built a fragment for its current item.
		SlideEventFullMonthGridFragment sdcf = mPageReferenceMap.get(pagerGrid.getCurrentItem());
		if (sdcf != null) {
			sdcf.viewEventNodes();
		}
	}
	
	public void showLunar(boolean blnShow) {
		for (int i = 0; i < mPageReferenceMap.size(); i++) {
		    int key = mPageReferenceMap.keyAt(i);
		    
		    SlideEventFullMonthGridFragment sdcf = mPageReferenceMap.get(key);
		    sdcf.showLunar(blnShow);
		}
	}
	
	public void refresh() {
		// The title is recomputed from the selected page before each live fragment reloads.
		updateCalendarTitle();		
		for (int i = 0; i < mPageReferenceMap.size(); i++) {
		    int key = mPageReferenceMap.keyAt(i);
		    
		    SlideEventFullMonthGridFragment sdcf = mPageReferenceMap.get(key);
		    sdcf.refresh();
		}
	}
}
