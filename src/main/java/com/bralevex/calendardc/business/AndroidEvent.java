/*
 * Writes app events into the Android calendar provider and removes them again. insertEvent turns a
 * DateEvent into an Events row with start, end, timezone and an RRULE, then adds an alert reminder
 * and attendee rows. A lunar event with repeating dates becomes one single-day row per matching
 * solar day, each made by calling insertEvent again. Every inserted id is appended to the caller's
 * android_ids buffer. deleteEvent reads that list back from the event's JSON data field to delete
 * the rows, and otherwise falls back to matching rows by title, description and calendar id.
 */
package com.bralevex.calendardc.business;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import com.google.gson.Gson;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.bean.RecurringRule;
import com.bralevex.calendardc.bean.VietDate;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.EventUtil;
import com.bralevex.calendardc.util.NumberUtil;
import com.bralevex.calendardc.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class AndroidEvent {
    /**
     * Shared formatter for all-day UNTIL values in toUtcUntil; it keeps the JVM default timezone.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
    private static final String[] DAY_OF_WEEK = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };
    /**
     * Pattern used to print the start date and parse it back with DateUtil.toUTCDate, so an
     * all-day event keeps only its calendar date.
     */
    private static final String DATE_FORMAT = "dd/MM/yyyy";

    private AndroidEvent() {

    }

    /**
     * Deletes the main row, then every id listed under android_ids in the data JSON, or just
     * intAndroidId when that key is absent, and returns. A parse failure or a non-numeric id is
     * only logged, and control then falls through to the match-based path below. For example,
     * "12,13," splits to 12 and 13, because split drops the trailing empty string.
     */
    public static void deleteEvent(Context context, DateEvent event, String calId) throws Exception {
        try {
            if (!event.data.isEmpty()) {
                Uri deletedEvent = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.intAndroidId);
                context.getContentResolver().delete(deletedEvent, null, null);

                HashMap m = new Gson().fromJson(event.data, HashMap.class);
                String android_ids = m.get("android_ids") != null ? m.get("android_ids").toString() : String.valueOf(event.intAndroidId);
                String[] ids_list = android_ids.split(",");
                // Every id is checked before any listed row is deleted, so one bad entry sends
                // control to the fallback path with the list untouched.
                for (String id : ids_list) {
                    if (!NumberUtil.isNumber(id)) {
                        throw new Exception("Value of data field of event is not valid");
                    }
                }

                for (String ds : ids_list) {
                    deletedEvent = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Integer.parseInt(ds));
                    context.getContentResolver().delete(deletedEvent, null, null);
                }
                return;
            }
        } catch (Exception e) {
            Log.i("Deleting google event", String.valueOf(e.getMessage()));
        }
        // Fallback path, reached when data is empty or the id-list path threw: delete by id, then
        // remove rows matched by content.
        Uri deletedEvent = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.intAndroidId);
        context.getContentResolver().delete(deletedEvent, null, null);

        // Solar rows are matched on the values insertEvent writes: the first content line as
        // title, the full content as description, and the calendar id.
        if (event.strType.equals("0")) {
            int rowDeleted = context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, "title = ? and description = ? and " + CalendarContract.Events.CALENDAR_ID + " = ?", new String[] { event.strContent.split("\n")[0], event.strContent, calId } );
            Log.i("Delete Android event", "Rows deleted: " + rowDeleted);
        } else {
            // The maps are used only as sets of allowed weekdays, lunar days and lunar months,
            // built from comma-wrapped lists such as ",1,15," after trimming.
            HashMap<Integer, Integer> days = putHashMap(StringUtil.trim(event.strDays, ","));
            HashMap<Integer, Integer> dates = putHashMap(StringUtil.trim(event.strDates, ","));
            HashMap<Integer, Integer> months = putHashMap(StringUtil.trim(event.strMonths, ","));

            Date fromDate = event.dtFromDate.getSolarDate();
            Date toDate = event.dtToDate.getSolarDate();
            Calendar cal = Calendar.getInstance();

            // Walks each solar day from start to end inclusive. A day whose lunar day, lunar month
            // and weekday are all allowed got its own row with a "(d/m) " prefix, so the same
            // prefixed text finds it; for example, lunar 15/8 gives "(15/8) " + content.
            while (!fromDate.after(toDate)) {
                cal.setTime(fromDate);
                VietDate vietDate = new VietDate(fromDate);
                if(dates.get(vietDate.getLunarDate().iDate) != null && months.get(vietDate.getLunarDate().iMonth) != null &&
                        days.get(cal.get(Calendar.DAY_OF_WEEK)) != null) {
                    String content = "(" + vietDate.getLunarDate().iDate + "/" + vietDate.getLunarDate().iMonth + ") " + event.strContent;
                    context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, "title = ? and description = ? and " + CalendarContract.Events.CALENDAR_ID + " = ?", new String[] { content.split("\n")[0], content, calId });
                }
                fromDate = DateUtil.addDay(fromDate, 1);
            }
        }
    }

    /**
     * Rewrites only the DESCRIPTION of the row identified by intAndroidId. Title and times stay as
     * inserted, so a changed first line of content does not reach the title.
     */
    public static void updateEvent(Context context, DateEvent event) {
        Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.intAndroidId);
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DESCRIPTION, event.strContent);

        int rowUpdated = context.getContentResolver().update(updateUri, values, null, null);
        Log.i("Update Android event", "Rows updated: " + rowUpdated);
    }

    /**
     * Returns the id of the inserted row. For a repeating lunar event it returns the first per-day
     * row's id, or -1 when no day matched. Every inserted id is appended to android_ids followed
     * by a comma.
     */
    public static long insertEvent(Context context, DateEvent event, String calendarId, String tz, StringBuffer android_ids){
        long eventId = -1;
        Uri uri = CalendarContract.Events.CONTENT_URI;
        ContentValues values = new ContentValues();
        String description = "";

        // Lunar events get a "(d/m) " prefix taken from the lunar start date, and the title is the
        // first line of the description.
        if (event.strType.equals("0")) {
            description = event.strContent;
        } else {
            description = "(" + event.dtFromDate.getLunarDate().iDate + "/" + event.dtFromDate.getLunarDate().iMonth + ") " + event.strContent;
        }
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.TITLE, description.split("\n")[0]);

        // A null or empty tz falls back to the device's default zone id.
        if (tz != null && !tz.isEmpty()) {
            values.put(CalendarContract.Events.EVENT_TIMEZONE, tz);
        } else {
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(event.dtFromDate.getSolarDate());

        // strTime is read as "H:M"; without a colon, the access to index 1 throws.
        String time = event.strTime;
        String[] timeParts = time.split(":");
        cal.set(Calendar.HOUR, Integer.parseInt(timeParts[0]));
        cal.set(Calendar.MINUTE, Integer.parseInt(timeParts[1]));
        values.put(CalendarContract.Events.DTSTART, cal.getTimeInMillis());

        // A positive duration adds that many minutes, and zero gives a 5-minute event. -1 makes an
        // all-day row: start is reset to UTC midnight of the start date and end to the next UTC
        // midnight, as the provider expects for all-day events. Other negative values leave DTEND
        // unset.
        if (event.duration > 0) {
            cal.add(Calendar.MINUTE, event.duration);
            values.put(CalendarContract.Events.DTEND, cal.getTime().getTime());
        } else if (event.duration == 0) {
            cal.add(Calendar.MINUTE, 5);
            values.put(CalendarContract.Events.DTEND, cal.getTimeInMillis());
        } else if (event.duration == -1) {
            values.put(CalendarContract.Events.ALL_DAY, 1);
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            cal.setTime(DateUtil.toUTCDate(StringUtil.format(event.dtFromDate.getSolarDate(), DATE_FORMAT), DATE_FORMAT));
            values.put(CalendarContract.Events.DTSTART, cal.getTimeInMillis());
            cal.add(Calendar.DAY_OF_MONTH, 1);
            values.put(CalendarContract.Events.DTEND, cal.getTimeInMillis());
        }

        String rRule = "";

        // A repeating type of 0 is resolved through EventManager.getRepeatingType; if it is still
        // 0, the default rule branch is used.
        int type = event.intRepeatingType;
        if (type == 0) {
            type = EventManager.getRepeatingType(event);
        }
        // With recurringTimes 0, a bare daily rule is given an UNTIL at the end date. Any other
        // rule is bounded by a COUNT equal to the inclusive day span, so the 1st to the 3rd gives
        // COUNT=3. A one-day span drops the rule so a single event is stored.
        if (type == 0) {
            RecurringRule recurringRule = EventUtil.createDefaultRRule(event);
            rRule = recurringRule.toString();
            if (event.recurringTimes == 0) {
                if ("RRULE:FREQ=DAILY".equals(rRule)) {
                    recurringRule.until = toUtcUntil(event);
                    rRule = recurringRule.toString();
                } else {
                    int times = DateUtil.getDifferenceDays(event.dtFromDate.getSolarDate(),
                            event.dtToDate.getSolarDate()) + 1;
                    if (times > 1) {
                        rRule += ";COUNT=" + times;
                    } else {
                        rRule = "";
                    }
                }
            }
        } else if (event.strType.equals("0")) {
            // Solar
            RecurringRule recurringRule = EventUtil.createDefaultRRule(event);
            // Solar repeating events keep the default rule but stop at the end date through UNTIL.
            recurringRule.until = toUtcUntil(event);
            rRule = recurringRule.toString();
        } else {
            // Lunar branch: weekdays and lunar days are kept as sets for lookup, while lunar days
            // and months are also kept as arrays to enumerate candidates.
            HashMap<Integer, Integer> days = putHashMap(StringUtil.trim(event.strDays, ","));
            String[] tempDate = StringUtil.trim(event.strDates, ",").split(",");
            HashMap<Integer, Integer> dates = putHashMap(StringUtil.trim(event.strDates, ","));
            String[] tempMonth = StringUtil.trim(event.strMonths, ",").split(",");

            cal.setTime(event.dtFromDate.getSolarDate());
            int i = cal.get(Calendar.YEAR);
            cal.setTime(event.dtToDate.getSolarDate());
            int x = cal.get(Calendar.YEAR);
            int count = 0;
            // Loop for each year and each month and each date to create lunar recurring event.
            for (; i < x+1; i++) {
                for (int j = 0; j < tempMonth.length; j++) {
                    for (int s = 0; s < tempDate.length; s++) {
                        String lDate = tempDate[s] + "/" + tempMonth[j] + "/" + i;
                        // Builds each candidate lunar d/m/year and converts it to a solar date,
                        // which is then checked below.
                        VietDate vietDate = new VietDate(lDate, 1);

                        cal.setTime(vietDate.getSolarDate());
                        // Check valid date (exist in week also recurring date period).
                        if (days.get(cal.get(Calendar.DAY_OF_WEEK)) == null || event.dtFromDate.getSolarDate().compareTo(vietDate.getSolarDate()) > 0
                                || event.dtToDate.getSolarDate().compareTo(vietDate.getSolarDate()) < 0) {
                            continue;
                        }
                        // The copy is solar-typed and starts and ends on that day, so the
                        // recursive call never reaches this branch again; it also appends its own
                        // id to android_ids.
                        DateEvent evt = createRecurringLunarEvent(event, vietDate);
                        long mid = insertEvent(context, evt, calendarId, tz, android_ids);
                        if (count == 0) {
                            eventId = mid;
                        }
                        count++;
                    }
                }
            }
            // Returns without inserting the template itself; only the per-day copies exist in the
            // calendar.
            return eventId;
        }
        if (!rRule.isEmpty()) {
            // The provider's RRULE column takes the rule body without the "RRULE:" prefix.
            rRule = rRule.replaceAll("RRULE:", "");
            values.put(CalendarContract.Events.RRULE, rRule);
        }
        // An empty originalId means none, and then no ORIGINAL_SYNC_ID is written.
        if(!"".equals(event.originalId)) {
            values.put(CalendarContract.Events.ORIGINAL_SYNC_ID, event.originalId);
        }
        values.put(CalendarContract.Events.EVENT_LOCATION, event.location);
        values.put(CalendarContract.Events.ORGANIZER, event.owner);
        values.put(CalendarContract.Events.HAS_ALARM, true);
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        Uri dret = context.getContentResolver().insert(uri, values);
        // The new row's id is the last path segment of the URI the insert returns.
        eventId = Long.parseLong(dret.getLastPathSegment());

        // alertType -1 adds one alert reminder. alertTime is in minutes, in hours when
        // alertTimeType is 1, or in days when it is 2; for example, 2 with type 2 gives 2880
        // minutes. A failed reminder insert is only printed.
        if (event.alertType == -1) {
            ContentResolver cr = context.getContentResolver();
            values = new ContentValues();

            int minutes = event.alertTime;
            if (event.alertTimeType == 1) {
                minutes = minutes * 60;
            } else if (event.alertTimeType == 2) {
                minutes = minutes * 24 * 60;
            }
            values.put(CalendarContract.Reminders.MINUTES, minutes);
            values.put(CalendarContract.Reminders.EVENT_ID, eventId);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            try {
                uri = cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String account = AppProperties.getValue("GOOGLE_CALENDAR_ACCOUNT");
        // strEmail is a ";"-separated list. The configured account address is removed before
        // splitting, and each remaining address becomes an optional, invited attendee. Each
        // address is inserted separately, so one failure does not stop the rest.
        if(!event.strEmail.isEmpty() && !event.strEmail.equals(account)) {
                String[] emails = StringUtil.trim(StringUtil.replaceAll(event.strEmail, account, ""), ";").split(";");
                ContentResolver cr = context.getContentResolver();
                for (String email : emails) {
                    values = new ContentValues();
                    values.put(CalendarContract.Attendees.ATTENDEE_EMAIL, email);
                    values.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, CalendarContract.Attendees.RELATIONSHIP_ATTENDEE);
                    values.put(CalendarContract.Attendees.ATTENDEE_TYPE, CalendarContract.Attendees.TYPE_OPTIONAL);
                    values.put(CalendarContract.Attendees.ATTENDEE_STATUS, CalendarContract.Attendees.ATTENDEE_STATUS_INVITED);
                    values.put(CalendarContract.Attendees.EVENT_ID, eventId);

                    try {
                        uri = cr.insert(CalendarContract.Attendees.CONTENT_URI, values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

        }
        // The trailing comma matches the split in deleteEvent.
        android_ids.append(eventId).append(",");
        return eventId;
    }

    /**
     * Makes a single-day solar copy for one lunar occurrence. Its day, month and weekday lists
     * hold one value each, and its content carries the "(d/m) " prefix that deleteEvent matches
     * on.
     */
    private static DateEvent createRecurringLunarEvent(DateEvent event, VietDate vietDate) {
        DateEvent temp = event.clone();
        temp.strType = "0";
        temp.dtFromDate = vietDate;
        temp.dtToDate = vietDate;
        temp.strDates = "," + vietDate.getDate(0) + ",";
        temp.strMonths = "," + vietDate.getMonth(0) + ",";
        temp.strDays = "," + vietDate.getDayOfWeek(0) + ",";
        String lD = temp.dtFromDate.getLunarDate().iDate + "/"
                + temp.dtFromDate.getLunarDate().iMonth;
        temp.strContent = "(" + lD + ") " + temp.strContent;
        return temp;
    }

    /**
     * Builds the RRULE UNTIL value. For timed events it is the last second of the end day in local
     * time, shown in UTC: end-day midnight plus one day, minus 1000 ms, formatted with "Z".
     */
    private static String toUtcUntil(DateEvent event) {
        Date lastDay = event.dtToDate.getSolarDate();
        // All-day rows start at UTC midnight, so the last day itself labelled UTC is their last start.
        if (event.duration == -1) {
            return formatter.format(lastDay) + "Z";
        }
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc.format(new Date(DateUtil.addDay(lastDay, 1).getTime() - 1000)) + "Z";
    }

    private static DateEvent createRecurringSolarEvent(DateEvent event, VietDate vietDate) {
        DateEvent temp = event.clone();
        temp.strType = "0";
        temp.dtFromDate = vietDate;
        temp.dtToDate = vietDate;
        temp.strDates = "," + vietDate.getDate(0) + ",";
        temp.strMonths = "," + vietDate.getMonth(0) + ",";
        temp.strDays = "," + vietDate.getDayOfWeek(0) + ",";
        return temp;
    }

    /**
     * Turns a comma list into a key set, with every value set to 1. An empty string or a
     * non-numeric entry throws NumberFormatException, because "".split(",") yields one empty item.
     */
    private static HashMap<Integer, Integer> putHashMap(String param) {
        HashMap<Integer, Integer> temp = new HashMap<>();
        String[] values = param.split(",");
        for (String tmp : values) {
            temp.put(Integer.parseInt(tmp), 1);
        }
        return temp;
    }
}
