package com.belriro.entity;

/**
 * A period of the course-order filter: cid is its server name ("" for all).
 */
public class OrderSchoolDate {

    private String cid;
    private String title;
    private boolean isCurrent = false;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(boolean isCurrent) {
        this.isCurrent = isCurrent;
    }
}
