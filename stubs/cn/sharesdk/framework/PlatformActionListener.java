package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Plain stand-in for a sign-in service's callback: how a platform action ended.
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
