/*
 * Reads and writes rows of the action_date_event table, each linking a date event id and a date
 * string to an action code, a change flag, a server id and a user event id. Every method calls the
 * inherited open, runs its query or write, and calls close in a finally block. All read methods
 * select the same seven columns in the same order and turn each row into a bean with cursorToBean;
 * rows whose conversion throws are skipped without notice. insert can look up a missing date event
 * id in dc_user_event before writing.
 */
package com.bralevex.calendardc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bralevex.calendardc.bean.ActionDateEvent;
import com.bralevex.calendardc.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ActionDateEventDao extends DBUtil{
	private static final String TABLE = "action_date_event";
	private Context context;
	
	public ActionDateEventDao(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Rows to sync are those with a non-zero action or with a user_event_id other than -1, and
	 * only when the date text is not empty.
	 */
	public ArrayList<ActionDateEvent> getRequestSyncList() {
		ArrayList<ActionDateEvent> rtnList = new ArrayList<ActionDateEvent>();
		
		try {
			open();
			String select = "(action <> 0 or user_event_id <> -1)";
			select += " and date <> '' ";
			Cursor cursor = database.query(TABLE, new String[]{"action_date_event_id","date_event_id","date",
					"server_action_date_event_id","action","changed","user_event_id"}, select, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				try {
					rtnList.add(cursorToBean(cursor));
				} catch (Exception e) {}
        		cursor.moveToNext();
			}
			cursor.close();	
		} finally {
			close();
		}
		
		return rtnList;
	}
	
	/**
	 * getListByDate compares date with yyyyMMdd text, so the yyyyMM prefix followed by % here
	 * matches each day of the given month.
	 */
	public HashMap<String, ActionDateEvent> getListByMonth(Date date) {
		HashMap<String, ActionDateEvent> rtnMap = new HashMap<String, ActionDateEvent>();
		
		try {
			open();
			Cursor cursor = database.query(TABLE, new String[]{"action_date_event_id","date_event_id","date",
					"server_action_date_event_id","action","changed","user_event_id"}, "date like ? ", new String[]{StringUtil.format(date, "yyyyMM") + "%"}, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				try {
					// The key is date_event_id, a dash, then the date text, so id 5 gives "5-"
					// followed by the eight-digit date; a later row with the same key replaces the
					// earlier one in the map.
					rtnMap.put(cursor.getInt(1) + "-" + cursor.getString(2), cursorToBean(cursor));
				} catch (Exception e) {}
        		cursor.moveToNext();
			}
			cursor.close();	
		} finally {
			close();
		}
		return rtnMap;
	}
	
	public HashMap<String, ActionDateEvent> getListByDate(Date date) {
		HashMap<String, ActionDateEvent> rtnMap = new HashMap<String, ActionDateEvent>();
		
		try {
			open();
			Cursor cursor = database.query(TABLE, new String[]{"action_date_event_id","date_event_id","date",
					"server_action_date_event_id","action","changed","user_event_id"}, "date = ? ", new String[]{StringUtil.format(date, "yyyyMMdd")}, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				try {
					rtnMap.put(cursor.getInt(1) + "-" + cursor.getString(2), cursorToBean(cursor));
				} catch (Exception e) {}
        		cursor.moveToNext();
			}
			cursor.close();	
		} finally {
			close();
		}
		return rtnMap;
	}
	
	/**
	 * Only rows whose action equals 1 are returned, keyed the same way as in getListByMonth.
	 */
	public HashMap<String, ActionDateEvent> getFinishedList() {
		HashMap<String, ActionDateEvent> rtnMap = new HashMap<String, ActionDateEvent>();
		
		try {
			open();
			Cursor cursor = database.query(TABLE, new String[]{"action_date_event_id","date_event_id","date",
					"server_action_date_event_id","action","changed","user_event_id"}, "action = 1", null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				try {
					rtnMap.put(cursor.getInt(1) + "-" + cursor.getString(2), cursorToBean(cursor));
				} catch (Exception e) {}
        		cursor.moveToNext();
			}
			cursor.close();	
		} finally {
			close();
		}
		return rtnMap;
	}
	
	/**
	 * Returns only the first row with action 1 for this event and day, or null when no row matches
	 * or its conversion throws.
	 */
	public ActionDateEvent getActionEvent(int dateEventId, Date date) {
		ActionDateEvent rtnActionDateEvent = null;
		
		try {
			open();
			Cursor cursor = database.query(TABLE, new String[]{"action_date_event_id","date_event_id","date",
					"server_action_date_event_id","action","changed","user_event_id"}, "action = 1 and date_event_id = ? and date = ?", new String[]{String.valueOf(dateEventId), StringUtil.format(date, "yyyyMMdd")}, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				try {
					rtnActionDateEvent = cursorToBean(cursor);
				}  catch (Exception e) {}
			}
			cursor.close();	
		} finally {
			close();
		}
		return rtnActionDateEvent;
	}
	
	/**
	 * Column indexes follow the projection order used by every query in this class, so that array
	 * and these indexes must change together.
	 */
	private ActionDateEvent cursorToBean(Cursor cursor) {
		ActionDateEvent actionDateEvent = new ActionDateEvent();
		actionDateEvent.actionDateEventId 		  = cursor.getInt(0);	
		actionDateEvent.dateEventId       		  = cursor.getInt(1);
		actionDateEvent.date 		   			  = cursor.getString(2);
		actionDateEvent.serverActionDateEventId   = cursor.getInt(3);
		actionDateEvent.action         			  = cursor.getInt(4);
		actionDateEvent.changed     			  = cursor.getInt(5);
		actionDateEvent.userEventId   			  = cursor.getInt(6);
        
		return actionDateEvent;
	}
	
	/**
	 * Matches on the local action_date_event_id and rewrites only the server id, action, changed
	 * and user event id; date and date_event_id keep their stored values.
	 */
	public void update(ActionDateEvent actionDateEvent) {
		try {
			open();
			ContentValues values = new ContentValues();
			values.put("server_action_date_event_id"  , actionDateEvent.serverActionDateEventId);
			values.put("action"                   	  , actionDateEvent.action); 
			values.put("changed"                  	  , actionDateEvent.changed); 
			values.put("user_event_id"                , actionDateEvent.userEventId); 
			database.update(TABLE, values, "action_date_event_id = ?", new String[]{String.valueOf(actionDateEvent.actionDateEventId)});
		} finally {
			close();
		}
	}
	
	/**
	 * Matches on the server id together with the date and writes changed as 0 whatever the bean
	 * holds, clearing the change flag on the matched rows.
	 */
	public void updateByServerId(ActionDateEvent actionDateEvent) {
		try {
			open();
			ContentValues values = new ContentValues();
			values.put("action"                   	  , actionDateEvent.action); 
			values.put("changed"                  	  , 0); 
			values.put("user_event_id"                , actionDateEvent.userEventId); 
			database.update(TABLE, values, "server_action_date_event_id = ? and date = ?", new String[]{String.valueOf(actionDateEvent.serverActionDateEventId), actionDateEvent.date});
		} finally {
			close();
		}
	}
	
	public void insert(ActionDateEvent actionDateEvent) {
		try {
			open();
			ContentValues values = new ContentValues();
			
			// A dateEventId of -1 means only the user event id is known, so the local id is read
			// from the first dc_user_event row with that user_event_id.
			if (actionDateEvent.dateEventId == -1)  {
				Cursor cursor = database.query("dc_user_event", new String[]{"id"}, "user_event_id = ? ", new String[]{String.valueOf(actionDateEvent.userEventId)}, null, null, null);
				cursor.moveToFirst();
				//不会存在
				if (cursor.isAfterLast()) {
					// When no user event matches, nothing is inserted and actionDateEventId keeps
					// its old value; the finally block still runs close.
					cursor.close();
					return;
				}
				actionDateEvent.dateEventId = cursor.getInt(0);
				cursor.close();
			}
			
			values.put("date" , actionDateEvent.date); 
			values.put("date_event_id"        , actionDateEvent.dateEventId);
			values.put("action"               , actionDateEvent.action);
			values.put("server_action_date_event_id", actionDateEvent.serverActionDateEventId); 
			values.put("changed"              , actionDateEvent.changed); 
			values.put("user_event_id"        , actionDateEvent.userEventId);
			// The new row id is written back to the bean as an int; SQLiteDatabase.insert returns
			// -1 on failure, and that value is then stored as the id.
			actionDateEvent.actionDateEventId = (int)database.insert(TABLE, null, values);
		} finally {
			close();
		}
	}
	
	/**
	 * Deletes by the local action_date_event_id only; the bean's other fields play no part.
	 */
	public void delete(ActionDateEvent actionDateEvent) {
		int actionDateEventId = actionDateEvent.actionDateEventId;
		try {
			open();
			database.delete(TABLE, "action_date_event_id = " + actionDateEventId, null);
		} finally {
			close();
		}
	}
}
