/*
 * Shows the app's notes in a list where the user can open one in the editor, swipe a row to mark
 * it deletable, or enter a choose mode to check several notes and delete them after confirming.
 * Two lists are kept in step: the shared note list held by NoteManager, and this view's noteList
 * of NoteItemBean wrappers built from clones of those notes and filtered by searchKey. The update,
 * add and delete methods edit both lists by note id. Button visibility tells which mode is active,
 * and isItemPressed decides what an item click does.
 */
package com.bralevex.calendardc.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.bralevex.calendardc.CalendarLayout;
import com.bralevex.calendardc.MainActivity;
import com.bralevex.calendardc.R;
import com.bralevex.calendardc.activity.NoteEditorActivity;
import com.bralevex.calendardc.adapter.NoteListAdapter;
import com.bralevex.calendardc.bean.Note;
import com.bralevex.calendardc.bean.NoteItemBean;
import com.bralevex.calendardc.business.NoteManager;
import com.bralevex.calendardc.db.NoteDao;
import com.bralevex.calendardc.ui.DialogButtonStyle;
import com.bralevex.calendardc.util.AppUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NoteListLayout extends CalendarLayout {
	private Locale lang = null;
	private NoteListAdapter listAdapter = null;
	private ArrayList<NoteItemBean> noteList = null;
	private Button btnChoose = null;
	private Button btnChooseAll = null;
	private Button btnCancel = null;
	private Button btnDelete = null;
	private ListView noteViewList = null;
	/**
	 * Last key passed to filter, kept in its original case; addNewItem uses it to decide whether a
	 * new note belongs in the filtered view.
	 */
	private String searchKey = "";
	/**
	 * Item clicks toggle the check box while this is false and open the editor while it is true.
	 * The gesture listener's onDown sets it to true outside choose mode and entering choose mode sets it to false.
	 */
	private boolean isItemPressed = false;
	/**
	 * Formats item dates as day/month/year hour:minute, for example "05/03/2024 14:30".
	 */
	private SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	/**
	 * Cast to MainActivity in several methods, so this layout only works when MainActivity hosts
	 * it.
	 */
	private Context context;
	
	public NoteListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Setup errors are printed and swallowed; if showAllNotes throws, the touch listener and
		// button listeners registered after it are never set.
		try {
			this.context = context;
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.eventlist_activity, this);
			this.noteViewList = view.findViewById(R.id.eventList);
			this.btnChoose = view.findViewById(R.id.btnChoose);
			this.btnCancel = view.findViewById(R.id.btnCancel);
			this.btnDelete = view.findViewById(R.id.btnDelete);
			this.btnChooseAll = view.findViewById(R.id.btnChooseAll);
			
			this.lang = getResources().getConfiguration().locale;
			
			this.noteViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
					noteList_onItemClick(parent, view, position, id);
				}
			});
			
			/* Initialize note list */
			showAllNotes();
			
			// Gestures on the list set isItemPressed, enter choose mode on a long press, and turn
			// horizontal flings into swipes.
			this.noteViewList.setOnTouchListener(new OnSwipeTouchListener(context, noteViewList));
			
			btnChoose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					btnChoose_onTouch();
				}
			});
			
			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					btnCancel_onTouch();
				}
			});
			
			btnDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					btnDelete_onClick();
				}
			});
			
			btnChooseAll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					btnChooseAll_onClick();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* Initialize note list */
	public void showAllNotes() throws Exception {
		/* Load notes of the app from database */
		NoteManager.loadAllNotes(context);
		// The shared list has just been reloaded from the database by loadAllNotes, so the view
		// starts from stored data.
		ArrayList<Note> appNoteList = NoteManager.getAppNoteList(context);
		this.noteList = new ArrayList<NoteItemBean>();
		
		/* Create note list */
		for (int i = 0; i < appNoteList.size(); i++) {
			// Items wrap clones, so a change to a view item does not reach the shared list;
			// updateNoteItem and the delete methods edit each list separately.
			Note note = (Note) appNoteList.get(i).clone();
			this.noteList.add(createNoteItem(note));
		}
		
		/* Display note list */
		this.noteViewList.setVerticalScrollBarEnabled(true);
		((MainActivity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The adapter is rebuilt and attached on the UI thread; noteList has already been
				// replaced before the runnable runs.
				listAdapter = new NoteListAdapter(context, noteList);
	            noteViewList.setAdapter(listAdapter);
				listAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/*
	 * Create note.
	 * */
	private NoteItemBean createNoteItem(Note note) {
		NoteItemBean noteItem = new NoteItemBean(note);
		// getPosition is treated as seconds since the epoch; multiplying by 1000L keeps the
		// product in long, for example 1,700,000,000 s becomes 1,700,000,000,000 ms with no int
		// overflow.
		Date date = new Date(note.getPosition() * 1000L);
		noteItem.setCreatedDateString(fmt.format(date));
		return noteItem;
	}
	
	/* Click to Choose button to choose multiple notes */
	private void btnChoose_onTouch() {
		// In choose mode, item clicks toggle check boxes instead of opening the editor.
		this.isItemPressed = false;
		
		// With no notes, the New button stays visible and choose mode is not entered.
		if (this.noteList == null || this.noteList.isEmpty()) {
			return;
		}
		((MainActivity)this.context).showNewButton(View.GONE);
		
		this.listAdapter.setDeletableNoteId(-1);
		this.btnChoose.setVisibility(View.GONE);
		this.btnDelete.setVisibility(View.VISIBLE);
		this.btnChooseAll.setVisibility(View.VISIBLE);
		this.btnCancel.setVisibility(View.VISIBLE);
		this.listAdapter.setCheckable(true);
		
		/* Reset checking flag of items */
		for (int i = 0; i < this.noteList.size(); i++) {
			this.noteList.get(i).setChecked(false);
		}
		
		// Every check flag starts cleared, so a new choose session never inherits an earlier
		// selection.
		this.listAdapter.notifyDataSetChanged();
	}
	
	/* Click to Cancel button to deny the selection of multiple notes */
	private void btnCancel_onTouch() {
		((MainActivity)this.context).showNewButton(View.VISIBLE);
		this.btnCancel.setVisibility(View.GONE);
		this.btnDelete.setVisibility(View.GONE);
		this.btnChooseAll.setVisibility(View.GONE);
		
		/* Reset checking flag of items */
		for (int i = 0; i < this.noteList.size(); i++) {
			this.noteList.get(i).setChecked(false);
		}
		
		// The flags are cleared before checkable is turned off, so leaving choose mode always
		// drops the selection.
		this.listAdapter.setCheckable(false);
		this.listAdapter.notifyDataSetChanged();
	}
	
	/*
	 * Click to Select all button.
	 * */
	private void btnChooseAll_onClick() {
		for (int i = 0; i < this.noteList.size(); i++) {
			this.noteList.get(i).setChecked(true);
		}
		
		this.listAdapter.notifyDataSetChanged();
	}
	
	/* Click to Delete button to delete notes which has been selected before */
	private void btnDelete_onClick() {
		// Only items in the current, possibly filtered, view can be checked, so only visible notes
		// are collected.
		ArrayList<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < this.noteList.size(); i++) {
			/* Delete notes which have been selected */
			if (this.noteList.get(i).getChecked()) {
				ids.add(this.noteList.get(i).getNote().getId());
			}
		}
		
		// With nothing checked, an alert is shown and no confirmation dialog appears.
		if (ids.size() == 0) {
			AppUtil.showAlertDialog(this.context, "CalendarDC", this.context.getString(R.string.main_delete_notes_no_notes));
			return;
		}
		
		AlertDialog.Builder d;
		// Show Ask user to confirm deleting
		d = new AlertDialog.Builder(this.context, 5);
		d.setTitle("CalendarDC");
		d.setCancelable(true);
		// Button OK to delete item
		d.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The database delete runs first, and the in-memory lists are trimmed only if it
				// did not throw; the DAO is closed in finally either way.
				NoteDao noteDao = new NoteDao(context);
				
				try {
					noteDao.open();
					
					noteDao.deleteNotes(ids);
					
					deleteNoteItem(ids);
				} catch (Exception e2) {
					AppUtil.showAlertDialog(context, "CalendarDC", context.getString(R.string.main_delete_notes_error) + e2.getMessage());
				} finally {
					noteDao.close();
				}
			}
		});
		
		// The message depends on the count: one id gets the single-note text, two or more get the
		// plural text.
		if (ids.size() > 1) {
			d.setMessage(this.context.getString(R.string.main_delete_notes));
		} else {
			d.setMessage(this.context.getString(R.string.main_delete_selected_note));
		}
		
		// Button cancel to stop deleting
		d.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		
		AlertDialog alertDialog = d.create();
		alertDialog.setOnShowListener(new DialogButtonStyle(alertDialog));
		alertDialog.show();
	}
	
	/*
	 * Check whether the list may be refreshed (Choose and Cancel buttons are both hidden)
	 * */
	public boolean isAllowRefreshable() {
		// Returns false during choose mode, because Cancel is then visible.
		return ((this.btnChoose.getVisibility() == View.GONE) && (this.btnCancel.getVisibility() == View.GONE));
	}
	
	/*
	 * Filter notes by a key
	 * */
	public void filter(String searchKey) throws Exception {
		this.searchKey = searchKey;
		// Both the key and the content are upper-cased, so matching ignores case; key "meet"
		// becomes "MEET", which is found in "TEAM MEETING".
		searchKey = searchKey.toUpperCase();
		
		ArrayList<Note> appNoteList = NoteManager.getAppNoteList(context);
		if (searchKey.isEmpty()) {
			// An empty key rebuilds the full list from fresh clones of the shared notes.
			this.noteList.clear();
			for (int i = 0; i < appNoteList.size(); i++) {
				Note note = (Note) appNoteList.get(i).clone();
				this.noteList.add(createNoteItem(note));
			}
			
		} else {
			this.noteList.clear();
			for (int i = 0; i < appNoteList.size(); i++) {
				if (appNoteList.get(i).getContent().toUpperCase().contains(searchKey)) {
					this.noteList.add(createNoteItem((Note) appNoteList.get(i).clone()));
				}
			}
		}
		
		((MainActivity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listAdapter = new NoteListAdapter(context, noteList);
				noteViewList.setAdapter(listAdapter);
				
				// If choose mode is active, calling btnChoose_onTouch again makes the new adapter
				// checkable and clears every check; otherwise the list is simply refreshed.
				if (btnCancel.getVisibility() == View.VISIBLE) {
					btnChoose_onTouch();
				} else {
					listAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/*
	 * Get keyword of filtering
	 */
	public String getSearchKey() {
		return this.searchKey;
	}
	
	/*
	 * Update an item
	 */
	public void updateNoteItem(Note editorNote) {
		// Copies the edited content into the shared note with the same id, then into the visible
		// item, stopping at the first match each time; a note hidden by the filter changes only in
		// the shared list.
		ArrayList<Note> appNoteList = NoteManager.getAppNoteList(context);
		for (Note note : appNoteList) {
			if (note.getId() == editorNote.getId()) {
				note.setContent(editorNote.getContent());
				break;
			}
		}
		
		for (NoteItemBean viewNote : this.noteList) {
			if (viewNote.getNote().getId() == editorNote.getId()) {
				viewNote.getNote().setContent(editorNote.getContent());
				listAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/*
	 * Add new item
	 */
	public void addNewItem(Note newNote) {
		ArrayList<Note> appNoteList = NoteManager.getAppNoteList(context);
		// New notes go in at index 0 of both lists, so they appear first.
		appNoteList.add(0, newNote);
		
		String upperSearchKey = this.searchKey.toUpperCase();
		// The note joins the view when no filter is set, or when its content contains the key
		// regardless of case.
		if ((this.searchKey.isEmpty()) || (!this.searchKey.isEmpty() && newNote.getContent().toUpperCase().contains(upperSearchKey))) {
			this.noteList.add(0, createNoteItem(newNote.clone()));
			listAdapter.notifyDataSetChanged();
		}
	}
	
	/*
	 * Delete an item
	 */
	public void deleteNoteItem(Note note) {
		ArrayList<Note> appNoteList = NoteManager.getAppNoteList(context);
		for (Note appNote : appNoteList) {
			if (appNote.getId() == note.getId()) {
				// The loop breaks right after removing, so the for-each iterator is not advanced
				// over a modified list, which would throw ConcurrentModificationException.
				appNoteList.remove(appNote);
				break;
			}
		}
		
		for (NoteItemBean viewNote : this.noteList) {
			if (viewNote.getNote().getId() == note.getId()) {
				this.noteList.remove(viewNote);
				listAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/*
	 * Delete items
	 */
	public void deleteNoteItem(ArrayList<Long> ids) {
		// Same remove-then-break pattern, run once per id; ids with no matching note are ignored.
		ArrayList<Note> appNoteList = NoteManager.getAppNoteList(context);
		for (long id : ids) {
			for (Note appNote : appNoteList) {
				if (appNote.getId() == id) {
					appNoteList.remove(appNote);
					break;
				}
			}
		}
		
		for (long id : ids) {
			for (NoteItemBean viewNote : this.noteList) {
				if (viewNote.getNote().getId() == id) {
					this.noteList.remove(viewNote);
					break;
				}
			}
		}
		
		// Leaves choose mode and clears the remaining check flags after the selected items are
		// gone.
		this.btnCancel_onTouch();
		this.listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Feeds list touches to a GestureDetector; only horizontal flings that start on a row change a
	 * row's deletable state.
	 */
	class OnSwipeTouchListener implements OnTouchListener {
		private GestureDetector gestureDetector;
		private Context context;
		ListView list;
		
		public OnSwipeTouchListener(Context context, ListView list) {
			gestureDetector = new GestureDetector(context, new GestureListener());
			this.context = context;
			this.list = list;
		}
		
		public OnSwipeTouchListener() {
			super();
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
		
		public void onSwipeRight(int position) {
			// pointToPosition returns -1 (ListView.INVALID_POSITION) when the fling starts outside
			// any row; such swipes are ignored, and so are swipes while Choose or Cancel is
			// visible.
			if (position >= 0 && !noteList.isEmpty()) {
				if (btnChoose.getVisibility() == View.VISIBLE || btnCancel.getVisibility() == View.VISIBLE) {
					return;
				}
				
				// The list position is used directly as an index into noteList, which relies on
				// the adapter showing noteList in the same order.
				NoteItemBean noteViewItem = noteList.get(position);
				
				/* Don't allow notes to be deleted */
				if (noteViewItem.getDeletable() == true) {
					noteViewItem.setDeletable(false);
					listAdapter.notifyDataSetChanged();
				}
			}
		}
		
		public void onSwipeLeft(int position) {
			if (position >= 0 && !noteList.isEmpty()) {
				if (btnChoose.getVisibility() == View.VISIBLE || btnCancel.getVisibility() == View.VISIBLE) {
					return;
				}
				
				NoteItemBean noteViewItem = noteList.get(position);
				
				/* Allow notes to be deleted */
				if (noteViewItem.getDeletable() == false) {
					noteViewItem.setDeletable(true);
					// A left swipe sets the item's flag and passes its id to the adapter; a right
					// swipe clears only the item's flag.
					listAdapter.setDeletableNoteId(noteViewItem.getNote().getId());
					listAdapter.notifyDataSetChanged();
				}
			}
		}
		
		private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
			/**
			 * Both limits are in pixels (velocity in pixels per second). A fling 150 px right and
			 * 40 px down at 300 px/s counts as a right swipe; one with 120 px of vertical travel
			 * is rejected.
			 */
			private static final int SWIPE_THRESHOLD = 100;
			private static final int SWIPE_VELOCITY_THRESHOLD = 100;
			
			@Override
			public boolean onDown(MotionEvent e) {
				// During choose mode the flag stays false, so clicks keep toggling checks.
				if (btnCancel.getVisibility() != View.VISIBLE) {
					isItemPressed = true;
				}
				return true;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
				btnChoose_onTouch();
			}
			
			private int getPosition(MotionEvent e) {
			    // Called with the fling's starting event, so a swipe acts on the row where it
			    // began.
			    return list.pointToPosition((int)e.getX(), (int)e.getY());
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float distanceX = e2.getX() - e1.getX();
				float distanceY = e2.getY() - e1.getY();
				if (Math.abs(distanceY) > SWIPE_THRESHOLD) {
					return false;
				}
				
				if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
					if (distanceX > 0) {
						onSwipeRight(getPosition(e1));
					} else {
						onSwipeLeft(getPosition(e1));
					}
					return true;
				}
				return false;
			}
		}
	}
	
	/*
	 * Open a note item to view details 
	 */
	private void noteList_onItemClick(AdapterView<?> parent, View view, int position, long arg) {
		NoteItemBean currentNote = (NoteItemBean) listAdapter.getItem(position);
		
		// When false, the click only toggles the item's check box and never opens the editor.
		if (isItemPressed == false) {
			currentNote.setChecked(!currentNote.getChecked());
			listAdapter.notifyDataSetChanged();
			return;
		}
		
		/* The item of type Loading */
		if (currentNote.getNote().getId() == -1) {
			return;
		}
		
		Intent i = new Intent(context, NoteEditorActivity.class);
		// Opens the editor with the note's id under "note_id" and request code 20; createNewNote
		// uses the same key and code with -1L.
		i.putExtra("note_id", currentNote.getNote().getId());
		((Activity) context).startActivityForResult(i, 20);
	}
	
	/*
	 * Create a new note.
	 */
	public void createNewNote() {
		Intent i = new Intent(context, NoteEditorActivity.class);
		i.putExtra("note_id", -1L);
		((MainActivity)context).startActivityForResult(i, 20);
	}
	
	/**
	 * Clears the month text in MainActivity while the note list is shown.
	 */
	public void updateActivityTitle() {
		((MainActivity)context).setMonthText("");
	}
}
