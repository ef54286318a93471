/*
 * Holds an insurance company's id and name as a Parcelable so it can be passed between screens.
 * writeToParcel writes id then name, and the Parcel constructor behind CREATOR reads them in that
 * order.
 */
package cn.valmevex.doctor.orders.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述：
 * Insurances对象类（保险公司）
 *
 */
public class Insurances implements Parcelable {

    private String id;

    private String name;

    public Insurances() {
    }

    /**
     * Keep this order in step with writeToParcel, or id and name come back swapped.
     */
    protected Insurances(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public static final Creator<Insurances> CREATOR = new Creator<Insurances>() {
        @Override
        public Insurances createFromParcel(Parcel in) {
            return new Insurances(in);
        }

        @Override
        public Insurances[] newArray(int size) {
            return new Insurances[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }
}
