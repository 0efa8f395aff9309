package com.bralevex.calendardc.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.florent37.singledateandtimepicker.widget.WheelYearPicker;
import com.bralevex.calendardc.vietnam.LunarDate;

import java.util.Calendar;

/**
 * Wheel of birth years from minYear to maxYear, in that order, each shown with its can-chi name,
 * for example "1990 - Canh Ngọ".
 */
public class WheelLunarYearPicker extends WheelYearPicker {

    private int minYear;
    private int maxYear;

    public WheelLunarYearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxYear = Calendar.getInstance().get(Calendar.YEAR);
        setRange(maxYear - 100, maxYear);
    }

    @Override
    public void setCyclic(boolean cyclic) {
        // The first and last years never wrap around to each other.
        super.setCyclic(false);
    }

    @Override
    protected String getFormattedValue(Object value) {
        int year = (Integer) value;
        return year + " - " + LunarDate.getCanChiYear(year);
    }

    @Override
    public void setMinYear(int minYear) {
        setRange(minYear, maxYear);
    }

    @Override
    public void setMaxYear(int maxYear) {
        setRange(minYear, maxYear);
    }

    /**
     * The years are rebuilt at once and the chosen year stays chosen, kept inside the new range.
     */
    private void setRange(int min, int max) {
        int year = getCurrentYear();
        minYear = min;
        maxYear = max;
        super.setMinYear(min);
        super.setMaxYear(max);
        updateAdapter();
        setDefault(Math.min(Math.max(year, minYear), maxYear));
    }
}
