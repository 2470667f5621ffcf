package com.belriro.entity;

/**
 * A row of the home grids: viewType 1 the banner, 2 a category header, 3 an item; id and cid are
 * the item's and its category's ids (the exam tiles keep their picture in id).
 */
public class SchoolIndex {

    private final int id;
    private final String title;
    private final int viewType;
    private final int cid;

    public SchoolIndex(int id, String title, int viewType, int cid) {
        this.id = id;
        this.title = title;
        this.viewType = viewType;
        this.cid = cid;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getViewType() {
        return viewType;
    }

    public int getCid() {
        return cid;
    }
}
