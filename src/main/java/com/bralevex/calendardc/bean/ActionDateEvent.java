/*
 * Records one action on one dated occurrence of an event. The local, date-event, user-event and
 * server ids all default to -1, action defaults to DONE and changed defaults to 1.
 * createNewInstance sets only the two ids and the date, leaving the other defaults in place, while
 * clone copies all seven fields.
 */
package com.bralevex.calendardc.bean;

public class ActionDateEvent {
    public static final int DONE = 1;
	
    public static final int NOT_DONE = 0;
    
    public int actionDateEventId = -1;
    public int dateEventId = -1;
	public int userEventId = -1;
	public String date = "";
	public int serverActionDateEventId = -1;
	public int action = ActionDateEvent.DONE;
	public int changed = 1;
	
	public static ActionDateEvent createNewInstance(int dateEventId, int userEventId, String date){
	    ActionDateEvent actionDateEvent = new ActionDateEvent();
	    actionDateEvent.dateEventId = dateEventId;
	    actionDateEvent.userEventId = userEventId;
	    actionDateEvent.date = date;
	    return actionDateEvent;
	}
	
	public ActionDateEvent clone() {
	    ActionDateEvent actionDateEvent = new ActionDateEvent();
	    actionDateEvent.actionDateEventId = this.actionDateEventId;
	    actionDateEvent.dateEventId = this.dateEventId;
	    actionDateEvent.userEventId = this.userEventId;
	    actionDateEvent.date = this.date;
	    actionDateEvent.serverActionDateEventId = this.serverActionDateEventId;
	    actionDateEvent.action = this.action;
	    actionDateEvent.changed = this.changed;
	    return actionDateEvent;
	}
}
