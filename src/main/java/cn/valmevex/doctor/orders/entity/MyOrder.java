/*
 * Holds one of the user's appointments: the doctor, hospital and department, plus the booked date
 * and the time slot as text. Unlike the Parcelable entities, it only offers getters and cannot be
 * put into an Intent as it is.
 */
package cn.valmevex.doctor.orders.entity;

/**
 * 描述：
 * MyOrder对象类，我的预约
 *
 */
public class MyOrder {

    private String id;

    private Doctor doctor;

    private Hospital hospital;

    private Department department;

    /**
     * yyyy-MM-dd
     */
    private String date;

    /**
     * "1", "2" or "3": morning, afternoon or evening.
     */
    private String time;

    public String getId() {
        return id;
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public Hospital getHospital() {
        return hospital;
    }

    public Department getDepartment() {
        return department;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
