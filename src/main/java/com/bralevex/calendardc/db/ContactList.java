package com.bralevex.calendardc.db;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;

import com.bralevex.calendardc.bean.Contact;

import java.util.ArrayList;

/**
 * The e-mail addresses of the phone's contacts.
 */
public class ContactList {

	/**
	 * One Contact (id, name, e-mail) per address, by name; a contact with two addresses comes
	 * twice. Needs READ_CONTACTS.
	 */
	public static ArrayList<Contact> getEmailList(Context context) {
		ArrayList<Contact> list = new ArrayList<Contact>();
		Cursor cursor = context.getContentResolver().query(Email.CONTENT_URI,
				new String[] { Email.CONTACT_ID, Email.DISPLAY_NAME, Email.ADDRESS },
				null, null, Email.DISPLAY_NAME + " asc");
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				Contact contact = new Contact();
				contact.setID(cursor.getString(0));
				contact.setName(cursor.getString(1));
				contact.setEmail(cursor.getString(2));
				list.add(contact);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
