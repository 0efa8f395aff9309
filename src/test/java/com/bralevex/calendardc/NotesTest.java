/*
 * Drives the note list of the bottom navigation through the app: writing notes in the editor,
 * searching the list, and deleting by swipe or by long-press selection. Each test then destroys
 * the activity and launches the app again, to check that the stored notes and the opened screen
 * survive. launchOnTheNoteList reaches the list through its menu item, and shown reads the rows
 * currently laid out, top first.
 */
package com.bralevex.calendardc;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevex.calendardc.layout.NoteListLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J12: the note list of the bottom navigation and its editor. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
  @Rule
  public final TestRule newProcess = AppDriver.newProcess();

  @Test
  public void noteWrittenInTheEditorIsListedFoundBySearchAndKeptOverARestart() {
    ActivityController<MainActivity> app = launchOnTheNoteList();
    MainActivity main = app.get();
    AppDriver.writeNotes(main, "Buy rice for Tet", "Call the plumber");
    // Rows are listed newest first, the reverse of the order written.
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
    AppDriver.writeNotes(main, "Old note", "Water the plants", "Pay the rent");
    ListView list = AppDriver.find(main.getWindow().getDecorView(), NoteListLayout.class)
        .findViewById(R.id.eventList);

    // A swipe to the left offers the row's Delete, which asks first.
    AppDriver.swipeLeft(list, list.getChildAt(0));
    // Row 0 is the newest note, "Pay the rent", which the confirmed delete removes and leaves two
    // rows.
    list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
    AppDriver.confirm();
    assertEquals(List.of("Water the plants", "Old note"), shown(main));

    // A long press chooses notes; Select all and Delete remove the rest.
    AppDriver.longPress(list, list.getChildAt(0));
    View notes = AppDriver.find(main.getWindow().getDecorView(), NoteListLayout.class);
    // Selects both remaining notes, so the delete below empties the list.
    notes.findViewById(R.id.btnChooseAll).performClick();
    notes.findViewById(R.id.btnDelete).performClick();
    AppDriver.confirm();
    assertEquals(List.of(), shown(main));

    app.pause().stop().destroy();
    // An empty list after relaunch shows the deletions were stored, not just hidden.
    assertEquals(List.of(), shown(AppDriver.launch().get()));
  }

  private static ActivityController<MainActivity> launchOnTheNoteList() {
    ActivityController<MainActivity> app = AppDriver.launch();
    // The note list is reached through this menu item before any note is written.
    app.get().findViewById(R.id.mnuHisEventList).performClick();
    return app;
  }

  /** The texts of the note list's rows, top first. */
  private static List<String> shown(MainActivity main) {
    // The NoteListLayout is searched anew on each call, so the list of a relaunched activity is
    // read, not a stale one.
    ListView list = AppDriver.find(main.getWindow().getDecorView(), NoteListLayout.class)
        .findViewById(R.id.eventList);
    List<String> texts = new ArrayList<>();
    // getChildCount counts only rows laid out as views, so the result is what is on screen.
    for (int i = 0; i < list.getChildCount(); i++) {
      texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tvContent)).getText().toString());
    }
    return texts;
  }
}
