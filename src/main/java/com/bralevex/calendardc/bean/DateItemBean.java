/*
 * Selectable item with a name, an untyped value and a check flag. strType defaults to DAY, and the
 * type codes are the strings "0" to "3"; dateMinus and recurringTimes start at 0.
 */
package com.bralevex.calendardc.bean;

import java.io.Serializable;

public class DateItemBean implements Serializable {
	public static final String DAY = "0";
	public static final String DATE = "1";
	public static final String MONTH = "2";
	public static final String MORE = "3";

	public String strName = "";
	public Object objValue = null;
	public boolean blnCheck = false;
	public String strType = DAY;
	public int dateMinus = 0;
    public int recurringTimes = 0;
}
