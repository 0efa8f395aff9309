package com.bralevex.calendardc.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Redraws the widgets of DCWidgetProvider when the repeating alarm that provider arms goes off.
 */
public class DCWidgetIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();
	    // The partial wake lock is held only while the widgets are redrawn, and it is released
	    // right after.
	    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	    PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DC_CALENDAR_TAG");
	    // Acquire wake lock
	    wakeLock.acquire();
	    // getAction() must be non-null here, or equals() throws.
	    if (action.equals("com.bralevex.intent.action.UPDATE_WIDGET"))
		{
			updateWidgetPictureAndButtonListener(context);
		}
		// Release wake lock
		wakeLock.release();
	}

	/**
	 * redraws every widget instance: date, lunar date, note, events and buttons
	 * */
	private void updateWidgetPictureAndButtonListener(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		new DCWidgetProvider().onUpdate(context, appWidgetManager,
				appWidgetManager.getAppWidgetIds(new ComponentName(context, DCWidgetProvider.class)));
	}
}
