/*
 * Binds each array element to a grid cell, inflating the cell layout only when no recycled view is
 * passed in.
 */
package com.bralevex.calendardc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.CategoryCellBean;

/**
 * Cells of the Advance grid: each shows its bean's icon above its name. Items are read by
 * position from the activity's own array.
 */
public class CategoryCell extends BaseAdapter {
	private Activity activity;
	private CategoryCellBean[] data;

	public CategoryCell(Activity activity, CategoryCellBean[] data) {
		this.activity = activity;
		// Keeps the array itself, not a copy; getCount reads its length, so it must not be null.
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so an id names one item only while the array order stays.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cellView = convertView;
		if (cellView == null) {
			cellView = activity.getLayoutInflater().inflate(R.layout.category_cell_layout, parent, false);
		}
		ImageView imgIcon = (ImageView) cellView.findViewById(R.id.imgIcon);
		TextView tvName = (TextView) cellView.findViewById(R.id.tvName);

		// A recycled cell still shows an earlier item, so both fields are set on every call.
		imgIcon.setImageResource(data[position].getIconId());
		tvName.setText(data[position].getName());
		return cellView;
	}
}
