/*
 * Holds four string keys naming text functions, as plain static constants.
 */
package com.bralevex.calendardc.enumeration;

public class FuncText {
    public static final String SUBSTR = "substr";
    public static final String LTRIM = "ltrim";
    public static final String RTRIM = "rtrim";
    public static final String TRIM = "trim";
}
