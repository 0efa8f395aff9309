/*
 * Defines fifteen string keys for relative date and time values, mostly paired as before/next for
 * date, month, year, hour and week, plus current time and four day-based keys. They are plain
 * Strings rather than enum values, so nothing checks at compile time that a value passed around is
 * one of them.
 */
package com.bralevex.calendardc.enumeration;

public class FuncValue {
    public static final String BEFORE_DATE      = "before_date";
    public static final String NEXT_DATE        = "next_date";
    public static final String CURR_TIME        = "curr_time";
    public static final String BEFORE_MONTH     = "before_month";
    public static final String NEXT_MONTH       = "next_month";
    public static final String BEFORE_YEAR      = "before_year";
    public static final String NEXT_YEAR        = "next_year";
    public static final String BEFORE_HOUR      = "before_hour";
    public static final String NEXT_HOUR        = "next_hour";
    public static final String BEFORE_WEEK      = "before_week";
    public static final String NEXT_WEEK        = "next_week";
    public static final String TOMORROW         = "tomorrow";
    public static final String AFTER_TOMORROW   = "after_tomorrow";
    public static final String BEFORE_YESTERDAY = "before_yesterday";
    public static final String YESTERDAY        = "yesterday";
}
