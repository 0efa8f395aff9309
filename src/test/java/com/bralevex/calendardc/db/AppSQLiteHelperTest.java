/*
 * Opens a fresh app database through AppSQLiteHelper and checks that creation builds each table,
 * including the owner and uuid columns. It also checks that the category table is seeded with rows
 * whose names come from the strings their image codes name.
 */
package com.bralevex.calendardc.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bralevex.calendardc.bean.CategoryBean;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSQLiteHelperTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void newDatabaseHasItsTablesAndTheSeededCategories() {
    // The first getWritableDatabase runs table creation and seeding, so the checks below see a
    // newly built schema.
    SQLiteDatabase db = new AppSQLiteHelper(context).getWritableDatabase();
    for (String table : new String[] {AppSQLiteHelper.TABLE_EVENT, AppSQLiteHelper.TABLE_NOTE,
        AppSQLiteHelper.TABLE_ACTION_DATE_EVENT, AppSQLiteHelper.TABLE_CATEGORY,
        AppSQLiteHelper.TABLE_IMAGE, AppSQLiteHelper.TABLE_LANGUAGE, "ap_param"}) {
      assertTrue(table, AppSQLiteHelper.tableExist(db, table));
    }
    assertTrue(AppSQLiteHelper.columnExist(db, AppSQLiteHelper.TABLE_EVENT, "owner"));
    assertTrue(AppSQLiteHelper.columnExist(db, AppSQLiteHelper.TABLE_NOTE, "uuid"));

    // Seeded without names: each is labelled by the string its image code names.
    HashMap<String, CategoryBean> categories = new CategorySource(context).getList();
    // Count of seeded categories; a change to the seed list must update this number.
    assertEquals(69, categories.size());
    // The list is keyed by category uuid, so each seeded row is looked up by its fixed id.
    CategoryBean first = categories.get("fa424a5b-6286-4289-b143-deb2ef500b87");
    assertEquals("icon0.png", first.image_url);
    assertEquals("Go home", first.name);
    assertEquals("Yoga", categories.get("241ab8ac-8fb1-4473-a932-472cfc5c5199").name);
  }
}
