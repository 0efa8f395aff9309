package com.bralevex.calendardc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.widget.TuviLunarYearPicker;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The almanac screens of the Advance grid (J19-J26), the new-version check (J44) and the error
 * reports (J45), from the app's start against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AlmanacScreensTest {
  private static final int TUVI_YEAR = 0, TUVI_LIFE = 1, ALMANAC = 2, GOOD_DAYS = 3, PRAYERS = 4, DREAMS = 6,
      ZODIAC = 7;
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void startServer() throws Exception {
    // Started inside the test, where the https listener gets the sandbox's TLS provider.
    StubServer.start();
  }

  @Test
  public void birthDateGivesItsZodiacReading() throws Exception {
    Activity zodiac = openFromGrid(ZODIAC);
    Calendar birth = Calendar.getInstance();
    birth.set(1990, Calendar.JULY, 25);
    ((SingleDateAndTimePicker) zodiac.findViewById(R.id.pckSolar)).selectDate(birth);

    TextView sign = zodiac.findViewById(R.id.tvInfo);
    waitFor(() -> sign.getText().toString().startsWith("Sư Tử (23/07 - 22/08)"));
    ListView texts = zodiac.findViewById(R.id.lvContent);
    assertEquals(4, texts.getAdapter().getCount());
  }

  @Test
  public void genderAndBirthYearGiveTheYearReading() throws Exception {
    Activity tuvi = openFromGrid(TUVI_YEAR);
    TuviLunarYearPicker picker = tuvi.findViewById(R.id.pickerYear);
    tap(picker.getPckGender(), 0.7f);

    int year = picker.getYearsPicker().getCurrentYear();
    TextView person = tuvi.findViewById(R.id.tvInfo);
    waitFor(() -> person.getText().toString().contains("(" + year + "), Nữ mạng"));
    assertTrue(((TextView) tuvi.findViewById(R.id.tvContent)).getText().toString().contains("Sao chiếu mệnh"));
    assertEquals("1", AppProperties.getValue("user_gender"));
  }

  @Test
  public void genderAndBirthYearGiveTheLifeReading() throws Exception {
    Activity tuvi = openFromGrid(TUVI_LIFE);
    TuviLunarYearPicker picker = tuvi.findViewById(R.id.pickerYear);
    int year = picker.getYearsPicker().getCurrentYear() - 1;
    tap(picker.getYearsPicker(), 0.3f);

    TextView reading = tuvi.findViewById(R.id.tvContent);
    waitFor(() -> reading.getText().toString().contains("(" + year + "), Nam mạng"));
    assertTrue(reading.getText().toString().contains("Tam hợp"));
  }

  @Test
  public void savedGenderAndBirthYearComeBackOnBothHoroscopeScreens() throws Exception {
    AppProperties.init(app);
    AppProperties.open();
    AppProperties.setValue("user_gender", "1");
    AppProperties.setValue("nam_sinh", "1990");
    AppProperties.commit();
    for (int screen : new int[] {TUVI_YEAR, TUVI_LIFE}) {
      TuviLunarYearPicker picker = openFromGrid(screen).findViewById(R.id.pickerYear);
      assertTrue(picker.getPckGender().isWoman());
      assertEquals(1990, picker.getYearsPicker().getCurrentYear());
    }
  }

  @Test
  public void prayerCategoryListsItsPrayersAndOneOpens() throws Exception {
    Activity categories = openFromGrid(PRAYERS);
    Activity prayers = openListItem(categories, 0);
    ListView list = prayers.findViewById(R.id.gridList);
    waitFor(() -> list.getAdapter() != null);
    assertEquals(2, list.getAdapter().getCount());

    String title = rowText(list, 1);
    Activity prayer = openListItem(prayers, 1);
    assertEquals(title, ((TextView) prayer.findViewById(R.id.tvHeader)).getText().toString());
    assertTrue(waitForPage(prayer).contains("<h3>" + title + "</h3>"));
  }

  @Test
  public void dreamEntryOpens() throws Exception {
    Activity dreams = openFromGrid(DREAMS);
    ListView list = dreams.findViewById(R.id.gridList);
    waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    String dream = rowText(list, 0);

    Activity meaning = openListItem(dreams, 0);
    assertTrue(waitForPage(meaning).contains("<h3>" + dream + "</h3>"));
  }

  @Test
  public void almanacAndGoodDaysStopAtTheRegistrationGate() throws Exception {
    AdvanceActivity advance = openAdvance();
    GridView grid = advance.findViewById(R.id.gridCategory);
    for (int screen : new int[] {ALMANAC, GOOD_DAYS}) {
      grid.performItemClick(null, screen, screen);
      assertNull(shadowOf(advance).getNextStartedActivity());
      AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
      assertEquals(advance.getString(R.string.upgrade_warning), shadowOf(gate).getMessage().toString());
      gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      ShadowLooper.idleMainLooper();
      assertEquals(AccountActivity.class.getName(), shadowOf(advance).getNextStartedActivity().getComponent().getClassName());
    }
  }

  @Test
  public void olderVersionGetsTheUpdatePrompt() throws Exception {
    AppProperties.init(app);
    AppProperties.open();
    AppProperties.setValue("lasttime_check_update", String.valueOf(System.currentTimeMillis() - 2 * 86400000L));
    AppProperties.commit();
    MainActivity main = openMain();

    waitFor(() -> ShadowDialog.getLatestDialog() != null);
    AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(main.getString(R.string.new_version), shadowOf(prompt).getMessage().toString());
    prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("market://details?id=com.bralevex.calendardc",
        shadowOf(main).getNextStartedActivity().getDataString());
  }

  @Test
  public void synchronizingReportsTheCalendarCount() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    MainActivity main = openMain();

    // Menu, Synchronize (while no background sync runs): the Google calendar merge reports its
    // count; the server sync after it stops at the registration gate.
    tap(main.findViewById(R.id.btnMenu), 0.5f);
    ListView items = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lvViewType);
    for (int i = 0; i < items.getAdapter().getCount(); i++) {
      TextView item = items.getAdapter().getView(i, null, items).findViewById(R.id.txtText);
      if (item.getText().toString().equals(main.getString(R.string.menu_synchronize))) {
        waitFor(() -> !GlobalApp.gblnIsSynchronizing);
        item.performClick();
      }
    }

    waitFor(() -> keptErrors().size() >= 1);
    assertEquals(List.of("app-backend.example|Number of event: 0"), keptErrors());
  }

  private static List<String> keptErrors() {
    List<String> reports = new ArrayList<>();
    try {
      for (Map<String, String> report : StubServer.kept("errors")) {
        reports.add(report.get("host") + "|" + report.get("task_error"));
      }
    } catch (IOException e) {
      throw new AssertionError(e);
    }
    return reports;
  }

  private MainActivity openMain() {
    Robolectric.buildActivity(SplashActivity.class).setup();
    Intent next = shadowOf(app).getNextStartedActivity();
    return Robolectric.buildActivity(MainActivity.class, next).setup().get();
  }

  /** Bottom navigation ADVANCE on the home screen. */
  private AdvanceActivity openAdvance() throws Exception {
    MainActivity main = openMain();
    main.findViewById(R.id.mnuAdvance).performClick();
    return (AdvanceActivity) start(shadowOf(main).getNextStartedActivity());
  }

  private Activity openFromGrid(int position) throws Exception {
    AdvanceActivity advance = openAdvance();
    GridView grid = advance.findViewById(R.id.gridCategory);
    grid.performItemClick(null, position, position);
    return start(shadowOf(advance).getNextStartedActivity());
  }

  /** Taps a row of an AdvanceCategoryActivity list once it has loaded. */
  private static Activity openListItem(Activity list, int position) throws Exception {
    ListView rows = list.findViewById(R.id.gridList);
    waitFor(() -> rows.getAdapter() != null);
    rows.performItemClick(null, position, position);
    return start(shadowOf(list).getNextStartedActivity());
  }

  private static String rowText(ListView list, int position) {
    return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.mnuItem)).getText().toString();
  }

  private static String waitForPage(Activity detail) throws InterruptedException {
    WebView page = detail.findViewById(R.id.tvContent);
    waitFor(() -> shadowOf(page).getLastLoadData() != null);
    return shadowOf(page).getLastLoadData().data;
  }

  @SuppressWarnings("unchecked")
  private static Activity start(Intent intent) throws Exception {
    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** A finger taps a view at the given fraction of its height. */
  private static void tap(View view, float down) {
    float x = view.getWidth() / 2f;
    float y = view.getHeight() * down;
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
  }

  /** Runs the main looper while background tasks and the server work, up to ten seconds. */
  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    assertTrue(done.getAsBoolean());
  }
}
