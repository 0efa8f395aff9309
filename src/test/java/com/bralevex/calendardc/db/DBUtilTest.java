/*
 * Checks the app's small DAOs against the Robolectric database. A widget param written through
 * AppParam is read back by a new ApParamDao and removed, an image round-trips through ImageTable,
 * LangManager changes and deletes the stored language, and ActionDateEventDao updates a done date
 * by its server id.
 */
package com.bralevex.calendardc.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bralevex.calendardc.bean.ActionDateEvent;
import com.bralevex.calendardc.bean.Lang;
import com.bralevex.calendardc.business.LangManager;
import com.bralevex.calendardc.util.AppParam;
import com.bralevex.calendardc.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DBUtilTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void purchasedWidgetParamSurvivesANewDaoAndCanBeRemoved() throws Exception {
    AppParam.setParam(context, "widget", "widget_w01", "w01");

    ApParamDao dao = new ApParamDao(context);
    assertEquals("w01", dao.getParam("widget", "widget_w01"));
    // The same DAO opens again after each call closed it.
    assertTrue(dao.getPurchasedWidgets().contains("w01"));
    assertEquals("w01", AppParam.getParam(context, "widget", "widget_w01"));

    AppParam.removeParam(context, "widget", "widget_w01");
    // A removed param reads back as an empty string, not null, even through a new DAO.
    assertEquals("", new ApParamDao(context).getParam("widget", "widget_w01"));
  }

  @Test
  public void imagesAreStoredOnTheAppDatabase() {
    byte[] png = {1, 2, 3};
    new ImageTable(context).insertImage("BackgroundImage", png);
    assertArrayEquals(png, new ImageTable(context).getImage("BackgroundImage"));
  }

  @Test
  public void theStoredLanguageIsChangedAndDeletedByItsValue() {
    LangManager.insertLang(context, "vi");
    LangManager.update(context, new Lang("en"));
    // update replaces the stored vi, so en is the first and only row.
    assertEquals("en", LangManager.getAllLang(context).get(0).getLang());
    // A new Lang built from the same value is enough to delete the stored row.
    LangManager.delete(context, new Lang("en"));
    assertTrue(LangManager.getAllLang(context).isEmpty());
  }

  @Test
  public void anotherDevicesChangeOfADoneDateReachesItsRowByServerId() {
    ActionDateEventDao dao = new ActionDateEventDao(context);
    ActionDateEvent done = ActionDateEvent.createNewInstance(1, 3, "20261218");
    done.serverActionDateEventId = 7;
    dao.insert(done);
    Date day = DateUtil.toDate("20261218", "yyyyMMdd");
    // The inserted row is found by the first argument, 1, and its day, carrying server id 7.
    assertEquals(7, dao.getActionEvent(1, day).serverActionDateEventId);

    // The update is found by server id 7, so the -1 here in place of the stored 1 does not stop it
    // from reaching the row.
    ActionDateEvent undone = ActionDateEvent.createNewInstance(-1, 3, "20261218");
    undone.serverActionDateEventId = 7;
    undone.action = ActionDateEvent.NOT_DONE;
    dao.updateByServerId(undone);
    // Once the row is marked NOT_DONE, the lookup for that day returns null.
    assertEquals(null, dao.getActionEvent(1, day));
  }
}
