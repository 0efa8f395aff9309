package com.android.calendar.alerts;

import android.app.NotificationChannel;

/**
 * Stand-in for com.android.calendar.alerts.NotificationMgr of the AOSP Calendar app, which no
 * registry here serves: the notification calls the app makes, so that they can be wrapped.
 */
public abstract class NotificationMgr {

    public abstract void createNotificationChannel(NotificationChannel channel);
}
