/*
 * Shows a week-by-week calendar in an endless ViewPager and keeps the host's title in step with
 * the visible week. Each page index maps to a week by its distance from miInitialPage: page p
 * shows mdtCurDate plus 7 × (p − miInitialPage) days, so starting page 480 is the current week,
 * 479 the week before and 481 the week after. The adapter builds a SlideEventWeekGridFragment per
 * page with that date and records it for refresh(). Page changes and jumpToDate recompute the
 * first day of the shown week and pass it to initCalendar, which writes the title through the
 * hosting MainActivity.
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

import com.bralevex.calendardc.util.AppMain;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.StringUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class EventWeekLayout extends CalendarLayout {
    int[] mThumbIds = new int[42];
    Calendar calendar = Calendar.getInstance();
    private Date mdtCurDate = null;
    private Date mdtFirsDayOfWeek = null;
    private int MIN_SWIPE_DISTANCE = 70;
    private ViewPager pagerGrid;
    private static final int NUM_PAGES = 3;
    private Context mContext = null;
    private int miSelectedPage = 0;
    /**
     * Page index that stands for mdtCurDate's week; jumpToDate moves it, and every page-to-date
     * formula measures the offset from here.
     */
    private int miInitialPage = 480;
    /**
     * Live fragments keyed by page position, filled in getItem and cleared in destroyItem.
     */
    private SparseArray<SlideEventWeekGridFragment> mPageReferenceMap = new SparseArray<>();


    public EventWeekLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            mContext = context;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView = inflater.inflate(R.layout.eventweek_activity, this);

            mdtCurDate = DateUtil.today();
            pagerGrid = (ViewPager) rootView.findViewById(R.id.pager);
            ScreenSlidePagerAdapter mPagerAdapter = new ScreenSlidePagerAdapter(
                    ActivityManager.get(0).getSupportFragmentManager());
            pagerGrid.setAdapter(mPagerAdapter);
            pagerGrid.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    miSelectedPage = position;
                    // Example: with miInitialPage 480, selecting page 478 gives mdtCurDate minus
                    // 14 days, two weeks back.
                    Date daTemp = DateUtil.addDay(mdtCurDate, 7 * (position - miInitialPage));
                    mdtFirsDayOfWeek = getFirstDayOfWeek(daTemp);
                    initCalendar(mdtFirsDayOfWeek);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Starting at 480 rather than 0 leaves room to swipe back, and the Integer.MAX_VALUE
            // count leaves forward swiping with no practical end.
            miSelectedPage = miInitialPage;
            pagerGrid.setCurrentItem(miSelectedPage);

            initResources();
            initActivity();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initActivity() {
        Date onlyDate = new Date();
        calendar.setTime(onlyDate);
    }


    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Same page-to-date rule as onPageSelected; the fragment gets this date, not the first
            // day of its week.
            Date daTemp = DateUtil.addDay(mdtCurDate, 7 * (position - miInitialPage));

            SlideEventWeekGridFragment instance = new SlideEventWeekGridFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            args.putSerializable("date", daTemp);
            args.putSerializable("monthDateList", instance.getMonthDateList());

            instance.setArguments(args);
            // Keeps each created fragment by position so refresh() can reach it. Entries are
            // removed in destroyItem.
            mPageReferenceMap.put(position, instance);
            return instance;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mPageReferenceMap.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }
    }

    public void initCalendar(Date argDate) {
        Calendar dateTime = Calendar.getInstance();
        // The week start is set before the date is read, because the WEEK_OF_YEAR value read below
        // depends on it.
        if (AppUtil.getFirstDayOfWeek(mContext, AppUtil.getCurrentLocale(mContext)) == Calendar.MONDAY) {
            dateTime.setFirstDayOfWeek(Calendar.MONDAY);
        } else {
            dateTime.setFirstDayOfWeek(Calendar.SUNDAY);
        }

        dateTime.setTime(argDate);

        String stat = StringUtil.replaceAll(getResources().getString(R.string.week_main_month), "%week%", String.valueOf(dateTime.get(Calendar.WEEK_OF_YEAR)));
        // mContext must be a MainActivity, or these casts throw ClassCastException.
        stat += ", " + ((MainActivity) this.mContext).getMonthTitle(dateTime.getTime());
        ((MainActivity) this.mContext).setMonthText(stat);
    }

    public void updateCalendarTitle() {
        // Passes the page's date without moving it to the week start, unlike viewWholeActivity.
        initCalendar(DateUtil.addDay(mdtCurDate, 7 * (miSelectedPage - miInitialPage)));
    }

    private void initResources() throws Exception {
        Arrays.fill(mThumbIds, R.drawable.star);
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension; the result stays 0 when it is not
        // found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    public void viewWholeActivity() {
        Date newDate = getFirstDayOfWeek(DateUtil.addDay(mdtCurDate, 7 * (miSelectedPage - miInitialPage)));
        initCalendar(newDate);
    }

    /**
     * Uses AppMain.FIRST_DAY_OF_WEEK, not the locale setting read in initCalendar. DAY_OF_WEEK
     * runs from Sunday = 1 to Saturday = 7.
     */
    public static Date getFirstDayOfWeek(Date pdtDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(pdtDate);
        int dafDay = cal.get(Calendar.DAY_OF_WEEK);
        if (AppMain.FIRST_DAY_OF_WEEK == Calendar.MONDAY) {
            // Example: Wednesday is 4, so (4 + 5) % 7 = 2 days back, which lands on Monday.
            return DateUtil.addDay(pdtDate, -((dafDay + 5) % 7));
        } else {
            // Sunday start: Wednesday is 4, so 4 − 1 = 3 days back reaches Sunday, and Sunday
            // itself moves 0 days.
            return DateUtil.addDay(pdtDate, -dafDay + 1);
        }
    }


    public void jumpToDate(Date argDate) {
        Date oldDate = mdtFirsDayOfWeek;
        Date newDate = getFirstDayOfWeek(argDate);
        // Neu chon trong cung tuan, khong lam gi het
        int iDiffDays = DateUtil.getDifferenceDays(oldDate, newDate);
        if (iDiffDays == 0) return;

        // hien tai, ngay chon
        mdtCurDate = newDate;
        // Moves three pages ahead and makes that the new base before setCurrentItem, because
        // onPageSelected reads mdtCurDate and miInitialPage to compute the week; offset zero then
        // maps to newDate.
        miSelectedPage += NUM_PAGES;
        miInitialPage = miSelectedPage;
        pagerGrid.setCurrentItem(miSelectedPage);
        initCalendar(newDate);

    }

    public void refresh() {
        for (int i = 0; i < mPageReferenceMap.size(); i++) {
            int key = mPageReferenceMap.keyAt(i);
            SlideEventWeekGridFragment view = mPageReferenceMap.get(key);
            // Asks each live week fragment to redraw itself.
            view.refresh();
        }
    }

    public Date getCurrentDate() {
        return mdtCurDate;
    }
}
