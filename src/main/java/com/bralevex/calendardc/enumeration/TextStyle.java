/*
 * Holds six string identifiers for text styles as static constants; not being an enum, a
 * misspelled value is caught only at run time.
 */
package com.bralevex.calendardc.enumeration;

public class TextStyle {
    public static final String NORMAL              = "normal";
    public static final String CAPITAL             = "capital";
    public static final String CAPITAL_FIRST_LINE  = "capital_first_line";
    public static final String UPPER               = "upper";
    public static final String LOWER               = "lower";
    public static final String REVERSE             = "reverse";
}
