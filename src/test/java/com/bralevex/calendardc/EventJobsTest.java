/*
 * Drives the event screens end to end under Robolectric. Each test opens the editor either from
 * the home screen's "+" (addWeeklyEvent) or from the intent the widget provider builds
 * (editorFromWidget), fills it, and stores it through save. save clicks Save, checks that the
 * editor is finishing, and hands the result to the opener when there is one. Outcomes are read
 * back either from the store, through EventManager and ActionDateEventDao, or from the screens:
 * shownOn pages the month calendar forward to a date and collects the contents of that day's list.
 * Both shownOn and addWeeklyEvent read main, so a test must launch the home screen before calling
 * them.
 */
package com.bralevex.calendardc;

import static com.bralevex.calendardc.AppDriver.confirm;
import static com.bralevex.calendardc.AppDriver.idle;
import static com.bralevex.calendardc.AppDriver.next;
import static com.bralevex.calendardc.AppDriver.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bralevex.calendardc.bean.ActionDateEvent;
import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.business.EventManager;
import com.bralevex.calendardc.db.ActionDateEventDao;
import com.bralevex.calendardc.layout.EventListLayout;
import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.util.StringUtil;
import com.bralevex.calendardc.widget.DCWidgetProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Events: the editor (J07) from the home screen's "+" and from a widget's, one event's view with
 * done mark, edit, copy, remove and accepted list (J08), the event list's search (J09), and the
 * read-only view a reminder opens.
 */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {
  /**
   * Rule from AppDriver.newProcess that wraps every test. Several tests read
   * EventManager.getEventList().get(0) as the event they just saved, so they depend on starting
   * with no stored events.
   */
  @Rule
  public final TestRule process = AppDriver.newProcess();

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Fixed once when the test instance is built. Every date checked is an offset of it, such as
   * today + 7 for the weekly repeat.
   */
  private final Date today = DateUtil.today();
  /**
   * Stays null until a test launches the home screen. Tests that open only the editor from a
   * widget never set it.
   */
  private MainActivity main;

  /**
   * Replaces the whole text of the EditText with that id. A ClassCastException follows if the id
   * names another kind of view.
   */
  private static void type(Activity activity, int id, String text) {
    ((EditText) activity.findViewById(id)).setText(text);
  }

  /** A widget's "+": the editor with no home screen behind it. */
  private AddingEventActivity editorFromWidget() {
    // The RemoteViews is only what buildButtonPendingIntent is handed. shadowOf then reads back
    // the intent held inside the returned PendingIntent, and that intent is opened with no
    // activity behind it.
    RemoteViews widget = new RemoteViews(app.getPackageName(), R.layout.widget_activity);
    Intent plus = shadowOf(DCWidgetProvider.buildButtonPendingIntent(app, widget, 1)).getSavedIntent();
    return AppDriver.open(AddingEventActivity.class, plus);
  }

  /** Saves and hands the editor's result to the screen that opened it, if any. */
  private static void save(AddingEventActivity editor, Activity opener) {
    editor.findViewById(R.id.btnSave).performClick();
    // The editor finishes only when it accepts its input.
    // emptyContentGivesTheRequiredMessageAndSavesNothing covers the rejected case without this
    // helper.
    assertTrue(editor.isFinishing());
    if (opener != null) {
      // Robolectric does not deliver an activity result by itself, so it is handed over here. A
      // null opener, as when the editor came from the widget intent, skips the handover.
      AppDriver.returnResult(editor, opener);
    }
    // Lets posted work from the save and the result run before the caller reads the screen or the
    // store.
    idle(1);
  }

  /** "+" on the home screen, then a weekly event with a reminder 30 hours before. */
  private void addWeeklyEvent(String content) {
    main.findViewById(R.id.btnNewEvent).performClick();
    AddingEventActivity editor = next(AddingEventActivity.class);
    type(editor, R.id.txtContent, content);
    // 30 with ALERT_TIME_HOUR is read back as alertTime and alertTimeType in
    // weeklyEventWithAReminderShowsOnItsDatesOnly.
    AppDriver.remindBefore(editor, 30, DateEvent.ALERT_TIME_HOUR);
    // With the weekly repeat the event falls on today, today + 7, today + 14 and so on, which the
    // tests check through shownOn.
    editor.findViewById(R.id.radWeekly).performClick();
    save(editor, main);
  }

  /** Two weekly events added on the home screen, then the event list. */
  private void listSwimAndDentist() {
    main = AppDriver.launch().get();
    addWeeklyEvent("Swim lesson at the pool");
    addWeeklyEvent("Dentist");
    // Switches the home screen by the text of the menu item for the list of events. The search
    // tests then work on that list.
    main.viewCalendar(main.getString(R.string.menu_event_list_by_list));
    idle(1);
  }

  /**
   * Swipes the calendar forward to the date (each test asks for its dates in order, from today
   * on), taps it and reads the day's event list below the calendar.
   */
  private List<String> shownOn(Date date) {
    ViewPager pager = main.findViewById(R.id.pagerMonthCalendar);
    // Takes the fragment for the pager's current position, so onSelectDate acts on the month on
    // screen.
    SlideEventMonthGridFragment page = (SlideEventMonthGridFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    // onSelectDate is false while the date is not on this month page. Each false moves the pager
    // one page forward, and after six moves the assertion fails. Dates behind the current page are
    // never reached, so the dates must be asked in increasing order. For example, today + 21 from
    // late in a month takes one move.
    for (int swipes = 0; !page.onSelectDate(date); swipes++) {
      assertTrue("the calendar does not reach " + date, swipes < 6);
      // No smooth scroll, so the page changes at once and idle can settle it.
      pager.setCurrentItem(pager.getCurrentItem() + 1, false);
      idle(1);
      page = (SlideEventMonthGridFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }
    idle(1);
    List<String> contents = new ArrayList<>();
    // An empty day shows the no-event layout, and an empty list is returned without reading
    // listEvent.
    if (main.findViewById(R.id.layoutNoEvent).getVisibility() == View.VISIBLE) return contents;
    ListAdapter adapter = ((ListView) main.findViewById(R.id.listEvent)).getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      // Only strContent is collected, so two events with the same text are not told apart.
      contents.add(((DateEvent) adapter.getItem(i)).strContent);
    }
    return contents;
  }

  @Test
  public void weeklyEventWithAReminderShowsOnItsDatesOnly() {
    main = AppDriver.launch().get();
    addWeeklyEvent("Swim lesson at the pool");

    // Today and today + 7 show the event and today + 1 does not, which is the weekly rule. The
    // dates are asked in the forward order shownOn needs.
    assertEquals(List.of("Swim lesson at the pool"), shownOn(today));
    assertEquals(List.of(), shownOn(DateUtil.addDay(today, 1)));
    assertEquals(List.of("Swim lesson at the pool"), shownOn(DateUtil.addDay(today, 7)));
    // The only stored event in this test.
    DateEvent stored = EventManager.getEventList().get(0);
    assertEquals(DateEvent.ALERT_TYPE_BEFORE, stored.alertType);
    assertEquals(30, stored.alertTime);
    assertEquals(DateEvent.ALERT_TIME_HOUR, stored.alertTimeType);
  }

  @Test
  public void eventFromTheCalendarIsMarkedDoneEditedCopiedAndRemoved() throws Exception {
    main = AppDriver.launch().get();
    addWeeklyEvent("Swim lesson");
    Date nextWeek = DateUtil.addDay(today, 7);
    // Brings next week's date on screen and selects it, so the row opened below belongs to that
    // date.
    shownOn(nextWeek);
    ListView listEvent = main.findViewById(R.id.listEvent);
    listEvent.performItemClick(listEvent.getChildAt(0), 0, 0);
    EventViewActivity view = next(EventViewActivity.class);

    // Done on the date it was opened on, and on no other.
    view.findViewById(R.id.tvFinishTaskIcon).performClick();
    // The done mark is kept per event id and per date, so the id comes from the stored event.
    int id = EventManager.getEventList().get(0).ID;
    ActionDateEventDao done = new ActionDateEventDao(app);
    assertEquals(ActionDateEvent.DONE, done.getActionEvent(id, nextWeek).action);
    assertNull(done.getActionEvent(id, today));

    touch(view.findViewById(R.id.btnEdit));
    AddingEventActivity editor = next(AddingEventActivity.class);
    assertEquals("Swim lesson", ((EditText) editor.findViewById(R.id.txtContent)).getText().toString());
    type(editor, R.id.txtContent, "Swim lesson, pool B");
    // The view is the opener here: it receives the editor's result and shows the new content
    // checked next.
    save(editor, view);
    assertEquals("Swim lesson, pool B", ((TextView) view.findViewById(R.id.tvContent)).getText().toString());
    // Today + 14 comes after today + 7, keeping shownOn's forward order. The edit reaches later
    // repeats too.
    assertEquals(List.of("Swim lesson, pool B"), shownOn(DateUtil.addDay(today, 14)));

    // The copy is saved with new text as a separate event, as the removal below shows.
    touch(view.findViewById(R.id.btnDuplicate));
    editor = next(AddingEventActivity.class);
    type(editor, R.id.txtContent, "Swim lesson for Tom");
    save(editor, view);

    touch(view.findViewById(R.id.btnRemove));
    confirm();
    // Remove asks for confirmation, confirm accepts it, and waitFor holds until the view is
    // finishing.
    AppDriver.waitFor(view::isFinishing);
    // Only the copy remains on today + 21, so removing the original left the copy in place.
    assertEquals(List.of("Swim lesson for Tom"), shownOn(DateUtil.addDay(today, 21)));
  }

  @Test
  public void searchFindsAnEventByAWordOfItsContent() {
    listSwimAndDentist();

    touch(main.findViewById(R.id.btnSearch));
    type(main, R.id.txtSearch, "pool");
    // The list filters as text is typed, so after one idle it holds only the matching row.
    idle(1);

    // eventList is the event list view's own list, not the calendar's listEvent.
    ListView found = main.findViewById(R.id.eventList);
    assertEquals(1, found.getAdapter().getCount());
    assertEquals("Swim lesson at the pool", ((DateEvent) found.getAdapter().getItem(0)).strContent);
    // The click passes a null view and still starts EventViewActivity, read from the next intent
    // main started.
    found.performItemClick(null, 0, 0);
    assertEquals(EventViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void rowsOfASearchAloneAreOfferedForDeletionAndDeleted() {
    listSwimAndDentist();
    touch(main.findViewById(R.id.btnExtraMenu));
    // Switches the event list to its by-list mode through the extra menu before searching.
    AppDriver.menuItem(R.string.eventlist_view_bylist);
    touch(main.findViewById(R.id.btnSearch));
    type(main, R.id.txtSearch, "pool");
    idle(1);
    // The EventListLayout is found in the window's view tree, so its own Choose all and Delete
    // buttons are the ones clicked.
    View events = AppDriver.find(main.getWindow().getDecorView(), EventListLayout.class);
    ListView found = events.findViewById(R.id.eventList);

    // A swipe to the left offers the found row's own Delete.
    AppDriver.swipeLeft(found, found.getChildAt(0));
    assertEquals(View.VISIBLE, found.getChildAt(0).findViewById(R.id.btnDelete).getVisibility());

    // A long press chooses; Choose all and Delete take the events found, not the hidden ones.
    AppDriver.longPress(found, found.getChildAt(0));
    events.findViewById(R.id.btnChooseAll).performClick();
    events.findViewById(R.id.btnDelete).performClick();
    confirm();
    // Clearing the search brings back every stored event. Only Dentist is left, so the delete took
    // the found row and not the row the filter hid.
    type(main, R.id.txtSearch, "");
    idle(1);
    assertEquals(1, found.getAdapter().getCount());
    assertEquals("Dentist", ((DateEvent) found.getAdapter().getItem(0)).strContent);
  }

  @Test
  public void eventWhoseCategoryIsNoLongerStoredIsStillListedOnItsDay() throws Exception {
    AddingEventActivity editor = editorFromWidget();
    type(editor, R.id.txtContent, "Dentist");
    save(editor, null);
    // A category the app does not hold (removed, or made on another device).
    DateEvent dentist = EventManager.getEventList().get(0);
    dentist.category_uuid = "a-removed-category";
    // The changed category is written back before the home screen is launched and reads it.
    EventManager.update(app, dentist);

    main = AppDriver.launch().get();
    assertEquals(List.of("Dentist"), shownOn(today));
  }

  @Test
  public void emptyContentGivesTheRequiredMessageAndSavesNothing() {
    AddingEventActivity editor = editorFromWidget();

    editor.findViewById(R.id.btnSave).performClick();

    // A rejected save leaves the editor open.
    assertFalse(editor.isFinishing());
    // error00001 is formatted with the content field's label as its argument.
    assertEquals(editor.getString(R.string.error00001, editor.getString(R.string.txtEventContent)),
        AppDriver.message());
    // The active list must be empty, so getEventList().get(0) is not usable here.
    assertTrue(EventManager.getActiveEventList(app).isEmpty());
  }

  @Test
  public void customRepeatCountFromTheDatesScreenEndsTheEvent() {
    AddingEventActivity editor = editorFromWidget();
    type(editor, R.id.txtContent, "Piano practice");

    editor.findViewById(R.id.radCustom).performClick();
    AdvanceDateActivity dates = next(AdvanceDateActivity.class);
    ((ViewPager) dates.findViewById(R.id.pager)).setCurrentItem(3, false);
    idle(1);
    type(dates, R.id.edRecurringTimes, "3");
    touch(dates.findViewById(R.id.btnAccept));
    // The dates screen's result is handed to the editor before saving, the same as save does for
    // the editor.
    AppDriver.returnResult(dates, editor);
    save(editor, null);

    // Every day, three times.
    assertEquals(1, EventManager.getDateEvent(app, DateUtil.addDay(today, 2)).length);
    assertEquals(0, EventManager.getDateEvent(app, DateUtil.addDay(today, 3)).length);
  }

  @Test
  public void chosenCategoryIsStoredWithTheEvent() {
    AddingEventActivity editor = editorFromWidget();
    type(editor, R.id.txtContent, "Birthday party");

    editor.findViewById(R.id.tvCategory).performClick();
    CategoryActivity categories = next(CategoryActivity.class);
    ((ListView) categories.findViewById(R.id.lstCategory)).performItemClick(null, 0, 0);
    // The first category row is picked, and its uuid is read from the result intent before that
    // result reaches the editor.
    String chosen = shadowOf(categories).getResultIntent().getStringExtra("category_uuid");
    AppDriver.returnResult(categories, editor);
    save(editor, null);

    assertEquals(chosen, EventManager.getEventList().get(0).category_uuid);
  }

  @Test
  public void ownerOfAnInvitationOpensTheAcceptedList() {
    AddingEventActivity editor = editorFromWidget();
    type(editor, R.id.txtContent, "Team dinner");
    type(editor, R.id.txtEmailList, "an@example.com");
    // Turns on the response requirement. Together with the e-mail list, this makes the event an
    // invitation.
    editor.findViewById(R.id.tgbRequireResponse).performClick();
    save(editor, null);
    // A widget's event row opens the view by the event's id.
    Intent row = new Intent(app, EventViewActivity.class)
        .putExtra(DCWidgetProvider.WIDGET_EVENT_DATA, EventManager.getEventList().get(0).ID);
    // Opened by intent alone, the way a widget row would open it, so no calendar screen is
    // involved.
    EventViewActivity view = AppDriver.open(EventViewActivity.class, row);

    touch(view.findViewById(R.id.btnExtraMenu));
    AppDriver.menuItem(R.string.accepted_event_menu);
    AcceptedEventActivity accepted = next(AcceptedEventActivity.class);
    idle(1);

    assertEquals("Team dinner", ((TextView) accepted.findViewById(R.id.tvContent)).getText().toString());
    // Never synchronized, so no guest can have joined yet.
    assertEquals(View.VISIBLE, accepted.findViewById(R.id.tvNoResponse).getVisibility());
  }

  @Test
  public void reminderOpensTheReadOnlyViewThatSharesTheText() {
    AddingEventActivity editor = editorFromWidget();
    type(editor, R.id.txtContent, "Call the bank");
    // One minute in the past, so the reminder is already due when the alarm runs.
    Date dueNow = DateUtil.addMinute(new Date(), -1);
    editor.findViewById(R.id.btnStartTime).performClick();
    ((TimePickerDialog) AppDriver.dialog()).updateTime(Integer.parseInt(StringUtil.format(dueNow, "H")),
        Integer.parseInt(StringUtil.format(dueNow, "m")));
    confirm();
    save(editor, null);

    // Runs the pending alarm for the saved event.
    AppDriver.runAlarm();
    idle(1);

    // The intent AppDriver.opened gives for this content is then opened as the read-only viewer.
    EventViewerActivity viewer = AppDriver.open(EventViewerActivity.class, AppDriver.opened("Call the bank"));
    assertEquals("Call the bank", ((EditText) viewer.findViewById(R.id.txtContentEvent)).getText().toString());
    viewer.findViewById(R.id.btnShare).performClick();
    Intent chooser = shadowOf(viewer).getNextStartedActivity();
    // Share starts a chooser. Its wrapped intent, under EXTRA_INTENT, carries the content as
    // EXTRA_TEXT.
    assertEquals("Call the bank", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
  }
}
