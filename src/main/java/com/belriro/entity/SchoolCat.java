/*
 * Mutable course tag that holds its courses. courseList stays null until it is set. hasGet starts
 * false and changes only through setHasGet.
 */
package com.belriro.entity;

import java.util.ArrayList;

/**
 * A course tag (pid 0 for the top level), with its courses on the course home.
 */
public class SchoolCat {

    private int cid;
    /**
     * Has a setter but no getter.
     */
    private int pid;
    private String title;
    private ArrayList<SchoolCourse> courseList;
    private boolean hasGet = false;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<SchoolCourse> getCourseList() {
        return courseList;
    }

    public void setCourseList(ArrayList<SchoolCourse> courseList) {
        this.courseList = courseList;
    }

    public boolean isHasGet() {
        return hasGet;
    }

    public void setHasGet(boolean hasGet) {
        this.hasGet = hasGet;
    }
}
