/*
 * Nine alignment positions as single-bit flags, grouped by row in four-bit blocks (top bits 0–2,
 * middle 4–6, bottom 8–10), so they can be OR-ed together and tested with masks.
 */
package com.bralevex.calendardc.util;

public class ContentAlignment {
    public static final int TopLeft = 0x0001;
    public static final int TopCenter = 1 << 1;
    public static final int TopRight = 1 << 2;

    public static final int MiddleLeft = 1 << 4;
    public static final int MiddleCenter = 1 << 5;
    public static final int MiddleRight = 1 << 6;

    public static final int BottomLeft = 1 << 8;
    public static final int BottomCenter = 1 << 9;
    public static final int BottomRight = 1 << 10;
}
