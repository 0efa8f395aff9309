package com.bralevex.calendardc.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.bralevex.calendardc.widget.WidgetDCProvider;

/**
 * Job that refreshes the widget each time it runs and then schedules itself again.
 */
public class JobSchedulerUpdateService extends JobService {
    private static final int JOB_ID = 12345;

    public static void scheduleJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName serviceComponent = new ComponentName(context, JobSchedulerUpdateService.class);

        // Without a constraint this job, which schedules itself again at each run, would run back
        // to back (and older Android versions refuse to build it), so each run waits at least a
        // minute, the lock-screen image's redraw interval. Reusing JOB_ID makes each schedule call
        // replace the pending job. A persisted job needs the RECEIVE_BOOT_COMPLETED permission.
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, serviceComponent)
                .setMinimumLatency(60 * 1000)
                .setPersisted(true) // 安卓重启后依然存在
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE) // 不需要网络
                .setBackoffCriteria(1000, JobInfo.BACKOFF_POLICY_LINEAR) // 线性退避，初始 1000 毫秒
                .build();

        if (scheduler != null) {
            scheduler.schedule(jobInfo);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Intent updateIntent = new Intent(this, WidgetDCProvider.class);
        updateIntent.setAction("com.bralevex.calendardc.widget.ACTION_UPDATE_WIDGET");
        sendBroadcast(updateIntent);

        // 重新调度
        scheduleJob(this);

        // The work is only a broadcast, so the job is marked finished without a retry. The next
        // run comes from the scheduleJob call above.
        jobFinished(params, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means an interrupted run is not retried.
        return false;
    }
}
