package com.bralevex.calendardc.util;

import android.content.Context;

public class Util {

    /**
     * The colour of a colour resource such as R.color.black.
     */
    public static int getPredefinedColor(Context context, int colorIndex) {
        return context.getResources().getColor(colorIndex);
    }
}
