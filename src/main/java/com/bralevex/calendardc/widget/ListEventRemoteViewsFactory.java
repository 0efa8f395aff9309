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
import com.bralevex.calendardc.bean.ActionDateEvent;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.db.ActionDateEventDao;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Serves both as the event list factory of the single-date and week widgets and as a receiver
 * that takes the date to list (SELECTED_DATE, dd/MM/yyyy) for one widget and asks it to reload.
 * The dates are static, keyed by widget id, so the factory sees what any receiver instance set;
 * the week widget's day grid (GridDayRemoteViewsFactory, a subclass) shares them.
 */
public class ListEventRemoteViewsFactory extends BroadcastReceiver
		implements RemoteViewsService.RemoteViewsFactory {

	private static HashMap<Integer, Date> selectedDates = new HashMap<Integer, Date>();

	protected Context mContext;
	protected int appWidgetId = -1;
	protected Date date = DateUtil.today();
	private ArrayList<DateEvent> events = new ArrayList<DateEvent>();
	private ArrayList<Boolean> doneEvents = new ArrayList<Boolean>();
	protected int textColor = Color.WHITE;

	/**
	 * Used when created as a receiver.
	 */
	public ListEventRemoteViewsFactory() {

	}

	public ListEventRemoteViewsFactory(Context context, Intent intent) {
		this.mContext = context;
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		setSelectedDate(appWidgetId, intent.getStringExtra("SELECTED_DATE"));
	}

	/**
	 * An empty or missing date keeps the one set before; a widget never given one lists today.
	 */
	static void setSelectedDate(int widgetId, String selectedDate) {
		if (selectedDate != null && !selectedDate.isEmpty()) {
			selectedDates.put(widgetId, DateUtil.toDate(selectedDate, "dd/MM/yyyy"));
		}
	}

	static Date getSelectedDate(int widgetId) {
		return selectedDates.containsKey(widgetId) ? selectedDates.get(widgetId) : DateUtil.today();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		setSelectedDate(widgetId, intent.getStringExtra("SELECTED_DATE"));
		AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(widgetId, getListId(intent));
	}

	/**
	 * The week widget lists into lvWeekEvent, the single-date widget into lvEvent.
	 */
	protected int getListId(Intent intent) {
		return WidgetUtils.WEEK_WIDGET.equals(intent.getStringExtra("WIDGET_TYPE"))
				? R.id.lvWeekEvent : R.id.lvEvent;
	}

	/**
	 * Takes the widget's date and the text colour of the settings (white when empty or
	 * unparsable).
	 */
	protected void readSettings() {
		date = getSelectedDate(appWidgetId);
		AppProperties.init(mContext);
		try {
			textColor = Color.parseColor(AppProperties.getValue("WidgetTextColor"));
		} catch (Exception e) {
			textColor = Color.WHITE;
		}
	}

	@Override
	public void onCreate() {
		onDataSetChanged();
	}

	/**
	 * Reads the events of the date, and drops those marked done for that date unless
	 * show_widget_done_event is on ("1" or unset).
	 */
	@Override
	public synchronized void onDataSetChanged() {
		events.clear();
		doneEvents.clear();
		readSettings();
		boolean showDone = !AppProperties.getValue("show_widget_done_event").equals("0");
		try {
			if (EventManager.getEventList() == null) {
				EventManager.loadAllDateEvent(mContext);
			}
			DateEvent[] dateEvents = EventManager.getDateEvent(mContext, date);
			// Done marks are keyed "event id-yyyyMMdd".
			HashMap<String, ActionDateEvent> actions = new ActionDateEventDao(mContext).getListByDate(date);
			String strDate = StringUtil.format(date, "yyyyMMdd");
			for (DateEvent event : dateEvents) {
				ActionDateEvent action = actions.get(event.ID + "-" + strDate);
				boolean done = action != null && action.action == ActionDateEvent.DONE;
				if (done && !showDone) continue;
				events.add(event);
				doneEvents.add(done);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		events.clear();
	}

	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public synchronized RemoteViews getViewAt(int position) {
		RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.event_widget_item);
		if (position >= events.size()) return rv;
		DateEvent event = events.get(position);
		// "00:00" is an event without a time, shown as all day.
		rv.setTextViewText(R.id.tvEventTime, "00:00".equals(event.strTime)
				? mContext.getString(R.string.whole_day) : event.strTime);
		rv.setTextViewText(R.id.tvEventContent, event.strContent);
		rv.setTextColor(R.id.tvEventTime, textColor);
		rv.setTextColor(R.id.tvEventContent, textColor);
		rv.setViewVisibility(R.id.imgEventDone, doneEvents.get(position) ? View.VISIBLE : View.GONE);

		// Filled into the list's template: EventViewActivity opens the event of this id and date.
		Intent fillInIntent = new Intent();
		fillInIntent.putExtra(DCWidgetProvider.WIDGET_EVENT_DATA, event.ID);
		fillInIntent.putExtra("DateEvent", date);
		rv.setOnClickFillInIntent(R.id.item_layout, fillInIntent);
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
