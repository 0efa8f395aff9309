/*
 * Reports a sync failure to a remote error endpoint off the UI thread. The first string passed to
 * execute becomes task_error and is joined by the default account email, device brand, model and
 * SDK level. The map is posted through AppUtil.postContent.
 */
package com.bralevex.calendardc.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.bralevex.calendardc.business.AccountInfor;

import java.util.HashMap;

public class SyncErrorTask extends AsyncTask<String, String, Void> {

    private Activity activity;

    public SyncErrorTask(Activity activity){
        this.activity=activity;
    }
    @Override
    protected Void  doInBackground(String... params) {
        try {
            AccountInfor    accountInfor=new AccountInfor(activity);
            HashMap<String,String> postDataParams;

            postDataParams = new HashMap<>();

            postDataParams.put("task_error",params[0]);
            postDataParams.put("email",StringUtil.nvl(accountInfor.getDefaultEmail(),""));
            postDataParams.put("brand",android.os.Build.BRAND);
            postDataParams.put("model",android.os.Build.MODEL);
            postDataParams.put("sdk_version",String.valueOf(android.os.Build.VERSION.SDK_INT));
            postDataParams.put("app_type","android");

            AppUtil.postContent("https://calendar-sync.example/api/sync_error_google_calendar_task.php",postDataParams);
        }
        catch(Exception ex){
            // Any failure is only logged at info level, and the task still returns null. This
            // includes a call with no parameters, where params[0] throws inside the try.
            Log.i("SyncErrorTask",String.valueOf(ex.getMessage()),ex);
            ex.toString();
        }
        return null;
    }
}
