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

import com.bralevex.calendardc.MainActivity;
import com.bralevex.calendardc.R;
import com.bralevex.calendardc.SettingActivity;
import com.bralevex.calendardc.bean.LabelStyle;
import com.bralevex.calendardc.control.GlowLabel;
import com.bralevex.calendardc.db.ApParamDao;
import com.bralevex.calendardc.db.ImageTable;
import com.bralevex.calendardc.services.WeatherService;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.AppProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherSettingActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final ApParamDao params = new ApParamDao(app);

  @Before
  public void setUp() throws Exception {
    StubServer.start();
    // What an earlier test fetched stays in these fields of the shared class loader.
    AppParam.currentWeatherInfo = null;
    AppParam.weatherForecastInfo = null;
    AppParam.currentWeatherIcon = null;
    AppParam.currentWeatherIconCode = null;
    AppParam.forecastIcon.clear();
  }

  @Test
  public void chosenProvinceGetsItsForecastAndFahrenheitChangesTheShownTemperature() throws Exception {
    SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    ListView settingList = settings.findViewById(R.id.settingList);
    settingList.performItemClick(null, 3, 3);
    Intent weather = shadowOf(app).getNextStartedActivity();

    WeatherSettingActivity screen = Robolectric.buildActivity(WeatherSettingActivity.class, weather).setup().get();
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

    screen = Robolectric.buildActivity(WeatherSettingActivity.class).setup().get();
    pick(screen, 3, 1);
    screen.findViewById(R.id.btnUpdate).performClick();
    fetchAsTheWidgetDoes();
    String fahrenheit = shownTemperature();
    assertTrue(fahrenheit, fahrenheit.endsWith("°F"));
    assertNotEquals(celsius.replace("°C", ""), fahrenheit.replace("°F", ""));
  }

  @Test
  public void startUpPromptOpensWeatherSettingsOnlyWhileNoMethodIsStored() throws Exception {
    AppProperties.init(app);
    AppProperties.open();
    AppProperties.setValue("ALLOW_READ_CALENDAR", "1");
    AppProperties.commit();
    // A designer widget's draw has tried a fetch, so the Weather group exists.
    params.updateParam("Weather", "LastTime", "01/01/2020 10:00");
    Robolectric.buildActivity(MainActivity.class).setup();
    ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(app.getString(R.string.weather_location_automatically_alert), shadowOf(prompt).getMessage());
    prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(started(WeatherSettingActivity.class));

    params.updateParam("Weather", "location_method", "manual");
    ShadowAlertDialog.reset();
    Robolectric.buildActivity(MainActivity.class).setup();
    ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(latest == null || !app.getString(R.string.weather_location_automatically_alert)
        .equals(String.valueOf(shadowOf(latest).getMessage())));
  }

  @Test
  public void automaticMethodNeedsPermissionAndFallsBackToTheLastFixWithoutPlayServices() throws Exception {
    WeatherSettingActivity screen = Robolectric.buildActivity(WeatherSettingActivity.class).setup().get();
    pick(screen, 0, 0);
    assertEquals(app.getString(R.string.weather_location_denied),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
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
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
  }

  /** Taps a row of the weather settings and, in the filtered list it opens, the entry named so. */
  private static void choose(WeatherSettingActivity screen, int row, String entry) throws InterruptedException {
    AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
    ((ListView) screen.findViewById(R.id.lvParamList)).performItemClick(null, row, row);
    // The province list arrives from the server in the background.
    for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
      Thread.sleep(100);
      ShadowLooper.idleMainLooper();
    }
    ListView entries = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listViewValues);
    for (int i = 0; i < entries.getCount(); i++) {
      if (entry.equals(String.valueOf(entries.getItemAtPosition(i)))) {
        entries.performItemClick(null, i, i);
        return;
      }
    }
    throw new AssertionError("no " + entry + " in row " + row);
  }

  /** The fetch a designer widget's draw starts; waits for it to record its time. */
  private void fetchAsTheWidgetDoes() throws Exception {
    String before = params.getParam("Weather", "LastTime");
    WeatherService.updateWidgetWithNetworkCall(app, "en");
    for (int i = 0; i < 300 && before.equals(params.getParam("Weather", "LastTime")); i++) {
      Thread.sleep(100);
    }
    Thread.sleep(100);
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
