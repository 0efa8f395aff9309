/*
 * Supplies a home-screen month widget's grid as a RemoteViews collection of 49 items: seven
 * weekday headers followed by 42 day cells covering six weeks. The same class also runs as a
 * broadcast receiver, which stores the chosen month and the event-row count in static fields and
 * then asks AppWidgetManager to refresh the grid. That refresh makes onDataSetChanged rebuild
 * dateCells from the static month before getViewAt renders each position. Header titles and column
 * order come from initParams, which needs appLocale already set. Each day cell shows the solar
 * date, an optional lunar date, a holiday row and the day's events.
 */
package com.bralevex.calendardc.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bralevex.calendardc.HisDateEvent;
import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.DateCellBean;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.bean.Lang;
import com.bralevex.calendardc.bean.TypeEvent;
import com.bralevex.calendardc.bean.VietDate;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.business.LangManager;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FullMonthRemoteViewsFactory extends BroadcastReceiver
		implements RemoteViewsService.RemoteViewsFactory {

	private Context mContext;
	private Calendar calendar = Calendar.getInstance();
	private int appWidgetId = -1;

	/**
	 * Static so that the receiver instance, which writes it in onReceive, and the factory
	 * instance, which reads it in onDataSetChanged and initDayOfWeekTitle, see the same month.
	 */
	private static Date month = DateUtil.today();
	/**
	 * Weekday titles indexed by grid column, so index 0 is Sunday or Monday depending on
	 * firstDayOfWeek.
	 */
	private static String[] DAY_OF_WEEK = new String[7];
	private static String DATE_FORMAT = "ddMMyyyy";
	/**
	 * Number of event text rows each day cell shows. It is raised to 3 when a smaller value
	 * arrives by intent, and it indexes the ten tvEvent views, so it must not exceed 10.
	 */
	private static int numberHeightCell = 3;

	private static int firstDayOfWeek = Calendar.SUNDAY;
	private static int SUN_COLOR = Color.parseColor("#FF6347");

	/**
	 * Six weeks of seven days; positions outside the selected month stay null.
	 */
	private DateCellBean[] dateCells = new DateCellBean[42];

	/**
	 * Today in ddMMyyyy, compared as a string against each cell's date to mark the current day.
	 */
	private String currentDate = "";
	private static Locale appLocale = null;
	private SharedPreferences settings = null;
	private boolean viewLunarDate = false;
	private Typeface tfArialNarrow = null;
	private boolean paramInitiated = false;

	/**
	 * No-argument form used when the class is instantiated as a broadcast receiver; mContext stays
	 * null, so onCreate skips initParams.
	 */
	public FullMonthRemoteViewsFactory() {

	}

	public FullMonthRemoteViewsFactory(Context context, Intent intent) {
		this.mContext = context;
		// Falls back to -1 when the intent carries no widget id.
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				-1);

		// appLocale must be set before initParams or initConfig run, since both read its language.
		appLocale = mContext.getResources().getConfiguration().locale;
		SUN_COLOR = mContext.getColor(R.color.selected_date_bg);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		appLocale = context.getResources().getConfiguration().locale;
		String widgetId = StringUtil.nvl(
				intent.getSerializableExtra("appWidgetId"), "");
		if (FullMonthWidgetProvider.DATE_CHANGE_WIDGET_UPDATE.equals(intent
				.getAction())) {
			// SELECTED_DATE is expected as dd/MM/yyyy; an empty value leaves the current month
			// unchanged.
			String selectedDate = StringUtil.nvl(
					intent.getSerializableExtra("SELECTED_DATE"), "");
			if (!selectedDate.isEmpty()) {
				month = DateUtil.toDate(selectedDate, "dd/MM/yyyy");
			}
			String wg_num_events = "-1";
			try {
				wg_num_events = StringUtil.nvl(
						intent.getSerializableExtra("WIDGET_HEIGHT_CELL"), "-1");
				// A supplied height is clamped to at least 3 and persisted, while "-1" means none
				// was supplied and the persisted value is reloaded. Any parse or storage failure
				// resets the height to 3.
				if (!wg_num_events.equals("-1")) {
					numberHeightCell = Integer.parseInt(wg_num_events);
					if (numberHeightCell < 3) {
						numberHeightCell = 3;
					}
					AppProperties.open();
					AppProperties.setValue("FullMonthWidgetNumHeightCell",
							String.valueOf(numberHeightCell));
					AppProperties.commit();
				} else {
					AppProperties.open();
					numberHeightCell = Integer.parseInt(AppProperties
							.getValue("FullMonthWidgetNumHeightCell"));
					AppProperties.commit();
				}
			} catch (Exception ex) {
				numberHeightCell = 3;
			}
		}

		// Runs for every action, not only date changes, and makes the collection call
		// onDataSetChanged and then getViewAt again for the gvMonth grid.
		AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(
				Integer.parseInt(widgetId), R.id.gvMonth);
	}

	private void initParams(Context context) {
		AppProperties.init(context);
		// Read before initDayOfWeekTitle, which uses it to place each title in its column.
		firstDayOfWeek = AppUtil.getFirstDayOfWeek(context, appLocale);

		viewLunarDate = AppUtil.displayLunarCalendar(context);
		initDayOfWeekTitle(context);
		paramInitiated = true;
	}

	private void initDayOfWeekTitle(Context context) {
		// Walks seven consecutive days from month, so each weekday is formatted exactly once
		// whatever day month falls on.
		Date dt = month;
		Calendar cal = Calendar.getInstance();
		String dayOfWeekTitle = null;

		int dayOfWeekIndex = 0;
		for (int i = 0; i < 7; i++) {
			cal.setTime(dt);
			dayOfWeekIndex = cal.get(Calendar.DAY_OF_WEEK);
			dayOfWeekTitle = StringUtil.format(dt, "EEE", appLocale);

			// For Chinese locales, only the first character of the abbreviated name is dropped.
			if (appLocale.getLanguage().startsWith("zh")) {
				dayOfWeekTitle = dayOfWeekTitle.substring(1);
			}
			// Monday-first maps Calendar's Monday(2)..Saturday(7) to 0..5 and Sunday(1) to 6;
			// Sunday-first maps 1..7 to 0..6.
			if (firstDayOfWeek == Calendar.MONDAY) {
				if (dayOfWeekIndex > 1) {
					DAY_OF_WEEK[dayOfWeekIndex - 2] = dayOfWeekTitle;
				} else {
					DAY_OF_WEEK[6] = dayOfWeekTitle;
				}
			} else {
				DAY_OF_WEEK[dayOfWeekIndex - 1] = dayOfWeekTitle;
			}
			dt = DateUtil.addDay(dt, 1);
		}
	}

	@Override
	public void onCreate() {
		// Only a factory built with a context initializes here; getViewAt also initializes lazily
		// on header 0.
		if (!paramInitiated && mContext != null) {
			initParams(mContext);
		}
		onDataSetChanged();
	}

	@Override
	public synchronized void onDataSetChanged() {
		currentDate = StringUtil.format(DateUtil.today(), DATE_FORMAT);
		Date currenDate = month;
		calendar.setTime(currenDate);

		Date firstDateOfMonth = DateUtil.getFirstDate(currenDate);// First date
																	// of month
																	// selected;
		calendar.setTime(firstDateOfMonth);
		int dtWeek = calendar.get(Calendar.DAY_OF_WEEK);// day of week of first
														// date
		int currentMonth = calendar.get(Calendar.MONTH);

		// Turns the first day's weekday into a 1-based column. For example, a month starting on
		// Wednesday (4) starts at index 3 when Sunday is first, and at 4-1=3, index 2, when Monday
		// is first. A Sunday under Monday-first becomes 0 and then 7, the last column.
		if (firstDayOfWeek == Calendar.MONDAY) {
			dtWeek = dtWeek - 1;
		}
		if (dtWeek == 0) {
			dtWeek = 7; // get day of week correct in array
		}

		// Clears the previous month so leftover cells don't show through.
		for (int i = 0; i < dateCells.length; i++) {
			dateCells[i] = null;
		}

		for (int i = dtWeek - 1; i < dateCells.length; i++) {
			calendar.setTime(firstDateOfMonth); // Set current date for
												// Calendar;
			int mMonth = calendar.get(Calendar.MONTH);
			// Stops once the day counter rolls into the next month; the remaining cells stay null.
			if (currentMonth != mMonth) {
				return;
			}

			dateCells[i] = initDateCell(firstDateOfMonth);
			firstDateOfMonth = DateUtil.addDay(firstDateOfMonth, 1);
		}
	}

	@Override
	public void onDestroy() {
		dateCells = null;
	}

	@Override
	public RemoteViews getLoadingView() {
		RemoteViews rv = new RemoteViews(mContext.getPackageName(),
				R.layout.loading_widget_item);
		return rv;
	}

	@Override
	public synchronized RemoteViews getViewAt(int index) {
		RemoteViews rv = null;

		// Positions 0 to 6 are weekday headers, and later positions map to dateCells after
		// subtracting 7.
		if (index >= 0 && index < 7) {
			if (index == 0) {
				// Header 0 is rendered first on each pass, so the language, persisted row count
				// and weekday titles are refreshed here before any day cell uses them.
				initConfig(mContext);
				AppProperties.open();
				String num_cells_prop = AppProperties
						.getValue("FullMonthWidgetNumHeightCell");
				numberHeightCell = Integer.parseInt(num_cells_prop
						.isEmpty() ? "3" : num_cells_prop);
				AppProperties.commit();

				if (!paramInitiated) {
					initParams(mContext);
				}
			}

			rv = new RemoteViews(mContext.getPackageName(),
					R.layout.day_of_week_cell);
			rv.setTextViewText(R.id.tvDay, DAY_OF_WEEK[index]);

			// The Sunday column gets SUN_COLOR: the last column under Monday-first, otherwise the
			// first.
			if (firstDayOfWeek == Calendar.MONDAY) {
				if (index == 6) {
					rv.setTextColor(R.id.tvDay, SUN_COLOR);
				} else {
					rv.setTextColor(R.id.tvDay, Color.WHITE);
				}
			} else {
				if (index == 0) {
					rv.setTextColor(R.id.tvDay, SUN_COLOR);
				} else {
					rv.setTextColor(R.id.tvDay, Color.WHITE);
				}
			}
		} else {
			final int[] textEvent = { R.id.tvEvent1, R.id.tvEvent2,
					R.id.tvEvent3, R.id.tvEvent4, R.id.tvEvent5, R.id.tvEvent6,
					R.id.tvEvent7, R.id.tvEvent8, R.id.tvEvent9, R.id.tvEvent10 };

			rv = new RemoteViews(mContext.getPackageName(),
					R.layout.widget_date_cell);
			try {
				index = index - 7;
				rv.setViewVisibility(R.id.layoutEventBorder, View.VISIBLE);

				if (dateCells[index] != null) {
					rv.setViewVisibility(R.id.layoutEventCell, View.VISIBLE);

					calendar.setTime(dateCells[index].dtDate);

					// set current day.
					boolean isCurrentDay = false;
					// Today gets the highlight image and white text, which overrides the Sunday
					// colour.
					if (currentDate
							.equals(StringUtil.format(
									dateCells[index].dtDate, DATE_FORMAT))) {
						isCurrentDay = true;
						rv.setViewVisibility(R.id.imvCurrentDay, View.VISIBLE);
						rv.setTextColor(R.id.tvSolarDate, Color.WHITE);
					} else {
						rv.setViewVisibility(R.id.imvCurrentDay, View.INVISIBLE);
						if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
							rv.setTextColor(R.id.tvSolarDate, SUN_COLOR);
						} else {
							rv.setTextColor(R.id.tvSolarDate, Color.WHITE);
						}
					}
					// Display solar date.
					rv.setTextViewText(R.id.tvSolarDate,
							String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));

					// Get lunar date
					VietDate vd = new VietDate(dateCells[index].dtDate);
					if (viewLunarDate) {
						rv.setViewVisibility(R.id.tvLunarDate, View.VISIBLE);
						String iSDate = String.valueOf(vd.getLunarDate().iDate);
						rv.setTextColor(R.id.tvLunarDate, Color.WHITE);
						// The first lunar day shows as day/month in SUN_COLOR; other days show
						// only the day number.
						if (vd.getLunarDate().iDate != 1) {
							rv.setTextViewText(R.id.tvLunarDate, iSDate);
						} else { // Display if lunar date = 1
							rv.setTextViewText(R.id.tvLunarDate, iSDate + "/"
									+ vd.getLunarDate().iMonth);
							rv.setTextColor(R.id.tvLunarDate, SUN_COLOR);
						}
					} else {
						rv.setViewVisibility(R.id.tvLunarDate, View.INVISIBLE);
					}

					// Display date events.
					if (calendar.get(Calendar.DATE) == 14) {
						System.out.println("");
					}
					displayDateEvents(rv, dateCells[index],
							dateCells[index].dtDate, vd, textEvent,
							isCurrentDay);
				} else {
					rv.setViewVisibility(R.id.imvCurrentDay, View.INVISIBLE);
					rv.setTextViewText(R.id.tvSolarDate, " ");
					rv.setTextViewText(R.id.tvLunarDate, " ");
					// An empty cell past position 10 loses its border when cell 35, the first of
					// the sixth row, is empty, so the blank trailing week isn't outlined.
					if (index > 10) {
						if (dateCells[35] == null) {
							rv.setViewVisibility(R.id.layoutEventBorder,
									View.GONE);
						}
					}
					for (int i = 0; i < 10; i++) {
						rv.setTextViewText(textEvent[i], " ");
					}
				}

				// Shows exactly numberHeightCell event rows and removes the rest from layout; with
				// the minimum of 3, rows 4 to 10 are GONE.
				for (int i = 0; i < numberHeightCell; i++) {
					rv.setViewVisibility(textEvent[i], View.VISIBLE);
				}

				for (int i = numberHeightCell; i < 10; i++) {
					rv.setViewVisibility(textEvent[i], View.GONE);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return rv;
	}

	/**
	 * Fills the event rows of one cell, putting a holiday line first when present and then the
	 * day's events, capped at numberHeightCell rows.
	 */
	private synchronized void displayDateEvents(RemoteViews rv,
			DateCellBean cellValue, Date dtDate, VietDate vd,
			final int[] textEvent, boolean isCurrentDay) {
		int rowType = 0;
		for (int i = 0; i < textEvent.length; i++) {
			rv.setTextViewText(textEvent[i], "");
		}
		// Row 0 defaults to white and turns SUN_COLOR only when the holiday branch below takes it.
		rv.setTextColor(textEvent[0], Color.WHITE);
		int i = 0;
		// Check holiday.
		if (cellValue.hisEvent.getEvent() != null
				&& (!cellValue.hisEvent.getEvent().EventDesc.isEmpty() || !cellValue.hisEvent
						.getEvent().EventLunarDesc.isEmpty())
				&& (cellValue.hisEvent.getEvent().EventType == 1
						|| cellValue.hisEvent.getEvent().EventType == 2
						|| cellValue.hisEvent.getEvent().EventColor == Color.RED)) {
			rowType = 1;
			TypeEvent hData = cellValue.hisEvent.getEvent();
			// On lunar 1/1 the lunar description is shown in place of the solar one.
			if (vd.getLunarDate().iDate == 1 && vd.getLunarDate().iMonth == 1) {// Display
																				// lunar
																				// new
																				// year.
				rv.setTextViewText(textEvent[0],
						cellValue.hisEvent.getEvent().EventLunarDesc);
			} else {
				rv.setTextViewText(textEvent[0], hData.EventDesc.trim());
			}
			rv.setTextColor(textEvent[0], SUN_COLOR);

			if (!isCurrentDay) {
				rv.setTextColor(R.id.tvSolarDate, SUN_COLOR);
			}
			rv.setTextColor(R.id.tvLunarDate, SUN_COLOR);
		}

		// Events start below the holiday row when one was written.
		i = rowType;
		DateEvent[] _events = cellValue.eventList;

		// When every event fits in the rows left, all are shown. Otherwise one row is kept for a
		// "more" line, for example 3 rows, a holiday and 4 events: 4 > 2, so one event is shown,
		// then the more line reports 3.
		if (_events.length <= (numberHeightCell - rowType)) {
			for (int j = 0; j < _events.length
					&& j <= (numberHeightCell - rowType - 1); j++) {
				DateEvent event = _events[j];
				rv.setTextViewText(textEvent[i], event.strContent);
				i++;
			}
		} else {
			int iCount = 0;
			for (int j = 0; j < _events.length; j++) {
				if (j <= (numberHeightCell - 2 - rowType)) {
					DateEvent event = _events[j];
					rv.setTextViewText(textEvent[i],
							event.strContent);
					i++;
					iCount++;
				} else {
					break;
				}
			}
			rv.setTextViewText(textEvent[i], mContext.getString(R.string.more_event,
					String.valueOf(_events.length - iCount)));
		}
	}

	@Override
	public int getCount() {
		// 42 day cells plus the 7 header positions.
		return dateCells.length + 7;
	}

	@Override
	public int getViewTypeCount() {
		// One layout for weekday headers and one for day cells.
		return 2;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, which stays stable because the grid always has 49 fixed
		// slots.
		return position;
	}

	private DateCellBean initDateCell(Date dtDate) {
		DateCellBean dc = new DateCellBean();
		dc.dtDate = dtDate;
		HisDateEvent hisEvent = new HisDateEvent(this.mContext, dtDate);

		// Without a day event the holiday and special flags keep their defaults.
		if (hisEvent.dayEvent == null) {
			dc.blnHasEvent = false;
		} else if (hisEvent.dayEvent.EventType == 2) {
			dc.blnHasEvent = true;
			dc.blnSpecial = true;
		} else if ((hisEvent.dayEvent.EventType == 1)) {
			dc.blnHasEvent = true;
			dc.blnHoliday = true;
		} else {
			dc.blnHasEvent = false;
			dc.blnSpecial = false;
			dc.blnHoliday = false;
		}
		dc.hisEvent = hisEvent;

		try {
			// Loads all date events once, on first use, then looks up this date's list. Failures
			// are swallowed, leaving eventList as DateCellBean sets it.
			if (EventManager.getEventList() == null) {
				EventManager.loadAllDateEvent(mContext);
			}
			dc.eventList = EventManager.getDateEvent(mContext, dtDate);
		} catch (Exception ex) {

		}
		return dc;
	}

	public void initConfig(Context context) {
		// Opens the preferences file once and reuses it.
		if (settings == null) {
			settings = context.getSharedPreferences(
					"dc_setting.prop", Context.MODE_PRIVATE);
		}

		// get list of languages
		ArrayList<Lang> langList = LangManager.getAllLang(context);
		if (langList != null && langList.size() > 0) {
			// The first entry returned by LangManager is taken as the chosen language. When it
			// differs from appLocale, both appLocale and the resources' configuration switch to
			// it, so formatted titles and string lookups follow it.
			Lang currentLang = langList.get(0);

			if (!appLocale.getLanguage().equals(currentLang.getLang())) {
				appLocale = new Locale(currentLang.getLang());
				Configuration config = context.getResources().getConfiguration();
				config.locale = new Locale((langList.get(0)).getLang());
				context.getResources().updateConfiguration(config, null);
			}
		}
	}

	public String getConfigValue(String propName) {
		// Returns "" when the lookup throws, including when initConfig has not yet set settings.
		try {
			return settings.getString(propName, "");
		} catch (Exception ex) {
			return "";
		}
	}
}
