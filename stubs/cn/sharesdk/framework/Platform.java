package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Plain stand-in for a sign-in service's platform (see ShareSDK for the account a test gives).
 * showUser signs in with the account ShareSDK holds for this name and answers on the main thread.
 */
public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private PlatformActionListener listener;

    protected Platform(Context context, String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** True while signed in: after a showUser that found an account, until removeAccount. */
    public boolean isValid() {
        // Unlike ShareSDK, the token's expiresTime is never checked here, so an account whose
        // expiry has passed still counts as signed in until removeAccount or setAccount(name,
        // null).
        synchronized (ShareSDK.class) {
            return ShareSDK.signedIn.contains(name) && ShareSDK.accounts.containsKey(name);
        }
    }

    /**
     * Only the signed-in mark is dropped: the account given to ShareSDK.setAccount stays, so the
     * next showUser signs in again with it, and removeCookie is ignored.
     */
    public void removeAccount(boolean removeCookie) {
        synchronized (ShareSDK.class) {
            ShareSDK.signedIn.remove(name);
        }
    }

    /** The signed-in account; an empty record while not signed in. */
    public PlatformDb getDb() {
        synchronized (ShareSDK.class) {
            PlatformDb db = ShareSDK.accounts.get(name);
            return db != null && ShareSDK.signedIn.contains(name) ? db : new PlatformDb(null, null, 0, null, null);
        }
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Single sign-on through a client app: no client here, so nothing changes. */
    public void SSOSetting(boolean disabled) {
    }

    /**
     * The account argument is ignored and no service is contacted: the result comes only from
     * ShareSDK.setAccount, whereas ShareSDK authorizes the user and fetches the profile from the
     * service.
     */
    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PlatformDb db;
                synchronized (ShareSDK.class) {
                    db = ShareSDK.accounts.get(name);
                    if (db != null) {
                        ShareSDK.signedIn.add(name);
                    }
                }
                if (listener == null) {
                    return;
                }
                if (db == null) {
                    listener.onError(Platform.this, ACTION_USER_INFOR, new Throwable("no " + name + " account"));
                    return;
                }
                HashMap<String, Object> res = new HashMap<String, Object>();
                res.put("userId", db.getUserId());
                res.put("token", db.getToken());
                res.put("expiresTime", db.getExpiresTime());
                res.put("userName", db.getUserName());
                res.put("userIcon", db.getUserIcon());
                listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
            }
        });
    }
}
