package com.bralevex.calendardc.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.bralevex.calendardc.R;

public class DCWidgetIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();
	    // getAction() must be non-null here, or equals() throws.
	    if (action.equals("com.bralevex.intent.action.UPDATE_WIDGET"))
		{
			updateWidgetPictureAndButtonListener(context);
		}
	    // The partial wake lock is held only while the layout is pushed, and it is released right
	    // after.
	    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	    PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DC_CALENDAR_TAG");
	    // Acquire wake lock
	    wakeLock.acquire();
		RemoteViews remoteViews;
		remoteViews = new RemoteViews(context.getPackageName(),
			R.layout.widget_activity);
		ComponentName watchWidget;
		watchWidget = new ComponentName(context, DCWidgetProvider.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// A freshly inflated layout with no bindings replaces the views of every instance of
		// DCWidgetProvider.
		appWidgetManager.updateAppWidget(watchWidget, remoteViews);
		// Release wake lock
		wakeLock.release();
	}

	/**
	 * pushes a fresh widget layout to all widget instances
	 * */
	private void updateWidgetPictureAndButtonListener(Context context) {
		RemoteViews remoteViews;
		
		remoteViews = new RemoteViews(context.getPackageName(),
			R.layout.widget_activity);

		
		DCWidgetProvider.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
	}
}
