/*
 * Scales a size value by 20/9 and converts the result to screen pixels. Layout sizes are treated
 * as dp, and text sizes as sp so that the user's font scale also applies.
 */
package com.bralevex.calendardc.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class UnitConverter {
    public static float convertCSharpPointToAndroidPx(Context context, float value){
        DisplayMetrics met = context.getResources().getDisplayMetrics();

        // Example: 9 becomes 20 dp, which is 40 px on a display density of 2.0.
        float valueInAndroidPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                            value*(20f/9), met);
        return valueInAndroidPx;
    }

    public static float convertCSharpPointToAndroidSpPx(Context context, float value){
        DisplayMetrics met = context.getResources().getDisplayMetrics();

        float valueInAndroidPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                value*(20f/9), met);
        return valueInAndroidPx;
    }
}
