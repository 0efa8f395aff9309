package com.bralevex.calendardc.bean;

import com.bralevex.calendardc.enumeration.AdvanceItem;

/**
 * One cell of the Advance grid: the screen it opens (type), its caption and its icon.
 */
public class CategoryCellBean {
	private String code;
	private String name;
	private AdvanceItem type;
	private int iconId;

	public CategoryCellBean(String code, String name, AdvanceItem type) {
		this.code = code;
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public AdvanceItem getType() {
		return type;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}
}
