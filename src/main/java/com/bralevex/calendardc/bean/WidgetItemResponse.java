package com.bralevex.calendardc.bean;

import java.io.Serializable;

/**
 * One item of the widget store's list. Gson fills it with LOWER_CASE_WITH_UNDERSCORES naming, so
 * priceCode is read from "price_code", imgPath from "img_path" and so on.
 */
public class WidgetItemResponse implements Serializable {
	private int id;
	private String code;
	private String name;
	private String author;
	private String type;
	private String widgetType;
	private String displayType;
	private String imgPath;
	private String wallpaper;
	private String priceCode;
	private int paid;
	private int free;
	private int discountRate;

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getAuthor() {
		return author;
	}

	public String getType() {
		return type;
	}

	public String getWidgetType() {
		return widgetType;
	}

	public String getDisplayType() {
		return displayType;
	}

	public String getImgPath() {
		return imgPath;
	}

	public String getWallpaper() {
		return wallpaper;
	}

	public String getPriceCode() {
		return priceCode;
	}

	public int getPaid() {
		return paid;
	}

	public void setPaid(int paid) {
		this.paid = paid;
	}

	public int getFree() {
		return free;
	}

	public int getDiscountRate() {
		return discountRate;
	}
}
