/*
 * Plain holder for a selectable city's id and name, with a getter and a setter for each and no
 * other logic.
 */
package cn.valmevex.doctor.index.entity;

/**
 * 描述：
 * City对象类，可选城市
 *
 */
public class City {

    private String id;

    private String cityname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }
}
