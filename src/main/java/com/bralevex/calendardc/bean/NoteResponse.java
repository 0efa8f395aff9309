/*
 * Serializable holder for a batch of notes, with a count and a last-sync string; the array starts
 * null, and nothing here keeps list_size equal to the array length.
 */
package com.bralevex.calendardc.bean;

import java.io.Serializable;

public class NoteResponse implements Serializable {
    private Note[] list = null;
    private int list_size = 0;
    private String last_sync_time = "";

    public NoteResponse(){}

    public Note[] getList() {
        return list;
    }

    public void setList(Note[] list) {
        this.list = list;
    }

    public int getList_size() {
        return list_size;
    }

    public void setList_size(int list_size) {
        this.list_size = list_size;
    }

    public String getLast_sync_time() {
        return last_sync_time;
    }

    public void setLast_sync_time(String last_sync_time) {
        this.last_sync_time = last_sync_time;
    }

}
