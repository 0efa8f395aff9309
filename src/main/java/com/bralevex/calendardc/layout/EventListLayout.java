/*
 * Shows the signed-in account's calendar events as a ListView in one of three modes: a day-by-day
 * list (LIST_DATE), active events grouped under category headers (LIST_CATEGORY), or a flat list
 * of active events (LIST_ALL). showAllEvent builds the data for the current mode and installs a
 * new adapter. In date mode, initDateList produces rows for a run of days, and scroll callbacks
 * extend the list at either end on a single background thread, posting the list changes back to
 * the main thread. eventActive and listDate are shared state; in date mode, index i of each refers
 * to the same row. The host context is cast to MainActivity throughout, so this view only works
 * inside that activity.
 */
package com.bralevex.calendardc.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bralevex.calendardc.CalendarLayout;
import com.bralevex.calendardc.EventViewActivity;
import com.bralevex.calendardc.HisDateEvent;
import com.bralevex.calendardc.MainActivity;
import com.bralevex.calendardc.R;
import com.bralevex.calendardc.adapter.EventListAdapter;
import com.bralevex.calendardc.adapter.EventListByDateAdapter;
import com.bralevex.calendardc.bean.AccountBean;
import com.bralevex.calendardc.bean.ActionDateEvent;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.bean.RowEventByDateBean;
import com.bralevex.calendardc.bean.TypeEvent;
import com.bralevex.calendardc.bean.VietDate;
import com.bralevex.calendardc.business.AccountInfor;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.db.ActionDateEventDao;
import com.bralevex.calendardc.db.EventDao;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Keeps the current mode, the loaded date window from minDate up to maxDate, and the row lists;
 * the adapter and row lists are changed on the main thread through runOnUiThread or mainHandler.
 */
public class EventListLayout extends CalendarLayout {
    private Context context = null;
    private ExecutorService executorService;
    private Handler mainHandler;
    private ListView eventList = null;
    /**
     * Holds an EventListByDateAdapter in date mode and an EventListAdapter otherwise, including
     * search results; casts to EventListAdapter are guarded by instanceof or by a LIST_ALL check.
     */
    private ArrayAdapter<DateEvent> listAdapter = null;
    /**
     * In date mode this is built row by row from listDate, so it may include banners and
     * placeholders. In the other modes it holds cloned active events, plus header rows in category
     * mode.
     */
    private ArrayList<DateEvent> eventActive = null;
    /**
     * Filled only in date mode; the scroll listener and jumpToDate index into it by list position.
     */
    private ArrayList<RowEventByDateBean> listDate = null;
    public static final int LIST_DATE = 0, LIST_CATEGORY = 1, LIST_ALL = 2;
    /**
     * Days requested per incremental load; the first load and a jump request 100 days instead.
     */
    public static final int NUM_NEXT_DATE = 30; // Number of next dates to load.
    /**
     * Passed to initDateList as type; PREVIOUS changes where generation stops (see initDateList).
     */
    private static final int PREVIOUS = -1, FORWARD = 1; // Load previous or next dates.
    private int curViewType = LIST_DATE;
    private LinearLayout layoutButton = null;
    private Button btnAdd = null;
    private Locale lang = null;
    /**
     * minDate is the first day loaded. maxDate is the day after the last day processed, and
     * initDateList writes it each time it runs.
     */
    private Date minDate = null;
    private Date maxDate = null;
    /**
     * Date shown in the activity's month title; it follows the first visible row once scrolling
     * stops.
     */
    private Date mdtCurDate = null;
    /**
     * Position of today's first row inside the list returned by the latest initDateList call; used
     * to scroll there after the first load.
     */
    private int todayRowIndex = 0;
    private String searchKey = "";
    private AccountBean account = null;

    private Button btnChoose = null;
    private Button btnChooseAll = null;
    private Button btnCancel = null;
    private Button btnDelete = null;
    private boolean isItemPressed = false;
    /**
     * Stays false until the first-load selection has run, so the list resting at position 0 during
     * setup does not trigger a top load.
     */
    private boolean isInitialLoad = false;
    /**
     * Formats the date part of the key used to look up an event's done state.
     */
    private final SimpleDateFormat fmtFullDate = new SimpleDateFormat("yyyyMMdd");
    private String[] monthsOfYear;
    /**
     * These two flags allow one pending load per end; each is set on the main thread and cleared
     * in the posted result.
     */
    private boolean isLoadingTop = false; // Cờ xác nhận đang load top
    private boolean isLoadingBottom = false; // Cờ xác nhận đang load bottom
    /**
     * Static, so it is shared by every instance for the life of the process.
     */
    private static String lastLanguage = "";
    /**
     * Inflates the layout into this view, reads the saved mode and builds the first list.
     * Listeners are wired after that. The first build runs before executorService and mainHandler
     * exist; it uses only runOnUiThread and postDelayed.
     */
    public EventListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            this.context = context;
            String infService = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
            View v = li.inflate(R.layout.eventlist_activity, this);
            eventList = v.findViewById(R.id.eventList);
            btnChoose = v.findViewById(R.id.btnChoose);
            btnCancel = v.findViewById(R.id.btnCancel);
            btnDelete = v.findViewById(R.id.btnDelete);
            btnChooseAll = v.findViewById(R.id.btnChooseAll);

            lang = this.getResources().getConfiguration().locale;
            curViewType = LIST_DATE;
            monthsOfYear = this.getResources().getStringArray(R.array.month_in_year);
            account = new AccountInfor(this.context).getAccount();
            try {
                // A saved value such as "2" selects LIST_ALL. An empty value keeps LIST_DATE, and
                // a non-numeric one is caught below and also keeps LIST_DATE.
                String value = AppProperties.getValue("CalendarListType");
                if (!value.isEmpty()) curViewType = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            mdtCurDate = DateUtil.today();
            showAllEvent();

            eventList.setOnItemClickListener((parent, view, position, id) -> eventList_onItemClick(parent, view, position, id));
            eventList.setOnScrollListener(new AbsListView.OnScrollListener() {
                private int currentFirstVisible = 0;
                private int currentLastVisible = 0;

                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    try {
                        if (eventList == null) return;
                        // Only track current date in LIST_DATE mode
                        if (curViewType == LIST_DATE && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            // When scrolling stops in date mode, the first visible row's date
                            // becomes the title date. The title is redrawn only when that date
                            // changes.
                            int firstVisible = eventList.getFirstVisiblePosition();
                            RowEventByDateBean bean = listDate.get(firstVisible);
                            // Cập nhật tiêu đề
                            if (bean.date.getSolarDate().compareTo(mdtCurDate) != 0) {
                                mdtCurDate = bean.date.getSolarDate();
                                mainHandler.post(() -> updateCalendarTitle());
                            }
                        }
                    } catch (Exception e) {
                        Log.e("onScrollStateChanged", e.toString());
                    }
                }

                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Endless loading applies only in date mode; the other modes hold a fixed
                    // list.
                    if(curViewType != LIST_DATE) return;
                    // A top load needs the first row flush with the top edge, meaning the user has
                    // scrolled fully up. It also needs isInitialLoad, so it cannot fire before
                    // today's row has been selected.
                    if (firstVisibleItem == 0 && isInitialLoad && totalItemCount > 0) {
                        View firstChild = view.getChildAt(0);
                        if (firstChild != null && firstChild.getTop() == 0) {
                            showPreviousDates();
                        }
                    }

                    // Loads more when the visible end is within 5 rows of the total. Example:
                    // total 120, first visible 105, 10 visible gives 115 >= 115, so a load starts
                    // if the last child is fully on screen.
                    int lastVisibleItem = firstVisibleItem + visibleItemCount;
                    if (lastVisibleItem >= totalItemCount - 5 && !isLoadingBottom && totalItemCount > 0) {
                        View lastChild = view.getChildAt(visibleItemCount - 1);
                        if (lastChild != null && lastChild.getBottom() <= view.getHeight()) {
                            showNextDates();
                        }
                    }
                    currentFirstVisible = firstVisibleItem;
                    currentLastVisible = lastVisibleItem;
                }
            });
            // Detects swipes and long presses; these have an effect only in LIST_ALL.
            eventList.setOnTouchListener(new OnSwipeTouchListener(context, eventList));
            // A single worker thread runs the top and bottom loads one after the other, so two
            // initDateList calls never overlap on their shared fields.
            executorService = Executors.newSingleThreadExecutor();
            mainHandler = new Handler(Looper.getMainLooper());
            btnChoose.setOnClickListener(new OnClickListener() {@Override public void onClick(View v) {btnChoose_onTouch();}});
            btnCancel.setOnClickListener(new OnClickListener() {@Override public void onClick(View v) {btnCancel_onTouch();}});
            btnDelete.setOnClickListener(new OnClickListener() {@Override public void onClick(View v) {btnDelete_onClick();}});
            btnChooseAll.setOnClickListener(new OnClickListener() {@Override public void onClick(View v) {btnChooseAll_onClick();}});
        } catch (Exception e) {}
    }

    /**
     * Returns at once when the locale's language matches the last one seen. Otherwise it only
     * records the new language.
     */
    public void loadAllFestival() {
        if (lastLanguage.equals(lang.getLanguage())) return;
        lastLanguage = lang.getLanguage();

    }

    /**
     * Rebuilds the list for curViewType and rereads the locale, so a language change made since
     * the last build is picked up.
     */
    public void showAllEvent() {
        lang = this.getResources().getConfiguration().locale;
        updateCalendarTitle();
        if (curViewType == LIST_ALL) {
            // While the delete button is shown, a refresh in LIST_ALL is skipped so that a
            // selection in progress is not replaced.
            if (btnDelete.getVisibility() == View.VISIBLE) return;
            initAllList();
            eventList.setVerticalScrollBarEnabled(true);
            ((MainActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listAdapter = new EventListAdapter(context, eventActive);
                    eventList.setAdapter(listAdapter);
                    // The new adapter starts without checkboxes. If selection mode was open,
                    // btnChoose_onTouch turns them back on and clears the checks.
                    if (btnCancel.getVisibility() == View.VISIBLE) btnChoose_onTouch(); else listAdapter.notifyDataSetChanged();
                }
            });
        } else if (curViewType == LIST_DATE) {
            loadAllFestival();
            // Turns off top loading until the new adapter has been laid out and scrolled to today.
            isInitialLoad = false;
            btnCancel.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            btnChooseAll.setVisibility(View.GONE);
            ((MainActivity) context).showNewButton(View.VISIBLE);
            eventList.setVerticalScrollBarEnabled(false);
            // Starts at today. Only the first build gets 100 days; a rebuild is capped at 20 days
            // because listDate is no longer empty (see initDateList).
            minDate = DateUtil.today();
            listDate = initDateList(minDate, 100, FORWARD);
            eventActive = new ArrayList<>();
            for (int i = 0; i < listDate.size(); i++) eventActive.add(listDate.get(i).event);
            ((MainActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listAdapter = new EventListByDateAdapter(context, eventActive, listDate);
                    eventList.setAdapter(listAdapter);
                    // The 50 ms delay lets the new adapter lay out before today's row is selected.
                    // isInitialLoad is set at the same moment, which enables top loading.
                    eventList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isInitialLoad = true;
                            eventList.setSelection(todayRowIndex);
                        }
                    }, 50);
                }
            });
        } else if (curViewType == LIST_CATEGORY) {
            initCategoryList();
            ((MainActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listAdapter = new EventListAdapter(context, eventActive);
                    eventList.setAdapter(listAdapter);
                }
            });
        }
    }

    /**
     * Prepends the days before minDate. It records the first visible position and its pixel offset
     * so the view does not jump. Example: position 3 at top -12 with 25 rows inserted restores
     * position 28 at -12.
     */
    private void showPreviousDates() {
        if(isLoadingTop) return;
        isLoadingTop = true;
        int previousPosition = eventList.getFirstVisiblePosition();
        View previousView = eventList.getChildAt(0);
        int previousTop = (previousView != null) ? previousView.getTop() : 0;
        executorService.execute(() -> {
            // initDateList overwrites maxDate with the end of the prepended range. Saving it first
            // and restoring it after keeps maxDate at the bottom of the whole list.
            final Date maxDateTemp = maxDate;
            // Starts 20 days earlier. PREVIOUS makes initDateList stop at listDate's first row
            // date, so at most 20 days are added even though NUM_NEXT_DATE is 30.
            final Date newMinDate = DateUtil.addDay(minDate, -20);
            ArrayList<RowEventByDateBean> listDateTmp = initDateList(newMinDate, NUM_NEXT_DATE, PREVIOUS);
            ArrayList<DateEvent> eventActiveTmp = new ArrayList<>();
            for (int i = 0; i < listDateTmp.size(); i++) eventActiveTmp.add(listDateTmp.get(i).event);
            maxDate = maxDateTemp;
            int managedCount = listDateTmp.size();
            // minDate and both lists change only here on the main thread, so the adapter never
            // sees a half-built list.
            mainHandler.post(() -> {
                minDate = newMinDate;
                listDate.addAll(0, listDateTmp);
                eventActive.addAll(0, eventActiveTmp);
                // With no new rows, notifying and restoring the position would do nothing, so both
                // are skipped.
                if(!listDateTmp.isEmpty()) {
                    listAdapter.notifyDataSetChanged();
                    eventList.setSelectionFromTop(previousPosition + managedCount, previousTop);
                }
                isLoadingTop = false;
            });
        });
    }

    /**
     * Appends days starting at maxDate. Because listDate is not empty, initDateList caps the run
     * at maxDate plus 20 days, and it advances maxDate on the worker thread.
     */
    private void showNextDates() {
        if(isLoadingBottom) return;
        isLoadingBottom = true;
        executorService.execute(() -> {
            ArrayList<RowEventByDateBean> listDateTmp = initDateList(maxDate, NUM_NEXT_DATE, FORWARD);
            List<DateEvent> eventActiveTmp = new ArrayList<>();
            for (int i = 0; i < listDateTmp.size(); i++) eventActiveTmp.add(listDateTmp.get(i).event);
            mainHandler.post(() -> {
                // listDate and the adapter's events are both extended on the main thread.
                listDate.addAll(listDateTmp);
                if(!listDateTmp.isEmpty()) listAdapter.addAll(eventActiveTmp);
                isLoadingBottom = false;
            });
        });
    }

    public int getCurrentViewType() {
        return this.curViewType;
    }

    /**
     * Setting the mode rebuilds the list at once.
     */
    public void setCurrentViewType(int value) {
        this.curViewType = value;
        showAllEvent();
    }

    /**
     * Filters eventActive by content, skipping rows whose ID is -1, and shows the matches in an
     * EventListAdapter in any mode. The matches are the same objects as in eventActive, and
     * eventActive itself is not changed. Example: key "meet" matches content "Team Meeting".
     */
    public void search(String key) {
        searchKey = key;
        // Both sides are upper-cased, which makes the match ignore case.
        key = key.toUpperCase();
        final ArrayList<DateEvent> searchList = new ArrayList<DateEvent>();
        for (int i = 0; i < eventActive.size(); i++) {
            DateEvent evt = eventActive.get(i);
            if (evt.ID == -1) continue;
            if (evt.strContent.toUpperCase().contains(key)) searchList.add(evt);
        }
        ((MainActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listAdapter = new EventListAdapter(context, searchList);
                eventList.setAdapter(listAdapter);
                if (btnCancel.getVisibility() == View.VISIBLE) btnChoose_onTouch();else listAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Keeps only events with intStatus 1. Each is copied with clone(), so flags set on eventActive
     * items land on the copies.
     */
    public void initAllList() {
        ArrayList<DateEvent> allEventList = EventManager.getEventList();
        eventActive = new ArrayList<DateEvent>();
        for (int i = 0; i < allEventList.size(); i++) {
            if (allEventList.get(i).intStatus == 1) eventActive.add(allEventList.get(i).clone());
        }
    }

    public String getSearchKey() {return searchKey;}

    //*********************Event list by date
    private final SimpleDateFormat fmtTime = new SimpleDateFormat("H:mm");
    /**
     * Builds rows for consecutive days starting at baseDate. For each day it adds: a month banner
     * on day 1, a HisDateEvent row when that day has a description, one row per event, and a "no
     * event" row for today if there is nothing else. It stops after numberDate days or at the cap,
     * records todayRowIndex, and sets maxDate to the first day not processed.
     */
    private ArrayList<RowEventByDateBean> initDateList(Date baseDate, int numberDate, int type) { //Type=1 forward, Type = -1: backward
        Date todayDate = DateUtil.today();
        Date calendarDate = (Date) baseDate.clone();
        ArrayList<RowEventByDateBean> dateList = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.setTime(calendarDate);
        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        // Sets the cap. It is baseDate+200 when listDate is null or empty. It is the first loaded
        // row's date when going backward, and baseDate+20 otherwise. Example: the first
        // showAllEvent gets 100 days, while a forward load from maxDate gets at most 20.
        Date maxDateTmp = (listDate == null || listDate.isEmpty())? DateUtil.addDay(baseDate, 200) : (type == -1? listDate.get(0).date.getSolarDate() : DateUtil.addDay(baseDate, 20));
        // ord numbers the rows within one day, and rowsRow counts all rows produced, so
        // todayRowIndex is an index into dateList.
        int ord = 0, rowsRow = 0;
        ActionDateEventDao actionDao = new ActionDateEventDao(context);
        // Set from the first processed day's VietDate, then advanced in place by one each
        // following day.
        int[] previousLunar = null;
        for (int i = 0; i < numberDate && cal.getTime().before(maxDateTmp); i++) {
            // Captured before any of today's rows are added, so it points to today's banner or
            // first row.
            if(cal.getTime().compareTo(todayDate) == 0) todayRowIndex = rowsRow;
            DateEvent[] dateEvents = EventManager.getDateEvent(this.context, cal.getTime());
            VietDate vnd = null;
            // On the 1st of a month a banner row comes first, with intIcon set to the 0-based
            // month. In Vietnamese it shows the upper-cased month name for the current year, or
            // MonthYearDesc with month number and year for other years. Other languages get the
            // month name and four-digit year in the locale.
            if (cal.get(Calendar.DAY_OF_MONTH) == 1) { // Monthly title
                DateEvent evt = new DateEvent(null, null);
                evt.intIcon = cal.get(Calendar.MONTH);
                evt.strType = "0";
                evt.strKey = "month_banner";
                if(lang.getLanguage().equals("vi")) {
                    if(nowYear == cal.get(Calendar.YEAR)) evt.strContent = monthsOfYear[cal.get(Calendar.MONTH)].toUpperCase();
                    else evt.strContent = this.getResources().getString(R.string.MonthYearDesc, StringUtil.format(cal.getTime(), "M"), StringUtil.format(cal.getTime(), "yyyy"));
                } else evt.strContent = StringUtil.format(cal.getTime(), "MMMM yyyy", lang);
                RowEventByDateBean item = new RowEventByDateBean();
                item.event = evt;
                vnd = new VietDate(cal.getTime());
                item.date = vnd;
                dateList.add(item);
                rowsRow++;
            }

            // The banner day already has a VietDate computed from the date. The counter is still
            // advanced on the next line so that later days stay in step; other days go through
            // getLunarDate.
            if(vnd == null) vnd = getLunarDate(cal.getTime(), previousLunar);
            else if (previousLunar != null && previousLunar[0] < 29) previousLunar[0]++;
            TypeEvent typeEvent = new HisDateEvent(this.context, cal, cal.get((Calendar.YEAR)), vnd).getEvent();
            Date dtEvt = cal.getTime();
            DateEvent hisEvent = null;
            // A day with a HisDateEvent description gets one row with ord 0, so that day's events
            // number from 1. It is marked special for EventType 1 or 2 or a red EventColor, and
            // hasNext is set when events follow.
            if (typeEvent != null && ! typeEvent.EventDesc.isEmpty()) {
                ord = 1;
                hisEvent = new DateEvent(null, null);
                hisEvent.intIcon = -1;
                hisEvent.strType = "0";
                hisEvent.strContent = typeEvent.EventDesc;
                hisEvent.strKey = "his_event";
                hisEvent.strTime = "";
                RowEventByDateBean item = new RowEventByDateBean();
                item.event = hisEvent;
                item.date = vnd;
                item.ord = 0;
                item.lunarEvent = typeEvent.LunarEvent;
                item.solarEvent = typeEvent.SolarEvent;
                if(typeEvent.EventType == 1 || typeEvent.EventType == 2 || typeEvent.EventColor == Color.RED)item.isSpecial = true;
                if (dateEvents.length > 0) item.hasNext = true;
                dateList.add(item);
                rowsRow++;
            } else ord = 0;

            // Each event is cloned, and hasNext is set on all but the last, which lets the adapter
            // link a day's rows.
            for (int j = 0; j < dateEvents.length; j++) {
                RowEventByDateBean item = new RowEventByDateBean();
                item.date = vnd;
                item.event = dateEvents[j].clone();
                item.ord = ord;
                ord++;
                if (j != dateEvents.length - 1) item.hasNext = true;
                item.event.strEmail = formatEmailList(item.event.strEmail);
                // The done state is looked up by the key "ID-yyyyMMdd"; action 1 marks the row
                // done.
                HashMap<String, ActionDateEvent> hmapAction = actionDao.getListByDate(vnd.getSolarDate());
                String strDate = fmtFullDate.format(vnd.getSolarDate());
                ActionDateEvent ade = hmapAction.get(item.event.ID + "-" + strDate);
                if(ade != null && ade.action == 1) item.isDone = true;
                String strTime = item.event.strTime;
                // A time of "00:00" is shown as empty. Durations over 5 minutes show a range.
                // Example: "9:30" with 90 minutes gives "9:30 - 11:00 (" plus
                // formatDurationDisplay(90) plus ")". A shorter duration keeps the raw time text.
                // The now calendar is reused here after nowYear has been read.
                if (! strTime.equals("00:00")) {
                    if (item.event.duration > 5) {
                        now.setTime(item.event.dtFromDate.getSolarDate());
                        String[] times = item.event.strTime.split(":");
                        now.set(Calendar.HOUR_OF_DAY, Integer.parseInt(times[0]));
                        now.set(Calendar.MINUTE, Integer.parseInt(times[1]));
                        strTime = fmtTime.format(now.getTime());
                        now.add(Calendar.MINUTE, item.event.duration);
                        strTime += " - " + fmtTime.format(now.getTime());
                        strTime += " (" + AppUtil.formatDurationDisplay(item.event.duration) + ")";
                    }
                } else strTime = "";
                item.durationDesc = strTime;
                dateList.add(item);
                rowsRow++;
            }

            // The "no event" placeholder is added only for today, so other empty days produce no
            // rows.
            if(hisEvent == null && dateEvents.length == 0 && dtEvt.compareTo(todayDate) == 0) { //Not event
                RowEventByDateBean item = new RowEventByDateBean();
                item.date = vnd;
                DateEvent tempHisEvent = new DateEvent(null, null);
                tempHisEvent.intIcon = -1;
                tempHisEvent.strType = "0";
                tempHisEvent.strContent = this.context.getString(R.string.no_event);
                tempHisEvent.strTime = "";
                item.event = tempHisEvent.clone();
                dateList.add(item);
                rowsRow++;
            }
            if(previousLunar == null && vnd != null) previousLunar = vnd.getLunarDateParts();
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        // cal now sits on the first day not processed, which becomes the start of the next forward
        // load.
        maxDate = cal.getTime();
        return dateList;
    }

    /**
     * Changes the caller's previousLunar array in place. While its first element is below 29, it
     * is incremented and passed to VietDate. Once it reaches 29, it stays there and each VietDate
     * is built from the date alone.
     */
    private VietDate getLunarDate(Date dt, int[] previousLunar) {
        VietDate vnd;
        if (previousLunar != null) {
            if (previousLunar[0] < 29) {
                previousLunar[0]++;
                vnd = new VietDate(dt, previousLunar);
            } else vnd = new VietDate(dt);
        } else vnd = new VietDate(dt);
        return vnd;
    }

    /**
     * Removes the account's email where it stands as a whole entry between separators;
     * Pattern.quote makes its dots literal. Commas then become semicolons, doubled semicolons are
     * collapsed, and outer semicolons are trimmed. Example with ME as the account: "A, ME,B"
     * becomes "A,,B", then "A;;B", then "A;B".
     */
    private String formatEmailList(String value) {
        if(value.isEmpty()) return value;
        value = value.replaceAll("(?<![^,;])\\s*" + Pattern.quote(account.getEmail()) + "\\s*(?![^,;])", "");
        // Skips the clean-up when the account's email was the only entry.
        if(! value.isEmpty()) {
            value = value.replaceAll(",", ";") ;
            value = value.replaceAll(";;", ";");
            value = StringUtil.trim(value, (";"));
        }
        return value;
    }

    /**
     * Sorts active cloned events by intIcon with a pairwise exchange sort, then inserts a header
     * row, named from the Event_icon array, before each new icon value. Example: icons 2,0,2 give
     * header 0, event, header 2, event, event.
     */
    private void initCategoryList() {
        ArrayList<DateEvent> allEventList = EventManager.getEventList();
        eventActive = new ArrayList<DateEvent>();
        for (int i = 0; i < allEventList.size(); i++) {
            if (allEventList.get(i).intStatus == 1) eventActive.add(allEventList.get(i).clone());
        }

        int n = eventActive.size();
        DateEvent[] arrTmp = new DateEvent[n];
        eventActive.toArray(arrTmp);
        for(int i = 0; i < n - 1; i ++) {
            for (int j = i + 1; j < n; j++) {
                if (arrTmp[i].intIcon > arrTmp[j].intIcon) {
                    DateEvent temp = arrTmp[i].clone();
                    arrTmp[i] = arrTmp[j].clone();
                    arrTmp[j] = temp;
                }
            }
        }
        eventActive = new ArrayList<DateEvent>();
        String[] types = this.getResources().getStringArray(R.array.Event_icon);
        // Starts at -1 so the first event always opens a group, since types[ord] needs ord of 0 or
        // more.
        int ord = -1;
        for(int i = 0; i < n; i ++) {
            if(ord != arrTmp[i].intIcon) {
                ord = arrTmp[i].intIcon;
                DateEvent evt = new DateEvent();
                evt.intIcon = ord;
                evt.strType = "0";
                evt.strContent = types[ord];
                eventActive.add(evt);
            }
            eventActive.add(arrTmp[i].clone());
        }
    }

    /**
     * Works only in date mode. If the date is already loaded, it selects the first row with that
     * date. Otherwise it rebuilds from selDate on the calling thread, capped at selDate+20 because
     * listDate is not empty, and selects after 100 ms so the adapter can lay out first.
     */
    public void jumpToDate(Date selDate) {
        if(curViewType != LIST_DATE) return;
        boolean isExists = false;
        for(int i = 0; i < listDate.size(); i ++) {
            Date curDate = listDate.get(i).date.getSolarDate();
            // This is exact Date equality, so selDate must match a row's date including its time
            // of day.
            if(curDate.compareTo(selDate) == 0) {
                isExists = true;
                eventList.setSelection(i);
                break;
            }
        }
        if(! isExists) {
            minDate = selDate;
            listDate = initDateList(minDate, 100, FORWARD);
            eventActive = new ArrayList<>();
            for (int i = 0; i < listDate.size(); i++) eventActive.add(listDate.get(i).event);
            ((MainActivity) context).runOnUiThread(new Runnable() {
                @Override public void run() {
                    listAdapter = new EventListByDateAdapter(context, eventActive, listDate);
                    eventList.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();

                    eventList.postDelayed(new Runnable() {
                        public void run() {
                            for(int i = 0; i < listDate.size(); i ++) {
                                Date curDate = listDate.get(i).date.getSolarDate();
                                if(curDate.compareTo(minDate) == 0) {
                                    eventList.setSelection(i);
                                    break;
                                }
                            }
                        }
                    }, 100);
                }
            });
        }

    }
    //Event when click on Event List
    private void eventList_onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Hides the action panel and ignores rows with ID -1. Otherwise it stores the event in
        // EventManager and opens EventViewActivity with request code 1, passing today's date as
        // the extra.
        showActionForEvent(false, false);
        DateEvent evt = listAdapter.getItem(position);
        if (evt.ID == -1) return;
        EventManager.setSelectedEvent(evt);
        Intent intent = new Intent(context, EventViewActivity.class);
        intent.putExtra("DateEvent", DateUtil.today());
        ((Activity) context).startActivityForResult(intent, 1);
    }

    /**
     * Enters selection mode. With an EventListAdapter it clears the swipe-delete id and shows
     * checkboxes, even when the list is empty; the buttons change only when there are events.
     */
    private void btnChoose_onTouch() {
        if (listAdapter instanceof EventListAdapter) {
            ((EventListAdapter) listAdapter).setDeletableEventId(0);
            ((EventListAdapter) listAdapter).setCheckable(true);
        }
        if (eventActive.isEmpty()) return;
        ((MainActivity) context).showNewButton(View.GONE);

        btnChoose.setVisibility(View.GONE);
        btnDelete.setVisibility(View.VISIBLE);
        btnChooseAll.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
        for (int i = 0; i < eventActive.size(); i++) eventActive.get(i).blnCheck = false;
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Leaves selection mode by restoring the new-event button, hiding the selection buttons,
     * clearing every check and turning checkboxes off.
     */
    private void btnCancel_onTouch() {
        ((MainActivity) context).showNewButton(View.VISIBLE);
        btnCancel.setVisibility(View.GONE);
        btnDelete.setVisibility(View.GONE);
        btnChooseAll.setVisibility(View.GONE);
        for (int i = 0; i < eventActive.size(); i++) eventActive.get(i).blnCheck = false;
        if (listAdapter instanceof EventListAdapter) ((EventListAdapter) listAdapter).setCheckable(false);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Marks the adapter's items, which may be search results. Those are the same objects held in
     * eventActive, so btnDelete_onClick sees the checks.
     */
    private void btnChooseAll_onClick() {
        for (int i = 0; i < listAdapter.getCount(); i++) listAdapter.getItem(i).blnCheck = true;
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Collects the IDs of checked events and shows an alert if there are none. Otherwise a confirm
     * dialog, worded in the plural for more than one, marks them deleted in the database and then
     * removes them from memory. Any error is shown, and the DAO is always closed in finally.
     */
    private void btnDelete_onClick() {
        ArrayList<Integer> arrChecked = new ArrayList<Integer>();
        for (int i = 0; i < eventActive.size(); i++) {
            if (eventActive.get(i).blnCheck)
                arrChecked.add(eventActive.get(i).ID);
        }
        if (arrChecked.isEmpty()) {
            AppUtil.showAlertDialog(context, "CalendarDC", context.getString(R.string.main_delete_notes_no_notes));
            return;
        }
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context, 5);
        dlgAlert.setTitle("CalendarDC");
        dlgAlert.setCancelable(true);
        dlgAlert.setPositiveButton(R.string.confirm, (dialog, whichButton) -> {
            EventDao eventDao = new EventDao(context);
            try {
                eventDao.open();
                eventDao.updateDeletedEventsStatus(arrChecked);
                deleteEventItems(arrChecked);
            } catch (Exception e) {
                AppUtil.showAlertDialog(context, "CalendarDC", context.getString(R.string.main_delete_error) + e.getMessage());
            } finally {
                eventDao.close();
            }
        });
        String s = context.getString(R.string.main_delete_event);
        if (arrChecked.size() > 1) s = context.getString(R.string.main_delete_events);
        dlgAlert.setMessage(s);
        dlgAlert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        dlgAlert.create().show();
    }

    /**
     * Removes the first event matching each ID from EventManager's list and from eventActive.
     * Breaking right after remove stops the for-each from going on with a changed list, which
     * would throw ConcurrentModificationException. It then leaves selection mode.
     */
    public void deleteEventItems(ArrayList<Integer> arrChecked) {
        ArrayList<DateEvent> allEventList = EventManager.getEventList();
        for (int i : arrChecked) {
            for (DateEvent evt : allEventList) {
                if (evt.ID == i) {
                    allEventList.remove(evt);
                    break;
                }
            }
        }
        for (int i : arrChecked) {
            for (DateEvent evt : eventActive) {
                if (evt.ID == i) {
                    eventActive.remove(evt);
                    break;
                }
            }
        }
        btnCancel_onTouch();
        listAdapter.notifyDataSetChanged();
    }

    /**
     * True only when both btnChoose and btnCancel are hidden.
     */
    public boolean isAllowRefreshable() {
        return btnChoose.getVisibility() == View.GONE && btnCancel.getVisibility() == View.GONE;
    }

    // Shows or hides the event action button panel and resets the event flags
    private void showActionForEvent(boolean blnShowAction, boolean isUpdateUI) {
        if (layoutButton == null) layoutButton = ((MainActivity) context).findViewById(R.id.layoutButton);
        if (btnAdd == null) btnAdd = ((MainActivity) context).findViewById(R.id.btnNewEvent);
        for (int i = 0; i < eventActive.size(); i++) {
            DateEvent evt = eventActive.get(i);
            evt.blnShowAction = blnShowAction;
            evt.blnCheck = false;
        }
        if(isUpdateUI) listAdapter.notifyDataSetChanged();
        ((MainActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (blnShowAction) {
                    layoutButton.setVisibility(View.VISIBLE);
                    btnAdd.setVisibility(View.GONE);
                } else {
                    layoutButton.setVisibility(View.GONE);
                    btnAdd.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void updateCalendarTitle() {
        String title = ((MainActivity) context).getMonthTitle(mdtCurDate);
        ((MainActivity) context).setMonthText(title);
    }

    public Date getCurDate(){return mdtCurDate;}

    /**
     * layoutButton is set only after showActionForEvent has run once, so before that nothing is
     * hidden.
     */
    public void hideButtonPanel() {
        if(layoutButton != null) {
            cancel();
            layoutButton.setVisibility(View.GONE);
        }
    }

    public void cancel() {showActionForEvent(false, true);}

    /**
     * Passes each touch to a GestureDetector and returns its result, which tells the list whether
     * the touch was used.
     */
    class OnSwipeTouchListener implements View.OnTouchListener {
        private GestureDetector gestureDetector;
        private Context context;
        ListView list;

        public OnSwipeTouchListener(Context context, ListView list) {
            gestureDetector = new GestureDetector(context, new GestureListener());
            this.context = context;
            this.list = list;
        }

        public OnSwipeTouchListener() {
            super();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

        /**
         * Outside selection mode in LIST_ALL, clears the delete id and refreshes the list. A
         * position below 0, meaning no row, is ignored.
         */
        public void onSwipeRight(int position) {
            if (position < 0) return;
            if (btnChoose.getVisibility() != View.VISIBLE && btnCancel.getVisibility() != View.VISIBLE) {
                if (curViewType == LIST_ALL) { //Xóa nút xóa
                    if (((EventListAdapter) listAdapter).getDeletableEventId() != 0)
                        ((EventListAdapter) listAdapter).setDeletableEventId(0);
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
        /**
         * Only in LIST_ALL outside selection mode, on a real row. It sets the delete id to the
         * row's ID, or to -1 for a row with editable 0. It returns early when the current id
         * equals the row's intEventId.
         */
        public void onSwipeLeft(int position) {
            if (btnChoose.getVisibility() == View.VISIBLE || btnCancel.getVisibility() == View.VISIBLE) return;
            if (curViewType != LIST_ALL) return;
            if (position < 0) return;
            DateEvent evt = listAdapter.getItem(position);
            if (((EventListAdapter) listAdapter).getDeletableEventId() == evt.intEventId) return;
            if (evt.editable == 0) ((EventListAdapter) listAdapter).setDeletableEventId(-1);
            else ((EventListAdapter) listAdapter).setDeletableEventId(evt.ID);
            listAdapter.notifyDataSetChanged();
        }

        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
            /**
             * Distances are in pixels and velocities in pixels per second, as GestureDetector
             * reports them.
             */
            private static final int SWIPE_THRESHOLD = 100;
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;

            @Override
            public boolean onDown(MotionEvent e) {
                isItemPressed = true;
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press in LIST_ALL opens selection mode.
                if (curViewType != LIST_ALL) return;
                isItemPressed = false;
                btnChoose_onTouch();
            }

            private int getPosition(MotionEvent e) {
                // Gives the row under the point, or ListView.INVALID_POSITION (-1), which the
                // swipe handlers reject.
                return list.pointToPosition((int) e.getX(), (int) e.getY());
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only in LIST_ALL. It rejects moves with more than 100 px of vertical travel,
                // then needs horizontal travel to dominate and exceed 100 px at over 100 px/s.
                // Example: dx -150, dy 20, vx -800 is a left swipe on the row where the touch
                // began.
                if (curViewType != LIST_ALL) return false;
                boolean result = false;
                float diffY = e2.getY() - e1.getY();
                if(Math.abs(diffY) > SWIPE_THRESHOLD) return false;

                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) onSwipeRight(getPosition(e1));
                        else onSwipeLeft(getPosition(e1));
                        result = true;
                    }
                }
                return result;
            }
        }
    }
}
