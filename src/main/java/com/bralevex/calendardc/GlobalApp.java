package com.bralevex.calendardc;

import java.util.Date;

/**
 * Process-wide state: the sync flags, the time of the last alert and the date selected on the
 * calendar.
 */
public class GlobalApp {
    /**
     * True while a sync runs, so no second one starts.
     */
    public static boolean gblnIsSynchronizing = false;
    /**
     * Set when an event changed and the server should be synchronised.
     */
    public static boolean gblnNeedSynchronizing = false;
    public static Date gdtLastAlertTime = null;

    private static Date selectedDate = null;

    public static Date getSelectedDate() {
        return selectedDate;
    }

    public static void setSelectedDate(Date date) {
        selectedDate = date;
    }
}
