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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.calendardc.activity.NoteEditorActivity;
import com.bralevex.calendardc.business.SynchronizingThread;
import com.bralevex.calendardc.db.EventDao;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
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
   * For each text: "+" on the note list, the text typed in the editor, Save, and the editor's
   * answer back.
   */
  static void writeNotes(MainActivity main, String... texts) {
    for (String text : texts) {
      main.findViewById(R.id.btnNewEvent).performClick();
      ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
      NoteEditorActivity editor = next(main, NoteEditorActivity.class);
      ((EditText) editor.findViewById(R.id.edContent)).setText(text);
      // Saves closer than two seconds apart count as one.
      idle(2);
      editor.btnSave_click(null);
      shadowOf(main).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
      idle(1);
    }
  }

  /**
   * Runs each test as in a new process. Robolectric keeps the process from test to test, with a
   * new app, files and database each time: the flags the app keeps for its process's life start
   * again (at once: the screens of earlier tests still get broadcasts), and the sync threads
   * that earlier tests' screens go on starting wait while the test runs (once a running one is
   * done), since AppProperties.init on their old contexts would point the settings at an old
   * app's file. A test runs SynchronizingThread.perform itself.
   */
  static TestRule newProcess() {
    return (test, description) -> new Statement() {
      @Override
      public void evaluate() throws Throwable {
        reset(NoteEditorActivity.class, "mLastClickTime", 0L);
        // The database gets its location column at the process's first open.
        reset(EventDao.class, "tableCreated", false);
        EventDao events = new EventDao(RuntimeEnvironment.getApplication());
        events.open();
        events.close();
        synchronized (SynchronizingThread.class) {
          for (int wait = 0; GlobalApp.gblnIsSynchronizing && wait < 1000; wait++) {
            Thread.sleep(10);
          }
          test.evaluate();
        }
      }
    };
  }

  private static void reset(Class<?> type, String field, Object value) throws Exception {
    Field flag = type.getDeclaredField(field);
    flag.setAccessible(true);
    flag.set(null, value);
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
