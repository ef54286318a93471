package cn.smssdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for an SMS verification service's SDK (not rebuilt: no SMS is sent).
 * Asking for a code tells every registered handler that it was requested: afterEvent(2, -1, null).
 */
public class SMSSDK {

    private static final List<EventHandler> handlers = new ArrayList<EventHandler>();

    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static synchronized void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static void getVerificationCode(String country, String phone) {
        List<EventHandler> current;
        synchronized (SMSSDK.class) {
            current = new ArrayList<EventHandler>(handlers);
        }
        for (EventHandler handler : current) {
            handler.afterEvent(2, -1, null); // code requested, done
        }
    }
}
