package cn.sharesdk.framework;

/**
 * Plain stand-in for a sign-in service's account record: what a platform holds once signed in.
 */
public class PlatformDb {

    private final String userId;
    private final String token;
    private final long expiresTime;
    private final String userName;
    private final String userIcon;

    /** @param expiresTime when the token expires, in milliseconds since 1970 */
    public PlatformDb(String userId, String token, long expiresTime, String userName, String userIcon) {
        this.userId = userId;
        this.token = token;
        this.expiresTime = expiresTime;
        this.userName = userName;
        this.userIcon = userIcon;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
