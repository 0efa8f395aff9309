/*
 * Checks that AppProperties reads and writes the same "dc_setting.prop" SharedPreferences file
 * that other code opens directly. A value put straight into the file is seen through getValue.
 * Values given to setValue reach the file after commit, even when init is called again before the
 * commit. A key that was never set reads as an empty string.
 */
package com.bralevex.calendardc.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPropertiesTest {

  @Test
  public void settingsAreSharedWithTheCodeThatReadsDcSettingPropDirectly() {
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = context.getSharedPreferences("dc_setting.prop", Context.MODE_PRIVATE);
    prefs.edit().putString("NotifyBell", "1").commit();

    AppProperties.init(context);
    AppProperties.open();
    AppProperties.setValue("WidgetTextColor", "-16777216");
    // A second init, as AccountInfor does, keeps what is set but not yet committed.
    AppProperties.init(context);
    AppProperties.setValue("FirstDay", "2");
    AppProperties.commit();

    assertEquals("-16777216", prefs.getString("WidgetTextColor", null));
    assertEquals("2", prefs.getString("FirstDay", null));
    assertEquals("1", AppProperties.getValue("NotifyBell"));
    assertEquals("", AppProperties.getValue("never_set"));
  }
}
