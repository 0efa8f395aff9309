/*
 * Each getView call inflates the layout chosen at construction and returns it as is, without
 * binding any DateEvent field; the stored activity only supplies the inflater.
 */
package com.bralevex.calendardc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bralevex.calendardc.bean.DateEvent;

import java.util.ArrayList;

public class EventRowAdapter extends ArrayAdapter<DateEvent> {

	private Activity context;
	private int layoutId;
	private ArrayList<DateEvent> eventList;
	
	
	public EventRowAdapter(Activity context,int layoutId,ArrayList<DateEvent> eventList) {
		super(context,layoutId,eventList);
		this.context=context;
		this.layoutId=layoutId;
		this.eventList=eventList;
	}
	
	@Override
	public View getView(int poistion, View rowView, ViewGroup parent) {
		// Get LayoutInflater object.
        LayoutInflater inflater = context.getLayoutInflater();
 
        // Inflate the row layout.
        rowView = inflater.inflate(layoutId, null);
        
        return rowView;
	}
}
