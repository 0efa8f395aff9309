package com.bralevex.calendardc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralevex.calendardc.activity.NoteEditorActivity;
import com.bralevex.calendardc.bean.WallpaperBitmapHolder;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.business.GoogleSyncEvent;
import com.bralevex.calendardc.business.LangManager;
import com.bralevex.calendardc.business.NoteManager;
import com.bralevex.calendardc.business.SynchronizingThread;
import com.bralevex.calendardc.db.EventDao;
import com.bralevex.calendardc.db.EventHisDao;
import com.bralevex.calendardc.layout.EventListLayout;
import com.bralevex.calendardc.services.WeatherService;
import com.bralevex.calendardc.util.AppMain;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.widget.DCWidgetProvider;
import com.bralevex.calendardc.widget.FullMonthRemoteViewsFactory;
import com.bralevex.calendardc.widget.ListEventRemoteViewsFactory;
import com.bralevex.calendardc.widget.WeekWidgetProvider;
import com.bralevex.calendardc.widget.WeekWidgetUtils;
import com.bralevex.calendardc.widget.WidgetDCProvider;
import com.bralevex.calendardc.widget.WidgetUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the app as a user does: from the manifest's launcher activity, through taps, menus and
 * dialogs; each test as a new process of the app (newProcess).
 */
public final class AppDriver {
  /** The screens built for the test, ended with it. */
  private static final List<ActivityController<?>> screens = new ArrayList<>();

  private AppDriver() {
  }

  /**
   * Runs each test as a new process of the app. Robolectric keeps the process from test to test,
   * with a new app, files and database each time: the static fields the app keeps for its
   * process's life start again, and what the test's process leaves running ends with it (its
   * screens and their timers, the widgets' timers, the background work under way). The syncs the
   * app starts in the background wait while the test runs, and then return at once: a test runs
   * SynchronizingThread.perform itself.
   */
  public static TestRule newProcess() {
    return (test, description) -> new Statement() {
      @Override
      public void evaluate() throws Throwable {
        synchronized (SynchronizingThread.class) {
          resetStatics();
          try {
            test.evaluate();
          } finally {
            endScreensAndTimers();
            GlobalApp.gblnIsSynchronizing = true;
          }
        }
        awaitBackgroundWork();
      }
    };
  }

  /**
   * The static fields the app sets while it runs (flags, caches, the settings files and screens of
   * the process), as a new process has them.
   */
  private static void resetStatics() {
    set(GlobalApp.class, "gblnIsSynchronizing", false, "gblnNeedSynchronizing", false, "gdtLastAlertTime", null,
        "selectedDate", null);
    set(AppMain.class, "FIRST_DAY_OF_WEEK", -1, "viewFullMonth", false, "EVENT_ON_CALENDAR", true, "account", null,
        "contactData", null);
    set(AppParam.class, "CURRENT_TYPE_CALENDAR", "", "viewWithLunarDate", false, "isEditingEvent", false,
        "isAlarmRunning", false, "widgetListRefresh", false, "currentWeatherInfo", null, "weatherForecastInfo", null,
        "currentWeatherIcon", null, "currentWeatherIconCode", null);
    AppParam.lastNewEventId.clear();
    AppParam.forecastIcon.clear();
    set(AppProperties.class, "settings", null, "editor", null);
    set(AlarmEventReceiver.class, "settings", null, "editor", null);
    set(AppUtil.class, "myLocale", null);
    set(LangManager.class, "firstLoaded", true);
    set(EventManager.class, "appEventList", null, "mselectedEvent", null, "mNotificationManager", null,
        "mNotificationToken", "", "miNotifictionId", 1, "dtCurLunarDate", null, "hasUpdatedEvents", false,
        "ggEventList", new HashMap<>());
    set(NoteManager.class, "appNoteList", null, "hasUpdatedNotes", false);
    set(GoogleSyncEvent.class, "errorSync", new StringBuffer());
    set(EventDao.class, "tableCreated", false);
    set(EventHisDao.class, "dbPath", "", "hasEventHis", new HashMap<>(), "hasFestival", null,
        "needCheckingDBFile", true);
    set(ActivityManager.class, "hasActivity", new SparseArray<>(), "mainActivity", null, "splashActivity", null);
    set(ContactUserActivity.class, "mobileContact", null);
    set(EventListLayout.class, "lastLanguage", "");
    set(NoteEditorActivity.class, "mLastClickTime", 0L);
    set(WidgetBundlePurchaseActivity.class, "currentDownload", Calendar.getInstance(), "downloadCount", 0);
    set(WallpaperBitmapHolder.class, "bitmap", null);
    set(WeatherService.class, "processingWeather", false, "fileChannel", null, "fileLock", null);
    set(WidgetUtils.class, "mblnReloadLoad", true, "astrIdiom", null, "mdtLastDate", null, "appLocale", null,
        "settings", null);
    set(WeekWidgetUtils.class, "settings", null, "firstTime", true, "mblnReloadLoad", true, "mdtLastDate", null,
        "appLocale", null, "astrIdiom", null, "fmtMonthName", new SimpleDateFormat("MMMM yyyy"));
    set(WeekWidgetProvider.class, "count", "1", "timer", null);
    set(DCWidgetProvider.class, "timer", null);
    set(WidgetDCProvider.class, "timer", null, "timerTask", null, "isRunning", false, "lockScreenTime", "",
        "homeScreenTime", "");
    set(ListEventRemoteViewsFactory.class, "selectedDates", new HashMap<>());
    set(FullMonthRemoteViewsFactory.class, "month", DateUtil.today());
  }

  /** Sets the static fields of the class: name, value, name, value... */
  private static void set(Class<?> type, Object... namesAndValues) {
    for (int i = 0; i < namesAndValues.length; i += 2) {
      ReflectionHelpers.setStaticField(type, (String) namesAndValues[i], namesAndValues[i + 1]);
    }
  }

  /** Ends the test's screens (their timers stop) and the timers of the app's widgets. */
  private static void endScreensAndTimers() throws Exception {
    for (ActivityController<?> screen : screens) {
      screen.close();
    }
    screens.clear();
    for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
      for (Field field : receiver.broadcastReceiver.getClass().getDeclaredFields()) {
        if (field.getType() == Timer.class) {
          field.setAccessible(true);
          Timer timer = (Timer) field.get(receiver.broadcastReceiver);
          if (timer != null) {
            timer.cancel();
          }
        }
      }
    }
  }

  /** Waits (ten seconds at most) until no other thread runs the app's code and AsyncTask's pool is idle. */
  private static void awaitBackgroundWork() throws InterruptedException {
    ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
    for (int i = 0; i < 1000 && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty() || appCodeRuns()); i++) {
      Thread.sleep(10);
    }
  }

  private static boolean appCodeRuns() {
    return Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> thread.getKey() != Thread.currentThread()
        && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith("com.bralevex.calendardc.")));
  }

  /**
   * The home screen, opened from the manifest's launcher activity as on a device, after its first
   * two seconds: what it asks at its start (Android calendar, overlay, weather) has come up.
   */
  @SuppressWarnings("unchecked")
  public static ActivityController<MainActivity> launch() {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    for (ActivityController<? extends Activity> screen = build(intent); ; screen = build(shadowOf(app).getNextStartedActivity())) {
      if (screen.get() instanceof MainActivity) {
        idle(1);
        idle(screen.get());
        return (ActivityController<MainActivity>) screen;
      }
    }
  }

  /** The screen the app started last, built and shown. */
  public static Activity next() {
    return build(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();
  }

  /** The screen the app started last, which must be of the given type, built and shown. */
  public static <T extends Activity> T next(Class<T> type) {
    return type.cast(next());
  }

  /** The screen of that type, built with the intent (or none) and shown. */
  public static <T extends Activity> T open(Class<T> type, Intent intent) {
    ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
    screens.add(screen);
    return screen.get();
  }

  private static ActivityController<? extends Activity> build(Intent intent) {
    Class<? extends Activity> type = ReflectionHelpers.loadClass(AppDriver.class.getClassLoader(),
        intent.getComponent().getClassName()).asSubclass(Activity.class);
    ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
    screens.add(screen);
    return screen;
  }

  /** Hands the result the screen finished with to the screen that started it. */
  public static void returnResult(Activity screen, Activity opener) {
    shadowOf(opener).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    idle(1);
  }

  /**
   * Opens Settings from the main menu and taps its row at that position (1 notifications,
   * 2 calendar, 3 weather, 5 sync, 6 language, 7 privacy).
   */
  public static SettingActivity settings(MainActivity main, int row) {
    menu(main, R.string.menu_setting);
    SettingActivity settings = next(SettingActivity.class);
    ((ListView) settings.findViewById(R.id.settingList)).performItemClick(null, row, row);
    return settings;
  }

  /** The Advance grid, from the bottom navigation of a home screen just launched. */
  public static AdvanceActivity advance() {
    MainActivity main = launch().get();
    main.findViewById(R.id.mnuAdvance).performClick();
    return next(AdvanceActivity.class);
  }

  /** The screen of the Advance grid's cell at that position. */
  public static Activity openFromAdvance(int cell) {
    GridView grid = advance().findViewById(R.id.gridCategory);
    grid.performItemClick(null, cell, cell);
    return next();
  }

  /** Lets the posted work of the next seconds run. */
  public static void idle(int seconds) {
    ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
  }

  /**
   * Runs what the screen posts in the next second (lists fill 50 ms, cells 400 ms late), then
   * draws a frame, as the device does: a pager's scroll moves on when it is drawn.
   */
  public static void idle(Activity screen) {
    idle(1);
    View frame = screen.getWindow().getDecorView();
    frame.draw(new Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888)));
    ShadowLooper.idleMainLooper();
  }

  /** Runs the main looper while background work goes on, until the condition holds (ten seconds at most). */
  public static void waitFor(Callable<Boolean> condition) throws Exception {
    for (int i = 0; i < 500 && !condition.call(); i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    assertTrue(condition.call());
  }

  /** Waits until the weather fetches queued so far (a designer widget's draw queues one) have run. */
  public static void awaitWeatherFetch() throws Exception {
    ReflectionHelpers.<ExecutorService>getStaticField(WeatherService.class, "executor").submit(() -> { }).get();
  }

  /** A tap in the middle of a view that listens to touches rather than clicks. */
  public static void touch(View view) {
    touch(view, 0.5f);
  }

  /** A tap across the middle of the view at that fraction of its height, and the second after it. */
  public static void touch(View view, float height) {
    float x = view.getWidth() / 2f;
    float y = view.getHeight() * height;
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    idle(1);
  }

  /** The event editor's reminder set to the amount (1 and up) of the unit (DateEvent.ALERT_TIME_*) before. */
  public static void remindBefore(AddingEventActivity editor, int amount, int unit) {
    ((Spinner) editor.findViewById(R.id.spinnerAlertType)).setSelection(1);
    ((Spinner) editor.findViewById(R.id.spinnerAlertTimeValue)).setSelection(amount - 1);
    ((Spinner) editor.findViewById(R.id.spinnerTimeType)).setSelection(unit);
  }

  /** A swipe to the left across a row of the list. */
  public static void swipeLeft(ListView list, View row) {
    float y = row.getTop() + row.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, y, 0));
    list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 150, y, 0));
    list.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 20, y, 0));
    idle(1);
  }

  /** A press of two seconds on a row of the list. */
  public static void longPress(ListView list, View row) {
    float y = row.getTop() + row.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
    idle(2);
    list.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 20, y, 0));
  }

  /** Opens the main menu (button Menu) and chooses the item with the given title. */
  public static void menu(MainActivity main, int title) {
    touch(main.findViewById(R.id.btnMenu));
    menuItem(title);
  }

  /** Chooses the item with the given title in the menu shown last. */
  public static void menuItem(int title) {
    Application app = RuntimeEnvironment.getApplication();
    ListView items = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lvViewType);
    for (int i = 0; i < items.getAdapter().getCount(); i++) {
      TextView item = items.getAdapter().getView(i, null, items).findViewById(R.id.txtText);
      if (item.getText().toString().equals(app.getString(title))) {
        item.performClick();
        idle(1);
        return;
      }
    }
    throw new AssertionError("no menu item " + app.getString(title));
  }

  /** The dialog shown last. */
  public static AlertDialog dialog() {
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  /** The message of the dialog shown last, if any. */
  public static String message() {
    return dialog() == null ? null : String.valueOf(shadowOf(dialog()).getMessage());
  }

  /** Answers the dialog shown last with its positive button. */
  public static void confirm() {
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle(1);
  }

  /** A setting as an earlier run of the app left it. */
  public static void setting(String key, String value) {
    RuntimeEnvironment.getApplication().getSharedPreferences("dc_setting.prop", 0).edit().putString(key, value).commit();
  }

  /** The posted notification that shows the text. */
  public static Notification notification(String text) {
    NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    for (Notification notification : shadowOf(notifications).getAllNotifications()) {
      if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
        return notification;
      }
    }
    throw new AssertionError("no notification shows " + text);
  }

  /** The screen a tap on the notification that shows the text opens. */
  public static Intent opened(String text) {
    Intent[] intents = shadowOf(notification(text).contentIntent).getSavedIntents();
    return intents[intents.length - 1];
  }

  /** Sends the reminder alarm's broadcast, as AppUtil.createDozeAlarm has it sent. */
  public static void runAlarm() {
    Application app = RuntimeEnvironment.getApplication();
    app.sendBroadcast(new Intent(app, AlarmEventReceiver.class).setAction("com.calendardc.intent.action.ALARM"));
    ShadowLooper.idleMainLooper();
  }

  /** The pending alarm that runs AlarmEventReceiver, null when there is none. */
  public static ScheduledAlarm reminderAlarm() {
    for (ScheduledAlarm alarm : shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class))
        .getScheduledAlarms()) {
      if (alarm.operation != null && AlarmEventReceiver.class.getName().equals(
          shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
        return alarm;
      }
    }
    return null;
  }

  /** Runs each service of the class that the app started, as the system would. */
  public static void runStarted(Class<? extends Service> service) {
    Intent started;
    while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
      if (service.getName().equals(started.getComponent().getClassName())) {
        Robolectric.buildService(service, started).create().startCommand(0, 1);
      }
    }
  }

  /**
   * For each text: "+" on the note list, the text typed in the editor, Save, and the editor's
   * answer back.
   */
  public static void writeNotes(MainActivity main, String... texts) {
    for (String text : texts) {
      main.findViewById(R.id.btnNewEvent).performClick();
      NoteEditorActivity editor = next(NoteEditorActivity.class);
      ((EditText) editor.findViewById(R.id.edContent)).setText(text);
      // Saves closer than two seconds apart count as one.
      idle(2);
      editor.btnSave_click(null);
      returnResult(editor, main);
    }
  }

  /** The first view of the given type in the tree. */
  public static <T extends View> T find(View root, Class<T> type) {
    if (type.isInstance(root)) {
      return type.cast(root);
    }
    for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
      T found = find(((ViewGroup) root).getChildAt(i), type);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
