/*
 * Turns an array of DateCellBean entries into one grid cell per entry, each showing a day number,
 * a colour for its kind of day and an event icon. The constructor fixes the shown month from the
 * given date and reads today's day, month and year from the clock, and getView compares each cell
 * against both. Each built row is kept in rows so setDateBackImage can later mark it as selected.
 * The position of today's cell is recorded for getCurrentDatePosition.
 */
package com.bralevex.calendardc;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevex.calendardc.bean.DateCellBean;

import java.util.Calendar;
import java.util.Date;

public class DateCellWeek extends BaseAdapter{
		
		/**
		 * One scratch calendar that the constructor and every getView call overwrite, so it
		 * carries no state between calls.
		 */
		private Calendar calendar = null;
		private int iCurDate  ;
		private int iCurMonth ;
		private int iCurYear ;
		
		private int iRealDate;
		private int iRealMonth;
		private int iRealYear;
		
		private int iSelectedPosition = -1;
		/**
		 * Stays -1 until getView builds the row whose date is today within the shown month.
		 */
		private int iCurDatePosition = -1;
		
		private final DateCellBean[] dtDates;
		// The row last made for each position, the one the grid shows.
		private final View[] rows;
		private Context mContext;
		private Typeface tfFont = null;
		
		public DateCellWeek(Context c, Date dt,DateCellBean[] pDates ) {
			this.mContext = c;
			dtDates = pDates;
			rows = new View[pDates.length];
			calendar = Calendar.getInstance();
			calendar.setTime(dt);
			
			iCurDate = calendar.get(Calendar.DATE);
			// Calendar.MONTH counts from 0, so 1 is added to get 1 to 12; getView does the same so
			// the values compare directly.
			iCurMonth = calendar.get(Calendar.MONTH) +1;
			iCurYear = calendar.get(Calendar.YEAR);
			
			// today
			calendar.setTime(new Date());
			iRealDate = calendar.get(Calendar.DATE);
			iRealMonth = calendar.get(Calendar.MONTH) +1;
			iRealYear = calendar.get(Calendar.YEAR);
		}

		@Override
		public int getCount() {
			return dtDates.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = null;
			String strSolar;
			try{
	            LayoutInflater inflater = (LayoutInflater) mContext
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            // convertView is ignored and every call inflates a fresh row, so the stored row is
	            // always the newest one for the position.
	            row = inflater.inflate(R.layout.date_cell_week, null);	
	            rows[position] = row;
		        
		        // get componens
				TextView txtSolar = (TextView) row.findViewById(R.id.weeksolar);
				ImageView imgEvent = (ImageView) row.findViewById(R.id.weekimgEvent);
				
				Date dtTempDate = dtDates[position].dtDate;
				int iMonth;
				int iDay;
				int iYear;
	            // A cell with no date gets empty text and keeps the layout's default colour and
	            // icon.
	            if (dtTempDate == null) {
					strSolar = "";
				} else {						
					calendar.setTime(dtTempDate);
					
					int iDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
					iDay = calendar.get(Calendar.DATE);
					iMonth = calendar.get(Calendar.MONTH) +1;
					iYear = calendar.get(Calendar.YEAR);
					
					strSolar = String.valueOf(iDay);
					
					// Only the month number is compared, so a cell in month 4 of a month-3 grid
					// gets the other-month colour and is never treated as today or a weekend.
					if((iMonth != iCurMonth)){
						// color the day in another month
						txtSolar.setTextColor(getPredefinedColor(R.color.color_other_month));
					}else{
						if((iDay == iRealDate) && (iMonth == iRealMonth) && (iYear == iRealYear)){
							txtSolar.setTextColor(getPredefinedColor(R.color.color_current_date));
							// remember today's position
							iCurDatePosition = position;														
						}else{							
							// Within the shown month, today's colour takes priority, then Sunday,
							// then Saturday, then plain black.
							if(iDayOfWeek == Calendar.SUNDAY){
								// sunday
								txtSolar.setTextColor(getPredefinedColor(R.color.color_sun_date));
							}else if(iDayOfWeek == Calendar.SATURDAY){
								// color sat
								txtSolar.setTextColor(getPredefinedColor(R.color.color_sat_date));
							}else{
								txtSolar.setTextColor(getPredefinedColor(R.color.black));
							}
						}
					}
					
					// This runs after the colour choice, so a special or holiday event overrides
					// any colour, even today's, with the Sunday colour and a star; a plain event
					// shows a note icon, and no event hides the icon.
					if(dtDates[position].blnHasEvent){
						if((! dtDates[position].blnSpecial) && (! dtDates[position].blnHoliday)){
							imgEvent.setBackgroundResource(R.drawable.event_note);
						}else{
							txtSolar.setTextColor(getPredefinedColor(R.color.color_sun_date));
							imgEvent.setBackgroundResource(R.drawable.star);
						}
					}else{
						imgEvent.setVisibility(View.GONE);
					}
				}				
				
				txtSolar.setText(strSolar);
			}catch (Exception e) {
				// Failures are only printed; the row is still returned partly filled, or null if
				// inflation failed.
				e.printStackTrace();
			}
			return row;
		}
		
		public void setSelectedPosition(int pPosition){
			iSelectedPosition = pPosition;
		}
		
		public int getCurrentDatePosition() {
			return this.iCurDatePosition;
		}		
		
		private int getPredefinedColor(int pResourceID) {
	        return this.mContext.getResources().getColor(pResourceID);
	    }	
		
		public void drawCurrentDate(int pPosition){
		}
		
		/**
		 * Does nothing until the grid has built this position, and it never clears the selected
		 * background from other rows.
		 */
		public void setDateBackImage(int pPosition){
		 	View row = rows[pPosition];
		 	if (row == null)
		 		return;
            LinearLayout cell_layout = (LinearLayout) row.findViewById(R.id.week_cell_layout);
		 	cell_layout.setBackgroundResource(R.drawable.date_selected);
		}
	}
