/*
 * Grid adapter for one calendar page. Each cell shows a solar day, an optional lunar date and up
 * to three event dots for the DateCellBean at its position. Built views are cached by position in
 * gridList, and later calls return the cached view after refreshing only its dots and lunar text.
 * A cell's first build records its event view and layout, which date lookups and viewEventNodes
 * use. The shared calendar field is reset to each cell's date and is then read by
 * viewEventDateNodes. Building cells also triggers MainActivity.displayWeek, passing a cell height
 * kept in a static field.
 */
package com.bralevex.calendardc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevex.calendardc.MainActivity;
import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.DateCellBean;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.bean.VietDate;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.util.AppMain;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DateCell extends BaseAdapter {
	/**
	 * Caps the dots per cell: a day with five events still shows three.
	 */
	private static final int MAX_NODES = 3;
	/**
	 * These statics are set by the first instance that measures them and are then shared by all
	 * DateCell instances. cellHeight is a cell layout's height; cell_height is the width of the
	 * text "AA" drawn in the solar view's paint.
	 */
	private static LinearLayout.LayoutParams paramsSolar;
	private static int cellHeight = -1;
	private static int cell_height = -1;
	
	static class ViewHolder{
		private TextView tvEvent;
		private TextView txtLunar;
	}
	
	private Context mContext;
	private DateCellBean[] dtDates;
	private int iCurDate;
    private int iCurMonth;
    private int iCurYear;
	private SparseArray<TextView> dateNodeEvent = new SparseArray<TextView>();
	private SparseArray<RelativeLayout> layoutCellList = new SparseArray<RelativeLayout>();
    private Calendar calendar = null;
    
    private Date dtCurDate;
    private int iSelectedPosition = -1;
    private int iCurDatePosition = -1;
    /**
     * Lunar day of the previously built cell. Starting at 100, which is above 28, forces a full
     * lunar conversion for the first cell.
     */
    private int iLastLunarDate = 100;
    private int iLastLunarMonth = 100;
    private Drawable selectedDateImg = null;
    private View selectedView = null;

	private int iRealDate, iRealMonth, iRealYear;
	private boolean displayEvent = false;
	private SparseArray<View> gridList = new SparseArray<View>();
	private static int eventTopMargin;
	//events of each cell date
	private HashMap<Date, DateEvent[]> hasEvent = new HashMap<Date, DateEvent[]>();
	
	/**
	 * Holds only MONDAY or SUNDAY, chosen in the constructor.
	 */
	private int firstDayOfWeek = Calendar.MONDAY;

	public DateCell(Context c, Date curDate, DateCellBean[] dtDates, boolean blnDisplayEvent) {
		mContext = c;
		this.dtDates = dtDates;
		this.dtCurDate = curDate;
        calendar = Calendar.getInstance();
        calendar.setTime(curDate);
        iCurDate = calendar.get(Calendar.DAY_OF_MONTH);
        iCurMonth = calendar.get(Calendar.MONTH) + 1;
        iCurYear = calendar.get(Calendar.YEAR);
        // The iCur fields hold the displayed page's date and the iReal fields hold today; both use
        // 1-based months.
        calendar.setTime(new Date());
        iRealDate = calendar.get(Calendar.DAY_OF_MONTH);
        iRealMonth = calendar.get(Calendar.MONTH) + 1;
        iRealYear = calendar.get(Calendar.YEAR);
        this.displayEvent = blnDisplayEvent;
        if(blnDisplayEvent)
        	initEventList();
		// Any first weekday other than Monday from the locale is treated as Sunday.
		int iFirstDayOfWeek = AppUtil.getFirstDayOfWeek(c, mContext.getResources().getConfiguration().locale);
		if(iFirstDayOfWeek==Calendar.MONDAY)
			firstDayOfWeek = Calendar.MONDAY;
		else
			firstDayOfWeek = Calendar.SUNDAY;
	}

    /**
     * Loads events for every date in dtDates up front, keyed by Date, so getView can draw dots
     * from the map.
     */
    private void initEventList(){
    	hasEvent.clear();
    	for(int i=0; i<dtDates.length; i++){
			
	    	hasEvent.put(dtDates[i].dtDate,EventManager.getDateEvent(mContext, dtDates[i].dtDate));
	    }
    }
	/**
	 * Replaces only the dates; the event map and the views cached in gridList keep their current
	 * contents.
	 */
	public void setDateCellBeanList(DateCellBean[] dtDates){
		this.dtDates = dtDates;
	}

	/**
	 * Changes the month used for colouring and dots. Cells already cached keep the colours they
	 * were built with, because colours are set only on first build.
	 */
	public void setCurrentDate(Date curDate){
		this.dtCurDate = curDate;
        calendar.setTime(curDate);
        iCurDate = calendar.get(Calendar.DAY_OF_MONTH);
        iCurMonth = calendar.get(Calendar.MONTH) + 1;
        iCurYear = calendar.get(Calendar.YEAR);
	}
	
	public int getCount() {
		return dtDates.length; // Array.length
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		// In case using a database to back the grid view,
		// this method should return the row id corresponding to
		// the object at the given position.
		return 0;
	}

	@SuppressWarnings("deprecation")
	public View getView(int position, View cv, ViewGroup parent) {
        View cell = cv;
        final LayoutInflater inflater =
                (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TextView tvEvent, txtLunar;
        try {
        	// A new cell is inflated only when nothing is cached for this position and the
        	// recycled view is either absent or already cached for another position. This keeps a
        	// cached cell from being rebound to a different date.
        	if(gridList.get(position)==null && (cell==null || gridList.indexOfValue(cell)>=0)){
        		cell = inflater.inflate(R.layout.date_cell, null);  		
        	}
        	// Cached cell: only the dots and the lunar text are refreshed, with the lunar string
        	// read back from the tag saved at build time.
        	View view = gridList.get(position);
        	if(view!=null){
        		tvEvent = (TextView) view.findViewById(R.id.tvEvent);
        		txtLunar = (TextView) view.findViewById(R.id.lunar);
        		Date dtCurCellDate = dtDates[position].dtDate;
        		calendar.setTime(dtCurCellDate);
        		@SuppressWarnings("unused")
				int iCurDate = calendar.get(Calendar.DAY_OF_MONTH);
	       	 	int iCurMonth = calendar.get(Calendar.MONTH) + 1;
	       	 	@SuppressWarnings("unused")
				int iCurYear = calendar.get(Calendar.YEAR);
        		viewEventDateNodes(tvEvent, hasEvent.get(dtCurCellDate), iCurMonth);
        		if(!AppParam.viewWithLunarDate){
					txtLunar.setText(" ");
				}else
					txtLunar.setText(txtLunar.getTag().toString());
				
        		return view;
        	}else{
	            // First build for this position: the event view and cell layout are recorded by
	            // position so they can later be found by date.
	            TextView tvSolar = (TextView) cell.findViewById(R.id.solar);
	            tvEvent = (TextView) cell.findViewById(R.id.tvEvent);
	            dateNodeEvent.append(position, tvEvent);
	            layoutCellList.append(position, (RelativeLayout) cell.findViewById(R.id.cell_layout));
	            // Measured once and used below to size the square solar day view.
	            if(DateCell.cell_height<0){
	                Rect bounds = new Rect();
	            	Paint textPaint = tvSolar.getPaint();  
	            	textPaint.getTextBounds("AA",0,2,bounds);
	            	DateCell.cell_height = bounds.width();
	            }
	            txtLunar = (TextView) cell.findViewById(R.id.lunar);
	            Date dtCurCellDate = dtDates[position].dtDate;
	            
	            if(dtCurCellDate!=null){
	               	 tvEvent.setTag(dtCurCellDate);
	            	 calendar.setTime(dtCurCellDate);
	            	 int iCurCellDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
	            	 int iCurDate = calendar.get(Calendar.DAY_OF_MONTH);
	            	 int iCurMonth = calendar.get(Calendar.MONTH) + 1;
	            	 int iCurYear = calendar.get(Calendar.YEAR);
	            	// In full-month view, the cell for day 2 of the displayed month asks
	            	// MainActivity to display the week starting the day before. Otherwise the cell
	            	// at position 3 makes that request once, using the week start of its date. In
	            	// both cases the height is read from cell 0's layout.
	            	if(AppMain.viewFullMonth){	            	 
		            	 if(iCurDate == 2){
		            		if(iCurMonth==this.iCurMonth && displayEvent){
		            			 //calculate the cell height
		            			if(DateCell.cellHeight<0){
		            				DateCell.cellHeight = layoutCellList.get(0).getHeight();
		            			}
		            			 ((MainActivity)mContext).displayWeek(DateUtil.addDay(dtCurCellDate, -1),DateCell.cellHeight);
		            		}
		            	}
	            	}else{
	            		if(DateCell.cellHeight<0 && position==3){
	            			DateCell.cellHeight = layoutCellList.get(0).getHeight();
		            		((MainActivity)mContext).displayWeek(DateUtil.getFirstDateOfWeek(dtCurCellDate, firstDayOfWeek),DateCell.cellHeight);
	            		}
	            	}
	            	 String strLunarDate;
	            	 int[] arrDate;
	            	 // Steps from the previous cell's lunar day when it was 28 or less, since
	            	 // every lunar month reaches at least day 29; for example 27/3 becomes 28/3
	            	 // without conversion. Position 0, and any cell following lunar day 29 or 30,
	            	 // is converted through VietDate. This relies on cells being built in position
	            	 // order.
	            	 if(this.iLastLunarDate<=28 && position!=0){
	            		 arrDate = new int[2];
	            		 arrDate[0] = iLastLunarDate+1;
	            		 arrDate[1] = iLastLunarMonth;
	            		 iLastLunarDate++;
	            	 }else{
	            		 VietDate solar = new VietDate(dtCurCellDate);
	            		 arrDate = new int[3];
	            		 arrDate[0] = solar.getLunarDate().iDate;
	            		 arrDate[1] = solar.getLunarDate().iMonth;
	                	 arrDate[2] = solar.getLunarDate().iYear;
	                	 iLastLunarDate = arrDate[0];
	                	 this.iLastLunarMonth = arrDate[1];
	
	            	 }
	            	 
	            	 // The day and month are shown together on solar day 1 or lunar day 1, for
	            	 // example "1/8"; other cells show only the lunar day.
	            	 if(iCurDate==1 || (arrDate[0]==1))
	            		 strLunarDate = arrDate[0] + "/" + arrDate[1];
	            	 else{
	            		 strLunarDate = arrDate[0] + "";
	            	 }
		             
		             // Days outside the displayed month get the other-month colour. Inside it,
		             // today gets the current-date background and its position is recorded, lunar
		             // first days get their own colour, and Sundays get the Sunday colour.
		             if(iCurMonth!=this.iCurMonth){
		            	 tvSolar.setTextColor(getPredefinedColor(R.color.color_other_month)); // other month
		            	 txtLunar.setTextColor(getPredefinedColor(R.color.color_other_month)); // other month
		             }else{
		            	 if(iCurDate == iRealDate && iCurMonth == iRealMonth && iCurYear==iRealYear){
		            		 tvSolar.setBackgroundResource(R.drawable.cur_date_bg); // current date
		            		 iCurDatePosition = position;
		            	 }else{
			            	 if(arrDate[0] == 1 && iCurMonth == this.iCurMonth)
			            		 txtLunar.setTextColor(getPredefinedColor(R.color.color_lunar_first_date));
		            	 }
						 
						if(iCurCellDayOfWeek==Calendar.SUNDAY){
							tvSolar.setTextColor(getPredefinedColor(R.color.color_sun_date)); // sunday
						}
						
		             }
		             // The special and holiday flags set the Sunday colour even on days from other
		             // months.
		             if(dtDates[position].blnSpecial || dtDates[position].blnHoliday){
		            	 tvSolar.setTextColor(getPredefinedColor(R.color.color_sun_date)); // special day
		             }
	            	 
	        		 if(displayEvent)
	    				viewEventDateNodes(tvEvent, hasEvent.get(dtCurCellDate), iCurMonth);
	    			 tvSolar.setText(iCurDate + "");
		             if(!AppParam.viewWithLunarDate){
		            	 txtLunar.setText(" ");
					}else
						txtLunar.setText(strLunarDate);
	
					// The lunar string is kept in the tag so the cached-cell branch can show it
					// again when lunar display is turned back on.
					txtLunar.setTag(strLunarDate);
		           	// The layout params are static and created once, so every cell gets the same
		           	// square size of cell_height plus a fixed padding. The event dots are pulled
		           	// up under the day number by a negative top margin derived from that height.
		           	if(paramsSolar==null){
						paramsSolar = new LinearLayout.LayoutParams(DateCell.cell_height+26, DateCell.cell_height+26);
						DateCell.eventTopMargin = -(paramsSolar.height/2+14);
					}
					tvSolar.setLayoutParams(paramsSolar);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvEvent.getLayoutParams();
					params.topMargin = eventTopMargin;
					tvEvent.setLayoutParams(params);
					//mark the selected cell
					if(iSelectedPosition==position && (iCurDate != iRealDate || iCurMonth != iRealMonth || iCurYear!=iRealYear)){
						tvSolar.setBackgroundResource(R.drawable.selected_date_bg);
						selectedView = cell;
					}
		            if(iCurDate == iRealDate && iCurMonth == iRealMonth && iCurYear==iRealYear && iCurMonth==this.iCurMonth){
		        		tvSolar.setTextColor(Color.WHITE); // current date
		            }
	            }
        	}
        	// Reached only on first build, because cached cells return earlier.
        	gridList.append(position, cell);
        }catch (Exception e){
        	// A failure while building is printed, and the cell is still returned in whatever
        	// state it reached.
        	e.printStackTrace();
        }

        return cell;
	}
	public static int getCellHeight(){
		return DateCell.cellHeight;
	}
	public void notifyDataSetChanged () {
	    super.notifyDataSetChanged();
	}

    public void drawCurrentDate(int position){
  
    	
    }
    /**
     * Looks up the event views recorded at build time by the Date stored in their tag. A match
     * needs an equal Date, down to the millisecond. Returns -1 when no cell matches.
     */
    public int getCellPosition(Date dt) {
        for (int i = 0; i < dateNodeEvent.size(); i++) {
    		if(dt.equals(dateNodeEvent.valueAt(i).getTag())){
                return dateNodeEvent.keyAt(i);
            }
        }

        return -1;
    }
	/**
	 * Same search as getCellPosition, but returns that position's cell layout, or null if nothing
	 * matches.
	 */
	public RelativeLayout getCellLayout(Date dt){
        for (int i = 0; i < dateNodeEvent.size(); i++) {
     		if(dt.equals(dateNodeEvent.valueAt(i).getTag())){
                 return layoutCellList.get(dateNodeEvent.keyAt(i));
             }
         }
		return null;
	}
	public RelativeLayout getCellLayout(int position){
		return layoutCellList.get(position);
	}
	public Drawable getSelectedDateDrawableImage(){
		return this.selectedDateImg;
	}
	/**
	 * Turning events on reloads them for every date. Turning them off empties the map, so cells
	 * redrawn afterwards show no dots.
	 */
	public void setAllowDisplayingEvent(boolean blnDisplay){
		this.displayEvent = blnDisplay;
		if(blnDisplay)
			this.initEventList();
		else {
			this.hasEvent.clear();
		}
	}
	/**
	 * Does nothing for positions whose cell has not been built yet.
	 */
	public void setDateBackImage(int position){
		View cell = gridList.get(position);
		if(cell==null)
			return;
    	RelativeLayout cellLayout = (RelativeLayout) cell.findViewById(R.id.cell_layout);
    	cellLayout.setBackgroundResource(R.drawable.date_selected);
	}
	public void setSelectedPosition(int position){
		this.iSelectedPosition = position;
	}
	public int getSelectedPosition(){
		return iSelectedPosition;
	}
	public int getCurrentDatePosition(){
		return iCurDatePosition;
	}
	private int getPredefinedColor(int iId){
		return Util.getPredefinedColor(mContext, iId);
		
	}

	public View getSelectedView(){
		return selectedView;
	}
	public View getViewAt(int position){
		if(gridList==null){
			return null;
		}else 
			return gridList.get(position);
	}
	/**
	 * Re-queries events for the date of each built cell, updates the map and redraws that cell's
	 * dots. Cells without a date tag are skipped.
	 */
	public synchronized void viewEventNodes(){
		for (int i = 0; i < dateNodeEvent.size(); i++) {
			TextView tvEvent = dateNodeEvent.valueAt(i);
			Object tag = tvEvent.getTag();
			if(tag==null) continue;
			Date dt = (Date)tag;
            // viewEventDateNodes reads this calendar to detect today, so it has to hold the cell's
            // date first.
            calendar.setTime(dt);
       	 	int iCurMonth = calendar.get(Calendar.MONTH) + 1;
            DateEvent[] dateEvent = EventManager.getDateEvent(mContext, dt);
			hasEvent.put(dt,dateEvent);
			viewEventDateNodes(tvEvent, dateEvent, iCurMonth);
		 }
	}
	/**
	 * Builds one "." per event, up to MAX_NODES, as HTML. The colour depends on whether the cell
	 * is in the displayed month and whether the calendar field currently holds today's date. Null
	 * or empty events clear the text.
	 */
	private void viewEventDateNodes(TextView tvEvent, DateEvent[] dateEvents, int iCurMonth){
		StringBuffer strNodeHtml = new StringBuffer();
    	if(dateEvents!=null && dateEvents.length>0){
		    if(iCurMonth==this.iCurMonth){
		    	//changing event colors accordding too background
		    	if(calendar.get(Calendar.DAY_OF_MONTH) == iRealDate && calendar.get(Calendar.MONTH) + 1 == iRealMonth && calendar.get(Calendar.YEAR) == iRealYear){
		    		for (int i=0; i<dateEvents.length && i < MAX_NODES; i++){
		    			strNodeHtml.append("<font color='#ffffff'>.</font>");
		    		}
		    	}else{		    	
			    	strNodeHtml.append("<font color='black'>");
			    	for (int i=0; i<dateEvents.length && i < MAX_NODES; i++){
			    		strNodeHtml.append(".");
			    	}				    	
		          	    strNodeHtml.append("</font>");
		    	}
		    }else{
	    		// Days of other months get dots in their own fixed colour.
	    		strNodeHtml.append("<font color='#b0b0b0'>");
		    	for (int i=0; i<dateEvents.length && i < MAX_NODES; i++){
		    		strNodeHtml.append(".");
		    	}
	          	strNodeHtml.append("</font>");
		    }
		    
		    tvEvent.setText(Html.fromHtml(strNodeHtml.toString()), TextView.BufferType.SPANNABLE);
		   }else{
			  tvEvent.setText("");
		   }
	}
	
}
