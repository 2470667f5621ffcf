/*
 * Mutable spec item for the spec popup. Both the select and disabled flags start false and change
 * only through their setters.
 */
package com.belriro.entity;

/**
 * An item of a spec, selected or disabled in the spec popup.
 */
public class SpecItem {

    private int cid;
    private String title;
    private boolean select = false;
    private boolean disabled = false;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
