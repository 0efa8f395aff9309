/*
 * Holds two independent flags, both false until they are set.
 */
package com.bralevex.calendardc.bean;

public class CheckingType {
	public boolean hasEvent;
	public boolean hasWeather;
}
