package com.bralevex.calendardc.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.VietDate;
import com.bralevex.calendardc.util.DateUtil;

import java.util.Calendar;

/**
 * Header of one day column of FixedTableLayout: solar day and month, and lunar day. Today's day
 * number is marked, Saturday and Sunday take their colours. The size comes from the layout
 * params the table sets.
 */
public class HeaderColEventTable extends RelativeLayout {
	public VietDate eventDate;
	private TextView tvSolarDate;
	private TextView tvSolarMonth;
	private TextView tvLunarDate;

	public HeaderColEventTable(Context context, VietDate eventDate, int width, int height) {
		super(context);
		this.eventDate = eventDate;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.header_col_event_table, this);
		tvSolarDate = (TextView) findViewById(R.id.tvSolarDate);
		tvSolarMonth = (TextView) findViewById(R.id.tvSolarMonth);
		tvLunarDate = (TextView) findViewById(R.id.tvLunarDate);
		refresh();
	}

	/**
	 * Shows the column's date again; run when the day may have changed, so the today mark moves.
	 */
	public void refresh() {
		tvSolarDate.setText(String.valueOf(eventDate.getDate(VietDate.SOLAR)));
		tvSolarMonth.setText(String.valueOf(eventDate.getMonth(VietDate.SOLAR)));
		tvLunarDate.setText(String.valueOf(eventDate.getDate(VietDate.LUNAR)));

		int colorId = R.color.black;
		if (eventDate.getSolarDate().equals(DateUtil.today())) {
			colorId = R.color.color_current_date;
		} else if (eventDate.getDayOfWeek(VietDate.SOLAR) == Calendar.SUNDAY) {
			colorId = R.color.color_sun_date;
		} else if (eventDate.getDayOfWeek(VietDate.SOLAR) == Calendar.SATURDAY) {
			colorId = R.color.color_sat_date;
		}
		tvSolarDate.setTextColor(ContextCompat.getColor(getContext(), colorId));
	}
}
