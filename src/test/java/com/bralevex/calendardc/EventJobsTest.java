package com.bralevex.calendardc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bralevex.calendardc.bean.ActionDateEvent;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.db.ActionDateEventDao;
import com.bralevex.calendardc.db.EventDao;
import com.bralevex.calendardc.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Events from the home screen: the editor (J07), one event's view with edit, copy, delete, done
 * mark and accepted list (J08), and the event list's search (J09).
 */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {
  private final Date today = DateUtil.today();
  private MainActivity main;
  private Intent started;

  @Before
  public void openHomeScreen() throws Exception {
    // EventDao adds its location column once per process; every test here gets a new database.
    Field tableCreated = EventDao.class.getDeclaredField("tableCreated");
    tableCreated.setAccessible(true);
    tableCreated.set(null, false);
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
  }

  private static void idle() {
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
  }

  /** The event screens act on a touch's release, not on a click. */
  private static void touch(View view) {
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
  }

  private <T extends Activity> T next(Activity from, Class<T> type) {
    started = shadowOf(from).getNextStartedActivity();
    assertEquals(type.getName(), started.getComponent().getClassName());
    return Robolectric.buildActivity(type, started).setup().get();
  }

  private static void type(Activity activity, int id, String text) {
    ((EditText) activity.findViewById(id)).setText(text);
  }

  /** Saves and hands the editor's result to the screen that opened it. */
  private void save(AddingEventActivity editor, Activity opener) {
    Intent request = started;
    editor.findViewById(R.id.btnSave).performClick();
    assertTrue(editor.isFinishing());
    shadowOf(opener).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    idle();
  }

  /** "+" on the home screen, then a weekly event with a reminder 30 hours before. */
  private void addWeeklyEvent(String content) {
    main.findViewById(R.id.btnNewEvent).performClick();
    AddingEventActivity editor = next(main, AddingEventActivity.class);
    type(editor, R.id.txtContent, content);
    ((Spinner) editor.findViewById(R.id.spinnerAlertType)).setSelection(1);
    ((Spinner) editor.findViewById(R.id.spinnerAlertTimeValue)).setSelection(29);
    ((Spinner) editor.findViewById(R.id.spinnerTimeType)).setSelection(1);
    editor.findViewById(R.id.radWeekly).performClick();
    save(editor, main);
  }

  /**
   * Swipes the calendar forward to the date (each test asks for its dates in order, from today
   * on), taps it and reads the day's event list below the calendar.
   */
  private List<String> shownOn(Date date) {
    ViewPager pager = main.findViewById(R.id.pagerMonthCalendar);
    SlideEventMonthGridFragment page = (SlideEventMonthGridFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    for (int swipes = 0; !page.onSelectDate(date); swipes++) {
      assertTrue("the calendar does not reach " + date, swipes < 6);
      pager.setCurrentItem(pager.getCurrentItem() + 1, false);
      idle();
      page = (SlideEventMonthGridFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }
    idle();
    List<String> contents = new ArrayList<>();
    if (main.findViewById(R.id.layoutNoEvent).getVisibility() == View.VISIBLE) return contents;
    ListAdapter adapter = ((ListView) main.findViewById(R.id.listEvent)).getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      contents.add(((DateEvent) adapter.getItem(i)).strContent);
    }
    return contents;
  }

  /** Taps the date, then its first event. */
  private EventViewActivity openFirstEventOn(Date date) {
    shownOn(date);
    ListView listEvent = main.findViewById(R.id.listEvent);
    listEvent.performItemClick(listEvent.getChildAt(0), 0, 0);
    return next(main, EventViewActivity.class);
  }

  @Test
  public void weeklyEventWithAReminderShowsOnItsDatesOnly() {
    addWeeklyEvent("Swim lesson at the pool");

    assertEquals(List.of("Swim lesson at the pool"), shownOn(today));
    assertEquals(List.of(), shownOn(DateUtil.addDay(today, 1)));
    assertEquals(List.of("Swim lesson at the pool"), shownOn(DateUtil.addDay(today, 7)));
    DateEvent stored = EventManager.getEventList().get(0);
    assertEquals(DateEvent.ALERT_TYPE_BEFORE, stored.alertType);
    assertEquals(30, stored.alertTime);
    assertEquals(DateEvent.ALERT_TIME_HOUR, stored.alertTimeType);
  }

  @Test
  public void editChangesTheEventOnAllItsDates() {
    addWeeklyEvent("Swim lesson");
    EventViewActivity view = openFirstEventOn(today);

    touch(view.findViewById(R.id.btnEdit));
    AddingEventActivity editor = next(view, AddingEventActivity.class);
    assertEquals("Swim lesson", ((EditText) editor.findViewById(R.id.txtContent)).getText().toString());
    type(editor, R.id.txtContent, "Swim lesson, pool B");
    save(editor, view);

    assertEquals("Swim lesson, pool B", ((TextView) view.findViewById(R.id.tvContent)).getText().toString());
    assertEquals(List.of("Swim lesson, pool B"), shownOn(DateUtil.addDay(today, 7)));
  }

  @Test
  public void copyAddsASecondEvent() {
    addWeeklyEvent("Swim lesson");
    EventViewActivity view = openFirstEventOn(today);

    touch(view.findViewById(R.id.btnDuplicate));
    AddingEventActivity editor = next(view, AddingEventActivity.class);
    type(editor, R.id.txtContent, "Swim lesson for Tom");
    save(editor, view);

    assertEquals("Swim lesson", ((TextView) view.findViewById(R.id.tvContent)).getText().toString());
    List<String> shown = shownOn(DateUtil.addDay(today, 7));
    assertEquals(2, shown.size());
    assertTrue(shown.containsAll(List.of("Swim lesson", "Swim lesson for Tom")));
  }

  @Test
  public void removeAfterConfirmTakesTheEventOffTheCalendar() throws Exception {
    addWeeklyEvent("Swim lesson");
    EventViewActivity view = openFirstEventOn(today);

    touch(view.findViewById(R.id.btnRemove));
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    for (int i = 0; i < 50 && !view.isFinishing(); i++) {
      Thread.sleep(20);
      idle();
    }

    assertTrue(view.isFinishing());
    assertEquals(List.of(), shownOn(today));
    assertEquals(List.of(), shownOn(DateUtil.addDay(today, 7)));
  }

  @Test
  public void doneMarkIsKeptForTheDateItWasSetOn() {
    addWeeklyEvent("Swim lesson");
    Date nextWeek = DateUtil.addDay(today, 7);
    EventViewActivity view = openFirstEventOn(nextWeek);

    view.findViewById(R.id.tvFinishTaskIcon).performClick();

    int id = EventManager.getEventList().get(0).ID;
    ActionDateEventDao dao = new ActionDateEventDao(RuntimeEnvironment.getApplication());
    assertEquals(ActionDateEvent.DONE, dao.getActionEvent(id, nextWeek).action);
    assertNull(dao.getActionEvent(id, today));
  }

  @Test
  public void searchFindsAnEventByAWordOfItsContent() {
    addWeeklyEvent("Swim lesson at the pool");
    addWeeklyEvent("Dentist");
    main.viewCalendar(main.getString(R.string.menu_event_list_by_list));
    idle();

    touch(main.findViewById(R.id.btnSearch));
    type(main, R.id.txtSearch, "pool");
    idle();

    ListView found = main.findViewById(R.id.eventList);
    assertEquals(1, found.getAdapter().getCount());
    assertEquals("Swim lesson at the pool", ((DateEvent) found.getAdapter().getItem(0)).strContent);
    found.performItemClick(null, 0, 0);
    assertEquals(EventViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void emptyContentGivesTheRequiredMessageAndSavesNothing() {
    main.findViewById(R.id.btnNewEvent).performClick();
    AddingEventActivity editor = next(main, AddingEventActivity.class);

    editor.findViewById(R.id.btnSave).performClick();

    assertFalse(editor.isFinishing());
    assertEquals(editor.getString(R.string.error00001, editor.getString(R.string.txtEventContent)),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    assertEquals(List.of(), shownOn(today));
  }

  @Test
  public void ownerOfAnInvitationOpensTheAcceptedList() {
    main.findViewById(R.id.btnNewEvent).performClick();
    AddingEventActivity editor = next(main, AddingEventActivity.class);
    type(editor, R.id.txtContent, "Team dinner");
    type(editor, R.id.txtEmailList, "an@example.com");
    editor.findViewById(R.id.tgbRequireResponse).performClick();
    save(editor, main);
    EventViewActivity view = openFirstEventOn(today);

    touch(view.findViewById(R.id.btnExtraMenu));
    PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    ListView items = menu.getContentView().findViewById(R.id.lvViewType);
    items.getAdapter().getView(0, null, items).findViewById(R.id.txtText).performClick();
    AcceptedEventActivity accepted = next(view, AcceptedEventActivity.class);
    idle();

    assertEquals("Team dinner", ((TextView) accepted.findViewById(R.id.tvContent)).getText().toString());
    // Never synchronized, so no guest can have joined yet.
    assertEquals(View.VISIBLE, accepted.findViewById(R.id.tvNoResponse).getVisibility());
  }

  @Test
  public void chosenCategoryIsStoredWithTheEvent() {
    main.findViewById(R.id.btnNewEvent).performClick();
    AddingEventActivity editor = next(main, AddingEventActivity.class);
    type(editor, R.id.txtContent, "Birthday party");
    Intent request;

    editor.findViewById(R.id.tvCategory).performClick();
    request = shadowOf(editor).getNextStartedActivity();
    CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, request).setup().get();
    ListView list = categories.findViewById(R.id.lstCategory);
    list.performItemClick(null, 0, 0);
    shadowOf(editor).receiveResult(request, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
    String chosen = shadowOf(categories).getResultIntent().getStringExtra("category_uuid");
    save(editor, main);

    assertEquals(chosen, EventManager.getEventList().get(0).category_uuid);
  }

  @Test
  public void customRepeatCountFromTheDatesScreenEndsTheEvent() {
    main.findViewById(R.id.btnNewEvent).performClick();
    AddingEventActivity editor = next(main, AddingEventActivity.class);
    Intent editorRequest = started;
    type(editor, R.id.txtContent, "Piano practice");

    editor.findViewById(R.id.radCustom).performClick();
    AdvanceDateActivity dates = next(editor, AdvanceDateActivity.class);
    ((ViewPager) dates.findViewById(R.id.pager)).setCurrentItem(3, false);
    idle();
    type(dates, R.id.edRecurringTimes, "3");
    touch(dates.findViewById(R.id.btnAccept));
    shadowOf(editor).receiveResult(started, shadowOf(dates).getResultCode(), shadowOf(dates).getResultIntent());
    started = editorRequest;
    save(editor, main);

    // Every day, three times.
    assertEquals(List.of("Piano practice"), shownOn(today));
    assertEquals(List.of("Piano practice"), shownOn(DateUtil.addDay(today, 2)));
    assertEquals(List.of(), shownOn(DateUtil.addDay(today, 3)));
  }
}
