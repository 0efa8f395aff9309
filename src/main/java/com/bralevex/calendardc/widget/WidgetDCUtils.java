package com.bralevex.calendardc.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.bralevex.calendardc.AddingEventActivity;
import com.bralevex.calendardc.MainActivity;
import com.bralevex.calendardc.activity.WeatherSettingActivity;
import com.bralevex.calendardc.util.DateUtil;

/**
 * Taps on the items of the designer widget (WidgetDCProvider). A template shape names its tap in
 * the Action of its style.
 */
public class WidgetDCUtils {
	public static final String ACTION_INSERT = "insert";
	public static final String ACTION_WEATHER = "weather";

	/**
	 * "insert" opens the event editor on a new event for today, "weather" the weather settings;
	 * any other action opens the app. The item's view id is the request code, so every touch area
	 * keeps its own PendingIntent. The views take no part; the caller sets the result on them.
	 */
	public static PendingIntent performAction(Context context, RemoteViews views, int itemId, String action) {
		Intent intent;
		if (ACTION_INSERT.equals(action)) {
			intent = new Intent(context, AddingEventActivity.class);
			intent.putExtra("DateEvent", DateUtil.today());
			intent.putExtra(DCWidgetProvider.WIDGET_EVENT_NEW_EVENT, "1");
		} else if (ACTION_WEATHER.equals(action)) {
			intent = new Intent(context, WeatherSettingActivity.class);
		} else {
			intent = new Intent(context, MainActivity.class);
		}
		return PendingIntent.getActivity(context, itemId, intent, WidgetUtils.getPendingFlags());
	}
}
