/*
 * Holds three strings, id, hospital and professional, and declares no methods.
 */
package cn.valmevex.doctor.orders.entity;

/**
 * 描述：
 * Relations对象类，医院与科室的对应（两者的id）
 *
 */
public class Relations {

    private String id;

    private String hospital;

    private String professional;
}
