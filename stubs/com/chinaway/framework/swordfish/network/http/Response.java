package com.chinaway.framework.swordfish.network.http;

/**
 * Replacement for the swordfish framework's response callbacks (outside app framework, not served).
 * RequestUtils hands Volley's replies on to these two listeners.
 */
public class Response {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
