/*
 * Holds one "recommended to me" row; IndexAdapter shows its name and description and does not read
 * the id.
 */
package cn.valmevex.doctor.index.entity;

/**
 * 描述：
 * Recommends对象类，首页"推荐给我的"一行
 *
 */
public class Recommends {

    private String id;

    private String name;

    private String desc;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
