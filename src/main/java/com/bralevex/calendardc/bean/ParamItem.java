/*
 * One parameter row: key, title and value strings, plus checkbox, checked and enabled flags. The
 * strings start empty rather than null, the two checkbox flags start false, and enable starts
 * true.
 */
package com.bralevex.calendardc.bean;

public class ParamItem {
    private String Key = "";
    private String Title = "";
    private String Value = "";
    private boolean HasCheckBox = false;
    private boolean Checked = false;
    private boolean enable = true;

    public ParamItem() {

    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    public boolean isChecked() {
        return Checked;
    }

    /**
     * Independent of HasCheckBox: nothing here stops an item from being checked when it has no
     * checkbox.
     */
    public void setChecked(boolean checked) {
        Checked = checked;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public boolean isHasCheckBox() {
        return HasCheckBox;
    }

    public void setHasCheckBox(boolean hasCheckBox) {
        HasCheckBox = hasCheckBox;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }
}
