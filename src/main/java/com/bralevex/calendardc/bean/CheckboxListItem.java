/*
 * Holds one checkbox row's description, which starts as an empty string rather than null.
 */
package com.bralevex.calendardc.bean;

public class CheckboxListItem {
	private String description = "";

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
