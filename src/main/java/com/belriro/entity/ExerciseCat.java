/*
 * Immutable question-bank category that is passed as a Parcelable. It carries the id, title, total
 * count and done count. Nothing checks that doneNum stays within totalNum.
 */
package com.belriro.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A category of the question bank with its question count and how many the user has done.
 */
public class ExerciseCat implements Parcelable {

    private final int cid;
    private final String title;
    private final int totalNum;
    private final int doneNum;

    public ExerciseCat(int cid, String title, int totalNum, int doneNum) {
        this.cid = cid;
        this.title = title;
        this.totalNum = totalNum;
        this.doneNum = doneNum;
    }

    public int getCid() {
        return cid;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getDoneNum() {
        return doneNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with createFromParcel, which reads int, string, int, int in this same
        // order.
        dest.writeInt(cid);
        dest.writeString(title);
        dest.writeInt(totalNum);
        dest.writeInt(doneNum);
    }

    public static final Creator<ExerciseCat> CREATOR = new Creator<ExerciseCat>() {
        @Override
        public ExerciseCat createFromParcel(Parcel in) {
            return new ExerciseCat(in.readInt(), in.readString(), in.readInt(), in.readInt());
        }

        @Override
        public ExerciseCat[] newArray(int size) {
            return new ExerciseCat[size];
        }
    };
}
