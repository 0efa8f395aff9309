/*
 * Wraps a Note for display, with a created-date label and checked and deletable flags, which start
 * as an empty string and false.
 */
package com.bralevex.calendardc.bean;

public class NoteItemBean {
    private Note node;
    private String createdDateString = "";
    /**
     * These fields are boxed, but they start at false and are only ever set from primitives, so
     * the boolean getters never unbox null.
     */
    private Boolean checked = false;
    private Boolean deletable = false;

    public NoteItemBean(Note _node) {
        node = _node;
    }

    public Note getNote() {
        return node;
    }

    public void setCreatedDateString(String s) {
        createdDateString = s;
    }

    public String getCreatedDateString() {
        return createdDateString;
    }

    public void setChecked(boolean isChecked) {
        checked = isChecked;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setDeletable(boolean _deletable) {
        deletable = _deletable;
    }

    public boolean getDeletable() {
        return deletable;
    }
}
