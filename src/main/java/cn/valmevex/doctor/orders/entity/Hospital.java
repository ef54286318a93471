/*
 * Holds one hospital's details as strings (names, rating text, photo address, street address,
 * phone and coordinates) and is Parcelable. That lets it travel inside a Doctor's hospital list or
 * on its own. writeToParcel writes the ten fields in declaration order, and the Parcel constructor
 * behind CREATOR reads them back in that order. toString gives a short form for logs.
 */
package cn.valmevex.doctor.orders.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述：
 * Hospital对象类
 *
 */
public class Hospital implements Parcelable {

    private String id;

    private String name;

    private String shortName;

    /**
     * Text such as "4.5".
     */
    private String star;

    private String desc;

    /**
     * Address of the hospital's photo.
     */
    private String url;

    private String address;

    private String phoneNumber;

    /**
     * Coordinates as text; empty or null when the hospital has none.
     */
    private String latitude;

    private String longitude;

    public Hospital() {
    }

    /**
     * Must read in the same order that writeToParcel writes; Doctor relies on this when it
     * rebuilds its hospital list through CREATOR.
     */
    protected Hospital(Parcel in) {
        id = in.readString();
        name = in.readString();
        shortName = in.readString();
        star = in.readString();
        desc = in.readString();
        url = in.readString();
        address = in.readString();
        phoneNumber = in.readString();
        latitude = in.readString();
        longitude = in.readString();
    }

    public static final Creator<Hospital> CREATOR = new Creator<Hospital>() {
        @Override
        public Hospital createFromParcel(Parcel in) {
            return new Hospital(in);
        }

        @Override
        public Hospital[] newArray(int size) {
            return new Hospital[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getStar() {
        return star;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getAddress() {
        return address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(shortName);
        dest.writeString(star);
        dest.writeString(desc);
        dest.writeString(url);
        dest.writeString(address);
        dest.writeString(phoneNumber);
        dest.writeString(latitude);
        dest.writeString(longitude);
    }

    @Override
    public String toString() {
        // Only id, name and address appear here, and a null field prints as the text null.
        return "Hospital{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                '}';
    }
}
