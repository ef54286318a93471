/*
 * User returned by login and registration, readable only through getters, with the token kept
 * alongside the profile fields.
 */
package cn.valmevex.doctor.main.entity;

/**
 * 描述：
 * User对象类，登录和注册返回的用户
 *
 */
public class User {

    private String id;

    private String nickName;

    private String phoneNumber;

    private String gender;

    private String avatar;

    /**
     * Sent back with every signed-in request.
     */
    private String token;

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getGender() {
        return gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        // Avatar and token are left out, so text built from this method never includes the token.
        return "User{" +
                "id='" + id + '\'' +
                ", nickName='" + nickName + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", gender='" + gender + '\'' +
                '}';
    }
}
