/*
 * Holds one banner picture's id and address; ImageAdapter reads only the address, using it both as
 * the cache key and as the download URL.
 */
package cn.valmevex.doctor.index.entity;

/**
 * 描述：
 * AppointImages对象类，首页轮播图
 *
 */
public class AppointImages {

    private String id;

    /**
     * Full address of the picture.
     */
    private String url;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
