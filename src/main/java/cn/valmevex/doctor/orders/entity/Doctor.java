/*
 * Carries one doctor's profile between screens as a Parcelable: a set of text fields, the
 * Department held in professional, and a list of Hospital. OrderFragment puts it into the Intent
 * that opens the detail screen. writeToParcel writes the eleven strings, then the department, then
 * the hospital list. The Parcel constructor, reached through CREATOR, reads them back in exactly
 * that order, so a field added on one side must go at the same position on the other.
 */
package cn.valmevex.doctor.orders.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 描述：
 * Doctor对象类
 *
 */
public class Doctor implements Parcelable {

    private String id;

    private String name;

    /**
     * "true" for a man, "false" for a woman.
     */
    private String gender;

    /**
     * A path such as "doctor/li.png".
     */
    private String avatar;

    private String star;

    private String starCount;

    /**
     * Whole years of practice, as text.
     */
    private String career;

    private String special;

    private String desc;

    private String phoneNumber;

    private String departmentId;

    private Department professional;

    /**
     * At least one; the first is the one the lists show.
     */
    private List<Hospital> hospitals;

    public Doctor() {
    }

    /**
     * The order must match writeToParcel field for field; a mismatch shifts every later string
     * into the wrong field and raises no error.
     */
    protected Doctor(Parcel in) {
        id = in.readString();
        name = in.readString();
        gender = in.readString();
        avatar = in.readString();
        star = in.readString();
        starCount = in.readString();
        career = in.readString();
        special = in.readString();
        desc = in.readString();
        phoneNumber = in.readString();
        departmentId = in.readString();
        // This read is paired with writeParcelable in writeToParcel. The class loader lets the
        // Parcel find Department's CREATOR, and a null department is written and read back as
        // null.
        professional = in.readParcelable(Department.class.getClassLoader());
        // This read is paired with writeTypedList. Each element is rebuilt through
        // Hospital.CREATOR, and a null list comes back as null rather than as an empty list.
        hospitals = in.createTypedArrayList(Hospital.CREATOR);
    }

    public static final Creator<Doctor> CREATOR = new Creator<Doctor>() {
        @Override
        public Doctor createFromParcel(Parcel in) {
            return new Doctor(in);
        }

        @Override
        public Doctor[] newArray(int size) {
            return new Doctor[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getStar() {
        return star;
    }

    public String getStarCount() {
        return starCount;
    }

    public String getCareer() {
        return career;
    }

    public String getSpecial() {
        return special;
    }

    public String getDesc() {
        return desc;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public Department getProfessional() {
        return professional;
    }

    /**
     * Returns the held list itself, not a copy, so a caller's changes show up in this doctor.
     */
    public List<Hospital> getHospitals() {
        return hospitals;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(gender);
        dest.writeString(avatar);
        dest.writeString(star);
        dest.writeString(starCount);
        dest.writeString(career);
        dest.writeString(special);
        dest.writeString(desc);
        dest.writeString(phoneNumber);
        dest.writeString(departmentId);
        dest.writeParcelable(professional, flags);
        dest.writeTypedList(hospitals);
    }
}
