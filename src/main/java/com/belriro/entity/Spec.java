package com.belriro.entity;

import com.belriro.view.TagCloudView;

import java.util.ArrayList;

/**
 * A spec of a book (such as 版本) with its items, the item ids still valid with the current
 * choice, and the tag view showing it.
 */
public class Spec {

    private int cid;
    private String title;
    private ArrayList<SpecItem> item;
    private ArrayList<Integer> validList;
    private TagCloudView tagView;

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<SpecItem> getItem() {
        return item;
    }

    public void setItem(ArrayList<SpecItem> item) {
        this.item = item;
    }

    public ArrayList<Integer> getValidList() {
        return validList;
    }

    public void setValidList(ArrayList<Integer> validList) {
        this.validList = validList;
    }

    public TagCloudView getTagView() {
        return tagView;
    }

    public void setTagView(TagCloudView tagView) {
        this.tagView = tagView;
    }
}
