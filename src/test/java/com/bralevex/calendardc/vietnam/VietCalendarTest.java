/*
 * Checks the Vietnamese lunar converter against known dates at UTC+7: VietCalendar's conversions
 * both ways, the year names from CalConverterVN, and the can-chi names, solar term and zodiac
 * hours for one day. Lunar dates are arrays of day, month, year and leap flag, and solar dates are
 * day, month and year, so each assertion compares whole arrays.
 */
package com.bralevex.calendardc.vietnam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bralevex.calendardc.vietnam.astro.Location;

import org.junit.Test;

public class VietCalendarTest {

  @Test
  public void lunarNewYearsBothWays() {
    int[][] solar = {{10, 2, 2024}, {22, 1, 2023}, {29, 1, 2025}};
    String[] years = {"Giáp Thìn", "Quý Mão", "Ất Tỵ"};
    for (int i = 0; i < solar.length; i++) {
      int[] d = solar[i];
      // Each solar date is a lunar new year, so it must convert to day 1 of month 1 of the same
      // year with leap flag 0, and converting back must give the same array.
      assertArrayEquals(new int[]{1, 1, d[2], 0}, VietCalendar.convertSolar2Lunar(d[0], d[1], d[2], 7.0));
      assertArrayEquals(d, VietCalendar.convertLunar2Solar(1, 1, d[2], 0, 7.0));
      // These tests expect the year's name at index 2 of getCanChi().
      assertEquals(years[i], new CalConverterVN().computeLunarDate(d[0], d[1], d[2]).getCanChi()[2]);
    }
  }

  @Test
  public void dayBeforeLunarNewYearIsThe30thOfMonth12() {
    // 9 February 2024 is the day before lunar new year, so its lunar year is still 2023: day 30 of
    // month 12, not leap.
    assertArrayEquals(new int[]{30, 12, 2023, 0}, VietCalendar.convertSolar2Lunar(9, 2, 2024, 7.0));
    assertArrayEquals(new int[]{9, 2, 2024}, VietCalendar.convertLunar2Solar(30, 12, 2023, 0, 7.0));
  }

  @Test
  public void leapMonth2Of2023() {
    assertArrayEquals(new int[]{11, 2, 2023, 1}, VietCalendar.convertSolar2Lunar(1, 4, 2023, 7.0));
    assertArrayEquals(new int[]{1, 4, 2023}, VietCalendar.convertLunar2Solar(11, 2, 2023, 1, 7.0));
    // With leap flag 0 the same lunar day falls in the regular month 2, a month earlier: 2 March
    // instead of 1 April.
    assertArrayEquals(new int[]{2, 3, 2023}, VietCalendar.convertLunar2Solar(11, 2, 2023, 0, 7.0));
    // 2023 has no leap month 3.
    assertArrayEquals(new int[]{0, 0, 0}, VietCalendar.convertLunar2Solar(1, 3, 2023, 1, 7.0));
  }

  @Test
  public void canChiSolarTermAndZodiacHoursOfADay() {
    LunarDate date = Global.getSingleton().getConverterVN().computeLunarDate(10, 2, 2024);
    assertArrayEquals(new String[]{"Giáp Thìn", "Bính Dần", "Giáp Thìn"}, date.getCanChi());
    assertEquals("Lập xuân", MonthModel.TIETKHI[CalUtil.getTiet(date.getJd() + 1, Location.HANOI)]);
    assertEquals("Dần 3h-5h, Thìn 7h-9h, Tỵ 9h-11h, Thân 15h-17h, Dậu 17h-19h, Hợi 21h-23h",
        CalUtil.getGioHoangDao(date.getJd(), " "));
  }
}
