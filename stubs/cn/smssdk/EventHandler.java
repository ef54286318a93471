package cn.smssdk;

/**
 * Plain stand-in for an SMS verification SDK's event callback (see SMSSDK).
 */
public abstract class EventHandler {

    /** @param event 2 = code requested; @param result -1 = done */
    public abstract void afterEvent(int event, int result, Object data);
}
