/*
 * Drives the Advance grid's almanac screens and the update check through AppDriver, each test
 * starting from a newly launched app with the stub server running. A test opens a grid cell, works
 * its picker or list, and then polls the main looper until the screen's text, list or page has
 * filled. Settings written before launch act as the values an earlier run saved, and the screens
 * must read them back. The helpers open list rows and read a row's text or the HTML a detail page
 * loaded.
 */
package com.bralevex.calendardc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.widget.TuviLunarYearPicker;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import stubserver.StubServer;

/**
 * The almanac screens of the Advance grid (J19-J26) and the new-version check (J44), from the
 * app's start against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AlmanacScreensTest {
  /**
   * Cell positions in the Advance grid's gridCategory, passed to performItemClick as both position
   * and id.
   */
  private static final int TUVI_YEAR = 0, TUVI_LIFE = 1, ALMANAC = 2, GOOD_DAYS = 3, PRAYERS = 4, DREAMS = 6,
      ZODIAC = 7;

  /**
   * Resets the app's static state before each test and closes its screens and timers afterwards.
   */
  @Rule
  public final TestRule newProcess = AppDriver.newProcess();

  @Before
  public void startServer() throws Exception {
    // Started inside the test, where the https listener gets the sandbox's TLS provider.
    StubServer.start();
  }

  @Test
  public void birthDateGivesItsZodiacReading() throws Exception {
    Activity zodiac = AppDriver.openFromAdvance(ZODIAC);
    Calendar birth = Calendar.getInstance();
    // 25 July falls inside 23/07 to 22/08, so the reading must open with that sign and its range.
    birth.set(1990, Calendar.JULY, 25);
    ((SingleDateAndTimePicker) zodiac.findViewById(R.id.pckSolar)).selectDate(birth);

    TextView sign = zodiac.findViewById(R.id.tvInfo);
    // The reading fills in after the date is picked, so the test polls for up to ten seconds
    // before it asserts.
    AppDriver.waitFor(() -> sign.getText().toString().startsWith("Sư Tử (23/07 - 22/08)"));
    ListView texts = zodiac.findViewById(R.id.lvContent);
    assertEquals(4, texts.getAdapter().getCount());
  }

  @Test
  public void genderAndBirthYearGiveTheYearReading() throws Exception {
    Activity tuvi = AppDriver.openFromAdvance(TUVI_YEAR);
    TuviLunarYearPicker picker = tuvi.findViewById(R.id.pickerYear);
    // A tap at 70% of the picker's height must select the female gender: the reading then says "Nữ
    // mạng" and user_gender is saved as "1".
    AppDriver.touch(picker.getPckGender(), 0.7f);

    // The year is read after the tap, and the reading must name that same year.
    int year = picker.getYearsPicker().getCurrentYear();
    TextView person = tuvi.findViewById(R.id.tvInfo);
    AppDriver.waitFor(() -> person.getText().toString().contains("(" + year + "), Nữ mạng"));
    assertTrue(((TextView) tuvi.findViewById(R.id.tvContent)).getText().toString().contains("Sao chiếu mệnh"));
    assertEquals("1", AppProperties.getValue("user_gender"));
  }

  @Test
  public void genderAndBirthYearGiveTheLifeReading() throws Exception {
    Activity tuvi = AppDriver.openFromAdvance(TUVI_LIFE);
    TuviLunarYearPicker picker = tuvi.findViewById(R.id.pickerYear);
    // The year is taken before the tap: a tap at 30% of the height must step back one year, for
    // example from 2000 to 1999, with the default gender "Nam mạng".
    int year = picker.getYearsPicker().getCurrentYear() - 1;
    AppDriver.touch(picker.getYearsPicker(), 0.3f);

    TextView reading = tuvi.findViewById(R.id.tvContent);
    AppDriver.waitFor(() -> reading.getText().toString().contains("(" + year + "), Nam mạng"));
    assertTrue(reading.getText().toString().contains("Tam hợp"));
  }

  @Test
  public void savedGenderAndBirthYearComeBackOnBothHoroscopeScreens() throws Exception {
    AppDriver.setting("user_gender", "1");
    AppDriver.setting("nam_sinh", "1990");
    // Each screen is opened from a newly launched home screen, and both must show the saved woman
    // and 1990.
    for (int screen : new int[] {TUVI_YEAR, TUVI_LIFE}) {
      TuviLunarYearPicker picker = AppDriver.openFromAdvance(screen).findViewById(R.id.pickerYear);
      assertTrue(picker.getPckGender().isWoman());
      assertEquals(1990, picker.getYearsPicker().getCurrentYear());
    }
  }

  @Test
  public void prayerCategoryListsItsPrayersAndOneOpens() throws Exception {
    Activity categories = AppDriver.openFromAdvance(PRAYERS);
    Activity prayers = openListItem(categories, 0);
    ListView list = prayers.findViewById(R.id.gridList);
    // The adapter is only set once the list's data has arrived.
    AppDriver.waitFor(() -> list.getAdapter() != null);
    assertEquals(2, list.getAdapter().getCount());

    // The row's title is read first because the detail screen's header and its page heading must
    // repeat it.
    String title = rowText(list, 1);
    Activity prayer = openListItem(prayers, 1);
    assertEquals(title, ((TextView) prayer.findViewById(R.id.tvHeader)).getText().toString());
    assertTrue(waitForPage(prayer).contains("<h3>" + title + "</h3>"));
  }

  @Test
  public void dreamEntryOpens() throws Exception {
    Activity dreams = AppDriver.openFromAdvance(DREAMS);
    ListView list = dreams.findViewById(R.id.gridList);
    AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    String dream = rowText(list, 0);

    Activity meaning = openListItem(dreams, 0);
    assertTrue(waitForPage(meaning).contains("<h3>" + dream + "</h3>"));
  }

  @Test
  public void almanacAndGoodDaysStopAtTheRegistrationGate() throws Exception {
    AdvanceActivity advance = AppDriver.advance();
    GridView grid = advance.findViewById(R.id.gridCategory);
    for (int screen : new int[] {ALMANAC, GOOD_DAYS}) {
      // Clears earlier starts so that the null check below covers only this click.
      shadowOf(advance).clearNextStartedActivities();
      grid.performItemClick(null, screen, screen);
      // No screen starts; the tap is answered with the upgrade warning instead.
      assertNull(shadowOf(advance).getNextStartedActivity());
      assertEquals(advance.getString(R.string.upgrade_warning), AppDriver.message());
      AppDriver.confirm();
      // Confirming the warning must lead to the account screen.
      AppDriver.next(AccountActivity.class);
    }
  }

  @Test
  public void olderVersionGetsTheUpdatePrompt() throws Exception {
    // An earlier run checked two days ago, and had its calendar question answered.
    AppDriver.setting("lasttime_check_update", String.valueOf(System.currentTimeMillis() - 2 * 86400000L));
    AppDriver.setting("ALLOW_READ_CALENDAR", "0");
    MainActivity main = AppDriver.launch().get();

    AppDriver.waitFor(() -> main.getString(R.string.new_version).equals(AppDriver.message()));
    AppDriver.confirm();
    // The positive answer opens the store page for the app's own package id.
    assertEquals("market://details?id=com.bralevex.calendardc",
        shadowOf(main).getNextStartedActivity().getDataString());
  }

  /** Taps a row of an AdvanceCategoryActivity list once it has loaded. */
  private static Activity openListItem(Activity list, int position) throws Exception {
    // Rows are only tappable after the adapter is set, so the helper waits for it before the
    // click.
    ListView rows = list.findViewById(R.id.gridList);
    AppDriver.waitFor(() -> rows.getAdapter() != null);
    rows.performItemClick(null, position, position);
    return AppDriver.next();
  }

  private static String rowText(ListView list, int position) {
    // Builds a new, unattached row view from the adapter and reads the text of its mnuItem label.
    return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.mnuItem)).getText().toString();
  }

  private static String waitForPage(Activity detail) throws Exception {
    WebView page = detail.findViewById(R.id.tvContent);
    // Waits until the WebView has been handed HTML through loadDataWithBaseURL, and then returns
    // that HTML.
    AppDriver.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
    return shadowOf(page).getLastLoadDataWithBaseURL().data;
  }
}
