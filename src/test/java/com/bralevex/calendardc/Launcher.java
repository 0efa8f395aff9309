package com.bralevex.calendardc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as Android does, from the manifest's launcher activity, and works its controls. */
final class Launcher {

  private Launcher() {
  }

  /** Launches the app and returns its home screen once it has filled its first page. */
  static MainActivity launch() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Activity activity = null;
    while (!(activity instanceof MainActivity)) {
      Class<? extends Activity> type =
          Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      activity = Robolectric.buildActivity(type, intent).setup().get();
      intent = shadowOf(app).getNextStartedActivity();
    }
    idle(activity);
    return (MainActivity) activity;
  }

  /**
   * Runs what the screen posts for the next half second (lists fill 50 ms, cells 400 ms late),
   * then draws a frame, as the device does: a pager's scroll moves on when it is drawn.
   */
  static void idle(Activity screen) {
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    View frame = screen.getWindow().getDecorView();
    frame.draw(new Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888)));
    ShadowLooper.idleMainLooper();
  }

  /** A finger down and up on the view, for the controls that listen to touches. */
  static void tap(View view) {
    tap(view, 1);
  }

  /** A finger down and up at height y of the view. */
  static void tap(View view, float y) {
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, y, 0));
  }

  /** Opens the main menu (button Menu) and picks the item with the given title. */
  static void menu(MainActivity main, int title) {
    tap(main.findViewById(R.id.btnMenu));
    ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
        .getContentView().findViewById(R.id.lvViewType);
    ListAdapter adapter = items.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      TextView item = adapter.getView(i, null, items).findViewById(R.id.txtText);
      if (item.getText().toString().equals(main.getString(title))) {
        item.performClick();
        return;
      }
    }
    throw new AssertionError("no menu item " + main.getString(title));
  }
}
