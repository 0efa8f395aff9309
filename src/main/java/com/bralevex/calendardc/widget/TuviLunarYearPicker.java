/*
 * Inflates tuvi_lunar_year_layout into a horizontal row and keeps the year and gender wheels found
 * in it, which screens reach through the two getters.
 */
package com.bralevex.calendardc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bralevex.calendardc.R;

/**
 * Birth year and gender wheels side by side, for the horoscope screens.
 */
public class TuviLunarYearPicker extends LinearLayout {
    private WheelLunarYearPicker yearsPicker;
    private WheelGenderPicker pckGender;

    public TuviLunarYearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Inflates into this view itself, so findViewById on the next lines finds both wheels.
        inflate(context, R.layout.tuvi_lunar_year_layout, this);
        yearsPicker = (WheelLunarYearPicker) findViewById(R.id.yearPicker);
        pckGender = (WheelGenderPicker) findViewById(R.id.pckGender);
    }

    public WheelLunarYearPicker getYearsPicker() {
        return yearsPicker;
    }

    public WheelGenderPicker getPckGender() {
        return pckGender;
    }
}
