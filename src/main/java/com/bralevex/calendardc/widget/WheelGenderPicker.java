/*
 * Offers a two-item wheel picker, man or woman, built on the library's WheelPicker. Position 0 is
 * man and 1 is woman. setGender selects by that index, and isMan/isWoman read the current wheel
 * position. Date hooks inherited from the base picker are stubbed out.
 */
package com.bralevex.calendardc.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.florent37.singledateandtimepicker.widget.WheelPicker;
import com.bralevex.calendardc.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WheelGenderPicker extends WheelPicker<String>{

    public static final int INDEX_MAN = 0;
    public static final int INDEX_WOMAN = 1;

    public WheelGenderPicker(Context context) {
        super(context);
    }

    public WheelGenderPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String initDefault() {
        return getContext().getString(R.string.man);
    }

    @Override
    protected List<String> generateAdapterValues() {
        return Arrays.asList(
                getContext().getString(R.string.man),
                getContext().getString(R.string.woman)
        );
    }

    @Override
    public void setCyclic(boolean cyclic) {
        // Ignores the argument, so the two-item wheel never wraps around.
        super.setCyclic(false); // no cyclic
    }

    @Override
    protected void init() {
        //nop, no min or max date possible
    }

    @Override
    protected String getFormattedValue(Object value) {
    	// Values are normally label Strings and are returned as is. A Date would be shown as the
    	// AM/PM label for its hour.
    	if (value instanceof Date) {
	        Date date = (Date) value;
	        Calendar calendar = Calendar.getInstance();
	        calendar.setTime(date);
	        if (calendar.get(Calendar.AM_PM) == Calendar.PM){
	            return getResources().getString(R.string.picker_pm);
	        }
	        return getResources().getString(R.string.picker_am);
    	} else {
    		return String.valueOf(value);
    	}
    }

    @Override
    public int findIndexOfDate(Date date) {
        // Always 0, so any date lookup by the base picker lands on the man entry.
        return 0;
    }

    public boolean setGender(int gender) {
        // Selects the label at that index as the default. An index outside 0 to 1 throws
        // IndexOutOfBoundsException. Returns true only for INDEX_MAN.
        setDefault(generateAdapterValues().get(gender));
        return gender ==  INDEX_MAN;
    }

    public boolean isMan() {
        return getCurrentItemPosition() == INDEX_MAN;
    }

    public boolean isWoman() {
        return getCurrentItemPosition() == INDEX_WOMAN;
    }
}
