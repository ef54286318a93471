/*
 * Carries one insurance card between screens as a Parcelable holding an id, a plan name and
 * picture paths. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, and Android uses CREATOR to rebuild the object from a Parcel. Only getters are offered, so
 * values come either from a Parcel or from whatever fills the fields directly.
 */
package cn.valmevex.doctor.insurances.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 描述：
 * MyInsuranceItem对象类，我的保险卡
 *
 */
public class MyInsuranceItem implements Parcelable {

    private String id;

    /**
     * Null until the card is linked to a plan.
     */
    private String name;

    /**
     * Picture paths on the CDN; the first one is shown.
     */
    private ArrayList<String> images;

    public MyInsuranceItem() {
    }

    /**
     * The order must match writeToParcel: id, name, then images. Swapping two reads on one side
     * would put the name into id, and so on.
     */
    protected MyInsuranceItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        images = in.createStringArrayList();
    }

    public static final Creator<MyInsuranceItem> CREATOR = new Creator<MyInsuranceItem>() {
        @Override
        public MyInsuranceItem createFromParcel(Parcel in) {
            return new MyInsuranceItem(in);
        }

        @Override
        public MyInsuranceItem[] newArray(int size) {
            return new MyInsuranceItem[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeStringList(images);
    }
}
