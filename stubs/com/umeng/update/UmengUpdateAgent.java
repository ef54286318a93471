package com.umeng.update;

/**
 * Plain stand-in for an update service's SDK (not rebuilt; the app checks /version itself):
 * keeps the "update only on Wi-Fi" flag.
 */
public class UmengUpdateAgent {

    private static boolean updateOnlyWifi = true;

    /**
     * Stored only; no update check reads it here.
     */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }
}
