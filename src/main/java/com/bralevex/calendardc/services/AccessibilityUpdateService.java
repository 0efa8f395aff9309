/*
 * Uses accessibility events as a refresh trigger. Each window state change, view click or window
 * content change sends the widget provider the explicit update broadcast, and other event types
 * are ignored. Interruption needs no handling, and connection only defers to the base class.
 */
package com.bralevex.calendardc.services;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.bralevex.calendardc.widget.WidgetDCProvider;

public class AccessibilityUpdateService extends AccessibilityService {
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED ||
                event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED ||
                event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
            Intent updateIntent = new Intent(this, WidgetDCProvider.class);
            updateIntent.setAction("com.bralevex.calendardc.widget.ACTION_UPDATE_WIDGET");
            sendBroadcast(updateIntent);
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
    }
}
