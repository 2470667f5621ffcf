/*
 * Holds one exercise history record (id, title, status, the timuNum and correctNum counts and a
 * preformatted creation time) and passes it between Android components as a Parcelable. The Parcel
 * constructor reads in the same order writeToParcel writes, and CREATOR joins the two when the
 * system rebuilds an object.
 */
package com.belriro.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ExerciseHistory implements Parcelable {

    /**
     * The fields are package-private, so other classes in com.belriro.entity can bypass the
     * setters.
     */
    int id;
    String title;
    int status;
    int timuNum;
    int correctNum;
    /**
     * Kept as an already formatted string; no date parsing or formatting happens in this class.
     */
    String createTimeFmt;

    public ExerciseHistory(int id, String title, int status, int timuNum, int correctNum,
                           String createTimeFmt) {
        super();
        this.id = id;
        this.title = title;
        this.status = status;
        this.timuNum = timuNum;
        this.correctNum = correctNum;
        this.createTimeFmt = createTimeFmt;
    }

    /**
     * Reads int, String, int, int, int, String, which is the exact sequence writeToParcel emits;
     * changing one side without the other misaligns every later field.
     */
    public ExerciseHistory(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.status = in.readInt();
        this.timuNum = in.readInt();
        this.correctNum = in.readInt();
        this.createTimeFmt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getId());
        dest.writeString(getTitle());
        dest.writeInt(getStatus());
        dest.writeInt(getTimuNum());
        dest.writeInt(getCorrectNum());
        dest.writeString(getCreateTimeFmt());
    }

    /**
     * Android looks this up by the name CREATOR to rebuild objects and typed arrays from a parcel.
     */
    public static final Creator<ExerciseHistory> CREATOR = new Creator<ExerciseHistory>() {
        @Override
        public ExerciseHistory createFromParcel(Parcel source) {
            return new ExerciseHistory(source);
        }

        @Override
        public ExerciseHistory[] newArray(int size) {
            return new ExerciseHistory[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setTimuNum(int timuNum) {
        this.timuNum = timuNum;
    }

    public int getTimuNum() {
        return timuNum;
    }

    public void setCorrectNum(int correctNum) {
        this.correctNum = correctNum;
    }

    public int getCorrectNum() {
        return correctNum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreateTimeFmt() {
        return createTimeFmt;
    }

    public void setCreateTimeFmt(String createTimeFmt) {
        this.createTimeFmt = createTimeFmt;
    }

}
