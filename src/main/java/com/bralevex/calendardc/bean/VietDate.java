/*
 * Pairs a solar Date with its LunarDate, so callers can read the day, month, year or a formatted
 * string in either calendar. Solar input goes through DateUtil and LunarDate's conversion, lunar
 * text goes through VietCalendar.convertLunar2Solar, and the int-array constructor takes both
 * halves as given. Readers take a calendar id where SOLAR picks the solar date and any other value
 * picks the lunar one.
 */
package com.bralevex.calendardc.bean;

import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.StringUtil;
import com.bralevex.calendardc.vietnam.VietCalendar;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class VietDate {
    public static final int SOLAR = 0;
    public static final int LUNAR = 1;
    /**
     * One instance shared by every VietDate for setDate's solar branch; non-lenient parsing
     * rejects a date such as 31/02/2020 instead of rolling it over into March.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    static {
        dateFormat.setLenient(false);
    }
    private LunarDate dtLunar = null;
    private Date dtSolar;
    public VietDate(){
        dtLunar = new LunarDate();
        setSolar(DateUtil.today());
    }
    /**
     * An unparseable solar string throws IllegalArgumentException.
     */
    public VietDate(String date,int calenderId){
        setDate(date,calenderId);
    }
    public VietDate(Date date){
        setSolar(date);
    }
    public VietDate(Date date,boolean include_time){
        setSolar(date,include_time);
    }
    /**
     * No conversion happens here: the caller must supply lunar parts that match dtSolar, in the
     * order day, month, year, leap, as getLunarDateParts returns them.
     */
    public VietDate(Date dtSolar,int[] lunarDates){
        this.dtSolar = dtSolar;
        this.dtLunar = new LunarDate(lunarDates);
    }
    public void setSolar(Date date){
        dtSolar = DateUtil.trunc(date);
        dtLunar = new LunarDate(dtSolar);
    }
    /**
     * With sub_day true, the given Date is stored as it is, time of day included; otherwise it
     * goes through DateUtil.trunc. Both paths recompute the lunar half from the stored solar
     * value.
     */
    public void setSolar(Date date,boolean sub_day){
        if(sub_day){
            dtSolar = date ;
            dtLunar = new LunarDate(dtSolar);
        } else{
            dtSolar = DateUtil.trunc(date);
            dtLunar = new LunarDate(dtSolar);
        }

    }
    public void setLunar(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        dtLunar = new LunarDate(date);
        dtSolar = date;
    }
    /**
     * Any id other than SOLAR is treated as lunar. Solar text uses dd/MM/yyyy, and parse errors
     * throw IllegalArgumentException.
     */
    public void setDate(String sDate,int calenderId){
        if(calenderId == SOLAR){
            try {
                Date date = dateFormat.parse(sDate);
                setSolar(date);
            } catch (Exception e){
                throw new IllegalArgumentException("Invalid solar date: " + sDate, e);
            }

        }else{
            // Lunar text is day/month/year with an optional fourth leap part, e.g. 1/4/2020/1,
            // while 15/8/2023 gets leap 0. A non-number throws NumberFormatException, and fewer
            // than three parts throws ArrayIndexOutOfBoundsException.
            String[] strDate = sDate.split("/");
            int [] dates = Arrays.stream(strDate)
                    .mapToInt(Integer::parseInt)
                    .toArray();
            int iDate = dates[0];
            int iMonth = dates[1];
            int iYear = dates[2];
            int iLeap = 0;
            if(dates.length > 3){
                iLeap = dates[3];
            }
            // The first three result entries are used as the solar day, month and year, while the
            // lunar half keeps the parsed numbers instead of being recomputed.
            int[] newSolarDates = VietCalendar.convertLunar2Solar(iDate,iMonth,iYear,iLeap, 7.0);
            this.dtSolar = DateUtil.toDate(newSolarDates[0],newSolarDates[1],newSolarDates[2]);
            this.dtLunar = new LunarDate(iDate,iMonth,iYear,iLeap);
        }
    }
    public Date getSolarDate(){
        return dtSolar;
    }

    public LunarDate getLunarDate(){
        return dtLunar;
    }
    /**
     * Returns a new array on each call, in the order that LunarDate(int[]) and VietDate(Date,
     * int[]) read it.
     */
    public int[] getLunarDateParts(){
        return new int[]{dtLunar.iDate,dtLunar.iMonth,dtLunar.iYear,dtLunar.iLeap};
    }
    public int getDate(int calendarId){
        if(calendarId == VietDate.SOLAR){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dtSolar);
            return calendar.get(Calendar.DATE);
        } else {
            return dtLunar.iDate;
        }

    }

    /**
     * Parses the id with Integer.parseInt, so "0" picks solar and any other number picks lunar;
     * non-numeric text throws NumberFormatException.
     */
    public int getDate(String calendarId){
        return this.getDate(Integer.parseInt(calendarId));
    }
    public int getMonth(int calendarId){
        if(calendarId == VietDate.SOLAR){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dtSolar);
            return calendar.get(Calendar.MONTH)+1;
        }else {
            return dtLunar.iMonth;
        }
    }
    public int getYear(int calendarId){
        if(calendarId == VietDate.SOLAR){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dtSolar);
            return calendar.get(Calendar.YEAR);
        }else {
            return dtLunar.iYear;
        }
    }
    public String getShortYear(int calendarId){
        if(calendarId == VietDate.SOLAR){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dtSolar);
            return StringUtil.format(calendar.get(Calendar.YEAR) % 100,"00");
        }else {
            return StringUtil.format(dtLunar.iYear % 100,"00");
        }
    }
    /**
     * Ignores calendarId and reads the solar date, using Calendar's numbering, where SUNDAY is 1
     * and SATURDAY is 7.
     */
    public int getDayOfWeek(int calendarId){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dtSolar);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
    /**
     * Returns day, month, year and day of week. Only the first three depend on calendarId; the
     * weekday always comes from the solar date.
     */
    public int[] getDateInfor(int calendarId){
        if(calendarId == VietDate.SOLAR){
            int[] result = new int[4];
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dtSolar);
            result[0] = calendar.get(Calendar.DATE);
            result[1] = calendar.get(Calendar.MONTH) + 1;
            result[2] = calendar.get(Calendar.YEAR);
            result[3] = calendar.get(Calendar.DAY_OF_WEEK);
            return result;
        } else {
            int[] result = new int[4];
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dtSolar);
            result[0] = dtLunar.iDate;
            result[1] = dtLunar.iMonth;
            result[2] = dtLunar.iYear;
            result[3] = calendar.get(Calendar.DAY_OF_WEEK);
            return result;
        }
    }
    /**
     * Lunar output joins the day and month, formatted with pattern 00, and the year, formatted
     * with 0000, using slashes; the leap flag is not written.
     */
    public String toString(int calendardId){
        if(calendardId == VietDate.SOLAR){
            return StringUtil.format(dtSolar,"dd/MM/yyyy");
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dtSolar);
            return new StringBuffer().append(StringUtil.format(dtLunar.iDate,"00")).append("/").append(StringUtil.format(dtLunar.iMonth,"00")).append("/").append(StringUtil.format(dtLunar.iYear,"0000")).toString();
        }
    }
    /**
     * Compares solar Date values only, so any time of day kept by the sub_day path also affects
     * the order.
     */
    public int compareTo(VietDate _date){
        return this.dtSolar.compareTo(_date.getSolarDate());
    }
}
