package com.bralevex.calendardc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralevex.calendardc.MainActivity;
import com.bralevex.calendardc.bean.AccountBean;
import com.bralevex.calendardc.bean.ContactRowBean;
import com.bralevex.calendardc.business.AccountInfor;

import java.util.ArrayList;

/**
 * App-wide state, loaded from the settings by init(Context). Started as an activity (after a
 * locale change) it reloads that state and opens the main screen again.
 */
public class AppMain extends Activity {
    /**
     * -1 until AppUtil.getFirstDayOfWeek has worked it out (init does).
     */
    public static int FIRST_DAY_OF_WEEK = -1;
    public static boolean viewFullMonth = false;
    public static boolean EVENT_ON_CALENDAR = true;
    public static AccountBean account = null;
    public static ArrayList<ContactRowBean> contactData = null;

    /**
     * Holidays show on the calendar unless EventOnCaledar was switched off ("0").
     */
    public static void init(Context context) {
        AppProperties.init(context);
        account = new AccountInfor(context).getAccount();
        EVENT_ON_CALENDAR = !AppProperties.getValue("EventOnCaledar").equals("0");
        viewFullMonth = AppProperties.getValue("view_full_month").equals("1");
        AppParam.viewWithLunarDate = AppProperties.getValue("ViewWithLunarDate").equals("1");
        // Worked out again for the current setting and language, before any calendar page reads it.
        FIRST_DAY_OF_WEEK = -1;
        AppUtil.getFirstDayOfWeek(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(this);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
