/*
 * Lets the user tick contacts from the shared AppMain.contactData list and hands the choice back
 * to the caller. The "Type" extra picks the subset: empty or EMAIL uses the whole list, PHONE
 * keeps contacts with a mobile number, and BIRTHDAY keeps those with a birthday. Typing in the
 * search box swaps in an adapter over the name matches only. Selection is read from the check
 * flags on contactData's rows, which are the same row objects the filtered list shows. Add returns
 * either the semicolon-joined mobiles (PHONE) or a "selected" marker, then finishes through
 * onBackPressed.
 */
package com.bralevex.calendardc;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.bralevex.calendardc.adapter.ContactListAdapter;
import com.bralevex.calendardc.bean.Contact;
import com.bralevex.calendardc.bean.ContactRowBean;
import com.bralevex.calendardc.util.AppMain;
import com.bralevex.calendardc.util.AppUtil;

import java.util.ArrayList;

public class ContactActivity extends RootActivity implements View.OnClickListener {
	// Button
	private Button btnAdd = null;
	private Button btnCancel = null;

	// TextBox
	private EditText txtSearch = null;

	private ListView contactList = null;

	/**
	 * contactData is the list for the chosen type; visible_contactData holds only the rows
	 * matching the current search text.
	 */
	private ArrayList<ContactRowBean> contactData = null;
	private ArrayList<ContactRowBean> visible_contactData = null;

	/**
	 * Set from the "Type" extra; its value decides which rows initContactList loads and what
	 * btnAdd_click returns.
	 */
	private String strType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_activity);

		this.btnAdd = (Button) this.findViewById(R.id.btnContactAdd);
		this.btnCancel = (Button) this.findViewById(R.id.btnContactCancel);
		this.txtSearch = (EditText) this.findViewById(R.id.txtSearch);
		this.contactList = (ListView) this.findViewById(R.id.contactList);

		this.strType = (String) this.getIntent().getSerializableExtra("Type");

		// Keeps the keyboard closed on entry, even though the search box is the first input.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		InputMethodManager imm = (InputMethodManager) getSystemService(
				ContactActivity.this.INPUT_METHOD_SERVICE);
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
		this.initContactList();
	}

	private void initContactList() {
		// Load toan bo danh ba
		if (this.strType.equals("") || this.strType.equals("EMAIL"))this.contactData = AppMain.contactData;
		
		// Load danh ba co SMS
		if (this.strType.equals("PHONE")) {
			this.contactData= new ArrayList<>();
			for (int i = 0; i < AppMain.contactData.size(); i++) {
				// A contact counts as having SMS only when its mobile is not the empty string.
				if (!AppMain.contactData.get(i).getPerson().getMobile().equals(""))
					this.contactData.add(AppMain.contactData.get(i));
			}
		}
		
		// Load danh sach ngay sinh
		if (this.strType.equals("BIRTHDAY")) {
			this.contactData= new ArrayList<>();
			for (int i = 0; i < AppMain.contactData.size(); i++) {
				ContactRowBean row = AppMain.contactData.get(i);
				Contact person = row.getPerson();
				// Contacts are skipped when the birthday is either null or empty.
				if(person.getBirthday() != null && !person.getBirthday().equals(""))
					this.contactData.add(row);
			}
		}
		
		// For an empty or EMAIL type this adapter wraps AppMain.contactData itself, not a copy, so
		// check flags set here stay on the shared rows.
		ContactListAdapter contactListAdapter = new ContactListAdapter(this, this.contactData);
		this.contactList.setAdapter(contactListAdapter);
	}
	
	/**
	 * cb txtSearch_afterTextChanged: when filter text change
	 * @param editable
     */
	private void txtSearch_afterTextChanged(Editable editable) {
		// Both sides are upper-cased, so the match ignores case. For example, the filter "an"
		// becomes "AN" and matches both "Tran" and "ANNA".
		String filter = this.txtSearch.getText().toString().toUpperCase();
		if (filter.length() > 0) {
			this.visible_contactData = new ArrayList<>();
			ContactRowBean row = null;
			for (int i = 0; i < this.contactData.size(); i++) {
				row = this.contactData.get(i);
				// This is a substring match anywhere in the name, not just at its start.
				if (row.getPerson().getName().toUpperCase().indexOf(filter) > -1)
					this.visible_contactData.add(row);
			}

			ContactListAdapter contactListAdapter = new ContactListAdapter(this, this.visible_contactData);
			this.contactList.setAdapter(contactListAdapter);
		} else {
			// An empty search box restores the full list with a fresh adapter.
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

			// Only PHONE returns numbers; every other type returns just the "selected" marker.
			if (this.strType.equals("PHONE"))
				returnIntent.putExtra("mobileList", this.getSelectedNumber());
			else
				returnIntent.putExtra("selected", "1");

			// The result is set before onBackPressed so that it is delivered when the activity
			// finishes.
			this.setResult(RESULT_OK, returnIntent);

			// Go back previous activity
			this.onBackPressed();
		} catch (Exception ex) {
			AppUtil.showAlertDialog(this, "CalendarDC", ex.toString());
		}
	}

	/**
	 * func getSelectedNumber: GET ALL NUMBER FROM SELECTED
	 * @return string
	 */
	private String getSelectedNumber(){
		// Joins the mobiles of checked rows with ";" and adds no trailing separator. For example,
		// checked rows with "0901" and "0903" give "0901;0903", and no checked rows give "".
		StringBuffer result= new StringBuffer();

		boolean isFirst= true;
		for (int i= 0; i < this.contactData.size(); i++) {
			if(this.contactData.get(i).isCheck() == true){
				// isFirst holds back the separator before the first number.
				if(!isFirst)result.append(";");
				result.append(this.contactData.get(i).getPerson().getMobile());
				isFirst= false;
			}
		}

		return result.toString();
	}

	/**
	 * Collects the checked rows of contactData in list order.
	 */
	private ArrayList<ContactRowBean> getSelectedContact(){
		ArrayList<ContactRowBean> result= new ArrayList<>();

		for (int i= 0; i < this.contactData.size(); i++) {
			if(this.contactData.get(i).isCheck() == true){
				result.add(this.contactData.get(i));
			}
		}

		return result;
	}

	private void btnCancel_click() {
		// Go back previous activity
		this.onBackPressed();
	}

}
