/*
 * Shows a list of strings and highlights one position with a background, bold text and a colour.
 * The position is fixed when the adapter is built. Each string is wrapped in a CheckboxListItem
 * and only its description is used. getSelectedItem returns the text at the highlighted position.
 */
package com.bralevex.calendardc.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.CheckboxListItem;

import java.util.ArrayList;
import java.util.List;

public class SimpleListItemAdapter extends BaseAdapter {
	private ArrayList<CheckboxListItem> values = new ArrayList<>();
	private Context context;
	private LayoutInflater inflter;
	/**
	 * Fixed to spinner_item_center; nothing in this class changes it.
	 */
	private int layoutId = R.layout.spinner_item_center;
	/**
	 * An index into values. If it lies outside the list, no row is highlighted and getSelectedItem
	 * throws.
	 */
	private int selectedPosition;

	public SimpleListItemAdapter(Context applicationContext, List<String> items, int selectedPosition) {
		this.context = applicationContext;
		this.selectedPosition = selectedPosition;
		// Both constructors build the same wrapped list; only the input type differs.
		for (int i = 0; i < items.size(); i++) {
			CheckboxListItem item = new CheckboxListItem();
			item.setDescription(items.get(i));
			values.add(item);
		}
		inflter = (LayoutInflater.from(applicationContext));
	}

	public SimpleListItemAdapter(Context applicationContext, String[] items, int selectedPosition) {
		this.context = applicationContext;
		this.selectedPosition = selectedPosition;
		for (int i = 0; i < items.length; i++) {
			CheckboxListItem item = new CheckboxListItem();
			item.setDescription(items[i]);
			values.add(item);
		}
		inflter = (LayoutInflater.from(applicationContext));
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
		// A new row is inflated every time, so the highlight styling applied below never carries
		// over into another position's row.
		View rowView = inflter.inflate(layoutId, null);
		TextView names = (TextView) rowView.findViewById(R.id.tvText);
		names.setText(values.get(i).getDescription());
		if (i == selectedPosition) {
			names.setBackgroundResource(R.drawable.selected_menu_item_background2);
			names.setTypeface(names.getTypeface(), Typeface.BOLD);
			names.setTextColor(ContextCompat.getColor(context, R.color.color_sat_date));
		}
		return rowView;
	}

	public String getSelectedItem() {
		return values.get(selectedPosition).getDescription();
	}
}
