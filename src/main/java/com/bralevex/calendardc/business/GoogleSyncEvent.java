/*
 * Reads the events of one calendar from the Android calendar provider and turns each usable row
 * into a DateEvent. Each DateEvent gets day, date and month masks, a time range, recurrence
 * fields, reminder flags and attendee emails taken from the row's columns. getAndroidEvents first
 * resolves the account and picks that account's own calendar, storing its id, time zone and
 * account through AppProperties. It then walks the event cursor twice: the first pass records
 * which series have modified occurrences and the dates those occurrences replaced, and the second
 * converts each non-cancelled row that has a sync id. The private helpers parse RRULE text through
 * getRuleValue and write masks onto the DateEvent being built; those that fall back to the start
 * date read dtFromDate, so they run after it is set. A failing row only adds a line to the static
 * errorSync buffer, while a failure outside the row loop is recorded, logged and rethrown.
 */
package com.bralevex.calendardc.business;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.util.Log;

import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.AccountBean;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.bean.VietDate;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.EventUtil;
import com.bralevex.calendardc.util.NumberUtil;
import com.bralevex.calendardc.util.StringUtil;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.dmfs.rfc5545.Duration;

/**
 * Every member is static, so no instance is needed; getAndroidEvents is the entry point and the
 * private helpers each work on one DateEvent or one rule string.
 */
public class GoogleSyncEvent {

    /**
     * Shared by all callers; getAndroidEvents replaces it with a new buffer at the start of each
     * call, so it holds only the messages of the latest call: one line per failed event row plus
     * any outer failure.
     */
    public static StringBuffer errorSync = new StringBuffer();

    /**
     * Format of the update-time string that is passed to EventUtil.getEventData along with each
     * event.
     */
    public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Format of the original-instance dates of modified occurrences; the later replacement step
     * searches dateEvents for strings in this form.
     */
    public static final String DATE_FORMAT = "yyyyMMdd";

    /**
     * Returns an empty list, without throwing, when calendar read permission is missing or no
     * account email can be found. Failures inside one event row are written to errorSync and the
     * row is skipped, while failures outside the row loop are rethrown after being recorded.
     */
    public static ArrayList<DateEvent> getAndroidEvents(Context context) throws Exception {

        Cursor cur = null;
        ArrayList<DateEvent> dateEvents = new ArrayList<>();

        // The reset comes before the permission check, so even an early return leaves errorSync
        // empty rather than holding the previous call's errors.
        try {
            //reset error msg
            errorSync = new StringBuffer();
            //check permission
            if (context.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED){
                // Returns before any query runs, so cur is still null and the finally block has
                // nothing to close.
                return dateEvents;
            }

            // The stored account is tried first; only an empty email string makes it fall back to
            // initDefaultAccount.
            AccountInfor accountInfor = new AccountInfor(context);
            AccountBean accountBean = accountInfor.getAccount();
            if(accountBean.getEmail().equals("")) {
                accountBean = accountInfor.initDefaultAccount();
            }
            // If the default account has no email either, there is no calendar to match and the
            // list stays empty.
            String account = accountBean.getEmail();
            if(account == null || account.isEmpty()){
                return dateEvents;
            }
            //attendee and reminder uris
            Uri attendeeUri = CalendarContract.Attendees.CONTENT_URI;
            // Both URIs are reused for the per-event attendee and reminder queries in the second
            // pass.
            Uri remiderUri = CalendarContract.Reminders.CONTENT_URI;

            //get calendar ids
            String[] projection = new String[]{
                    Calendars._ID,                           // 0
                    "name",
                    Calendars.ACCOUNT_NAME,                  // 2
                    Calendars.CALENDAR_DISPLAY_NAME,          // 3
                    Calendars.OWNER_ACCOUNT,
                    Calendars.ACCOUNT_TYPE,
                    Calendars.CALENDAR_TIME_ZONE             // 6
            };
            // Starts with "-1" so the comma list always has a first element; it is only used as
            // the initial value of column, the field label in error messages.
            String ids = "-1";
            // The selection compares two columns rather than a literal, so only calendars whose
            // account name equals their owner account are returned.
            String selectClause = "(" + Calendars.ACCOUNT_NAME + " = " + Calendars.OWNER_ACCOUNT + ")";
            // Columns are read by position from the projection above: 0 id, 2 account name, 3
            // display name, 4 owner, 5 account type, 6 time zone.
            Cursor calendars = context.getContentResolver().query(Calendars.CONTENT_URI, projection, selectClause, null, null);

            String idAcc = "";
            String caltimeZone = "";
            if(calendars != null) {
                calendars.moveToFirst();
                StringBuffer infor = new StringBuffer();
                while (!calendars.isAfterLast()) {
                    ids += "," + calendars.getString(0);
                    infor.append("account: ").append(calendars.getString(2)).append(",").append(calendars.getString(5)).append(",")
                            .append(calendars.getString(4)).append(",").append(calendars.getString(3)).append(",").append(calendars.getString(0)).append("\n");
                    // A calendar is chosen when its owner account equals the account email; if
                    // several rows match, the last one read wins.
                    if(account.equals(calendars.getString(4))){
                        idAcc = calendars.getString(0);
                        caltimeZone = calendars.getString(6);
                    }
                    // Loop ends when the cursor passes the last row; moveToFirst on an empty
                    // result also leaves it after last, so an empty result skips the loop.
                    calendars.moveToNext();
                }
                calendars.close();
            }

            ids = "CALENDAR_ID=" + ids;
            // With no matching calendar, "-1" keeps the IN clause well-formed instead of producing
            // "in (  )".
            if(idAcc.isEmpty()) idAcc="-1";
            String inputCalendar = Events.CALENDAR_ID;
            // Keeps only rows of the chosen calendar that have a non-empty title or a non-null
            // description.
            String sql = inputCalendar + " in ( " + idAcc + " ) " + " and (" + Events.TITLE + " <> '' or " + Events.DESCRIPTION + " is not null ) ";
            // Positions matter: later code reads columns[k] by index (1 title, 4 DTSTART, 13
            // RRULE, 23 STATUS and so on), and the sync-data search reads cursor indexes 26 to 33
            // directly, which are SYNC_DATA1 to SYNC_DATA8 in this order.
            String[] columns = {Events.CALENDAR_ID, Events.TITLE, Events.DESCRIPTION, Events.DURATION, Events.DTSTART, Events.DTEND, Events.EVENT_LOCATION, Events._ID, Events.LAST_SYNCED, Events.LAST_DATE,
                    Events.ALL_DAY, Events.UID_2445, Events.EXDATE, Events.RRULE, Events.EXRULE, Events.EVENT_TIMEZONE, Events.IS_ORGANIZER, Events.GUESTS_CAN_MODIFY,
                    Events.ORIGINAL_SYNC_ID, Events.VISIBLE, Events.OWNER_ACCOUNT, Events.ORGANIZER, Events.ORIGINAL_ID, Events.STATUS, Events.IS_PRIMARY, Events.ORIGINAL_INSTANCE_TIME,
                    Events.SYNC_DATA1, Events.SYNC_DATA2, Events.SYNC_DATA3, Events.SYNC_DATA4, Events.SYNC_DATA5, Events.SYNC_DATA6, Events.SYNC_DATA7, Events.SYNC_DATA8, Events.SYNC_DATA9, Events.SYNC_DATA10, Events._SYNC_ID
            };
            // Builds the plain events URI with no extra query parameters.
            Uri uri = Events.CONTENT_URI.buildUpon().build();
            cur = context.getContentResolver().query(uri, columns, sql, null, null);
            // Gives error messages a field label even if a row fails before its first field name
            // is set.
            String column = ids;
            try {
                // The chosen calendar id, its time zone and the account are stored and committed
                // before any event is read, so they are saved even when the calendar has no
                // events.
                AppProperties.open();
                AppProperties.setValue("GOOGLE_CALENDAR_ID", idAcc);
                AppProperties.setValue("GOOGLE_CALENDAR_TIME_ZONE", caltimeZone);
                AppProperties.setValue("GOOGLE_CALENDAR_ACCOUNT", account);
                AppProperties.commit();

                // Only index 3, the attendee email, is read when building strEmail.
                String[] attendeesProjection = new String[]{
                        CalendarContract.Attendees._ID,
                        CalendarContract.Attendees.EVENT_ID,
                        CalendarContract.Attendees.ATTENDEE_NAME,
                        CalendarContract.Attendees.ATTENDEE_EMAIL,
                        CalendarContract.Attendees.ATTENDEE_TYPE,
                        CalendarContract.Attendees.ATTENDEE_RELATIONSHIP,
                        CalendarContract.Attendees.ATTENDEE_STATUS
                };
                // Only index 1, the reminder method, is read when setting the reminder flags.
                String[] reminderProjection = new String[]{
                        CalendarContract.Reminders._ID,
                        CalendarContract.Reminders.METHOD,
                        CalendarContract.Reminders.MINUTES,
                };

                // One Calendar in the default time zone serves all date arithmetic below; each use
                // sets its time first, so no value carries over between uses.
                Calendar calendar = Calendar.getInstance();
                // Holds the current row's _ID, which selects that event's attendees and reminders.
                int intEventId = 0;
                // Both stay null when the cursor is empty; they are only read inside the second
                // loop, which runs only when the first loop has created them.
                Map<String, Integer> mSeries = null;
                ArrayList<DateEvent> messageEvents = null;
                //each event
                if (cur != null && cur.moveToFirst()) {
                    messageEvents = new ArrayList<>();
                    mSeries = new HashMap<>();
                    do {
                        // A non-empty ORIGINAL_SYNC_ID marks a row that is a modified occurrence
                        // of a recurring series; cancelled rows are counted here too, because this
                        // pass does not check STATUS.
                        String originalId = cur.getString(cur.getColumnIndex(Events.ORIGINAL_SYNC_ID));
                        if (originalId != null && !originalId.isEmpty()) {
                            // The value is only a presence flag; later rows of the same series
                            // just overwrite it.
                            mSeries.put(originalId, 1);
                            // ORIGINAL_INSTANCE_TIME is the start of the occurrence this row
                            // replaces; it is kept as a yyyyMMdd string so it can be swapped out
                            // of the series' dateEvents later.
                            long originalTime = cur.getLong(cur.getColumnIndex(Events.ORIGINAL_INSTANCE_TIME));
                            calendar.setTimeInMillis(originalTime);
                            String strOriginalTime = StringUtil.format(calendar.getTime(), DATE_FORMAT);
                            DateEvent messageEvent = new DateEvent();
                            messageEvent.originalId = originalId;
                            messageEvent.strTime = strOriginalTime;
                            messageEvents.add(messageEvent);
                        }
                    } while (cur.moveToNext());
                }
                if(cur!=null) cur.moveToFirst();

                // Index of the first sync-data column holding a usable timestamp; it stays -1
                // until some row supplies one, is then reused for all later rows, and the search
                // repeats on each row until it succeeds.
                int columnStr = -1;
                //each event
                if(cur!=null && cur.moveToFirst()) {
                    do {
                        // Reset for each row, so an error message carries only the current row's
                        // text.
                        String errorMsg = "";
                        String strRemind = "";
                        try {
                            // columns[23] is STATUS; getString returns the numeric column as text,
                            // so the cancelled check below compares strings.
                            String eventStatus = cur.getString(cur.getColumnIndex(columns[23]));
                            //skip cancelled events
                            if (!"cancelled".equals(eventStatus) && !String.valueOf(Events.STATUS_CANCELED).equals(eventStatus)) {
                                column = "CALENDAR_ID";
                                String calendarId = cur.getString(cur.getColumnIndex(columns[0]));
                                //find the sync data column holding the update time
                                if (columnStr<0) {
                                    // Scans SYNC_DATA1 to SYNC_DATA8 (cursor indexes 26 to 33) for
                                    // the first non-empty value.
                                    for (int i = 26; i < 26 + 8; i++) {
                                        String timeStampStr = cur.getString(i);
                                        if (timeStampStr != null && !timeStampStr.isEmpty()) {
                                            // Below API level 26 there is no parse check, so the
                                            // first non-empty sync column is taken whatever it
                                            // holds.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                try {
                                                    // Instant.parse accepts only ISO-8601 instants such
                                                    // as a value ending in "Z"; a value that fails moves
                                                    // on to the next column.
                                                    Instant.parse(timeStampStr);
                                                } catch (Exception e) {
                                                    continue;
                                                }
                                            }
                                            columnStr = i;
                                            break;
                                        }
                                    }
                                }
                                column = "TITLE";
                                String strTittle = StringUtil.nvl(cur.getString(cur.getColumnIndex(columns[1])), "");
                                strRemind = strTittle;
                                // Defaults mean every weekday, every day of the month and every
                                // month; the recurrence and all-day steps below narrow them.
                                DateEvent dateEvent = new DateEvent(null,null);
                                // Icon 2 is the default that the birthday keyword check near the
                                // end looks for; icon 8 is set for birthdays.
                                dateEvent.intIcon = 2;
                                // strType is later parsed as an integer and passed to getMonth and
                                // getDate when a yearly or monthly rule has no BYMONTH or
                                // BYMONTHDAY.
                                dateEvent.strType = "0";
                                dateEvent.intRepeatingType = 0;
                                dateEvent.strDays = ",1,2,3,4,5,6,7,";
                                dateEvent.strDates = ",1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,";
                                dateEvent.strMonths = ",1,2,3,4,5,6,7,8,9,10,11,12,";
                                column = "UID_2445";
                                // UID_2445 is only used to detect "BIRTHDAY" in all-day events.
                                String eventID = cur.getString(cur.getColumnIndex(columns[11]));
                                column = "_ID";
                                // The row _ID is stored both on the event and in intEventId for
                                // the attendee and reminder queries.
                                intEventId = dateEvent.intAndroidId = cur.getInt(cur.getColumnIndex(columns[7]));
                                column = "EVENT_LOCATION";
                                dateEvent.location = StringUtil.nvl(cur.getString(cur.getColumnIndex(columns[6])), "");
                                column = "DESCRIPTION";
                                String strDes = cur.getString(cur.getColumnIndex(columns[2]));
                                column = "ORGANIZER";
                                String organizerStr = cur.getString(cur.getColumnIndex(columns[21]));

                                column = "IS_ORGANIZER";
                                String isOrganizer = cur.getString(cur.getColumnIndex(Events.IS_ORGANIZER));

                                // Keeps the raw sync-column text if it cannot be parsed, and stays
                                // "" when no sync column has been found.
                                String updateTimeStr = "";
                                Date updateTime = null;
                                if (columnStr > -1) {
                                    updateTimeStr = cur.getString(columnStr);
                                    if (updateTimeStr != null) {
                                        try {
                                            // Milliseconds are cleared before formatting, so two
                                            // values that differ only in fractional seconds give
                                            // the same update-time string.
                                            Instant dateInstant = Instant.parse(updateTimeStr);
                                            dateEvent.updateTime = Date.from(dateInstant);
                                            updateTime = dateEvent.updateTime;
                                            calendar.setTime(updateTime);
                                            calendar.set(Calendar.MILLISECOND, 0);
                                            dateEvent.updateTime = calendar.getTime();
                                            // Formatted in the default time zone; if parsing
                                            // fails, updateTimeStr keeps the raw column value and
                                            // dateEvent.updateTime is not set.
                                            updateTimeStr = StringUtil.format(dateEvent.updateTime, DATETIME_FORMAT);
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                                // _SYNC_ID is the key matched against mSeries and messageEvents;
                                // rows without one are skipped entirely.
                                dateEvent.originalId = cur.getString(cur.getColumnIndex(Events._SYNC_ID));
                                if (dateEvent.originalId != null) {
                                    //check add description
                                    if (strDes != null && !strDes.equals("") && !strTittle.equals(strDes) && !strDes.contains("-::~:~::~:~:~:") && !strDes.contains("~:~::~:~::-")) {
                                        // A description that already contains the title is
                                        // appended with no newline; title "Lunch" and description
                                        // "Lunch with team" give "LunchLunch with team".
                                        if (!strDes.contains(strTittle)) {
                                            strRemind += "\n" + strDes;
                                        } else {
                                            strRemind += strDes;
                                        }
                                    }
                                    //add organizer
                                    if (isOrganizer.equals("0") && organizerStr != null && !organizerStr.isEmpty() && !organizerStr.equals(account)) {
                                        // Only when the account is not the organizer and the
                                        // organizer differs from the account does a localized
                                        // "From" line name the organizer and set owner.
                                        strRemind += "\n" + context.getString(R.string.From) + ": " + organizerStr;
                                        dateEvent.owner = organizerStr;
                                    }
                                    // The content is fixed here; later steps only read it, for
                                    // validation and the birthday keyword check.
                                    dateEvent.strContent = strRemind;
                                    column = "DTSTART";
                                    // DTSTART and DTEND are epoch milliseconds; dend is also used
                                    // for the duration fallback when DURATION is null.
                                    long dstart = cur.getLong(cur.getColumnIndex(columns[4]));
                                    column = "DTEND";
                                    long dend = cur.getLong(cur.getColumnIndex(columns[5]));

                                    //set time from and time to
                                    calendar.setTimeInMillis(dstart);
                                    // dtFrom is kept for the start date and for the HH:mm start
                                    // time used by the reminder and 00:00 steps.
                                    Date dtFrom = calendar.getTime();
                                    calendar.setTimeInMillis(dend);
                                    // The default zone's offset at the event start as hours:minutes, for
                                    // example "07:00". It is later split on ':'; with "07:00" the end
                                    // date moves back 7 hours and 1 minute.
                                    int offset = TimeZone.getDefault().getOffset(dstart) / 60000;
                                    // The offset is taken at the event start, not at the end time
                                    // it later shifts.
                                    dateEvent.strTimeZone = StringUtil.lpad(Integer.toString(offset / 60), 2, '0') + ":" + StringUtil.lpad(Integer.toString(Math.abs(offset % 60)), 2, '0');

                                    calendar.getTime();
                                    dateEvent.dtFromDate = new VietDate(dtFrom);

                                    // Blank content skips this check but is dropped by the final
                                    // check; continue in a do-while jumps to moveToNext, so the
                                    // loop goes on to the next row.
                                    if (!dateEvent.strContent.trim().isEmpty() && !AppUtil.checkValidEvent(dateEvent)) {
                                        continue;
                                    }

                                    column = "EXDATE";
                                    // EXDATE is used as the end date only when it is a plain
                                    // number; other text falls through to LAST_DATE.
                                    String exDate = cur.getString(cur.getColumnIndex(columns[12]));
                                    //set content, time from and time to
                                    if (exDate != null && NumberUtil.isNumber(exDate)) {
                                        calendar.setTimeInMillis(Long.parseLong(exDate));
                                        if (dateEvent.strTimeZone != null && !dateEvent.strTimeZone.isEmpty()) {
                                            // For a negative zone the hour part carries the sign,
                                            // so the minutes are negated to move the same way:
                                            // hour -5 with minutes 30 moves the end forward 5
                                            // hours and then 29 minutes.
                                            String[] strTms = dateEvent.strTimeZone.split(":");
                                            int hour = Integer.parseInt(strTms[0]);
                                            calendar.add(Calendar.HOUR, -hour);
                                            int minite = Integer.parseInt(strTms[1]);
                                            if (strTms[0].startsWith("-")) minite = -minite;
                                            calendar.add(Calendar.MINUTE, -minite - 1);
                                        }
                                        // dtToDate is provisional; a COUNT, UNTIL, single-day or
                                        // rule-derived end below can replace it.
                                        dateEvent.dtToDate = new VietDate(calendar.getTime());
                                    } else {
                                        column = "LAST_DATE";
                                        String lastDate = cur.getString(cur.getColumnIndex(columns[9]));
                                        if (lastDate != null) {
                                            // A LAST_DATE that is not numeric makes parseLong
                                            // throw, so the row goes to errorSync with field
                                            // LAST_DATE.
                                            calendar.setTimeInMillis(Long.parseLong(lastDate));
                                            if (dateEvent.strTimeZone != null && !dateEvent.strTimeZone.isEmpty()) {
                                                String[] strTms = dateEvent.strTimeZone.split(":");
                                                int hour = Integer.parseInt(strTms[0]);
                                                calendar.add(Calendar.HOUR, -hour);
                                                int minite = Integer.parseInt(strTms[1]);
                                                if (strTms[0].startsWith("-")) minite = -minite;
                                                calendar.add(Calendar.MINUTE, -minite - 1);
                                            }
                                            dateEvent.dtToDate = new VietDate(calendar.getTime());
                                        } else {
                                            // With neither EXDATE nor LAST_DATE, the end is set
                                            // 100 years after the start, which treats the event as
                                            // open-ended.
                                            calendar.setTimeInMillis(dstart);
                                            calendar.add(Calendar.YEAR, 100);
                                            dateEvent.dtToDate = new VietDate(calendar.getTime());
                                        }
                                    }

                                    // Events organized by someone else are marked read-only.
                                    if (isOrganizer.equals("0")) {
                                        dateEvent.editable = 0;
                                    }

                                    column = "ALL_DAY";
                                    // Any value other than null, "" or "0" counts as all-day.
                                    String allDay = cur.getString(cur.getColumnIndex(columns[10]));
                                    //all day
                                    if (allDay != null && !allDay.equals("") && !allDay.equals("0")) {
                                        //set no duration
                                        dateEvent.duration = -1;
                                        //birthday event
                                        if (eventID != null && eventID.indexOf("BIRTHDAY") > -1) {
                                            // Birthday events are pinned to the weekday, date and
                                            // month of their start, made read-only and given icon
                                            // 8.
                                            setDefaultAlertTime(dateEvent);
                                            dateEvent.editable = 0;
                                            dateEvent.intIcon = 8;
                                        } else {
                                            column = "DTEND";
                                            // A DTEND exactly one day after the start marks a
                                            // single-day all-day event; longer ones keep the
                                            // default masks.
                                            String strDtEnd = cur.getString(cur.getColumnIndex(columns[5]));
                                            if (strDtEnd != null) {
                                                calendar.setTimeInMillis(dstart);
                                                Date currentDate = DateUtil.addDay(calendar.getTime(), 1);
                                                calendar.setTimeInMillis(Long.parseLong(strDtEnd));
                                                // A start at midnight with DTEND at the next
                                                // midnight matches, and the event is pinned to its
                                                // start date with time 01:00.
                                                if (currentDate.equals(calendar.getTime())) {
                                                    setDefaultAlertTime(dateEvent);
                                                    dateEvent.strTime = "01:00";
                                                }
                                            }
                                            // Restores the full default masks if they have been
                                            // emptied.
                                            if (dateEvent.strDays.equals("")) {
                                                dateEvent.strDays = ",1,2,3,4,5,6,7,";
                                                dateEvent.strDates = ",1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,";
                                                dateEvent.strMonths = ",1,2,3,4,5,6,7,8,9,10,11,12,";
                                            }
                                        }
                                    } else {
                                        //set duration
                                        String strDuration = cur.getString(cur.getColumnIndex(columns[3]));
                                        // Without a DURATION string the length comes from the
                                        // start and end: 5400000 ms gives 90 minutes.
                                        if (strDuration == null) {
                                            int duration = (int) ((dend - dstart) / (60 * 1000));
                                            dateEvent.duration = duration;
                                        } else {
                                            //PT1H
                                            try {
                                                // DURATION is RFC 5545 text: "PT1H" gives 60 minutes
                                                // and "P1DT2H" gives 1440 + 120 = 1560; seconds are
                                                // dropped.
                                                Duration duration = Duration.parse(strDuration);
                                                dateEvent.duration = (duration.getDays() * 24*60) + (duration.getHours() * 60) + duration.getMinutes();
                                            } catch (Exception ie) {
                                                // Unparseable duration text falls back to 60 minutes
                                                // rather than failing the row.
                                                dateEvent.duration = 60;
                                            }
                                        }
                                    }

                                    column = "RRULE";
                                    // Stays DAILY when the row has no rule, and also when FREQ is
                                    // missing or not one of the handled values.
                                    String rRule = "DAILY";
                                    // RRULE is read first and EXRULE only when RRULE is null; both
                                    // go through the same parsing.
                                    String strInterval = cur.getString(cur.getColumnIndex(columns[13]));
                                    if (strInterval == null) {
                                        column = "EXRULE";
                                        strInterval = cur.getString(cur.getColumnIndex(columns[14]));
                                    }
                                    String interval = "";
                                    if (strInterval != null && !strInterval.equals("")) {
                                        //FREQ=MONTHLY;INTERVAL=1;BYMONTHDAY=1,5,29;WKST=SU;COUNT=6
                                        rRule = getRuleValue(strInterval, "FREQ");
                                        // Stored with the "RRULE:" prefix; a non-empty rrule later
                                        // stops a 00:00 event being pinned to its start date.
                                        dateEvent.rrule = "RRULE:" + strInterval;
                                        if (rRule.equals("WEEKLY")) {
                                            // BYDAY codes become Calendar.DAY_OF_WEEK numbers with
                                            // Sunday as 1: "MO,WE" becomes "2,4" before
                                            // normalizing.
                                            String strDays = getRuleValue(strInterval, "BYDAY");
                                            strDays = strDays.replace("SU", "1").replace("MO", "2").replace("TU", "3").replace("WE", "4").replace("TH", "5").replace("FR", "6").replace("SA", "7");
                                            dateEvent.strDays = EventUtil.standardDateValues(strDays);
                                            //BYMONTH=9;BYDAY=1WE
                                            getByMonths(strInterval, dateEvent, rRule);
                                        } else if (rRule.equals("DAILY") || rRule.equals("MONTHLY") || rRule.equals("YEARLY")) {
                                            // For daily, monthly and yearly rules, BYDAY is mapped
                                            // by getByDays, which also fills strDayths.
                                            getByDays(strInterval, dateEvent);

                                            //BYMONTH
                                            getByMonths(strInterval, dateEvent, rRule);
                                        } else {
                                            //other frequencies are handled as daily
                                            rRule = "DAILY";
                                        }
                                        // Runs for every rule, including the DAILY fallback, so
                                        // BYMONTHDAY can narrow the dates for any frequency.
                                        getByMonthDay(strInterval, dateEvent, rRule);

                                        String strNumCount = getRuleValue(strInterval, "COUNT");
                                        // An unparseable COUNT leaves recurringTimes as it was.
                                        if (!strNumCount.isEmpty()) {
                                            try {
                                                dateEvent.recurringTimes = Integer.parseInt(strNumCount);
                                            } catch (Exception e) {
                                            }
                                        }

                                        // An unparseable INTERVAL leaves interval as it was.
                                        interval = getRuleValue(strInterval, "INTERVAL");
                                        if (!interval.isEmpty()) {
                                            try {
                                                dateEvent.interval = Integer.parseInt(interval);
                                            } catch (Exception e) {
                                            }
                                        }
                                        //UNTIL=20201031T003459Z
                                        String strUntil = getRuleValue(strInterval, "UNTIL");
                                        // Only the UNTIL branch sets this to true.
                                        boolean isFilterByDays = false;
                                        if (strUntil.isEmpty()) {
                                            // The lookup maps are built from the mask strings only
                                            // when not built yet, before the end-date helpers run.
                                            if (dateEvent.dates == null)
                                                dateEvent.dates = DateEvent.valuesToHashMap(dateEvent.strDates);
                                            if (dateEvent.months == null)
                                                dateEvent.months = DateEvent.valuesToHashMap(dateEvent.strMonths);
                                            if (dateEvent.days == null)
                                                dateEvent.days = DateEvent.valuesToHashMap(dateEvent.strDays);
                                            // Simple case: interval 1 or less, no BYDAY kept in
                                            // strDayths, and no modified occurrences recorded for
                                            // this series.
                                            if (dateEvent.interval <= 1 && dateEvent.strDayths.isEmpty() && !mSeries.containsKey(dateEvent.originalId)) {
                                                if (dateEvent.recurringTimes > 1) {
                                                    // With a COUNT above 1, the end date is computed
                                                    // from the masks and that count.
                                                    dateEvent.dtToDate = EventUtil.getEndDate(dateEvent, dateEvent.recurringTimes);
                                                } else if (strNumCount.equals("1") && dateEvent.recurringTimes==1){
                                                    dateEvent.dtToDate = new VietDate(dateEvent.dtFromDate.getSolarDate());
                                                } else {
                                                    // The key matches the text "RDATE;VALUE=" and
                                                    // returns everything up to the next ';'.
                                                    String rdateValue = getRuleValue(strInterval, "RDATE;VALUE");
                                                    if (rdateValue != "") {
                                                        EventUtil.getDateEvents(dateEvent, rdateValue);
                                                    }
                                                    // Without COUNT the simple case is open-ended: the
                                                    // end is set 100 years after the start.
                                                    Calendar cal = Calendar.getInstance();
                                                    cal.setTime(dateEvent.dtFromDate.getSolarDate());
                                                    cal.add(Calendar.YEAR, 100);
                                                    dateEvent.dtToDate = new VietDate(cal.getTime());
                                                }
                                            } else {
                                                int currentRecurringTimes = dateEvent.recurringTimes;
                                                if (mSeries.containsKey(dateEvent.originalId)) {
                                                    // A series with modified occurrences uses 10000
                                                    // repetitions only for the call below; the saved
                                                    // count is restored right after, so the stored COUNT
                                                    // is unchanged.
                                                    dateEvent.recurringTimes = 10000;
                                                }
                                                dateEvent.dtToDate = EventUtil.getEndDateAndEventDates(dateEvent, rRule, isFilterByDays);
                                                dateEvent.recurringTimes = currentRecurringTimes;
                                            }
                                        } else {
                                            try {
                                                // Only the first eight characters of UNTIL, the
                                                // yyyyMMdd part, are used; the time part is dropped.
                                                dateEvent.dtToDate = new VietDate(DateUtil.toDate(strUntil.substring(0, 8), "yyyyMMdd"));
                                                if (dateEvent.dates == null)
                                                    dateEvent.dates = DateEvent.valuesToHashMap(dateEvent.strDates);
                                                if (dateEvent.months == null)
                                                    dateEvent.months = DateEvent.valuesToHashMap(dateEvent.strMonths);
                                                if (dateEvent.days == null)
                                                    dateEvent.days = DateEvent.valuesToHashMap(dateEvent.strDays);
                                                // Same simple-case test as in the branch without
                                                // UNTIL, but here the UNTIL date stays the end in
                                                // both cases.
                                                if (dateEvent.interval <= 1 && dateEvent.strDayths.isEmpty() && !mSeries.containsKey(dateEvent.originalId)) {
                                                    String strRdate = getRuleValue(strInterval, "RDATE;VALUE");
                                                    if (strRdate != "") {
                                                        EventUtil.getDateEvents(dateEvent, strRdate);
                                                    }
                                                } else {
                                                    isFilterByDays = true;
                                                    // The returned end date is ignored, so UNTIL remains
                                                    // the end; a failure anywhere in this branch is
                                                    // swallowed and the row goes on.
                                                    EventUtil.getEndDateAndEventDates(dateEvent, rRule, isFilterByDays);
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    }

                                    // Empty masks would match no day, so the event is pinned to
                                    // its start date.
                                    if (dateEvent.strDates.equals("") && dateEvent.strDays.equals("") && dateEvent.strMonths.equals("")) {
                                        setDefaultAlertTime(dateEvent);
                                    }
                                    //icon
                                    if (dateEvent.intIcon == 2) {
                                        String description = dateEvent.strContent.toLowerCase();
                                        // The content is lowercased and compared against several
                                        // fixed substrings, "birthday" among them.
                                        if (description.contains("ng\u00c3\u00a0y sinh") || description.contains("sinh nh\u00e1\u00ba\u00adt") || description.contains("birthday") || description.contains("\u00ec\u0192\ufffd\u00ec\ufffd\u00bc") || description.contains("\u00e3\ufffd\u0160\u00e8\u00aa\u2022\u00e7\u201d\u0178\u00e6\u2014\u00a5")) {
                                            // A match switches to the birthday icon and sets a
                                            // fixed category id.
                                            dateEvent.intIcon = 8;
                                            dateEvent.category_uuid = "08807140-2cdb-4cd2-b504-af861c984c34";
                                        }
                                    }

                                    // When start and end are equal, the masks are reset to that
                                    // one day.
                                    if (dateEvent.dtFromDate.compareTo(dateEvent.dtToDate) == 0) {
                                        Calendar mCal = Calendar.getInstance();
                                        mCal.setTime(dateEvent.dtFromDate.getSolarDate());
                                        // Calendar.MONTH counts from 0, so 1 is added to match the
                                        // 1 to 12 month masks.
                                        dateEvent.strDays = EventUtil.standardDateValues(mCal.get(Calendar.DAY_OF_WEEK));
                                        dateEvent.strDates = EventUtil.standardDateValues(mCal.get(Calendar.DAY_OF_MONTH));
                                        dateEvent.strMonths = EventUtil.standardDateValues(mCal.get(Calendar.MONTH) + 1);
                                    } else if (!dateEvent.dateEvents.isEmpty()) {
                                        //mark dates of modified occurrences
                                        long dateTime = 19000101;
                                        // Each modified occurrence gets its own placeholder: the
                                        // first becomes 19000101, the second 19000102, and so on.
                                        boolean isChanged = false;
                                        for (DateEvent messageEvent : messageEvents) {
                                            if (messageEvent.originalId.equals(dateEvent.originalId) && messageEvent.strTime != null) {
                                                // The original date of each modified occurrence is
                                                // swapped out of this series' dateEvents text, so
                                                // that date is no longer one of the series' own.
                                                dateEvent.dateEvents = StringUtil.replaceAll(dateEvent.dateEvents, messageEvent.strTime, String.valueOf(dateTime));
                                                dateTime++;
                                                isChanged = true;
                                            }
                                        }
                                        // The list form is rebuilt only when at least one date was
                                        // replaced.
                                        if (isChanged) dateEvent.dateEventList = EventUtil.getDateEventList(dateEvent.dateEvents);
                                    }

                                    //get attended email
                                    String eventIdStr = String.valueOf(intEventId);
                                    // Binding the id as an argument keeps it out of the selection
                                    // text.
                                    String[] selectionArrgument = {eventIdStr};
                                    //select all attendees
                                    Cursor cAtt = context.getContentResolver().query(attendeeUri, attendeesProjection, "("+ Attendees.EVENT_ID+ " = ?)", selectionArrgument, null);
                                    // Each attendee email is followed by ';', so two attendees
                                    // give both emails each ending in ';'.
                                    StringBuffer emails = new StringBuffer();
                                    if (cAtt != null) {
                                        cAtt.moveToFirst();
                                        while (!cAtt.isAfterLast()) {
                                            column = "ATTENDEE_EMAIL";
                                            emails.append(cAtt.getString(cAtt.getColumnIndex(attendeesProjection[3]))).append(";");
                                            cAtt.moveToNext();
                                        }
                                        cAtt.close();
                                    }
                                    //get email reminder
                                    dateEvent.strEmail = emails.toString();

                                    //select all remiders
                                    cAtt = context.getContentResolver().query(remiderUri, reminderProjection, "(" + Reminders.EVENT_ID + " = ?)", selectionArrgument, null);
                                    // The cursor is closed after each query because the same
                                    // variable is reused for the reminder query.
                                    if (cAtt != null) {
                                        cAtt.moveToFirst();
                                        while (!cAtt.isAfterLast()) {
                                            column = "METHOD";
                                            // Only METHOD is read; rows with a null method are
                                            // skipped.
                                            String strMethod = cAtt.getString(cAtt.getColumnIndex(reminderProjection[1]));
                                            int method = -1;
                                            if (strMethod != null) {
                                                // A non-numeric method makes parseInt throw, sending
                                                // the row to errorSync with field METHOD.
                                                method = Integer.parseInt(strMethod);
                                                // SMS reminders set the mobile flag and email
                                                // reminders set the email flag; other methods set
                                                // neither.
                                                if (method == Reminders.METHOD_SMS) {
                                                    dateEvent.blnMobile = true;
                                                } else if (method == Reminders.METHOD_EMAIL) {
                                                    dateEvent.blnEmail = true;
                                                }
                                                column = "MINUTES";
                                                // alertTime is set to 10 whenever a reminder has a
                                                // method, and the time becomes the local start time.
                                                dateEvent.alertTime = 10;
                                                //get time of event
                                                dateEvent.strTime = StringUtil.format(dtFrom, "HH:mm");
                                            }
                                            cAtt.moveToNext();
                                        }
                                        cAtt.close();
                                    }

                                    //time = 00:00 -> start time
                                    // Without a reminder the event is pinned to its start day, unless
                                    // its RRULE gave it other days to keep.
                                    if (dateEvent.strTime.equals("00:00")) {
                                        // A start at 09:30 local time gives "09:30".
                                        dateEvent.strTime = StringUtil.format(dtFrom, "HH:mm");
                                        // Events without a rule are pinned to their start date.
                                        if (dateEvent.rrule.isEmpty()) {
                                            setDefaultAlertTime(dateEvent);
                                        }
                                    }
                                    //reset duration
                                    if (dateEvent.duration < 6) {
                                        // Lengths under 6 minutes, including the -1 all-day
                                        // marker, become 0.
                                        dateEvent.duration = 0;
                                    }

                                    // Invalid events are dropped here rather than in the early
                                    // check; blank content is always dropped.
                                    if (!dateEvent.strContent.trim().isEmpty() && AppUtil.checkValidEvent(dateEvent)) {
                                        //set key
                                        dateEvent.strKey = EventManager.buildKeyEvent(dateEvent);
                                        //set data
                                        dateEvent.data = EventUtil.getEventData(dateEvent, updateTimeStr);
                                        // The key and data are built only for events that pass,
                                        // just before they are added.
                                        dateEvents.add(dateEvent);
                                    }
                                }
                            }
                        }catch(Exception e){
                            // The message holds the content built so far and the last field name
                            // set in column, so it points to the step that failed; the loop then
                            // goes on to the next row.
                            errorMsg = strRemind + ". Field " + column + ": " + e.getMessage() + ". Detail: " +e.toString() + "\n";
                            e.printStackTrace();
                            errorSync.append(errorMsg);
                        }
                    } while (cur.moveToNext());
                }
                //return all events of current calendar
                return dateEvents;
            } catch(Exception ex) {
                // Rethrown to the outer catch, which records and logs it.
                throw ex;
            }
        }catch(Exception e){
            // The outer failure is added to errorSync with a stack trace, logged and rethrown; the
            // finally block still closes the event cursor.
            errorSync.append(e.getMessage() + ", " + AppUtil.getErrorTrace(e, Thread.currentThread().getStackTrace()));
            Log.i("get_android_event", String.valueOf(e.getMessage()));
            throw e;
        }
        finally {
            // Closes the event cursor on every exit path; the attendee, reminder and calendar
            // cursors are closed where they are read.
            if(cur!=null) {
                cur.close();
            }
        }
    }

    /**
     * Lists, in ascending order, the yyyyMMdd start dates of instances between fromTime and toTime
     * that are cancelled or deleted and belong to the series originalId. It returns null when
     * access is refused with a SecurityException.
     */
    private static List<String> getCancelledEventsForDateRange(Context context, String calendarId, int originalId, long fromTime, long toTime, Calendar calendar) {
        // Construct the query with the desired date range.
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon().appendQueryParameter("caller_is_syncadapter", "true");
        // The Instances URI takes the range start and end in epoch milliseconds as path segments,
        // start first.
        ContentUris.appendId(builder, fromTime);
        ContentUris.appendId(builder, toTime);

        Uri uri = builder.build();
        // Submit the query
        String[] instanceProjection = new String[]{
                CalendarContract.Instances.EVENT_ID,      // 0
                CalendarContract.Instances.TITLE,
                CalendarContract.Instances.BEGIN,
                CalendarContract.Instances.END,
                CalendarContract.Instances.ALL_DAY,
                CalendarContract.Instances.EVENT_LOCATION,
                CalendarContract.Instances.CALENDAR_DISPLAY_NAME,
                CalendarContract.Instances.ORIGINAL_ID,
                CalendarContract.Instances.STATUS
        };

        // STATUS 2 is CalendarContract's cancelled status; originalId is inserted as a number, so
        // no quoting is needed.
        String selectClause = "1=1" + " and ("+ CalendarContract.Instances.STATUS + " = 2 OR deleted = 1)" + " and " + CalendarContract.Instances.ORIGINAL_ID + " = " + originalId
                + " and 1=1";
        try {
            List<String> cancelledOccurrences = new ArrayList<>();
            Cursor cursor = context.getContentResolver().query(uri, instanceProjection, selectClause, null, CalendarContract.Instances.BEGIN + " ASC");
            // Loop through query results.
            if (cursor.moveToFirst()) {
                do {
                    System.out.print(cursor.getString(1));
                    System.out.print(cursor.getString(2));

                    // Instance BEGIN is epoch milliseconds, formatted as yyyyMMdd in the default
                    // time zone.
                    calendar.setTimeInMillis(cursor.getLong(2));
                    cancelledOccurrences.add(StringUtil.format(calendar.getTime(), DATE_FORMAT));
                } while (cursor.moveToNext());
            }
            return cancelledOccurrences;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Narrows the masks to the start date alone: a start that falls on a Sunday the 1st of January
     * gives ",1," for days, months and dates.
     */
    private static void setDefaultAlertTime(DateEvent dateEvent){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateEvent.dtFromDate.getSolarDate().getTime());
        // Calendar.DAY_OF_WEEK counts Sunday as 1, matching the BYDAY mapping.
        dateEvent.strDays = ","+cal.get(Calendar.DAY_OF_WEEK)+",";
        dateEvent.strMonths = ","+(cal.get(Calendar.MONTH)+1)+",";
        dateEvent.strDates = ","+cal.get(Calendar.DAY_OF_MONTH)+",";
    }

    /**
     * Sets the month mask from BYMONTH; when BYMONTH is absent, yearly rules keep the start month
     * and all others allow every month.
     */
    private static void getByMonths(String strInterval, DateEvent dateEvent, String rRule){
        String monthsStr = getRuleValue(strInterval, "BYMONTH");
        // "BYMONTH=4,7,9" yields "4,7,9", which standardDateValues normalizes.
        if(!monthsStr.isEmpty()){
            dateEvent.strMonths = EventUtil.standardDateValues(monthsStr);
        } else{
            if(rRule.equals("YEARLY")){
                // strType is "0" as set at the start of conversion and is passed as the integer
                // type for getMonth.
                dateEvent.strMonths = EventUtil.standardDateValues(dateEvent.dtFromDate.getMonth(Integer.parseInt(dateEvent.strType)));
            } else {
                dateEvent.strMonths = ",1,2,3,4,5,6,7,8,9,10,11,12,";
            }
        }
    }

    /**
     * Sets the date mask from BYMONTHDAY; negative values go to dateMinus instead. Without
     * BYMONTHDAY, yearly and monthly rules keep the start date and others allow every date.
     */
    private static void getByMonthDay(String strInterval, DateEvent dateEvent, String rRule){
        String monthDayStr = getRuleValue(strInterval, "BYMONTHDAY");
        // Positive day lists go straight into the date mask, for example "1,5,29".
        if (!monthDayStr.isEmpty() && !monthDayStr.contains("-")) {
            dateEvent.strDates = EventUtil.standardDateValues(monthDayStr);
        } else if (!monthDayStr.isEmpty() && monthDayStr.contains("-")){
            try {
                //eg: FREQ=YEARLY;BYMONTH=4,7,9;BYMONTHDAY=-1;UNTIL=20501231T170000Z;INTERVAL=1
                dateEvent.dateMinus = Integer.parseInt(monthDayStr);
            } catch (Exception e) {
            }
        } else {
            if(rRule.equals("YEARLY") || rRule.equals("MONTHLY")){
                // Monthly and yearly rules without BYMONTHDAY repeat on the start date's day of
                // the month.
                dateEvent.strDates = EventUtil.standardDateValues(dateEvent.dtFromDate.getDate(Integer.parseInt(dateEvent.strType)));
            } else {
                dateEvent.strDates = ",1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,";
            }
        }
    }

    /**
     * Sets strDays from BYDAY by matching each short day name in AppParam.FULL_DAY_NAME_SHORT;
     * without BYDAY, every weekday is allowed.
     */
    private static void getByDays(String strInterval, DateEvent dateEvent){
        String dayInWeek = getRuleValue(strInterval, "BYDAY");
        if (dayInWeek != "") {
            StringBuilder dayInWeekBuff = new StringBuilder(",");
            // Position i in the name array becomes day number i + 1, so the array order decides
            // the numbering.
            for (int i = 0; i < AppParam.FULL_DAY_NAME_SHORT.length; i++) {
                if (dayInWeek.contains(AppParam.FULL_DAY_NAME_SHORT[i])) {
                    dayInWeekBuff.append(i + 1).append(",");
                }
            }
            // The mask lists matching days in array order, for example ",2,4,".
            dateEvent.strDays = dayInWeekBuff.toString();
            // The raw BYDAY text is kept; a non-empty strDayths sends the event to the rule-based
            // end-date path rather than the simple one.
            dateEvent.strDayths = dayInWeek;
        } else {
            dateEvent.strDays = ",1,2,3,4,5,6,7,";
        }
    }

    //Get rule value
    private static String getRuleValue(String rule,String key){
        //RRULE:FREQ=WEEKLY;INTERVAL=2;COUNT=4;BYDAY=TU
        String strResult = "";
        // Finds "KEY=" in the rule and returns the text up to the next ';' or to the end: in
        // "FREQ=WEEKLY;INTERVAL=2;COUNT=4;BYDAY=TU", COUNT gives "4" and BYDAY gives "TU". A
        // missing key or a null rule gives "".
        try {
            // The '=' keeps "BYMONTH" from matching inside "BYMONTHDAY", since that text continues
            // with "DAY" rather than '='.
            key = key + "=";
            int posEvent = rule.indexOf(key);
            if (posEvent > -1) {
                posEvent += key.length();
                int postTo = rule.indexOf(";",posEvent);
                // The last key in the rule has no trailing ';', so the rest of the string is
                // taken.
                strResult = postTo > -1 ? rule.substring(posEvent, postTo) : rule.substring(posEvent);
            }
        } catch(Exception ex) {

        }
        return strResult;
    }

    private static String getEventJson(Cursor cur, String[] columns){
        int total = columns.length;
        StringBuffer eventJson = new StringBuffer("{");
        for(int i=0; i< total; i++){
           if(i > 0){
               eventJson.append(",");
           }
           String field = columns[i];
           String value = cur.getString(cur.getColumnIndex(field));
           eventJson.append("\"").append(field).append("\":\"").append(StringUtil.nvl(value,"")).append("\"");
        }
        eventJson.append("}");
        return "";
    }
}
