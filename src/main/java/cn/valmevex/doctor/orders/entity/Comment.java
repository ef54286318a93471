/*
 * Holds one review record as plain data. All eleven values are public fields with matching getters
 * and setters, so code can read or write them either way. The doctor and user are kept both as
 * objects and as separate id strings, and nothing keeps each pair in step. toString prints every
 * field for logging.
 */
package cn.valmevex.doctor.orders.entity;

import cn.valmevex.doctor.main.entity.User;

/**
 * 描述：
 * Comment对象类
 *
 */
public class Comment {

    public String id;

    /**
     * Stored as given. Nothing in this class reads it or checks its value.
     */
    public String _type;

    public String createdAt;

    /**
     * Holds the full doctor next to doctorId. Setting one leaves the other unchanged.
     */
    public Doctor doctor;

    /**
     * Kept as text. Callers must parse it before using it as a number.
     */
    public String doctorStar;

    public String doctorDesc;

    public String doctorId;

    /**
     * Kept as text like doctorStar, and it needs the same parsing before any numeric use.
     */
    public String hospitalStar;

    public String hospitalDesc;

    /**
     * Holds the full user next to userId, and the two are not kept in step.
     */
    public User user;

    public String userId;

    /**
     * Copies each argument into the field of the same name, in the order declared. It does no
     * checks, so nulls are stored as they come.
     */
    public Comment(String id, String _type, String createdAt, Doctor doctor, String doctorStar,
                   String doctorDesc, String doctorId, String hospitalStar, String hospitalDesc, User user,
                   String userId) {
        this.id = id;
        this._type = _type;
        this.createdAt = createdAt;
        this.doctor = doctor;
        this.doctorStar = doctorStar;
        this.doctorDesc = doctorDesc;
        this.doctorId = doctorId;
        this.hospitalStar = hospitalStar;
        this.hospitalDesc = hospitalDesc;
        this.user = user;
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String get_type() {
        return _type;
    }

    public void set_type(String _type) {
        this._type = _type;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public Doctor getDoctor() {
        return doctor;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

    public String getDoctorStar() {
        return doctorStar;
    }

    public void setDoctorStar(String doctorStar) {
        this.doctorStar = doctorStar;
    }

    public String getDoctorDesc() {
        return doctorDesc;
    }

    public void setDoctorDesc(String doctorDesc) {
        this.doctorDesc = doctorDesc;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getHospitalStar() {
        return hospitalStar;
    }

    public void setHospitalStar(String hospitalStar) {
        this.hospitalStar = hospitalStar;
    }

    public String getHospitalDesc() {
        return hospitalDesc;
    }

    public void setHospitalDesc(String hospitalDesc) {
        this.hospitalDesc = hospitalDesc;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Quotes the string fields, while doctor and user print through their own toString. A null
     * field prints as null without quotes, so toString never throws on nulls.
     */
    @Override
    public String toString() {
        return "Comment{" +
                "id='" + id + '\'' +
                ", _type='" + _type + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", doctor=" + doctor +
                ", doctorStar='" + doctorStar + '\'' +
                ", doctorDesc='" + doctorDesc + '\'' +
                ", doctorId='" + doctorId + '\'' +
                ", hospitalStar='" + hospitalStar + '\'' +
                ", hospitalDesc='" + hospitalDesc + '\'' +
                ", user=" + user +
                ", userId='" + userId + '\'' +
                '}';
    }
}
