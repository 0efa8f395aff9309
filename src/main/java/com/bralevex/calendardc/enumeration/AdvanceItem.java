/*
 * Enumerates ten fixed item identifiers, with no fields or behavior.
 */
package com.bralevex.calendardc.enumeration;

public enum AdvanceItem {
    TUVI2020, TUVI_TRONDOI, VANKHAN, TRACUU_AMLICH, GIAIMA_GIACMO, CUNG_HOANGDAO,
    LICH_VANSU, NGAY_TOT, WIDGET, WALLPAPER
}
