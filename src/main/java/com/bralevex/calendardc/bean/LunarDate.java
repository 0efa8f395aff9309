/*
 * Holds a lunar date as day, month, year and leap flag, either given directly or computed from a
 * solar date by VietCalendar.convertSolar2Lunar, whose result array is read in that same order.
 */
package com.bralevex.calendardc.bean;

import com.bralevex.calendardc.vietnam.VietCalendar;

import java.util.Calendar;
import java.util.Date;

public class LunarDate {
    public int iDate;
    public int iMonth;
    public int iYear;
    public int iLeap;

    public LunarDate(){
        // Uses the current moment in the default time zone; Calendar.MONTH counts from 0, which is
        // why 1 is added before conversion.
        Calendar calendar = Calendar.getInstance();
        int[] result = VietCalendar.convertSolar2Lunar(calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR), 7.0);
        iDate = result[0];
        iMonth = result[1];
        iYear = result[2];
        iLeap = result[3];
    }
    public LunarDate(Date dt){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dt);
        int[] result = VietCalendar.convertSolar2Lunar(calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR), 7.0);
        iDate = result[0];
        iMonth = result[1];
        iYear = result[2];
        iLeap = result[3];
    }
    public LunarDate(int iDate,int iMonth,int iYear,int iLeap){
        this.iDate = iDate;
        this.iMonth = iMonth;
        this.iYear = iYear;
        this.iLeap = iLeap;
    }

    /**
     * Expects at least four entries, ordered day, month, year, leap; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public LunarDate(int[] dateTimes){
        this.iDate = dateTimes[0];
        this.iMonth = dateTimes[1];
        this.iYear = dateTimes[2];
        this.iLeap = dateTimes[3];
    }
}
