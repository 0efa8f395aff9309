/*
 * Holder for a request id, a note id and a status string. With no explicit constructor, every
 * field starts null, including the boxed public_note_id, so it must be checked before unboxing.
 */
package com.bralevex.calendardc.bean;

public class OneNoteResponse {
    private String req_id;
    private Integer public_note_id;
    private String status;

    public String getReq_id() {
        return req_id;
    }

    public void setReq_id(String req_id) {
        this.req_id = req_id;
    }

    public Integer getPublic_note_id() {
        return public_note_id;
    }

    public void setPublic_note_id(Integer public_note_id) {
        this.public_note_id = public_note_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
