package com.bralevex.calendardc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.bralevex.calendardc.AppDriver;
import com.bralevex.calendardc.R;
import com.bralevex.calendardc.SettingActivity;
import com.bralevex.calendardc.bean.LabelStyle;
import com.bralevex.calendardc.control.GlowLabel;
import com.bralevex.calendardc.db.ApParamDao;
import com.bralevex.calendardc.db.ImageTable;
import com.bralevex.calendardc.services.WeatherService;
import com.bralevex.calendardc.util.AppParam;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherSettingActivityTest {
  @Rule
  public final TestRule newProcess = AppDriver.newProcess();

  private final Application app = RuntimeEnvironment.getApplication();
  private final ApParamDao params = new ApParamDao(app);

  @Before
  public void startServer() throws Exception {
    StubServer.start();
  }

  @Test
  public void chosenProvinceGetsItsForecastAndFahrenheitChangesTheShownTemperature() throws Exception {
    SettingActivity settings = AppDriver.open(SettingActivity.class, null);
    ListView settingList = settings.findViewById(R.id.settingList);
    settingList.performItemClick(null, 3, 3);

    WeatherSettingActivity screen = AppDriver.next(WeatherSettingActivity.class);
    pick(screen, 0, 1);
    choose(screen, 1, "Vietnam");
    choose(screen, 2, "Đà Nẵng");
    pick(screen, 3, 0);
    screen.findViewById(R.id.btnUpdate).performClick();
    assertTrue(params.getParam("Weather", "province").contains("Đà Nẵng"));

    fetchAsTheWidgetDoes();
    assertEquals("Đà Nẵng", AppParam.weatherForecastInfo.getLocation());
    assertEquals(3, AppParam.weatherForecastInfo.getWeatherDays().size());
    String celsius = shownTemperature();
    assertTrue(celsius, celsius.endsWith("°C"));

    // Location allowed since: the stored manual choice stays.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    screen = AppDriver.open(WeatherSettingActivity.class, null);
    pick(screen, 3, 1);
    screen.findViewById(R.id.btnUpdate).performClick();
    assertEquals("manual", params.getParam("Weather", "location_method"));
    fetchAsTheWidgetDoes();
    String fahrenheit = shownTemperature();
    assertTrue(fahrenheit, fahrenheit.endsWith("°F"));
    assertNotEquals(celsius.replace("°C", ""), fahrenheit.replace("°F", ""));
  }

  @Test
  public void startUpPromptOpensWeatherSettingsOnlyWhileNoMethodIsStored() throws Exception {
    AppDriver.setting("ALLOW_READ_CALENDAR", "1");
    // A designer widget's draw has tried a fetch, so the Weather group exists.
    params.updateParam("Weather", "LastTime", "01/01/2020 10:00");
    AppDriver.launch();
    assertEquals(app.getString(R.string.weather_location_automatically_alert), AppDriver.message());
    AppDriver.confirm();
    assertTrue(started(WeatherSettingActivity.class));

    params.updateParam("Weather", "location_method", "manual");
    ShadowAlertDialog.reset();
    AppDriver.launch();
    assertNotEquals(app.getString(R.string.weather_location_automatically_alert), AppDriver.message());
  }

  @Test
  public void automaticMethodNeedsPermissionAndFallsBackToTheLastFixWithoutPlayServices() throws Exception {
    WeatherSettingActivity screen = AppDriver.open(WeatherSettingActivity.class, null);
    pick(screen, 0, 0);
    assertEquals(app.getString(R.string.weather_location_denied), AppDriver.message());
    assertFalse(screen.findViewById(R.id.btnUpdate).isEnabled());

    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    pick(screen, 0, 0);
    pick(screen, 3, 0);
    screen.findViewById(R.id.btnUpdate).performClick();
    assertEquals("auto", params.getParam("Weather", "location_method"));

    // The fused location fails here; the fix of an earlier run, 52 km from Hà Nội, is used. The
    // weather reply names no place so far out, so the reverse geocoder's locality is cached.
    params.updateParam("Weather", "weather_location", "21.5;105.85");
    // After a restart a designer widget has put back the stored icon, without its code.
    AppParam.currentWeatherIcon = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    WeatherService.perform(app, "en");
    assertEquals("Hà Nội", AppParam.currentWeatherInfo.getLocation());
    assertEquals("Hà Nội", params.getParam("Weather", "weather_location_21.5_105.85"));
    // The new icon reaches the designer widget, in memory and in dc_image, and so does the forecast.
    assertEquals(AppParam.currentWeatherInfo.getCode(), AppParam.currentWeatherIconCode);
    assertNotNull(new ImageTable(app).getImage(AppParam.currentWeatherIconCode));
    assertNotNull(AppParam.weatherForecastInfo);
  }

  /** Taps a row of the weather settings and the entry at index in the choice it opens. */
  private static void pick(WeatherSettingActivity screen, int row, int index) {
    ((ListView) screen.findViewById(R.id.lvParamList)).performItemClick(null, row, row);
    shadowOf(AppDriver.dialog()).clickOnItem(index);
  }

  /** Taps a row of the weather settings and, in the filtered list it opens, the entry named so. */
  private static void choose(WeatherSettingActivity screen, int row, String entry) throws Exception {
    AlertDialog before = AppDriver.dialog();
    ((ListView) screen.findViewById(R.id.lvParamList)).performItemClick(null, row, row);
    // The province list arrives from the server in the background.
    AppDriver.waitFor(() -> AppDriver.dialog() != before);
    ListView entries = AppDriver.dialog().findViewById(R.id.listViewValues);
    for (int i = 0; i < entries.getCount(); i++) {
      if (entry.equals(String.valueOf(entries.getItemAtPosition(i)))) {
        entries.performItemClick(null, i, i);
        return;
      }
    }
    throw new AssertionError("no " + entry + " in row " + row);
  }

  /** The fetch a designer widget's draw queues; waits until the weather's executor has run it. */
  private void fetchAsTheWidgetDoes() throws Exception {
    WeatherService.updateWidgetWithNetworkCall(app, "en");
    AppDriver.awaitWeatherFetch();
  }

  /** The current temperature as a designer widget's weather label shows it. */
  private String shownTemperature() {
    GlowLabel label = new GlowLabel(app);
    label.setType("weather");
    LabelStyle style = new LabelStyle();
    style.FuncValue = "0";
    style.SubType = "temp";
    label.setStyle(style);
    label.formatText(new Date());
    return label.getText();
  }

  private boolean started(Class<?> activity) {
    for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
      if (intent.getComponent() != null && activity.getName().equals(intent.getComponent().getClassName())) {
        return true;
      }
    }
    return false;
  }
}
