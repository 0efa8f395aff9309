/*
 * Shows an array of strings as a column of fixed-height rows from week_list_column. Each row's
 * text gets a top padding that grows with its position.
 */
package com.bralevex.calendardc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bralevex.calendardc.R;

public class WeekListColumnAdapter extends ArrayAdapter<String> {
	private Context context;
	private LayoutInflater mInflater;
	private String[] objects;
	private int height;
	
	public WeekListColumnAdapter(final Context context, final String[] objects, int height){
        super(context, R.layout.week_list_column, objects);
        
        mInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        
        this.context = context;
        this.objects = objects;
        this.height = height;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        final View your_custom_view = mInflater.inflate(
        		R.layout.week_list_column, null);
 
        TextView text = (TextView) your_custom_view.findViewById(R.id.txtWeek);
        // The top padding is position minus 11 pixels. Position 11 gets 0, position 20 gets 9, and
        // position 0 gets -11.
        text.setPadding(0, position - 11, 0, 0);
        text.setText(objects[position]);
        // Every row uses the same height in pixels, passed to the constructor.
        text.setHeight(height);
        return your_custom_view;
    }

}
