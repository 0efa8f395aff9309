package com.github.florent37.singledateandtimepicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;

/**
 * Part of the stand-in for the singledateandtimepicker library (com.github.florent37): the year
 * wheel, 1900-2100 unless the caller sets other bounds (they take effect at updateAdapter). A date
 * outside the bounds selects the nearest bound.
 */
public class WheelYearPicker extends WheelFieldPicker {

    public WheelYearPicker(Context context) {
        this(context, null);
    }

    public WheelYearPicker(Context context, AttributeSet attrs) {
        super(context, attrs, Calendar.YEAR, 1900, 2100);
    }

    public void setMinYear(int minYear) {
        setMinValue(minYear);
    }

    public void setMaxYear(int maxYear) {
        setMaxValue(maxYear);
    }

    public int getCurrentYear() {
        return getCurrentItem();
    }
}
