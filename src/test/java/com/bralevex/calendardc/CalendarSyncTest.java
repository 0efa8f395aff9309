package com.bralevex.calendardc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.business.SynchronizingThread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/**
 * J14: the main menu's Synchronize with the Android calendar and its report (J45), and the sync
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {
  private static final String ACCOUNT = "an@example.com";

  @Rule
  public final TestRule newProcess = AppDriver.newProcess();

  private final Application app = RuntimeEnvironment.getApplication();
  private final Calendar start = Calendar.getInstance();
  private long calendarId;

  /* The account's calendar holds a dentist's appointment tomorrow, 10:00 to 11:00. */
  @Before
  public void calendarWithOneEvent() throws Exception {
    StubServer.start();
    CalendarProvider.register();
    ContentValues calendar = new ContentValues();
    calendar.put(Calendars.ACCOUNT_NAME, ACCOUNT);
    calendar.put(Calendars.ACCOUNT_TYPE, "com.google");
    calendar.put(Calendars.OWNER_ACCOUNT, ACCOUNT);
    calendar.put(Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT);
    calendar.put(Calendars.CALENDAR_TIME_ZONE, "Asia/Ho_Chi_Minh");
    calendarId = Long.parseLong(app.getContentResolver().insert(Calendars.CONTENT_URI, calendar).getLastPathSegment());

    start.add(Calendar.DATE, 1);
    start.set(Calendar.HOUR_OF_DAY, 10);
    start.set(Calendar.MINUTE, 0);
    start.set(Calendar.SECOND, 0);
    start.set(Calendar.MILLISECOND, 0);
    String end = String.valueOf(start.getTimeInMillis() + 3600_000);
    addEvent("Dentist", start, Events.DTEND, end, Events.LAST_DATE, end);
    // At noon a lunch not yet confirmed, in the evening a dinner called off.
    Calendar noon = (Calendar) start.clone();
    noon.set(Calendar.HOUR_OF_DAY, 12);
    end = String.valueOf(noon.getTimeInMillis() + 3600_000);
    addEvent("Lunch", noon, Events.DTEND, end, Events.LAST_DATE, end, Events.STATUS, String.valueOf(Events.STATUS_TENTATIVE));
    noon.set(Calendar.HOUR_OF_DAY, 19);
    end = String.valueOf(noon.getTimeInMillis() + 3600_000);
    addEvent("Cancelled dinner", noon, Events.DTEND, end, Events.LAST_DATE, end, Events.STATUS, String.valueOf(Events.STATUS_CANCELED));

    // The calendar read is the one of the phone's Google account; the user is not registered.
    shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
  }

  @Test
  public void synchronizeBringsTheAndroidEventIntoTheAppCalendar() throws Exception {
    MainActivity main = launchAllowingTheCalendar();
    // The stand-in server keeps what earlier tests reported.
    int reports = StubServer.kept("errors").size();
    AppDriver.menu(main, R.string.menu_synchronize);
    assertEquals(List.of("Dentist at 10:00 for 60 min", "Lunch at 12:00 for 60 min"), appEventsOn(main, start));

    // Each sync reports to the error-report address.
    AppDriver.waitFor(() -> StubServer.kept("errors").size() > reports);
    Map<String, String> report = StubServer.kept("errors").get(reports);
    assertEquals("Number of event: 2", report.get("task_error"));
    assertEquals("app-backend.example", report.get("host"));
  }

  @Test
  public void anAndroidEventDeletedInTheAppLeavesTheAndroidCalendar() throws Exception {
    MainActivity main = launchAllowingTheCalendar();
    AppDriver.menu(main, R.string.menu_synchronize);
    EventManager.loadAllDateEvent(main);
    deleteFirstEventOf(main, start);

    assertEquals(0, androidRows("Dentist"));
    assertEquals(List.of("Lunch at 12:00 for 60 min"), appEventsOn(main, start));
  }

  @Test
  public void aNewEventReachesTheAndroidCalendarOnceAndLeavesItWhenDeletedInTheApp() throws Exception {
    MainActivity main = launchAllowingTheCalendar();
    AppDriver.menu(main, R.string.menu_synchronize);
    AddingEventActivity editor = newEvent(main, "Call grandma in Hue");
    AppDriver.remindBefore(editor, 2, DateEvent.ALERT_TIME_DATE);
    save(editor, main);
    assertEquals(1, androidRows("Call grandma in Hue"));
    Cursor reminder = app.getContentResolver().query(Reminders.CONTENT_URI, new String[] {Reminders.MINUTES}, null, null, null);
    reminder.moveToLast();
    assertEquals(2 * 24 * 60, reminder.getInt(0));

    // Synchronized before and after Android's sync has uploaded the row and given it a sync id.
    AppDriver.menu(main, R.string.menu_synchronize);
    ContentValues uploaded = new ContentValues();
    uploaded.put(Events._SYNC_ID, "grandma");
    app.getContentResolver().update(Events.CONTENT_URI, uploaded, Events.TITLE + " = ?", new String[] {"Call grandma in Hue"});
    AppDriver.menu(main, R.string.menu_synchronize);
    Calendar today = Calendar.getInstance();
    List<String> events = appEventsOn(main, today);
    assertEquals(1, events.size());
    assertTrue(events.get(0), events.get(0).startsWith("Call grandma in Hue at "));

    deleteFirstEventOf(main, today);
    assertEquals(0, androidRows("Call grandma in Hue"));
  }

  @Test
  public void newWholeDayAndEveningEventsReachTheAndroidCalendarWithTheirWholeLastDay() throws Exception {
    MainActivity main = launchAllowingTheCalendar();
    AppDriver.menu(main, R.string.menu_synchronize);
    // A holiday today, the whole day (the last duration).
    AddingEventActivity editor = newEvent(main, "Holiday");
    ((Spinner) editor.findViewById(R.id.spinnerDuration)).setSelection(6);
    save(editor, main);
    // Every evening at 20:00 until the day after tomorrow.
    editor = newEvent(main, "Evening walk");
    editor.findViewById(R.id.btnStartTime).performClick();
    ((TimePickerDialog) AppDriver.dialog()).updateTime(20, 0);
    AppDriver.confirm();
    editor.findViewById(R.id.radRegular).performClick();
    editor.findViewById(R.id.btnToDate).performClick();
    Calendar last = Calendar.getInstance();
    last.add(Calendar.DATE, 2);
    ((DatePickerDialog) AppDriver.dialog()).updateDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), last.get(Calendar.DATE));
    AppDriver.confirm();
    save(editor, main);

    // The whole day lasts a day; the evening's rule runs until after the last evening's start.
    Cursor rows = app.getContentResolver().query(Events.CONTENT_URI, new String[] {Events.DTSTART, Events.DTEND, Events.RRULE},
        Events.TITLE + " in ('Holiday', 'Evening walk')", null, Events.TITLE + " desc");
    rows.moveToNext();
    assertEquals(24 * 3600_000L, rows.getLong(1) - rows.getLong(0));
    rows.moveToNext();
    SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
    utc.setTimeZone(TimeZone.getTimeZone("UTC"));
    String lastStart = utc.format(new Date(rows.getLong(0) + 2 * 24 * 3600_000L));
    String until = rows.getString(2).replaceAll(".*UNTIL=", "");
    assertTrue(until + " is before " + lastStart, until.compareTo(lastStart) >= 0);
  }

  @Test
  public void aWeeklyAndroidEventKeepsItsDaysAndDuration() throws Exception {
    // Yoga on Mondays from 18:00 for an hour and a half, with no reminder, kept as Android keeps
    // a series: a rule and a duration, no end.
    Calendar monday = (Calendar) start.clone();
    monday.set(Calendar.HOUR_OF_DAY, 18);
    while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
      monday.add(Calendar.DATE, 1);
    }
    addEvent("Yoga", monday, Events.RRULE, "FREQ=WEEKLY;BYDAY=MO", Events.DURATION, "PT1H30M");
    MainActivity main = launchAllowingTheCalendar();
    AppDriver.menu(main, R.string.menu_synchronize);

    monday.add(Calendar.DATE, 7);
    assertTrue(appEventsOn(main, monday).contains("Yoga at 18:00 for 90 min"));
    monday.add(Calendar.DATE, 1);
    assertEquals(List.of(), appEventsOn(main, monday));
  }

  @Test
  public void countedMondaySeriesAndAnInvitationWithoutOrganizerKeepTheirDays() throws Exception {
    // From next month's second Monday at 18:00, a class on two Mondays and a meeting on three
    // second Mondays; on the fourth Monday an invitation whose organizer Android does not know.
    Calendar monday = (Calendar) start.clone();
    monday.set(Calendar.HOUR_OF_DAY, 18);
    monday.add(Calendar.MONTH, 1);
    monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
    monday.set(Calendar.DAY_OF_WEEK_IN_MONTH, 2);
    addEvent("Class", monday, Events.RRULE, "FREQ=WEEKLY;BYDAY=MO;INTERVAL=1;COUNT=2", Events.DURATION, "PT1H");
    addEvent("Meeting", monday, Events.RRULE, "FREQ=MONTHLY;BYDAY=2MO;COUNT=3", Events.DURATION, "PT1H");
    Calendar fourthMonday = (Calendar) monday.clone();
    fourthMonday.add(Calendar.DATE, 14);
    String end = String.valueOf(fourthMonday.getTimeInMillis() + 3600_000);
    addEvent("Invitation", fourthMonday, Events.DTEND, end, Events.LAST_DATE, end, Events.IS_ORGANIZER, "0", Events.ORGANIZER, null);
    MainActivity main = launchAllowingTheCalendar();
    AppDriver.menu(main, R.string.menu_synchronize);

    Calendar thirdMonday = (Calendar) monday.clone();
    thirdMonday.add(Calendar.DATE, 7);
    assertEquals(List.of("Class at 18:00 for 60 min"), appEventsOn(main, thirdMonday));
    assertEquals(List.of("Invitation at 18:00 for 60 min"), appEventsOn(main, fourthMonday));
    monday.add(Calendar.MONTH, 2);
    monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
    monday.set(Calendar.DAY_OF_WEEK_IN_MONTH, 2);
    assertEquals(List.of("Meeting at 18:00 for 60 min"), appEventsOn(main, monday));
  }

  @Test
  public void syncSettingsTurnBothSyncsOff() throws Exception {
    MainActivity main = launchAllowingTheCalendar();
    AppDriver.settings(main, 5);
    SyncSettingActivitiy sync = AppDriver.next(SyncSettingActivitiy.class);
    CheckBox server = sync.findViewById(R.id.chkServer);
    CheckBox calendar = sync.findViewById(R.id.chkGCalendar);
    assertTrue(server.isChecked() && calendar.isChecked());
    server.performClick();
    calendar.performClick();

    AppDriver.menu(main, R.string.menu_synchronize);
    assertEquals(List.of(), appEventsOn(main, start));
    // The server sync stops before its first gate (the device token).
    SynchronizingThread serverSync = new SynchronizingThread(main);
    serverSync.perform();
    assertEquals("", serverSync.getSyncError());
  }

  /* The app asks for the calendar 2 s after it starts; the user agrees and Android grants it. */
  private MainActivity launchAllowingTheCalendar() {
    MainActivity main = AppDriver.launch().get();
    AppDriver.confirm();
    ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
    shadowOf(app).grantPermissions(request.requestedPermissions);
    int[] granted = new int[request.requestedPermissions.length];
    Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
    main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    return main;
  }

  /* The app's events of the day, as the calendar loads them. */
  /** "+" on the home screen: the editor with the event's content typed. */
  private static AddingEventActivity newEvent(MainActivity main, String content) {
    main.findViewById(R.id.btnNewEvent).performClick();
    AddingEventActivity editor = AppDriver.next(AddingEventActivity.class);
    ((EditText) editor.findViewById(R.id.txtContent)).setText(content);
    return editor;
  }

  /** Saves and hands the editor's result to the home screen. */
  private static void save(AddingEventActivity editor, MainActivity main) {
    editor.findViewById(R.id.btnSave).performClick();
    AppDriver.returnResult(editor, main);
  }

  private static List<String> appEventsOn(MainActivity main, Calendar day) throws Exception {
    EventManager.loadAllDateEvent(main);
    List<String> events = new ArrayList<>();
    for (DateEvent event : EventManager.getDateEvent(main, day.getTime())) {
      events.add(event.strContent + " at " + event.strTime + " for " + event.duration + " min");
    }
    return events;
  }

  /* The day's first event opened from the calendar, as the home screen opens it, and deleted. */
  private static void deleteFirstEventOf(MainActivity main, Calendar day) {
    EventManager.setSelectedEvent(EventManager.getDateEvent(main, day.getTime())[0]);
    Intent open = new Intent(main, EventViewActivity.class).putExtra("DateEvent", day.getTime());
    EventViewActivity view = AppDriver.open(EventViewActivity.class, open);
    AppDriver.touch(view.findViewById(R.id.btnRemove));
    AppDriver.confirm();
  }

  private int androidRows(String title) {
    return app.getContentResolver().query(Events.CONTENT_URI, null, Events.TITLE + " = ?", new String[] {title}, null).getCount();
  }

  /* An event of the account's calendar, as its sync adapter writes it, with the given columns. */
  private void addEvent(String title, Calendar begin, String... columnsAndValues) {
    ContentValues event = new ContentValues();
    event.put(Events.CALENDAR_ID, calendarId);
    event.put(Events.TITLE, title);
    event.put(Events._SYNC_ID, title);
    event.put(Events.DTSTART, begin.getTimeInMillis());
    event.put(Events.EVENT_TIMEZONE, "Asia/Ho_Chi_Minh");
    event.put(Events.ALL_DAY, 0);
    event.put(Events.STATUS, Events.STATUS_CONFIRMED);
    event.put(Events.IS_ORGANIZER, 1);
    event.put(Events.ORGANIZER, ACCOUNT);
    event.put(Events.OWNER_ACCOUNT, ACCOUNT);
    for (int i = 0; i < columnsAndValues.length; i += 2) {
      event.put(columnsAndValues[i], columnsAndValues[i + 1]);
    }
    app.getContentResolver().insert(Events.CONTENT_URI, event);
  }
}
