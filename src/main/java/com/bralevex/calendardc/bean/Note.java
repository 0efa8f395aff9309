package com.bralevex.calendardc.bean;

import java.io.Serializable;

/**
 * A sticky note: one row of the note table, and one item of NoteResponse.list, which Gson fills
 * with its default naming, so the JSON keys are these field names.
 * A new note has no row yet (id -1) and no server copy (publicNoteId -1), is live (status "1")
 * and not synced (sync "0").
 */
public class Note implements Serializable, Cloneable {
	private long id = -1;
	private String content = "";
	private String font;
	private int foreColor;
	private int backColor;
	private String status = "1";
	private int top;
	private int left;
	private int width;
	private int height;
	private long position;
	private int publicNoteId = -1;
	private String sync = "0";
	private String uuid;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFont() {
		return font;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public int getForeColor() {
		return foreColor;
	}

	public void setForeColor(int foreColor) {
		this.foreColor = foreColor;
	}

	public int getBackColor() {
		return backColor;
	}

	public void setBackColor(int backColor) {
		this.backColor = backColor;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public long getPosition() {
		return position;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public int getPublicNoteId() {
		return publicNoteId;
	}

	/**
	 * Takes the boxed id of OneNoteResponse too; a null there throws NullPointerException.
	 */
	public void setPublicNoteId(int publicNoteId) {
		this.publicNoteId = publicNoteId;
	}

	public String getSync() {
		return sync;
	}

	public void setSync(String sync) {
		this.sync = sync;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Every field is a primitive or a String, so a shallow copy is a full copy.
	 */
	@Override
	public Note clone() {
		try {
			return (Note) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
