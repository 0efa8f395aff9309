package com.bralevex.calendardc.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.bralevex.calendardc.receiver.SystemEventReceiver;
import com.bralevex.calendardc.util.AppUtil;

/**
 * Keep-alive service that MainActivity starts on Android O and later. It arms the alarm that runs
 * AlarmEventReceiver (AppUtil.createDozeAlarm) and registers SystemEventReceiver for the screen,
 * time-tick and battery broadcasts, which only a receiver registered at run time gets. That
 * receiver starts SilentUpdateService, which arms the alarm again once it has fired.
 */
public class ServiceNoDelay extends Service {
    private SystemEventReceiver systemEventReceiver = null;

    public ServiceNoDelay() {
    }

    /**
     * MainActivity makes one only to name this class; the system uses the constructor above.
     */
    public ServiceNoDelay(Context context) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (systemEventReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_DREAMING_STARTED);
            filter.addAction(Intent.ACTION_DREAMING_STOPPED);
            systemEventReceiver = new SystemEventReceiver();
            registerReceiver(systemEventReceiver, filter);
        }
        AppUtil.createDozeAlarm(this);
        // Restarted by the system after it is killed, which arms the alarm again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (systemEventReceiver != null) {
            unregisterReceiver(systemEventReceiver);
            systemEventReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
