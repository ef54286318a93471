package com.chinaway.framework.swordfish.network.http;

import com.android.volley.NetworkResponse;

/**
 * Replacement for the swordfish framework's request error: wraps Volley's error and keeps its reply
 * (status code and body), null when no reply came.
 */
public class VolleyError extends Exception {

    public final NetworkResponse networkResponse;

    public VolleyError(com.android.volley.VolleyError cause) {
        super(cause);
        networkResponse = cause.networkResponse;
    }
}
