package com.bralevex.calendardc.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A person from the device contacts or the server's contact list. ContactRowBean holds one and is
 * passed in an Intent, so this is Serializable; the photo is not written with it.
 */
public class Contact implements Serializable, Cloneable {
	private String ID;
	private String name;
	private String mobile;
	private String email;
	private String birthday;
	private transient Bitmap image;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public Bitmap getImage() {
		return image;
	}

	/**
	 * Shallow copy: the clone shares the photo bitmap.
	 */
	@Override
	public Contact clone() {
		try {
			return (Contact) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
