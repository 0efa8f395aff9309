package com.bralevex.calendardc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.business.SynchronizingThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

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
    main.findViewById(R.id.btnNewEvent).performClick();
    AddingEventActivity editor = AppDriver.next(AddingEventActivity.class);
    ((EditText) editor.findViewById(R.id.txtContent)).setText("Call grandma in Hue");
    editor.findViewById(R.id.btnSave).performClick();
    AppDriver.returnResult(editor, main);
    assertEquals(1, androidRows("Call grandma in Hue"));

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
