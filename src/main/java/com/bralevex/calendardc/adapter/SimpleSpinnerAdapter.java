/*
 * Adapts a list of strings for a Spinner. The closed view uses the given layout. The dropdown rows
 * always use spinner_dropdown_item_center and highlight whichever row matches the Spinner's
 * current selection. Because the selection is read live from the Spinner passed in, that Spinner
 * should be the one showing this adapter.
 */
package com.bralevex.calendardc.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.CheckboxListItem;

import java.util.ArrayList;
import java.util.List;

public class SimpleSpinnerAdapter extends BaseAdapter {
	private ArrayList<CheckboxListItem> values = new ArrayList<>();
	private Context context;
	private LayoutInflater inflter;
	/**
	 * The source of the selected position for both getDropDownView and getSelectedItem.
	 */
	private Spinner spinner;
	private int layoutId;
	
	public SimpleSpinnerAdapter(Context applicationContext, 
			int layoutId, List<String> items, Spinner spinner) {
		this.context = applicationContext;
		this.layoutId = layoutId;
		this.spinner = spinner;
		for (int i = 0; i < items.size(); i++) {
			CheckboxListItem item = new CheckboxListItem();
			item.setDescription(items.get(i));
			values.add(item);
		}		
		inflter = (LayoutInflater.from(applicationContext));
	}
	
	public SimpleSpinnerAdapter(Context applicationContext, List<String> items, Spinner spinner) {
		// Defaults the closed-spinner layout to spinner_item_center.
		this(applicationContext, R.layout.spinner_item_center, items, spinner);
	}
	
	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		View rowView = inflter.inflate(layoutId, null);
		TextView names = (TextView) rowView.findViewById(R.id.tvText);
		names.setText(values.get(i).getDescription());
		return rowView;
	}
	
	@Override
	public View getDropDownView(int i,View view,ViewGroup viewgroup) {
		// The dropdown layout is fixed and does not follow layoutId.
		View rowView = inflter.inflate(R.layout.spinner_dropdown_item_center, null);
		TextView names = (TextView) rowView.findViewById(R.id.tvText);
		names.setText(values.get(i).getDescription());
		// When nothing is selected, getSelectedItemPosition returns -1, so no row is highlighted.
		if (i == spinner.getSelectedItemPosition()) {
			names.setBackgroundResource(R.drawable.selected_menu_item_background2);
			names.setTypeface(names.getTypeface(), Typeface.BOLD);
			names.setTextColor(ContextCompat.getColor(context, R.color.color_sat_date));
		}
		return rowView;
	}

	public String getSelectedItem() {
		// Throws if the Spinner has no selection, because -1 is not a valid index into values.
		return values.get(spinner.getSelectedItemPosition()).getDescription();
	}
}
