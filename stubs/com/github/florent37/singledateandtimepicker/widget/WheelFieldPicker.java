package com.github.florent37.singledateandtimepicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Part of the stand-in for the singledateandtimepicker library (com.github.florent37): a wheel of
 * the values of one Calendar field (day of month, month, hour, minute or year) from a minimum to a
 * maximum. Months are held 0-11, as Calendar holds them, and shown as names or as numbers 1-12.
 */
public class WheelFieldPicker extends WheelPicker<Integer> {

    private int field;
    private int minValue;
    private int maxValue;
    private boolean monthNumbers;

    public WheelFieldPicker(Context context, AttributeSet attrs, int field, int minValue, int maxValue) {
        super(context, attrs);
        // The fields are set only now, after WheelPicker's constructor: generate again.
        this.field = field;
        this.minValue = minValue;
        this.maxValue = maxValue;
        updateAdapter();
        setDefault(initDefault());
    }

    @Override
    protected void init() {
        // the range comes from the constructor
    }

    @Override
    protected Integer initDefault() {
        return clamp(Calendar.getInstance().get(field));
    }

    @Override
    protected List<Integer> generateAdapterValues() {
        List<Integer> values = new ArrayList<>();
        for (int value = minValue; value <= maxValue; value++) {
            values.add(value);
        }
        return values;
    }

    @Override
    protected String getFormattedValue(Object value) {
        if (!(value instanceof Integer)) {
            return String.valueOf(value);
        }
        int number = (Integer) value;
        if (field == Calendar.MONTH) {
            return monthNumbers ? String.valueOf(number + 1) : new DateFormatSymbols().getMonths()[number];
        }
        if (field == Calendar.YEAR) {
            return String.valueOf(number);
        }
        return String.format(Locale.US, "%02d", number);
    }

    @Override
    public int findIndexOfDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return clamp(calendar.get(field)) - minValue;
    }

    /** Takes effect at the next updateAdapter. */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    /** Takes effect at the next updateAdapter. */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    /** For the month wheel: numbers 1-12 instead of month names. */
    public void setMonthNumbers(boolean monthNumbers) {
        this.monthNumbers = monthNumbers;
        requestLayout();
        invalidate();
    }

    private int clamp(int value) {
        return Math.max(minValue, Math.min(value, maxValue));
    }
}
