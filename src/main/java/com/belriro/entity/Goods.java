/*
 * Parcelable book record. The constructor fills every field, and the setters then let callers
 * update all of them except id. writeToParcel and CREATOR move nine fields in one fixed order,
 * with money as the only double.
 */
package com.belriro.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book of the store: logo is the middle picture; num is the stock.
 */
public class Goods implements Parcelable {

    /**
     * The only field without a setter, so it keeps its constructor value.
     */
    private int id;
    private String title;
    private int num;
    private int sellNum;
    private String logo;
    /**
     * Kept as a double, so it is shown and passed on as a binary floating-point value.
     */
    private double money;
    private String smallPic;
    private String largePic;
    private String intro;

    public Goods(int id, String title, int num, int sellNum, String logo, double money, String smallPic,
                 String largePic, String intro) {
        this.id = id;
        this.title = title;
        this.num = num;
        this.sellNum = sellNum;
        this.logo = logo;
        this.money = money;
        this.smallPic = smallPic;
        this.largePic = largePic;
        this.intro = intro;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getSellNum() {
        return sellNum;
    }

    public void setSellNum(int sellNum) {
        this.sellNum = sellNum;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getSmallPic() {
        return smallPic;
    }

    public void setSmallPic(String smallPic) {
        this.smallPic = smallPic;
    }

    public String getLargePic() {
        return largePic;
    }

    public void setLargePic(String largePic) {
        this.largePic = largePic;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Reads in createFromParcel must follow this order: int, string, int, int, string, double,
        // string, string, string.
        out.writeInt(id);
        out.writeString(title);
        out.writeInt(num);
        out.writeInt(sellNum);
        out.writeString(logo);
        out.writeDouble(money);
        out.writeString(smallPic);
        out.writeString(largePic);
        out.writeString(intro);
    }

    public static final Creator<Goods> CREATOR = new Creator<Goods>() {
        @Override
        public Goods createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, which matches the write order above.
            return new Goods(in.readInt(), in.readString(), in.readInt(), in.readInt(), in.readString(),
                    in.readDouble(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public Goods[] newArray(int size) {
            return new Goods[size];
        }
    };
}
