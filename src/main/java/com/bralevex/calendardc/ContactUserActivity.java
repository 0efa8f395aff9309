/*
 * Builds a pickable list that merges a group's members, fetched from a server, with the email
 * contacts on the phone, and returns the ticked rows to the caller. init reads the group id and
 * the account email, shows a progress dialog and starts GettingContactListThread. That task posts
 * both values to the API and, back on the UI thread, refills contactData: server members first,
 * all pre-checked, then each phone contact whose email is not among them. The search box filters
 * by name or email into a fresh adapter. Add returns the checked rows of contactData as
 * "selected_contact_list".
 */
package com.bralevex.calendardc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bralevex.calendardc.adapter.ContactListAdapter;
import com.bralevex.calendardc.bean.Contact;
import com.bralevex.calendardc.bean.ContactRowBean;
import com.bralevex.calendardc.bean.ParamItem;
import com.bralevex.calendardc.business.AccountInfor;
import com.bralevex.calendardc.db.ContactList;
import com.bralevex.calendardc.util.AppUtil;
import com.bralevex.calendardc.util.DESedeEncrypter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactUserActivity extends RootActivity implements View.OnClickListener {
	//Константы
	private final String TAG = "ContactUserActivity";

	// Button
	private Button btnAdd = null;
	private Button btnCancel = null;

	// TextBox
	private EditText txtSearch = null;

	private ListView contactList = null;

	/**
	 * Starts empty rather than null, so filtering and getSelectedContact work before the server
	 * reply arrives.
	 */
	private ArrayList<ContactRowBean> contactData = new ArrayList<>();
	private ArrayList<ContactRowBean> visible_contactData = null;

	/**
	 * email and groupId are set in init and read by the background task as its post arguments.
	 */
	private String email = "";
	private String groupId = "";
	
	private List<ParamItem> listData= new ArrayList<>();
	/**
	 * frmList and loError are swapped when the reply cannot be handled: the error layout is shown
	 * and the list is hidden.
	 */
	private FrameLayout frmList;
	private LinearLayout loError;
	
	/** The m progress dialog. */
	private ProgressDialog mProgressDialog;
	
	// Данные
	private static ArrayList<Contact> mobileContact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_activity);

		this.btnAdd = (Button) this.findViewById(R.id.btnContactAdd);
		this.btnCancel = (Button) this.findViewById(R.id.btnContactCancel);
		this.txtSearch = (EditText) this.findViewById(R.id.txtSearch);
		this.contactList = (ListView) this.findViewById(R.id.contactList);
		this.frmList = (FrameLayout)this.findViewById(R.id.frmList);
		this.loError = (LinearLayout)this.findViewById(R.id.loError);

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		InputMethodManager imm = (InputMethodManager) getSystemService(
				ContactUserActivity.this.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.txtSearch.getWindowToken(), 0);

		this.txtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				txtSearch_afterTextChanged(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// Assign button events
		this.btnAdd.setOnClickListener(this);
		this.btnCancel.setOnClickListener(this);

		// Load thong tin lan dau
		this.init();
	}

	private void init() {
		// group_id arrives as a serializable extra; the email comes from the stored account.
		this.groupId =(String)getIntent().getSerializableExtra("group_id");
		String account = new AccountInfor(ContactUserActivity.this).getAccount().getEmail();
		this.email= account;

		try {
			// Indicate data processing will be performed
			this.showProgressDialog();

			// Send request to API
			DESedeEncrypter crypt = DESedeEncrypter.getInstance();
			// The endpoint address is stored encrypted and decrypted at run time with the shared
			// DESede instance; an exception here is ignored.
			String api = crypt.decrypt("Dk1EAAfOjfzejBEtFPlshOSI9pFicGwXQ77QrL3y8bawogqn2fK6HCL147Ezk0fhSf0HJue2C6Y=\n");
			// The request runs off the UI thread, and its result is handled in onPostExecute.
			new GettingContactListThread().execute(api);
		} catch (Exception ignored) {
		}
	}


	/**
	 * cb txtSearch_afterTextChanged: when filter text change
	 * @param editable
     */
	private void txtSearch_afterTextChanged(Editable editable) {
		String filter = this.txtSearch.getText().toString().toUpperCase();
		if (filter.length() > 0) {
			this.visible_contactData = new ArrayList<>();
			ContactRowBean row = null;
			for (int i = 0; i < this.contactData.size(); i++) {
				row = this.contactData.get(i);
				// Matches on name or email, ignoring case, so the filter "gmail" keeps every row
				// whose email contains it.
				if (row.getPerson().getName().toUpperCase().indexOf(filter) > -1
						|| row.getPerson().getEmail().toUpperCase().indexOf(filter) > -1)
					this.visible_contactData.add(row);
			}

			ContactListAdapter contactListAdapter = new ContactListAdapter(this, this.visible_contactData);
			this.contactList.setAdapter(contactListAdapter);
		} else {
			ContactListAdapter contactListAdapter = new ContactListAdapter(this, this.contactData);
			this.contactList.setAdapter(contactListAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		// If add button
		if (v.equals(this.btnAdd))
			this.btnAdd_click();

		// If cancel button
		if (v.equals(this.btnCancel)) {
			this.btnCancel_click();
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Complex function
	private void btnAdd_click() {
		try {
			Intent returnIntent = new Intent();

			// The ArrayList goes in through the Serializable overload, so its rows must serialize
			// as well.
			returnIntent.putExtra("selected_contact_list", this.getSelectedContact());

			this.setResult(RESULT_OK, returnIntent);
			
			// Go back previous activity
			this.onBackPressed();
		} catch (Exception ex) {
			AppUtil.showAlertDialog(this, "CalendarDC", ex.toString());
		}
	}

	/**
	 * Show progress dialog when synchronizing data.
	 */
	private void showProgressDialog() {
		try {
			// hideProgressDialog sets the field back to null, so each show after a hide builds a
			// new dialog.
			if (mProgressDialog == null) {
				// default progress dialog
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage(getString(R.string.loading));
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

				// custom color, layout of progress dialog
				mProgressDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				mProgressDialog.getWindow().setGravity(Gravity.CENTER);
			}

			mProgressDialog.show();
			// The custom progress layout replaces the dialog's content after show().
			mProgressDialog.setContentView(R.layout.progress_dialog);
		} catch (Exception e) {
			Log.i(TAG, "View processing dialog: " + e.toString());
		}

	}
	
	/**
	 * Dismiss the progress dialog when synchronization
	 * was done or error occurred.
	 */
	private void hideProgressDialog() {
		// Does nothing when no dialog exists or it is already closed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/*
	 * cb asynntask
	 */
	class GettingContactListThread extends AsyncTask<String, Void, String> {
		/**
		 * With the single URL that init passes, this is one POST of email and group_id. A failure
		 * is logged and returns the empty string.
		 */
		protected String doInBackground(String... urls) {
			String response = "";
			try {
				// Process get contact from server
				for(String url : urls) {
					HashMap<String, String> args= new HashMap<>();
					args.put("email", email);
					args.put("group_id", groupId);
					response = AppUtil.postContent(url, args);
				}
			} catch (Exception e) {
				Log.i(TAG, "" + e.toString());
			}
			return response;
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			//////////////////////////////////////
			if(result == null){
				return;
			}
			//////////////////////////////////////////////
			try {
				// An empty or non-JSON reply throws here and ends in the outer catch, which shows
				// the error layout.
				JSONObject json = new JSONObject(result);

				// Cleared before refilling, so a repeated run does not add duplicate rows.
				contactData.clear();

				HashMap<String,Contact> emailContactMap= new HashMap<>();
				// Only a code ending in "100" counts as success, so "100" and "1100" both pass.
				// Otherwise no server rows are added, but phone contacts are still merged in.
				if (json.getString("code").endsWith("100")) {
					JSONArray jsonArray = json.getJSONArray("datas");
					for(int i= 0; i< jsonArray.length(); i++){
						JSONObject item = jsonArray.getJSONObject(i);

						ContactRowBean row = new ContactRowBean();
						Contact person = new Contact();
						person.setEmail(item.getString("email"));
						person.setName(item.getString("name"));

						row.setPerson(person);
						// Server members start checked, so pressing Add without changes returns
						// the whole group.
						row.setCheck(true);
						contactData.add(row);

						// Keyed by email so phone contacts can be matched to members; when two
						// members share an email, the later one wins.
						emailContactMap.put(person.getEmail(), person);
					}
				}

				try {
					//Грузим все контакты из телефона
					if (mobileContact == null) {
						// Because mobileContact is static, phone contacts are read only on first
						// need and reused by later instances while the process lives.
						mobileContact = ContactList.getEmailList(ContactUserActivity.this);
					}
					
					//Проверяем на совпадение с телефоном
					if(mobileContact!= null){
						//Проверка email
						for (int i= 0; i< mobileContact.size(); i++) {
							Contact mContact = mobileContact.get(i);
							
							// The email lookup is exact and case-sensitive.
							Contact c = emailContactMap.get(mContact.getEmail());
							// Phone contacts that are not in the group are appended after all
							// server rows and are not set checked here.
							if(c == null){
								ContactRowBean row = new ContactRowBean();
								row.setPerson(mContact);
								contactData.add(row);
							}else{
								// For a member who is also on the phone, the phone's name replaces
								// the server's name and no extra row is added.
								c.setName(mContact.getName());
							}
						}
					}
				} catch (Exception exc) {
				}

				// This is reached even if loading the phone contacts failed, in which case only
				// the server rows are shown.
				ContactListAdapter contactListAdapter = new ContactListAdapter(ContactUserActivity.this, contactData);
				contactList.setAdapter(contactListAdapter);
			} catch (Exception ex) {
				loError.setVisibility(View.VISIBLE);
				frmList.setVisibility(View.GONE);
			} finally {
				//Close dialog
				hideProgressDialog();
			}
		}
	}

	/**
	 * func getSelectedNumber: GET ALL NUMBER FROM SELECTED
	 * @return string
	 */
	private String getSelectedNumber(){
		// Joins the mobiles of checked rows with ";" and adds no trailing separator; with no
		// checked rows it returns "".
		StringBuffer result= new StringBuffer();

		boolean isFirst= true;
		for (int i= 0; i < contactData.size(); i++) {
			if(contactData.get(i).isCheck() == true){
				if(!isFirst)
					result.append(";");

				result.append(contactData.get(i).getPerson().getMobile());
				isFirst= false;
			}
		}

		return result.toString();
	}

	/**
	 * Returns the checked rows in list order: server members first, then phone contacts.
	 */
	private ArrayList<ContactRowBean> getSelectedContact(){
		ArrayList<ContactRowBean> result= new ArrayList<>();

		for (int i= 0; i < contactData.size(); i++) {
			if(contactData.get(i).isCheck() == true){
				result.add(contactData.get(i));
			}
		}

		return result;
	}

	private void btnCancel_click() {
		// Go back previous activity
		this.onBackPressed();
	}
}
