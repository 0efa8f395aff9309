package com.bralevex.calendardc.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bralevex.calendardc.AddingEventActivity;
import com.bralevex.calendardc.R;
import com.bralevex.calendardc.SplashActivity;
import com.bralevex.calendardc.business.SynchronizingThread;
import com.bralevex.calendardc.util.DateUtil;

import java.util.Timer;
import java.util.TimerTask;

public class DCWidgetProvider extends AppWidgetProvider {
	 /**
	  * onReceive compares these strings. The refresh button sends DATE_CHANGE_WIDGET_UPDATE, which
	  * falls to the final branch and forces a reload.
	  */
	 public static String DATE_CHANGE_WIDGET_UPDATE = "android.appwidget.action.DATE_CHANGE_WIDGET_UPDATE";  
	 public static String WIDGET_REFRESH_LIST = "android.appwidget.action.WIDGET_REFRESH_LIST";  
	 public static String MY_WIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";

	
	public static final String EXTRA_ITEM = "com.bralevex.calendardc.widget.EXTRA_ITEM";
	public static final String WIDGET_EVENT_DATA = "com.bralevex.calendardc.widget.WIDGET_EVENT_DATA";
	public static final String WIDGET_EVENT_NEW_EVENT = "com.bralevex.calendardc.widget.WIDGET_DATE_EVENT_NEW_EVENT";
	public static final String WIDGET_EVENT_DATE = "com.bralevex.calendardc.widget.WIDGET_EVENT_DATE";
	private static Timer timer = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		AppWidgetManager aWM = AppWidgetManager.getInstance(context);
		ComponentName cWN = new ComponentName(context, DCWidgetProvider.class);
		int[] appWidgetIds = aWM.getAppWidgetIds(cWN);
	    int nums = appWidgetIds.length;
	    // APPWIDGET_UPDATE rebuilds each widget, and WIDGET_REFRESH_LIST only invalidates
	    // lvEvent's data. Any other action sets mblnReloadLoad before each rebuild.
	    if (MY_WIDGET_UPDATE.equals(intent.getAction())) {  
        	for(int i=0;i<nums;i++) {
    			int widgetId = appWidgetIds[i];
        		updateAppWidget(context, aWM, widgetId);
        	}
            
        }else if (WIDGET_REFRESH_LIST.equals(intent.getAction())) {
        	 aWM.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.lvEvent);
        }else {
        	for(int i=0;i<nums;i++) {
    			int widgetId = appWidgetIds[i];
    			WidgetUtils.mblnReloadLoad=true;
        		updateAppWidget(context, aWM, widgetId);
        	}
        }
	    // Sync is scheduled only while at least one widget instance exists.
	    if(appWidgetIds.length>0)
			createSyncSchedule(context);
		super.onReceive(context, intent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Toast.makeText(context, "CalendarDC widget was removed", Toast.LENGTH_SHORT).show();
		 WidgetUtils.mblnReloadLoad=true;
		super.onDeleted(context, appWidgetIds);
	}
	/**
	 * The static timer field guards against a second schedule from any provider instance in this process.
	 */
	private void createSyncSchedule(final Context context) {
		if (timer != null)
			return;
		timer = new Timer();
		TimerTask timerSync = new TimerTask() {
			public void run() {
				SynchronizingThread thread=new SynchronizingThread(context);
				try {
					// Exceptions are swallowed because a TimerTask that throws cancels its Timer
					// and ends all later runs.
					thread.perform();
				} catch (Exception e) {
				}
			}
		};
		// The first run is after 10 ms, then one every 30 s (1000*30 ms).
		timer.schedule(timerSync, 10, 1000 * 30);
	}
	  
	/*
	 * A PendingIntent contains a simple Intent and allows another application to
	 * use that PendingIntent to fire the Intent using your application's
	 * permissions. This allows components of home screen to perform operations
	 * on your application
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
				
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			updateAppWidget(context, appWidgetManager, appWidgetIds[i]);
		}
	}

	/**
	 * add action for buttons when initing widget
	 * 
	 * @param context
	 * @param remoteViews
	 * @param widgetId
	 */
	private void addActionForButtons(Context context, RemoteViews remoteViews,
			int widgetId) {
		buildOpenAppPendingIntent(context, remoteViews, widgetId);
		/** Adding action for the add event button */
		remoteViews.setOnClickPendingIntent(R.id.btnAddEvent,
			buildButtonPendingIntent(context, remoteViews, widgetId));
		remoteViews.setOnClickPendingIntent(R.id.btnRefresh,
				refreshList(context, remoteViews, widgetId));
	};

	public  void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, int widgetId) {

		// Update the current AppWidget UI.

		RemoteViews remoteViews;
		remoteViews = new RemoteViews(context.getPackageName(),
			R.layout.widget_activity);

		// Content is filled in before the click handlers are attached to the same RemoteViews.
		WidgetUtils.viewContent(context, remoteViews, widgetId);
		addActionForButtons(context, remoteViews, widgetId);
		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(widgetId, remoteViews);
		
	}

	/**
	 * Arms the repeating redraw of DCWidgetIntentReceiver, every 15 minutes while the device is
	 * awake; onDisabled cancels it.
	 */
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setInexactRepeating(AlarmManager.RTC,
				System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
				AlarmManager.INTERVAL_FIFTEEN_MINUTES, buildRedrawPendingIntent(context));
	}

	private static PendingIntent buildRedrawPendingIntent(Context context) {
		Intent intent = new Intent(context, DCWidgetIntentReceiver.class);
		intent.setAction(WidgetUtils.WIDGET_UPDATE_ACTION);
		return PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	public void onDisabled(Context context) {
		Toast.makeText(context, "CalendarDC widget instance removed", Toast.LENGTH_SHORT).show();
		
        // The cancel matches the alarm onEnabled armed: DCWidgetIntentReceiver, its action and
        // request code 0. Flags take no part in the match.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(buildRedrawPendingIntent(context));
		if(timer!=null) {
			timer.cancel();
			timer = null;
		}
		super.onDisabled(context);
	}

	/*
	 * Opens the app when the widget body is clicked
	 */
	public static void buildOpenAppPendingIntent(Context context,
		RemoteViews remoteViews, int widgetId) {
		Intent intent = new Intent(context, SplashActivity.class);

		// Using widgetId as the request code keeps a separate PendingIntent per widget instead of
		// one shared one.
		PendingIntent piOpenApp = PendingIntent.getActivity(context,
			widgetId, intent, WidgetUtils.getPendingFlags());
		remoteViews.setOnClickPendingIntent(R.id.layoutMain, piOpenApp);
	}
	 

	public PendingIntent refreshList(Context context, RemoteViews remoteViews, int widgetId) {
	     // The appwidget provider
	     Intent intent = new Intent(context, this.getClass());
	     intent.setAction(DATE_CHANGE_WIDGET_UPDATE);
	     PendingIntent refreshPendingIntent = PendingIntent
	     .getBroadcast(context, widgetId, intent, WidgetUtils
	     .getPendingFlags());
	     
	     return refreshPendingIntent;
	     
	    }
	
	/**
	 * builds a pendingIntent for the add button
	 * @param context
	 * @param remoteViews
	 * @param widgetId
	 * @return
	 */
	public static PendingIntent buildButtonPendingIntent(Context context,
		RemoteViews remoteViews, int widgetId) {
		Intent intent = new Intent(context, AddingEventActivity.class);
		intent.putExtra("DateEvent", DateUtil.today());
		intent.putExtra(WIDGET_EVENT_NEW_EVENT, "1");
		PendingIntent openAppPendingIntentTemplate = PendingIntent
			.getActivity(context, widgetId, intent, WidgetUtils.getPendingFlags());
		// The same intent is also set as the button's template.
		remoteViews.setPendingIntentTemplate(R.id.btnAddEvent,
			openAppPendingIntentTemplate);
		return openAppPendingIntentTemplate;
	}
	
	/**
	 * pushes the given views to all widget instances
	 * @param context
	 * @param remoteViews
	 */
	public static void pushWidgetUpdate(Context context, RemoteViews remoteViews)
	{
		// Every instance gets the same views, with no per-widget content.
		ComponentName myWidget = new ComponentName(context, DCWidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(myWidget, remoteViews);
	}

	

	/**
	 * Option changes and restores are ignored.
	 */
	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int widgetId, Bundle newOptions) {
	}

	@Override
	public void onRestored(Context context, int[] oldWidgetIds,
			int[] newWidgetIds) {
	}

}
