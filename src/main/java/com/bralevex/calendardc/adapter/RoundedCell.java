/*
 * Shows each string of an array as HTML-formatted text inside a rounded item layout, inflating a
 * new row for every position.
 */
package com.bralevex.calendardc.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bralevex.calendardc.R;

public class RoundedCell extends ArrayAdapter<String> {
	private String[] paramList;
    private Context context;
 
    public RoundedCell(Context context, String[] paramList) {
        super(context, R.layout.event_row_item, paramList);
        this.context = context;
        this.paramList = paramList;
    }
 
    @Override
    public View getView (int position, View convertView, ViewGroup parent){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.rounded_item_layout, parent, false);
		
		TextView tvContent = (TextView) rowView.findViewById(R.id.tvContent);
		// Html.fromHtml turns markup such as bold tags into styled spans. The SPANNABLE buffer
		// type keeps those spans in the TextView.
		tvContent.setText(Html.fromHtml(paramList[position]), TextView.BufferType.SPANNABLE);
		
		return rowView;
    }
}
