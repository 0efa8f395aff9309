package com.bralevex.calendardc.bean;

/**
 * One event row for a date. Flags start false, and event and date stay null until assigned.
 */
public class RowEventByDateBean {
    public DateEvent event;
    public int ord = 0;
    public boolean hasNext = false;
    /***
     * true: has repeat at lunar
     * false: specific lunar date
     * */
    public boolean lunarEvent = false;
    /***
     * true: has repeat at solar
     * false: specific solar date
     * */
    public boolean solarEvent = false;
    public boolean isSpecial = false;
    public boolean isDone = false;
    public String durationDesc = "";
    /***
     * useful for double repeat
     * lunar repeat and solar repeat
     * */
    public VietDate date;
}
