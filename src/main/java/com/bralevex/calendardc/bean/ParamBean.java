package com.bralevex.calendardc.bean;

/**
 * One row of the ap_param table.
 */
public class ParamBean {
	public String paramType;
	public String param;
	public String value;
}
