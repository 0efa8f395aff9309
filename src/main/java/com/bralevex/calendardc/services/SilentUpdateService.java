package com.bralevex.calendardc.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.AppUtil;

/**
 * Started by SystemEventReceiver on each screen, time-tick or battery broadcast. Once
 * AlarmEventReceiver has run (it sets AppParam.isAlarmRunning), its one-shot alarm is armed again
 * for a minute later; an alarm still pending is left as it is. Then the service stops.
 */
public class SilentUpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppParam.isAlarmRunning) {
            AppParam.isAlarmRunning = false;
            AppUtil.createDozeAlarm(this);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
