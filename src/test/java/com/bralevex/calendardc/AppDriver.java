package com.bralevex.calendardc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.calendardc.business.SynchronizingThread;

import java.util.concurrent.TimeUnit;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app as a user does: from its launcher, through taps, menus and dialogs. */
final class AppDriver {

  private AppDriver() {
  }

  /** The home screen, opened by the launcher activity as on a device. */
  static ActivityController<MainActivity> launch() {
    Application app = RuntimeEnvironment.getApplication();
    Robolectric.buildActivity(SplashActivity.class).setup();
    ActivityController<MainActivity> main =
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    idle(1);
    return main;
  }

  /** The screen the given one started last, built and shown. */
  static <T extends Activity> T next(Activity from, Class<T> type) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    if (!intent.getComponent().getClassName().equals(type.getName())) {
      throw new AssertionError("started " + intent.getComponent().getClassName());
    }
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** Lets the posted work of the next seconds run. */
  static void idle(int seconds) {
    ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
  }

  /** A tap for views that listen to touches rather than clicks. */
  static void touch(View view) {
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    idle(1);
  }

  /** Opens the main menu and chooses the item with the given title. */
  static void menu(MainActivity main, int title) {
    touch(main.findViewById(R.id.btnMenu));
    ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
        .getContentView().findViewById(R.id.lvViewType);
    for (int i = 0; i < items.getAdapter().getCount(); i++) {
      TextView item = items.getAdapter().getView(i, null, items).findViewById(R.id.txtText);
      if (item.getText().toString().equals(main.getString(title))) {
        item.performClick();
        idle(1);
        return;
      }
    }
    throw new AssertionError("no menu item " + main.getString(title));
  }

  /** The dialog shown last. */
  static AlertDialog dialog() {
    return (AlertDialog) ShadowAlertDialog.getLatestDialog();
  }

  /** Answers the dialog shown last with its positive button. */
  static void confirm() {
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle(1);
  }

  /**
   * Keeps the app's sync threads waiting while a test runs, once a running one is done.
   * Robolectric keeps the process from test to test, and the timers of earlier tests' screens
   * go on starting syncs with their old contexts; AppProperties.init on such a context points
   * the settings at that old app's file. A test runs SynchronizingThread.perform itself.
   */
  static TestRule noBackgroundSyncs() {
    return (test, description) -> new Statement() {
      @Override
      public void evaluate() throws Throwable {
        synchronized (SynchronizingThread.class) {
          while (GlobalApp.gblnIsSynchronizing) {
            Thread.sleep(10);
          }
          test.evaluate();
        }
      }
    };
  }

  /** The first view of the given type in the tree. */
  static <T extends View> T find(View root, Class<T> type) {
    if (type.isInstance(root)) {
      return type.cast(root);
    }
    for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
      T found = find(((ViewGroup) root).getChildAt(i), type);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
