package com.bralevex.calendardc.bean;

/**
 * The signed-in account as kept in AppProperties. Strings start empty, not null, because
 * AccountInfor.checkRegistered compares email and code without a null check.
 */
public class AccountBean {
	private String email = "";
	private String username = "";
	private String code = "";
	private String imageUrl = "";

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
