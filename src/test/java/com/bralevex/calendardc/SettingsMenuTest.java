package com.bralevex.calendardc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralevex.calendardc.activity.PrivacyPolicyActivity;
import com.bralevex.calendardc.business.LangManager;
import com.bralevex.calendardc.util.AppMain;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Settings, language, background, about/help, quotation and history, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

  @Before
  public void setUp() throws Exception {
    StubServer.start();
    // The main screens other tests leave open keep their sync timers; a sync they start points
    // AppProperties at their own settings, so none starts here.
    GlobalApp.gblnIsSynchronizing = true;
    // What an earlier test chose stays in these fields of the shared class loader.
    AppMain.FIRST_DAY_OF_WEEK = -1;
  }

  @After
  public void tearDown() {
    for (ActivityController<MainActivity> main : mains) {
      main.pause().stop().destroy();
    }
    GlobalApp.gblnIsSynchronizing = false;
  }

  @Test
  public void mondayAsFirstDayMovesTheHeader() {
    // In the full-month view the main screen keeps its page when the settings close.
    setProperty("view_full_month", "1");
    ActivityController<MainActivity> main = start();
    assertEquals(View.VISIBLE, main.get().txtSun.getVisibility());
    ActivityController<SettingActivity> settings = settings(main, 2);
    ParamActivity param = open(ParamActivity.class).get();
    ((ListView) param.findViewById(R.id.lvParamList)).performItemClick(null, 0, 0);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    param.onBackPressed();
    // Back on the settings list sends the main screen to its date.
    settings.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    main.restart().resume();
    ShadowLooper.idleMainLooper();
    assertEquals(View.GONE, main.get().txtSun.getVisibility());
    assertEquals(View.VISIBLE, main.get().txtSun2.getVisibility());
  }

  @Test
  public void switchingToVietnameseChangesTheMainScreensTexts() {
    ActivityController<MainActivity> main = start();
    settings(main, 6);
    Spinner languages = open(LanguageActivity.class).get().findViewById(R.id.spiLanguage);
    languages.dispatchTouchEvent(down());
    languages.setSelection(1);
    ShadowLooper.idleMainLooper();
    assertEquals("vi", LangManager.getAllLang(app).get(0)._lang);
    main.restart().resume();
    assertEquals("T2", ((TextView) main.get().findViewById(R.id.mon)).getText().toString());
    assertEquals("Trang chủ", ((TextView) main.get().findViewById(R.id.tvHome)).getText().toString());
  }

  @Test
  public void chosenBundledBackgroundIsStoredAndShown() throws Exception {
    ActivityController<MainActivity> main = start();
    settings(main, 2);
    ((ListView) open(ParamActivity.class).get().findViewById(R.id.lvParamList)).performItemClick(null, 3, 3);
    BackgroundImageChooserActivity chooser = open(BackgroundImageChooserActivity.class).get();
    String[] names = app.getAssets().list("images/background");
    ViewGroup thumbs = (ViewGroup) ((ViewGroup) chooser.findViewById(R.id.lvBackgroundList)).getChildAt(0);
    thumbs.getChildAt(Arrays.asList(names).indexOf("bg1.jpg")).findViewById(R.id.imvImage)
        .dispatchTouchEvent(down());
    tap(chooser.findViewById(R.id.btnOK));
    assertEquals("bg1.jpg", AppProperties.getValue("BackgroundImage"));
    Bitmap shown = ((BitmapDrawable) main.get().findViewById(R.id.mainLayout).getBackground()).getBitmap();
    assertTrue(shown.sameAs(AppUtil.getBitmapFromAsset(app, "images/background/bg1.jpg")));
  }

  @Test
  public void privacyTextAndHelpPageShow() {
    ActivityController<MainActivity> main = start();
    settings(main, 7);
    TextView statement = open(PrivacyPolicyActivity.class).get().findViewById(R.id.tvStatement);
    assertTrue(statement.getText().toString().startsWith("Privacy policy"));

    popupMenu(main.get(), MenuPopupMain.MENU_HELP);
    WebView help = open(HelpingActivity.class).get().findViewById(R.id.wvHelp);
    assertEquals("file:///android_asset/help/help.htm", shadowOf(help).getLastLoadedUrl());
  }

  @Test
  public void postedQuotationReachesTheServer() throws Exception {
    ActivityController<MainActivity> main = start();
    popupMenu(main.get(), MenuPopupMain.MENU_POST);
    SharingQuotationActivity post = open(SharingQuotationActivity.class).get();
    ((EditText) post.findViewById(R.id.txtSIContent)).setText("Có công mài sắt, có ngày nên kim.");
    ((EditText) post.findViewById(R.id.txtSIAuthor)).setText("Tục ngữ");
    post.findViewById(R.id.btnSISubmit).dispatchTouchEvent(down());
    assertEquals(app.getString(R.string.sharingidiom_success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    List<Map<String, String>> kept = StubServer.kept("quotations");
    assertEquals(1, kept.size());
    assertEquals("Có công mài sắt, có ngày nên kim.", kept.get(0).get("content"));
    assertEquals("Tục ngữ", kept.get(0).get("author"));
  }

  @Test
  public void historyPageShowsTheServersPageForToday() throws Exception {
    ActivityController<MainActivity> main = start();
    mainMenu(main.get(), R.string.event_history);
    WebView page = open(EventHistoryActivity.class).get().findViewById(R.id.wvHelp);
    for (int i = 0; i < 100 && shadowOf(page).getLastLoadData() == null; i++) {
      Thread.sleep(100);
      ShadowLooper.idleMainLooper();
    }
    String html = shadowOf(page).getLastLoadData().data;
    assertTrue(html, html.contains("Ngày " + new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
  }

  @Test
  public void galleryImageTurnedIsStoredAndShown() throws Exception {
    ActivityController<MainActivity> main = start();
    BackgroundImageChooserActivity chooser = Robolectric.buildActivity(BackgroundImageChooserActivity.class).setup().get();
    tap(chooser.findViewById(R.id.btnChooseImage));
    Uri picked = Uri.parse("content://media/external/images/media/7");
    ShadowBitmapFactory.provideWidthAndHeightHints(picked, 400, 300);
    shadowOf(chooser).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
    tap(chooser.findViewById(R.id.btnRotate));
    Bitmap turned = ((BitmapDrawable) ((ImageView) chooser.findViewById(R.id.imvImage)).getDrawable()).getBitmap();
    assertEquals(300, turned.getWidth());
    assertEquals(400, turned.getHeight());

    tap(chooser.findViewById(R.id.btnOK));
    // The media store here has no row for it, so its address is the name kept.
    assertEquals(picked.toString(), AppProperties.getValue("BackgroundImage"));
    // The stored image, made to the screen's size, not a bundled one.
    Bitmap shown = ((BitmapDrawable) main.get().findViewById(R.id.mainLayout).getBackground()).getBitmap();
    DisplayMetrics screen = app.getResources().getDisplayMetrics();
    assertEquals(screen.widthPixels, shown.getWidth());
    assertEquals(screen.heightPixels, shown.getHeight());
  }

  @Test
  public void overlayPromptOpensItsSettingsOnceAndKeepsTheAnswer() {
    ActivityController<MainActivity> main = start();
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    Intent overlay = null;
    for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
      if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(intent.getAction())) {
        overlay = intent;
      }
    }
    assertNotNull(overlay);
    assertEquals("package:" + app.getPackageName(), overlay.getDataString());
    shadowOf(main.get()).receiveResult(overlay, Activity.RESULT_CANCELED, null);
    assertEquals("0", AppProperties.getValue("ALLOW_OVERLAY_PERMISSION"));

    start();
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
      assertNotEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
    }
  }

  /** The main screen, closed after the test. */
  private ActivityController<MainActivity> start() {
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    mains.add(main);
    return main;
  }

  private static void setProperty(String key, String value) {
    AppProperties.init(RuntimeEnvironment.getApplication());
    AppProperties.open();
    AppProperties.setValue(key, value);
    AppProperties.commit();
  }

  /** Opens Settings from the main menu and taps the row at that position. */
  private ActivityController<SettingActivity> settings(ActivityController<MainActivity> main, int row) {
    mainMenu(main.get(), R.string.menu_setting);
    ActivityController<SettingActivity> settings = open(SettingActivity.class);
    main.pause().stop();
    ((ListView) settings.get().findViewById(R.id.settingList)).performItemClick(null, row, row);
    return settings;
  }

  /** Opens the main menu by its button and taps the item with that title. */
  private static void mainMenu(MainActivity main, int title) {
    tap(main.findViewById(R.id.btnMenu));
    PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    ListView items = menu.getContentView().findViewById(R.id.lvViewType);
    for (int i = 0; i < items.getCount(); i++) {
      TextView text = items.getAdapter().getView(i, null, items).findViewById(R.id.txtText);
      if (text.getText().toString().equals(main.getString(title))) {
        text.performClick();
        return;
      }
    }
    fail("no menu item " + main.getString(title));
  }

  /** Opens the bottom menu as MainActivity does (not joined yet in this branch) and taps an item. */
  private static void popupMenu(MainActivity main, int item) {
    new MenuPopupMain(main);
    ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    items.performItemClick(null, item, item);
  }

  private static MotionEvent down() {
    return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
  }

  private static void tap(View view) {
    view.dispatchTouchEvent(down());
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
  }

  /** Builds the activity of that class started last. */
  private <T extends Activity> ActivityController<T> open(Class<T> activity) {
    for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
      if (intent.getComponent() != null && activity.getName().equals(intent.getComponent().getClassName())) {
        return Robolectric.buildActivity(activity, intent).setup();
      }
    }
    throw new AssertionError(activity.getSimpleName() + " not started");
  }
}
