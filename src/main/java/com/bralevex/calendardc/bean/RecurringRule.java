/*
 * Holds recurrence settings as public fields, and toString renders them as an RRULE string by
 * appending one NAME=value segment for each set field, in a fixed order.
 */
package com.bralevex.calendardc.bean;

import java.util.Date;

public class RecurringRule {
    public String frequence; // YEARLY, MONTHLY, WEEKLY, DAILY
    public int calType;
    public String byDay; // 1SU,-1SU,..
    public String byDayNumber = "";
    public String byDate; // 1,15,...
    public String byMonth; // 1,2,...12
    public String byMonthNumber = "";
    public String byMonthDay;
    public String byYearDay = "";
    public String byWeekNo;

    public Date untilDate;
    public String until = ""; // (eg: 20160102T235959).
    public int dateMinus = 0;


    public int interval = 1; // INTERVAL
    public int count = 0; // COUNT


    @Override
    public String toString() {
        String rule = "RRULE:FREQ=" + frequence;

        if (byDay != null && !byDay.isEmpty()) {
            rule = rule + ";BYDAY=" + byDay;
        }

        if (byDate != null && !byDate.isEmpty()) {
            rule = rule + ";BYMONTHDAY=" + byDate;
        }

        if (byMonth != null && !byMonth.isEmpty()) {
            rule = rule + ";BYMONTH=" + byMonth;
        }

        if (byMonthDay != null && !byMonthDay.isEmpty()) {
            rule = rule + ";BYDAY=" + byMonthDay;
        }

        if (byYearDay != null && !byYearDay.isEmpty()) {
            rule = rule + ";BYYEARDAY=" + byYearDay;
        }

        if (byWeekNo != null && !byWeekNo.isEmpty()) {
            rule = rule + ";BYWEEKNO=" + byWeekNo;
        }

        // INTERVAL is written only when above 1 and COUNT only when above 0, so their defaults add
        // nothing. For example, frequence WEEKLY, byDay MO,WE and interval 2 give
        // RRULE:FREQ=WEEKLY;BYDAY=MO,WE;INTERVAL=2.
        if (interval > 1) {
            rule = rule + ";INTERVAL=" + interval;
        }

        if (count > 0) {
            rule = rule + ";COUNT=" + count;
        }

        // until starts empty, so UNTIL is left out unless a value in the form shown in the field
        // comment has been set.
        if (!until.isEmpty()) {
            rule = rule + ";UNTIL=" + until;
        }
        return rule;
    }
}
