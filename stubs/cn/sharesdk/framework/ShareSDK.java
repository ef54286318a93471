package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Plain stand-in for a third-party sign-in service's SDK (not rebuilt: no sign-in service here).
 * No account exists unless a test's own call gives one:
 *   ShareSDK.setAccount(QQ.NAME, new PlatformDb(userId, token, expiresTime, userName, userIcon));
 * That is the account the platform's sign-in hands out; null clears it, and sign-in then fails.
 * Platform.showUser signs in with it (the platform becomes valid); removeAccount signs out again.
 * All state is kept here by platform name, so getPlatform and new QQ(ctx) etc. see the same state.
 */
public class ShareSDK {

    static final Map<String, PlatformDb> accounts = new HashMap<String, PlatformDb>();
    static final Set<String> signedIn = new HashSet<String>();

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    /**
     * Each call builds a new bare anonymous Platform for any name, not a QQ, SinaWeibo or Wechat,
     * so an instanceof check on the result fails.
     */
    public static Platform getPlatform(Context context, String name) {
        return new Platform(context, name) {
        };
    }

    /** Sets (null: clears) the account that the named platform's sign-in hands out. */
    public static synchronized void setAccount(String platformName, PlatformDb account) {
        if (account == null) {
            accounts.remove(platformName);
            signedIn.remove(platformName);
        } else {
            accounts.put(platformName, account);
        }
    }
}
