package com.bralevex.calendardc.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bralevex.calendardc.util.AppParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    assertEquals("", new ApParamDao(context).getParam("widget", "widget_w01"));
  }

  @Test
  public void imagesAreStoredOnTheAppDatabase() {
    byte[] png = {1, 2, 3};
    new ImageTable(context).insertImage("BackgroundImage", png);
    assertArrayEquals(png, new ImageTable(context).getImage("BackgroundImage"));
  }
}
