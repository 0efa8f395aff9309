package com.bralevex.calendardc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

  @Test
  public void launcherOpensTheHomeScreen() {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    assertSame(splash, ActivityManager.splashActivity);

    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
    assertSame(main, ActivityManager.mainActivity);
    assertNotNull(main.findViewById(R.id.pagerMonthCalendar));
  }
}
