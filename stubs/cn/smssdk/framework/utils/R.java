package cn.smssdk.framework.utils;

import android.content.Context;

/**
 * Plain stand-in for an SMS verification SDK's resource lookup: the app's string id of a name.
 */
public class R {

    /** @return the string resource id named name, 0 when there is none */
    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
