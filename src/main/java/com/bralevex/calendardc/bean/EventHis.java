/*
 * Holds one historical or holiday event entry: the date text, the event text, lunar, festival and
 * day-off markers, the year, the country code and the observance range. Without a constructor
 * argument year defaults to 1900 and country to "en". The two-argument and five-argument
 * constructors set only their named fields and leave the rest at these defaults. copy builds a
 * field-by-field duplicate that shares the same String references.
 */
package com.bralevex.calendardc.bean;

public class EventHis {
	public int id = 0;

	public String date = "";

	public String dayOfWeek = "";

	public String month = "";

	public String event = "";

	public boolean isLunar = false;

	public boolean festival = false;

	public int dayOff = 0;

	public String type;

	public int year = 1900;

	public String country = "en";

	public String fromObserveDate;

	public String toObserveDate;

	public String week;

	public String weekOfMonth;

	public String dayOfMonth;

	public String uuid;

	public EventHis() {

	}

	public EventHis(String date, String event) {
		this.date = date;
		this.event = event;
	}

	public EventHis(int id, String date, String dayOfWeek, String month,
					String event) {
		this.id = id;
		this.date = date;
		this.dayOfWeek = dayOfWeek;
		this.month = month;
		this.event = event;
	}

	/**
	 * Copies every declared field, including uuid and the observance fields, onto a new instance
	 * so the result can be changed without touching this one.
	 */
	public EventHis copy() {
		EventHis item = new EventHis();
		item.id = id;
		item.date = date;
		item.dayOfWeek = dayOfWeek;
		item.month = month;
		item.event = event;
		item.isLunar = isLunar;
		item.festival = festival;
		item.dayOff = dayOff;
		item.year = year;
		item.type = type;
		item.country = country;

		item.fromObserveDate = fromObserveDate;
		item.toObserveDate = toObserveDate;
		item.week = week;
		item.weekOfMonth = weekOfMonth;
		item.dayOfMonth = dayOfMonth;

		item.uuid = uuid;
		return item;
	}
}
