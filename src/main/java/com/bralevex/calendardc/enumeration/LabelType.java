/*
 * Lists ten string identifiers for label kinds as static constants rather than an enum.
 */
package com.bralevex.calendardc.enumeration;

public class LabelType {
    public static final String CUSTOM        = "custom";
    public static final String WEATHER       = "weather";
    public static final String BATTERY       = "battery";
    public static final String QUOTE         = "quote";
    public static final String TIME          = "time";
    public static final String WEEK_CALENDAR = "week_calendar";
    public static final String MONTH_CALENDAR= "month_calendar";
    public static final String GREETING      = "greeting";
    public static final String EVENT         = "event";
    /**
     * The value has an underscore, "count_down", unlike the constant name, so matching text must
     * use this value.
     */
    public static final String COUNTDOWN     = "count_down";
}
