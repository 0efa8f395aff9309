package com.bralevex.calendardc.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.bralevex.calendardc.util.AppUtil;

/**
 * Posts an error log (AppUtil.postErrorLog) off the main thread for the given screen.
 */
public class LogAsyncTask extends AsyncTask<String, Void, String> {

    public LogAsyncTask(Activity activity) {
    }

    @Override
    protected String doInBackground(String... errors) {
        return AppUtil.postErrorLog(errors[0]);
    }
}
