/*
 * Checks under Robolectric that birthdays read from the phone's contacts and ticked in the contact
 * list become calendar events that repeat each year. A fake contacts provider is registered under
 * the contacts authority and keeps its rows in an in-memory SQLite table, with views that answer
 * the queries. The test puts three birthdays into it, launches the main screen and starts the
 * import from its dialog. It then ticks the first two rows of the contact list that opens and
 * hands the list's result back to the main screen. Finally it reads the calendar's events on
 * chosen days to see which names landed where.
 */
package com.bralevex.calendardc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.Data;
import android.widget.ListView;

import com.bralevex.calendardc.bean.DateEvent;
import com.bralevex.calendardc.business.EventManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J18: contacts' birthdays imported as yearly events. */
@RunWith(RobolectricTestRunner.class)
public class ImportBirthdayTest {
  @Rule
  public final TestRule newProcess = AppDriver.newProcess();

  /** The phone's contacts: one data table, with the views the contacts provider offers. */
  public static class Contacts extends ContentProvider {
    /**
     * Created in onCreate. Every query and insert goes through it, so the contacts last only as
     * long as this provider instance.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
      // A null path gives a database held in memory with no file, so each test starts with no
      // contacts.
      db = SQLiteDatabase.create(null);
      db.execSQL("create table data (_id integer primary key, contact_id integer, display_name text,"
          + " mimetype text, data1 text, data2 integer)");
      // Groups the data rows by contact_id, so a contact with several data rows is still listed
      // once.
      db.execSQL("create view contacts as select contact_id as _id, display_name from data group by contact_id");
      // With only birthday rows inserted, this view and the emails view below return no rows.
      db.execSQL("create view phones as select * from data where mimetype = 'vnd.android.cursor.item/phone_v2'");
      db.execSQL("create view emails as select * from data where mimetype = 'vnd.android.cursor.item/email_v2'");
      return true;
    }

    /** contacts, data, data/phones, data/emails. */
    private static String table(Uri uri) {
      // Drops the leading slash and any "data/" segment. "/data/phones" becomes "phones",
      // "/contacts" stays "contacts", and "/data" stays "data" because it has no trailing slash.
      return uri.getPath().substring(1).replace("data/", "");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      // No grouping or having is applied, so rows come back as the table or view gives them.
      return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      db.insert(table(uri), null, values);
      // Returns the given uri rather than one for the new row, and the inserted row id is
      // discarded.
      return uri;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  @Test
  public void chosenBirthdaysBecomeYearlyEvents() throws Exception {
    // Registered before the inserts so that addBirthday's resolver call reaches this provider, and
    // the app launched afterwards reads the same rows.
    Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    addBirthday(1, "Anna", "1990-05-12");
    addBirthday(2, "Binh", "--08-30"); // stored without a year
    addBirthday(3, "Chi", "1985-01-02"); // not chosen
    MainActivity main = AppDriver.launch().get();

    // Clears activities started during launch, so the later peek sees only the contact list's
    // intent.
    shadowOf(main).clearNextStartedActivities();
    main.showImportOption();
    shadowOf(AppDriver.dialog()).clickOnItem(0);
    // The task that reads the contacts opens the list from its own thread.
    AppDriver.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
    ContactActivity list = AppDriver.open(ContactActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
    ListView rows = list.findViewById(R.id.contactList);
    // Three rows, one per contact_id, so Chi is listed though never ticked.
    assertEquals(3, rows.getAdapter().getCount());
    for (int row = 0; row < 2; row++) {
      // Each row's check box has an id equal to its row index, so rows 0 and 1 tick Anna and Binh.
      rows.getAdapter().getView(row, null, rows).findViewById(row).performClick(); // its check box
    }
    list.findViewById(R.id.btnContactAdd).performClick();
    AppDriver.returnResult(list, main);

    // The success message is formatted with 2, the number of contacts ticked.
    assertEquals(main.getString(R.string.import_birthday_success, 2), AppDriver.message());
    int thisYear = Calendar.getInstance().get(Calendar.YEAR);
    // 2031 is far from Anna's 1990 birth year, so a match shows the event repeats yearly.
    assertEquals(main.getString(R.string.import_birthday_cotent, "Anna"), eventsOn(2031, Calendar.MAY, 12));
    assertEquals(main.getString(R.string.import_birthday_cotent, "Binh"), eventsOn(thisYear + 1, Calendar.AUGUST, 30));
    // A year-less date gives Binh an event next year but none last year.
    assertEquals("", eventsOn(thisYear - 1, Calendar.AUGUST, 30));
    // Chi was not ticked, so nothing lands on January 2.
    assertEquals("", eventsOn(2031, Calendar.JANUARY, 2));
  }

  /**
   * Writes one data row per contact. Event.START_DATE and Event.TYPE are the data1 and data2
   * columns of the fake table.
   */
  private static void addBirthday(int id, String name, String date) {
    ContentValues values = new ContentValues();
    values.put(Data.CONTACT_ID, id);
    values.put(Data.DISPLAY_NAME, name);
    values.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
    values.put(Event.START_DATE, date);
    values.put(Event.TYPE, Event.TYPE_BIRTHDAY);
    RuntimeEnvironment.getApplication().getContentResolver().insert(Data.CONTENT_URI, values);
  }

  /** The contents of the calendar's events on that day, joined. */
  private static String eventsOn(int year, int month, int day) {
    // Stays empty when the day has no events, which is what the assertions for unchosen days
    // compare against.
    StringBuilder contents = new StringBuilder();
    for (DateEvent event : EventManager.getDateEvent(RuntimeEnvironment.getApplication(),
        new GregorianCalendar(year, month, day).getTime())) {
      contents.append(event.strContent);
    }
    return contents.toString();
  }
}
