package com.bralevex.calendardc.vietnam;

/**
 * Converts a solar date to the Vietnamese lunar date (time zone UTC+7).
 */
public class CalConverterVN {

  /*month is 1-based.*/
  public LunarDate computeLunarDate(int day, int month, int year) {
    return new LunarDate(VietCalendar.convertSolar2Lunar(day, month, year, 7.0),
        VietCalendar.jdFromDate(day, month, year));
  }
}
