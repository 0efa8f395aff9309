/*
 * Checks that ServiceNoDelay arms its reminder alarm when it starts, and that a minute tick rearms
 * it only once it has fired. Each tick is sent as a broadcast and the SilentUpdateService it
 * starts is run. AppDriver.reminderAlarm reads the pending alarm, so object identity shows whether
 * it was replaced.
 */
package com.bralevex.calendardc.services;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.bralevex.calendardc.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ServiceNoDelayTest {
  @Rule
  public final TestRule newProcess = AppDriver.newProcess();

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * The shadow's scheduled alarms are what reminderAlarm reads and what fireAlarm triggers.
   */
  private final ShadowAlarmManager alarms =
      shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

  @Test
  public void reminderAlarmIsArmedAtStartAndAgainOnlyAfterItFired() {
    // Creating and starting the service is what arms the first reminder alarm.
    Robolectric.buildService(ServiceNoDelay.class).create().startCommand(0, 1);
    ScheduledAlarm alarm = AppDriver.reminderAlarm();
    assertNotNull(alarm);
    // The alarm is set to fire even while the device idles.
    assertTrue(alarm.isAllowWhileIdle());

    // A time tick while the alarm is pending leaves it as it is.
    tickAndRunSilentUpdate();
    // The same object means the tick did not cancel and re-create the pending alarm.
    assertSame(alarm, AppDriver.reminderAlarm());

    alarms.fireAlarm(alarm);
    // Runs the work the fired alarm posted before the next tick is sent.
    ShadowLooper.idleMainLooper();
    tickAndRunSilentUpdate();
    ScheduledAlarm next = AppDriver.reminderAlarm();
    assertNotNull(next);
    // A different object shows a new alarm was armed after the first one fired.
    assertNotSame(alarm, next);
  }

  /** Sends a time tick and runs the SilentUpdateService it starts. */
  private void tickAndRunSilentUpdate() {
    app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
    ShadowLooper.idleMainLooper();
    // Runs the SilentUpdateService started by the tick, since a started service does not run on
    // its own here.
    AppDriver.runStarted(SilentUpdateService.class);
  }
}
