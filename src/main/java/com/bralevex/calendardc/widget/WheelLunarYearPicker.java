package com.bralevex.calendardc.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.florent37.singledateandtimepicker.widget.WheelPicker;
import com.bralevex.calendardc.vietnam.LunarDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Wheel of birth years from minYear to maxYear, in that order, each shown with its can-chi name,
 * for example "1990 - Canh Ngọ".
 */
public class WheelLunarYearPicker extends WheelPicker<Integer> {

    // Set in init(), which the super constructor runs before field initialisers would.
    private int minYear;
    private int maxYear;

    public WheelLunarYearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        maxYear = Calendar.getInstance().get(Calendar.YEAR);
        minYear = maxYear - 100;
    }

    @Override
    protected Integer initDefault() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    @Override
    protected List<Integer> generateAdapterValues() {
        List<Integer> years = new ArrayList<>();
        for (int year = minYear; year <= maxYear; year++) {
            years.add(year);
        }
        return years;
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
    public int findIndexOfDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return Math.min(Math.max(calendar.get(Calendar.YEAR), minYear), maxYear) - minYear;
    }

    public void setMinYear(int minYear) {
        setRange(minYear, maxYear);
    }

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
        updateAdapter();
        setDefault(Math.min(Math.max(year, minYear), maxYear));
    }

    public int getCurrentYear() {
        return minYear + getCurrentItemPosition();
    }
}
