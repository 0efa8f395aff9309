/*
 * Drives MainActivity in the Vietnamese locale set by the "vi" qualifier and checks what the home
 * screen shows. This covers month and week titles, lunar days, holidays, each calendar view opened
 * from the menu, going to a date by solar or lunar date, and the bottom menu. Expected text comes
 * from the helpers title and day, which use Calendar in the default time zone. Dates come from
 * date, set at local midnight. A cell is found by the Date held as the tag of one of its child
 * views (position), and the page on screen by matching a child's left edge to the pager's scroll
 * (currentPage). tapCell combines position with performItemClick.
 */
package com.bralevex.calendardc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bralevex.calendardc.util.DateUtil;
import com.bralevex.calendardc.vietnam.VietCalendar;
import com.bralevex.calendardc.widget.FixedTableLayout;
import com.bralevex.calendardc.widget.HeaderColEventTable;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.github.florent37.singledateandtimepicker.widget.WheelPicker;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The home screen in Vietnamese, the app's own language (jobs J01-J06). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "vi")
public class HomeScreenTest {

  /**
   * Rule from AppDriver.newProcess that wraps every test. Each test then launches its own
   * MainActivity.
   */
  @Rule
  public final TestRule newProcess = AppDriver.newProcess();

  @Test
  public void launcherOpensTodaysWeekWithLunarDaysFromMonday() throws Exception {
    MainActivity main = AppDriver.launch().get();
    Date today = DateUtil.today();
    assertEquals(title(today), main.txtCurMonth.getText().toString());

    Calendar c = Calendar.getInstance();
    c.setTime(today);
    // convertSolar2Lunar is given day, 1-based month and year, with 7.0 as its last argument.
    // Element 0 of its result is compared with the lunar day.
    int[] lunar = VietCalendar.convertSolar2Lunar(c.get(Calendar.DAY_OF_MONTH),
        c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR), 7.0);
    GridView grid = currentPage(main.findViewById(R.id.pagerMonthCalendar)).findViewById(R.id.gridCalendar);
    TextView lunarDay = grid.getChildAt(position(grid, R.id.tvEvent, today)).findViewById(R.id.lunar);
    // Only the part before the first "/" of the lunar cell text is compared.
    assertEquals(String.valueOf(lunar[0]), lunarDay.getText().toString().split("/")[0]);

    // Vietnamese weeks start on Monday, in the header and in the row under it.
    assertEquals(View.VISIBLE, main.findViewById(R.id.sun2).getVisibility());
    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so (d + 5) % 7 gives Monday 0 through
    // Sunday 6. For example, Sunday gives (1 + 5) % 7 = 6 and Monday gives (2 + 5) % 7 = 0.
    int daysFromMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    // The grid must begin at the Monday of today's week, in its first cell.
    assertEquals(0, position(grid, R.id.tvEvent, DateUtil.addDay(today, -daysFromMonday)));
  }

  @Test
  public void swipingToTheNextMonthChangesTheTitle() throws Exception {
    MainActivity main = AppDriver.launch().get();
    AppDriver.touch(main.findViewById(R.id.imvPullDown));
    ViewPager pager = main.findViewById(R.id.pagerMonthCalendar);
    // One page forward, with the default scroll. The idle after it lets the title update.
    pager.setCurrentItem(pager.getCurrentItem() + 1);
    AppDriver.idle(main);
    // In December the next month falls in the next year, so title appends "-" and that year.
    assertEquals(title(DateUtil.addMonth(DateUtil.today(), 1)), main.txtCurMonth.getText().toString());
  }

  @Test
  public void recreatingTheHomeScreenShowsItsMonthAndWeekPagesAgain() throws Exception {
    ActivityController<MainActivity> screen = AppDriver.launch();
    // Recreated right after launch, the month title must come back.
    screen.recreate();
    MainActivity main = screen.get();
    AppDriver.idle(main);
    assertEquals(title(DateUtil.today()), main.txtCurMonth.getText().toString());

    AppDriver.menu(main, R.string.menu_event_list_by_week);
    AppDriver.idle(main);
    String week = main.txtCurMonth.getText().toString();
    // The week title taken before this recreate must be shown again after it.
    screen.recreate();
    main = screen.get();
    AppDriver.idle(main);
    assertEquals(week, main.txtCurMonth.getText().toString());
  }

  @Test
  public void weekViewOfASundayStartsOnTheMondayBefore() throws Exception {
    MainActivity main = AppDriver.launch().get();
    AppDriver.menu(main, R.string.menu_event_list_by_week);
    AppDriver.idle(main);
    // 31 August 2025 is a Sunday. Since weeks start on Monday, its week begins on 25 August, which
    // is week 35, and the first cell of the week grid reads 25. title adds "-2025" only when 2025
    // is not the current year.
    main.jumpToDate(date(2025, 8, 31));
    AppDriver.idle(main);
    assertEquals("Tuần 35, " + title(date(2025, 8, 25)), main.txtCurMonth.getText().toString());
    GridView grid = currentPage(main.findViewById(R.id.pager)).findViewById(R.id.GridView);
    assertEquals("25", ((TextView) grid.getChildAt(0).findViewById(R.id.tvDayheader)).getText().toString());
  }

  @Test
  public void backToTheWeekViewTheTitleNamesTheWeekSwipedTo() throws Exception {
    MainActivity main = AppDriver.launch().get();
    AppDriver.menu(main, R.string.menu_event_list_by_week);
    AppDriver.idle(main);
    ViewPager pager = main.findViewById(R.id.pager);
    // One week forward, then month view and back to week view. The title must name the week swiped
    // to, not today's week.
    pager.setCurrentItem(pager.getCurrentItem() + 1);
    AppDriver.idle(main);
    String next = main.txtCurMonth.getText().toString();
    AppDriver.menu(main, R.string.menu_event_list_by_month);
    AppDriver.menu(main, R.string.menu_event_list_by_week);
    AppDriver.idle(main);
    assertEquals(next, main.txtCurMonth.getText().toString());
  }

  @Test
  public void selectingADateShowsItsSolarOrLunarHoliday() throws Exception {
    MainActivity main = AppDriver.launch().get();
    AppDriver.touch(main.findViewById(R.id.imvPullDown));
    // Jumps to 1 April 2025 so the month page holding both dates tapped below is on screen.
    main.jumpToDate(date(2025, 4, 1));
    AppDriver.idle(main);
    GridView grid = currentPage(main.findViewById(R.id.pagerMonthCalendar)).findViewById(R.id.gridCalendar);
    TextView holiday = main.findViewById(R.id.txtIdiom);

    tapCell(grid, R.id.tvEvent, date(2025, 4, 30));
    AppDriver.idle(main);
    assertEquals("Ngày Giải phóng miền Nam", holiday.getText().toString());
    // Lunar 10/3
    tapCell(grid, R.id.tvEvent, date(2025, 4, 7));
    AppDriver.idle(main);
    assertEquals("Giỗ Tổ Hùng Vương", holiday.getText().toString());
    // isShown also needs every parent to be visible, so the holiday line is actually on screen.
    assertTrue(holiday.isShown());
  }

  @Test
  public void eachCalendarViewOpensFromItsMenuItem() throws Exception {
    MainActivity main = AppDriver.launch().get();
    // The two arrays run in step. Menu item i must leave exactly one visible child of
    // layoutCalendar, of the class views[i]. The 3-day and 1-day items both expect a
    // FixedTableLayout.
    int[] items = {R.string.menu_event_list_by_block, R.string.menu_event_list_by_week,
        R.string.menu_event_list_by_3day, R.string.menu_event_list_by_1day,
        R.string.menu_event_list_full_month, R.string.menu_event_list_by_month};
    Class<?>[] views = {DayCalendarLayout.class, EventWeekLayout.class, FixedTableLayout.class,
        FixedTableLayout.class, EventFullMonthLayout.class, CalendarLayout.class};
    ViewGroup content = main.findViewById(R.id.layoutCalendar);
    View last = null;
    for (int i = 0; i < items.length; i++) {
      AppDriver.menu(main, items[i]);
      AppDriver.idle(main);
      View shown = null;
      for (int j = 0; j < content.getChildCount(); j++) {
        if (content.getChildAt(j).getVisibility() == View.VISIBLE) {
          // A second visible child fails here, since only one view may show at a time.
          assertEquals(null, shown);
          shown = content.getChildAt(j);
        }
      }
      assertTrue(views[i].isInstance(shown));
      // Each view must be a different instance from the one before, even the two
      // FixedTableLayouts. The first comparison is against null.
      assertNotSame(last, shown);
      last = shown;
    }
  }

  @Test
  public void threeDayViewJumpsToADayShownAndToTheDayBefore() throws Exception {
    MainActivity main = AppDriver.launch().get();
    AppDriver.menu(main, R.string.menu_event_list_by_3day);
    AppDriver.idle(main);
    // Private fields read by reflection: the table, its header table, the scroll view of the day
    // columns, and the width of header cell 1, used as one day column's width.
    FixedTableLayout table = ReflectionHelpers.getField(main, "layoutTableEvent");
    TableLayout headers = ReflectionHelpers.getField(table, "tableB");
    HorizontalScrollView columns = ReflectionHelpers.getField(table, "horizontalScrollViewD");
    int width = ((int[]) ReflectionHelpers.getField(table, "headerCellsWidth"))[1];

    main.jumpToDate(DateUtil.addDay(DateUtil.today(), 2));
    // Today + 2 is among the days shown, so the columns scroll two widths. With a width of 120,
    // that is a scroll of 240.
    assertEquals(2 * width, columns.getScrollX());
    main.jumpToDate(DateUtil.addDay(DateUtil.today(), -1));
    HeaderColEventTable first = (HeaderColEventTable) ((TableRow) headers.getChildAt(0)).getChildAt(0);
    // Today - 1 is not shown, so the table must now start there, and its first header cell holds
    // that date.
    assertEquals(DateUtil.addDay(DateUtil.today(), -1), first.eventDate.getSolarDate());
  }

  @Test
  public void doubleTapOnAFullMonthDateOpensItsDetails() throws Exception {
    MainActivity main = AppDriver.launch().get();
    AppDriver.menu(main, R.string.menu_event_list_full_month);
    AppDriver.idle(main);
    GridView grid = currentPage(main.findViewById(R.id.pagerMonth)).findViewById(R.id.gridFullMonth);
    // The first date of the month plus 14 days is the 15th, which the detail screen shows as "15".
    Date date = DateUtil.addDay(DateUtil.getFirstDate(DateUtil.today()), 14);
    tapCell(grid, R.id.layoutEventDateCell, date);
    // Two taps in a row on the same cell make the double tap that opens the details.
    tapCell(grid, R.id.layoutEventDateCell, date);

    DateDetailActivity detail = AppDriver.next(DateDetailActivity.class);
    assertEquals(date, detail.getIntent().getSerializableExtra("Date"));
    assertEquals("15", ((TextView) detail.findViewById(R.id.txtDate)).getText().toString());
  }

  @Test
  public void fullMonthDaysStayWholeDaysAcrossAClockChange() throws Exception {
    // Berlin's clocks go back an hour on 25 October 2026.
    TimeZone zone = TimeZone.getDefault();
    // Changed for this test only and restored in finally, since date(), title and day all read the
    // default zone.
    TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    try {
      MainActivity main = AppDriver.launch().get();
      AppDriver.menu(main, R.string.menu_event_list_full_month);
      main.jumpToDate(date(2026, 10, 15));
      AppDriver.idle(main);
      GridView grid = currentPage(main.findViewById(R.id.pagerMonth)).findViewById(R.id.gridFullMonth);
      // Although 25 October 2026 has 25 hours in this zone, the cell three places later must hold
      // exactly date(2026, 10, 28), local midnight of the 28th.
      assertEquals(position(grid, R.id.layoutEventDateCell, date(2026, 10, 25)) + 3,
          position(grid, R.id.layoutEventDateCell, date(2026, 10, 28)));
    } finally {
      TimeZone.setDefault(zone);
    }
  }

  @Test
  public void goToDateTodayButtonAndLunarToggle() throws Exception {
    // Six rows, as chosen on an earlier run.
    AppDriver.setting("view_full_month", "1");
    MainActivity main = AppDriver.launch().get();
    TextView header = main.findViewById(R.id.txtSelectedDate);
    Date today = DateUtil.today();
    // The day after today, or the day before when today ends the month.
    int days = DateUtil.getFirstDate(DateUtil.addDay(today, 1)).equals(DateUtil.getFirstDate(today)) ? 1 : -1;
    goTo(main, days);
    assertTrue(header.getText().toString(), header.getText().toString().contains(day(DateUtil.addDay(today, days))));

    // From the next month, then back to today.
    ViewPager pager = main.findViewById(R.id.pagerMonthCalendar);
    // From the next month's page, goTo with the same step must give the same date as before.
    pager.setCurrentItem(pager.getCurrentItem() + 1);
    AppDriver.idle(main);
    goTo(main, days);
    assertTrue(header.getText().toString(), header.getText().toString().contains(day(DateUtil.addDay(today, days))));
    AppDriver.touch(main.findViewById(R.id.btnCurrDate));
    AppDriver.idle(main);
    assertTrue(header.getText().toString(), header.getText().toString().contains(day(today)));

    // Toggled here, the lunar text of today's cell becomes a single space.
    AppDriver.menu(main, R.string.menu_view_with_lunar);
    AppDriver.idle(main);
    GridView grid = currentPage(pager).findViewById(R.id.gridCalendar);
    TextView lunarDay = grid.getChildAt(position(grid, R.id.tvEvent, today)).findViewById(R.id.lunar);
    assertEquals(" ", lunarDay.getText().toString());
  }

  @Test
  public void goToDateByItsLunarDate() throws Exception {
    MainActivity main = AppDriver.launch().get();
    AppDriver.menu(main, R.string.menu_goto);
    Dialog dialog = ShadowDialog.getLatestDialog();
    // The dialog's second radio button switches it to lunar date input.
    AppDriver.find(dialog.getWindow().getDecorView(), RadioGroup.class).getChildAt(1).performClick();
    SingleDateAndTimePicker picker = AppDriver.find(dialog.getWindow().getDecorView(), SingleDateAndTimePicker.class);
    @SuppressWarnings("unchecked")
    WheelPicker<Integer> day = (WheelPicker<Integer>) picker.getChildAt(0);
    picker.getYearsPicker().setDefault(2027);

    // Turned to lunar month 12 of 2027, which has no day 30.
    picker.getMonthPicker().setDefault(10);
    // A touch at 0.7 of the wheel's height is the same one-row forward touch that goTo uses.
    AppDriver.touch(picker.getMonthPicker(), 0.7f);
    day.setDefault(30);
    // The day wheel must refuse 30 for that month.
    assertNotEquals(Integer.valueOf(30), day.getCurrentItem());

    picker.getMonthPicker().setDefault(7);
    day.setDefault(15);
    // The lunar values set with setDefault(7) and 15 must give solar 15 September 2027 in the
    // header.
    dialog.findViewById(android.R.id.button1).performClick();
    AppDriver.idle(main);
    TextView header = main.findViewById(R.id.txtSelectedDate);
    assertTrue(header.getText().toString(), header.getText().toString().contains(day(date(2027, 9, 15))));
  }

  @Test
  public void menuKeyOpensTheBottomMenuAndBackClosesIt() throws Exception {
    MainActivity main = AppDriver.launch().get();
    main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
    PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertTrue(menu.isShowing());
    // The bottom menu offers six items.
    assertEquals(6, ((ListView) menu.getContentView().findViewById(R.id.menuList)).getAdapter().getCount());
    main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertFalse(menu.isShowing());

    // A chosen item closes the menu; the next press opens it again.
    main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
    menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    ((ListView) menu.getContentView().findViewById(R.id.menuList)).performItemClick(null, MenuPopupMain.MENU_SETTING, 0);
    assertFalse(menu.isShowing());
    main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
    assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
  }

  /** Menu "go to date": turns the picker's day wheel one row (days = 1 or -1) and presses OK. */
  private static void goTo(MainActivity main, int days) {
    AppDriver.menu(main, R.string.menu_goto);
    Dialog dialog = ShadowDialog.getLatestDialog();
    AppDriver.idle(main);
    View dayWheel = AppDriver.find(dialog.getWindow().getDecorView(), SingleDateAndTimePicker.class).getChildAt(0);
    // 0.5 + 0.2 * days gives 0.7 for days = 1 and 0.3 for days = -1: a touch one row below or
    // above the middle of the wheel.
    AppDriver.touch(dayWheel, 0.5f + 0.2f * days);
    dialog.findViewById(android.R.id.button1).performClick();
    AppDriver.idle(main);
  }

  /** The month title as the home screen shows it in Vietnamese: the year only outside this one. */
  private static String title(Date date) {
    Calendar c = Calendar.getInstance();
    // Read before setTime, so year is the current year. For example, March 2026 seen in 2025 gives
    // "THÁNG 3-2026", but seen in 2026 gives "THÁNG 3".
    int year = c.get(Calendar.YEAR);
    c.setTime(date);
    return "THÁNG " + (c.get(Calendar.MONTH) + 1) + (c.get(Calendar.YEAR) == year ? "" : "-" + c.get(Calendar.YEAR));
  }

  /** The date as the header writes it in Vietnamese, as in "30 tháng 4, 2025". */
  private static String day(Date date) {
    Calendar c = Calendar.getInstance();
    c.setTime(date);
    // Calendar months start at 0, hence the + 1.
    return c.get(Calendar.DAY_OF_MONTH) + " tháng " + (c.get(Calendar.MONTH) + 1) + ", " + c.get(Calendar.YEAR);
  }

  private static Date date(int year, int month, int day) {
    Calendar c = Calendar.getInstance();
    // clear() zeroes the time fields, so the result is local midnight with a 1-based month. That
    // is the Date that position compares against the cell tags.
    c.clear();
    c.set(year, month - 1, day);
    return c.getTime();
  }

  /** The page the pager shows. */
  private static View currentPage(ViewPager pager) {
    for (int i = 0; i < pager.getChildCount(); i++) {
      // Off-screen pages are children too. The one on screen is the child whose left edge equals
      // the pager's scroll offset.
      if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
        return pager.getChildAt(i);
      }
    }
    throw new AssertionError("no page on screen");
  }

  /** The grid position of the cell whose view `tagged` holds the date as its tag. */
  private static int position(GridView grid, int tagged, Date date) {
    // Only laid-out children are searched, so a date outside the visible rows throws. Adding
    // getFirstVisiblePosition turns the child index into the adapter position.
    for (int i = 0; i < grid.getChildCount(); i++) {
      if (date.equals(grid.getChildAt(i).findViewById(tagged).getTag())) {
        return grid.getFirstVisiblePosition() + i;
      }
    }
    throw new AssertionError("no cell for " + date);
  }

  private static void tapCell(GridView grid, int tagged, Date date) {
    int position = position(grid, tagged, date);
    // performItemClick needs the child view, found back by subtracting the first visible position.
    grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, 0);
  }
}
