package com.bralevex.calendardc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bralevex.calendardc.bean.WeatherForecast;
import com.bralevex.calendardc.bean.WeatherInfo;
import com.bralevex.calendardc.db.ApParamDao;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runtime state shared by the screens, widgets and services, and the ap_param table through
 * getParam/setParam/removeParam (a failure is logged; getParam then gives "").
 */
public class AppParam {
    public static String CURRENT_TYPE_CALENDAR = "";
    public static boolean viewWithLunarDate = false;
    public static boolean isEditingEvent = false;
    public static boolean isAlarmRunning = false;
    public static boolean widgetListRefresh = false;

    /**
     * RRULE BYDAY names, indexed by Calendar.DAY_OF_WEEK - 1.
     */
    public static final String[] FULL_DAY_NAME_SHORT = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
    /**
     * The app's languages, in the order of LangManager.LANG_LIST.
     */
    public static final String[] LANG_LIST = {"en", "vi", "ja", "ko", "zh", "th", "ru", "de", "fr", "pt", "es"};
    /**
     * Backgrounds of event rows under white text; the last one marks the "more events" row.
     */
    public static final int[] EVENT_COLOR = {0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFF8E24AA, 0xFFF4511E, 0xFF757575};
    public static final int SYNC_MARK = 0xFF43A047;
    public static final int UNSYNC_MARK = 0xFFE53935;
    public static final ArrayList<Integer> lastNewEventId = new ArrayList<Integer>();

    public static WeatherInfo currentWeatherInfo = null;
    public static WeatherForecast weatherForecastInfo = null;
    public static Bitmap currentWeatherIcon = null;
    public static String currentWeatherIconCode = null;
    public static final HashMap<String, Bitmap> forecastIcon = new HashMap<String, Bitmap>();

    public static String getParam(Context context, String paramType, String paramName) {
        try {
            return new ApParamDao(context).getParam(paramType, paramName);
        } catch (Exception e) {
            Log.e("AppParam", e.toString());
        }
        return "";
    }

    public static void setParam(Context context, String paramType, String paramName, String value) {
        try {
            new ApParamDao(context).updateParam(paramType, paramName, value);
        } catch (Exception e) {
            Log.e("AppParam", e.toString());
        }
    }

    public static void removeParam(Context context, String paramType, String paramName) {
        try {
            new ApParamDao(context).deleteParam(paramType, paramName);
        } catch (Exception e) {
            Log.e("AppParam", e.toString());
        }
    }
}
