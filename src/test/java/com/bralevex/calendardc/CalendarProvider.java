package com.bralevex.calendardc;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import org.robolectric.Robolectric;

/**
 * The device's calendar provider, which Robolectric does not register: one SQLite table for each
 * of CalendarContract's calendars, events, attendees and reminders, addressed by the first path
 * segment of the URI (with an id after it for one row), as Android's provider answers them. Its
 * columns keep numbers given as text as numbers, as the provider's typed columns do.
 */
public class CalendarProvider extends ContentProvider {
  private static final String[][] TABLES = {
      {"calendars", Calendars.NAME, Calendars.ACCOUNT_NAME, Calendars.ACCOUNT_TYPE,
          Calendars.CALENDAR_DISPLAY_NAME, Calendars.OWNER_ACCOUNT, Calendars.CALENDAR_TIME_ZONE},
      {"events", Events.CALENDAR_ID, Events.TITLE, Events.DESCRIPTION, Events.DURATION,
          Events.DTSTART, Events.DTEND, Events.EVENT_LOCATION, Events.LAST_SYNCED, Events.LAST_DATE,
          Events.ALL_DAY, Events.UID_2445, Events.EXDATE, Events.RRULE, Events.EXRULE,
          Events.EVENT_TIMEZONE, Events.IS_ORGANIZER, Events.GUESTS_CAN_MODIFY,
          Events.ORIGINAL_SYNC_ID, Events.VISIBLE, Events.OWNER_ACCOUNT, Events.ORGANIZER,
          Events.ORIGINAL_ID, Events.STATUS, Events.IS_PRIMARY, Events.ORIGINAL_INSTANCE_TIME,
          Events.SYNC_DATA1, Events.SYNC_DATA2, Events.SYNC_DATA3, Events.SYNC_DATA4,
          Events.SYNC_DATA5, Events.SYNC_DATA6, Events.SYNC_DATA7, Events.SYNC_DATA8,
          Events.SYNC_DATA9, Events.SYNC_DATA10, Events._SYNC_ID, Events.HAS_ALARM},
      {"attendees", Attendees.EVENT_ID, Attendees.ATTENDEE_NAME,
          Attendees.ATTENDEE_EMAIL, Attendees.ATTENDEE_TYPE, Attendees.ATTENDEE_RELATIONSHIP,
          Attendees.ATTENDEE_STATUS},
      {"reminders", Reminders.EVENT_ID, Reminders.METHOD, Reminders.MINUTES}};

  private SQLiteDatabase db;

  /** Registers a new, empty provider under CalendarContract's authority. */
  public static CalendarProvider register() {
    return Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
  }

  @Override
  public boolean onCreate() {
    db = SQLiteDatabase.create(null);
    for (String[] table : TABLES) {
      StringBuilder sql = new StringBuilder("create table " + table[0] + " (_id integer primary key");
      for (int i = 1; i < table.length; i++) {
        sql.append(", ").append(table[i]).append(" numeric");
      }
      db.execSQL(sql.append(")").toString());
    }
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
    return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] args) {
    return db.update(table(uri), values, where(uri, selection), args);
  }

  @Override
  public int delete(Uri uri, String selection, String[] args) {
    return db.delete(table(uri), where(uri, selection), args);
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  private static String table(Uri uri) {
    return uri.getPathSegments().get(0);
  }

  /* A row's URI (calendars/3) selects that row, within the given selection if any. */
  private static String where(Uri uri, String selection) {
    if (uri.getPathSegments().size() < 2) {
      return selection;
    }
    String row = "_id = " + Long.parseLong(uri.getLastPathSegment());
    return selection == null ? row : "(" + selection + ") and " + row;
  }
}
