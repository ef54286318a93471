package cn.smssdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for an SMS verification service's SDK (not rebuilt: no SMS is sent).
 * Asking for a code tells every registered handler that it was requested: afterEvent(2, -1, null);
 * while a test's own call has set a failure, that it failed: afterEvent(2, 0, failure).
 */
public class SMSSDK {

    private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
    private static Throwable failure;

    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static synchronized void unregisterAllEventHandler() {
        handlers.clear();
    }

    /** Sets (null: clears) the error that code requests report instead of a sent code. */
    public static synchronized void setFailure(Throwable error) {
        failure = error;
    }

    /**
     * Country and phone are ignored and no SMS is sent; handlers are called at once on the
     * caller's thread, whereas SMSSDK answers only after its server replies.
     */
    public static void getVerificationCode(String country, String phone) {
        List<EventHandler> current;
        Throwable error;
        synchronized (SMSSDK.class) {
            current = new ArrayList<EventHandler>(handlers);
            error = failure;
        }
        for (EventHandler handler : current) {
            handler.afterEvent(2, error == null ? -1 : 0, error); // code requested: done, or failed
        }
    }
}
