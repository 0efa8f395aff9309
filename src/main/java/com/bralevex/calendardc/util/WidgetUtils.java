/*
 * Gives the widget its settings. getEmail picks the account to show: a saved widget_account
 * parameter wins, then the current account, but only when it has both an email and a code.
 * updateLockScreenTime stores a local timestamp five minutes in the past under
 * widgetdc/LockScreenTime.
 */
package com.bralevex.calendardc.util;

import android.content.Context;
import android.os.Build;

import com.bralevex.calendardc.business.AccountInfor;
import com.bralevex.calendardc.db.ApParamDao;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.Locale;

public class WidgetUtils {
    public static String getEmail(Context context) {
        AccountInfor    accountInfor = new AccountInfor(context);
        String email=AppParam.getParam(context,"widget","widget_account");

        // An empty stored value means no explicit choice, so the account check runs next.
        if(!email.isEmpty())
            return email;

        if(!accountInfor.getAccount().getEmail().isEmpty()
                && !accountInfor.getAccount().getCode().isEmpty()) {
            return accountInfor.getAccount().getEmail();
        }
        return "";
    }

    //Store the lock screen time as the current time minus five minutes
    public static void updateLockScreenTime(Context context) throws Exception{
        ApParamDao  apParamDao;
        apParamDao=new ApParamDao(context);

        // Both branches store local time in yyyy-MM-ddTHH:mm:ss.SSS shape. On API 26 and later,
        // LocalDateTime.toString drops zero seconds or fractions and may print more fraction
        // digits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            apParamDao.updateParam("widgetdc", "LockScreenTime", LocalDateTime.now().plusMinutes(-5).toString());
        } else {
            Calendar calendar=Calendar.getInstance();
            calendar.add(Calendar.MINUTE,-5);

            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

            apParamDao.updateParam("widgetdc", "LockScreenTime", sdf.format(calendar.getTime()));
        }
    }
}
