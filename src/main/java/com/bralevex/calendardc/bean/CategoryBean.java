/*
 * Plain category record whose string fields default to empty; readable defaults to 1, and type
 * defaults to 0, the value of OLD_TYPE.
 */
package com.bralevex.calendardc.bean;

public class CategoryBean {
	public String category_uuid = "";
	public String name = "";
	public String category_code = "";
	public String image_code = "";
	public String image_url = "";
	public int readable = 1;
	public int type = 0;
	
	public static final int OLD_TYPE = 0;
	public static final int NEW_TYPE = 1;
	public static final int CUSTOM_TYPE = 2;
}
