package com.chinaway.framework.swordfish.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Replacement for the swordfish framework's package helper: the app's versionName from the PackageManager.
 */
public class PackageInfoUtils {

    /** @return the version name, or null when the package is not found */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
