/*
 * Holds one doctor's consultation arrangement for a day. It pairs the slot numbers in time with
 * the Doctor, Hospital and Department they apply to, all exposed through getters only.
 */
package cn.valmevex.doctor.orders.entity;

import java.util.List;

/**
 * 描述：
 * Schedule对象类，医生某天的出诊安排
 *
 */
public class Schedule {

    private String id;

    /**
     * Slots of the day: 1 morning, 2 afternoon, 3 evening.
     */
    private List<Integer> time;

    private Doctor doctor;

    private Hospital hospital;

    private Department department;

    public String getId() {
        return id;
    }

    public List<Integer> getTime() {
        return time;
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
}
