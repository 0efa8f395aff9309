package com.bralevex.calendardc.vietnam;

import com.bralevex.calendardc.vietnam.astro.Location;

/**
 * Solar term and zodiac hours of a day.
 */
public class CalUtil {

  /**
   * Returns an index into MonthModel.TIETKHI, one of 24 solar-longitude segments of 15 degrees
   * each. It relies on sunLongitude returning radians in [0, 2π), so longitude / π * 12 falls in
   * 0..23.
   */
  public static int getTiet(int solarDate, Location lat) {
    // The Julian day number counts from noon, so subtracting 0.5 moves to the start of that
    // day. The caller passes jd + 1, which lands on the midnight that ends the shown date.
    double daythangmuoi = solarDate - 0.5;
    // Converts the local midnight to UT by subtracting the zone offset as a fraction of a day.
    // For zone 7 that is 7 / 24 ≈ 0.2917.
    final double timezone = lat.zone / 24.0;
    final double longitude = Global.getSingleton().getAstroCalculator().sunLongitude(daythangmuoi - timezone);
    int k = (int) Math.floor(longitude / Math.PI * 12);
    // The segment is shifted by 5 in the north and by 5 + 12 in the south, because the seasons
    // are swapped. For example, longitude 0 gives k = 0, which becomes 5 in the north or 17 in
    // the south, and % 24 keeps the result in 0..23.
    if(lat.latitude < 0){
      k = k + 17;
      k = k % 24;
    } else {
      k = k + 5;
      k = k % 24;
    }
    return k;
  }

  /**
   * The six zodiac (hoàng đạo) hours of day jd, as "Tý" + sep + "23h-1h" items joined by ", ".
   * On days Tý and Ngọ they are Tý, Sửu, Mão, Ngọ, Thân, Dậu; each next pair of day chi moves
   * the pattern two hours on.
   */
  public static String getGioHoangDao(int jd, String sep) {
    final String pattern = "110100101100";
    int shift = 2 * ((jd + 1) % 12 % 6);
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < 12; i++) {
      if (pattern.charAt((i - shift + 12) % 12) == '1') {
        if (sb.length() > 0) {
          sb.append(", ");
        }
        sb.append(LunarDate.CHI[i]).append(sep).append((i * 2 + 23) % 24).append("h-").append((i * 2 + 1) % 24).append("h");
      }
    }
    return sb.toString();
  }
}
