/*
 * Shows ParamItem entries as two-line rows, with the title above a gray value, inflating a new row
 * on each getView call. A tap on a row is handed to the OnItemClickListener of the ListView given
 * at construction, together with the row's position and id.
 */
package com.bralevex.calendardc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.ParamItem;

import java.util.List;

public class GroupContactAdapter extends ArrayAdapter<ParamItem> {

	private LayoutInflater mInflater;
	private ListView mOwningListView;

	private Context context;
	private List<ParamItem> objects;

	public GroupContactAdapter(Context context, List<ParamItem> objects, ListView owningListView) {
		super(context, android.R.layout.simple_list_item_2, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mOwningListView = owningListView;

		this.context = context;
		this.objects = objects;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = mInflater.inflate(R.layout.simple_list_item_2, null);

		TextView tv1 = (TextView) row.findViewById(R.id.text1);
		TextView tv2 = (TextView) row.findViewById(R.id.text2);

		ParamItem item = objects.get(position);

		tv1.setText(item.getTitle());
		tv2.setText(item.getValue());
		tv2.setTextColor(Color.GRAY);

		// A row with its own click listener takes the tap itself, so the tap is passed on by hand
		// to keep the list's item listener working; that listener must be set before any row is
		// tapped.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AdapterView.OnItemClickListener listener = mOwningListView.getOnItemClickListener();
				listener.onItemClick(mOwningListView, view, position, getItemId(position));
			}
		});

		return row;
	}
}
