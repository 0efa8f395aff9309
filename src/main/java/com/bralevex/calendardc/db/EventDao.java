/*
 * Stores and reads calendar events in the SQLite table dc_user_event, turning each row into a
 * DateEvent and back. open() must run before any query, because it fills the category map that
 * cursorToDateEvent reads and adds the location column once per process. Writes target a row by
 * its local ID, or by user_event_id when ID is -1. Every read goes through cursorToDateEvent,
 * which parses dates according to the event type and unpacks the JSON data column. getAllEvent,
 * getRecentEvent and getElderEvent keep one row per user_event_id, and getAllEvent also deletes
 * the extra rows.
 */
package com.bralevex.calendardc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.bralevex.calendardc.bean.CategoryBean;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.bean.VietDate;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.EventUtil;
import com.bralevex.calendardc.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class EventDao extends DBUtil {
    /**
     * Static, so it is shared by every EventDao in the process. After one check succeeds, later
     * opens skip the column lookup entirely.
     */
    private static boolean tableCreated = false;
    /**
     * Maps a category uuid to its CategoryBean. It is loaded on the first open() of this instance
     * and read by cursorToDateEvent to set icon_image_url.
     */
    private HashMap<String, CategoryBean> categoryList = null;
    /**
     * Created lazily in cursorToDateEvent for type 0 dates and reused by later rows. It keeps the
     * default lenient parsing, unlike the formatter in getRecentEvent.
     */
    private SimpleDateFormat dateFormat = null;

    private Gson gson = new Gson();

    public EventDao(Context context) {
        super(context);
    }

    @Override
    public void open() throws SQLException {
        if (categoryList == null) { // get data of category
            categoryList = new CategorySource(context).getList();
        }
        super.open();
        // Any error from the column check or the ALTER is swallowed, so open() still succeeds.
        // tableCreated is set only when no error occurred, so a failed attempt is retried on the
        // next open.
        try {
            if (!tableCreated) { // add the location column once if it is missing
                if (!AppSQLiteHelper.columnExist(database, "dc_user_event", "location")) {
                    database.execSQL("ALTER TABLE dc_user_event ADD location TEXT");
                }
                tableCreated = true;
            }
        } catch(Exception ex) {
        }
    }

    /**
     * Inserts every field of the event and then re-reads the new row by the id that insert
     * returned, so the result carries the generated ID and the values exactly as stored. If the
     * insert fails it returns -1, the query matches no row, and reading from that empty cursor
     * throws.
     */
    public DateEvent create(DateEvent event) {
        ContentValues values = new ContentValues();
        values.put("user_event_id",event.intEventId);
        values.put("type",event.strType);
        // The type must be a numeric string, or parseInt throws before anything is written. The
        // number chooses the text format that VietDate.toString writes for both dates.
        int intType = Integer.parseInt(event.strType);
        values.put("time",event.strTime);
        values.put("from_date", event.dtFromDate.toString(intType));
        values.put("to_date", event.dtToDate.toString(intType));
        values.put("months",event.strMonths);
        values.put("days",event.strDays);
        values.put("dates",event.strDates);
        values.put("repeating_times",event.intRepeat);
        values.put("delay_time",event.intDelayTime);
        values.put("content",event.strContent);
        values.put("icon_type",event.intIcon);
        // Booleans are stored as the strings "1" and "0"; cursorToDateEvent treats only "1" as
        // true.
        values.put("sending_type", (event.blnEmail ? "1" : "0"));
        values.put("key_event",event.strKey);
        values.put("email_list",event.strEmail);
        values.put("status",event.intStatus);
        values.put("change_id",event.intChanged);
        values.put("repeat_id",event.intRepeatingType);
        values.put("sending_sms", (event.blnMobile ? "1" : "0"));
        values.put("mobile_list", event.strMobile);
        values.put("other_app_id",event.intAndroidId);
        values.put("editable", event.editable);
        values.put("time_zone", event.strTimeZone);
        values.put("duration", event.duration);
        values.put("alert_type", event.alertType);
        values.put("alert_time", event.alertTime);
        values.put("alert_time_type", event.alertTimeType);
        values.put("category_uuid", event.category_uuid);
        values.put("location", event.location);
        values.put("data", event.data);
        values.put("date_minus", event.dateMinus);
        values.put("org_event_id", event.originalId);
        long insertId = database.insert("dc_user_event", null,
                values);

        Cursor cursor = database.query("dc_user_event",
                EventTable.getArrayField(), "id = " + insertId, null,
                null, null, null);

        cursor.moveToFirst();

        DateEvent newevent = cursorToDateEvent(cursor);
        cursor.close();

        return newevent;
    }

    /**
     * Writes only status, change_id and, when it is known, user_event_id. The row is chosen by
     * local ID, or otherwise by server id. Example: ID -1 with intEventId 42 gives WHERE
     * user_event_id = 42.
     */
    public void updateUserEventId(DateEvent event) {
        int id = event.ID;
        int result = 0;

        ContentValues values = new ContentValues();
        // -1 marks an event without a server id, so the column is left as it is instead of being
        // overwritten with -1.
        if (event.intEventId != -1) {
            values.put("user_event_id", event.intEventId);
        }
        values.put("status", event.intStatus);
        values.put("change_id",event.intChanged);

        if (id != -1)
            result = database.update("dc_user_event", values, "id = " + id, null);
        else
            result = database.update("dc_user_event", values, "user_event_id = " + event.intEventId, null);
        Log.d("update", String.valueOf(result));
    }

    /**
     * Writes the same columns as create, except time_zone, and chooses the row the same way
     * updateUserEventId does.
     */
    public void update(DateEvent event) {
        int id = event.ID;
        int result = 0;

        ContentValues values = new ContentValues();
        if (event.intEventId != -1) {
            values.put("user_event_id", event.intEventId);
        }
        values.put("type", event.strType);
        int intType = Integer.parseInt(event.strType);
        values.put("time", event.strTime);
        values.put("from_date", event.dtFromDate.toString(intType));
        values.put("to_date", event.dtToDate.toString(intType));
        values.put("months", event.strMonths);
        values.put("days", event.strDays);
        values.put("dates", event.strDates);
        values.put("repeating_times", event.intRepeat);
        values.put("delay_time", event.intDelayTime);
        values.put("content", event.strContent);
        values.put("icon_type", event.intIcon);
        values.put("sending_type", (event.blnEmail ? "1" : "0"));
        values.put("key_event", event.strKey);
        values.put("email_list", event.strEmail);
        values.put("status", event.intStatus);
        values.put("change_id", event.intChanged);
        values.put("repeat_id", event.intRepeatingType);
        values.put("sending_sms", (event.blnMobile ? "1" : "0"));
        values.put("mobile_list", event.strMobile);
        values.put("other_app_id",event.intAndroidId);
        values.put("editable", event.editable);
        values.put("duration", event.duration);
        values.put("alert_type", event.alertType);
        values.put("alert_time", event.alertTime);
        values.put("alert_time_type", event.alertTimeType);
        values.put("category_uuid", event.category_uuid);
        values.put("location", event.location);
        values.put("org_event_id", event.originalId);
        values.put("data", event.data);
        values.put("date_minus", event.dateMinus);

        if (id != -1)
            result = database.update("dc_user_event", values, "id = " + id, null);
        else
            result = database.update("dc_user_event", values, "user_event_id = " + event.intEventId, null);
        Log.d("update", String.valueOf(result));
    }

    /**
     * Unlike the other updates, this one chooses the row only by local ID, with no fallback to
     * user_event_id.
     */
    public void updateKey(DateEvent event) {
        int id = event.ID;
        ContentValues values = new ContentValues();
        values.put("key_event", event.strKey);
        database.update("dc_user_event", values, "id = " + id, null);
    }

    /**
     * With a local ID, only status is written. Without one, the call deletes the rows carrying
     * that user_event_id when status is 0, and does nothing for any other status.
     */
    public void updateStatus(DateEvent event) {
        int id = event.ID;
        ContentValues values = new ContentValues();
        values.put("status", event.intStatus);
        if (id != -1)
            database.update("dc_user_event", values, "id = " + id, null);
        else if (event.intStatus == 0)
            database.delete("dc_user_event", "user_event_id = " + event.intEventId, null);
    }

    /**
     * Same shape as updateStatus but writes change_id. The delete branch still tests intStatus,
     * not intChanged.
     */
    public void updateChangeStatus(DateEvent event) {
        int id = event.ID;
        ContentValues values = new ContentValues();
        values.put("change_id", event.intChanged);
        if (id != -1)
            database.update("dc_user_event", values, "id = " + id, null);
        else if (event.intStatus == 0)
            database.delete("dc_user_event", "user_event_id = " + event.intEventId, null);
    }

    public void updateDeletedEventsStatus(ArrayList<Integer> ids) {
        // Seeding the list with -100 means the IN clause is never empty, even for an empty list.
        // Example: ids [5, 7] give "id in (-100,5,7)". The matched rows get status 0 and change_id
        // 1.
        StringBuffer idString = new StringBuffer("-100");
        for (Integer id : ids) {
            idString.append(",");
            idString.append(String.valueOf(id));
        }
        ContentValues values = new ContentValues();
        values.put("status", 0);
        values.put("change_id", 1);
        database.update("dc_user_event", values, "id in (" + idString.toString() + ")", null);
    }

    /**
     * Deletes by local ID, or by user_event_id when ID is -1, and logs the number of rows removed.
     */
    public void delete(DateEvent event){
        int id = event.ID;
        int result = 0;
        if (id != -1)
            result = database.delete("dc_user_event","id = " + id,
                null);
        else
            result = database.delete("dc_user_event","user_event_id = " + event.intEventId,
                    null);
        Log.d("delete", String.valueOf(result));
    }

    public void deleteAll() {
        // A null where-clause removes every row in the table.
        database.delete("dc_user_event",null,null);
    }

    public void delete(ArrayList<Integer> list) {
        // Seeding with -1 keeps the IN clause valid when the list is empty. Example: [3] gives "id
        // in (-1,3)".
        StringBuffer ids = new StringBuffer("-1");
        for (int i=0;i<list.size();i++) {
            ids.append(",");
            ids.append(list.get(i).intValue());
        }
        int result = database.delete("dc_user_event","id in (" + ids.toString() + ")",
                null);
        Log.d("delete", String.valueOf(result));
    }

    /**
     * The order (user_event_id descending, then id descending) puts the newest local row first for
     * each server id, and that row is the one kept. Rows with user_event_id -1 are never treated
     * as duplicates. A row that fails EventUtil.isValidEvent is dropped but not recorded, so a
     * later row with the same id can still be kept. A row that throws while being read is skipped.
     */
    public ArrayList<DateEvent> getAllEvent(){
        ArrayList<DateEvent> list = new ArrayList<DateEvent>();

        Cursor cursor = database.query("dc_user_event",
                EventTable.getArrayField(), null, null, null, null, "USER_EVENT_ID Desc, ID Desc");

        HashMap<Integer, Boolean> validEvent = new HashMap<Integer, Boolean>();
        ArrayList<Integer> deleteList = new ArrayList<Integer>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                // Despite the variable name, this reads USER_EVENT_ID; that value is the
                // deduplication key.
                int checkOtherAppId = cursor.getInt(EventTable.getField("USER_EVENT_ID"));

                // duplicate rows of an already kept event are collected for deletion
                if (checkOtherAppId != -1 && (validEvent.containsKey(checkOtherAppId))) {
                    deleteList.add(cursor.getInt(EventTable.getField("ID")));
                    cursor.moveToNext();
                    continue;
                }

                DateEvent dtevent = cursorToDateEvent(cursor);
                if (EventUtil.isValidEvent(dtevent)) {
                    list.add(dtevent);
                    validEvent.put(checkOtherAppId, true);
                }
            } catch (Exception ex) {
            }
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();

        // Duplicates are deleted only after the cursor is closed. A failed delete is ignored, so
        // the list is still returned.
        try {
            if (deleteList.size() > 0)
                delete(deleteList);
        } catch (Exception ex) {
        }
        return list;
    }

    public ArrayList<DateEvent> getEventByDayOfWeek(int day_of_week){
        ArrayList<DateEvent> list = new ArrayList<DateEvent>();

        // The pattern matches ",N," inside the days text, so it works only when each day number is
        // wrapped in commas. Example: days ",2,4," matches day_of_week 2 and 4. Only status 1 rows
        // are read, and no deduplication is done.
        Cursor cursor = database.query("dc_user_event",
                EventTable.getArrayField(), "days like '%," + day_of_week + ",%' and status = 1", null, null, null, "USER_EVENT_ID Desc, ID Desc");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                DateEvent dtevent = cursorToDateEvent(cursor);
                if (EventUtil.isValidEvent(dtevent)) {
                    list.add(dtevent);
                }
            } catch (Exception ex) {
            }
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return list;
    }

    // events whose end date is later than two months ago
    public ArrayList<DateEvent> getRecentEvent(){
        // Cutoff date: today minus two months.
        Date min_date = DateUtil.addMonth(DateUtil.today(), -2);
        ArrayList<DateEvent> list = new ArrayList<DateEvent>();

        Cursor cursor = database.query("dc_user_event",
                EventTable.getArrayField(), null, null, null, null, "USER_EVENT_ID Desc, ID Desc");

        HashMap<Integer, Boolean> validEvent = new HashMap<Integer, Boolean>();
        cursor.moveToFirst();

        // Strict parsing is used for type 0 end dates, so out-of-range day or month fields fail
        // instead of rolling over.
        SimpleDateFormat sdf =
                new SimpleDateFormat("dd/MM/yyyy");
        sdf.setLenient(false);
        while (!cursor.isAfterLast()) {
            int checkOtherAppId = cursor.getInt(EventTable.getField("USER_EVENT_ID"));

            // Later rows for an already kept server id are skipped here but not deleted.
            if (checkOtherAppId != -1 && (validEvent.containsKey(checkOtherAppId))) {
                cursor.moveToNext();
                continue;
            }
            int intType = Integer.parseInt(cursor.getString(EventTable.getField("TYPE")));
            VietDate last_date = null;
            if (intType==0) {
                //lay ngay thang nam cu the
                try {
                    last_date = new VietDate(sdf.parse(cursor.getString(EventTable.getField("TO_DATE"))));
                } catch (Exception ex) {}
            } else {
                last_date = new VietDate(cursor.getString(EventTable.getField("TO_DATE")), intType);
            }

            // If the type 0 parse failed, last_date is null, and the call below throws; the catch
            // then skips the row. A row is kept only when its end date is strictly after the
            // cutoff.
            try {
                if (last_date.getSolarDate().compareTo(min_date) <= 0) {
                    cursor.moveToNext();
                    continue;
                }

                DateEvent dtevent = cursorToDateEvent(cursor);
                if (EventUtil.isValidEvent(dtevent)) {
                    list.add(dtevent);
                    validEvent.put(checkOtherAppId, true);
                }
            } catch (Exception ex) {
            }
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return list;
    }

    public ArrayList<DateEvent> getElderEvent(){
        // Cutoff: today minus three months. This is the opposite filter to getRecentEvent: only
        // events that ended on or before the cutoff are kept. An event that ended two and a half
        // months ago appears in neither list.
        Date min_date = DateUtil.addMonth(DateUtil.today(), -3);
        ArrayList<DateEvent> list = new ArrayList<DateEvent>();

        Cursor cursor = database.query("dc_user_event",
                EventTable.getArrayField(), null, null, null, null, "USER_EVENT_ID Desc, ID Desc");

        HashMap<Integer, Boolean> validEvent = new HashMap<Integer, Boolean>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            int checkOtherAppId = cursor.getInt(EventTable.getField("USER_EVENT_ID"));

            if (checkOtherAppId != -1 && (validEvent.containsKey(checkOtherAppId))) {
                cursor.moveToNext();
                continue;
            }
            int intType = Integer.parseInt(cursor.getString(EventTable.getField("TYPE")));
            String todate = cursor.getString(EventTable.getField("TO_DATE"));
            // Every type, including 0, goes through the VietDate string constructor here, not the
            // dd/MM/yyyy parser that getRecentEvent uses.
            VietDate last_date = new VietDate(todate,intType);

            if (last_date.getSolarDate().compareTo(min_date) > 0) {
                cursor.moveToNext();
                continue;
            }

            try {
                DateEvent dtevent = cursorToDateEvent(cursor);
                if (EventUtil.isValidEvent(dtevent)) {
                    list.add(dtevent);
                    validEvent.put(checkOtherAppId, true);
                }
            } catch (Exception ex) {
            }
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return list;
    }

    /**
     * Collects each other_app_id in use, skipping null and -1, as a key mapped to "1", so callers
     * can test membership. Repeated ids end up as one key.
     */
    public SparseArray<String> getAndroidEventIdList() {
        SparseArray<String> list = new SparseArray<String>();
        Cursor cursor = null;
        try {
            cursor = database.query("dc_user_event",new String[] { "other_app_id" },
                    "other_app_id is not null and other_app_id <> -1 ", null, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    list.append(cursor.getInt(0), "1");
                    cursor.moveToNext();
                }
            }
        }
        finally{
            if(cursor != null){
                cursor.close();
            }

        }
        return list;
    }

    /**
     * Returns every status 1 row with no deduplication and no validity check. A row that fails to
     * convert stops the whole call, though the finally block still closes the cursor.
     */
    public ArrayList<DateEvent> getActiveEvent() {
        ArrayList<DateEvent> dtevent_lst= new ArrayList<DateEvent>();

        Cursor cursor = database.query("dc_user_event",
                EventTable.getArrayField(), "status=?", new String[] { "1" }, null, null, null);

        if (cursor != null) {
            try {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    DateEvent dtevent = cursorToDateEvent(cursor);
                    dtevent_lst.add(dtevent);
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        }
        return dtevent_lst;
    }

    /**
     * The cursor must be on a row and include every EventTable field, since columns are found by
     * EventTable.getField index.
     */
    private DateEvent cursorToDateEvent(Cursor cursor) {
        DateEvent event = new DateEvent(null, null);
        event.ID = cursor.getInt(EventTable.getField("ID"));
        event.intEventId = cursor.getInt(EventTable.getField("USER_EVENT_ID"));

        event.strType = cursor.getString(EventTable.getField("TYPE"));

        event.strTime = cursor.getString(EventTable.getField("TIME"));
        // A time value without a colon is replaced by midnight, "00:00".
        if (!event.strTime.contains(":"))
            event.strTime = "00:00";

        // Type 0 dates are solar dates in dd/MM/yyyy. Any other type is passed to VietDate
        // together with the type number. If parsing fails, the dates that were not reached stay as
        // the constructor left them, and the rest of the row is still read.
        int vietcalendar = Integer.parseInt(event.strType);
        try {
            if (vietcalendar == 0) {
                if (dateFormat == null)
                    dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                event.dtFromDate = new VietDate(dateFormat.parse(cursor.getString(EventTable.getField("FROM_DATE"))), true);
                event.dtToDate = new VietDate(dateFormat.parse(cursor.getString(EventTable.getField("TO_DATE"))), true);
            } else {
                event.dtFromDate = new VietDate(cursor.getString(EventTable.getField("FROM_DATE")), vietcalendar);
                event.dtToDate = new VietDate(cursor.getString(EventTable.getField("TO_DATE")), vietcalendar);
            }
        } catch (Exception ex) {}
        event.strMonths = cursor.getString(EventTable.getField("MONTHS"));
        event.strDays = cursor.getString(EventTable.getField("DAYS"));
        event.strDates = cursor.getString(EventTable.getField("DATES"));
        event.intRepeat = cursor.getInt(EventTable.getField("REPEATING_TIMES"));
        event.intDelayTime = cursor.getInt(EventTable.getField("DELAY_TIME"));
        event.strContent = cursor.getString(EventTable.getField("CONTENT"));
        event.blnEmail = cursor.getString(EventTable.getField("SENDING_TYPE")).equals("1");
        event.intIcon = cursor.getInt(EventTable.getField("ICON_TYPE"));
        event.strKey=cursor.getString(EventTable.getField("KEY_EVENT"));
        event.strEmail=cursor.getString(EventTable.getField("EMAIL_LIST"));
        event.intStatus = cursor.getInt(EventTable.getField("STATUS"));
        event.intChanged = cursor.getInt(EventTable.getField("CHANGE_ID"));
        event.intRepeatingType = cursor.getInt(EventTable.getField("REPEAT_ID"));
        event.blnMobile = cursor.getString(EventTable.getField("SENDING_SMS")).equals("1");
        event.strMobile = cursor.getString(EventTable.getField("MOBILE_LIST"));
        event.intAndroidId = cursor.getInt(EventTable.getField("OTHER_APP_ID"));
        event.originalId = cursor.getString(EventTable.getField("ORG_EVENT_ID"));
        event.editable = cursor.getInt(EventTable.getField("EDITABLE"));
        event.strTimeZone = cursor.getString(EventTable.getField("TIME_ZONE"));

        // The comma-list text fields are also turned into maps via DateEvent.valuesToHashMap, for
        // lookup.
        event.dates = DateEvent.valuesToHashMap(event.strDates);
        event.months = DateEvent.valuesToHashMap(event.strMonths);
        event.days = DateEvent.valuesToHashMap(event.strDays);

        event.duration = cursor.getInt(EventTable.getField("DURATION"));
        event.alertType = cursor.getInt(EventTable.getField("ALERT_TYPE"));
        event.alertTime = cursor.getInt(EventTable.getField("ALERT_TIME"));
        event.alertTimeType = cursor.getInt(EventTable.getField("ALERT_TIME_TYPE"));
        event.category_uuid = cursor.getString(EventTable.getField("CATEGORY_UUID"));
        event.location = StringUtil.nvl(cursor.getString(EventTable.getField("LOCATION")),"");
        // A category_uuid that categoryList does not hold (a deleted category) leaves no icon.
        if (event.category_uuid != null && categoryList.containsKey(event.category_uuid))
            event.icon_image_url = categoryList.get(event.category_uuid).image_url;

        event.data = StringUtil.nvl(cursor.getString(EventTable.getField("DATA")),"");
        event.dateMinus = cursor.getInt(EventTable.getField("DATE_MINUS"));

        //custom data in event
        if (event.data != null && !event.data.isEmpty()) {
            // Gson reads a JSON object into a HashMap and returns every JSON number as a Double,
            // which is why the numeric keys are cast and then converted with intValue. Example:
            // {"interval":2} yields 2.0, which becomes 2. Malformed JSON throws out of this
            // method; callers that read rows inside a try then skip that row.
            HashMap<String, Object> dataMap=gson.fromJson(event.data,HashMap.class);
            if (dataMap.containsKey("on_leap"))
                event.onLeap=((Double)dataMap.get("on_leap")).intValue();

            if (dataMap.containsKey("none_leap"))
                event.nonLeap=((Double)dataMap.get("none_leap")).intValue();

            if (dataMap.containsKey("dayths"))
                event.strDayths=dataMap.get("dayths").toString();
            if (dataMap.containsKey("interval"))
                event.interval=((Double)dataMap.get("interval")).intValue();
            if (dataMap.containsKey("rrule"))
                event.rrule=dataMap.get("rrule").toString();

            // dateEvents is kept as raw text and also expanded by EventUtil.getDateEventList.
            if (dataMap.containsKey("dateEvents")) {
                event.dateEvents = dataMap.get("dateEvents").toString();
                event.dateEventList=EventUtil.getDateEventList(event.dateEvents);
            }

            if (dataMap.containsKey("recurring_times"))
                event.recurringTimes = ((Double)dataMap.get("recurring_times")).intValue();

            // An empty updateTime is ignored. Any other value is parsed with the pattern
            // yyyy-MM-dd HH:mm:ss.
            if (dataMap.containsKey("updateTime") && !"".equals(dataMap.get("updateTime")))
                event.updateTime = DateUtil.toDate(dataMap.get("updateTime").toString(),"yyyy-MM-dd HH:mm:ss");
        }
        return event;
    }

    /**
     * Returns the first active row whose key_event matches the key, which is passed as a bound
     * argument. Returns null when no row matches, because an empty cursor is already after its
     * last row. The loop runs at most once because of the break.
     */
    public DateEvent getEvent(String keyEvent) {
        DateEvent dtevent = null;
        Cursor cursor = null;
        try {
            cursor = database.query("dc_user_event",EventTable.getArrayField(),
                    "status=? and key_event=?", new String[]{"1",keyEvent}, null, null, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                dtevent  = cursorToDateEvent(cursor);
                break;
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return dtevent;
    }

    /**
     * Returns one lowercased email_list string per row that has one. The strings are not split
     * into addresses and not deduplicated.
     */
    public ArrayList<String> getContactList() {
        ArrayList<String> list = new ArrayList<String>();
        Cursor cursor=null;
        try {
            cursor = database.query("dc_user_event",new String[]{"email_list"},
                    "email_list is not null and email_list<>'' ", null, null, null,null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String strEmail=cursor.getString(0);
                list.add(strEmail.toLowerCase());
                cursor.moveToNext();
            }
        } finally{
            if(cursor != null){
                cursor.close();
            }
        }
        return list;
    }
}
