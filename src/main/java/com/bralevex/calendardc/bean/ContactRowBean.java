/*
 * Wraps a Contact with check and focus flags for one row. clone copies both flags and deep-copies
 * the person through Contact.clone(), so person must be non-null before cloning.
 */
package com.bralevex.calendardc.bean;

import java.io.Serializable;

public class ContactRowBean implements Serializable {
	private boolean check = false;
	private boolean focus = false;
	
	private Contact person;

	public Contact getPerson() {
		return person;
	}
	
	public void setPerson(Contact person) {
		this.person = person;
	}
	
	public boolean isCheck() {
		return check;
	}
	
	public void setCheck(boolean check) {
		this.check = check;
	}
	
	public boolean isFocus() {
		return focus;
	}
	
	public void setFocus(boolean focus) {
		this.focus = focus;
	}
	
	public ContactRowBean clone() {
	    ContactRowBean row = new ContactRowBean();
	    row.setFocus(this.focus);
	    row.setCheck(this.check);
	    row.setPerson((Contact)this.person.clone());
	    
	    return row;
	}
}
