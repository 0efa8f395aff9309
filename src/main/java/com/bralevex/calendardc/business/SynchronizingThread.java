package com.bralevex.calendardc.business;

import android.app.Activity;
import android.content.Context;

import com.bralevex.calendardc.ActivityManager;
import com.bralevex.calendardc.GlobalApp;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;

/**
 * Syncs the events and then the notes with the server: start() on this thread, perform() on the
 * caller's. Only one sync runs at a time (GlobalApp.gblnIsSynchronizing), and none while the
 * SyncWithServer setting is "0" (empty counts as on, as SyncSettingActivitiy shows it). The
 * registration and device-token checks are those of EventManager.syncAllEvent and
 * NoteManager.synAllNotes.
 */
public class SynchronizingThread extends Thread {
	private Context context;
	private String syncError = "";

	public SynchronizingThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		perform();
	}

	/**
	 * Nothing is thrown: the error of the last run is kept for getSyncError ("" when none).
	 */
	public void perform() {
		synchronized (SynchronizingThread.class) {
			if (GlobalApp.gblnIsSynchronizing || !isSyncWithServer(context)) {
				return;
			}
			GlobalApp.gblnIsSynchronizing = true;
		}
		try {
			syncError = EventManager.syncAllEvent(context);
			NoteManager.synAllNotes(context);
		} catch (Exception ex) {
			syncError = ex.toString();
		} finally {
			GlobalApp.gblnIsSynchronizing = false;
		}

		// What the server changed is shown on the home screen (its DO_REFRESH message, 0) and the
		// widgets.
		if (EventManager.hasUpdatedEvents || NoteManager.hasUpdatedNotes) {
			EventManager.hasUpdatedEvents = false;
			NoteManager.hasUpdatedNotes = false;
			if (ActivityManager.mainActivity != null) {
				ActivityManager.mainActivity.sendResult(0);
			}
			AppUtil.notifyWidgetToChange(context);
		}
	}

	public String getSyncError() {
		return syncError;
	}

	/**
	 * The menu's sync: events, then notes, each with its progress dialog and result message.
	 */
	public static void doSyncAllNoteEvent(Activity activity) {
		if (!isSyncWithServer(activity)) {
			return;
		}
		EventManager.doSyncAllEvent(activity);
		NoteManager.doSyncAllNotes(activity);
	}

	private static boolean isSyncWithServer(Context context) {
		AppProperties.init(context);
		return !AppProperties.getValue("SyncWithServer").equals("0");
	}
}
