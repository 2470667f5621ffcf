/*
 * Immutable shipping address that is handed between components as a Parcelable. writeToParcel and
 * CREATOR must keep the same twelve fields in the same order. getFullAddress builds the display
 * string from the names rather than the region ids.
 */
package com.belriro.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shipping address; province, city and town are region ids with their names in the *Text fields.
 */
public class Address implements Parcelable {

    private final int id;
    /**
     * The consignee's name, exposed through getConsignee.
     */
    private final String name;
    private final int province;
    /**
     * The region ids are only stored and parcelled; they have no getters, and the display uses the
     * *Text names.
     */
    private final int city;
    private final int town;
    private final String address;
    private final String zipcode;
    private final String mobile;
    private final int isDefault;
    private final String provinceText;
    private final String cityText;
    private final String townText;

    public Address(int id, String name, int province, int city, int town, String address, String zipcode,
                   String mobile, int isDefault, String provinceText, String cityText, String townText) {
        this.id = id;
        this.name = name;
        this.province = province;
        this.city = city;
        this.town = town;
        this.address = address;
        this.zipcode = zipcode;
        this.mobile = mobile;
        this.isDefault = isDefault;
        this.provinceText = provinceText;
        this.cityText = cityText;
        this.townText = townText;
    }

    public int getId() {
        return id;
    }

    public String getConsignee() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getProvinceText() {
        return provinceText;
    }

    public String getCityText() {
        return cityText;
    }

    public String getTownText() {
        return townText;
    }

    public int getIsDefault() {
        return isDefault;
    }

    /** Province, city, town and street, with the zip code after it when withZipcode. */
    public String getFullAddress(boolean withZipcode) {
        // The parts are joined with no separators, and a null part appears as "null". With A, B,
        // C, D and zip 1 the result is "ABCD", or "ABCD 1" with the zip code.
        String full = provinceText + cityText + townText + address;
        return withZipcode ? full + " " + zipcode : full;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order matches the argument order of the constructor used in createFromParcel.
        // Adding or moving a field means changing both places together.
        out.writeInt(id);
        out.writeString(name);
        out.writeInt(province);
        out.writeInt(city);
        out.writeInt(town);
        out.writeString(address);
        out.writeString(zipcode);
        out.writeString(mobile);
        out.writeInt(isDefault);
        out.writeString(provinceText);
        out.writeString(cityText);
        out.writeString(townText);
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads consume the parcel in exactly
            // the order writeToParcel wrote it.
            return new Address(in.readInt(), in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readString(),
                    in.readString(), in.readString(), in.readInt(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
