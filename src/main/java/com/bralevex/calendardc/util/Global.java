/*
 * Holds shared static settings: a text encoding name and an application key.
 */
package com.bralevex.calendardc.util;

public class Global
{
	public static String ENCODE = "utf-8";
	public static String APP_KEY = "YOUR_APP_KEY";
}
