/*
 * Holds the column positions that NoteDao's cursorToNote reads; init sets them once when the class
 * loads.
 */
package com.bralevex.calendardc.db;

/**
 * Holds the column index values of the note table.
 */
public class NoteTable {
	public static int ID;
	public static int CONTENT;
	public static int FONT;
	public static int FORE_COLOR;
	public static int BACK_COLOR;
	public static int STATUS;
	public static int TOP;
	public static int LEFT;
	public static int WIDTH;
	public static int HEIGHT;
	public static int POSITION;
	public static int PUBLIC_NOTE_ID;
	public static int SYNC;
	public static int UUID;
	public static int FORMATTED_CONTENT;
	
	/**
	 * Indexes 0 to 13 follow the order of NoteDao's FIELDS array; changing one without the other
	 * makes cursorToNote read the wrong column.
	 */
	public static void init() {
		ID = 0;
		CONTENT = 1;
		FONT = 2;
		FORE_COLOR = 3;
		BACK_COLOR = 4;
		STATUS = 5;
		TOP = 6;
		LEFT = 7;
		WIDTH = 8;
		HEIGHT = 9;
		POSITION = 10;
		PUBLIC_NOTE_ID = 11;
		SYNC = 12;
		UUID = 13;
		FORMATTED_CONTENT = 14;
	}
	
	static {
		init();
	}
}
