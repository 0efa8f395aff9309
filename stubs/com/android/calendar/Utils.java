package com.android.calendar;

import android.os.Build;

/**
 * Stand-in for com.android.calendar.Utils of the AOSP Calendar app, which no registry here
 * serves. Written from the app's callers: only the Android version check they use.
 */
public class Utils {

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
