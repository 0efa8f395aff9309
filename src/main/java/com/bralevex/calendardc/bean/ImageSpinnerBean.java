package com.bralevex.calendardc.bean;

import android.graphics.Bitmap;

/**
 * One row of the image-and-text lists (ImageRowAdapter, MainMenuItemAdapter,
 * EventRowParamAdapter). The tag is whatever the screen uses to tell rows apart.
 */
public class ImageSpinnerBean {
	private String text = "";
	private String imageName;
	private Bitmap image;
	private Object tag;
	private boolean seleteced = false;
	private boolean loaded = false;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public Bitmap getImage() {
		return image;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public boolean isSeleteced() {
		return seleteced;
	}

	public void setSeleteced(boolean seleteced) {
		this.seleteced = seleteced;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
}
