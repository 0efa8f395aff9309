/*
 * Feeds AppFirebaseMessagingService Firebase message bundles and checks the notifications it
 * posts. A data message uses the app's own title and message keys, and a notification message uses
 * gcm.notification keys marked by gcm.n.e. Each test sends one of each kind, with and without
 * optional keys, and expects two notifications. Tapping the notification message's notification
 * must open MainActivity.
 */
package com.bralevex.calendardc.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.bralevex.calendardc.AppDriver;
import com.bralevex.calendardc.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppFirebaseMessagingServiceTest {
  @Rule
  public final TestRule newProcess = AppDriver.newProcess();

  /**
   * The shadow of this manager counts and lists what the service posts.
   */
  private final NotificationManager nm = (NotificationManager)
      RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

  @Test
  public void pushMessagesPostNotifications() {
    AppFirebaseMessagingService service =
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get();

    // A data message and a notification message, with the keys Firebase delivers them with.
    Bundle data = firebaseMessage();
    data.putString("title", "Team");
    data.putString("message", "Meeting moved to 15:00");
    data.putString("time", "15:00");
    data.putString("event_id", "42");
    data.putString("category_uuid", "");
    // The message is passed straight to onMessageReceived, so no Firebase connection is involved.
    service.onMessageReceived(new RemoteMessage(data));
    Bundle notification = firebaseMessage();
    // gcm.n.e set to 1 marks the bundle as a notification message rather than a data-only one.
    notification.putString("gcm.n.e", "1");
    notification.putString("gcm.notification.title", "CalendarDC");
    notification.putString("gcm.notification.body", "New widgets");
    service.onMessageReceived(new RemoteMessage(notification));

    // Each of the two messages posts exactly one notification.
    assertEquals(2, shadowOf(nm).size());
    AppDriver.notification("Meeting moved to 15:00");
    // The notification message's tap target is read from the saved intent of its PendingIntent and
    // must be MainActivity.
    assertEquals(MainActivity.class.getName(), shadowOf(AppDriver.notification("New widgets").contentIntent)
        .getSavedIntent().getComponent().getClassName());
  }

  @Test
  public void pushMessagesWithoutAnEventIdOrABodyStillPostNotifications() {
    AppFirebaseMessagingService service =
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get();

    Bundle data = firebaseMessage();
    data.putString("title", "Team");
    data.putString("message", "Lunch at noon");
    // No time, event_id or category_uuid keys, so the service must post with title and message
    // alone.
    service.onMessageReceived(new RemoteMessage(data));
    Bundle notification = firebaseMessage();
    notification.putString("gcm.n.e", "1");
    notification.putString("gcm.notification.title", "New widgets");
    // No body key, so only the title is sent.
    service.onMessageReceived(new RemoteMessage(notification));

    assertEquals(2, shadowOf(nm).size());
    AppDriver.notification("Lunch at noon");
    // With no body to match, the notification is found by its EXTRA_TITLE extra instead.
    assertTrue(shadowOf(nm).getAllNotifications().stream().anyMatch(
        n -> "New widgets".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));
  }

  /**
   * Base keys every message in these tests carries. Each call returns a new Bundle, so the two
   * messages of a test never share keys.
   */
  private static Bundle firebaseMessage() {
    Bundle bundle = new Bundle();
    bundle.putString("from", "/topics/all");
    bundle.putString("google.message_id", "0:1");
    return bundle;
  }
}
