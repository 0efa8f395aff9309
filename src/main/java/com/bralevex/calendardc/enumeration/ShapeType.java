/*
 * Holds string constants naming five shape kinds, NONE among them.
 */
package com.bralevex.calendardc.enumeration;

public class ShapeType {
    public static final String NONE     = "";
    public static final String SYSTEM   = "system";
    public static final String CLOCK    = "clock";
    public static final String WEATHER  = "weather";
    public static final String BATTERY  = "battery";
}
