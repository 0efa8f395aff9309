/*
 * Shows one grid cell for each day's event list and displays only the first event's content. An
 * empty list leaves the text as the layout defines it. Each call inflates a new view through the
 * context cast to Activity, so the context must be an Activity.
 */
package com.bralevex.calendardc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.DateEvent;

import java.util.ArrayList;

public class EventCellGridAdapter  extends ArrayAdapter<ArrayList<DateEvent>> {
	Context context;
	public ArrayList<ArrayList<DateEvent>> arrObjEvent;
	private int layoutId = R.layout.cell_date_event;
	public EventCellGridAdapter(Context context,
			ArrayList<ArrayList<DateEvent>> arrObjEvent) {
		super(context, R.layout.cell_date_event, arrObjEvent);
		
		
		this.context = context;
		this.arrObjEvent = arrObjEvent;
	}
	public View getView(int position, View convertView, ViewGroup parent){
		View rowView = ((Activity)context).getLayoutInflater().inflate(layoutId, parent, false);
		TextView tvEvent = (TextView) rowView.findViewById(R.id.tvEvent);
		ArrayList<DateEvent> objEvent = arrObjEvent.get(position);
		
		if(objEvent.size()>0){
			tvEvent.setText(objEvent.get(0).strContent);
		}
		return rowView;
	}
}
