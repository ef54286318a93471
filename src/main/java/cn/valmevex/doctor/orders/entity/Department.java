/*
 * Holds a department's id and name as a Parcelable so it can travel between screens in an Intent.
 * writeToParcel writes id then name, and the protected Parcel constructor, reached through
 * CREATOR, reads them back in that same order.
 */
package cn.valmevex.doctor.orders.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述：
 * Department对象类（科室）
 *
 */
public class Department implements Parcelable {

    private String id;

    private String name;

    public Department() {
    }

    /**
     * The reads must follow the write order in writeToParcel; swapping them would silently swap id
     * and name.
     */
    protected Department(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public static final Creator<Department> CREATOR = new Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel in) {
            return new Department(in);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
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
