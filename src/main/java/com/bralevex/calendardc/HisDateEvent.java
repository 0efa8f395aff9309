/*
 * Builds a TypeEvent that describes one day, from one of three sources. The constructors that take
 * a Context call init, which reads the app language through LangManager. A code listed in
 * AppParam.LANG_LIST sends the day to getDBHisEvent, which fetches EventHisDao rows through
 * getEventHisList, sorts festivals first and joins their texts. Any other code sends it to
 * getGoogleCalendarHisEvent, which reads the device's holiday calendars through CalendarContract.
 * The (Date, int) constructor skips both and fills the event from built-in lunar or solar tables.
 * These paths leave their result in dayEvent for getEvent, while getEventFestival and the static
 * getFestivalList return theirs directly.
 */
package com.bralevex.calendardc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.CalendarContract;
import android.util.Log;

import com.bralevex.calendardc.bean.EventHis;
import com.bralevex.calendardc.bean.TypeEvent;
import com.bralevex.calendardc.bean.VietDate;
import com.bralevex.calendardc.business.LangManager;
import com.bralevex.calendardc.db.EventHisDao;
import com.bralevex.calendardc.util.AppMain;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.StringUtil;
import com.bralevex.calendardc.vietnam.CalConverterVN;
import com.bralevex.calendardc.vietnam.LunarDate;
import com.bralevex.calendardc.vietnam.VietCalendar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Each constructor computes the event for one day when the object is built, and no method
 * recomputes it for another day, so a different date needs a new instance.
 */
public class HisDateEvent {
    /**
     * Optional lunar date, set only by the four-argument constructor. When it is present,
     * getDBHisEvent takes the day, month and year from it instead of converting the Calendar
     * again, so it must describe the same day as that Calendar or lunar rows will be matched
     * against the wrong date.
     */
    private VietDate  lunarDate;
    /**
     * Result of the constructor paths, read through getEvent. It stays null after the no-argument
     * constructor, and also when getGoogleCalendarHisEvent throws before it reaches initDateEvent,
     * so readers must allow for null.
     */
    public TypeEvent dayEvent=null;

    /**
     * Sets nothing, so dayEvent stays null. getEventFestival still works on such an instance
     * because it reads only its arguments and the static AppMain setting, not fields set by a
     * constructor.
     */
    public HisDateEvent(){}
    /**
     * The year argument is passed on unchanged and need not equal the Calendar's own year. On the
     * DB path it selects rows by year and decides whether a dayOff row counts for this day.
     */
    public HisDateEvent(Context context,Calendar calendar,int year) {
        init(context,calendar, year);
    }
    public HisDateEvent(Context context,Calendar calendar,int year,VietDate vietDate){
        // Assigned before init runs so that getDBHisEvent sees it. If the two lines were swapped,
        // the lookup would convert the Calendar itself and ignore the supplied VietDate.
        this.lunarDate=vietDate;
        init(context,calendar, year);
    }
    public HisDateEvent(Context context,Date date){
        // Splits the Date with the default time zone, so the day examined and the year passed to
        // init are those of the device's local clock.
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(date);
        init(context,calendar, calendar.get(Calendar.YEAR));
    }

    /**
     * Static: it only forwards to EventHisDao.clearCache and changes no field of this class.
     */
    public static void clearCache(){
        EventHisDao.clearCache();
    }
    /**
     * Chooses the source by exact, case-sensitive membership of the app language code in
     * AppParam.LANG_LIST, using the language from LangManager rather than the device locale. A
     * listed code goes to the DB path with the given year; any other code goes to the calendar
     * provider, which uses only the Calendar's time and ignores year.
     */
    private void init(Context context,Calendar calendar, int year) {
        String lang = LangManager.getAppLang(context).getLanguage();
        List<String> langLst = Arrays.asList(AppParam.LANG_LIST);
        if (langLst.contains(lang)) {
            getDBHisEvent(context,calendar, lang, year);
        } else {

            getGoogleCalendarHisEvent(context,calendar.getTime());
        }
    }

    /**
     * Walks each day from firstDay up to but not including toDay, asks the DAO for that day's
     * festival rows, and appends them in day order. If firstDay is not before toDay the loop never
     * runs and the result is an empty list. The caller's Calendars are not changed.
     */
    public static ArrayList<EventHis> getFestivalList(Context context, Calendar firstDay, Calendar toDay, String lang) {

        // Maps two language codes before the lookup: "ja" becomes "jp" and "zh" becomes "cn", and
        // every other code passes through unchanged. getEventHisList applies the same mapping, so
        // both static lookups hand the DAO the same codes.
        lang=lang.equals("ja")?"jp":lang.equals("zh")?"cn":lang;

        ArrayList<EventHis> fesLst= new ArrayList<>();
        EventHisDao eventHisDao=new EventHisDao(context);
        try {
            // One open and close surround the whole walk, so a long range costs a single open. The
            // finally block closes the DAO even when a lookup throws partway through the range.
            eventHisDao.open();

            // A clone, so that advancing c one day at a time does not move the caller's firstDay.
            Calendar c=(Calendar) firstDay.clone();
            // Built once and handed to every DAO call. DAY_OF_WEEK numbers are the same in every
            // locale, but WEEK_OF_YEAR and WEEK_OF_MONTH depend on the first day of the week. The
            // French locale starts weeks on Monday and the US locale on Sunday, so week numbers
            // follow AppMain.FIRST_DAY_OF_WEEK.
            Calendar dayOfWeekCal = AppMain.FIRST_DAY_OF_WEEK==Calendar.MONDAY? Calendar.getInstance(Locale.FRANCE): Calendar.getInstance(Locale.US);
            while (c.before(toDay)){
                // The lunar date is recomputed for each day and passed as {day, month, year}, the
                // same order used by getEventHisList and getEventFestival.
                VietDate vietDate=new VietDate(c.getTime());
                ArrayList<EventHis> fList= eventHisDao.getEventFestival(dayOfWeekCal,c.getTime(),
                        new int[]{vietDate.getLunarDate().iDate,vietDate.getLunarDate().iMonth,vietDate.getLunarDate().iYear},
                        c.get(Calendar.YEAR), lang);
                if (!fList.isEmpty()){
                    fesLst.addAll(fList);
                }
                // Adding one DATE rolls over month and year boundaries, so the last day of January
                // is followed by 1 February and the walk crosses month ends without extra code.
                c.add(Calendar.DATE,1);
            }
        } finally {
            eventHisDao.close();
        }
        return fesLst;
    }

    /**
     * Static lookup of the rows for one day. It needs both the solar date and the lunar parts as
     * {day, month, year}, plus the year used to select rows. The same ja/zh code mapping as
     * getFestivalList is applied first. The returned list is sorted in place before it is handed
     * back.
     */
    public static ArrayList<EventHis> getEventHisList(Context context,Date date, int[] lunarDate, int year, String lang) {
        lang=lang.equals("ja")?"jp":lang.equals("zh")?"cn":lang;

        EventHisDao eventHisDao=new EventHisDao(context);

        ArrayList<EventHis> hisLisrEvent=eventHisDao.getEventHis(date,lunarDate, year, lang);

        // Sorts the list in place, festivals first, as the query orders them. The raw Comparator casts, so every element
        // must be an EventHis.
        Collections.sort(hisLisrEvent, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                // Returns 1 when only o2 is a festival, so o2 moves ahead; -1 when only o1 is; 0
                // when both flags agree. Flags false, true, false come out as true, false, false.
                // Collections.sort is stable, so the two non-festival rows keep their original
                // relative order.
                return (((EventHis) o2).festival ? 1 : 0) - (((EventHis) o1).festival ? 1 : 0);
            }
        });

        return hisLisrEvent;
    }

    /**
     * Filters a caller-supplied list of candidate rows down to those that match date and merges
     * them into a new TypeEvent, or returns null when none match. It does no database access. As a
     * side effect, initDateEvent replaces this.dayEvent with the blank default, while the object
     * returned is a separate local TypeEvent.
     */
    public TypeEvent getEventFestival(List<EventHis> dateHisList, Date date, int year) {
        // Lunar parts of date in {day, month, year} order. Lunar rows are matched against these,
        // and the lunar year also names the year in the placeholder text.
        int[] lunarDate = new int[3];
        VietDate vietDate = new VietDate(date);
        lunarDate[0] = vietDate.getLunarDate().iDate;
        lunarDate[1] = vietDate.getLunarDate().iMonth;
        lunarDate[2] = vietDate.getLunarDate().iYear;

        ArrayList<EventHis> afterFilterList = new ArrayList<>();
        // Week fields use the same Monday-or-Sunday locale rule as getFestivalList, so a row
        // restricted by week number matches the same days here as in the DAO lookups.
        Calendar c1 = Calendar.getInstance(AppMain.FIRST_DAY_OF_WEEK==Calendar.MONDAY? Locale.FRANCE:Locale.US);
        c1.setTime(date);
        // Compared as a whole string with event.date by isEqual, so a solar row's date must be
        // written in exactly the form this pattern produces, or the row never matches.
        String dateFm = StringUtil.format(date, "d/M");
        String yearFm = String.valueOf(c1.get(Calendar.YEAR));
        String dateOfWeek = String.valueOf(c1.get(Calendar.DAY_OF_WEEK)); // sun=1, mon=2, tue=3, wend=4, thu=5, fri=6, sat=7;
        // Both week numbers are 1-based. With these locales, the last days of December can report
        // WEEK_OF_YEAR 1 when they fall in a week that ends in January, so a row asking for week 1
        // can match late December.
        String weekOfYear = String.valueOf(c1.get(Calendar.WEEK_OF_YEAR));
        String weekOfMonth = String.valueOf(c1.get(Calendar.WEEK_OF_MONTH));
        // MONTH is 0-based, hence the +1, so month runs from 1 to 12 like the lunar month string
        // below.
        String month = String.valueOf(c1.get(Calendar.MONTH) + 1);
        String day = String.valueOf(c1.get(Calendar.DATE));

        // Lunar counterpart of dateFm, built without zero padding. Lunar day 15 of month 8 gives
        // "15/8", and a lunar row's date must equal that exactly.
        String dateLunarFm = lunarDate[0] + "/" + lunarDate[1];
        String lunarYearFm = String.valueOf(lunarDate[2]);
        String lunarMonthFm = String.valueOf(lunarDate[1]);//tháng âm lịch (1-12)
        String lunarDayFm = String.valueOf(lunarDate[0]);//ngày âm(1-30)
        boolean festival = false;

        if (dateFm.equals("20/9")){
            System.out.println();
        }
        for (EventHis event : dateHisList) {
            boolean add=false;
            // lunar events match on the lunar year, date, month and day
            if (event.isLunar) {
                // For lunar rows, yearFm holds the lunar year, while the year argument still
                // drives the observe-start test. Around the new year the two differ: a solar day
                // in late January can still belong to the previous lunar year.
                add=isValidate(lunarYearFm,dateLunarFm,lunarDayFm,lunarMonthFm,dateOfWeek,weekOfYear,weekOfMonth, event,year);
            } else {
                // Solar rows use the solar strings. In both branches the weekday and week numbers
                // are those of the solar date, because no lunar week values are computed.
                add=isValidate(yearFm,dateFm,day,month,dateOfWeek,weekOfYear,weekOfMonth, event,year);
            }
            if ("20/9".equals(event.date)){
                System.out.println();
            }

            if (add) {
                // Changes go to the object returned by event.copy() rather than to the list entry
                // itself.
                EventHis validItem=event.copy();
                // Both branches store the solar day/month. Rows with no date, matched only by
                // weekday, week or month rules, and lunar rows both get it; a lunar 1/1 that falls
                // on 10 February is stored as "10/2". A solar row with a date keeps the date it
                // matched on.
                if (validItem.date==null || validItem.date.isEmpty()) {
                    validItem.date = day + "/" + month;
                }else if (event.isLunar){
                    validItem.date = day + "/" + month;
                }
                // Overwriting year with the argument makes the later eventItem.year == year test
                // always true, so in this method any row with dayOff 1 turns the day red.
                validItem.year=year;
                // Only lunar rows have the placeholder filled here, with the name
                // LunarDate.getCanChiYear returns for the lunar year. A solar row keeps
                // "$LUNAR_YEAR_NAME$" as written, and "$YEAR$" is not replaced on this path.
                // Unlike formatDateHisEvent, the name is not upper-cased.
                if (event.isLunar && validItem.event!=null && validItem.event.contains("$LUNAR_YEAR_NAME$")){
                    String vietLunarYearName=LunarDate.getCanChiYear(lunarDate[2]);
                    validItem.event = StringUtil.replaceAll(validItem.event,"$LUNAR_YEAR_NAME$", vietLunarYearName);
                }
                afterFilterList.add(validItem);
            }
        }
        // Null rather than an empty TypeEvent means nothing matched, so callers must check before
        // using the result.
        if (afterFilterList.isEmpty()) return null;
        // Resets this.dayEvent to blue, type 0 and an empty description. The dayEvent declared on
        // the next line is a local that hides the field, so nothing below writes to the field.
        initDateEvent();
        TypeEvent dayEvent=new TypeEvent();
        int color=Color.BLACK;

        // Descriptions are joined with newlines in list order. The red color and the festival flag
        // latch as soon as any row qualifies, so one festival row among several marks the whole
        // day. Date is assigned on every pass, always to the same value.
        for (int i = 0; i < afterFilterList.size(); i++) {

            EventHis eventItem = afterFilterList.get(i);

            dayEvent.Date = date;
            if (eventItem.festival || (eventItem.dayOff==1 && eventItem.year==year)) {
                color = Color.RED;
                festival = true;
            }
            String eventStr = eventItem.event;
            if (i == 0) {
                dayEvent.EventDesc = eventStr;
            } else {
                dayEvent.EventDesc += "\n" + eventStr;
            }

        }

        // Without a festival row, EventColor and EventType keep whatever a new TypeEvent starts
        // with, not the blue and 0 that initDateEvent sets.
        if (festival) {
            dayEvent.EventColor = color;
            dayEvent.EventType = 1;
        }
        return dayEvent;
    }

    /**
     * Every criterion must pass. A field left null or empty in the row acts as a wildcard, so a
     * row that only sets dayOfWeek to "1" matches every Sunday. event.year of -1 also means any
     * year. The last test requires "1" to appear in the row's comma-separated type list, unless
     * that list is empty.
     */
    private boolean isValidate(String yearFm, String dateFm, String day, String month, String dateOfWeek, String weekOfYear, String weekOfMonth, EventHis event, int year){
        boolean add=isEqual(event.date, dateFm)
                && (event.year==-1 || isEqual(String.valueOf(event.year), yearFm))
                && isEqualFromObserveDate(event.fromObserveDate, year)
                && inList(event.dayOfWeek, dateOfWeek)
                && inList(event.week, weekOfYear)
                && inList(event.weekOfMonth, weekOfMonth)
                && inList(event.month, month)
                && inList(event.dayOfMonth, day)
                && inList(event.type, "1");
        return add;
    }

    /**
     * Exact string comparison after the wildcard check: "5/3" matches "5/3" but not "05/03", and a
     * null or empty row value matches anything.
     */
    private boolean isEqual(String itemStr, String valid) {
        return itemStr == null || itemStr.isEmpty() || itemStr.equals(valid);
    }

    private boolean inList(String itemStr, String valid){
        // Wraps both sides in commas so that only whole items match. For a row value "1,7" and
        // valid "7", ",1,7," contains ",7,", which is true; valid "17" fails, and "1" does not
        // match "11". Spaces break the match: "1, 7" does not contain ",7,".
        return itemStr==null || itemStr.isEmpty() || ("," + itemStr + ",").contains("," + valid + ",");
    }

    /**
     * Treats the row's observe-from value as a starting year: the row applies only when that year
     * is at most the year argument. An empty value, or one that does not reduce to a number, never
     * excludes the row.
     */
    private boolean isEqualFromObserveDate(String itemStr, int year) {
        boolean validate = true;
        //fromObserveDate=1/1/1
        if (itemStr == null || itemStr.isEmpty()) {
            validate = true;
        } else {
            try{
                // String.replace removes every "1/1/" and keeps the rest. "1/1/1975" becomes 1975,
                // which passes for year 1980 and fails for 1970. "5/3/1975" contains no "1/1/",
                // stays as it is, fails to parse, and so the row passes.
                int i = Integer.parseInt(itemStr.replace("1/1/", ""));
                if (i <= year) {
                    validate = true;
                } else {
                    validate = false;
                }
            }catch (NumberFormatException ex){
                validate=true;
            }
        }
        return validate;
    }

    /**
     * DB path used by init. It gets the lunar parts, fetches and sorts the rows through
     * getEventHisList, then fills this.dayEvent. Each row's text has its placeholders expanded and
     * is joined to the others by newlines. A festival row, or a dayOff row for this year, turns
     * the day red with type 1.
     */
    private void getDBHisEvent(Context context, Calendar c, String lang, int year) {
        int lunarDate[] = new int[3];
        // Uses the constructor-supplied VietDate when there is one, so the conversion is not done
        // twice. Both branches produce {day, month, year}.
        if (this.lunarDate==null){
            VietDate vietDate = new VietDate(c.getTime());
            lunarDate[0] = vietDate.getLunarDate().iDate;
            lunarDate[1] = vietDate.getLunarDate().iMonth;
            lunarDate[2] = vietDate.getLunarDate().iYear;
        }else {
            lunarDate=this.lunarDate.getLunarDateParts();
        }

        // The year argument, not the Calendar's year, selects rows. The four-argument constructor
        // relies on this when its year differs from the Calendar's year.
        ArrayList<EventHis> hisLisrEvent = getEventHisList(context, c.getTime(), lunarDate, year, lang);

        // Called before the loop, so an empty row list still leaves a blank blue event of type 0,
        // with its Date left unset.
        initDateEvent();
        boolean festival = false;
        int color = Color.BLACK;

        for (int i = 0; i < hisLisrEvent.size(); i++) {

            EventHis eventItem = hisLisrEvent.get(i);

            dayEvent.Date = c.getTime();
            // Unlike getEventFestival, eventItem.year here is the row's own year from the DAO, so
            // a dayOff row counts only in the year it states; a row year of -1 never equals the
            // year argument.
            if (eventItem.festival || (eventItem.dayOff==1 && eventItem.year==year)) {
                color = Color.RED;
                festival = true;
            }

            String data = eventItem.event;
            // Placeholders are expanded per row, before joining, so each line gets the same year
            // values taken from c.
            data = formatDateHisEvent(data, c, lunarDate);
            if (i == 0) {
                dayEvent.EventDesc = data;
            } else {
                dayEvent.EventDesc += "\n" + data;
            }

        }

        if (festival) {
            dayEvent.EventColor = color;
            dayEvent.EventType = 1;
        }
    }

    /**
     * Replaces two placeholders. "$LUNAR_YEAR_NAME$" is filled from element 2 of getCanChi() on a
     * lunar date that CalConverterVN computes afresh from cal, then upper-cased. "$YEAR$" becomes
     * cal's solar year, so "... $YEAR$" in 2020 reads "... 2020". Text without either placeholder
     * is returned unchanged.
     */
    private static String formatDateHisEvent(String value, Calendar cal, int[] lunarDate) {
        if (value.contains("$LUNAR_YEAR_NAME$")) {
            CalConverterVN converterVN = new CalConverterVN();
            LunarDate vietDate = converterVN.computeLunarDate(cal.get(Calendar.DATE), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
            String vietLunarYearName = vietDate.getCanChi()[2].toUpperCase();
            value = StringUtil.replaceAll(value, "$LUNAR_YEAR_NAME$", vietLunarYearName);

        }
        if (value.contains("$YEAR$")) {
            // String.replace replaces every literal occurrence, so text that contains "$YEAR$"
            // twice gets the year twice.
            value = value.replace("$YEAR$", String.valueOf(cal.get(Calendar.YEAR)));
        }
        return value;
    }

    /**
     * Fallback for languages without DB rows. It finds the device calendars whose owner account
     * contains "#holiday@group", queries their events that start within a day of date, keeps those
     * on date's local day, and joins each event's title and description into this.dayEvent with
     * type 1 and the default blue color.
     */
    private void getGoogleCalendarHisEvent(Context context,Date date) {
        Cursor managedCursor = null;
        try {
            // Without READ_CALENDAR the provider queries would be refused, so the method returns a
            // blank event instead of querying.
            if ( context.checkSelfPermission( Manifest.permission.READ_CALENDAR ) != PackageManager.PERMISSION_GRANTED) {
                initDateEvent();
                return;
            }
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // The window starts at date's own time of day, not at midnight. It runs a day, to
            // the result of DateUtil.addDay.
            long start = c.getTimeInMillis();
            c.setTime(DateUtil.addDay(date, 1));
            long end = c.getTimeInMillis();

            // "_id" is the same column as Calendars._ID, so the getColumnIndex call below finds it
            // in this projection.
            String projection[] = {"_id"};

            //------------ Make the query. -------------
            Cursor cur = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, projection, "(" + CalendarContract.Calendars.OWNER_ACCOUNT + " like '%#holiday@group%')", null, null);
            if (cur != null) {
                cur.moveToFirst();
            }
            // Seeded with "-1" so the IN list is never empty: no matching calendars gives "-1",
            // and calendars 3 and 7 give "-1,3,7".
            String calList = "-1";
            while (cur != null && !cur.isAfterLast()) {
                calList += "," + cur.getString( cur.getColumnIndex( CalendarContract.Calendars._ID) );
                cur.moveToNext();
            }
            if (cur != null) {
                cur.close();
            }

            // With calendars 3 and 7 the clause reads "(calendar_id in ( -1,3,7)) AND
            // (dtstart>=start AND dtstart < end )", using raw millisecond values. The start bound
            // is inclusive and the end bound is exclusive.
            StringBuffer where = new StringBuffer();
            where.append("(")
                    .append(CalendarContract.Events.CALENDAR_ID)
                    .append(" in ( ")
                    .append(calList)
                    .append(")) AND (")
                    .append(CalendarContract.Events.DTSTART)
                    .append(">=")
                    .append(start)
                    .append(" AND ")
                    .append(CalendarContract.Events.DTSTART)
                    .append(" < ")
                    .append(end)
                    .append(" ) ");


            // Of the five projected columns, only TITLE, DESCRIPTION and DTSTART are read below.
            managedCursor = context.getContentResolver().query(
                    CalendarContract.Events.CONTENT_URI,
                    new String[]{CalendarContract.Events.CALENDAR_ID,
                            CalendarContract.Events.TITLE,
                            CalendarContract.Events.DESCRIPTION,
                            CalendarContract.Events.DTSTART,
                            CalendarContract.Events.DTEND
                    },
                    where.toString(),
                    null,
                    null);
            if (managedCursor != null) {
                managedCursor.moveToFirst();
            }

            // c is reset to the requested date so that dd, mm and yy describe its local day; the
            // loop then reuses c for each event's start.
            c.setTime(date);
            int dd = c.get(Calendar.DATE);
            int mm = c.get(Calendar.MONTH);
            int yy = c.get(Calendar.YEAR);

            initDateEvent();
            while (managedCursor != null && !managedCursor.isAfterLast()) {
                Long eventStart = managedCursor.getLong(managedCursor.getColumnIndex(CalendarContract.Events.DTSTART));
                c.setTimeInMillis(eventStart);

                int d = c.get(Calendar.DATE);
                int m = c.get(Calendar.MONTH);
                int y = c.get(Calendar.YEAR);

                // Keeps only events whose start falls on the same local day, month and year as
                // date. This removes the next-day part of the query window; the window never
                // reaches back before date's own time of day.
                if (d == dd && m == mm && y == yy) {
                    String eventTitle = managedCursor.getString(managedCursor.getColumnIndex(CalendarContract.Events.TITLE));
                    // The literal "description" names the same column as
                    // CalendarContract.Events.DESCRIPTION.
                    String eventDescription = managedCursor.getString(managedCursor.getColumnIndex("description"));
                    // The title comes first. The description follows on a new line only when it is
                    // non-empty; otherwise the title stands alone.
                    if (eventDescription == null || eventDescription.isEmpty()) {
                        eventDescription = eventTitle;
                    } else {
                        eventDescription = eventTitle + "\n" + eventDescription;
                    }
                    // Several events on one day are joined with newlines. EventType becomes 1, but
                    // EventColor stays the blue set by initDateEvent.
                    if (dayEvent.EventDesc == null || dayEvent.EventDesc.isEmpty()) {
                        dayEvent.EventDesc = eventDescription;
                    } else {
                        dayEvent.EventDesc += "\n" + eventDescription;
                    }

                    dayEvent.EventType = 1;
                }
                managedCursor.moveToNext();
            }
        } catch (Exception ex) {
            // Any failure, including a refused query, is only logged. String.valueOf turns a null
            // message into "null". If the failure happens before initDateEvent has run, dayEvent
            // stays as it was, which is null for a fresh instance.
            Log.i("holiday_event", String.valueOf(ex.getMessage()));
        } finally {
            // The events cursor is closed whether or not an exception occurred; the calendars
            // cursor is closed inside the try once it has been read.
            if (managedCursor!=null) managedCursor.close();
        }
    }

    /**
     * Shared blank default: empty description, type 0, blue. The DB path and the provider path
     * start from it, and getEventFestival resets the field with it.
     */
    private void initDateEvent() {
        this.dayEvent=new TypeEvent();
        this.dayEvent.EventDesc = "";
        this.dayEvent.EventType = 0;
        this.dayEvent.EventColor = Color.BLUE;
    }

    /**
     * Fills dayEvent from the built-in tables, without a Context, the app language or any DAO. op
     * 0 selects the lunar table keyed by the converted lunar month and day; any other value
     * selects the solar table keyed by the calendar month and day. Dates with no entry keep an
     * empty description, blue color and type 0.
     */
    public HisDateEvent(Date date, int op) {
        dayEvent=new TypeEvent();

        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);
        // Below, lunar[1] is used as the month and lunar[0] as the day; no other element of the
        // array is read.
        int lunar[] = VietCalendar.convertSolar2Lunar(day, month, year, 7);

        // These defaults stay in place for any date the switches below do not list.
        dayEvent.EventDesc = "";
        dayEvent.EventColor = Color.BLUE;
        dayEvent.EventType = 0;

        // Lunar entries assign EventDesc with = and end in "\n", while solar entries append with
        // += to the empty default. Each key selects a single case, so in practice both produce one
        // entry per date.
        if (op == 0) {
            // Only lunar months 12, 1, 2, 3, 4, 5, 7 and 8 have entries; days in any other month
            // keep the blue, type 0 defaults.
            switch (lunar[1]) {
                case 12: {
                    switch (lunar[0]) {
                        case 23:
                            dayEvent.EventDesc = "Tết Táo quân lên trời\n";
                            dayEvent.EventColor = Color.RED;
                            dayEvent.EventType = 2;
                            break;
                    }

                    break;
                }
                // The first two days of lunar month 1 are red with type 2. Days 13 and 15 are red
                // with type 1, so this table uses both type values for red entries.
                case 1:
                    switch (lunar[0]) {
                        case 1:
                            dayEvent.EventDesc = "TẾT NGUYÊN ĐÁN\nCHÚC MỪNG NĂM MỚI\n";
                            dayEvent.EventColor = Color.RED;
                            dayEvent.EventType = 2;
                            break;
                        case 2:
                            dayEvent.EventDesc = "MÙNG 2 TẾT NGUYÊN ĐÁN\nCHÚC MỪNG NĂM MỚI\n";
                            dayEvent.EventColor = Color.RED;
                            dayEvent.EventType = 2;
                            break;
                        case 3:
                            dayEvent.EventDesc = "Hội gò Đống Đa\n(Tây Sơn - Bình Định)\n";
                            dayEvent.EventColor = Color.BLUE;
                            dayEvent.EventType = 2;
                            break;
                        // Sets only the description and color, so EventType stays 0 for this
                        // entry.
                        case 6:
                            dayEvent.EventDesc = "Hội Gióng ở đền Sóc (xã Phù Linh, huyện Sóc Sơn, Hà Nội)\nLễ hội Cổ Loa (bắt đầu từ ngày mồng 6 đến 16)\n";
                            dayEvent.EventColor = Color.BLUE;
                            break;
                        case 13:
                            dayEvent.EventDesc = "Hội Lim\n(Tiên Du - Bắc Ninh)\n";
                            dayEvent.EventColor = Color.RED;
                            dayEvent.EventType = 1;
                            break;
                        case 15:
                            dayEvent.EventDesc = "TẾT NGUYÊN TIÊU\n(Lễ hội đèn lồng)\n";
                            dayEvent.EventColor = Color.RED;
                            dayEvent.EventType = 1;
                            break;
                    }
                    break;
                // Neither entry in lunar month 2 sets a color, so both stay blue.
                case 2:
                    switch (lunar[0]) {
                        case 15:
                            dayEvent.EventDesc = "Lễ hội Tây Thiên bắt đầu (15-17/02)\n";
                            dayEvent.EventType = 0;
                            break;
                        case 19:
                            dayEvent.EventDesc = "Lễ hội Quán Thế Âm (từ ngày 19 đến 21/2)\n";
                            break;
                    }
                    break;
                case 3:
                    switch (lunar[0]) {
                        case 1:
                            dayEvent.EventDesc = "Lễ hội chùa Hương\n";
                            break;
                        case 3:
                            dayEvent.EventDesc = "Tết hàn thực: Tết bánh trôi bánh chay\n";
                            break;
                        case 10:
                            dayEvent.EventDesc = "Giỗ tổ Hùng Vương (10/3)\n";
                            dayEvent.EventColor = Color.RED;
                            dayEvent.EventType = 1;
                            break;
                    }
                    break;
                case 4:
                    switch (lunar[0]) {
                        case 9:
                            dayEvent.EventDesc = "Hội Thánh Gióng Sóc Sơn-Hà Nội (9/4 âm lịch)\n";
                            break;
                        case 15:
                            dayEvent.EventDesc = "Ngày Lễ Phật Đản (15/4 âm lịch)\n";
                            break;
                    }
                    break;
                case 5:
                    switch (lunar[0]) {
                        case 5:
                            dayEvent.EventDesc = "Tết đoan ngọ (5/5 âm lịch)\n";
                            break;
                    }
                    break;
                // Type 2 is set without a color, so this entry stays blue even though its type
                // matches the red entries above.
                case 7:
                    switch (lunar[0]) {
                        case 15:
                            dayEvent.EventDesc = "Lễ Vu Lan (15/7 âm lịch)\n";
                            dayEvent.EventType = 2;
                            break;
                    }
                    break;
                case 8:
                    switch (lunar[0]) {
                        case 9:
                            dayEvent.EventDesc = "Hội chọi trâu Đồ Sơn-Hải Phòng\n";
                            break;
                        case 15:
                            dayEvent.EventDesc = "RẰM TRUNG THU\n";
                            dayEvent.EventColor = Color.RED;
                            dayEvent.EventType = 2;
                            break;
                    }
                    break;
            }

        } else {
            // Used only by the 12 September entry, which builds its text in str before appending.
            String str = "";
            // month is already 1-based from the +1 above, so these case labels read as calendar
            // months, with December as 12.
            switch (month) {
                case 1:
                    switch (day) {
                        case 1: {
                            dayEvent.EventColor = Color.RED;
                            // Appends the year being viewed, so 1 January of 2020 ends with "NĂM
                            // MỚI 2020".
                            dayEvent.EventDesc += "TẾT DƯƠNG LỊCH\nCHÚC MỪNG NĂM MỚI " + year;
                            dayEvent.EventType = 2;
                            break;
                        }
                        case 4: {
                            dayEvent.EventDesc += "Ngày Đế quốc Anh trao trả độc lập cho Miến Điện (4/1/1948)";
                            dayEvent.EventColor = Color.BLUE;
                            break;
                        }
                        case 5: {
                            dayEvent.EventDesc += "Ngày James Watt nhận bằng phát minh máy hơi nước (5/1/1769)\nNgày bắt đầu khởi công xây dựng Cầu Cổng Vàng (5/1/1933)";
                            dayEvent.EventColor = Color.BLUE;
                            break;
                        }
                        case 6: {
                            dayEvent.EventDesc += "Ngày tổng tuyển cử tự do, bầu Quốc hội Việt Nam Dân chủ Cộng hòa (6/1/1946)";
                            dayEvent.EventColor = Color.BLUE;
                            break;
                        }
                        case 7: {
                            dayEvent.EventDesc += "Ngày giải phóng Campuchia khỏi chế độ Khmer Đỏ (7/1/1979)";
                            dayEvent.EventColor = Color.BLUE;
                            break;
                        }
                        case 8: {
                            dayEvent.EventDesc += "Ngày George Stibitz, nhà toán lý học người Mỹ, cùng với đồng nghiệp tại Bell Labs cho ra đời máy tính số phức hợp (8/1/1940)";
                            dayEvent.EventColor = Color.BLUE;
                            break;
                        }
                        case 9: {
                            dayEvent.EventDesc += "Ngày sinh viên - học sinh Việt Nam (9/1/1950)";
                            dayEvent.EventColor = Color.BLUE;
                            break;
                        }
                        case 10: {
                            dayEvent.EventDesc += "Ngày hội đồng Liên Hiệp Quốc họp mặt lần đầu tiên (10/1/1946)";
                            dayEvent.EventColor = Color.BLUE;
                            break;
                        }
                        case 11: {
                            dayEvent.EventDesc += "Ngày Việt Nam chính thức trở thành thành viên thứ 150 của WTO (11/1/2007)";
                            dayEvent.EventColor = Color.BLUE;
                            break;
                        }
                        case 14: {
                            dayEvent.EventDesc += "Ngày động đất trong El Salvador gần 1.000 người chết, tròn 28.000 người bị thương (14/1/2001)";
                            dayEvent.EventColor = Color.BLUE;
                            break;
                        }
                        case 15: {
                            dayEvent.EventDesc += "Ngày sinh Philipp Uffenbach, họa sĩ Đức (15/1/1566)";
                            dayEvent.EventColor = Color.BLUE;
                            break;
                        }
                        case 17: {
                            dayEvent.EventDesc += "Ngày sinh Giáo hoàng Pius V (1504 - 1572)";
                            dayEvent.EventColor = Color.BLUE;
                            break;
                        }
                        case 19: {
                            dayEvent.EventDesc += "Ngày sinh James Watt, nhà phát minh người Scotland (1736-1819)";
                            dayEvent.EventColor = Color.BLUE;
                            break;
                        }
                        case 20: {
                            dayEvent.EventDesc += "Ngày lễ Martin Luther King được cử hành lần đầu tiên (20/1/1986)";
                            dayEvent.EventColor = Color.BLUE;
                            break;
                        }
                        case 21: {
                            dayEvent.EventDesc += "Ngày Hoa Kỳ trao bảng tưởng niệm Yuri Gagarin cho Liên Xô (21/1/1971)";
                            dayEvent.EventColor = Color.BLUE;
                            break;
                        }
                        case 22: {
                            dayEvent.EventDesc += "Ngày Tây Ban Nha nhượng Port Egmont trên quần đảo Falkland cho Anh (22/1/1771)";
                            dayEvent.EventColor = Color.BLUE;
                            break;
                        }
                        case 27: {
                            dayEvent.EventDesc += "Ngày Hiệp định Paris về chấm dứt chiến tranh,\nlập lại hoà bình ở Việt Nam được ký kết (27/1/1973)";
                            dayEvent.EventColor = Color.BLUE;
                            break;
                        }
                        case 30: {
                            dayEvent.EventDesc += "Ngày nhà lãnh đạo Ấn Độ Mahatma Gandhi bị một người Ấn Độ giáo quá khích ám sát (30/1/1948)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        }
                    }
                    break;
                case 2:
                    switch (day) {
                        case 1:
                            dayEvent.EventDesc += "Ngày tàu con thoi Columbia bị phá hủy trong quá trình tái nhập khí quyển làm 7 phi hành gia tử nạn (1/2/2003)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 3:
                            dayEvent.EventDesc += "NGÀY THÀNH LẬP  ĐẢNG CỘNG SẢN VIỆT NAM (03/02/1930)";
                            dayEvent.EventColor = Color.BLUE;
                            dayEvent.EventType = 2;
                            break;
                        case 4:
                            dayEvent.EventDesc += "Ngày Pháp đã thử bom nguyên tử (bom A) (1960)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 7:
                            dayEvent.EventDesc += "Buổi phát hình đầu tiên của Đài Truyền hình Việt Nam cũng là buổi phát hình đầu tiên của Việt Nam (1966)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 9:
                            dayEvent.EventDesc += "Ngày sinh Trường Chinh, tổng bí thư Đảng Cộng sản Việt Nam (1907–1988)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 10:
                            dayEvent.EventDesc += "Khởi nghĩa Yên Bái bắt đầu (10/2/1930)";
                            dayEvent.EventColor = Color.BLUE;
                            break;
                        case 11:
                            dayEvent.EventDesc += "Ngày sinh Thomas Alva Edison, nhà phát minh Hoa Kỳ (1847-1931)";
                            dayEvent.EventColor = Color.BLUE;
                            break;
                        case 12:
                            dayEvent.EventDesc += "Ngày sinh Charles Darwin, nhà sinh học Anh (1809-1882)";
                            dayEvent.EventColor = Color.BLUE;
                            break;
                        case 14:
                            dayEvent.EventDesc += "Lễ tình nhân\nHappy Valentine Day";
                            dayEvent.EventColor = Color.RED;
                            ;
                            break;
                        case 15:
                            dayEvent.EventDesc += "Thành lập Quân Giải phóng miền Nam (15/2/1961)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 18:
                            dayEvent.EventDesc += "Sao Diêm Vương được khám phá (1930)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 19:
                            dayEvent.EventDesc += "Ngày Anh công nhận nền độc lập của Cộng hòa Síp (1959)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 22:
                            dayEvent.EventDesc += "Ngày sinh George Washington, tổng thống đầu tiên của Hoa Kỳ (1732–1799)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 23:
                            dayEvent.EventDesc += "Hồng quân Liên Xô chính thức thành lập (1918)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 27:
                            dayEvent.EventDesc += "Ngày Thầy thuốc Việt Nam (27/2/1955)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 28:
                            dayEvent.EventDesc += "Ngày sinh Trịnh Công Sơn (1939-2001)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                    }
                    break;
                case 3:
                    switch (day) {
                        case 3:
                            dayEvent.EventDesc += "Ngày tạp chí TIME xuất bản lần đầu tiên (1923)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 5:
                            dayEvent.EventDesc += "Ngày Liên Xô chuyển thủ đô từ Petrograd đến Moskva (1918)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 8:
                            dayEvent.EventDesc += "Ngày quốc tế phụ nữ (08/03/1977)";
                            dayEvent.EventColor = Color.RED;
                            dayEvent.EventType = 2;
                            ;
                            break;
                        case 11:
                            dayEvent.EventDesc += "Ngày xảy ra trận động đất, sóng thần tại Nhật bản làm hơn 15.854 người thiệt mạng (11/3/2011)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 13:
                            dayEvent.EventDesc += "Ngày quân Việt Minh tấn công cứ điểm Him Lam, mở đầu chiến dịch Điện Biên Phủ (1954)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 14:
                            dayEvent.EventDesc += "Ngày mở màn chiến dịch Hồ Chí Minh tại Buôn Mê Thuột, Đăk Lăk (1975)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 16:
                            dayEvent.EventDesc += "Ngày xảy ra vụ thảm sát Mỹ Lai xảy ra tại Quảng Ngãi trong Chiến tranh Việt Nam (1968)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 26:
                            dayEvent.EventDesc += "Ngày thành lập đoàn thanh niên cộng sản Hồ Chí Minh (26/03/1931)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 29:
                            dayEvent.EventDesc += "Ngày giải phóng thành phố Đà Nẵng (29/3/1975)\n";
                            dayEvent.EventDesc += "Ngày lính Mỹ cuối cùng rời khỏi Việt Nam (29/3/1973)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                    }
                    break;
                case 4:
                    switch (day) {
                        case 1:
                            dayEvent.EventDesc += "Ngày cá tháng tư";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 2:
                            dayEvent.EventDesc += "Ngày quốc tế sách thiếu nhi";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 4:
                            dayEvent.EventDesc += "Ngày mục sư Martin Luther King Jr. bị ám sát (1968)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 7:
                            dayEvent.EventDesc += "Ngày sinh Lê Duẩn, Tổng Bí thư Ban chấp hành Trung ương Đảng Cộng sản Việt Nam (7/4/1907)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 10:
                            dayEvent.EventDesc += "Ngày tàu Titanic rời hải cảng Southampton, Anh (10/4/1912)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 11:
                            dayEvent.EventDesc += "Ngày tàu Apollo 13 được phóng lên (11/4/1970)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 12:
                            dayEvent.EventDesc += "Ngày Yuri Gagarin trở thành người bay lên vũ trụ đầu tiên (12/4/1961)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 14:
                            dayEvent.EventDesc += "Ngày tàu Titanic đâm vào băng trôi trong chuyến đi đầu tiên (14/4/1912)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 15:
                            dayEvent.EventDesc += "Ngày sinh Leonardo da Vinci, họa sỹ Ý (1452-1519)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 17:
                            dayEvent.EventDesc += "Ngày mất Benjamin Franklin, chính khách, nhà sáng chế, nhà ngoại giao, hoạ sĩ Mỹ (1706-1790)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 18:
                            dayEvent.EventDesc += "Ngày sinh Albert Einstein, nhà vật lý vĩ đại người Mỹ gốc Đức (1879 - 1955)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 19:
                            dayEvent.EventDesc += "Ngày Liên Xô phóng Salyut 1, trạm vũ trụ đầu tiên (1971)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 20:
                            dayEvent.EventDesc += "Ngày tàu Apollo 16 đến Mặt Trăng (20/4/1972)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 22:
                            dayEvent.EventDesc += "Ngày trái đất\nCác bạn hãy bảo vệ hành tinh xanh của chúng ta";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 26:
                            dayEvent.EventDesc += "Ngày sinh William Shakespeare, nhà văn, nhà viết kịch người Anh (1564 - 1616)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 30:
                            dayEvent.EventDesc += "Ngày giải phóng miền Nam thống nhất đất nước (30/04/1975)";
                            dayEvent.EventColor = Color.RED;
                            dayEvent.EventType = 2;
                            break;
                    }
                    break;
                case 5:
                    switch (day) {
                        case 1:
                            dayEvent.EventDesc += "Ngày quốc tế lao động (01/05/1886)";
                            dayEvent.EventColor = Color.RED;
                            dayEvent.EventType = 2;
                            break;
                        case 2:
                            dayEvent.EventDesc += "Ngày tờ báo dành riêng cho phụ nữ tại Việt nam được xuất bản lần đầu tiên, đó là tờ Nữ giới chung của bà Sương Nguyệt Ánh (02/05/1918)";
                            dayEvent.EventColor = Color.BLUE;
                            break;
                        case 3:
                            dayEvent.EventDesc += "Ngày tự do Báo chí thế giới\nWorld Press Freedom Day";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 5:
                            dayEvent.EventDesc += "Đoàn 559 được thành lập và ngày này trở thành ngày truyền thống của bộ đội Trường Sơn";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 6:
                            dayEvent.EventDesc += "Ngân Hàng Quốc Gia Việt Nam ra đời (6/5/1951)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 7:
                            dayEvent.EventDesc += "Chiến thắng Điện Biên Phủ (7/5/1954)\n";
                            dayEvent.EventDesc += "Ngày Hải quân Nhân dân Việt Nam được thành lập (7/5/1955)";
                            dayEvent.EventColor = Color.BLUE;
                            dayEvent.EventType = 2;
                            ;
                            break;
                        case 8:
                            dayEvent.EventDesc += "Ngày Hội chữ thập đỏ thế giới";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 9:
                            dayEvent.EventDesc += "Cầu Thăng Long được khởi công xây dựng lần đầu (9/5/1979)";
                            dayEvent.EventColor = Color.BLUE;
                            break;
                        case 15:
                            dayEvent.EventDesc += "Thành lập Đội Thiếu niên Tiền phong Hồ Chí Minh (15/5/1941)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 17:
                            dayEvent.EventDesc += "Sàn giao dịch chứng khoán New York chính thức thành lập (17/5/1792)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 19:
                            dayEvent.EventDesc += "Ngày sinh Chủ tịch Hồ Chí Minh (19/05/1890)";
                            dayEvent.EventColor = Color.RED;
                            ;
                            break;
                        case 23:
                            dayEvent.EventDesc += "Thành lập vườn quốc gia Cát Bà (23/5/1983)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 31:
                            dayEvent.EventDesc += "Ngày thế giới không thuốc lá";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                    }
                    break;
                case 6:
                    switch (day) {
                        case 1:
                            dayEvent.EventDesc += "Ngày quốc tế thiếu nhi (01/06/1950)";
                            dayEvent.EventColor = Color.RED;
                            ;
                            break;
                        case 2:
                            dayEvent.EventDesc += "Ngày quốc khánh Italia (02/06/1946)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 5:
                            dayEvent.EventDesc += "Ngày môi trường thế giới (World Environment Day)\n";
                            dayEvent.EventDesc += "Ngày chủ tịch Hồ Chí Minh ra đi tìm đường cứu nước (5/6/1911)";
                            dayEvent.EventColor = Color.RED;
                            ;
                            break;
                        case 6:
                            dayEvent.EventDesc += "Ngày truyền thống người cao tuổi";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 8:
                            dayEvent.EventDesc += "Tổng thống Hoa Kỳ Richard Nixon tuyên bố đợt rút quân đầu tiên 25.000 lính Mỹ khỏi Việt Nam (8/6/1969)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 9:
                            dayEvent.EventDesc += "Tổ chức Quốc tế các nhà báo được thành lập (9/6/1946)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 11:
                            dayEvent.EventDesc += "Hòa thượng Thích Quảng Đức tự thiêu để phản đối chính sách đàn áp Phật giáo của chính quyền Ngô Đình Diệm (11/6/1963)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 17:
                            dayEvent.EventDesc += "Ngày thành lập Đảng Cộng sản Đông Dương (17/6/1929)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 21:
                            dayEvent.EventDesc += "Ngày Nhà báo Việt Nam";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 23:
                            dayEvent.EventDesc += "Ngày Dịch vụ Công cộng Liên Hiệp Quốc (United Nations Public Service Day)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 26:
                            dayEvent.EventDesc += "Ngày Quốc tế chống lạm dụng ma túy và buôn bán bất hợp pháp\nNgày Quốc tế Hỗ trợ các nạn nhân bị tra tấn";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 28:
                            dayEvent.EventDesc += "Ngày gia đình Việt Nam";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 30:
                            dayEvent.EventDesc += "Quốc hội nước ta đã thông qua Bộ luật hàng hải Việt Nam (30/6/1990)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                    }
                    break;
                case 7:
                    switch (day) {
                        case 1:
                            dayEvent.EventDesc += "Quốc khánh Canada";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 4:
                            dayEvent.EventDesc += "Ngày lễ Độc Lập Hoa Kỳ";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 6:
                            dayEvent.EventDesc += "Cầu Mỹ Thuận chính thức được khởi công xây dựng (6/7/1997)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 10:
                            dayEvent.EventDesc += "Ngày sinh Nguyễn Tuân: Nhà văn nổi tiếng của Việt Nam (10/7/1910-28/7/1987)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 11:
                            dayEvent.EventDesc += "Ngày dân số thế giới";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 14:
                            dayEvent.EventDesc += "Ngày quốc khánh Pháp";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 15:
                            dayEvent.EventDesc += "Ngày truyền thống Lực lượng thanh niên xung phong Việt Nam (15/7/1950)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 16:
                            dayEvent.EventDesc += "Hoa Kỳ thử bom nguyên tử (bom A) lần đầu tiên (16/7/1945)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 20:
                            dayEvent.EventDesc += "Ngày truyền thống Cảnh sát Nhân dân Việt Nam\n";
                            dayEvent.EventDesc += "Neil Armstrong trở thành người đầu tiên đặt chân lên Mặt Trăng (20/7/1969)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 21:
                            dayEvent.EventDesc += "Ngày ký Hiệp định Genève về việc chấm dứt chiến tranh, lập lại hòa bình ở Đông Dương (21/7/1954)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 24:
                            dayEvent.EventDesc += "Ngày 10 nữ thanh niên xung phong đã bị bom Mỹ vùi ở Ngã ba Đồng Lộc (Hà Tĩnh) (24/7/1968)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 26:
                            dayEvent.EventDesc += "Ngày Fidel Castro và các chiến sĩ của ông tấn công trại lính Moncada (26/7/1953)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 27:
                            dayEvent.EventDesc += "Ngày thương binh liệt sỹ (27/07/1947)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                    }
                    break;
                case 8:
                    switch (day) {
                        case 1:
                            dayEvent.EventDesc += "Toàn bộ tỉnh Hà Tây, 4 xã thuộc huyện Lương Sơn (Hòa Bình), và huyện Mê Linh (tỉnh Vĩnh Phúc) được sát nhập vào thủ đô Hà Nội (1/8/2008)";
                            dayEvent.EventColor = Color.BLUE;
                            break;
                        case 2:
                            dayEvent.EventDesc += "Iraq tấn công Kuwait, bắt đầu cuộc Chiến tranh vùng Vịnh lần thứ nhất (2/8/1990)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 5:
                            dayEvent.EventDesc += "Ngày truyền thống của Quân chủng Hải quân Nhân dân Việt Nam (5/8/1964)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 6:
                            dayEvent.EventDesc += "Ngày Mỹ ném bom nguyên tử xuống Hiroshima (6/8/1945)\nNgày thế giới chống vũ khí nguyên tử";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 9:
                            dayEvent.EventDesc += "Ngày Mỹ ném bom nguyên tử xuống Nagasaki (9/8/1945)\nQuốc khánh Singapore";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 10:
                            dayEvent.EventDesc += "Ngày vì nạn nhân chất độc màu da cam";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 11:
                            dayEvent.EventDesc += "Ngày sinh Đại tướng Võ Nguyên Giáp (25/08/1911)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 12:
                            dayEvent.EventDesc += "Ngày Quốc tế Thanh thiếu niên (International Youth Day) của Liên hợp quốc";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 13:
                            dayEvent.EventDesc += "Ngày sinh Trần Văn Cẩn, họa sĩ Việt Nam (13/8/1910-1994)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 15:
                            dayEvent.EventDesc += "Ngày Chiến thắng Nhật Bản của Đồng Minh (15/8/1945)\nẤn Độ giành lại độc lập từ Đế quốc Anh (15/8/1947)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 19:
                            dayEvent.EventDesc += "Ngày Cách mạng tháng 8 thành công (19/08/1945)\n";
                            dayEvent.EventDesc += "Giáo sư Ngô Bảo Châu nhận giải Fields (19/8/2010)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 29:
                            dayEvent.EventDesc += "Liên Xô thử bom nguyên tử (bom A) lần đầu tiên (29/8/1949)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        // Case labels need not be in order; 27 after 29 selects the same way.
                        case 27:
                            dayEvent.EventDesc += "Bưu chính Việt Nam phát hành chiếc tem thư đầu tiên mang hình Hồ Chí Minh (27/8/1946)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                    }
                    break;
                case 9:
                    switch (day) {
                        case 2:
                            dayEvent.EventDesc += "NGÀY QUỐC KHÁNH MÙNG 2 THÁNG 9 (02/09/1945)";
                            dayEvent.EventColor = Color.RED;
                            dayEvent.EventType = 2;
                            break;
                        // No color is set here, so this entry stays blue from the default.
                        case 10:
                            dayEvent.EventDesc += "Ngày thành lập Mặt trận tổ quốc Việt Nam (10/9/1955)";
                            break;
                        case 11:
                            dayEvent.EventDesc += "Ngày hai tòa tháp thương mại của Mỹ bị khủng bố tấn công bằng máy bay (11/09/2001)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 12:
                            str = "Ngày phong trào Xô Viết Nghệ Tĩnh nổ ra (12/9/1930)";
                            dayEvent.EventDesc += str;
                            break;
                        case 20:
                            dayEvent.EventDesc += "Ngày nước Cộng Hoà Xã Hội Chủ Nghĩa Việt Nam gia nhập Liên Hiệp Quốc (20/09/1977)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 23:
                            dayEvent.EventDesc += "Ngày Nam Bộ Kháng chiến (23/09/1945)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                    }
                    break;
                case 10:
                    switch (day) {
                        case 1:
                            dayEvent.EventDesc += "Ngày quốc khánh Cộng hòa Nhân dân Trung Hoa (1/10/1949)\n";
                            dayEvent.EventDesc += "Ngày Quốc tế Người cao tuổi";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 2:
                            dayEvent.EventDesc += "Ngày Truyền thống của ngành Địa chất Việt Nam";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 3:
                            dayEvent.EventDesc += "Ngày Cộng hòa Dân chủ Đức sáp nhập vào Cộng hòa Liên bang Đức (3/10/1990)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 4:
                            dayEvent.EventDesc += "Ngày vệ tinh nhân tạo đầu tiên trên thế giới phóng lên quỹ đạo LEO lúc 19:28:34 GMT (4/10/1957)\n";
                            dayEvent.EventDesc += "Ngày Đại tướng Võ Nguyên Giáp qua đời (4/10/2013)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 5:
                            dayEvent.EventDesc += "Ngày truyền thống của Lực lượng Tăng - Thiết giáp Quân đội Nhân dân Việt Nam";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 9:
                            dayEvent.EventDesc += "Ngày sinh John Lennon, ca sĩ, nhạc sĩ nhạc rock người Anh (9/10/1940)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 10: {
                            dayEvent.EventDesc += "NGÀY GIẢI PHÓNG THỦ ĐÔ (10/10/1954)";
                            dayEvent.EventColor = Color.RED;
                            dayEvent.EventType = 2;
                            // The extra line is added only for 10 October of the year 2010; every
                            // other year shows the first line alone.
                            if (year == 2010) {
                                dayEvent.EventDesc += "\nKỶ NIỆM 1000 NĂM THĂNG LONG";
                            }
                        }
                        break;
                        case 12:
                            dayEvent.EventDesc += "Ngày Christopher Columbus phát hiện ra châu Mỹ (12/10/1492)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 13:
                            dayEvent.EventDesc += "Ngày doanh nhân Việt Nam";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 14:
                            dayEvent.EventDesc += "Ngày thành lập Hội nông dân Việt Nam (14/10/1930)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 15:
                            dayEvent.EventDesc += "Ngày truyền thống hội liên hiệp thanh niên Việt Nam (15/10/1956)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 16:
                            dayEvent.EventDesc += "Ngày Lương thực Thế giới (World Food Day)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 17:
                            dayEvent.EventDesc += "Ngày Thế giới chống đói nghèo";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        // Red with no type set, so EventType stays 0 for this entry.
                        case 20: {
                            dayEvent.EventDesc += "NGÀY PHỤ NỮ VIỆT NAM (20/10/1930)";
                            dayEvent.EventColor = Color.RED;
                        }
                        break;
                        case 21:
                            dayEvent.EventDesc += "Alfred Nobel nhà hóa học, kỹ sư, nhà phát minh, nhà doanh nghiệp Thụy Điển, người đã phát minh ra thuốc nổ dynamite và lập ra các Giải Nobel (21/10/1833)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 24:
                            dayEvent.EventDesc += "Thành lập Liên Hiệp Quốc (23/10/1945)\n";
                            dayEvent.EventDesc += "Ngày Phát triển Thông tin Thế giới (World Development Information Day)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 25:
                            dayEvent.EventDesc += "Ngày Thứ Sáu đen của thị trường chứng khoán Thành phố New York (Mỹ)(25/10/1929)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 27:
                            dayEvent.EventDesc += "Ngày Quân giải phóng miền Nam mở chiến dịch Lộc Ninh (27/10/1967)\n";
                            dayEvent.EventDesc += "Ngày thành lập Trường Cao đẳng Mỹ Thuật Đông Dương tại Hà Nội (27/10/1924)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 28:
                            dayEvent.EventDesc += "Ngày Tượng Nữ thần tự do đặt ở cảng New York khánh thành (28/10/1886)\n";
                            dayEvent.EventDesc += "Ngày thành lập Học viện Kỹ thuật Quân sự Việt Nam (28/10/1966)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 31:
                            dayEvent.EventDesc += "Ngày lễ Halloween (Halloween day)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                    }
                    break;
                case 11:
                    switch (day) {
                        case 5:
                            // The text depends on year: from 2017 on it shows the first text, and
                            // earlier years show the same two lines as the 7 November entry.
                            if (year >= 2017) {
                                dayEvent.EventDesc += "Tuần lễ APEC 2017 diễn ra từ ngày 5 – 11 tháng 11 năm 2017";
                            } else {
                                dayEvent.EventDesc += "Ngày Cách mạng tháng Mười tại Nga (7/11/1917)\n";
                                dayEvent.EventDesc += "Ngày Tổ chức Thương mại Thế giới (WTO) kết nạp thành viên thứ 150 - Việt Nam (7/11/2006)";
                            }
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 7:
                            dayEvent.EventDesc += "Ngày Cách mạng tháng Mười tại Nga (7/11/1917)\n";
                            dayEvent.EventDesc += "Ngày Tổ chức Thương mại Thế giới (WTO) kết nạp thành viên thứ 150 - Việt Nam (7/11/2006)";
                            dayEvent.EventColor = Color.BLUE;
                            break;
                        case 20:
                            dayEvent.EventDesc += "NGÀY HIẾN CHƯƠNG CÁC NHÀ GIÁO VIỆT NAM (20/11/1958)";
                            dayEvent.EventColor = Color.RED;
                            ;
                            break;
                        case 23:
                            dayEvent.EventDesc += "Ngày thành lập Hội Chữ thập đỏ Việt Nam (23/11/1946)\n";
                            dayEvent.EventDesc += "Ngày Nam Kỳ Khởi nghĩa (23/11/1940)";
                            dayEvent.EventColor = Color.BLUE;
                            break;
                        case 28:
                            dayEvent.EventDesc += "Ngày Lâm nghiệp Việt Nam";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                    }
                    break;
                case 12:
                    switch (day) {

                        case 1:
                            dayEvent.EventDesc += "Ngày thế giới phòng chống AIDS";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;

                        case 19:
                            dayEvent.EventDesc += "Phát lệnh toàn quốc kháng chiến (19/12/1946)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 20:
                            dayEvent.EventDesc += "Ngày thành lập Mặt trận dân tộc giải phóng miền Nam (20/12/1960)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 21:
                            dayEvent.EventDesc += "Ngày Truyền thống ngành Điện lực Việt Nam";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 22:
                            // The anniversary count is derived from year: 2020 - 1944 gives "Kỷ
                            // niệm 76 năm", and the number grows by one each year.
                            dayEvent.EventDesc += "Kỷ niệm " + (year - 1944) + " năm thành lập Quân đội nhân dân Việt nam (22/12/1944)";
                            dayEvent.EventColor = Color.BLUE;
                            dayEvent.EventType = 2;
                            ;
                            break;
                        case 23:
                            dayEvent.EventDesc += "Ngày Quốc khánh Nhật Bản (23/12/1933)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 24:
                            // One of the red, type 2 entries, like 1 January and 30 April.
                            dayEvent.EventDesc += "NGÀY LỄ GIÁNG SINH";
                            dayEvent.EventColor = Color.RED;
                            dayEvent.EventType = 2;
                            break;
                        case 25:
                            dayEvent.EventDesc += "Việt Nam Quốc dân Đảng thành lập ở Hà Nội (25/12/1927)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 26:
                            dayEvent.EventDesc += "Ngày xảy ra trận sóng thần tấn công 7 nước Đông Á và Nam Á (26/12/2004)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 27:
                            dayEvent.EventDesc += "Ngày sinh Johannes Kepler, nhà thiên văn người Đức (27/12/1571)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 28:
                            dayEvent.EventDesc += "Đội tuyển bóng đá quốc gia Việt Nam lần đầu tiên đăng quang ngôi vô địch tại giải vô địch bóng đá Đông Nam Á (28/12/2008)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 29:
                            dayEvent.EventDesc += "Ngày sinh Andrew Johnson, tổng thống Mỹ thứ 17 (29/12/1808)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                        case 30:
                            dayEvent.EventDesc += "Ngày sinh Dmitri Kabalevsky, nhà soạn nhạc người Nga (30/12/1904)";
                            dayEvent.EventColor = Color.BLUE;
                            ;
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Returns the field set by the constructor path. It is null after the no-argument constructor,
     * and after a provider failure that happened before initDateEvent ran.
     */
    public TypeEvent getEvent() {
        return dayEvent;
    }
}
