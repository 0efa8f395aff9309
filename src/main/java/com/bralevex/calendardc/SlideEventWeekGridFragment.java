/*
 * Builds one page of a week view: day cells sized to half the screen width and a quarter of the
 * usable height, each holding a date plus up to three event texts and times for that day.
 * setArguments receives the page position, the current date and an optional cached 42-cell month
 * grid. It reuses that grid only when the grid's middle cell falls in the month being shown, and
 * rebuilds it otherwise. onCreateView then calls getdayofweek, which walks seven days from the
 * week's first day (Monday or Sunday per AppMain.FIRST_DAY_OF_WEEK), loads each day's events
 * through EventManager and hands everything to an EventweekAdapter. setDate and refresh rely on
 * gridView and adapter, so they need the view to be created first.
 */
package com.bralevex.calendardc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.bralevex.calendardc.adapter.EventweekAdapter;
import com.bralevex.calendardc.bean.DateCellBean;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.util.AppMain;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SlideEventWeekGridFragment extends Fragment {
    public static final String ARG_PAGE = "page";
    private GridView gridView;
    /**
     * Shared by all instances and filled once from string resources; indices 0 and 7 both hold
     * Sunday, so the array lines up with the eight cells in ardate.
     */
    private static String[] arday; //days of weeks
    private int width = 0, height = 0; //cell size
    private Calendar calendar = Calendar.getInstance();
    /**
     * Eight cells: indices 0 to 6 are the week's days and index 7 repeats index 0.
     */
    private DateCellBean[] ardate = new DateCellBean[8]; //dates
    private DateEvent[] meventList = null;
    private ArrayList<String[]> artvtime = new ArrayList<>(); //time events
    private ArrayList<String[]> artvevent = new ArrayList<>(); //events
    private DateCellBean[] monthDateList = null;
    private int miCurDatePosition = -1;
    private Date mdtCurDate = null;
    private Context mContext = null;
    private EventweekAdapter adapter = null;

    private int mPageNumber;

    /**
     * Cell height is (screen height − header − status bar) / 4 and cell width is screen width / 2
     * − 2; for example, a 1080×1920 screen with a 150 px header and 60 px status bar gives 538×427
     * px cells. The context is ActivityManager.get(0), so that activity must exist when the
     * fragment is built.
     */
    public SlideEventWeekGridFragment() {
        mContext = ActivityManager.get(0);
        if (arday == null)
            setDayOfWeek();
        width = ActivityManager.ScreenSize[0];
        height = ActivityManager.ScreenSize[1];
        height = height - mContext.getResources().getDimensionPixelSize(R.dimen.header_activity_height) - ActivityManager.get(0).getStatusBarHeight();
        height = height / 4;
        width = width / 2 - 2;
    }

    private void setDayOfWeek() {
        arday = new String[8];
        arday[0] = mContext.getResources().getString(R.string.sunday);
        arday[1] = mContext.getResources().getString(R.string.monday);
        arday[2] = mContext.getResources().getString(R.string.tuesday);
        arday[3] = mContext.getResources().getString(R.string.wednesday);
        arday[4] = mContext.getResources().getString(R.string.thursday);
        arday[5] = mContext.getResources().getString(R.string.friday);
        arday[6] = mContext.getResources().getString(R.string.saturday);
        arday[7] = mContext.getResources().getString(R.string.sunday);

    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // The bundle must carry a "date" value, because both the week and the month below are
        // derived from it.
        mPageNumber = bundle.getInt("position");
        mdtCurDate = (Date) bundle.getSerializable("date");
        monthDateList = (DateCellBean[]) bundle.getSerializable("monthDateList");
        int iDayofweek = 0;
        Date dt;
        calendar.setTime(mdtCurDate);
        iDayofweek = calendar.get(Calendar.DAY_OF_WEEK);
        if (AppMain.FIRST_DAY_OF_WEEK == Calendar.MONDAY) {
            // Steps back to the week's first day. Monday-first: DAY_OF_WEEK runs Sunday=1 to
            // Saturday=7, so (d+5)%7 gives 0 for Monday and 6 for Sunday. Sunday-first: subtracts
            // d−1, so Saturday (7) goes back 6 days.
            dt = DateUtil.addDay(mdtCurDate, -((iDayofweek + 5) % 7));
        } else {
            dt = DateUtil.addDay(mdtCurDate, -iDayofweek + 1);
        }
        // From here on, the month of the getFirstDate result decides which month grid is used.
        dt = DateUtil.getFirstDate(dt);
        calendar.setTime(dt);
        int iMonth = calendar.get(Calendar.MONTH) + 1;
        if (monthDateList != null)
            if (Integer.parseInt(StringUtil.format(monthDateList[14].dtDate, "M")) != iMonth) {
                monthDateList = null;
            }
        if (monthDateList == null) {
            iDayofweek = calendar.get(Calendar.DAY_OF_WEEK);
            if (AppMain.FIRST_DAY_OF_WEEK == Calendar.MONDAY) {
                // Converts to a Monday-first column number: Monday 2 becomes 1, and Sunday 1
                // becomes 0, which the next check turns into 7.
                --iDayofweek;
            }
            if (iDayofweek == 0) {
                iDayofweek = 7;
            }
            DateCellBean[] lstDCBean = new DateCellBean[42];
            Date dtFirst = dt;
            // Fills forward from the first date's column to cell 41; for example, Monday-first
            // with a Wednesday start begins at column 2.
            for (int k = iDayofweek - 1; k < 42; k++) {
                lstDCBean[k] = initDateCell(dt);
                dt = DateUtil.addDay(dt, 1);
            }
            // fill the days before the first day of the month going backwards
            dt = dtFirst;
            // Starts again at the first date's column, rewriting that cell with the same date,
            // then fills the earlier columns with the preceding days.
            for (int k = iDayofweek - 1; k >= 0; k--) {
                lstDCBean[k] = initDateCell(dt);
                dt = DateUtil.addDay(dt, -1);
            }
            monthDateList = lstDCBean;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the week grid layout.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.eventweek_grid, container, false);
        gridView = (GridView) rootView.findViewById(R.id.GridView);
        getdayofweek();
        return rootView;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    public void getdayofweek() {
        // Falls back to today when no date was supplied.
        if (mdtCurDate == null)
            mdtCurDate = new Date();
        int i = 0, n = 0, iDay = 0, iMonth = 0;
        Date dt;
        String[] arEvent, arTime;
        calendar.setTime(mdtCurDate);
        // The zero-based month of the current date, which is passed to the adapter.
        iMonth = calendar.get(Calendar.MONTH);
        iDay = calendar.get(Calendar.DAY_OF_WEEK);
        if (AppMain.FIRST_DAY_OF_WEEK == Calendar.MONDAY) {
            dt = DateUtil.addDay(mdtCurDate, -((iDay + 5) % 7));
        } else {
            dt = DateUtil.addDay(mdtCurDate, -iDay + 1);
        }
        artvevent.clear();
        artvtime.clear();
        ArrayList<DateEvent[]> arDateEvent = new ArrayList<>(); //events
        for (i = 0; i < 7; i++) {
            ardate[i] = initDateCell(dt);
            loadEvent(dt);
            // at most 3 events are shown per day
            arEvent = new String[meventList.length < 3 ? 3 : meventList.length]; // contains content event
            arTime = new String[meventList.length < 3 ? 3 : meventList.length]; // contain time event
            DateEvent[] arrDateEvent = new DateEvent[arEvent.length];
            for (n = 0; n < 3 || n < meventList.length; n++) {
                if (n >= meventList.length || n >= 3) {
                    arEvent[n] = "";
                    arTime[n] = "";
                    continue;
                }
                if (n < 3) {
                    arEvent[n] = meventList[n].strContent;
                    // An event without a time keeps its text, but its arTime entry stays empty and
                    // its arrDateEvent slot stays null, so only timed events reach the adapter as
                    // DateEvent objects.
                    if (meventList[n].strTime == null || meventList[n].strTime.equals("")) {
                        arTime[n] = "";
                        continue;
                    }
                    arrDateEvent[n] = meventList[n];
                    arTime[n] = meventList[n].strTime;
                }
            }

            arDateEvent.add(arrDateEvent);
            artvevent.add(arEvent); //add event in list's day
            artvtime.add(arTime); //add time in list's day
            dt = DateUtil.addDay(dt, 1);
        }
        // The eighth cell reuses the first day's cell, so the grid has eight entries.
        ardate[7] = ardate[0];
        adapter = new EventweekAdapter(mContext, ardate, arday, height, width, iMonth, artvevent, artvtime, arDateEvent, monthDateList);
        // miCurDatePosition is not changed anywhere in this class, so the adapter receives -1
        // here.
        adapter.setcurPosition(miCurDatePosition);
        gridView.setAdapter(adapter);
    }

    public void refresh() {
        // Reloads the day names from resources and pushes them into the existing adapter;
        // onCreateView must have run so that adapter is set.
        setDayOfWeek();
        adapter.setDayOfWeek(arday);
        adapter.notifyDataSetChanged();
    }

    // events list On the day
    private void loadEvent(Date dt) {
        meventList = EventManager.getDateEvent(mContext, dt);
        // An empty result is replaced by one placeholder with empty content and time, so
        // meventList always has at least one entry when getdayofweek reads it.
        if (meventList.length == 0) {
            meventList = new DateEvent[1];
            meventList[0] = initweekDefaultEvent();
        }
        for (int i = 0; i < meventList.length; i++) {
            meventList[i].setShowAction(false);
        }
    }

    public DateCellBean[] getMonthDateList() {
        return monthDateList;
    }

    //default event
    private DateEvent initweekDefaultEvent() {
        DateEvent mDateEvent = new DateEvent();
        mDateEvent.strContent = "";
        mDateEvent.strTime = "";
        return mDateEvent;
    }

    //set event in list calendar
    private DateCellBean initDateCell(Date dtDate) {
        DateCellBean mDate = new DateCellBean();
        mDate.dtDate = dtDate;
        Calendar c = Calendar.getInstance();
        c.setTime(dtDate);
        HisDateEvent dayHis = new HisDateEvent(mContext, c, c.get(Calendar.YEAR));
        // The cell is marked as special with an event only when HisDateEvent reports an EventType
        // of 1 or 2; a null dayEvent or any other type leaves both flags unset.
        if (dayHis.dayEvent != null && (dayHis.dayEvent.EventType == 2
                || dayHis.dayEvent.EventType == 1)) {
            mDate.blnHasEvent = true;
            mDate.blnSpecial = true;
        }
        return mDate;
    }

    public void setDate(Date dt) {
        // Replaces the shown week and builds a new adapter; gridView must already exist.
        mdtCurDate = dt;
        getdayofweek();
    }

    public Date getCurDate() {
        return mdtCurDate;
    }
}
