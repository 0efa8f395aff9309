package com.bralevex.calendardc.bean;

/**
 * A province of the geo service's list, read with LOWER_CASE_WITH_UNDERSCORES naming and saved
 * the same way as the chosen "province" param.
 */
public class WeatherLocation {
	public String name;
	public double lat;
	public double lon;

	public String getName() {
		return name;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	/**
	 * ProvinceAdapter is a plain ArrayAdapter, which shows each row's toString.
	 */
	@Override
	public String toString() {
		return name;
	}
}
