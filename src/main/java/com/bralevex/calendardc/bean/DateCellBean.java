/*
 * Serializable state for one calendar date cell: its date, three flags that start false, and an
 * event array and history event that are both null by default.
 */
package com.bralevex.calendardc.bean;

import com.bralevex.calendardc.HisDateEvent;

import java.io.Serializable;
import java.util.Date;

public class DateCellBean implements Serializable {
	public Date dtDate;
	public boolean blnHasEvent = false;
	public boolean blnSpecial = false;
	public boolean blnHoliday = false;
	public DateEvent[] eventList = null;
	public HisDateEvent hisEvent = null;
}
