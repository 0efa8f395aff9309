/*
 * Keeps the home screen widget refreshing for a fixed window by running as a foreground service
 * that broadcasts an update action to WidgetDCProvider on a main-thread timer. start() launches
 * the service and schedules the keep-alive job in one call. onCreate registers the notification
 * channel, enters the foreground with a blank notification, then begins the loop. The loop counts
 * its own elapsed time in a field and calls stopSelf once the limit is reached. onDestroy cancels
 * any pending tick so nothing fires after the service is gone.
 */
package com.bralevex.calendardc.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.services.JobSchedulerUpdateService;

/**
 * Foreground service which periodically updates the home screen widget for
 * a limited period of time.
 */
public class WidgetDCUpdateService extends Service {

    private static final long UPDATE_INTERVAL = 2_000L; // update every 2 seconds
    private static final long MAX_RUNTIME_MS = 7 * 60 * 1000; // stop after 7 minutes
    private static final String CHANNEL_ID = "widget_service_channel";
    private static final int NOTIFICATION_ID = 1001;

    private Handler updateHandler;
    private Runnable updateRunnable;
    private long elapsed = 0L;

    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system will not recreate the service after killing it. All
        // the work starts in onCreate, which runs once per instance, so repeated start requests do
        // not add extra update loops.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            createNotificationChannel();
            // startForeground must follow the channel creation, because the notification refers to
            // CHANNEL_ID. On Android O and later it must also be reached soon after
            // startForegroundService in start(), or the system stops the app.
            startForeground(NOTIFICATION_ID, createInvisibleNotification());
            startPeriodicUpdates();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the callback stops a tick that is already queued from broadcasting or calling
        // stopSelf after the service is destroyed.
        stopPeriodicUpdates();
    }

    /**
     * Periodically trigger widget updates until MAX_RUNTIME_MS has elapsed.
     * When time expires the service stops itself.
     */
    private void startPeriodicUpdates() {
        // The handler uses the main looper, so every tick runs on the same thread as onDestroy and
        // elapsed needs no locking.
        updateHandler = new Handler(Looper.getMainLooper());
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                updateWidget();
                // elapsed grows only after each broadcast. 420000 / 2000 gives 210 updates: the
                // first runs at once and the last at about 418 s, when elapsed reaches 420000.
                elapsed += UPDATE_INTERVAL;
                if (elapsed >= MAX_RUNTIME_MS) {
                    // stop the service after max runtime
                    stopSelf();
                } else {
                    updateHandler.postDelayed(this, UPDATE_INTERVAL);
                }
            }
        };
        // post rather than postDelayed, so the first refresh happens right away.
        updateHandler.post(updateRunnable);
    }

    /** Stop periodic updates and release handler references. */
    private void stopPeriodicUpdates() {
        if (updateHandler != null && updateRunnable != null) {
            updateHandler.removeCallbacks(updateRunnable);
        }
        updateHandler = null;
        updateRunnable = null;
    }

    /** Broadcast update intent to the widget provider. */
    private void updateWidget() {
        // The intent names the provider class explicitly, so the broadcast goes straight to this
        // app's receiver.
        Intent intent = new Intent(this, WidgetDCProvider.class);
        intent.setAction("com.bralevex.calendardc.widget.ACTION_UPDATE_WIDGET");
        sendBroadcast(intent);
    }

    /** Ensure the notification channel exists for the service. */
    private void createNotificationChannel() {
        // Notification channels only exist from Android O. On older versions the notification's
        // own priority and visibility settings are used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not reset its settings, so calling
            // this on every onCreate is harmless.
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "CalendarDC",
                    NotificationManager.IMPORTANCE_HIGH
            );

            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null,
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
            );
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setBypassDnd(false);

            NotificationManager manager =
                    getSystemService(NotificationManager.class);

            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Runtime helper starting the foreground service safely. The keep-alive job takes over the
     * updates once the service has stopped.
     */
    public static void start(Context context) {
        try {
            Intent intent = new Intent(context, WidgetDCUpdateService.class);
            // ContextCompat picks startForegroundService on O and later and plain startService
            // before that.
            ContextCompat.startForegroundService(context, intent);
            JobSchedulerUpdateService.scheduleJob(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the channel from createNotificationChannel. Empty texts, minimum priority and secret
     * visibility keep the notification as unobtrusive as the platform allows.
     */
    private Notification createInvisibleNotification() {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.calendardc_sm)  // phải có icon hợp lệ
                .setColor(0x00000000)                     // transparent
                .setOngoing(true)
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setShowWhen(false)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setLocalOnly(true)
                .setSubText("")
                .setContentText("")
                .setContentTitle("")
                .build();
    }

    private Notification createNotification() {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.calendardc_sm)
                .setOngoing(true)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .build();
    }
}
