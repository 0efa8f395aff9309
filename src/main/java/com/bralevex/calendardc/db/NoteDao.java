/*
 * Reads and writes rows of the note table through the inherited database handle and maps each row
 * to a Note. Every query asks for the FIELDS columns, and cursorToNote reads them back by
 * NoteTable index, so both must list the columns in the same order. getNotes returns visible
 * notes, getUnsyncNotes returns rows still to be synchronised, and the write methods target rows
 * either by id or by public_note_id.
 */
package com.bralevex.calendardc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;

import com.bralevex.calendardc.bean.Note;

import java.util.ArrayList;
import java.util.HashMap;

public class NoteDao extends DBUtil {

	private Context context;
	/**
	 * Column order for all three queries: position n here must equal the NoteTable index
	 * cursorToNote reads, e.g. "status" is sixth, so NoteTable.STATUS is 5.
	 */
	private static final String[] FIELDS = { "id", "content",
			"font", "fore_color", "back_color", "status",
			"top", "left", "width", "height",
			"position", "public_note_id", "sync",
			"uuid"};

	public NoteDao(Context context) {
		super(context);

	}
	
	/**
	 * Returns rows with non-empty content and a status other than "0", highest position first,
	 * then highest id. hm records each public id already taken, so for a shared public id the
	 * surviving note is the row with the highest position; rows with public id -1 are all kept.
	 */
	public ArrayList<Note> getNotes() throws Exception {
		 ArrayList<Note> notes = new ArrayList<Note>();
		    Cursor cursor = database.query("note",
		        FIELDS, "content is not null and content<>'' and status <> ? ", new String[] {"0"}, null, null, "position desc, ID Desc");
		    HashMap<Integer, Integer> hm = new HashMap<Integer, Integer>();
		 
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	// A row that fails to map is printed and skipped rather than ending the listing.
		    	try {
			    	Note note = cursorToNote(cursor);
			    	// notes sharing a public id are only listed once
			    	if (note.getPublicNoteId() == -1)
			    		notes.add(note);
			    	else if (hm.get(note.getPublicNoteId())==null) {
			    		notes.add(note);
			    		hm.put(note.getPublicNoteId(), 1);
			    	}
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
		      cursor.moveToNext();
		    }
		    // make sure to close the cursor
		    cursor.close();
		    return notes;
		  }
	
	/**
	 * Returns null when no row has this id or the row cannot be mapped; the finally block closes
	 * the cursor on every path, including those early returns.
	 */
	public Note search(long id) throws Exception {
		Cursor cursor = null;
		Note note;
		try {
			cursor = database.query("note",
					FIELDS, "id =  " + id,
					null, null, null, null);
			cursor.moveToFirst();
			if (cursor.isAfterLast())
				return null;

			try {
				note = cursorToNote(cursor);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return note;
	}

	  /**
	   * Rows with sync "0" or status "0", so rows soft-deleted by deleteNotes come back alongside
	   * edited ones; there is no content filter and no public-id de-duplication here.
	   */
	  public ArrayList<Note> getUnsyncNotes() throws Exception {
		    ArrayList<Note> notes = new ArrayList<Note>();

		    Cursor cursor = database.query("note",
		        FIELDS, "(sync = '0' or status = '0')", null, null, null, "position Desc");
		 
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		      try {
		    	Note note = cursorToNote(cursor);
		    	notes.add(note);
		      } catch (Exception e) {
		      }
		      cursor.moveToNext();
		    }
		    // make sure to close the cursor
		    cursor.close();
		    return notes;
		  }
	

	/**
	 * Fills a Note from the cursor's current row by NoteTable index; null or empty content becomes
	 * "", so callers never get null content.
	 */
	private Note cursorToNote(Cursor cursor) throws Exception {
		Note note = new Note();
		note.setId(cursor.getInt(NoteTable.ID));
		String content = cursor.getString(NoteTable.CONTENT);
		if (content == null || content.isEmpty()) { 
			note.setContent("");
		} else {
			note.setContent(cursor.getString(NoteTable.CONTENT));
		}
		note.setFont(cursor.getString(NoteTable.FONT));
		note.setForeColor(cursor.getInt(NoteTable.FORE_COLOR));
		note.setBackColor(cursor.getInt(NoteTable.BACK_COLOR));
		if (note.getBackColor() == 0xFFFFFFC0) {
			note.setBackColor(Color.argb(0xFF, 0xFF, 0xFF, 0xC0));
		}
		note.setStatus(cursor.getString(NoteTable.STATUS));
		note.setLeft(cursor.getInt(NoteTable.LEFT));
		note.setTop(cursor.getInt(NoteTable.TOP));
		note.setWidth(cursor.getInt(NoteTable.WIDTH));
		note.setHeight(cursor.getInt(NoteTable.HEIGHT));
		note.setPosition(cursor.getLong(NoteTable.POSITION));
		note.setPublicNoteId(cursor.getInt(NoteTable.PUBLIC_NOTE_ID));
		note.setSync(cursor.getString(NoteTable.SYNC));
		note.setUuid(cursor.getString(NoteTable.UUID));
		return note;
	}
	
	/**
	 * Writes only content, sync and position; every other column keeps its stored value.
	 */
	public void updateContent(Note note) throws Exception {
		ContentValues values = new ContentValues();

		values.put("content", note.getContent());
		values.put("sync", note.getSync());
		values.put("position", note.getPosition());
		values.put("id", note.getId());
		database.update("note", values, "id = " + note.getId(), null);
	}
	
	public void updatePublicID(Note note) throws Exception {
		ContentValues values = new ContentValues();

		values.put("public_note_id", note.getPublicNoteId());
		// Storing the public id also marks the row as synchronised.
		values.put("sync", "1");
		database.update("note", values, "id = " + note.getId(), null);
	}
	

	public Note insert(Note note) throws Exception {
		ContentValues values = new ContentValues();

		values.put("content", note.getContent());
		values.put("font", note.getFont());
		values.put("fore_color", note.getForeColor());
		values.put("back_color", note.getBackColor());
		values.put("status", note.getStatus());
		values.put("top", note.getTop());
		values.put("left", note.getLeft());
		values.put("width", note.getWidth());
		values.put("height", note.getHeight());
		values.put("position", note.getPosition());
		values.put("sync", note.getSync());
		values.put("uuid", note.getUuid());
		values.put("public_note_id", note.getPublicNoteId());
		
		// id is not put in values; the returned row id is set on the same Note, which is then
		// returned.
		long id = database.insert("note", null, values);
		note.setId(id);
		return note;
	}
	

	/**
	 * Rewrites every column except id and uuid; null content is stored as "", which getNotes then
	 * filters out.
	 */
	public void update(Note note) throws Exception {
		ContentValues values = new ContentValues();
		if (note.getContent() == null || note.getContent().isEmpty())
			values.put("content", "");
		else
			values.put("content", note.getContent());

		values.put("font", note.getFont());
		values.put("fore_color", note.getForeColor());
		values.put("back_color", note.getBackColor());
		values.put("status", note.getStatus());
		values.put("top", note.getTop());
		values.put("left", note.getLeft());
		values.put("width", note.getWidth());
		values.put("height", note.getHeight());
		values.put("position", note.getPosition());
		values.put("sync", note.getSync());
		values.put("public_note_id", note.getPublicNoteId());
		database.update("note", values, "id = " + note.getId(), null);
	}
	
	/**
	 * Updates every row sharing the note's public id and returns the number changed; zero means no
	 * row has that public id.
	 */
	public int updateByPublicId(Note note) throws Exception {
		ContentValues values = new ContentValues();
		values.put("content", note.getContent());
		values.put("status", note.getStatus());
		values.put("position", note.getPosition());
		values.put("sync", note.getSync());
		return database.update("note", values, "public_note_id = "
				+ note.getPublicNoteId(), null);
	}


	public void delete(Note note) throws Exception {
		database.delete("note", "id = " + note.getId(), null);
	}
	
	/**
	 * Soft delete: status "0" hides the rows from getNotes and sync "0" makes getUnsyncNotes
	 * report them. The leading -1 keeps the IN list non-empty, e.g. ids [5, 7] give "id in
	 * (-1,5,7)" and an empty list gives "id in (-1)".
	 */
	public void deleteNotes(ArrayList<Long> ids) throws Exception {
		StringBuffer sb = new StringBuffer("-1");
		for (Long id: ids) {
			sb.append(",");
			sb.append(id);
		}
		ContentValues values = new ContentValues();
		values.put("status", "0");
		values.put("sync", "0");
		database.update("note", values, 
			"id in (" + sb.toString() + ")", null);
		
	}
	/**
	 * Removes every row carrying this public id outright, unlike the status-based deleteNotes.
	 */
	public void deleteByPublicId(Note note) throws Exception {
		database.delete("note", "public_note_id = " + note.getPublicNoteId(), null);
		
	}



}
