/*
 * Wraps one language string; the no-argument constructor starts it as an empty string rather than
 * null.
 */
package com.bralevex.calendardc.bean;

public class Lang {
    public String _lang;

    public Lang() {
        _lang = "";
    }

    public Lang(String lang) {
        _lang = lang;
    }

    public String getLang() {
        return _lang;
    }

    public void setLang(String _lang) {
        this._lang = _lang;
    }
}
