/*
 * Defines the event table's column names as constants and numbers each one so a column can be
 * found in a cursor by position. The static block gives every mapped column an index, and
 * getArrayField returns the same columns in that same order. A query that uses getArrayField as
 * its projection can therefore read a column with cursor.getX(getField(name.toUpperCase())). Any
 * column added to one list has to go into the other at the matching position.
 */
package com.bralevex.calendardc.db;

import android.util.Log;

import java.util.HashMap;

public class EventTable {

    /**
     * Maps an upper-case column name to its position in the array from getArrayField; it is filled
     * once, when the class loads.
     */
    private static HashMap<String, Integer> mhasField = new HashMap<String, Integer>();

    //Define field
    public final static String ID = "id";
    public final static String USER_EVENT_ID = "user_event_id";
    public final static String TYPE = "type";
    public final static String TIME = "time";
    public final static String FROM_DATE = "from_date";
    public final static String TO_DATE = "to_date";
    public final static String MONTHS = "months";
    public final static String DAYS = "days";
    public final static String DATES = "dates";
    public final static String REPEATING_TIMES = "repeating_times";
    public final static String DELAY_TIME = "delay_time";
    public final static String CONTENT = "content";
    public final static String ICON_TYPE = "icon_type";
    public final static String SENDING_TYPE = "sending_type";
    public final static String STATUS = "status";
    public final static String KEY_EVENT = "key_event";
    public final static String EMAIL_LIST = "email_list";
    public final static String CHANGE_ID = "change_id";
    public final static String REPEAT_ID = "repeat_id";
    public final static String SENDING_SMS = "sending_sms";
    public final static String MOBILE_LIST = "mobile_list";
    public final static String OTHER_APP_ID = "other_app_id";
    public final static String EDITABLE = "editable";
    public final static String TIME_ZONE = "time_zone";
    public final static String DURATION = "duration";
    public final static String ALERT_TYPE = "alert_type";
    public final static String ALERT_TIME = "alert_time";
    public final static String ALERT_TIME_TYPE = "alert_time_type";
    public final static String RECURRING_TIMES = "recurring_times";
    public final static String CATEGORY_UUID = "category_uuid";
    public final static String LOCATION = "location";
    public final static String DATA = "data";
    public final static String ORIGINAL_ID = "org_event_id";
    public final static String DATE_MINUS = "date_minus";
    public final static String ON_LEAP = "on_leap";
    public final static String NON_LEAP = "non_leap";
    /**
     * Values of the status column: 0 marks a row as deleted and 1 marks it as active.
     */
    public final static int STATUS_DELETED = 0;
    public final static int STATUS_ACTIVE = 1;


    /**
     * Initial field list for the event table, keyed by upper-case field name.
     */
    static {
        // Indices run from 0 to 32 without gaps, in the same order as the array in getArrayField,
        // so an index from getField is also a valid cursor column when that array is the
        // projection.
        mhasField.put(ID.toUpperCase(), 0);
        mhasField.put(USER_EVENT_ID.toUpperCase(), 1);
        mhasField.put(TYPE.toUpperCase(), 2);
        mhasField.put(TIME.toUpperCase(), 3);
        mhasField.put(FROM_DATE.toUpperCase(), 4);
        mhasField.put(TO_DATE.toUpperCase(), 5);
        mhasField.put(MONTHS.toUpperCase(), 6);
        mhasField.put(DAYS.toUpperCase(), 7);
        mhasField.put(DATES.toUpperCase(), 8);
        mhasField.put(REPEATING_TIMES.toUpperCase(), 9);
        mhasField.put(DELAY_TIME.toUpperCase(), 10);
        mhasField.put(CONTENT.toUpperCase(), 11);
        mhasField.put(ICON_TYPE.toUpperCase(), 12);
        mhasField.put(SENDING_TYPE.toUpperCase(), 13);
        mhasField.put(STATUS.toUpperCase(), 14);
        mhasField.put(KEY_EVENT.toUpperCase(), 15);
        mhasField.put(EMAIL_LIST.toUpperCase(), 16);
        mhasField.put(CHANGE_ID.toUpperCase(), 17);
        mhasField.put(REPEAT_ID.toUpperCase(), 18);
        mhasField.put(SENDING_SMS.toUpperCase(), 19);
        mhasField.put(MOBILE_LIST.toUpperCase(), 20);
        mhasField.put(OTHER_APP_ID.toUpperCase(), 21);
        mhasField.put(EDITABLE.toUpperCase(), 22);
        mhasField.put(TIME_ZONE.toUpperCase(), 23);
        mhasField.put(DURATION.toUpperCase(), 24);
        mhasField.put(ALERT_TYPE.toUpperCase(), 25);
        mhasField.put(ALERT_TIME.toUpperCase(), 26);
        mhasField.put(ALERT_TIME_TYPE.toUpperCase(), 27);
        mhasField.put(CATEGORY_UUID.toUpperCase(), 28);
        mhasField.put(LOCATION.toUpperCase(), 29);
        mhasField.put(DATA.toUpperCase(), 30);
        mhasField.put(DATE_MINUS.toUpperCase(), 31);
        mhasField.put(ORIGINAL_ID.toUpperCase(), 32);
    }

    /**
     * Get index of a field in Table.
     *
     * @param name Field name.
     * @return index of field.
     */
    public static int getField(String name) {
        int i = -1;
        try {
            // The lookup is exact and does not fold case, so callers must pass the upper-case
            // name. For example, getField("ID") returns 0, while getField("id") finds no entry,
            // the unboxing of null throws, and the catch logs it and returns -1.
            i = mhasField.get(name);
        } catch (Exception e) {
            Log.d("get field " + name, e.toString());
        }
        return i;
    }

    /**
     * Get Array Field in Table
     *
     * @return Array of Fields
     */
    public static String[] getArrayField() {
        // Order must match the indices in mhasField: ID is at position 0 and ORIGINAL_ID at
        // position 32.
        String[] field = {ID
                , USER_EVENT_ID, TYPE, TIME, FROM_DATE, TO_DATE
                , MONTHS, DAYS, DATES
                , REPEATING_TIMES, DELAY_TIME, CONTENT, ICON_TYPE, SENDING_TYPE, STATUS, KEY_EVENT,
                EMAIL_LIST, CHANGE_ID, REPEAT_ID, SENDING_SMS, MOBILE_LIST, OTHER_APP_ID,
                EDITABLE, TIME_ZONE, DURATION, ALERT_TYPE, ALERT_TIME, ALERT_TIME_TYPE,
                CATEGORY_UUID,LOCATION,DATA, DATE_MINUS, ORIGINAL_ID
        };
        return field;
    }


}
