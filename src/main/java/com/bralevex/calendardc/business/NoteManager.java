/*
 * Keeps an in-memory note list and runs two-way note sync with a server. synAllNotes first pushes
 * unsynced local changes through syncLocalNotes and syncOneNote. It then posts the last sync time,
 * applies the returned notes in one transaction and stores the server's new sync time.
 * NoteAsyncTask runs that work off the UI thread behind a progress dialog and reports the result
 * with an alert, and hasUpdatedNotes is a static flag that a sync sets whenever it touches a note
 * and that nothing here resets.
 */
package com.bralevex.calendardc.business;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.bralevex.calendardc.MainActivity;
import com.bralevex.calendardc.R;
import com.bralevex.calendardc.bean.Note;
import com.bralevex.calendardc.bean.NoteResponse;
import com.bralevex.calendardc.bean.OneNoteResponse;
import com.bralevex.calendardc.db.NoteDao;
import com.bralevex.calendardc.util.AppMain;
import com.bralevex.calendardc.util.AppProperties;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DESedeEncrypter;
import com.bralevex.calendardc.util.SyncErrorTask;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

public class NoteManager {
	/**
	 * Shared generator for request ids; nextInt(10000000) yields values from 0 to 9999999.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * Filled only by loadAllNotes and null until that has run.
	 */
	private static ArrayList<Note> appNoteList;
	public static boolean hasUpdatedNotes = false;

	public static void loadAllNotes(Context mContext) throws Exception {		
		NoteDao mDao = new NoteDao(mContext);
		try {
			mDao.open();
			appNoteList = mDao.getNotes();
		}
		finally
		{
			mDao.close();
		}
	}	
	
	/**
	 * Returns the cached list as loaded, without a reload; mContext is not used.
	 */
	public static ArrayList<Note> getAppNoteList(Context mContext)
	{
		return appNoteList;
	}
	
	/**
	 * Starts the background task and returns "" at once; the outcome arrives later through the
	 * alert shown in onPostExecute.
	 */
	public static String doSyncAllNotes(final Activity mActivity) {
		new NoteAsyncTask(mActivity).execute();		
		return "";
	}
	
	public static int synAllNotes(Context context) throws Exception
	{
		// Returns 0 for an unregistered account, -1 for an empty server reply, and otherwise the
		// number of notes the server sent.
		if(!AccountInfor.checkRegistered(context))
		{
			return 0;
		}
		else
		{		
			String last_sync_time_str = null;
			
			NoteDao mDao = new NoteDao(context);
			try {
				String mac = AppUtil.getWifiMAC(context);
				// Local changes are pushed before the pull, so public ids the server assigns are
				// stored locally before pulled notes are matched by public id.
				syncLocalNotes(context, mac);
				
				//Note update
				HashMap<String, String> params=new HashMap<String, String>();	
				long rand = RANDOM.nextInt(10000000);
				String requestID = String.valueOf(rand);
				params.put("req_id", requestID);		
				
				params.put("email", AppMain.account.getEmail());
				params.put("mac", mac);
				
				// An empty stored value marks a first sync, in which case every pulled note with
				// status "1" is inserted rather than matched.
				String lastSyncTime = AppProperties.getValue("note_sync_last_time");				
				params.put("last_time", lastSyncTime);
				
				DESedeEncrypter desEncrypter = DESedeEncrypter.getInstance();
				
				String predecoded_url = desEncrypter.encrypt("https://www.calendar-host.example/api/note/get_update_notes.php");
				String decoded_url = desEncrypter.decrypt(predecoded_url);
				
				String response=AppUtil.postContent(decoded_url, params);
				
				if(response.isEmpty())
					return -1;
				
				//Giai ma response, lay tat ca note
				Gson gson = new Gson();
				NoteResponse noteResponse = gson.fromJson(response, NoteResponse.class);
				
				if(noteResponse.getList().length > 0)
				{
					mDao.open();
					mDao.startTransaction();
					for(Note note:noteResponse.getList())
					{
						// Set for every pulled note, so any non-empty reply marks notes as
						// changed.
						hasUpdatedNotes = true;
						if(note.getStatus().equals("1"))//update or insert local note
						{
							if(lastSyncTime.isEmpty())
							{
								note.setId(-1);
								note.setSync("1");
								mDao.insert(note);
							}
							else
							{
								note.setSync("1");
								// Later syncs update by public id and fall back to inserting when
								// no local row matched (nResult 0).
								int nResult = mDao.updateByPublicId(note);							
								if(nResult==0)
								{
									note.setId(-1);
									note.setSync("1");
									mDao.insert(note);
								}
							}
						}//delete local note
						else
						{
							// Any status other than "1" removes the local copy that has the same
							// public id.
							mDao.deleteByPublicId(note);
						}
					}
					mDao.commit();
				}
				
				// The server's time is saved even when the list was empty, so the next call asks
				// only for newer changes.
				last_sync_time_str = noteResponse.getLast_sync_time();
				AppProperties.open();
				AppProperties.setValue("note_sync_last_time", last_sync_time_str);
				AppProperties.commit();
				
				return noteResponse.getList().length;
			}finally
			{
				mDao.endTransaction();
				mDao.close();
			}
		}
	}
	
		
	/**
	 * Sorts each unsynced note by public id (-1 means never uploaded), sync flag and status into
	 * action "1" insert, "2" update or "3" delete. A never-uploaded note with status "0" is
	 * deleted locally without a request, and a note that matches no branch is skipped.
	 */
	public static void syncLocalNotes(Context context, String mac) throws Exception
	{				
		NoteDao mDao = new NoteDao(context);
		try {
			mDao.open();
			
			ArrayList<Note> notes = mDao.getUnsyncNotes();	
			
			for (Note note : notes) {
				if(note.getPublicNoteId() == -1 && note.getStatus().equals("1"))//insert
				{			
					syncOneNote(mDao, note, "1", mac);
					hasUpdatedNotes = true;
				}
				else if (note.getPublicNoteId() != -1 && "0".equals(note.getSync()) && "1".equals(note.getStatus()))//update
				{
					syncOneNote(mDao, note, "2", mac);
					hasUpdatedNotes = true;					
				}
				else if (note.getPublicNoteId() != -1 && "0".equals(note.getSync()) && "0".equals(note.getStatus()))//delete
				{
					syncOneNote(mDao, note, "3", mac);
					hasUpdatedNotes = true;					
				}
				else if (note.getPublicNoteId() == -1 && "0".equals(note.getStatus()))
				{
					mDao.delete(note);
					hasUpdatedNotes = true;					
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrows after printing, so synAllNotes stops before pulling from the server.
			throw e;
		} finally {
			mDao.close();
		}
	}
	
	/**
	 * Sends one POST per note, with req_id and token holding the same random value. For actions
	 * "1" and "2" the returned public id is stored on the note, and for "3" the local row is
	 * removed once the request returns.
	 */
	public static void syncOneNote(NoteDao mDao, Note note,String action, String mac) throws Exception
	{
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();		
			long rand = RANDOM.nextInt(10000000);
			String requestID = String.valueOf(rand);	
			params.put("req_id", requestID);
			params.put("token", requestID);
			params.put("action", action);	
			params.put("id", String.valueOf(note.getPublicNoteId()));				
			params.put("email", AppMain.account.getEmail());
			params.put("content", note.getContent());
			params.put("device_id", mac);
			params.put("uuid", note.getUuid());
			
			
			String responseData = AppUtil.postContent("https://www.calendar-host.example/api/note/sync_note.php", params);
			
			
			//Giai ma response, gan public note id moi tu server
			Gson gson = new Gson();
			OneNoteResponse onenote = gson.fromJson(responseData,OneNoteResponse.class);
			
			if(!action.equals("3"))			
			{					
				note.setPublicNoteId(onenote.getPublic_note_id()); 
				mDao.updatePublicID(note);
			}					
			else 
			{
				mDao.delete(note);
			}
			
		} 
		catch (Exception e) 
		{				
			// Logs which note failed, then rethrows, so the remaining notes in syncLocalNotes are
			// not attempted.
			System.err.println("Error sync note = " + note.getId() + ", public_id = " + note.getPublicNoteId());
			throw e;
		}
	}	
	
	
	static class  NoteAsyncTask extends AsyncTask<String, String, Void>
	{
		private ProgressDialog progressDialog = null;
		private Activity mActivity = null;
		/**
		 * Stays -1 when synAllNotes throws; errorMessage stays "" on success and selects the alert
		 * in onPostExecute.
		 */
		private int result = -1;
		private String errorMessage ="";
		public NoteAsyncTask(Activity activity){
			mActivity = activity;
			
			progressDialog = new ProgressDialog(mActivity);
			
		}
	
		@Override
        protected  void onPreExecute() {
			progressDialog.setMessage(mActivity.getBaseContext().getString(R.string.main_sync_title));
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog cancels the task, and AsyncTask then calls onCancelled
					// instead of onPostExecute.
					NoteAsyncTask.this.cancel(true);
				}
			});		
		}
		
	   	@Override
        protected Void doInBackground(String... f_url) {    		
        	try{
        		this.result = NoteManager.synAllNotes(mActivity);
        	}catch(Exception ex){
				this.result = -1;
				errorMessage = ex.getMessage();        		
        	}      	         	
        	return null;
	   	}
	
	   	protected void onPostExecute(Void result) {	
        	try {		
        		progressDialog.dismiss();
        		// A non-empty message is sent through SyncErrorTask and shown with code 239;
        		// otherwise the success alert appears.
        		if (!errorMessage.equals(""))    {    		
        			new SyncErrorTask(mActivity).execute(errorMessage);
    				AppUtil.showAlertDialog(mActivity, "CalendarDC", mActivity.getBaseContext().getString(R.string.main_sync_error) + " (239)"+ errorMessage);
    			}
    			else
    			{
    				AppUtil.showAlertDialog(mActivity, "CalendarDC", mActivity.getBaseContext().getString(R.string.main_sync_note_success));
    			}
			}catch(Exception ex)
			{
				new SyncErrorTask(mActivity).execute(AppUtil.getErrorTrace(ex, Thread.currentThread().getStackTrace()));
				AppUtil.showAlertDialog(mActivity, "CalendarDC", mActivity.getBaseContext().getString(R.string.main_sync_error) + " (252)"+ ex.toString());
			} finally {
				// Runs after success or failure, so a MainActivity host always gets addNewEvent
				// once the dialog closes.
				if(mActivity instanceof  MainActivity){
					((MainActivity) mActivity).addNewEvent();
				}
			}
        }
	}
}
