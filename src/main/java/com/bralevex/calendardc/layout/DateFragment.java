/*
 * Shows a grid of selectable date items plus a "choose all" checkbox, using the list handed in
 * through setArguments under the key "list". Selection lives in the items themselves: a tap on a
 * row flips that item's blnCheck, and chkAll_touch overwrites every item's flag, after which the
 * grid is redrawn from the flags. setArguments must run before onCreateView, and onAttach must
 * supply the Context the adapter uses for inflating and colors.
 */
package com.bralevex.calendardc.layout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.DateItemBean;
import com.bralevex.calendardc.util.Util;

import java.util.ArrayList;

public class DateFragment extends Fragment {
	private Context context;
	private ArrayList<DateItemBean> list;
	private GridView lvList = null;
	private CheckBox chkAll = null;

	public void setArguments(Bundle b) {
		super.setArguments(b);
		// Unchecked cast; the Bundle must hold an ArrayList of DateItemBean under "list", because
		// onCreateView reads the list without a null check.
		list = (ArrayList<DateItemBean>) b.getSerializable("list");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v;
		v = inflater.inflate(R.layout.dates, container, false);
		lvList = (GridView) v.findViewById(R.id.lvList);
		chkAll = (CheckBox) v.findViewById(R.id.chkAll);
		
		// Set "choose all" checkbox
		int intCountCheck = 0;
		// Counts checked items so the "choose all" box starts checked only when every item of a
		// full set is selected.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).blnCheck)
				intCountCheck += 1;
		}
		// The first item's strType picks the full count: "0" needs 7, "1" needs 31, "2" needs 12;
		// other types leave the box unchecked. E.g. type "2" with 12 checked items starts it
		// checked. An empty list throws here.
		String strType = list.get(0).strType;
		if (strType.equals("0")) {
			if (intCountCheck == 7)
				chkAll.setChecked(true);
		} else if (strType.equals("1")) {
			if (intCountCheck == 31)
				chkAll.setChecked(true);
		} else if (strType.equals("2")) {
			if (intCountCheck == 12)
				chkAll.setChecked(true);
		}

		lvList.setAdapter(new MyCustomAdapter(context,
				R.layout.checkbox_list_item, list));

		chkAll.setText(R.string.txtChooseAll);
		// Returning false lets the CheckBox still toggle itself after chkAll_touch has read its
		// old state.
		chkAll.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				chkAll_touch(v, event);
				return false;
			}
		});
		
		return v;
	}

	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	private class MyCustomAdapter extends ArrayAdapter<DateItemBean> {
		private ArrayList<DateItemBean> list;
		private Context context;

		public MyCustomAdapter(Context context, int textViewResourceId,
				ArrayList<DateItemBean> list) {
			super(context, textViewResourceId, list);
			this.list = list;
			this.context = context;
		}

		/**
		 * Each call inflates a new row and stores the item in the TextView's tag, so the touch
		 * handler finds the item from the view it receives rather than from position.
		 */
		public View getView(int position, View paramView,
				final ViewGroup parent) {
			View rowView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.checkbox_list_item, null);

			final TextView rc = (TextView) rowView.findViewById(R.id.tvName);

			DateItemBean item = list.get(position);
			rc.setText(item.strName);
			rc.setTag(item);
			setItemState(rc, item);
			
			rc.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Consuming ACTION_DOWN keeps the gesture coming to this view; the toggle
					// happens only on ACTION_UP.
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						return true;
					if (event.getAction() != MotionEvent.ACTION_UP)
						return false;
					TextView rc = (TextView)v;
					DateItemBean currentItem = (DateItemBean) rc.getTag();
					// Unchecking any item clears "choose all", but checking the last unchecked
					// item does not set it.
					currentItem.blnCheck = !currentItem.blnCheck;
					if (!currentItem.blnCheck) {
						chkAll.setChecked(false);
					}
					setItemState(rc, currentItem);
					return false;
				}
			});

			return rowView;
		}

		private void setItemState(TextView tv, DateItemBean item) {
			// chosen
			if (item.blnCheck) {
				tv.setBackgroundResource(R.drawable.item_time_check);
				tv.setTextColor(Util.getPredefinedColor(context,
						R.color.item_time_check));

			} else { // not chosen
				tv.setBackgroundResource(R.drawable.item_time_uncheck);
				tv.setTextColor(Util.getPredefinedColor(context,
						R.color.item_time_uncheck));
			}
		}
	}
	
	/**
	 * The touch listener runs before the CheckBox toggles, so isChecked still holds the old state:
	 * if it was checked, all items become unchecked, otherwise all become checked. invalidateViews
	 * makes getView rebuild each row from the new flags.
	 */
	private void chkAll_touch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).blnCheck = !chkAll.isChecked();
			}

			lvList.invalidateViews();
		}
	}
}
