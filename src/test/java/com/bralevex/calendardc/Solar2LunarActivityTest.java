/*
 * Drives the solar-to-lunar converter screen under Robolectric. Setting a solar date must fill the
 * lunar picker and the detail text, and a touch on the lunar month wheel must move the solar
 * picker to the matching day.
 */
package com.bralevex.calendardc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Solar2LunarActivityTest {
  @Rule
  public final TestRule newProcess = AppDriver.newProcess();

  @Test
  public void solarDateGivesItsLunarDateAndTurningTheLunarMonthGivesItsSolarDate() {
    Solar2LunarActivity screen = AppDriver.open(Solar2LunarActivity.class, null);
    SingleDateAndTimePicker solar = screen.findViewById(R.id.pickerSolar);
    SingleDateAndTimePicker lunar = screen.findViewById(R.id.pickerLunar);
    TextView detail = screen.findViewById(R.id.tvDetail);

    Calendar date = Calendar.getInstance();
    // clear() drops the current time of day, so the picked date is midnight of 10 February 2024
    // and the later exact comparison with the solar picker's date can match.
    date.clear();
    date.set(2024, Calendar.FEBRUARY, 10);
    solar.selectDate(date);
    assertEquals("Ngày 1 (Giáp Thìn - Tiết: Lập xuân)\nTháng 1 (Bính Dần - Thiếu)\nNăm 2024 (Giáp Thìn)",
        detail.getText().toString());
    // The month wheel counts from zero, so item 0 is lunar month 1, the "Tháng 1" line of the
    // detail text.
    assertEquals(0, (int) lunar.getMonthPicker().getCurrentItem());
    assertEquals(2024, lunar.getYearsPicker().getCurrentYear());

    // One row down on the lunar month wheel: lunar 1/2/2024, which is 10 March 2024.
    AppDriver.touch(lunar.getMonthPicker(), 0.7f);
    // Reuses the cleared calendar, so only the month changes and the time stays at midnight, as
    // the solar picker reports it.
    date.set(2024, Calendar.MARCH, 10);
    assertEquals(date.getTime(), solar.getDate());
    // Only the start of each line is checked; the names in brackets for the new day are left
    // unchecked.
    assertTrue(detail.getText().toString(), detail.getText().toString().startsWith("Ngày 1 ("));
    assertTrue(detail.getText().toString().contains("\nTháng 2 ("));
  }
}
