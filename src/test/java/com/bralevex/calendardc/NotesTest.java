package com.bralevex.calendardc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.calendardc.activity.NoteEditorActivity;
import com.bralevex.calendardc.layout.NoteListLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** J12: the note list of the bottom navigation and its editor. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
  @Rule
  public final TestRule noBackgroundSyncs = AppDriver.noBackgroundSyncs();

  @Before
  public void newProcess() throws Exception {
    // Robolectric keeps the app's statics from test to test but starts its clock again: the
    // editor's time of the last save starts at zero, as in a new process.
    Field lastSave = NoteEditorActivity.class.getDeclaredField("mLastClickTime");
    lastSave.setAccessible(true);
    lastSave.setLong(null, 0);
  }

  @Test
  public void noteWrittenInTheEditorIsListedFoundBySearchAndKeptOverARestart() {
    ActivityController<MainActivity> app = launchOnTheNoteList();
    MainActivity main = app.get();
    write(main, "Buy rice for Tet", "Call the plumber");
    assertEquals(List.of("Call the plumber", "Buy rice for Tet"), shown(main));

    AppDriver.touch(main.findViewById(R.id.btnSearch));
    ((EditText) main.findViewById(R.id.txtSearch)).setText("RICE");
    AppDriver.idle(1);
    assertEquals(List.of("Buy rice for Tet"), shown(main));

    // The app opens again on the note list, the screen it was left on.
    app.pause().stop().destroy();
    assertEquals(List.of("Call the plumber", "Buy rice for Tet"), shown(AppDriver.launch().get()));
  }

  @Test
  public void deletedNotesLeaveTheListAndStayDeletedAfterARestart() {
    ActivityController<MainActivity> app = launchOnTheNoteList();
    MainActivity main = app.get();
    write(main, "Old note", "Water the plants", "Pay the rent");
    ListView list = AppDriver.find(main.getWindow().getDecorView(), NoteListLayout.class)
        .findViewById(R.id.eventList);

    // A swipe to the left offers the row's Delete, which asks first.
    swipeLeft(list, list.getChildAt(0));
    list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
    AppDriver.confirm();
    assertEquals(List.of("Water the plants", "Old note"), shown(main));

    // A long press chooses notes; Select all and Delete remove the rest.
    View row = list.getChildAt(0);
    long now = SystemClock.uptimeMillis();
    list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, row.getTop() + 5, 0));
    AppDriver.idle(2);
    list.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 20, row.getTop() + 5, 0));
    View notes = AppDriver.find(main.getWindow().getDecorView(), NoteListLayout.class);
    notes.findViewById(R.id.btnChooseAll).performClick();
    notes.findViewById(R.id.btnDelete).performClick();
    AppDriver.confirm();
    assertEquals(List.of(), shown(main));

    app.pause().stop().destroy();
    assertEquals(List.of(), shown(AppDriver.launch().get()));
  }

  private static ActivityController<MainActivity> launchOnTheNoteList() {
    ActivityController<MainActivity> app = AppDriver.launch();
    app.get().findViewById(R.id.mnuHisEventList).performClick();
    return app;
  }

  /* For each text: "+" on the note list, the text typed in the editor, Save, and the editor's
     answer back. */
  private static void write(MainActivity main, String... texts) {
    for (String text : texts) {
      main.findViewById(R.id.btnNewEvent).performClick();
      ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
      NoteEditorActivity editor = AppDriver.next(main, NoteEditorActivity.class);
      ((EditText) editor.findViewById(R.id.edContent)).setText(text);
      // Saves closer than two seconds apart count as one.
      AppDriver.idle(2);
      editor.btnSave_click(null);
      shadowOf(main).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
      AppDriver.idle(1);
    }
  }

  private static void swipeLeft(ListView list, View row) {
    float y = row.getTop() + row.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, y, 0));
    list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 150, y, 0));
    list.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 20, y, 0));
    AppDriver.idle(1);
  }

  /** The texts of the note list's rows, top first. */
  private static List<String> shown(MainActivity main) {
    ListView list = AppDriver.find(main.getWindow().getDecorView(), NoteListLayout.class)
        .findViewById(R.id.eventList);
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tvContent)).getText().toString());
    }
    return texts;
  }
}
