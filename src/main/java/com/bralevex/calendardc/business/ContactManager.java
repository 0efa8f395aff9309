/*
 * Loads the device contacts into AppMain.contactData once, then opens ContactActivity. A
 * background AsyncTask reads ids and names, appends each row to the shared list and hands it
 * round-robin to 20 worker threads. The workers fill in phone numbers and, depending on the type,
 * birthday and email. The shared running flag tells workers that no more rows will come, and the
 * loader polls until every worker reports finished before starting the activity.
 * retrieveContactPhoto separately decodes one contact's photo.
 */
package com.bralevex.calendardc.business;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.util.Log;

import com.bralevex.calendardc.ContactActivity;
import com.bralevex.calendardc.R;
import com.bralevex.calendardc.RootActivity;
import com.bralevex.calendardc.bean.Contact;
import com.bralevex.calendardc.bean.ContactRowBean;
import com.bralevex.calendardc.util.AppMain;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

public class ContactManager {
	
	/**
	 * Does nothing once contactData is set, so the list is built only on the first request and
	 * later calls do not open the activity.
	 */
	public static void loadContact(String strType, RootActivity activity) {
		if(AppMain.contactData == null) {
			new ContactAsyncTask(strType, activity).execute();
		}
	}
	
	/**
	 * Returns the decoded photo, or null when the contact has no photo or the lookup throws, for
	 * example on a non-numeric id. The stream is closed in every case.
	 */
	public static Bitmap retrieveContactPhoto(String contactID, ContentResolver contentResolver) {
		InputStream photo_stream = null;
		try{
			  photo_stream = Contacts.openContactPhotoInputStream(contentResolver,
			      ContentUris.withAppendedId(Contacts.CONTENT_URI, new Long(contactID)));
			  Bitmap phptoBitMap = null;
			  if (photo_stream != null) {
				  phptoBitMap = BitmapFactory.decodeStream(photo_stream);
			  }
			  return phptoBitMap;
	   } catch (Exception e) {
		   e.printStackTrace();
	   }finally {
			try {
				if(photo_stream != null) {
					photo_stream.close();
				}
			} catch (Exception e) {
			}
	   }
       return null;
	}
	
	
	static class ContactAsyncTask extends AsyncTask<String, String, Void> {
		private ProgressDialog progressDialog = null;
		private String strType;
		private RootActivity mActivity;
		/**
		 * Set true once the cursor is open, and false when all rows are queued or loading stops.
		 * Workers exit only when it is false and their own queue is empty.
		 */
		public volatile boolean running = false;
		
		public ContactAsyncTask(String strType, RootActivity activity) {
			super();
			this.strType = strType;
			mActivity = activity;
			progressDialog = new ProgressDialog(activity);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage(mActivity.myRes.getString(R.string.processing_contact_hint));
			progressDialog.show();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			try {
				initContactList(mActivity, strType);
				showContactActivity();
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			progressDialog.dismiss();
		}
		
		private void showContactActivity() {
			Intent intent = new Intent(mActivity, ContactActivity.class);
			intent.putExtra("Type", strType);
			// Started with request code 7, so the activity's result comes back to mActivity under
			// that code.
			mActivity.startActivityForResult(intent, 7);
		}
		
		private void initContactList(RootActivity activity, String strType) {
			// The list is assigned before querying, so loadContact treats contacts as loaded even
			// if the query then fails.
			AppMain.contactData = new ArrayList<ContactRowBean>();
			Cursor cursor = null;
			try {
	    		ContentResolver cr = activity.getContentResolver();
	    		cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
	    								 null, null, null, "upper(display_name) asc");
	    		running = true;
	    		// Workers are started after running becomes true, so their first loop check does
	    		// not see the load as already over.
	    		ContactDetail threads[] = new ContactDetail[20];
	    		for(int i=0; i<threads.length; i++) {
	    			threads[i] = new ContactDetail(activity);
	    			threads[i].start();
	    		}
				int id_index = cursor.getColumnIndex(ContactsContract.Contacts._ID);
				int name_index = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				
	    		int index = 0;
	    		if(cursor.getCount() > 0) {
	    			while(cursor.moveToNext()) {
	    				ContactRowBean crbean = new ContactRowBean();
	    				Contact contact = new Contact();
	    				contact.setID(cursor.getString(id_index));
	    				contact.setName(cursor.getString(name_index));
	    				crbean.setPerson(contact);
	    				AppMain.contactData.add(crbean);
	    				// Round-robin: row n goes to worker n mod 20.
	    				threads[index].enqueue(crbean);
	    				index++;
	    				if(index > 19) {
	    					index = 0;
	    				}
	    			}
	    		}
	    		running = false;
				int size = threads.length;
				boolean b_flag = false;
				// Polls every 5 ms until all workers finish. Each worker ends only after draining
				// its queue once running is false.
				while(true) {
					b_flag = true;
					for(int j=0; j<size; j++) {
						if( ! threads[j].isFinished()) {
							b_flag = false;
							Thread.sleep(5);
							break;
						}
					}
					
					if(b_flag) {
						break;
					}
				}
			} catch (Exception ex) {
				Log.d("load contact", ex.toString());
			} finally {
				// Lets the workers end when the load stops early, as on a null cursor.
				running = false;
				if(cursor != null) {
					cursor.close();
				}
			}
		}
		/**
		 * Worker that takes rows from its own queue and writes details into the shared Contact
		 * objects the list already holds.
		 */
		class ContactDetail extends Thread {
			private Vector<ContactRowBean> queue = new Vector<ContactRowBean>();
			private volatile boolean finished = false;
			private RootActivity activity;
			public ContactDetail(RootActivity activity) {
				this.activity = activity;
			}
			
			public void run() {
				try {
					ContactRowBean person;
					Cursor cursor;
					String con_id;
					StringBuffer buff;
					String result;
					String temp;
					ContentResolver resolver = activity.getContentResolver();
					String[] projection = new String[] { Data.DATA1, Data.DATA2, Data.MIMETYPE};
					finished = false;
					// Column indexes are looked up on first use and reused for later cursors of
					// the same query.
					int phone_index = -1, email_index = -1;
					int birthday_index = -1;
					while(true) {
						// Stops only when loading is over and the queue is empty; an empty queue
						// while loading means sleeping 2 ms and retrying.
						if(!running && queue.size() <= 0) {
							break;
						} else {
							person = dequeue();
							if(person == null) {
								Thread.sleep(2);
								continue;
							}
						}
						Contact contact = person.getPerson();
						con_id = contact.getID();
						// Birthday lookup keeps the first non-empty value found.
						if(strType.equals("BIRTHDAY")) {
						 	// get birthday.
						 	cursor = resolver.query(Data.CONTENT_URI, projection, Data.DATA2 + "=3 and "
						 										 + Data.MIMETYPE + " = '" + Event.CONTENT_ITEM_TYPE + "'"
						 										 + " and " + Data.CONTACT_ID + " = " + con_id, null, "display_name");
						 	if(cursor.getCount() > 0) {
						 		while(cursor.moveToNext()) {
						 			if(birthday_index == -1) {
						 				birthday_index = cursor.getColumnIndex(Data.DATA1);
						 			}
						 			String birthday = cursor.getString(birthday_index);
						 			if(birthday != null && !birthday.equals("")) {
							 			contact.setBirthday(birthday);
							 			break;
						 			}
						 		}
						 	}
						 	cursor.close();
						}
						// get mobile number.
					 	cursor = activity.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER}, 
														Phone.CONTACT_ID + " = ? ", new String[]{con_id}, null);
								
					 	// Numbers are joined with ";" and the trailing separator is cut, for
					 	// example "123;456".
					 	buff = new StringBuffer();
					 	while(cursor.moveToNext()) {
					 		if(phone_index == -1) {
					 			phone_index = cursor.getColumnIndex(Phone.NUMBER);
					 		}
					 		temp = cursor.getString(phone_index);
					 		if(temp != null && ! temp.equals("")){
						 		buff.append(temp);
						 		buff.append(";");
					 		}
					 	}
					 	if(buff.length() > 0) {
						 	result = buff.toString();
						 	result = result.substring(0, result.length()-1);
						 	contact.setMobile(result);
					 	}
					 	cursor.close();
					 	// Email is fetched only for the BIRTHDAY and EMAIL types; unlike phone
					 	// numbers, empty strings are kept.
					 	if(strType.equals("BIRTHDAY")
					 			 || strType.equals("EMAIL")) {
									// get email.
						 	Cursor emailCur = resolver.query(
						 			Email.CONTENT_URI, null, 
						            Email.CONTACT_ID + " = ?", 
						            new String[]{con_id}, null);
	
						 	buff = new StringBuffer();
						 	while(emailCur.moveToNext()) {
						 		if(email_index == -1) {
						 			email_index = emailCur.getColumnIndex(Email.DATA1);
						 		}
						 		temp = emailCur.getString(email_index);
						 		if(temp != null) {
						 			buff.append(temp);
						 			buff.append(";");
						 		}
						 	}
						 	
						 	if(buff.length() > 0) {
							 	result = buff.toString();
							 	result = result.substring(0, result.length()-1);
								contact.setEmail(result);
						 	}
						 	emailCur.close();
				 		}
					}
				} catch (Exception ex) {
					Log.e("get contact detail", ex.toString());
				} finally {
					// finished is set in finally, so a worker that fails still counts as done and
					// the loader's wait can end.
					finished = true;
				}
			}
			public synchronized boolean isFinished() {
				return finished;
			}
			
			/**
			 * Removes and returns the head of the queue, or null when it is empty.
			 */
			public synchronized ContactRowBean dequeue() {
				ContactRowBean person;
				try {
					person = queue.elementAt(0);
					queue.removeElementAt(0);
					queue.trimToSize();
				} catch (Exception e) {
					person = null;
				}
				return person;
			}
			
			public synchronized void enqueue(ContactRowBean person) {
				queue.addElement(person);
			}
		}
	}
}
