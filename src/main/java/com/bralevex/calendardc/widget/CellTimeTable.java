/*
 * Shows a time label inside a cell, with the label's top margin set in proportion to the given
 * minute of the cell's height.
 */
package com.bralevex.calendardc.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevex.calendardc.R;

public class CellTimeTable extends RelativeLayout {
	 private Context context;
	private TextView tvTime=null;
	private RelativeLayout layoutMain=null;
	private LinearLayout layoutTime=null;
	
	
	public CellTimeTable(Context context,String strTime,int minute) {
		super(context);
		try { 
			 this.context=context;
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View v = inflater.inflate(R.layout.cell_time,this);
	        tvTime=(TextView)v.findViewById(R.id.tvTime);
	        layoutMain=(RelativeLayout)v.findViewById(R.id.layoutCelDateEvent);
	        layoutTime=(LinearLayout)v.findViewById(R.id.layoutTime);
			displayTime(minute);
			tvTime.setText(strTime);
			
	       
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void displayTime(int minute ) {
		RelativeLayout.LayoutParams params ;
		
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT );
		int iLeft=0;
		// The product is computed in double and truncated; for minute 15 in a cell 80 high,
		// 15*80*1.0/60 gives 20.
		int iTop=(int) (minute*layoutMain.getLayoutParams().height*1.0/60);
		params.leftMargin=iLeft;
		params.topMargin=iTop;
		layoutTime.setLayoutParams(params);
		layoutTime.setVisibility(View.VISIBLE);
	}
}
