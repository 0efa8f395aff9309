/*
 * Builds one cell of a day view that shows a date's events as coloured one-line labels, each set
 * lower in the cell the later its minute. The constructor inflates the cell layout. When there are
 * events, it first loads the date's action records and a scaled "done" icon, then calls
 * displayEvent. displayEvent fills the inflated label with the first event and creates a new label
 * for each further event. Each label carries its event as a tag, so a tap opens EventViewActivity
 * for that event.
 */
package com.bralevex.calendardc.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevex.calendardc.EventViewActivity;
import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.ActionDateEvent;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.db.ActionDateEventDao;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CellEventTable extends RelativeLayout implements View.OnTouchListener {
	 private Context context;
	private Date dtDate;
	private String dateString;
	/**
	 * Holds only the labels created for the second and later events; the inflated tvEvent is never
	 * added here, so displayEvent can remove exactly these on the next call.
	 */
	private ArrayList<TextView>arrEvent=new ArrayList<TextView>();
	private TextView tvEvent=null;
	private RelativeLayout layoutMain=null;
	private LinearLayout layoutTime=null;
	private Calendar calendar=null;
	private  int row;
	/**
	 * Maps "eventID-yyyyMMdd" to the action stored for that event on this date; it stays null when
	 * the constructor gets no events.
	 */
	private HashMap<String, ActionDateEvent> hasActionEvent=null;
    private Drawable drawableDone = null;
	public CellEventTable(Context context,List<DateEvent> events,Date dtDate,int row) {
		super(context);
		try { 
			 this.context=context;
			 this.dtDate=dtDate;
			 this.row=row;
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View v = inflater.inflate(R.layout.cell_date_event,this);
	        tvEvent=(TextView)v.findViewById(R.id.tvEvent);
	        layoutMain=(RelativeLayout)v.findViewById(R.id.layoutCelDateEvent);
	        layoutTime=(LinearLayout)v.findViewById(R.id.layoutTime);
			if(events!=null&&events.size()>0){
				hasActionEvent=(new ActionDateEventDao(context)).getListByDate(dtDate);
				dateString=StringUtil.format(dtDate, "yyyyMMdd");
				// The icon is scaled to 24 by 24 pixels so it fits beside 12sp label text.
				Bitmap largeIcon=((BitmapDrawable) context.getResources().getDrawable(R.drawable.task_done_white)).getBitmap();
				int height=24;
				int width=24;
				largeIcon =Bitmap.createScaledBitmap(largeIcon, width, height,true);
				drawableDone	=new BitmapDrawable(context.getResources(),largeIcon);
			}
			
				displayEvent(events);
			
	       
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	public void displayEvent(List<DateEvent> listEvent ){
		if(listEvent .size()==0&&tvEvent.getVisibility()!=View.GONE)
			tvEvent.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params ;
		// The count is taken first and index 0 is removed each time, because the list shrinks on
		// every pass; all labels left from an earlier call are cleared.
		int numEv=arrEvent.size();
		for (int i = 0; i < numEv; i++) {
			layoutMain.removeView(arrEvent.get(0));
			arrEvent.remove(0);
		}
		for (int i = 0; i < listEvent.size(); i++) {
			DateEvent dateEvent=listEvent.get(i);
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT );
			params.setMargins(2,2,2,2);
			String arr[]=dateEvent.strTime.split(":");
			int nHeight=layoutMain.getLayoutParams().height;
			// The offset scales the minute part of "HH:mm" to the cell height; for "09:30" in a
			// cell 120 high, 30*120/60 gives 60.
			int iTop=(Integer.parseInt(arr[1])*nHeight)/60;
			int iLeft=10;
			// This keeps a label at least 60 pixels above the bottom; in a 120-high cell, minute
			// 45 gives 90 and is clamped to 60.
			if(iTop>nHeight-60)
				iTop=nHeight-60;
			params.leftMargin=iLeft;
			params.topMargin=iTop;
			
				if(i==0){
					// A time of "00:00" is shown as the whole-day text instead of a clock time.
					if(!dateEvent.strTime.equals("00:00"))
						tvEvent.setText(dateEvent.strTime+" "+dateEvent.strContent.trim());
					else tvEvent.setText(context.getText(R.string.whole_day)+" - "+dateEvent.strContent.trim());
						
					tvEvent.setTag(new CellEvent(listEvent.get(i), dtDate));
					tvEvent.setOnTouchListener(this);
					tvEvent.setVisibility(View.VISIBLE);
					tvEvent.setLayoutParams(params);
					tvEvent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					tvEvent.setBackgroundColor(AppParam.EVENT_COLOR[0]);
					// The icon slot is reset on each call, because this reused label may still
					// show the mark from an earlier call.
					viewActionDone(hasActionEvent, tvEvent, dateString, dateEvent);
				}
				else {
					TextView tvNewEvent=new TextView(context);
					if(!dateEvent.strTime.equals("00:00"))
						tvNewEvent.setText(dateEvent.strTime+" "+dateEvent.strContent.trim());
					else
						tvNewEvent.setText(context.getText(R.string.whole_day)+" - "+dateEvent.strContent.trim());
						
					tvNewEvent.setTag(new CellEvent(listEvent.get(i), dtDate));
					tvNewEvent.setOnTouchListener(this);
					tvNewEvent.setMaxLines(1);
					tvNewEvent.setLines(1);
					tvNewEvent.setEllipsize(TextUtils.TruncateAt.END);
					arrEvent.add(tvNewEvent);
					tvNewEvent.setLayoutParams(params);
					// New labels copy the inflated label's text colours so that all labels match.
					tvNewEvent.setTextColor(tvEvent.getTextColors());
					tvNewEvent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					tvNewEvent.setPadding(2, 2, 2, 2);
					// Colours cycle by index; with four colours, the sixth event (i=5) takes
					// colour 1.
					tvNewEvent.setBackgroundColor(AppParam.EVENT_COLOR[i%AppParam.EVENT_COLOR.length]);
					viewActionDone(hasActionEvent, tvNewEvent, dateString, dateEvent);
					layoutMain.addView(tvNewEvent);
				}
			} 
	}
	/**
	 * Shows drawableDone in the right compound slot only when the action stored for this event and
	 * date equals 1; otherwise it clears that slot. The left, top and bottom drawables are kept.
	 */
	private void viewActionDone(
			HashMap<String, ActionDateEvent> hasActionEvent, TextView tvEvent,
			String dateString,DateEvent dateEvent) {
		ActionDateEvent dateEvent2=hasActionEvent.get(dateEvent.ID+"-"+dateString);
		if (dateEvent2 == null || dateEvent2.action != 1) {
			Drawable[] drawables = tvEvent.getCompoundDrawables();
			tvEvent.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], null, drawables[3]);
		}  else {
			Drawable[] drawables = tvEvent.getCompoundDrawables();
		    Drawable topIcon = drawables[1]; 
		    tvEvent.setCompoundDrawablesWithIntrinsicBounds(drawables[0], topIcon, drawableDone, drawables[3]);
		}
	}
	/**
	 * Returning true on ACTION_DOWN lets the view receive the matching ACTION_UP, which opens the
	 * event. The event object goes through EventManager and the date goes as the "DateEvent"
	 * extra. The context must be an Activity; any failure shows a short error toast.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			CellEvent cellDateEvent = null;
			if (v instanceof TextView)
				cellDateEvent = (CellEvent) v.getTag();
			if (cellDateEvent == null)
				return false;
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				return true;
			if (event.getAction() != MotionEvent.ACTION_UP)
				return false;
			if (cellDateEvent.date != null && cellDateEvent.event != null) {
				Intent intent = new Intent(context, EventViewActivity.class);
				intent.putExtra("DateEvent", cellDateEvent.date);
				EventManager.setSelectedEvent(cellDateEvent.event);
				((Activity) context).startActivityForResult(intent, 1);
			}
		} catch (Exception e) {
			Toast.makeText(context, "Error" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
		return false;
	}
	/**
	 * Pairs an event with the cell's date so that a single tag carries both to onTouch.
	 */
	class CellEvent {
		public DateEvent event;
		public Date date;
		public CellEvent(DateEvent event, Date date) {
			this.event = event;
			this.date = date;
		}
	}
}
