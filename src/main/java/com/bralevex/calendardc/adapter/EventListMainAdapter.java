/*
 * Builds one list row per DateEvent for a single report day. The constructor loads the day's
 * action records, all categories and the current account once. For each row, getView reads those
 * to pick the category name, the done or not-done marker and the guest line, which leaves out the
 * account's own address. Rows with a time show time, duration, icon, marker and location, and rows
 * without one hide them.
 */
package com.bralevex.calendardc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.AccountBean;
import com.bralevex.calendardc.bean.ActionDateEvent;
import com.bralevex.calendardc.bean.CategoryBean;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.business.AccountInfor;
import com.bralevex.calendardc.db.ActionDateEventDao;
import com.bralevex.calendardc.db.CategorySource;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.ImageUtil;
import com.bralevex.calendardc.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

public class EventListMainAdapter extends ArrayAdapter<DateEvent> {

	private final Context context;
	private final DateEvent[] eventList;
	private boolean mblnIsActionShow=false;
	private Date date=null;
	private String dateStr = null;
	/**
	 * getView looks entries up by event ID, a dash and the report day formatted as yyyyMMdd.
	 */
	private HashMap<String, ActionDateEvent> actionList = null;
	private HashMap<String, CategoryBean> categoryList = null;
	private AccountBean account = null;	
	public EventListMainAdapter(Context context,DateEvent[] eventList,Date reportDate) {
		super(context,R.layout.event_row,eventList);
		this.context=context;
		this.eventList=eventList;
		date = reportDate;
		// Formatted once so every row builds its actionList key from the same day string; for
		// event ID 42 the key is "42-" followed by these eight digits.
		dateStr = StringUtil.format(date, "yyyyMMdd");
		ActionDateEventDao actionDao = new ActionDateEventDao(context);
		 actionList = actionDao.getListByDate(reportDate);
		 CategorySource cateSource = new CategorySource(context);
		 categoryList = cateSource.getList();
		 AccountInfor accountInfor = new AccountInfor(context);
		 account = accountInfor.getAccount(); 
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call rather than reusing convertView, so visibility set
		// for one event never carries into another row.
		View rowView=inflater.inflate(R.layout.event_row, parent,false);
		View tvLineTop = rowView.findViewById(R.id.tvLineTop);
		View tvLineBottom = rowView.findViewById(R.id.tvLineBottom);
		
		TextView txtEventContent=(TextView) rowView.findViewById(R.id.tvEventContent);
		TextView txtCategory = (TextView) rowView.findViewById(R.id.tvCategory);
		TextView txtDuration =(TextView) rowView.findViewById(R.id.tvDuration);
		TextView txtTime=(TextView) rowView.findViewById(R.id.tvEventTime);
		TextView txtLocation = (TextView) rowView.findViewById(R.id.tvLocation);
		ImageView imvEventIcon = (ImageView)rowView.findViewById(R.id.imgEventIcon);	
		RelativeLayout layoutEventIcon = (RelativeLayout)rowView.findViewById(R.id.layoutEventIcon);
		ImageView imvIsActionDone = (ImageView)rowView.findViewById(R.id.imgEventDone);
		ImageView imvIsActionNotDone = (ImageView)rowView.findViewById(R.id.imgEventNotDone);
		LinearLayout layoutLocation = (LinearLayout)rowView.findViewById(R.id.layoutLocation);		
		LinearLayout layoutGuest = (LinearLayout)rowView.findViewById(R.id.layoutGuest);
		TextView tvGuest = (TextView)rowView.findViewById(R.id.tvGuest);
		RelativeLayout layoutGuestCount = (RelativeLayout)rowView.findViewById(R.id.layoutGuestCount);
		TextView tvGuestCount = (TextView)rowView.findViewById(R.id.tvGuestCount);
		DateEvent event=eventList[position];	
		txtEventContent.setText(event.strContent);
		txtCategory.setText(getCategory(event));
		if(event.strTime != null && !event.strTime.equals("")){
			StringBuffer sbTime = new StringBuffer();
			// "00:00" is read as an all-day event and shown with the whole_day string instead of a
			// clock time.
			if(!event.strTime.equals("00:00"))
			{
				sbTime.append(event.strTime);
			}
			else
				sbTime.append(context.getString(R.string.whole_day));
			txtTime.setText(sbTime.toString());
			
			// A zero or negative duration shows a fixed symbol instead of a formatted length.
			if(event.duration>0)
				txtDuration.setText(AppUtil.formatDurationDisplay(event.duration));
			else txtDuration.setText("\ud83d\udd14");
			
			// A named icon file is loaded from the event_icon assets, and a failure leaves the
			// view's image unchanged. Otherwise the numbered asset is cut to a circle: intIcon 5
			// reads icon/event/icon5.png.
			if(!event.icon_image_url.isEmpty()){
				try
				{
					imvEventIcon.setImageBitmap(AppUtil.getBitmapFromAsset(context, "icon/event_icon/"+event.icon_image_url));
				}catch(Exception e){
				
				}
			}else
				imvEventIcon.setImageBitmap(ImageUtil.getCircleBitmap(AppUtil.getBitmapFromAsset(context,"icon/event/"+"icon"+event.intIcon+".png"), 0));
	
			//check is action done?
			ActionDateEvent action = actionList.get(event.ID+"-"+dateStr);
			 // Only a record whose action value is 1 counts as done; a missing record or any other
			 // value shows the not-done marker.
			 if(action!=null  && action.action == 1)
			 {
				 imvIsActionDone.setVisibility(View.VISIBLE);
				 imvIsActionNotDone.setVisibility(View.GONE);
			 }else
			 {
				 imvIsActionDone.setVisibility(View.GONE);
				 imvIsActionNotDone.setVisibility(View.VISIBLE);
			 }
			
			if(!event.location.isEmpty()){
				txtLocation.setText(event.location);
				layoutLocation.setVisibility(View.VISIBLE);
			}
		}else{		
			// Events without a time lose the time, icon, category and not-done marker entirely,
			// while the done marker is INVISIBLE so it still keeps its space.
			txtTime.setVisibility(View.GONE);		
			layoutEventIcon.setVisibility(View.GONE);		
			imvIsActionNotDone.setVisibility(View.GONE);
			txtCategory.setVisibility(View.GONE);			
			imvIsActionDone.setVisibility(View.INVISIBLE);
		}
		
		String strEmail = event.strEmail;
		// Removes the account's own address as a whole entry of the list, read as plain text.
		strEmail=strEmail.replaceAll("(?<![^,;])\\s*" + Pattern.quote(account.getEmail()) + "\\s*(?![^,;])", "");
		if(!strEmail.isEmpty()){
			// Commas become semicolons and doubled separators collapse: removing the own address
			// from "a@x;me@y;b@z" leaves "a@x;;b@z", which becomes "a@x;b@z" before
			// StringUtil.trim is applied with ";".
			strEmail = StringUtil.trim(strEmail.replaceAll(",", ";").replaceAll(";;", ";"), ";");
			String[] arrEmail=strEmail.split(";");
			// Everything after the first address is counted, so "a@x;b@z;c@w" shows a@x and "2+",
			// and a single address shows no count.
			int intEmailCount = arrEmail.length - 1;
			tvGuest.setText(arrEmail[0]);
			layoutGuest.setVisibility(View.VISIBLE);
			if(intEmailCount>0){
				layoutGuestCount.setVisibility(View.VISIBLE);
				tvGuestCount.setText(String.valueOf(intEmailCount)+"+");
			}
		}
			
		
		// A one-row list hides both connector lines.
		if(position==0)
			tvLineTop.setVisibility(View.GONE);
		if(position==eventList.length-1)
			tvLineBottom.setVisibility(View.GONE);
	
	
		return rowView;
	}
	/**
	 * A non-empty category_uuid is looked up directly, and an unknown one gives an empty string.
	 * Otherwise an intIcon from 0 to 29 is compared, as text, with each category_code, and the
	 * first match in the map's iteration order is returned. Anything else gives an empty string.
	 */
	private String getCategory(DateEvent event){
		
		if(event.category_uuid!=null && !event.category_uuid.isEmpty()){
			CategoryBean cateBean = categoryList.get(event.category_uuid);			
			return cateBean != null ? cateBean.name : "";
		}
		else if(event.intIcon>-1 && event.intIcon<30){
			String category_code = String.valueOf(event.intIcon);
			for(String cateId:categoryList.keySet()){
				CategoryBean bean = categoryList.get(cateId);
				if(bean.category_code.equals(category_code) )
					return bean.name;
			}
				
		}
		
		return "";
	}
	
	/**
	 * The flag starts false and nothing in this class changes it.
	 */
	public boolean isActionShow(){
		return mblnIsActionShow;
	}
}
