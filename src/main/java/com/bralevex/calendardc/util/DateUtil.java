/*
 * Static helpers for parsing, shifting, truncating and measuring dates with Calendar and
 * DateFormat in the default zone and locale, plus a java.time row count for month grids. The
 * isDate and toDate overloads switch the formatter to strict mode; isDate reports a failure as
 * false and toDate reports it as null. Every addX helper routes through add, which works on a
 * fresh Calendar. The week helpers treat a weekStart of 2 as Monday and any other value as Sunday.
 */
package com.bralevex.calendardc.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtil {
    public static boolean isDate(String dateStr){
        return isDate(dateStr,DateFormat.getDateInstance());
    }
    public static boolean isDate(String dateStr, String format){
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        formatter.setLenient(false);
        return isDate(dateStr,formatter);
    }
    /**
     * This changes the caller's formatter to strict. Strict mode rejects out-of-range fields such
     * as day 32, but DateFormat.parse only needs a valid prefix, so trailing text still passes.
     */
    public static boolean isDate(String dateStr,DateFormat format){
        Date date = null;
        try {
            format.setLenient(false);
            date  = format.parse(dateStr);
        } catch (Exception e) {
            return false;
        }
        return date != null;
    }

    public static Date toDate(String dateStr){
        return toDate(dateStr,DateFormat.getDateInstance());
    }
    /**
     * Month is zero-based here (0 = January), unlike toCalendar; the time of day stays at the
     * current moment.
     */
    public static Date toDate(int d, int m, int y){
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, d);
        c.set(Calendar.MONTH, m);
        c.set(Calendar.YEAR, y);
        return c.getTime();
    }
    public static Calendar toCalendar(int d, int m, int y){
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, d);
        // Converts a 1–12 month to Calendar's zero-based field, e.g. 3 becomes MONTH 2, which is
        // March.
        c.set(Calendar.MONTH, m - 1);
        c.set(Calendar.YEAR, y);
        return c;
    }
    public static Date toDate(String dateStr, String format){
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return toDate(dateStr,formatter);
    }
    public static Date toDate(String dateStr,DateFormat format){
        Date date = null;
        try {
            format.setLenient(false);
            date  = format.parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return date;
    }
    public static Date toUTCDate(String dateStr, String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Reads the text as UTC wall time, so the resulting instant does not depend on the device
        // zone.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return toDate(dateStr, sdf);
    }

    public static Date addSecond(Date date, int s){
        return add(date,s,Calendar.SECOND);
    }
    public static Date addMinute(Date date, int s){
        return add(date,s,Calendar.MINUTE);
    }
    public static Date addHour(Date date, int s){
        return add(date,s,Calendar.HOUR);
    }
    public static Date addDay(Date date, int s){
        return add(date,s,Calendar.DAY_OF_MONTH);
    }

    public static Date addMonth(Date date, int s){
        return add(date,s,Calendar.MONTH);
    }
    public static Date addYear(Date date, int s){
        return add(date,s,Calendar.YEAR);
    }

    /**
     * Calendar.add carries into larger fields, and for months or years it clamps the day, e.g. the
     * 31st of January plus one month gives the last day of February.
     */
    public static Date add(Date date, int s, int calendarField){
    	Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(calendarField, s);
        return c.getTime();
    }

    public static Date today(){
        Date date = null;
        try {
            // Formatting to day precision and parsing back drops the time of day, giving local
            // midnight today, or null if parsing fails.
            DateFormat dateFormat = new SimpleDateFormat ( "dd/MM/yyyy" );
            String today = dateFormat.format( new Date( ) );
            date = dateFormat.parse(today);
        } catch (Exception ex) {
            return null;
        }
        return date;
    }

    public static String getCurrentTime() {
        Calendar calendar;
        calendar = Calendar.getInstance();

        // Fields are not zero-padded, so five past nine comes out as 9:5.
        String hour = "" + (calendar.get(Calendar.HOUR_OF_DAY));
        String minute = "" + (calendar.get(Calendar.MINUTE));
        return hour + ":" + minute;
    }

    public static Date trunc(Date date){
        if(date==null){
            return null;
        }
        long time = date.getTime();
        // This is the offset in force at this instant, including daylight saving.
        long rawOffset = TimeZone.getDefault().getOffset(time);
        // Shifts to local wall time, floors to whole days of 86,400,000 ms, then shifts back. E.g.
        // with a +2h offset, 01:30 local is 23:30 UTC the previous day; adding 2h gives 01:30,
        // flooring gives 00:00, and subtracting 2h yields local midnight.
        long tranc = (time + rawOffset)/(24*60*60*1000) * (24*60*60*1000);
        tranc = tranc - rawOffset;
        Date result = new Date(tranc);
        return result;
    }

    public static Date getFirstDate(Date date10){
        // Formats the month and year with pattern MM/yyyy, prefixes day 01 and parses the result,
        // giving midnight on the first of that month.
        Date firstDate = toDate("01/"+ StringUtil.format(date10,"MM/yyyy"),"dd/MM/yyyy");
        return firstDate;
    }

    public static Date getFirstDateOfWeek(Date date, int weekStart) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (weekStart == 2) {
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
        }else{
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        }
        // Moves to the week-start day within the current week, as defined by firstDayOfWeek, and
        // keeps the time of day.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        return calendar.getTime();
    }

    public static Date getLastDateOfWeek(Date date, int weekStart){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (weekStart == 2) {
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
        }else{
            calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        }
        // E.g. with a Monday start, from a Wednesday: +7 reaches next Wednesday, week start is
        // next Monday, and −1 gives this week's Sunday.
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTime();
    }

    public static int getDifferenceDays(Date d1, Date d2){
        long diff = d2.getTime()- d1.getTime();
        // The conversion truncates toward zero, so 47 hours gives 1 and −25 hours gives −1.
        int day = (int) TimeUnit.DAYS.convert(diff,TimeUnit.MILLISECONDS);
        return day;
    }

    public static int getDifferenceMinutes(Date d1, Date d2){
        long diff = d2.getTime()- d1.getTime();
        int min = (int) TimeUnit.MINUTES.convert(diff,TimeUnit.MILLISECONDS);
        return min;
    }

    /**
     * Formats the instant as wall time in the named zone, then parses that text in the device
     * zone, so the local Date shows that zone's clock reading with seconds dropped. An unknown
     * zone ID falls back to GMT, and on a parse failure the input is returned.
     */
    public static Date getConvertedDate(Date d, String gmt){
        Date temp = d;
        if (d != null) {
            SimpleDateFormat serverSdf = new SimpleDateFormat("dd/MM/yy hh:mm a");

            serverSdf.setTimeZone(TimeZone.getTimeZone(gmt));
            SimpleDateFormat localSdf = new SimpleDateFormat("dd/MM/yy hh:mm a");


            Calendar c1 = Calendar.getInstance();
            c1.setTime(d);
            String date = serverSdf.format(c1.getTime());

            try {
                temp = localSdf.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

    /**
     * Counts occurrences of the date's weekday in its month up to and including that day. E.g. the
     * 15th, a Tuesday, in a month starting on a Tuesday gives 3 (the 1st, 8th and 15th).
     */
    public static int countDays(Calendar cal){
        int day_month = cal.get(Calendar.DAY_OF_MONTH);

        Calendar temp = Calendar.getInstance();

        temp.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
        int dow = cal.get(Calendar.DAY_OF_WEEK);

        int day_count = 0;
        for(int i = 0; i < day_month; i++){//i = Day of Month
            if(temp.get(Calendar.DAY_OF_WEEK) == dow){
                day_count++;
            }
            temp.add(Calendar.DAY_OF_MONTH, 1);
        }
        return day_count;
    }

    /**
     * month is 1–12 here; the result depends on AppMain.FIRST_DAY_OF_WEEK.
     */
    public static int getWeeksInMonth(int year, int month) {
        final YearMonth yearMonth = YearMonth.of(year, month);
        final LocalDate firstDay = yearMonth.atDay(1);
        final int numberOfDays = yearMonth.lengthOfMonth();
        // ISO weekday numbering: Monday is 1 and Sunday is 7.
        final int weekDayOfFirst = firstDay.getDayOfWeek().getValue();

        // Adds the blank cells before the 1st: value % 7 for a Sunday start, value − 1 for a
        // Monday start. E.g. a 31-day month starting on Saturday with a Sunday start gives (31 +
        // 6) / 7 ≈ 5.29, rounded up to 6 rows.
        final double fullWeeks = (numberOfDays + (AppMain.FIRST_DAY_OF_WEEK == Calendar.SUNDAY ? weekDayOfFirst % 7 : (weekDayOfFirst - 1))) / 7.0;

        return (int) Math.ceil(fullWeeks);
    }
}
