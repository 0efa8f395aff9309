package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bralevex.calendardc.vietnam.VietCalendar;
import com.github.florent37.singledateandtimepicker.widget.WheelFieldPicker;
import com.github.florent37.singledateandtimepicker.widget.WheelPicker;
import com.github.florent37.singledateandtimepicker.widget.WheelYearPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for SingleDateAndTimePicker of the singledateandtimepicker library
 * (com.github.florent37), which no registry here serves. Written from the app's callers: day of
 * month, month, year, hour and minute wheels side by side (the caller chooses which show) holding
 * one date. Turning a wheel or selectDate tells every OnDateChangedListener; setDefaultDate does
 * not. In lunar mode (setDisplayLunarCalendar) the date wheels show the lunar date by the app's
 * own converter (vietnam.VietCalendar, UTC+7); the date set and returned stays the solar one.
 */
public class SingleDateAndTimePicker extends LinearLayout {

    public interface OnDateChangedListener {
        void onDateChanged(String displayed, Date date);
    }

    private final WheelFieldPicker daysOfMonthPicker;
    private final WheelFieldPicker monthPicker;
    private final WheelYearPicker yearsPicker;
    private final WheelFieldPicker hoursPicker;
    private final WheelFieldPicker minutesPicker;
    private final List<OnDateChangedListener> listeners = new ArrayList<>();
    private boolean lunar;
    /* 1 while the lunar wheels stand in a leap month; turning the month or year leaves it. */
    private int leap;

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        daysOfMonthPicker = new WheelFieldPicker(context, null, Calendar.DAY_OF_MONTH, 1, 31);
        monthPicker = new WheelFieldPicker(context, null, Calendar.MONTH, 0, 11);
        yearsPicker = new WheelYearPicker(context);
        hoursPicker = new WheelFieldPicker(context, null, Calendar.HOUR_OF_DAY, 0, 23);
        minutesPicker = new WheelFieldPicker(context, null, Calendar.MINUTE, 0, 59);

        WheelPicker.OnItemSelectedListener wheelListener = new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                if (picker != daysOfMonthPicker) {
                    leap = 0;
                }
                updateDaysOfMonth();
                notifyDateChanged();
            }

            @Override
            public void onCurrentItemOfScroll(WheelPicker picker, int position) {
            }
        };
        for (WheelPicker<?> wheel : wheels()) {
            wheel.setOnItemSelectedListener(wheelListener);
            addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setDefaultDate(new Date());
    }

    private WheelPicker<?>[] wheels() {
        return new WheelPicker<?>[]{daysOfMonthPicker, monthPicker, yearsPicker, hoursPicker, minutesPicker};
    }

    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        if (lunar) {
            int[] solar = VietCalendar.convertLunar2Solar(daysOfMonthPicker.getCurrentItem(),
                    monthPicker.getCurrentItem() + 1, yearsPicker.getCurrentYear(), leap, 7.0);
            calendar.set(solar[2], solar[1] - 1, solar[0]);
        } else {
            calendar.set(yearsPicker.getCurrentYear(), monthPicker.getCurrentItem(), 1);
            calendar.set(Calendar.DAY_OF_MONTH,
                    Math.min(daysOfMonthPicker.getCurrentItem(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        // A hidden wheel leaves its field at 0: a date alone is midnight of that day.
        if (hoursPicker.getVisibility() == VISIBLE) {
            calendar.set(Calendar.HOUR_OF_DAY, hoursPicker.getCurrentItem());
        }
        if (minutesPicker.getVisibility() == VISIBLE) {
            calendar.set(Calendar.MINUTE, minutesPicker.getCurrentItem());
        }
        return calendar.getTime();
    }

    /** Shows the date without telling the listeners. */
    public void setDefaultDate(Date date) {
        if (lunar) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int[] lunarDate = VietCalendar.convertSolar2Lunar(calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR), 7.0);
            leap = lunarDate[3];
            yearsPicker.setDefault(lunarDate[2]);
            monthPicker.setDefault(lunarDate[1] - 1);
            updateDaysOfMonth();
            daysOfMonthPicker.setDefault(lunarDate[0]);
        } else {
            yearsPicker.setDefaultDate(date);
            monthPicker.setDefaultDate(date);
            updateDaysOfMonth();
            daysOfMonthPicker.setDefaultDate(date);
        }
        hoursPicker.setDefaultDate(date);
        minutesPicker.setDefaultDate(date);
    }

    /** Shows the date and tells the listeners. */
    public void selectDate(Calendar calendar) {
        setDefaultDate(calendar.getTime());
        notifyDateChanged();
    }

    public void addOnDateChangedListener(OnDateChangedListener listener) {
        listeners.add(listener);
    }

    public void removeOnDateChangedListener(OnDateChangedListener listener) {
        listeners.remove(listener);
    }

    public WheelYearPicker getYearsPicker() {
        return yearsPicker;
    }

    public WheelFieldPicker getMonthPicker() {
        return monthPicker;
    }

    /** The stand-in has no list-of-days wheel: the day is chosen on the day-of-month wheel. */
    public void setDisplayDays(boolean displayDays) {
    }

    public void setDisplayDaysOfMonth(boolean displayDaysOfMonth) {
        daysOfMonthPicker.setVisibility(displayDaysOfMonth ? VISIBLE : GONE);
    }

    public void setDisplayMonths(boolean displayMonths) {
        monthPicker.setVisibility(displayMonths ? VISIBLE : GONE);
    }

    public void setDisplayMonthNumbers(boolean displayMonthNumbers) {
        monthPicker.setMonthNumbers(displayMonthNumbers);
    }

    public void setDisplayYears(boolean displayYears) {
        yearsPicker.setVisibility(displayYears ? VISIBLE : GONE);
    }

    public void setDisplayHours(boolean displayHours) {
        hoursPicker.setVisibility(displayHours ? VISIBLE : GONE);
    }

    public void setDisplayMinutes(boolean displayMinutes) {
        minutesPicker.setVisibility(displayMinutes ? VISIBLE : GONE);
    }

    /** Switches the wheels to lunar (or back to solar) values of the same date. */
    public void setDisplayLunarCalendar(boolean displayLunarCalendar) {
        Date date = getDate();
        lunar = displayLunarCalendar;
        setDefaultDate(date);
    }

    public void setCurtainColor(int color) {
        for (WheelPicker<?> wheel : wheels()) {
            wheel.setCurtainColor(color);
        }
    }

    public void setCurved(boolean curved) {
        for (WheelPicker<?> wheel : wheels()) {
            wheel.setCurved(curved);
        }
    }

    /** Gives the day wheel the days of the selected month and year, solar or lunar. */
    private void updateDaysOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearsPicker.getCurrentYear(), monthPicker.getCurrentItem(), 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (lunar) {
            // Day 30 of a 29-day lunar month falls on the first day of the next one.
            int[] last = VietCalendar.convertLunar2Solar(30, monthPicker.getCurrentItem() + 1,
                    yearsPicker.getCurrentYear(), leap, 7.0);
            days = VietCalendar.convertSolar2Lunar(last[0], last[1], last[2], 7.0)[0] == 30 ? 30 : 29;
        }
        daysOfMonthPicker.setMaxValue(days);
        daysOfMonthPicker.updateAdapter();
    }

    private void notifyDateChanged() {
        StringBuilder displayed = new StringBuilder();
        for (WheelPicker<?> wheel : wheels()) {
            if (wheel.getVisibility() == View.VISIBLE) {
                displayed.append(displayed.length() > 0 ? " " : "").append(wheel.getCurrentFormattedValue());
            }
        }
        Date date = getDate();
        for (OnDateChangedListener listener : new ArrayList<>(listeners)) {
            listener.onDateChanged(displayed.toString(), date);
        }
    }
}
