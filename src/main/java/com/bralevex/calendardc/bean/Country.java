/*
 * Country record with public fields and getters; toString returns only the name, which is null
 * until it is assigned.
 */
package com.bralevex.calendardc.bean;

public class Country {
	public String woeid;
	public String name;
	public String code;
	
	public String getWoeid() {
		return woeid;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	@Override
	public String toString() {
		return name;
	}
}
