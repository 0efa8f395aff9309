package com.bralevex.calendardc.vietnam;

/**
 * The 24 solar terms in the order CalUtil.getTiet numbers them, from Tiểu hàn (sun at 285
 * degrees, early January) on, 15 degrees apart.
 */
public class MonthModel {
  public static final String[] TIETKHI = {"Tiểu hàn", "Đại hàn", "Lập xuân", "Vũ thủy",
      "Kinh trập", "Xuân phân", "Thanh minh", "Cốc vũ", "Lập hạ", "Tiểu mãn", "Mang chủng",
      "Hạ chí", "Tiểu thử", "Đại thử", "Lập thu", "Xử thử", "Bạch lộ", "Thu phân", "Hàn lộ",
      "Sương giáng", "Lập đông", "Tiểu tuyết", "Đại tuyết", "Đông chí"};
}
