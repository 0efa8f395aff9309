package com.bralevex.calendardc.vietnam;

import java.util.Arrays;

/**
 * A lunar date with the Julian day number of its solar day, and its can-chi names.
 */
public class LunarDate extends com.bralevex.calendardc.bean.LunarDate {
  public static final String[] CAN = {"Giáp", "Ất", "Bính", "Đinh", "Mậu", "Kỷ", "Canh", "Tân",
      "Nhâm", "Quý"};
  public static final String[] CHI = {"Tý", "Sửu", "Dần", "Mão", "Thìn", "Tỵ", "Ngọ", "Mùi",
      "Thân", "Dậu", "Tuất", "Hợi"};

  /*The twelve trực, from Kiến (the day whose chi is the month's): what to do, what to avoid.*/
  private static final String[][] TRUC = {
      {"Xuất hành, giá thú, khai trương, cầu tài", "Động thổ, đào giếng, mở kho, an táng"},
      {"Cúng giải hạn, chữa bệnh, dọn dẹp nhà cửa", "Giá thú, xuất vốn, đi xa"},
      {"Cầu tài, cầu phúc, tế tự, mở kho", "Nhậm chức, kiện tụng, an táng"},
      {"Sửa nhà, làm đường, dọn dẹp, việc nhỏ", "Kiện tụng, tranh chấp"},
      {"Giá thú, nhập học, buôn bán, làm chuồng", "Kiện tụng, đi xa, chữa bệnh"},
      {"Lập khế ước, giao dịch, xây cất", "Xuất hành, dời nhà, khai trương, xuất tiền"},
      {"Phá dỡ nhà cũ, chữa bệnh", "Giá thú, khai trương, ký kết, xuất hành"},
      {"Cúng lễ, tế tự", "Leo cao, đi thuyền, xuất hành, giá thú"},
      {"Khai trương, giá thú, nhập học, xây dựng, nhập trạch", "Kiện tụng, tranh chấp"},
      {"Thu hoạch, thu nợ, nhập kho, mua bán", "An táng, khai trương, xuất hành"},
      {"Khai trương, động thổ, giá thú, xuất hành, nhập học", "An táng, chôn cất"},
      {"Đắp đê, lấp hố, xây tường", "Khai trương, xuất hành, giá thú, chữa bệnh"}};

  private final int jd;

  /*lunar is {day, month, year, leap}; jd is the Julian day number of the solar day.*/
  public LunarDate(int[] lunar, int jd) {
    super(lunar);
    this.jd = jd;
  }

  public int getDay() {
    return iDate;
  }

  public int getMonth() {
    return iMonth;
  }

  public int getYear() {
    return iYear;
  }

  public int getJd() {
    return jd;
  }

  /*Can-chi of the day, the month (a leap month shares the one of its month) and the year.*/
  public String[] getCanChi() {
    return new String[]{CAN[(jd + 9) % 10] + " " + CHI[(jd + 1) % 12],
        CAN[(iYear * 12 + iMonth + 3) % 10] + " " + CHI[(iMonth + 1) % 12],
        getCanChiYear(iYear)};
  }

  public static String getCanChiYear(int year) {
    return CAN[(year + 6) % 10] + " " + CHI[(year + 8) % 12];
  }

  /**
   * {what to do, what to avoid} on a day of can-chi canChiDay in lunar month lunarMonth, after its
   * trực: the distance from the month's chi (Dần for month 1) to the day's chi.
   */
  public String[] getTotXau(String canChiDay, int lunarMonth) {
    int chiDay = Arrays.asList(CHI).indexOf(canChiDay.substring(canChiDay.lastIndexOf(' ') + 1));
    return TRUC[(chiDay - (lunarMonth + 1) % 12 + 12) % 12];
  }
}
