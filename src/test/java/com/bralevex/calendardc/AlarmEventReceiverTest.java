/*
 * Check the reminders raised by AlarmEventReceiver. Events are built and stored the way the event
 * editor does it, then the reminder alarm is fired or run. The tests check notification channels
 * against the bell and vibration settings, the window of minutes since the last alert run, and the
 * dates that reminders open. One test calls alertHisEvent directly, with Vietnamese resources, for
 * the lunar holiday and full-moon notices.
 */
package com.bralevex.calendardc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.CheckBox;

import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.bean.VietDate;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.services.ServiceNoDelay;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.EventUtil;
import com.bralevex.calendardc.util.StringUtil;
import com.bralevex.calendardc.vietnam.VietCalendar;

import java.util.Calendar;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlarmEventReceiverTest {
  @Rule
  public final TestRule newProcess = AppDriver.newProcess();

  private final Application app = RuntimeEnvironment.getApplication();
  private final NotificationManager nm =
      (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

  @Test
  public void eventDueNowIsRemindedWhenTheAlarmFires() throws Exception {
    AppDriver.launch();
    // Runs the ServiceNoDelay that the launch started, before the event is saved and the reminder
    // alarm is fired.
    AppDriver.runStarted(ServiceNoDelay.class);
    // One minute in the past, so the event is already due when the alarm fires.
    saveEvent(DateUtil.addMinute(new Date(), -1), "Call the bank");

    shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(AppDriver.reminderAlarm());
    // Idling the main looper lets the receiver finish before the notification is looked up.
    ShadowLooper.idleMainLooper();

    Notification n = AppDriver.notification("Call the bank");
    // With the bell left on, the reminder's channel carries a sound.
    assertNotNull(nm.getNotificationChannel(n.getChannelId()).getSound());
  }

  @Test
  public void bellSwitchedOffSilencesTheNextReminder() throws Exception {
    AppDriver.settings(AppDriver.launch().get(), 1);
    NotifySettingActivity settings = AppDriver.next(NotifySettingActivity.class);
    CheckBox bell = settings.findViewById(R.id.chkBell);
    // The bell starts on; after both clicks the reminder channel must have no sound and must still
    // vibrate.
    assertTrue(bell.isChecked());
    bell.performClick();
    ((CheckBox) settings.findViewById(R.id.chkVibration)).performClick();
    saveEvent(DateUtil.addMinute(new Date(), -1), "Call the bank");

    AppDriver.runAlarm();

    NotificationChannel channel = nm.getNotificationChannel(AppDriver.notification("Call the bank").getChannelId());
    assertNull(channel.getSound());
    assertTrue(channel.shouldVibrate());
  }

  @Test
  public void preAlertAndRepeatsFallInTheMinuteSinceTheLastRun() throws Exception {
    Date now = new Date();
    // For example, at 10:05 the last run is stored as 10:03:59, so only alerts from 10:04 onward
    // count as new.
    AppDriver.setting("last_alert_time", StringUtil.format(DateUtil.addMinute(now, -2), "dd/MM/yyyy HH:mm") + ":59");
    // Tomorrow's event alerted a day before, and one from 6 minutes ago that repeats 5 minutes
    // later.
    Date tomorrowAt = DateUtil.addDay(DateUtil.addMinute(now, -1), 1);
    DateEvent tomorrow = newEvent(tomorrowAt, "Flight");
    // One day before the event: at 10:05 the event falls at 10:04 tomorrow and alerts at 10:04
    // today.
    tomorrow.alertTime = 1;
    tomorrow.alertTimeType = DateEvent.ALERT_TIME_DATE;
    save(tomorrow);
    DateEvent repeated = newEvent(DateUtil.addMinute(now, -6), "Take the pill");
    // No advance alert; the repeat comes intDelayTime minutes after the event, so an event at
    // 09:59 reminds again at 10:04.
    repeated.alertTime = 0;
    repeated.intRepeat = 2;
    repeated.intDelayTime = 5;
    save(repeated);

    AppDriver.runAlarm();

    // Exactly two notifications, both at 10:04. The repeated event's own 09:59 lies before the
    // last run and gives none.
    assertEquals(2, shadowOf(nm).size());
    // Each reminder opens its own event, on the event's date.
    assertEquals("Take the pill", AppDriver.opened("Take the pill").getStringExtra("EventContent"));
    // The Flight reminder fires today but carries the event's date, which is tomorrow.
    assertEquals(StringUtil.format(tomorrowAt, "dd/MM/yyyy"), AppDriver.opened("Flight").getStringExtra("EventDate"));
  }

  @Test
  @Config(qualifiers = "vi")
  public void vietnameseHolidayAndFullMoonNotices() {
    // Called directly, with no app launched, before the holiday checks.
    AlarmEventReceiver.initConfig(app);
    // Lunar New Year's day: today's and tomorrow's holidays both show.
    AlarmEventReceiver.alertHisEvent(app, DateUtil.toDate("10/02/2024", "dd/MM/yyyy"));
    AppDriver.notification("TẾT NGUYÊN ĐÁN\nCHÚC MỪNG NĂM MỚI\n");
    AppDriver.notification("MÙNG 2 TẾT NGUYÊN ĐÁN\nCHÚC MỪNG NĂM MỚI\n");
    // The 14th of lunar month 6 announces tomorrow's full moon.
    int[] d = VietCalendar.convertLunar2Solar(14, 6, 2024, 0, 7.0);
    // The day, month and year are read from d[0], d[1] and d[2]; Calendar months start at 0, hence
    // d[1] - 1.
    Calendar c = Calendar.getInstance();
    c.set(d[2], d[1] - 1, d[0]);
    AlarmEventReceiver.alertHisEvent(app, c.getTime());
    AppDriver.notification("Ngày mai là rằm tháng 6 âm lịch (15/6).");
  }

  private static DateEvent saveEvent(Date at, String content) throws Exception {
    return save(newEvent(at, content));
  }

  /** A one-off event at the given minute, with the editor's defaults. */
  private static DateEvent newEvent(Date at, String content) {
    // Both from and to dates are the given day, and strDays, strDates and strMonths hold its
    // weekday, day and month as EventUtil.standardDateValues writes them.
    DateEvent ev = EventManager.initDefaultEvent(RuntimeEnvironment.getApplication());
    ev.strContent = content;
    ev.strTime = StringUtil.format(at, "HH:mm");
    ev.dtFromDate = new VietDate(at);
    ev.dtToDate = new VietDate(at);
    ev.strDays = EventUtil.standardDateValues(ev.dtFromDate.getDayOfWeek(0));
    ev.strDates = EventUtil.standardDateValues(ev.dtFromDate.getDate(0));
    ev.strMonths = EventUtil.standardDateValues(ev.dtFromDate.getMonth(0));
    return ev;
  }

  /** Stores the event as the event editor does. */
  private static DateEvent save(DateEvent ev) throws Exception {
    // The key and the event data are derived from the fields already set, so any change to the
    // event must come before these lines.
    ev.strKey = EventManager.buildKeyEvent(ev);
    ev.data = EventUtil.getEventData(ev);
    ev.intChanged = 1;
    return EventManager.insertEvent(RuntimeEnvironment.getApplication(), ev);
  }
}
