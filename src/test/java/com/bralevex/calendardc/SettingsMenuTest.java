/*
 * Exercises the settings screens and main-menu pages reached from the main screen, against a stub
 * server started before each test. The tests cover the first day of the week, language, bundled
 * and gallery backgrounds, the privacy and help pages, quotation posting, the history page and the
 * overlay-permission prompt. Most tests launch MainActivity and open a settings row or a
 * bottom-menu item through the helpers at the end. They then follow the next started activity, act
 * on it, and check both the value kept in AppProperties and what the main screen shows. settings
 * stops the main screen, so tests that check it afterwards must restart and resume it.
 */
package com.bralevex.calendardc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.bralevex.calendardc.activity.PrivacyPolicyActivity;
import com.bralevex.calendardc.business.LangManager;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Settings, language, background, about/help, quotation and history, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {
  @Rule
  public final TestRule newProcess = AppDriver.newProcess();

  /**
   * The Robolectric application, used for strings, assets and the record of started activities.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void startServer() throws Exception {
    // Started before every test; the quotation and history tests read from it.
    StubServer.start();
  }

  @Test
  public void mondayAsFirstDayMovesTheHeader() {
    // In the full-month view the main screen keeps its page when the settings close.
    AppDriver.setting("view_full_month", "1");
    ActivityController<MainActivity> main = AppDriver.launch();
    // Before the change, the header starts with txtSun.
    assertEquals(View.VISIBLE, main.get().txtSun.getVisibility());
    SettingActivity settings = settings(main, 2);
    // Settings row 2 leads to ParamActivity, whose first item opens the dialog.
    ParamActivity param = AppDriver.next(ParamActivity.class);
    ((ListView) param.findViewById(R.id.lvParamList)).performItemClick(null, 0, 0);
    // Picks the dialog's second choice, which the assertions below show moves the header from
    // txtSun to txtSun2.
    shadowOf(AppDriver.dialog()).clickOnItem(1);
    param.onBackPressed();
    // Back on the settings list sends the main screen to its date.
    settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    // The settings helper left the main screen stopped. Restarting and resuming it, then idling
    // the looper, lets it redraw the header before the checks.
    main.restart().resume();
    ShadowLooper.idleMainLooper();
    assertEquals(View.GONE, main.get().txtSun.getVisibility());
    assertEquals(View.VISIBLE, main.get().txtSun2.getVisibility());
  }

  @Test
  public void switchingToVietnameseChangesTheMainScreensTexts() {
    ActivityController<MainActivity> main = AppDriver.launch();
    settings(main, 6);
    Spinner languages = AppDriver.next(LanguageActivity.class).findViewById(R.id.spiLanguage);
    languages.dispatchTouchEvent(down());
    languages.setSelection(1);
    ShadowLooper.idleMainLooper();
    // The chosen language comes first in getAllLang's list.
    assertEquals("vi", LangManager.getAllLang(app).get(0)._lang);
    main.restart().resume();
    // After restart, the weekday header and the home label show the Vietnamese texts.
    assertEquals("T2", ((TextView) main.get().findViewById(R.id.mon)).getText().toString());
    assertEquals("Trang chủ", ((TextView) main.get().findViewById(R.id.tvHome)).getText().toString());
  }

  @Test
  public void chosenBundledBackgroundIsStoredAndShown() throws Exception {
    ActivityController<MainActivity> main = AppDriver.launch();
    settings(main, 2);
    ((ListView) AppDriver.next(ParamActivity.class).findViewById(R.id.lvParamList)).performItemClick(null, 3, 3);
    BackgroundImageChooserActivity chooser = AppDriver.next(BackgroundImageChooserActivity.class);
    String[] names = app.getAssets().list("images/background");
    ViewGroup thumbs = (ViewGroup) ((ViewGroup) chooser.findViewById(R.id.lvBackgroundList)).getChildAt(0);
    // Takes the thumbnails to be in the asset listing's order, so bg1.jpg's index in names picks
    // its thumbnail.
    AppDriver.touch(thumbs.getChildAt(Arrays.asList(names).indexOf("bg1.jpg")).findViewById(R.id.imvImage));
    AppDriver.touch(chooser.findViewById(R.id.btnOK));
    assertEquals("bg1.jpg", AppProperties.getValue("BackgroundImage"));
    Bitmap shown = ((BitmapDrawable) main.get().findViewById(R.id.mainLayout).getBackground()).getBitmap();
    // sameAs compares pixels with the asset decoded the same way the app does.
    assertTrue(shown.sameAs(AppUtil.getBitmapFromAsset(app, "images/background/bg1.jpg")));
  }

  @Test
  public void privacyTextAndHelpPageShow() {
    ActivityController<MainActivity> main = AppDriver.launch();
    settings(main, 7);
    TextView statement = AppDriver.next(PrivacyPolicyActivity.class).findViewById(R.id.tvStatement);
    assertTrue(statement.getText().toString().startsWith("Privacy policy"));

    bottomMenu(main.get(), MenuPopupMain.MENU_HELP);
    WebView help = AppDriver.next(HelpingActivity.class).findViewById(R.id.wvHelp);
    // The help page is loaded from the bundled asset, not from the server.
    assertEquals("file:///android_asset/help/help.htm", shadowOf(help).getLastLoadedUrl());
  }

  @Test
  public void postedQuotationReachesTheServer() throws Exception {
    ActivityController<MainActivity> main = AppDriver.launch();
    bottomMenu(main.get(), MenuPopupMain.MENU_POST);
    SharingQuotationActivity post = AppDriver.next(SharingQuotationActivity.class);
    ((EditText) post.findViewById(R.id.txtSIContent)).setText("Có công mài sắt, có ngày nên kim.");
    ((EditText) post.findViewById(R.id.txtSIAuthor)).setText("Tục ngữ");
    // Submit is driven by a touch-down event rather than a click.
    post.findViewById(R.id.btnSISubmit).dispatchTouchEvent(down());
    assertEquals(app.getString(R.string.sharingidiom_success), AppDriver.message());
    // The stub server's record of posted quotations holds exactly the one just sent, with both
    // typed fields.
    List<Map<String, String>> kept = StubServer.kept("quotations");
    assertEquals(1, kept.size());
    assertEquals("Có công mài sắt, có ngày nên kim.", kept.get(0).get("content"));
    assertEquals("Tục ngữ", kept.get(0).get("author"));
  }

  @Test
  public void historyPageShowsTheServersPageForToday() throws Exception {
    ActivityController<MainActivity> main = AppDriver.launch();
    AppDriver.menu(main.get(), R.string.event_history);
    WebView page = AppDriver.next(EventHistoryActivity.class).findViewById(R.id.wvHelp);
    AppDriver.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
    String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
    // The page is passed as the failure message. The date is today in dd/MM/yyyy, for example the
    // fifth of March gives "05/03/" followed by the year.
    assertTrue(html, html.contains("Ngày " + new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
  }

  @Test
  public void galleryImageTurnedIsStoredAndShown() throws Exception {
    ActivityController<MainActivity> main = AppDriver.launch();
    // Opened directly with no intent, so no settings screen is involved.
    BackgroundImageChooserActivity chooser = AppDriver.open(BackgroundImageChooserActivity.class, null);
    AppDriver.touch(chooser.findViewById(R.id.btnChooseImage));
    Uri picked = Uri.parse("content://media/external/images/media/7");
    // No real file exists, so the hints make the picked image decode as 400 by 300.
    ShadowBitmapFactory.provideWidthAndHeightHints(picked, 400, 300);
    // Returns the pick as the result of the gallery intent the chooser started.
    shadowOf(chooser).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
    // Rotating swaps the sides, so 400 by 300 becomes 300 by 400.
    AppDriver.touch(chooser.findViewById(R.id.btnRotate));
    Bitmap turned = ((BitmapDrawable) ((ImageView) chooser.findViewById(R.id.imvImage)).getDrawable()).getBitmap();
    assertEquals(300, turned.getWidth());
    assertEquals(400, turned.getHeight());

    AppDriver.touch(chooser.findViewById(R.id.btnOK));
    // The media store here has no row for it, so its address is the name kept.
    assertEquals(picked.toString(), AppProperties.getValue("BackgroundImage"));
    // The stored image, made to the screen's size, not a bundled one.
    Bitmap shown = ((BitmapDrawable) main.get().findViewById(R.id.mainLayout).getBackground()).getBitmap();
    // The stored background is scaled to the display's width and height, whatever the image's own
    // size.
    DisplayMetrics screen = app.getResources().getDisplayMetrics();
    assertEquals(screen.widthPixels, shown.getWidth());
    assertEquals(screen.heightPixels, shown.getHeight());
  }

  @Test
  public void galleryImageWithoutAFilePathIsStoredByItsAddress() {
    AppDriver.launch();
    BackgroundImageChooserActivity chooser = AppDriver.open(BackgroundImageChooserActivity.class, null);
    AppDriver.touch(chooser.findViewById(R.id.btnChooseImage));
    // A documents provider's image: its query here gives no cursor, hence no file path.
    Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
    ShadowBitmapFactory.provideWidthAndHeightHints(picked, 400, 300);
    shadowOf(chooser).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
    // The checker shows the pick was accepted even without a file path.
    assertEquals(View.VISIBLE, chooser.findViewById(R.id.imvChecker).getVisibility());
    AppDriver.touch(chooser.findViewById(R.id.btnOK));
    assertEquals(picked.toString(), AppProperties.getValue("BackgroundImage"));
  }

  @Test
  public void overlayPromptOpensItsSettingsOnceAndKeepsTheAnswer() {
    ActivityController<MainActivity> main = AppDriver.launch();
    Intent overlay = null;
    // Drains every activity started during launch and keeps the last overlay-permission request.
    for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
      if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(intent.getAction())) {
        overlay = intent;
      }
    }
    assertNotNull(overlay);
    // The request names this app's own package.
    assertEquals("package:" + app.getPackageName(), overlay.getDataString());
    // A cancelled answer is kept as "0".
    shadowOf(main.get()).receiveResult(overlay, Activity.RESULT_CANCELED, null);
    assertEquals("0", AppProperties.getValue("ALLOW_OVERLAY_PERMISSION"));

    AppDriver.launch();
    // On the second launch, with the answer kept, no overlay request is started.
    for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
      assertNotEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
    }
  }

  /** Opens Settings from the main menu, the main screen goes to the background, and taps the row. */
  private static SettingActivity settings(ActivityController<MainActivity> main, int row) {
    // Pausing and stopping puts the main screen in the background, as when another screen covers
    // it. Callers that check it later must restart and resume it.
    SettingActivity settings = AppDriver.settings(main.get(), row);
    main.pause().stop();
    return settings;
  }

  /** Opens the bottom menu (key Menu) and taps its item at that position. */
  private static void bottomMenu(MainActivity main, int item) {
    // The Menu key opens a popup, and the latest popup window holds the item list. The item is
    // used as both position and id.
    main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
    ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
        .findViewById(R.id.menuList);
    items.performItemClick(null, item, item);
  }

  private static MotionEvent down() {
    // A touch-down at (0,0) with zero times and no modifier keys.
    return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
  }
}
