package com.android.calendar.alerts;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * Stand-in for com.android.calendar.alerts.AlertService of the AOSP Calendar app, which no
 * registry here serves. The app uses only its NotificationMgrWrapper (nothing starts the service),
 * so the stand-in holds just that: a NotificationMgr that passes each call to the system's
 * NotificationManager.
 */
public class AlertService {

    public static class NotificationMgrWrapper extends NotificationMgr {
        private final NotificationManager mNm;

        public NotificationMgrWrapper(NotificationManager nm) {
            mNm = nm;
        }

        @Override
        public void createNotificationChannel(NotificationChannel channel) {
            mNm.createNotificationChannel(channel);
        }
    }
}
