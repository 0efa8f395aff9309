/*
 * Builds the cells of a month grid adapter: a header row of seven weekday names, then one cell per
 * day with the solar date, an optional lunar date and rows of events. getView fills the per-day
 * container and lunar label caches as cells are drawn. When the last day cell is drawn with the
 * display flag set, viewEventNodes adds history, stored and "more" event rows plus an empty add
 * slot to each day of the displayed month. Touches on those rows go to onTouch, which uses each
 * row's CellEvent tag to open the event view, the add-event screen or the monthly list. A shared
 * Calendar is re-pointed at each date before its fields are read.
 */
package com.bralevex.calendardc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevex.calendardc.AddingEventActivity;
import com.bralevex.calendardc.EventViewActivity;
import com.bralevex.calendardc.HisDateEvent;
import com.bralevex.calendardc.MainActivity;
import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.DateCellBean;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.bean.TypeEvent;
import com.bralevex.calendardc.bean.VietDate;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.util.AppMain;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.AppUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Serves as both the grid adapter and the touch listener for stored-event, more and add rows;
 * history rows get their own listener.
 */
public class EventDateCell extends BaseAdapter implements View.OnTouchListener
{
    private Context mContext = null;
    private int width;
    private int height;
    
    /**
     * Holds one entry per day cell in grid order; the first seven entries also supply the weekday
     * names for the header row.
     */
    private DateCellBean [] dtDates = null;
    /**
     * Maps a day index (grid position minus 7) to that day's container; viewEventNodes reads it
     * with get(i) for i from 0 to size-1, so it relies on keys running 0..n-1 without gaps.
     */
    private SparseArray<LinearLayout> dateNodeEvent = new SparseArray<LinearLayout>();
    
    /**
     * Uses the same day-index keys as dateNodeEvent, so showLunar can walk them with get(i).
     */
    private SparseArray<TextView> lunarList = new SparseArray<TextView>();
    
    /**
     * Stays -1 until the first day cell measures its text, then sizes every solar and lunar label.
     */
    private int cell_height = -1;
    
    private SimpleDateFormat dateFormat;
    
    private Calendar calendar = null;

    private int iSelectedPosition = -1; //selected position
    
    /**
     * Holds a day index rather than a grid position, and is set only when today falls in the
     * displayed month; otherwise it keeps its previous value.
     */
    private int iCurDatePosition = -1; // current date's position
    
    private Date dtCurDate = null;

    /**
     * Holds the day, 1-based month and year of the displayed month; iCurMonth decides cell
     * colouring and which days receive events.
     */
    private int iCurDate;
    private int iCurMonth;
    private int iCurYear;
    
    /**
     * Holds today's day, 1-based month and year, read once in the constructor.
     */
    private int iRealDate;
    private int iRealMonth;
    private int iRealYear;
    
    private Typeface tfFont = null;
    
    /**
     * Starts at 100 so the first day cell fails the "up to 28" test and computes its lunar date in
     * full.
     */
    private int iLastLunarDate = 100;
    private int iLastLunarMonth = 100;
    
    private Drawable selectedDateImg = null;
    
    /**
     * Created once from cell_height and shared by every cell's solar and lunar labels.
     */
    private LinearLayout.LayoutParams paramsSolar = null;
    private LinearLayout.LayoutParams paramsLular = null;
    
    private View selectedView = null;
    
    /**
     * Is reset to false by getView just before it calls viewEventNodes, because viewEventNodes
     * returns at once while the flag is true and sets it back to true itself.
     */
    private boolean displayEvent = false;
    
    private PopupWindow popupWindow = null;
    
    private SparseArray<View> gridList = new SparseArray<View>();
    /**
     * Is one shared instance; every event row uses it, and the margins are set on it again before
     * each row.
     */
    private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
            );
    
    /**
     * Holds the add slot that currently shows "+", so that touching another empty slot can clear
     * it first.
     */
    private TextView lastClickView = null;
    /**
     * Is read only here in the constructor, so the zh check and the first-day-of-week lookup keep
     * the locale from construction time.
     */
    private Locale lang = null;
    
    private int firstDayOfWeek = Calendar.MONDAY;

    
    /**
     * Reads iCur* from dtCurDate, the month being shown, and iReal* from the clock, so "today"
     * stays fixed for this adapter's lifetime.
     */
    public EventDateCell(Context context, int iCellHeight, int iCellwidth, Date dtCurDate, DateCellBean [] dtDates, boolean displayEvent)
    {
        mContext = context;
        lang = mContext.getResources().getConfiguration().locale;
        dateFormat = new SimpleDateFormat("EEE", mContext.getResources().getConfiguration().locale);
        this.width = iCellwidth;
        this.height = iCellHeight;
        this.dtDates = dtDates;
        
        this.dtCurDate = dtCurDate;
        calendar = Calendar.getInstance();
        calendar.setTime(dtCurDate);
        iCurDate = calendar.get(Calendar.DATE);
        iCurMonth = calendar.get(Calendar.MONTH) + 1;
        iCurYear = calendar.get(Calendar.YEAR);
        
        Date curDate = new Date();
        calendar.setTime(curDate);
        iRealDate = calendar.get(Calendar.DATE);
        iRealMonth = calendar.get(Calendar.MONTH) + 1;
        iRealYear = calendar.get(Calendar.YEAR);
        
        this.displayEvent = displayEvent;
        
    }
    
    /**
     * Replaces only the array; the cached containers, lunar labels and lunar counters are left as
     * they are.
     */
    public void setDateCellBeanList(DateCellBean [] dateCellList){
        this.dtDates = dateCellList;
    }
    
    /**
     * Re-reads the displayed day, month and year through the shared calendar; month is stored
     * 1-based, e.g. MONTH 0 becomes 1.
     */
    public void setCurrentDate(Date date){
        this.dtCurDate = date;
        calendar.setTime(dtCurDate);
        iCurDate = calendar.get(Calendar.DATE);
        iCurMonth = calendar.get(Calendar.MONTH) + 1;
        iCurYear = calendar.get(Calendar.YEAR);
    }

    @Override
    public int getCount(){
        
        // Adds seven positions for the weekday header row in front of the day cells.
        return dtDates.length + 7;
    }

    @Override
    public Object getItem(int position){
        return null;
    }

    @Override
    public long getItemId(int position){
        return 0;
    }
    
    public boolean isDisplayedEvent(){
        return this.displayEvent;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        
        View myGridView = null;
        LinearLayout layout = null;
        try{
            
            if(position == 0){
                // Refreshes the week start once per pass, when the header's first cell is drawn.
                firstDayOfWeek = AppUtil.getFirstDayOfWeek(mContext, lang);
            }
    
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
            myGridView = inflater.inflate(R.layout.event_date_cell, null);
            
            TextView tvDate = (TextView) myGridView.findViewById(R.id.tvSolarDate);
            TextView tvWOY = (TextView) myGridView.findViewById(R.id.tvWeekOfYear);
            
            layout = (LinearLayout) myGridView.findViewById(R.id.layoutEventDateCell);
            LinearLayout dateLayout = (LinearLayout) myGridView.findViewById(R.id.layoutDate);
            
    
            // Formats the header row's names from the dates of the first seven day cells, so the
            // header follows the grid's own week start.
            if (position < 7)
            {
                dateLayout.setVisibility(View.GONE);
                TextView tvFirstRow = (TextView) myGridView.findViewById(R.id.tvDay);
                tvFirstRow.setVisibility(View.VISIBLE);
                Date dtDay = dtDates[position].dtDate;
                calendar.setTime(dtDay);
                
                String day = dateFormat.format(dtDay);
                
                // Drops the first character of the abbreviated day name for Chinese locales.
                if (lang.getLanguage().startsWith("zh")) {
                    day = day.substring(1);
                }

                tvFirstRow.setText(day);
                
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                
                if (dayOfWeek == Calendar.SUNDAY)
                {
                    tvFirstRow.setTextColor(this.getPredefinedColor(R.color.color_sun_date));
                }
                else if (dayOfWeek == Calendar.SATURDAY)
                {
                    tvFirstRow.setTextColor(this.getPredefinedColor(R.color.color_sat_date));
                }
                
                gridList.put(position, myGridView);
                return myGridView;
            }else{
                // Sizes only day cells; header cells keep the inflated size.
                myGridView.setLayoutParams(new AbsListView.LayoutParams(this.width, this.height));
            }
    
            TextView tvLunarDate = (TextView) myGridView.findViewById(R.id.tvLunarDate);
            
            // Converts the grid position to a day index. From here on, position means the index
            // into dtDates and the cache keys.
            position = position - 7;
            
            Date dtCurDay = dtDates[position].dtDate;
            
            dateLayout.setVisibility(View.VISIBLE);
            
            if (tfFont == null){
                tfFont = tvDate.getTypeface();
            }
            
            dateNodeEvent.append(position, layout);
            
            // Measures the width of "AA" once, in the first day cell's text paint; the result plus
            // 10 becomes the side of the square solar label.
            if (cell_height < 0){
                Rect bounds = new Rect();
                TextPaint textPaint = tvDate.getPaint();                
                textPaint.getTextBounds("AA", 0, 2, bounds);
                
                cell_height = bounds.width(); 
            }
            
            
    
            lunarList.append(position, tvLunarDate);
            if (!AppParam.viewWithLunarDate)
            {
                tvLunarDate.setVisibility(View.GONE);
            }
            
    
            int[] lunarDate = null;
    
            layout.setTag(dtCurDay);
            if (dtCurDay != null)
            {
                // Shows the week-of-year number in the first cell of each grid row. The week start
                // is applied to the shared calendar, so it also holds for later reads.
                if (position % 7 == 0){// first day of the week
                    if(firstDayOfWeek == Calendar.MONDAY){
                        calendar.setFirstDayOfWeek(Calendar.MONDAY);
                    }else{
                        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
                    }
                    calendar.setTime(dtCurDay);
                    tvWOY.setVisibility(View.VISIBLE);
                    tvWOY.setText(String.valueOf(calendar.get(Calendar.WEEK_OF_YEAR)));
                }
                calendar.setTime(dtCurDay);    
                    
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
    
                int iDate = calendar.get(Calendar.DATE);
    
                int iMonth = calendar.get(Calendar.MONTH) + 1;
                
                int iYear = calendar.get(Calendar.YEAR);
                
                String solarDateCell = String.valueOf(iDate);
                
                String lunarDateCell = null;              
                
                // Recomputes the lunar date in full for the first day, or after a lunar day above
                // 28 where a month may end. Otherwise it adds one to the previous cell's value,
                // which assumes cells arrive in ascending order. For example, 27 then 28 are
                // incremented, and the day after 29 is computed again.
                if (iLastLunarDate > 28 || position == 0 ){  // get lunar date from vietdate object
                    VietDate vietDate = new VietDate(dtCurDay);
                    lunarDate = new int[] {vietDate.getLunarDate().iDate, vietDate.getLunarDate().iMonth,
                        	vietDate.getLunarDate().iYear};
    
                    iLastLunarDate = lunarDate[0];
    
                    iLastLunarMonth = lunarDate[1];
                }
                else{  // continue from the previous lunar date
                    lunarDate = new int[] {++iLastLunarDate, iLastLunarMonth};
                    lunarDateCell = String.valueOf(iLastLunarDate);
                }
                
                
    
                // Adds the lunar month as "day/month" on the first solar day of the month or the
                // first lunar day, e.g. "1/8"; other cells show only the lunar day.
                if (iDate == 1 || lunarDate[0] == 1){
                    lunarDateCell = lunarDate[0] + "/"
                            + lunarDate[1];
                }
                else{
                    lunarDateCell = String.valueOf(lunarDate[0]);
                }
                
                
                // Greys out days from the neighbouring months. Today's background, the lunar-first
                // colour and the weekend colours apply only inside the displayed month.
                if (iMonth != iCurMonth){
                    tvDate.setTextColor(this.getPredefinedColor(R.color.color_other_month));
                    tvLunarDate.setTextColor(this.getPredefinedColor(R.color.color_other_month));
                }
                else
                {
                    if ((iDate == iRealDate) && (iMonth == iRealMonth) && (iYear == iRealYear))
                    {
                        tvDate.setBackgroundResource(R.drawable.cur_date_bg);
                        iCurDatePosition = position;
                    }else if (lunarDate[0] == 1 && iMonth == iCurMonth){
                        tvLunarDate.setTextColor(getPredefinedColor(R.color.color_lunar_first_date));
                    }              
    
                    if (dayOfWeek == Calendar.SUNDAY)
                    {
                        tvDate.setTextColor(this.getPredefinedColor(R.color.color_sun_date));
                    }
                    else if (dayOfWeek == Calendar.SATURDAY)
                    {
                        tvDate.setTextColor(this.getPredefinedColor(R.color.color_sat_date));
                    }
                    
                }          
    
                // Gives special and holiday days of the displayed month the Sunday colour,
                // overriding the Saturday colour set above.
                if ((dtDates[position].blnSpecial || dtDates[position].blnHoliday) && iMonth == iCurMonth)
                {
                    tvDate.setTextColor(this.getPredefinedColor(R.color.color_sun_date));
                }
                
                tvDate.setText(solarDateCell);
                tvLunarDate.setText(lunarDateCell);
    
                if (paramsSolar == null){
                    paramsSolar = new LinearLayout.LayoutParams(cell_height + 10, cell_height + 10);
                    paramsLular = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cell_height + 10);
                }
    
                tvDate.setLayoutParams(paramsSolar);
                tvLunarDate.setLayoutParams(paramsLular);
            
    
                // Paints today's number white last so it stays readable on the highlight
                // background, whatever colour was chosen before.
                if ((iDate == iRealDate) && (iMonth == iRealMonth) && (iYear == iRealYear) && iMonth == iCurMonth)
                {
                    tvDate.setTextColor(Color.WHITE);
                }
    
            }
            
            // Fills in events only once the last day cell exists, so every container is already
            // cached.
            if (position == dtDates.length - 1 && this.displayEvent == true){
                this.displayEvent = false;
                this.viewEventNodes();
            }
            
            gridList.put(position, myGridView);
        }catch(Exception e){
            // Uses the exception message as the toast text.
            e.printStackTrace();
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return myGridView;
    }
    
    public Drawable getSelectedDateDrawableImage(){
        return this.selectedDateImg;
    }

    /**
     * 
     * setAllowDisplayingEvent - Reloads the day-name format and sets whether
     *                          events are displayed on the next refresh.
     *                          
     * @param displayEvent
     */
    public void setAllowDisplayingEvent(boolean displayEvent){
        // Rebuilds the day-name format from the current configuration locale, while lang keeps its
        // constructor value.
        dateFormat = new SimpleDateFormat("EEE", mContext.getResources().getConfiguration().locale);
        this.displayEvent = displayEvent;
    }
     
    /**
     * 
     * setSelectedPosition - Set the position where user has clicked.
     *  
     * @param iSelectedPosition
     */
    public void setSelectedPosition(int iSelectedPosition){
        this.iSelectedPosition = iSelectedPosition;
    }

    public int getSelectedPosition(){
        return iSelectedPosition;
    }

    public int getCurrentDatePosition()
    {
        return iCurDatePosition;
    }

    private int getPredefinedColor(int colorIndex)
    {
        // Uses the Resources.getColor(int) overload, which takes no theme.
        return mContext.getResources().getColor(colorIndex);
    }

    public View getSelectedView()
    {
        return selectedView;
    }
        
    /**
     * Clears earlier event rows from each cached day and refills only the days of the displayed
     * month. It is synchronized and guarded by displayEvent, so a second call does nothing until
     * the flag is reset.
     */
    public synchronized void viewEventNodes(){
        if(this.displayEvent){
            return;
        }
        
        this.displayEvent = true;
        
        
        for (int i=0; i< dateNodeEvent.size(); i++){     
            LinearLayout linearLayout = dateNodeEvent.get(i);   
            
            int count = linearLayout.getChildCount();
            // Removes rows only when a container has more than two children; the loop runs
            // backwards so removals do not shift the indices still to be visited.
            if (count > 2){ // date column and lunar date column
                for (int j = count - 1; j >= 0; j--){
                    View childView = linearLayout.getChildAt(j);
                    if (childView instanceof TextView){
                        TextView eventView = (TextView) linearLayout.getChildAt(j);
                        // Removes only tagged TextViews. History rows carry "", and other rows
                        // carry a CellEvent, so the untagged date labels stay.
                        if (eventView.getTag() != null){
                            linearLayout.removeView(eventView);
                        }
                    }
                }
            }
            
            // Reads the day's date back from the container tag that getView set.
            Date dtCurDate = (Date) linearLayout.getTag();
            
            calendar.setTime(dtCurDate);
            
            if (calendar.get(Calendar.MONTH) + 1 == iCurMonth){
                displayDateEvents(dtCurDate, linearLayout);
            }
        }
    }
    
    private void displayDateEvents(Date dtCurDate, LinearLayout linearLayout){
        
        int countEvent = 0;
        
        if (AppMain.EVENT_ON_CALENDAR){
            /**
             * history data
             */
            HisDateEvent hisEvent = new HisDateEvent(this.mContext, dtCurDate);
            // Adds a history row only if the record has a solar or lunar description.
            if (hisEvent != null && hisEvent.getEvent() != null &&
                    (!hisEvent.getEvent().EventDesc.isEmpty() || !hisEvent.getEvent().EventLunarDesc.isEmpty()) ){
                
                final TypeEvent evt = hisEvent.getEvent();
                
                params.setMargins(0, 2, 0, 2);
                TextView tvEvent = new TextView(this.mContext);
                
                // Shows the lunar description when there is one, but the popup always shows the
                // solar description.
                if(!hisEvent.getEvent().EventLunarDesc.isEmpty()){
                    tvEvent.setText(hisEvent.getEvent().EventLunarDesc.trim());
                }else{
                    tvEvent.setText(evt.EventDesc.trim());
                }
                
                // Gives the row a non-null tag so viewEventNodes removes it on the next refresh;
                // the row is handled by its own listener, not by onTouch.
                tvEvent.setTag("");
                tvEvent.setMaxLines(1);
                tvEvent.setLines(1);
                tvEvent.setOnTouchListener(new View.OnTouchListener(){

                    @Override
                    public boolean onTouch(View v, MotionEvent event){
                        try{
                            openHisEventPopup(evt.EventDesc.trim());
                        }catch(Exception e){
                            Log.i("click event", e.toString());
                        }
                        return false;
                    }                    
                });
                tvEvent.setLayoutParams(params);
                tvEvent.setTextColor(Color.WHITE);
                tvEvent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                tvEvent.setPadding(2, 2, 2, 2);
                int c = Color.parseColor("#B32196f3");  
                tvEvent.setBackgroundColor(c);
                linearLayout.addView(tvEvent);
                countEvent++;
            }
        }
        
        // number of history rows, fixed before the date events are added
        int hisEventCount = countEvent;
        
        // Loads the stored events of this single day.
        DateEvent [] dates = EventManager.getDateEvent(this.mContext, dtCurDate);
        
        for(int i = 0; i < dates.length; i++){
            // Lets stored events fill only the slots the history row left free, e.g. with one
            // history row at most 2 are shown.
            if(i >= (3 - hisEventCount)){
                break;
            }
            
            DateEvent eventObj = dates[i];

            params.setMargins(0, 2, 0, 2);
            TextView tvEvent = new TextView(this.mContext);
            tvEvent.setText(eventObj.strContent.trim());
            tvEvent.setTag(new CellEvent(eventObj, dtCurDate));
            
            tvEvent.setOnTouchListener(this);
            tvEvent.setMaxLines(1);
            tvEvent.setLines(1);
            tvEvent.setEllipsize(TextUtils.TruncateAt.END);
            tvEvent.setLayoutParams(params);
            tvEvent.setTextColor(Color.WHITE);
            tvEvent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tvEvent.setPadding(2, 2, 2, 2);
            // Cycles the palette by index, so the first event always gets the first colour.
            tvEvent.setBackgroundColor(AppParam.EVENT_COLOR[i % AppParam.EVENT_COLOR.length]);
            
            linearLayout.addView(tvEvent);
            
            countEvent++;
        }
        
        // Counts the hidden events for the "more" label, e.g. 5 events with one history row show 2
        // and "3" more. A null event in its tag marks it as a "more" row for onTouch.
        if(dates.length > (3 - hisEventCount)){
            TextView tvEvent = new TextView(this.mContext);
            tvEvent.setText(mContext.getString(R.string.more_event, String.valueOf(dates.length - (3-hisEventCount))));
            tvEvent.setTag(new CellEvent(null, dtCurDate));
            
            tvEvent.setOnTouchListener(this);
            tvEvent.setMaxLines(1);
            tvEvent.setLines(1);
            tvEvent.setEllipsize(TextUtils.TruncateAt.END);
            tvEvent.setLayoutParams(params);
            tvEvent.setTextColor(Color.WHITE);
            tvEvent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tvEvent.setPadding(2, 2, 2, 2);
            tvEvent.setBackgroundColor(AppParam.EVENT_COLOR[AppParam.EVENT_COLOR.length - 1]);
            
            linearLayout.addView(tvEvent);
            countEvent++;
        }
        
        /**
         * Add a new TextView for adding
         */
        if(countEvent < 4){
            // Makes the add slot fill the rest of the day cell, so touching the empty space below
            // the events reaches it.
            LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                    );
            
            
            TextView tvEvent = new TextView(this.mContext);
            tvEvent.setGravity(Gravity.CENTER);
            tvEvent.setText("");
            // Tags the slot with a default event whose empty content marks it as an add slot in
            // onTouch.
            tvEvent.setTag(new CellEvent(AppUtil.initDefaultEvent(), dtCurDate));
            
            tvEvent.setOnTouchListener(this);
            tvEvent.setLayoutParams(addParams);
            tvEvent.setTextColor(Color.DKGRAY);
            tvEvent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tvEvent.setPadding(0, 0, 0, 0);
            
            linearLayout.addView(tvEvent);
        }
        
        
        
    }

    public void showLunar(boolean enable)
    {
        // Changes only the lunar labels cached so far; cells built later follow
        // AppParam.viewWithLunarDate instead.
        int count = lunarList.size();

        int iVisibility;

        if (enable)
        {
            iVisibility = View.VISIBLE;
        }
        else
        {
            iVisibility = View.GONE;
        }

        for (int i = 0; i < count; i++)
        {
            lunarList.get(i).setVisibility(iVisibility);
        }

    }

    public void drawCurrentDate(int position){
    }

    /**
     * Links an event row to its event and day; a null event means "more", and an event with empty
     * content means an add slot.
     */
    class CellEvent{
        public CellEvent(DateEvent event, Date date){
            this.event = event;
            this.date = date;
        }
        
        public DateEvent event;
        public Date date;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event){
        try{
            CellEvent cellEvent = null;           
            
            if (v instanceof TextView){                
                TextView tvEvent = (TextView)v;
                cellEvent = (CellEvent)tvEvent.getTag(); 
            }
            
            // Ignores untagged rows.
            if(cellEvent == null){
                return false;
            } else if (cellEvent.event == null && cellEvent.date != null){
                /** More event **/
                ((MainActivity)mContext).viewCalendar(mContext.getString(R.string.menu_event_list_by_month));
                ((MainActivity)mContext).jumpToDate(cellEvent.date);
            } else if (cellEvent.event != null && cellEvent.event.strContent.equals("")){
                /** A new event **/
                if (v instanceof TextView){                
                    // Needs two touches on an add slot: the first moves the "+" marker here and
                    // clears the previous one, and a touch while "+" is shown opens the add
                    // screen.
                    TextView tvEvent = (TextView)v;
                    if(tvEvent.getText().equals("")){
                        if(lastClickView != null){
                            lastClickView.setText("");
                        }
                        lastClickView = tvEvent;
                        lastClickView.setText("+");                       
                    }else{
                        Intent intentNew = new Intent(mContext, AddingEventActivity.class);
                        intentNew.putExtra("DateEvent", cellEvent.date);
                        // Passes the selected event through EventManager, not through the intent,
                        // so that call must come before the activity starts.
                        EventManager.setSelectedEvent(cellEvent.event);
                        mContext.startActivity(intentNew);
                    }
                }                
            }else{               
                // Opens an existing event with request code 1, so the result comes back to the
                // hosting activity.
                Intent intent = new Intent(mContext, EventViewActivity.class);
                intent.putExtra("DateEvent", cellEvent.date);
                EventManager.setSelectedEvent(cellEvent.event);
                ((Activity)mContext).startActivityForResult(intent, 1);
            }
        }catch(Exception e){
            // Shows a fixed message instead of the exception text.
            Toast.makeText(mContext, "Error when touching!", Toast.LENGTH_SHORT).show();
        }
        
        return false;
    }
    
    private void openHisEventPopup(String content){
        // Shows history text in a full-screen popup. Both gradient stops are the same colour, so
        // the rounded background is flat.
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.note_popup_dialog, null);
        
        TextView tvClose = (TextView)contentView.findViewById(R.id.tvNull);
        TextView tvContent = (TextView)contentView.findViewById(R.id.tvContent);
        tvContent.setText(content);
        
        int[] colors = new int[]{ 0xEF2196F3, 0xEF2196F3 };  
        GradientDrawable colorDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, colors);
        colorDrawable.setCornerRadius(10);
        tvContent.setBackground(colorDrawable);
        
        // Replaces the popupWindow field on every call, so only the newest popup can be closed
        // through the field.
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, 
                LinearLayout.LayoutParams.MATCH_PARENT);
        
        
        // Closes the popup when the tvNull view is touched and clears the field.
        tvClose.setOnTouchListener(new View.OnTouchListener(){            
            @Override
            public boolean onTouch(View v, MotionEvent event){
                popupWindow.dismiss();
                popupWindow = null;
                return false;
            }            
        });        
        
        popupWindow.setAnimationStyle(R.style.AnimationDropDown);
        popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        return;
    }
}
