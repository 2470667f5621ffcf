/*
 * Mutable review of a book, filled field by field through setters. Fields that are never set keep
 * the Java defaults: null text and 0 for star.
 */
package com.belriro.entity;

/**
 * A review of a book.
 */
public class GoodsComment {

    private int id;
    private String username;
    private String text;
    private int star;
    private String createdTime;

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }
}
