/*
 * Renders each ParamItem as a row with a title, an optional value and an optional checkbox,
 * building a fresh row on every getView call. A checkbox click flips the item's checked flag. For
 * the "event" and "viewlunar" keys it also saves a "1"/"0" setting through AppProperties (open,
 * setValue, then commit) and updates the matching static flag in AppMain or AppParam. The
 * "background_image" row instead uses its value view as an image preview at a fixed size.
 */
package com.bralevex.calendardc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevex.calendardc.ActivityManager;
import com.bralevex.calendardc.MainActivity;
import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.ParamItem;
import com.bralevex.calendardc.util.AppMain;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;

import java.util.ArrayList;

public class ParamListAdapter extends ArrayAdapter<ParamItem>  {
	private final Context context;
	private final ArrayList<ParamItem> paramList;

	public ParamListAdapter(Context context, ArrayList<ParamItem> paramList) {
		// Rows are drawn from param_item in getView. The list is the caller's own object, so the
		// click handler's setChecked calls change the caller's items directly.
		super(context, R.layout.event_row_item, paramList);
		this.context = context;
		this.paramList = paramList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.param_item, parent, false);
		TextView tvTitle = (TextView)rowView.findViewById(R.id.tvTitle);
		TextView tvValue = (TextView)rowView.findViewById(R.id.tvValue);
		CheckBox chkAction = (CheckBox)rowView.findViewById(R.id.chkAction);
		ParamItem item = paramList.get(position);
		tvTitle.setText(item.getTitle());
		// An empty value hides the value view rather than leaving a blank line under the title.
		if (item.getValue().isEmpty()) {
			tvValue.setVisibility(View.GONE);
		} else {
			tvValue.setText(item.getValue());
		}
		if (!item.isHasCheckBox()) {
			chkAction.setVisibility(View.GONE);
		}
		// The checkbox's state always comes from the model. Its id is set to the row position so
		// the shared click handler can find the item again.
		chkAction.setChecked(item.isChecked());			
		chkAction.setId(position);  
		chkAction.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
                CheckBox c = (CheckBox) v;  
                int id = c.getId();
                ParamItem item = paramList.get(id);    
                // The new state is taken from the item's flag, not from the checkbox, and both are
                // set to the flipped value so they stay in step.
                if (item.isChecked()) { 
                	c.setChecked(false);
                	item.setChecked(false);
                } else {
                	c.setChecked(true);
                	item.setChecked(true);
                }
                
               if (item.getKey().equals("event")) {
            	   // AppProperties must be opened before setValue and committed afterwards for the
            	   // change to be saved.
            	   AppProperties.open();
            	   if (item.isChecked()) {
            		   AppProperties.setValue("EventOnCaledar", "1");  
            		   AppMain.EVENT_ON_CALENDAR = true;         		           		   
            	   } else {
            		   AppProperties.setValue("EventOnCaledar", "0");  
            		   AppMain.EVENT_ON_CALENDAR = false;
            	   }
            	   AppProperties.commit();
               } else if (item.getKey().equals("viewlunar")) {
            	   AppProperties.open();
            	   // This branch ignores the item's checked flag. It saves the opposite of the
            	   // in-memory AppParam flag and then flips that flag, so the stored and in-memory
            	   // values match. The first entry from ActivityManager is then refreshed as a
            	   // MainActivity.
            	   if (AppParam.viewWithLunarDate) {
            		   AppProperties.setValue("ViewWithLunarDate", "0");             		   
            	   } else {
            		   AppProperties.setValue("ViewWithLunarDate", "1");             		   
            	   }
            	   AppProperties.commit();
            	   AppParam.viewWithLunarDate = !AppParam.viewWithLunarDate;
            	   ((MainActivity)ActivityManager.get(0)).refresh();
               }
            }  
        });  
		
		if (item.getKey().equals("background_image")) {
			// A stored path containing "/" is loaded through AppUtil.getDBBackgroundImage. If that
			// throws, the error is logged and a null drawable clears the background. Any other
			// value is a file name under images/background/ in the assets, and an empty value
			// falls back to R.drawable.bg.
			String bgFile = AppProperties.getValue("BackgroundImage");
			if (!bgFile.isEmpty()) {
				
				BitmapDrawable bitmapDrawable = null;
				if (bgFile.contains("/")) {
					try {
						bitmapDrawable = AppUtil.getDBBackgroundImage(context);
					} catch (Exception e) {
						Log.i("load image", e.toString());
					}
				}
				else {
					Bitmap backgroundImage = AppUtil.getBitmapFromAsset(context, "images/background/" + bgFile);					
					bitmapDrawable = new BitmapDrawable(context.getResources(), backgroundImage);
				}
				tvValue.setBackground(bitmapDrawable);
			} else {
				tvValue.setBackgroundResource(R.drawable.bg);
			}
			// The WRAP_CONTENT and MATCH_PARENT values are overwritten just below by a fixed size
			// of 300 by 500 pixels, with the view centred horizontally.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.weight = 1;
			lp.gravity = Gravity.CENTER_HORIZONTAL;			
			lp.height = 500;
			lp.width = 300;
			tvValue.setLayoutParams(lp);
		}		
		return rowView;
	}
}
