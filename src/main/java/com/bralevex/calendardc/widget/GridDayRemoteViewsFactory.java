package com.bralevex.calendardc.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.VietDate;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The event list factory and receiver of the week widget, with the seven day cells of its grid
 * in place of the events: the grid shows the week holding the chosen date, from the first day of
 * week of the settings.
 */
public class GridDayRemoteViewsFactory extends ListEventRemoteViewsFactory {

	private Date[] days = new Date[7];
	private boolean[] hasEvents = new boolean[7];
	private boolean viewLunarDate = false;

	/**
	 * Used when created as a receiver.
	 */
	public GridDayRemoteViewsFactory() {

	}

	public GridDayRemoteViewsFactory(Context context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected int getListId(Intent intent) {
		return R.id.gvWeek;
	}

	@Override
	public synchronized void onDataSetChanged() {
		readSettings();
		viewLunarDate = AppUtil.displayLunarCalendar(mContext);
		try {
			if (EventManager.getEventList() == null) {
				EventManager.loadAllDateEvent(mContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Date day = DateUtil.getFirstDateOfWeek(date, AppUtil.getFirstDayOfWeek(mContext));
		for (int i = 0; i < 7; i++) {
			days[i] = day;
			hasEvents[i] = EventManager.getDateEvent(mContext, day).length > 0;
			day = DateUtil.addDay(day, 1);
		}
	}

	@Override
	public int getCount() {
		return days.length;
	}

	@Override
	public synchronized RemoteViews getViewAt(int position) {
		RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.dayofweek_widget_cell);
		Date day = days[position];
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(day);
		Locale locale = mContext.getResources().getConfiguration().locale;

		int color = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
				? mContext.getColor(R.color.color_sun_date) : textColor;
		rv.setTextViewText(R.id.tvDay, StringUtil.format(day, "EEE", locale));
		rv.setTextViewText(R.id.txtSolar, String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
		rv.setTextColor(R.id.tvDay, color);
		rv.setTextColor(R.id.txtSolar, color);

		// The lunar day; its first day also shows the lunar month, as in the month grids.
		if (viewLunarDate) {
			VietDate vd = new VietDate(day);
			int lunarDay = vd.getLunarDate().iDate;
			rv.setTextViewText(R.id.txtLunar, lunarDay == 1
					? lunarDay + "/" + vd.getLunarDate().iMonth : String.valueOf(lunarDay));
			rv.setTextColor(R.id.txtLunar, textColor);
			rv.setViewVisibility(R.id.txtLunar, View.VISIBLE);
		} else {
			rv.setViewVisibility(R.id.txtLunar, View.GONE);
		}
		rv.setViewVisibility(R.id.imgEvent, hasEvents[position] ? View.VISIBLE : View.INVISIBLE);
		rv.setViewVisibility(R.id.imvCurrentDay, day.equals(date) ? View.VISIBLE : View.INVISIBLE);

		// Filled into the grid's template, a DATE_CHANGE_WIDGET_UPDATE to WeekWidgetProvider.
		Intent fillInIntent = new Intent();
		fillInIntent.putExtra(WeekWidgetProvider.WIDGET_DATE_DATA, StringUtil.format(day, "dd/MM/yyyy"));
		rv.setOnClickFillInIntent(R.id.layoutDateCell, fillInIntent);
		return rv;
	}
}
