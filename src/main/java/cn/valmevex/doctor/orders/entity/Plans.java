/*
 * Holds an insurance plan's id, its name and the company it belongs to, and is Parcelable so it
 * can pass between screens. writeToParcel writes id, name and company, and the Parcel constructor
 * behind CREATOR reads them back in that order.
 */
package cn.valmevex.doctor.orders.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述：
 * Plans对象类（保险套餐）
 *
 */
public class Plans implements Parcelable {

    private String id;

    private String name;

    /**
     * Id of the insurance company; set by the app when it saves the plans.
     */
    private String company;

    public Plans() {
    }

    protected Plans(Parcel in) {
        id = in.readString();
        name = in.readString();
        company = in.readString();
    }

    public static final Creator<Plans> CREATOR = new Creator<Plans>() {
        @Override
        public Plans createFromParcel(Parcel in) {
            return new Plans(in);
        }

        @Override
        public Plans[] newArray(int size) {
            return new Plans[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    /**
     * Apart from the Parcel constructor, this is the only way company gets a value. Until it is
     * called company stays null, and a null company comes back from a Parcel as null.
     */
    public void setCompany(String company) {
        this.company = company;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(company);
    }
}
