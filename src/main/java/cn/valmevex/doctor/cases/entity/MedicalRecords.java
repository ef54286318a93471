/*
 * Read-only holder for one medical record: id, hospital, date, description and picture paths. The
 * class never sets a field itself, so any field its creator does not fill stays null.
 */
package cn.valmevex.doctor.cases.entity;

import java.util.ArrayList;

/**
 * 描述：
 * MedicalRecords对象类（病历）
 *
 */
public class MedicalRecords {

    private String id;

    private String hospitalName;

    /**
     * yyyy-MM-dd
     */
    private String date;

    private String desc;

    /**
     * Picture paths on the CDN; may be empty.
     */
    private ArrayList<String> images;

    public String getId() {
        return id;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getDate() {
        return date;
    }

    public String getDesc() {
        return desc;
    }

    public ArrayList<String> getImages() {
        return images;
    }
}
