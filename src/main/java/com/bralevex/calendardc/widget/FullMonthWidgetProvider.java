package com.bralevex.calendardc.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.StringUtil;

import java.util.Date;

/**
 * Home-screen provider of the full-month widget. Its grid gvMonth is served by
 * FullMonthGridWidgetService, whose FullMonthRemoteViewsFactory also takes this provider's
 * DATE_CHANGE_WIDGET_UPDATE broadcasts: the month to show (SELECTED_DATE, dd/MM/yyyy, from the
 * previous / next month buttons) and the event rows a date cell has room for (WIDGET_HEIGHT_CELL,
 * from the widget's height). Any other update shows the current month again.
 */
public class FullMonthWidgetProvider extends AppWidgetProvider {
	public static String MY_WIDGET_UPDATE = AppWidgetManager.ACTION_APPWIDGET_UPDATE;
	public static String DATE_CHANGE_WIDGET_UPDATE = "android.appwidget.action.DATE_CHANGE_WIDGET_UPDATE";

	@Override
	public void onReceive(Context context, Intent intent) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		if (MY_WIDGET_UPDATE.equals(intent.getAction())
				&& !intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
			// AppUtil.notifyWidgetToChange names no widget, so every instance is redrawn.
			onUpdate(context, manager, manager.getAppWidgetIds(
					new ComponentName(context, FullMonthWidgetProvider.class)));
		} else if (DATE_CHANGE_WIDGET_UPDATE.equals(intent.getAction())) {
			updateAppWidget(context, manager,
					intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1),
					DateUtil.toDate(intent.getStringExtra("SELECTED_DATE"), "dd/MM/yyyy"));
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
		for (int widgetId : appWidgetIds) {
			updateAppWidget(context, manager, widgetId, DateUtil.today());
		}
	}

	/**
	 * Six weeks share the height left under the title and weekday rows (about 60 dp); a cell
	 * takes 22 dp for its date line and 12 dp for each event row, 3 to 10 rows.
	 */
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager,
			int widgetId, Bundle newOptions) {
		int height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
		int rows = Math.max(3, Math.min(10, ((height - 60) / 6 - 22) / 12));
		Intent intent = new Intent(context, FullMonthRemoteViewsFactory.class);
		intent.setAction(DATE_CHANGE_WIDGET_UPDATE);
		intent.putExtra("WIDGET_HEIGHT_CELL", String.valueOf(rows));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		context.sendBroadcast(intent);
	}

	private void updateAppWidget(Context context, AppWidgetManager manager, int widgetId,
			Date month) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.full_month_widget_activity);
		views.setTextViewText(R.id.tvMonth, StringUtil.format(month, "MMMM yyyy",
				context.getResources().getConfiguration().locale));
		views.setOnClickPendingIntent(R.id.tvPreMonth,
				buildMonthPendingIntent(context, widgetId, DateUtil.addMonth(month, -1)));
		views.setOnClickPendingIntent(R.id.tvNextMonth,
				buildMonthPendingIntent(context, widgetId, DateUtil.addMonth(month, 1)));
		DCWidgetProvider.buildOpenAppPendingIntent(context, views, widgetId);

		// The data URI keeps one factory per widget, since intents differing only in extras match.
		Intent svcIntent = new Intent(context, FullMonthGridWidgetService.class);
		svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
		views.setRemoteAdapter(R.id.gvMonth, svcIntent);
		manager.updateAppWidget(widgetId, views);

		Intent updateIntent = new Intent(context, FullMonthRemoteViewsFactory.class);
		updateIntent.setAction(DATE_CHANGE_WIDGET_UPDATE);
		updateIntent.putExtra("SELECTED_DATE", StringUtil.format(month, "dd/MM/yyyy"));
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		context.sendBroadcast(updateIntent);
	}

	/**
	 * The month is in the data URI, so the previous and next buttons of each widget keep their own
	 * PendingIntent.
	 */
	private PendingIntent buildMonthPendingIntent(Context context, int widgetId, Date month) {
		Intent intent = new Intent(context, FullMonthWidgetProvider.class);
		intent.setAction(DATE_CHANGE_WIDGET_UPDATE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		intent.putExtra("SELECTED_DATE", StringUtil.format(month, "dd/MM/yyyy"));
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		return PendingIntent.getBroadcast(context, widgetId, intent, WidgetUtils.getPendingFlags());
	}
}
