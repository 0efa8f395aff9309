package com.bralevex.calendardc.bean;

import java.util.Date;

/**
 * An upcoming event or anniversary shown by the widgets. date is the day it falls on;
 * dateStart and dateEnd are its time span and duration its length in minutes (-1 for all day).
 */
public class ExtendedAppointment {
	private String subject;
	private Date date;
	private Date dateStart;
	private Date dateEnd;
	private int duration;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getDateStart() {
		return dateStart;
	}

	public void setDateStart(Date dateStart) {
		this.dateStart = dateStart;
	}

	public Date getDateEnd() {
		return dateEnd;
	}

	public void setDateEnd(Date dateEnd) {
		this.dateEnd = dateEnd;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
