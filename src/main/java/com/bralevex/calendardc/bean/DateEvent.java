/*
 * Describes one calendar event, including its time span, recurrence, alert, lunar options and sync
 * state. Recurrence choices are kept both as comma-separated strings and as the dates, months and
 * days SparseIntArray sets, which valuesToHashMap builds from such strings. clone copies most
 * fields but shares the VietDate objects and the dateEventList map, while the equals overload
 * compares only a fixed subset. getEventParam reads single values out of a ';'-separated key/value
 * string.
 */
package com.bralevex.calendardc.bean;

import android.util.SparseIntArray;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class DateEvent implements Serializable {

	public static final String SOLAR = "0";

	public static final String LUNAR = "1";

	/**
	 * Repeat kinds are plain ints from 0 to 5, with CUSTOM_REPEAT set apart as -1.
	 */
	public static final int REGULAR_REPEAT = 0;

	public static final int WEEKLY_REPEAT = 1;

	public static final int WORKINGDAY_REPEAT = 2;

	public static final int WORKINGDAY2_REPEAT = 3;

	public static final int MONTHLY_REPEAT = 4;

	public static final int YEARLY_REPEAT = 5;

	public static final int CUSTOM_REPEAT = -1;

	public static final String OWNER = "owner";

	public static final String JOINED = "joined";

	public static final String REQUIRE_RESPONSE = "require_response";

	public static final int ALERT_TIME_MINUTE = 0;

	public static final int ALERT_TIME_HOUR = 1;

	public static final int ALERT_TIME_DATE = 2;

	/**
	 * Alert direction is encoded as a sign: +1 for after and -1 for before.
	 */
	public static final int ALERT_TYPE_AFTER = 1;

	public static final int ALERT_TYPE_BEFORE = -1;

	public static final int DEFAULT_ICON = 2;

	public String strKey;

	public String strType;

	public String strTime = "00:00";

    /**
     * Both dates are fresh VietDate objects from the no-argument constructor, but are whatever the
     * caller passes, including null, in the two-argument one.
     */
    public VietDate dtFromDate = null;

    public VietDate dtToDate = null;

	public String strMonths = "";

	public String strDays = "";

	public String strDayths = "";

	public String strDates = "";

	public String strContent = "";

	public Boolean blnEmail = false;

	public Boolean blnMobile = false;

	public Boolean blnSync = false;

	public String strEmail = "";

	public String strMobile = "";

	public int intRepeat = 1;

	public int intDelayTime = 10;

	public int intIcon = 0;

	public int intStatus = 1;

	public int intEventId = -1;

	public int intChanged = 0;

	public int intRepeatingType = 0;

	public Boolean blnShowAction = false;

	public Boolean blnCheck = false;

	public int intAndroidId = -1;

	public int editable = 1;

	public String strUserName;

	public String strIsdn;

	public String strTimeZone = "";

	/**
	 * Null by default; clone copies each of these three sets only when it is non-null.
	 */
	public SparseIntArray dates;

	public SparseIntArray months;

	public SparseIntArray days;

    public String category_uuid = "";

    public String icon_image_url = "";

    /**
     * The default -1 equals ALERT_TYPE_BEFORE, and with the next two defaults an alert fires 10
     * minutes before.
     */
    public int alertType = -1;

    public int alertTime = 10;

    public int alertTimeType = DateEvent.ALERT_TIME_MINUTE;

    public int duration = 0;

    public int requireResponse = 0;

    public String location = "";

    public String owner = "";

    public int joined = 0;

    public int dateMinus = 0;

    public int recurringTimes = 0;

    public int onLeap = 0;

    public int nonLeap = 1;

    public int interval = 0;

    public String rrule = "";

    public String dateEvents = "";

    /**
     * clone hands the same map instance to the copy, so changes made through either object are
     * seen by both.
     */
    public HashMap<String, Integer> dateEventList = new HashMap<String, Integer>();

    public Date updateTime = null;

    public String originalId = "";

    public int ID = -1;


    public String data = "";

	public DateEvent() {
		dtFromDate = new VietDate();
		dtToDate = new VietDate();
	}

	/**
	 * Keeps the given references as they are; clone calls this with nulls and then assigns the
	 * original's dates.
	 */
	public DateEvent(VietDate fromDate, VietDate toDate) {
		this.dtFromDate = fromDate;
		this.dtToDate = toDate;
	}

	/**
	 * Hiding the action also clears blnCheck, while showing it leaves blnCheck unchanged.
	 */
	public void setShowAction(boolean showAction) {
		blnShowAction = showAction;
		if (blnShowAction == false) {
			blnCheck = false;
		}
	}

	/**
	 * Not copied: strUserName, strIsdn, updateTime and originalId, which stay at their defaults in
	 * the copy.
	 */
	public DateEvent clone() {
		DateEvent newEvent = new DateEvent(null, null);

		newEvent.strKey = this.strKey;

		newEvent.strType = this.strType;
		newEvent.strTime = this.strTime;
		// Both VietDate references are shared rather than copied, so mutating a date through the
		// copy changes the original.
		newEvent.dtFromDate = this.dtFromDate;
		newEvent.dtToDate = this.dtToDate;
		newEvent.strMonths = this.strMonths;
		newEvent.strDays = this.strDays;
		newEvent.strDayths = this.strDayths;
		newEvent.strDates = this.strDates;
		newEvent.strContent = this.strContent;
		newEvent.blnEmail = this.blnEmail;
		newEvent.blnMobile = this.blnMobile;
		newEvent.blnSync = this.blnSync;
		newEvent.strEmail = this.strEmail;
		newEvent.strMobile = this.strMobile;
		newEvent.intRepeat = this.intRepeat;
		newEvent.intDelayTime = this.intDelayTime;
		newEvent.intIcon = this.intIcon;
		newEvent.ID = this.ID;
		newEvent.intStatus = this.intStatus;
		newEvent.intEventId = this.intEventId;
		newEvent.intChanged = this.intChanged;
		newEvent.blnShowAction = this.blnShowAction;
		newEvent.blnCheck = this.blnCheck;
		newEvent.intRepeatingType = this.intRepeatingType;
		newEvent.intAndroidId = this.intAndroidId;
		newEvent.editable = this.editable;
		newEvent.strTimeZone = this.strTimeZone;

		if (this.dates != null) {
			newEvent.dates = this.dates.clone();
		}

		if (this.months != null) {
			newEvent.months = this.months.clone();
		}

		if (this.days != null) {
			newEvent.days = this.days.clone();
		}

        newEvent.category_uuid = this.category_uuid;
        newEvent.icon_image_url = this.icon_image_url;
        newEvent.alertType = this.alertType;
        newEvent.alertTime = this.alertTime;
        newEvent.alertTimeType = this.alertTimeType;
        newEvent.duration = this.duration;
        newEvent.requireResponse = this.requireResponse;
        // Owner and joined are reset to "" and 0 rather than copied from the original.
        newEvent.owner = "";
        newEvent.joined = 0;
        newEvent.location = this.location;
        newEvent.data = this.data;

        newEvent.dateMinus = this.dateMinus;
        newEvent.recurringTimes = this.recurringTimes;
        newEvent.onLeap = this.onLeap;
        newEvent.nonLeap = this.nonLeap;
        newEvent.interval = this.interval;
        newEvent.rrule = this.rrule;
        newEvent.dateEvents = this.dateEvents;
        newEvent.dateEventList = this.dateEventList;

        return newEvent;
	}

    /**
     * Overloads rather than overrides equals(Object), so collections and equals(Object) callers
     * never reach it. Fields such as strKey, strDayths, ids, alerts, duration and data are not
     * compared, and strType must be non-null on this object.
     */
    public boolean equals(DateEvent dateEvent) {
        if (!this.strType.equals(dateEvent.strType)
                || !this.strTime.equals(dateEvent.strTime)
                || this.dtFromDate.compareTo(dateEvent.dtFromDate) != 0
                || this.dtToDate.compareTo(dateEvent.dtToDate) != 0
                || !this.strMonths.equals(dateEvent.strMonths)
                || !this.strDates.equals(dateEvent.strDates)
                || !this.strDays.equals(dateEvent.strDays)
                || !this.strContent.equals(dateEvent.strContent)
                || this.blnEmail != dateEvent.blnEmail
                || this.blnMobile != dateEvent.blnMobile
                || !this.strEmail.equals(dateEvent.strEmail)
                || !this.strMobile.equals(dateEvent.strMobile)
                || this.intRepeat != dateEvent.intRepeat
                || this.intDelayTime != dateEvent.intDelayTime
                || this.intIcon != dateEvent.intIcon
                || this.intStatus != dateEvent.intStatus
                || !this.strTimeZone.equals(dateEvent.strTimeZone)
                || this.editable != dateEvent.editable
                || this.requireResponse != dateEvent.requireResponse
                || !this.owner.equals(dateEvent.owner)
                || this.joined != dateEvent.joined
                || !this.location.equals(dateEvent.location)

                // Lunar
                || this.dateMinus != dateEvent.dateMinus
                || this.onLeap != dateEvent.onLeap
                || this.nonLeap != dateEvent.nonLeap
                || this.recurringTimes != dateEvent.recurringTimes

                // Recurring rule
                || this.interval != dateEvent.interval
                || !this.rrule.equals(dateEvent.rrule)) {
            return false;
        }

        return true;
    }

	/**
	 * Turns "1,3,,5" into the keys 1, 3 and 5, each mapped to 1, and skips empty pieces. An empty
	 * string gives an empty set, and a non-numeric piece throws NumberFormatException.
	 */
	public static SparseIntArray valuesToHashMap(String values) {
		String[] arr = values.split(",");

		SparseIntArray res = new SparseIntArray();

		for (String s : arr) {
			if (!s.isEmpty()) {
				res.put(Integer.parseInt(s), 1);
			}
		}

		return res;
	}

	/**
	 * Returns the text after the first occurrence of key plus one separator character, up to the
	 * next ';' or the end, trimmed. For "a=1;b= 2;" with key "b" it reads from index 6 to 8 and
	 * returns "2". A missing key gives "-1"; any exception, such as a key at the very end of data,
	 * gives "". The key is matched as a substring, so it can hit inside an earlier name.
	 */
	public static String getEventParam(String data, String key) {
		try {
			int i = data.indexOf(key);
			if (i < 0) {
				return "-1";
			}

			int j = data.indexOf(";", i + key.length() + 1);
			if (j > 0) {
				return data.substring(i + key.length() + 1, j).trim();
			}
			return data.substring(i + key.length() + 1).trim();
		} catch (Exception e) {
			return "";
		}
	}
}
