/*
 * Tests the widget store end to end under Robolectric: StubServer serves the catalogue, AppDriver
 * opens screens and waits on background work, and two shadows keep what the app hands to the
 * widget manager and the wallpaper service. The helpers chain store grid, card, item screen and
 * list dialog, and applyTheFreeTemplate reaches the store by tapping an unassigned widget. It
 * returns only once the item screen shows its notification. The tests then sample the widget's
 * drawn bitmap by colour in regions, read stored purchase params, and compare pixels of the lock
 * wallpaper kept by the shadow.
 */
package com.bralevex.calendardc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bralevex.calendardc.control.DrawItem;
import com.bralevex.calendardc.control.GlowLabel;
import com.bralevex.calendardc.db.ApParamDao;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.widget.WidgetDCProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * Native graphics gives real pixel values, which the colour checks on the widget and wallpaper
 * bitmaps rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {WidgetStoreTest.ParcellingAppWidgetManager.class, WidgetStoreTest.Wallpapers.class})
public class WidgetStoreTest {
  // Position of the widget store in the Advance grid, passed to AppDriver.openFromAdvance.
  private static final int WIDGET_CELL = 8;

  @Rule
  public final TestRule newProcess = AppDriver.newProcess();

  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * A launcher gets a widget's views parcelled, so the provider may recycle its bitmap once they
   * are sent; this host applies the same objects, so the parcel is made here.
   */
  @Implements(AppWidgetManager.class)
  public static class ParcellingAppWidgetManager extends ShadowAppWidgetManager {
    @Implementation
    @Override
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
      Parcel parcel = Parcel.obtain();
      views.writeToParcel(parcel, 0);
      // Rewinds the parcel before reading; without it createFromParcel would start at the end of
      // what was just written.
      parcel.setDataPosition(0);
      super.updateAppWidget(appWidgetId, RemoteViews.CREATOR.createFromParcel(parcel));
      // Recycled only after createFromParcel has built the copy that is handed to the host.
      parcel.recycle();
    }
  }

  /**
   * The wallpaper service keeps a copy of what it is given. Robolectric 4.18.1's own shadow names
   * SDK 36's WallpaperDescription, which SDK 35 lacks, so it cannot load here.
   */
  @Implements(WallpaperManager.class)
  public static class Wallpapers {
    /**
     * Last bitmap set with FLAG_LOCK. It stays null until the app sets one and is reset before
     * each test, so waitFor can poll it.
     */
    static Bitmap lock;

    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
      // Only calls whose flags include FLAG_LOCK are kept, so a home-only set leaves lock as it
      // was. The copy keeps later changes to the app's bitmap out of the kept one.
      if ((which & WallpaperManager.FLAG_LOCK) != 0) lock = bitmap.copy(bitmap.getConfig(), false);
      // A nonzero result reports a successful set; the value itself is never checked.
      return 1;
    }
  }

  @Before
  public void startServer() throws Exception {
    // Started inside the test, where the https listener gets the sandbox's TLS provider.
    StubServer.start();
    // Clearing it means a lock test only sees a wallpaper set during that test, not one left by an
    // earlier test.
    Wallpapers.lock = null;
  }

  @Test
  public void storeListsTheServersItemsOfACategory() throws Exception {
    GridView grid = storeGrid(store());

    // Names are checked by adapter position, so the order of the server's items matters as well as
    // their count.
    assertEquals(3, grid.getAdapter().getCount());
    assertEquals("Đồng hồ và lịch tháng", cardName(grid, 0));
    assertEquals("Đồng hồ vàng", cardName(grid, 1));
    assertEquals("Thẻ ngày", cardName(grid, 2));
  }

  @Test
  public void applyingAFreeTemplateMakesTheDesignerWidgetDrawIt() throws Exception {
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    int id = widgets.createWidget(WidgetDCProvider.class, R.layout.widgetdc_layout);
    // The hint is still visible because the widget has no template assigned yet; applying one
    // hides it.
    assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.tvHint).getVisibility());

    applyTheFreeTemplate(widgets, id);

    View widget = widgets.getViewFor(id);
    assertEquals(View.GONE, widget.findViewById(R.id.tvHint).getVisibility());
    // The designer widget is drawn into one bitmap on imgBackground, so the checks below sample
    // that bitmap's pixels.
    Bitmap drawn = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.imgBackground)).getDrawable()).getBitmap();
    assertEquals(400, drawn.getWidth());
    assertEquals(Color.TRANSPARENT, drawn.getPixel(1, 1));                    // rounded background
    // Each region is left and top inclusive, right and bottom exclusive. For example, the time is
    // looked for at x 20 to 339 and y 15 to 124.
    assertTrue(shows(drawn, Color.WHITE, 20, 15, 340, 125));                  // time
    assertTrue(shows(drawn, 0xFFFFD27F, 20, 125, 380, 157));                  // date
    assertTrue(shows(drawn, Color.RED, 20, 192, 380, 388));                   // month calendar
    widget.findViewById(R.id.touch_0).performClick();                        // the "+" shape
    // The click's intent goes into the shadow's queue of started activities, and the next one must
    // be AddingEventActivity.
    assertEquals(AddingEventActivity.class.getName(),
        shadowOf(app).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void theAppliedTemplateShowsTheTemperatureOfTheChosenPlace() throws Exception {
    // Stored as the weather settings store Đà Nẵng in degrees Celsius.
    ApParamDao weather = new ApParamDao(app);
    // The province is stored as JSON with its name and coordinates, and unit C decides the °C
    // suffix checked at the end.
    weather.updateParam("Weather", "province", "{\"name\":\"Đà Nẵng\",\"lat\":16.05,\"lon\":108.21}");
    weather.updateParam("Weather", "unit", "C");
    // With the manual method the place comes from the stored province, which the location check
    // below expects.
    weather.updateParam("Weather", "location_method", "manual");
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    applyTheFreeTemplate(widgets, widgets.createWidget(WidgetDCProvider.class, R.layout.widgetdc_layout));

    // The draw has asked for the weather; the widget's next update draws it.
    AppDriver.awaitWeatherFetch();
    // setClass makes the broadcast reach WidgetDCProvider. Idling the main looper runs its receive
    // before the assertions read the result.
    app.sendBroadcast(new Intent(WidgetDCProvider.ACTION_UPDATE_WIDGET).setClass(app, WidgetDCProvider.class));
    ShadowLooper.idleMainLooper();
    assertEquals("Đà Nẵng", AppParam.currentWeatherInfo.getLocation());
    // widgetModelItem is a private static map, read by reflection. The test takes its first entry,
    // with only one widget created.
    Map<String, List<DrawItem>> drawn = ReflectionHelpers.getStaticField(WidgetDCProvider.class, "widgetModelItem");
    // Item 7 of the free template's draw list is taken as its temperature label, so a change in
    // the template's item order breaks this cast.
    GlowLabel temperature = (GlowLabel) drawn.values().iterator().next().get(7);
    // The expected text is built from the fetched temperature, so the check holds whatever value
    // the server returns.
    assertEquals(AppParam.currentWeatherInfo.getTemp() + "°C", temperature.getText());
  }

  @Test
  public void aPaidItemsBuyGrantsNothing() throws Exception {
    // Card 1 is the paid item; its buy button opens the item screen, whose own buy button is then
    // tapped.
    WidgetBundlePurchaseActivity item = openCard(store(), 1, R.id.btnBuy);

    item.findViewById(R.id.btnBuy).performClick();
    ShadowLooper.idleMainLooper();

    // An empty param means no widget_dc_clock_gold entry was stored, and StubServer kept no
    // purchases request.
    assertEquals("", AppParam.getParam(app, "widget", "widget_dc_clock_gold"));
    assertTrue(StubServer.kept("purchases").isEmpty());
    // Buy stays shown and Apply stays hidden, so the screen still offers the purchase rather than
    // the item.
    assertEquals(View.VISIBLE, item.findViewById(R.id.btnBuy).getVisibility());
    assertEquals(View.GONE, item.findViewById(R.id.btnApply).getVisibility());
    // The failed purchase is over, so the screen can be left.
    item.btnCancel_click(null);
    assertTrue(item.isFinishing());
  }

  @Test
  public void applyingTheLockScreenTemplateSetsALockWallpaper() throws Exception {
    // Card 0's free template, then row 1 of the list dialog, leads to LockScreenSettingsActivity.
    // applyTheFreeTemplate picks row 0 instead.
    WidgetBundlePurchaseActivity item = openCard(store(), 0, R.id.btnFree);
    item.findViewById(R.id.btnFree).performClick();
    choose(1);
    LockScreenSettingsActivity lock = AppDriver.next(LockScreenSettingsActivity.class);

    // A photo is picked from the gallery.
    lock.findViewById(R.id.btnPickGallery).performClick();
    // The intent is taken from the started-for-result queue so that this same intent can be
    // answered with receiveResult below.
    Intent pick = shadowOf(lock).getNextStartedActivityForResult().intent;
    // A one-colour photo makes every pixel equal, so any difference after applying must come from
    // what was drawn over it.
    Bitmap photo = Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888);
    photo.eraseColor(0xFF336699);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    photo.compress(Bitmap.CompressFormat.PNG, 100, png);
    Uri uri = Uri.parse("content://gallery.example/photo/1");
    // Registering the stream lets the content resolver open the uri that the gallery result
    // carries.
    shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
    shadowOf(lock).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

    lock.findViewById(R.id.btnApplyTemplate).performClick();
    // The apply finishes in the background; waitFor polls until the shadow has kept a lock bitmap.
    AppDriver.waitFor(() -> Wallpapers.lock != null);
    Bitmap applied = Wallpapers.lock;
    // Corner and centre differ, so something was drawn over the plain photo.
    assertNotEquals(applied.getPixel(5, 5), applied.getPixel(applied.getWidth() / 2, applied.getHeight() / 2));

    // Disable puts the plain photo back.
    lock.findViewById(R.id.btnDisableWidget).performClick();
    // confirm() accepts the disable prompt. The lock bitmap is then replaced, and its corner and
    // centre match again, as on the plain photo.
    AppDriver.confirm();
    Bitmap restored = Wallpapers.lock;
    assertEquals(restored.getPixel(5, 5), restored.getPixel(restored.getWidth() / 2, restored.getHeight() / 2));
  }

  /**
   * A tap on the unassigned widget opens the store for it; its free template is applied to the
   * home screen, skipping the setup guide.
   */
  private static void applyTheFreeTemplate(ShadowAppWidgetManager widgets, int id) throws Exception {
    // layoutMain is the unassigned widget's tap target. Its click starts WidgetMartActivity, which
    // AppDriver.next brings up.
    widgets.getViewFor(id).findViewById(R.id.layoutMain).performClick();
    WidgetMartActivity mart = AppDriver.next(WidgetMartActivity.class);
    WidgetBundlePurchaseActivity item = openCard(mart, 0, R.id.btnFree);
    item.findViewById(R.id.btnFree).performClick();
    // Row 0 of the list dialog is the home-screen target, and the negative button of the dialog
    // that follows skips the setup guide.
    choose(0);
    AppDriver.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    TextView notification = item.findViewById(R.id.tvNotification);
    // tvNotification shows once applying has finished, so callers can read the widget right after
    // this returns.
    AppDriver.waitFor(() -> notification.getVisibility() == View.VISIBLE);
  }

  /** The widget store, from its cell of the Advance grid. */
  private static WidgetMartActivity store() {
    // The cast fails if the cell opens any other screen.
    return (WidgetMartActivity) AppDriver.openFromAdvance(WIDGET_CELL);
  }

  private static GridView storeGrid(WidgetMartActivity mart) throws Exception {
    GridView grid = mart.findViewById(R.id.gridList);
    // The adapter fills once the catalogue arrives from the server, so a missing or empty adapter
    // means the grid is still loading.
    AppDriver.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
    return grid;
  }

  private static String cardName(GridView grid, int position) {
    // getView with no view to reuse builds a fresh card, so its name is read without the grid
    // having laid it out.
    return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.tvName)).getText().toString();
  }

  /** Taps a card's button and waits for the item screen's pager. */
  private static WidgetBundlePurchaseActivity openCard(WidgetMartActivity mart, int position, int button) throws Exception {
    GridView grid = storeGrid(mart);
    // As in cardName, the button is clicked on a freshly built card view, and its listener still
    // opens the item screen.
    grid.getAdapter().getView(position, null, grid).findViewById(button).performClick();
    WidgetBundlePurchaseActivity item = AppDriver.next(WidgetBundlePurchaseActivity.class);
    ViewPager pager = item.findViewById(R.id.pagerWidget);
    // The pager fills once the item's pages are loaded, and the callers' button clicks depend on
    // that.
    AppDriver.waitFor(() -> pager.getAdapter().getCount() > 0);
    return item;
  }

  /** Picks a row of the list dialog on screen. */
  private static void choose(int row) {
    // With no view given, performItemClick still calls the list's item listener for that row.
    AppDriver.dialog().getListView().performItemClick(null, row, row);
    // Runs what the click posted to the main thread, such as the next dialog or activity, before
    // the caller goes on.
    ShadowLooper.idleMainLooper();
  }

  /** Whether some pixel of the area has the colour. */
  private static boolean shows(Bitmap bitmap, int color, int left, int top, int right, int bottom) {
    // Scans column by column and returns at the first match. shows(b, WHITE, 20, 15, 340, 125)
    // checks at most 320 by 110, or 35200, pixels.
    for (int x = left; x < right; x++) {
      for (int y = top; y < bottom; y++) {
        if (bitmap.getPixel(x, y) == color) return true;
      }
    }
    // No pixel in the area matched, and an empty area, with right not above left, also gives
    // false.
    return false;
  }
}
