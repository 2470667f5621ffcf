/*
 * Parcelable option of a question. Index, token and text are fixed at construction, and only the
 * selected flag changes afterwards.
 */
package com.belriro.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An option of a question: its 0-based index, its token (A, B, ...), its HTML text, and whether
 * the user has selected it (1) or not (0).
 */
public class ExerciseOption implements Parcelable {

    private final int index;
    private final String token;
    private final String text;
    /**
     * The only mutable field. It is written to the parcel, so a selection made before parcelling
     * comes back on the other side.
     */
    private int selected;

    public ExerciseOption(int index, String token, String text, int selected) {
        this.index = index;
        this.token = token;
        this.text = text;
        this.selected = selected;
    }

    public int getIndex() {
        return index;
    }

    public String getToken() {
        return token;
    }

    public String getText() {
        return text;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in createFromParcel: int, string, string, int.
        dest.writeInt(index);
        dest.writeString(token);
        dest.writeString(text);
        dest.writeInt(selected);
    }

    public static final Creator<ExerciseOption> CREATOR = new Creator<ExerciseOption>() {
        @Override
        public ExerciseOption createFromParcel(Parcel in) {
            return new ExerciseOption(in.readInt(), in.readString(), in.readString(), in.readInt());
        }

        @Override
        public ExerciseOption[] newArray(int size) {
            return new ExerciseOption[size];
        }
    };
}
