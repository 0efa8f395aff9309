package com.bralevex.calendardc.vietnam;

import com.bralevex.calendardc.vietnam.astro.AstroCalculator;
import com.bralevex.calendardc.vietnam.astro.IAstroCalculator;

/**
 * Solar-lunar conversion of the Vietnamese calendar. A lunar month starts on the day (in the
 * given time zone) of a new moon; month 11 holds the winter solstice; in a year of 13 months
 * the first month after month 11 without a major solar term is the leap month and takes the
 * number of the month before it.
 * Dates are {day, month, year}, lunar dates {day, month, year, leap} with leap 1 in a leap month.
 */
public class VietCalendar {

  /*Julian day number of a solar date: Gregorian from 15/10/1582, Julian before.*/
  public static int jdFromDate(int dd, int mm, int yy) {
    int a = (14 - mm) / 12;
    int y = yy + 4800 - a;
    int m = mm + 12 * a - 3;
    int jd = dd + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    if (jd < 2299161) {
      jd = dd + (153 * m + 2) / 5 + 365 * y + y / 4 - 32083;
    }
    return jd;
  }

  public static int[] jdToDate(int jd) {
    int b = 0;
    int c = jd + 32082;
    if (jd > 2299160) {
      int a = jd + 32044;
      b = (4 * a + 3) / 146097;
      c = a - b * 146097 / 4;
    }
    int d = (4 * c + 3) / 1461;
    int e = c - 1461 * d / 4;
    int m = (5 * e + 2) / 153;
    return new int[]{e - (153 * m + 2) / 5 + 1, m + 3 - 12 * (m / 10), b * 100 + d - 4800 + m / 10};
  }

  private static AstroCalculator astro() {
    return Global.getSingleton().getAstroCalculator();
  }

  /*Day number of the k-th new moon after NEWMOON_19000101, in the time zone.*/
  private static int getNewMoonDay(int k, double timeZone) {
    return (int) Math.floor(astro().newMoonTime(k) + 0.5 + timeZone / 24);
  }

  /*Major solar term (0..11, 30 degrees each from the spring equinox) the sun is in at the start of the day.*/
  private static int getSunLongitude(int dayNumber, double timeZone) {
    return (int) Math.floor(astro().sunLongitude(dayNumber - 0.5 - timeZone / 24) / Math.PI * 6);
  }

  /*Index k of the last new moon on or before the day.*/
  private static int lunationBefore(double dayNumber) {
    return (int) Math.floor((dayNumber - IAstroCalculator.NEWMOON_19000101)
        / IAstroCalculator.MEAN_SYNODIC_MONTH);
  }

  /*Day number of the start of lunar month 11, the month holding the winter solstice of year yy.*/
  private static int getLunarMonth11(int yy, double timeZone) {
    int k = lunationBefore(jdFromDate(31, 12, yy));
    int nm = getNewMoonDay(k, timeZone);
    // The solstice (270 degrees) already passed when this month starts: month 11 is the one before.
    if (getSunLongitude(nm, timeZone) >= 9) {
      nm = getNewMoonDay(k - 1, timeZone);
    }
    return nm;
  }

  /*Number of months after month 11 (starting on a11) to the first month with no major term.*/
  private static int getLeapMonthOffset(int a11, double timeZone) {
    int k = lunationBefore(a11 + 0.5 * IAstroCalculator.MEAN_SYNODIC_MONTH);
    int i = 1;
    int arc = getSunLongitude(getNewMoonDay(k + i, timeZone), timeZone);
    int last;
    do {
      last = arc;
      i++;
      arc = getSunLongitude(getNewMoonDay(k + i, timeZone), timeZone);
    } while (arc != last && i < 14);
    return i - 1;
  }

  public static int[] convertSolar2Lunar(int dd, int mm, int yy, double timeZone) {
    int dayNumber = jdFromDate(dd, mm, yy);
    int k = lunationBefore(dayNumber);
    int monthStart = getNewMoonDay(k + 1, timeZone);
    if (monthStart > dayNumber) {
      monthStart = getNewMoonDay(k, timeZone);
    }
    int a11 = getLunarMonth11(yy, timeZone);
    int b11 = a11;
    int lunarYear;
    if (a11 >= monthStart) {
      lunarYear = yy;
      a11 = getLunarMonth11(yy - 1, timeZone);
    } else {
      lunarYear = yy + 1;
      b11 = getLunarMonth11(yy + 1, timeZone);
    }
    int lunarDay = dayNumber - monthStart + 1;
    int diff = (monthStart - a11) / 29;
    int lunarLeap = 0;
    int lunarMonth = diff + 11;
    // Thirteen months from this month 11 to the next one.
    if (b11 - a11 > 365) {
      int leapMonthDiff = getLeapMonthOffset(a11, timeZone);
      if (diff >= leapMonthDiff) {
        lunarMonth = diff + 10;
        if (diff == leapMonthDiff) {
          lunarLeap = 1;
        }
      }
    }
    if (lunarMonth > 12) {
      lunarMonth = lunarMonth - 12;
    }
    if (lunarMonth >= 11 && diff < 4) {
      lunarYear -= 1;
    }
    return new int[]{lunarDay, lunarMonth, lunarYear, lunarLeap};
  }

  /*Returns {0, 0, 0} when lunarLeap is set in a year whose leap month is another one.*/
  public static int[] convertLunar2Solar(int lunarDay, int lunarMonth, int lunarYear, int lunarLeap, double timeZone) {
    int a11;
    int b11;
    if (lunarMonth < 11) {
      a11 = getLunarMonth11(lunarYear - 1, timeZone);
      b11 = getLunarMonth11(lunarYear, timeZone);
    } else {
      a11 = getLunarMonth11(lunarYear, timeZone);
      b11 = getLunarMonth11(lunarYear + 1, timeZone);
    }
    int k = lunationBefore(a11 + 0.5 * IAstroCalculator.MEAN_SYNODIC_MONTH);
    int off = lunarMonth - 11;
    if (off < 0) {
      off += 12;
    }
    if (b11 - a11 > 365) {
      int leapOff = getLeapMonthOffset(a11, timeZone);
      int leapMonth = leapOff - 2;
      if (leapMonth < 0) {
        leapMonth += 12;
      }
      if (lunarLeap != 0 && lunarMonth != leapMonth) {
        return new int[]{0, 0, 0};
      } else if (lunarLeap != 0 || off >= leapOff) {
        off += 1;
      }
    }
    int monthStart = getNewMoonDay(k + off, timeZone);
    return jdToDate(monthStart + lunarDay - 1);
  }
}
