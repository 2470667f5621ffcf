/*
 * Pairs a tixu value with an int result and passes the pair between Android components as a
 * Parcelable, writing and reading the two ints in the same order.
 */
package com.belriro.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ExerciseSheet implements Parcelable {

    private int tixu;
    private int result;

    public ExerciseSheet(int tixu, int result) {
        super();
        this.tixu = tixu;
        this.result = result;
    }

    /**
     * tixu is read before result, matching writeToParcel; because both are ints, swapping the
     * order on one side would silently exchange the two values rather than fail.
     */
    public ExerciseSheet(Parcel in) {
        this.tixu = in.readInt();
        this.result = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getTixu());
        dest.writeInt(getResult());
    }

    /**
     * Rebuilds instances and arrays for Android when a parcel is unpacked.
     */
    public static final Creator<ExerciseSheet> CREATOR = new Creator<ExerciseSheet>() {
        @Override
        public ExerciseSheet createFromParcel(Parcel source) {
            return new ExerciseSheet(source);
        }

        @Override
        public ExerciseSheet[] newArray(int size) {
            return new ExerciseSheet[size];
        }
    };

    public int getTixu() {
        return tixu;
    }

    public void setTixu(int tixu) {
        this.tixu = tixu;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

}
