package com.bralevex.calendardc.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.VietDate;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Serves both as the factory of the week widget's seven day cells and as a receiver that takes
 * the chosen date (SELECTED_DATE, dd/MM/yyyy) of one widget and asks its grid to reload. The
 * grid shows the week holding the chosen date, from the first day of week of the settings. The
 * chosen date is kept with the event list's, under the same widget id.
 */
public class GridDayRemoteViewsFactory extends BroadcastReceiver
		implements RemoteViewsService.RemoteViewsFactory {

	private Context mContext;
	private int appWidgetId = -1;
	private Date selectedDate = DateUtil.today();
	private Date[] days = new Date[7];
	private boolean[] hasEvents = new boolean[7];
	private boolean viewLunarDate = false;
	private int textColor = Color.WHITE;

	/**
	 * Used when created as a receiver.
	 */
	public GridDayRemoteViewsFactory() {

	}

	public GridDayRemoteViewsFactory(Context context, Intent intent) {
		this.mContext = context;
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		ListEventRemoteViewsFactory.setSelectedDate(appWidgetId, intent.getStringExtra("SELECTED_DATE"));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		ListEventRemoteViewsFactory.setSelectedDate(widgetId, intent.getStringExtra("SELECTED_DATE"));
		AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(widgetId, R.id.gvWeek);
	}

	@Override
	public void onCreate() {
		onDataSetChanged();
	}

	@Override
	public synchronized void onDataSetChanged() {
		selectedDate = ListEventRemoteViewsFactory.getSelectedDate(appWidgetId);
		AppProperties.init(mContext);
		viewLunarDate = AppUtil.displayLunarCalendar(mContext);
		try {
			textColor = Color.parseColor(AppProperties.getValue("WidgetTextColor"));
		} catch (Exception e) {
			textColor = Color.WHITE;
		}
		try {
			if (EventManager.getEventList() == null) {
				EventManager.loadAllDateEvent(mContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Steps back from the chosen date to the first day of its week: with Monday first, a
		// Sunday goes back six days.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(selectedDate);
		int firstDayOfWeek = AppUtil.getFirstDayOfWeek(mContext);
		int back = (calendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
		Date day = DateUtil.addDay(selectedDate, -back);
		for (int i = 0; i < 7; i++) {
			days[i] = day;
			hasEvents[i] = EventManager.getDateEvent(mContext, day).length > 0;
			day = DateUtil.addDay(day, 1);
		}
	}

	@Override
	public void onDestroy() {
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
		rv.setViewVisibility(R.id.imvCurrentDay, day.equals(selectedDate) ? View.VISIBLE : View.INVISIBLE);

		// Filled into the grid's template, a DATE_CHANGE_WIDGET_UPDATE to WeekWidgetProvider.
		Intent fillInIntent = new Intent();
		fillInIntent.putExtra(WeekWidgetProvider.WIDGET_DATE_DATA, StringUtil.format(day, "dd/MM/yyyy"));
		rv.setOnClickFillInIntent(R.id.layoutDateCell, fillInIntent);
		return rv;
	}

	@Override
	public RemoteViews getLoadingView() {
		return new RemoteViews(mContext.getPackageName(), R.layout.loading_widget_item);
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
