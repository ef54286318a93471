package com.baidu.mapapi;

import android.content.Context;

/**
 * Plain stand-in for a map SDK's start-up (no map renderer here): keeps the application context,
 * from which BitmapDescriptorFactory reads marker icons.
 */
public class SDKInitializer {

    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
