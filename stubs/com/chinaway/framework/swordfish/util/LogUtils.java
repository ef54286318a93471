package com.chinaway.framework.swordfish.util;

import android.util.Log;

/**
 * Replacement for the swordfish framework's log helper: writes to android.util.Log.
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
