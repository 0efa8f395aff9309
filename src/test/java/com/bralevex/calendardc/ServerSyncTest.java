package com.bralevex.calendardc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.bralevex.calendardc.business.SynchronizingThread;
import com.bralevex.calendardc.db.NoteDao;
import com.bralevex.calendardc.util.AppProperties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * J13 and J15: the sync of notes and events with the server, which needs a registration that
 * cannot succeed here (its address stays encrypted), so it is tried up to that gate.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {
  @Rule
  public final TestRule newProcess = AppDriver.newProcess();

  @Test
  public void anUnregisteredUsersServerSyncStopsAtTheGate() throws Exception {
    StubServer.start();
    MainActivity main = AppDriver.launch().get();
    main.findViewById(R.id.mnuHisEventList).performClick();
    AppDriver.writeNotes(main, "Buy rice for Tet");

    // The timers' sync: the events wait for a device token (Firebase gives none here), the notes
    // for a registration: the note stays unsynced, and the note server is not asked.
    SynchronizingThread sync = new SynchronizingThread(main);
    sync.perform();
    assertEquals("Fail get notification token", sync.getSyncError());
    NoteDao notes = new NoteDao(main);
    notes.open();
    assertEquals(1, notes.getUnsyncNotes().size());
    notes.close();
    assertEquals("", AppProperties.getValue("note_sync_last_time"));

    // The menu's Synchronize offers the registration instead.
    AppDriver.menu(main, R.string.menu_synchronize);
    assertEquals(main.getString(R.string.accnotexist), AppDriver.message());
    AppDriver.confirm();
    assertEquals(AccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }
}
