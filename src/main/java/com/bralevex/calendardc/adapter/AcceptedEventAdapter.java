/*
 * Renders each ContactRowBean as a list row. Every call inflates a new row layout and fills it in
 * three places: the person's name, the mobile and email joined onto separate lines, and the
 * birthday text shown in the time view. getView reads items by position from the same list
 * instance that was passed to the constructor.
 */
package com.bralevex.calendardc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.ContactRowBean;

import java.util.ArrayList;

public class AcceptedEventAdapter  extends ArrayAdapter<ContactRowBean> {
	private final Context context;
	private final ArrayList<ContactRowBean> list;
	private boolean mblnIsActionShow = false;
	
	
	public AcceptedEventAdapter(Context context,
			ArrayList<ContactRowBean> list) {
		super(context, R.layout.reponse_event_row, list);
		this.context = context;
		this.list = list;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.reponse_event_row, parent, false);
		TextView tvItem = (TextView) rowView.findViewById(R.id.tvPersonName);
		TextView tvContacrInfo = (TextView) rowView.findViewById(R.id.tvPersonInfor);	
		TextView tvTime = (TextView) rowView.findViewById(R.id.tvTime);
		ContactRowBean bean = list.get(position);
		
		tvItem.setText(bean.getPerson().getName());
		StringBuffer strBufInfo = new StringBuffer();
		// Mobile is added only when it is non-null and non-empty. Email gets a newline in front
		// only if text is already there, so a contact with only an email has no leading blank
		// line.
		if(bean.getPerson().getMobile()!=null && !bean.getPerson().getMobile().equals(""))
			strBufInfo.append(bean.getPerson().getMobile());
		if(bean.getPerson().getEmail()!=null && !bean.getPerson().getEmail().equals("")){
			if(strBufInfo.length()>0)
				strBufInfo.append("\n");
			strBufInfo.append(bean.getPerson().getEmail());
		}		
		tvContacrInfo.setText(strBufInfo.toString());

		// The birthday string goes to the time view without the empty check used for mobile and
		// email.
		tvTime.setText(bean.getPerson().getBirthday());
		return rowView;
	}

	/**
	 * Returns mblnIsActionShow, which is initialised to false.
	 */
	public boolean isActionShow(){
		return mblnIsActionShow;
	}
}
