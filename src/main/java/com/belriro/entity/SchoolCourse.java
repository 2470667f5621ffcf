/*
 * Holds one course listing (title, subtitle, price, counts such as lessonNum, ratingNum,
 * studentNum and commentNum, descriptive text and three image references) and passes it between
 * Android components as a Parcelable. The constructor, the Parcel constructor and writeToParcel
 * all list the fields in the same order, and CREATOR joins the parcel side for the system.
 */
package com.belriro.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SchoolCourse implements Parcelable {

    int id;
    String title;
    String subTitle;
    double price;
    int lessonNum;
    int ratingNum;
    String picUrl;

    /**
     * This second group of fields follows the first in both the constructor and the parcel layout,
     * so a field appended here must also be appended at the end of writeToParcel and the Parcel
     * constructor.
     */
    int studentNum;
    String about;
    String smallPicUrl;
    int commentNum;
    String middlePicture;

    public SchoolCourse(int id, String title, String subTitle, double price, int lessonNum,
                        int ratingNum, String picUrl, int studentNum, String about, String smallPicUrl,
                        int commentNum, String middlePicture) {
        super();
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.price = price;
        this.lessonNum = lessonNum;
        this.ratingNum = ratingNum;
        this.picUrl = picUrl;

        this.studentNum = studentNum;
        this.about = about;
        this.smallPicUrl = smallPicUrl;
        this.commentNum = commentNum;
        this.middlePicture = middlePicture;
    }

    /**
     * Reads int, two Strings, double, two ints, String, int, String, int, String, matching
     * writeToParcel slot for slot; a type mismatch at any slot, such as readInt where writeDouble
     * ran, shifts every value after it.
     */
    public SchoolCourse(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.subTitle = in.readString();
        this.price = in.readDouble();
        this.lessonNum = in.readInt();
        this.ratingNum = in.readInt();
        this.picUrl = in.readString();
        this.studentNum = in.readInt();
        this.about = in.readString();
        this.smallPicUrl = in.readString();
        this.commentNum = in.readInt();
        this.middlePicture = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes through the getters rather than the fields, so any getter that later transforms its
     * value also changes what the receiver gets.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getId());
        dest.writeString(getTitle());
        dest.writeString(getSubTitle());
        dest.writeDouble(getPrice());
        dest.writeInt(getLessonNum());
        dest.writeInt(getRatingNum());
        dest.writeString(getPicUrl());

        dest.writeInt(getStudentNum());
        dest.writeString(getAbout());
        dest.writeString(getSmallPicUrl());
        dest.writeInt(getCommentNum());
        dest.writeString(getMiddlePicture());
    }

    /**
     * Android finds this field by the name CREATOR when unpacking a parcel into SchoolCourse
     * objects or arrays.
     */
    public static final Creator<SchoolCourse> CREATOR = new Creator<SchoolCourse>() {
        @Override
        public SchoolCourse createFromParcel(Parcel source) {
            return new SchoolCourse(source);
        }

        @Override
        public SchoolCourse[] newArray(int size) {
            return new SchoolCourse[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLessonNum() {
        return lessonNum;
    }

    public void setLessonNum(int lessonNum) {
        this.lessonNum = lessonNum;
    }

    public int getRatingNum() {
        return ratingNum;
    }

    public void setRatingNum(int ratingNum) {
        this.ratingNum = ratingNum;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getStudentNum() {
        return studentNum;
    }

    public void setStudentNum(int studentNum) {
        this.studentNum = studentNum;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getSmallPicUrl() {
        return smallPicUrl;
    }

    public void setSmallPicUrl(String smallPicUrl) {
        this.smallPicUrl = smallPicUrl;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public String getMiddlePicture() {
        return middlePicture;
    }

    /**
     * middlePicture occupies the last slot in the parcel layout, read by the final readString in
     * the Parcel constructor.
     */
    public void setMiddlePicture(String middlePicture) {
        this.middlePicture = middlePicture;
    }

}
