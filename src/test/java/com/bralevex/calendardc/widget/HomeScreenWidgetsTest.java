/*
 * Drives the app's home-screen widgets under Robolectric. Each test creates a widget through the
 * shadow AppWidgetManager, then builds the RemoteViewsService behind the widget's list or grid and
 * reads the factory's items by inflating them into real views. Events go in through EventManager
 * and are then reloaded, so the widgets read them as the app would. The tests cover today's
 * events, the week grid and a tapped day, lunar dates in the month grid, a colour setting that
 * redraws a widget, and the chain of update alarms behind WidgetDCProvider.
 */
package com.bralevex.calendardc.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.bralevex.calendardc.AppDriver;
import com.bralevex.calendardc.R;
import com.bralevex.calendardc.WidgetSettingActivity;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.bean.VietDate;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.StringUtil;
import com.bralevex.calendardc.vietnam.VietCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenWidgetsTest {
  @Rule
  public final TestRule newProcess = AppDriver.newProcess();

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Shadows of the application's widget and alarm services, used to create widgets, read their
   * current views and inspect or fire scheduled alarms.
   */
  private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
  private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

  @Test
  public void singleDateWidgetListsTodaysEvent() throws Exception {
    // The widget reads the settings through AppProperties, which only the app's other parts open.
    AppProperties.init(app);
    addEvent(DateUtil.today(), "Dentist");
    // createWidget runs the provider's update for the new id, so its view can be read at once.
    int id = widgets.createWidget(DCWidgetProvider.class, R.layout.widget_activity);

    // The expected header is built with the same StringUtil formatter and pattern the widget is
    // checked against: full weekday, month, day and year.
    assertEquals(StringUtil.format(DateUtil.today(), "EEEE, MMMM d, yyyy"),
        text(widgets.getViewFor(id), R.id.txtDay));
    // The factory comes straight from ListEventWidgetService for this widget id, with onCreate
    // already run.
    RemoteViewsService.RemoteViewsFactory list = factory(ListEventWidgetService.class, id);
    assertEquals(1, list.getCount());
    assertEquals("Dentist", text(apply(list.getViewAt(0)), R.id.tvEventContent));
  }

  @Test
  public void weekWidgetShowsThisWeekAndATappedDaysEvents() throws Exception {
    // The event goes on the week's fourth day, or its fifth when the fourth is today.
    Date start = DateUtil.addDay(DateUtil.today(), -daysIntoWeek(DateUtil.today()));
    // Worked example: if today is 3 days into the week, start + 3 is today, so the event goes on
    // start + 4; otherwise it goes on start + 3. Either way the tapped day is never today.
    Date other = DateUtil.addDay(start, daysIntoWeek(DateUtil.today()) == 3 ? 4 : 3);
    addEvent(other, "Meeting");
    int id = widgets.createWidget(WeekWidgetProvider.class, R.layout.week_widget_activity);

    RemoteViewsService.RemoteViewsFactory grid = factory(GridDayOfWeekWidgetService.class, id);
    // The grid holds the seven days from the week's first day, and each cell's solar number is
    // checked against start + i.
    assertEquals(7, grid.getCount());
    RemoteViews tapped = null;
    for (int i = 0; i < 7; i++) {
      Date day = DateUtil.addDay(start, i);
      assertEquals(StringUtil.format(day, "d"), text(apply(grid.getViewAt(i)), R.id.txtSolar));
      // The tapped day's item is kept so that its fill-in intent can be pulled out below.
      if (day.equals(other)) tapped = grid.getViewAt(i);
    }

    // The launcher sends the grid's template, filled in by the tapped cell.
    PendingIntent template = (PendingIntent) widgets.getViewFor(id).findViewById(R.id.gvWeek).getTag();
    // send merges the fill-in into the template's intent. Idling the main looper then delivers it
    // before the list is read again.
    template.send(app, 0, fillInOf(tapped));
    ShadowLooper.idleMainLooper();

    // A new factory is built after the tap so that it reads the state the tapped day's intent left
    // behind.
    RemoteViewsService.RemoteViewsFactory list = factory(ListEventWidgetService.class, id);
    assertEquals(1, list.getCount());
    assertEquals("Meeting", text(apply(list.getViewAt(0)), R.id.tvEventContent));
  }

  @Test
  public void fullMonthWidgetShowsTheMonthsDaysWithLunarDates() {
    // The lunar-date setting is turned on before the widget exists, so the widget's first drawing
    // already includes lunar dates.
    AppDriver.setting("ViewWithLunarDate", "1");
    int id = widgets.createWidget(FullMonthWidgetProvider.class, R.layout.full_month_widget_activity);
    // Runs any work that creating the widget posted to the main looper before the grid is read.
    ShadowLooper.idleMainLooper();

    RemoteViewsService.RemoteViewsFactory grid = factory(FullMonthGridWidgetService.class, id);
    Calendar cal = Calendar.getInstance();
    cal.setTime(DateUtil.getFirstDate(DateUtil.today()));
    int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    // Day d sits at position first + d - 1: seven cells come before the first week, and then the
    // month's first day is offset by its place in the week. For example, a month starting two days
    // into the week puts day 1 at position 9.
    int first = 7 + daysIntoWeek(cal.getTime());
    for (int d = 1; d <= days; d++) {
      View cell = apply(grid.getViewAt(first + d - 1));
      assertEquals(String.valueOf(d), text(cell, R.id.tvSolarDate));
      int[] lunar = VietCalendar.convertSolar2Lunar(d, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR), 7.0);
      // Only the start of the lunar cell is checked against the lunar day VietCalendar gives at
      // UTC+7.
      assertTrue(text(cell, R.id.tvLunarDate).startsWith(String.valueOf(lunar[0])));
    }
  }

  @Test
  public void changingTheTextColourRedrawsTheWidget() {
    int id = widgets.createWidget(DCWidgetProvider.class, R.layout.widget_activity);
    // A new widget draws the day text in white before any colour has been chosen.
    assertEquals(Color.WHITE, ((TextView) widgets.getViewFor(id).findViewById(R.id.txtDay)).getCurrentTextColor());

    WidgetSettingActivity settings = AppDriver.open(WidgetSettingActivity.class, null);
    settings.findViewById(R.id.radBlue).performClick();
    ShadowLooper.idleMainLooper();

    // After the blue option is clicked and the looper has idled, the same widget's view must show
    // the #33B5E5 colour.
    assertEquals(Color.parseColor("#33B5E5"),
        ((TextView) widgets.getViewFor(id).findViewById(R.id.txtDay)).getCurrentTextColor());
  }

  @Test
  public void aScreenStartsTheRefreshThatKeepsTheDesignerWidgetUpdating() {
    AppDriver.open(WidgetSettingActivity.class, null);
    // Opening the settings screen is enough to start WidgetDCUpdateService. Robolectric only
    // records a started service, so the test builds the service itself from the recorded intent.
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(WidgetDCUpdateService.class.getName(), started.getComponent().getClassName());
    WidgetDCUpdateService service = Robolectric.buildService(WidgetDCUpdateService.class, started).create().get();
    // Creating the service must post a foreground notification and leave exactly one pending job.
    assertNotNull(shadowOf(service).getLastForegroundNotification());
    assertEquals(1, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());

    // The service's first update reaches WidgetDCProvider, which arms its next one 15 minutes on;
    // that one, fired, arms the one after.
    ShadowLooper.idleMainLooper();
    // peekNextScheduledAlarm gives the earliest scheduled alarm without removing it.
    ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    assertEquals(WidgetDCProvider.ACTION_UPDATE_WIDGET, shadowOf(alarm.operation).getSavedIntent().getAction());
    // The check uses 14 minutes rather than 15 to leave room for the time that passes between
    // arming the alarm and this check.
    assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() > 14 * 60 * 1000);
    // Firing the alarm sends its PendingIntent. After the looper idles, the provider's update must
    // arm another alarm with the same action.
    alarms.fireAlarm(alarm);
    ShadowLooper.idleMainLooper();
    assertNotSame(alarm, alarms.peekNextScheduledAlarm());
    assertEquals(WidgetDCProvider.ACTION_UPDATE_WIDGET,
        shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction());
  }

  /** Days from the first day of week of the settings to the date. */
  private int daysIntoWeek(Date date) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    // Worked example: with Sunday (1) as the first day, a Wednesday (4) gives (4 - 1 + 7) % 7 = 3.
    // Adding 7 keeps the result non-negative when the date's weekday number is below the first
    // day's.
    return (cal.get(Calendar.DAY_OF_WEEK) - AppUtil.getFirstDayOfWeek(app) + 7) % 7;
  }

  /** A one-day solar event at 09:00, loaded as the app loads its events. */
  private void addEvent(Date date, String content) throws Exception {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    // The same date as start and end makes the event last one day.
    DateEvent event = new DateEvent(new VietDate(date), new VietDate(date));
    event.strType = DateEvent.SOLAR;
    event.strTime = "09:00";
    event.strContent = content;
    // Months, weekdays and dates are comma-wrapped lists. Calendar.MONTH counts from 0, hence the
    // + 1, so 10 February gives ",2," for months and ",10," for dates, and every weekday is
    // allowed.
    event.strMonths = "," + (cal.get(Calendar.MONTH) + 1) + ",";
    event.strDays = ",1,2,3,4,5,6,7,";
    event.strDates = "," + cal.get(Calendar.DAY_OF_MONTH) + ",";
    EventManager.insertEvent(app, event);
    // The reload after the insert puts the new event among the events EventManager has loaded,
    // which the widget services read.
    EventManager.loadAllDateEvent(app);
  }

  /** The factory the widget's RemoteViewsService gives for the widget id, created. */
  private RemoteViewsService.RemoteViewsFactory factory(Class<? extends RemoteViewsService> service, int id) {
    // Only the widget id extra is passed, and each call builds and creates a new service instance.
    RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(service).create().get()
        .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
    // onCreate runs here, before any caller asks for the count or for item views.
    factory.onCreate();
    return factory;
  }

  /** The intent a collection item fills into its list's template, as the launcher reads it. */
  private Intent fillInOf(RemoteViews item) {
    // The launcher marks a RemoteViewsFactory's views as collection items (flag 2).
    ReflectionHelpers.callInstanceMethod(item, "addFlags", ClassParameter.from(int.class, 2));
    // The framework's fillInIntent id is read by reflection from com.android.internal.R, because
    // it is not public.
    int tag = ReflectionHelpers.getStaticField(
        ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.android.internal.R$id"), "fillInIntent");
    // Applying the item leaves an object under that tag whose mFillIntent field holds the item's
    // fill-in intent.
    return ReflectionHelpers.getField(apply(item).getTag(tag), "mFillIntent");
  }

  private View apply(RemoteViews views) {
    // Items are inflated into a throwaway FrameLayout parent so that their layout parameters
    // resolve.
    return views.apply(app, new FrameLayout(app));
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }
}
