/*
 * Turns a set of system broadcasts (screen on or off, unlock, the once-a-minute time tick, battery
 * change, dream start or stop) into a widget refresh. For each matching action it sends the widget
 * provider an explicit update broadcast and starts the silent update service, and it ignores any
 * other action.
 */
package com.bralevex.calendardc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralevex.calendardc.services.SilentUpdateService;
import com.bralevex.calendardc.widget.WidgetDCProvider;

public class SystemEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action) ||
                Intent.ACTION_SCREEN_OFF.equals(action) ||
                Intent.ACTION_USER_PRESENT.equals(action) ||
                Intent.ACTION_TIME_TICK.equals(action) ||
                Intent.ACTION_BATTERY_CHANGED.equals(action) ||
                Intent.ACTION_DREAMING_STARTED.equals(action) ||
                Intent.ACTION_DREAMING_STOPPED.equals(action)) {

            // The intent names the provider class, so the update action goes only to that
            // receiver.
            Intent updateIntent = new Intent(context, WidgetDCProvider.class);
            updateIntent.setAction("com.bralevex.calendardc.widget.ACTION_UPDATE_WIDGET");
            context.sendBroadcast(updateIntent);
            context.startService(new Intent(context, SilentUpdateService.class));
        }
    }
}
