/*
 * Models one exercise item with its options, the correct option indices and the user's answer, and
 * moves it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * keep the same field order, with the two lists carried by writeList and readArrayList.
 * getAnswerString and getUserAnswerString both turn option indices into option tokens joined by
 * commas, skipping indices outside optionList; the first reads the answer list, the second parses
 * the userAnswer string. isRadio and isCheck derive from type alone.
 */
package com.belriro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ExerciseTimu implements Parcelable {

    private boolean isCheck;
    private boolean isRadio;
    private int id;
    private int tixu;
    private int type;
    private String title;
    private String analysis;
    private String source;
    private String point;
    private ArrayList<ExerciseOption> optionList;
    private ArrayList<Integer> answer;

    private int favorite;
    private String userAnswer;//选项序号，逗号分隔
    private int hasAnswer;

    private double difficulty;

    public ExerciseTimu(int id, int tixu, int type, String title,
                        String analysis, String source, String point,
                        ArrayList<ExerciseOption> optionList, int favorite, ArrayList<Integer> answer,
                        String userAnswer, int hasAnswer, double difficulty) {
        super();
        this.id = id;
        this.tixu = tixu;
        this.type = type;
        this.title = title;
        this.analysis = analysis;
        this.source = source;
        this.point = point;
        this.optionList = optionList;
        this.favorite = favorite;
        this.answer = answer;
        this.userAnswer = userAnswer;
        this.hasAnswer = hasAnswer;
        this.difficulty = difficulty;
    }

    /**
     * Reads in the writeToParcel order; the two lists are read back at the same slots where
     * writeList put them, so moving either list or a field around them misaligns the rest.
     */
    public ExerciseTimu(Parcel in) {
        this.id = in.readInt();
        this.tixu = in.readInt();
        this.type = in.readInt();
        this.title = in.readString();
        this.analysis = in.readString();
        this.source = in.readString();
        this.point = in.readString();
        // readArrayList returns a raw list, so this assignment to the typed field is unchecked and
        // element types are not verified here.
        this.optionList = in.readArrayList(null);
        this.favorite = in.readInt();
        this.answer = in.readArrayList(null);
        this.userAnswer = in.readString();
        this.hasAnswer = in.readInt();
        this.difficulty = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getId());
        dest.writeInt(getTixu());
        dest.writeInt(getType());
        dest.writeString(getTitle());
        dest.writeString(getAnalysis());
        dest.writeString(getSource());
        dest.writeString(getPoint());
        dest.writeList(getOptionList());
        dest.writeInt(getFavorite());
        dest.writeList(getAnswer());
        dest.writeString(getUserAnswer());
        dest.writeInt(getHasAnswer());
        dest.writeDouble(getDifficulty());
    }

    public static final Creator<ExerciseTimu> CREATOR = new Creator<ExerciseTimu>() {
        @Override
        public ExerciseTimu createFromParcel(Parcel source) {
            return new ExerciseTimu(source);
        }

        @Override
        public ExerciseTimu[] newArray(int size) {
            return new ExerciseTimu[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTixu() {
        return tixu;
    }

    public void setTixu(int tixu) {
        this.tixu = tixu;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public ArrayList<ExerciseOption> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<ExerciseOption> optionList) {
        this.optionList = optionList;
    }

    public ArrayList<Integer> getAnswer() {
        return answer;
    }

    public void setAnswer(ArrayList<Integer> answer) {
        this.answer = answer;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    /**
     * Maps types 5, 10 and 15 to three fixed labels; any other type, including 0, yields an empty
     * string.
     */
    public String getExerciseTypeString() {
        return type == 5 ? "单选题" : (type == 10 ? "多选题"
                : (type == 15 ? "不定项选择题" : ""));
    }

    public int getHasAnswer() {
        return hasAnswer;
    }

    public void setHasAnswer(int hasAnswer) {
        this.hasAnswer = hasAnswer;
    }

    /**
     * Only type 5 counts as radio; isCheck is its exact negation, so types 10, 15 and any unknown
     * value all report as check.
     */
    public boolean isRadio() {
        return type == 5;
    }

    public boolean isCheck() {
        return type != 5;
    }

    public double getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(double difficulty) {
        this.difficulty = difficulty;
    }

    /**
     * Example: answer [0, 2] with three options whose tokens are A, B, C gives "A,C"; answer [5]
     * with the same options gives "".
     */
    public String getAnswerString() {
        String ret = "", comm = "";

        // comm starts empty and becomes "," after the first kept token, so no separator leads the
        // result and skipped indices add none.
        for (int i = 0; i < answer.size(); ++i) {

            int index = answer.get(i).intValue();
            // Indices outside optionList are dropped rather than thrown on, so a shorter option
            // list just shortens the result.
            if (index < 0 || index >= optionList.size())
                continue;
            ExerciseOption bean = optionList.get(index);
            ret += comm;
            ret += bean.getToken();
            comm = ",";
        }
        return ret;
    }

    /**
     * Same conversion as getAnswerString but from userAnswer, keeping the user's order: "2,0" with
     * tokens A, B, C gives "C,A".
     */
    public String getUserAnswerString() {
        String ret = "", comm = "";

        String[] parts = userAnswer.split(",");
        for (int i = 0; i < parts.length; ++i) {

            // Each part must be a plain integer: a part with spaces or other characters, or the
            // single empty part that "" splits into, makes Integer.parseInt throw
            // NumberFormatException.
            int index = Integer.parseInt(parts[i]);
            if (index < 0 || index >= optionList.size())
                continue;
            ExerciseOption bean = optionList.get(index);
            ret += comm;
            ret += bean.getToken();
            comm = ",";
        }
        return ret;
    }
}
