/*
 * Builds HTTP requests on one shared request queue and hands each reply to the app's own Response
 * listener types. Both entry points wrap their arguments in AppRequest and then pass it to add.
 * AppRequest adapts the Volley callbacks to the app's types, adds the signed-in user's bearer
 * token from ValmevexApplication and decodes bodies as UTF-8. add applies the caching flag and
 * queues the request on the application-wide queue.
 */
package cn.valmevex.doctor.base.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.valmevex.doctor.base.ValmevexApplication;
import cn.valmevex.doctor.main.entity.User;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求：GET 与 POST（表单），回调在主线程收到返回的文本
 */
public class RequestUtils {

	/**
	 * Both fields change together in getRequestQueue; owner is the application context the queue
	 * was made from.
	 */
	private static RequestQueue requestQueue;
	private static Context owner;

	/**
	 * The app's one request queue, made again only when the application itself is new.
	 */
	public static RequestQueue getRequestQueue(Context context) {
		Context application = context.getApplicationContext();
		if (requestQueue == null || owner != application) {
			// The old queue is stopped so its worker threads end before a new queue replaces it.
			if (requestQueue != null) {
				requestQueue.stop();
			}
			requestQueue = Volley.newRequestQueue(application);
			owner = application;
		}
		return requestQueue;
	}

	/**
	 * GET host + path; cursor and count go into the query when they are not empty.
	 *
	 * @param shouldCache whether the reply may be kept in the request queue's cache
	 */
	public static void createRequest_GET(Context context, String host, String path, boolean shouldCache,
			String cursor, String count, Response.Listener listener, Response.ErrorListener errorListener) {
		// Each query parameter is appended with '?' if the URL has none yet and '&' otherwise, so
		// path "/doctors" with cursor 20 and count 10 gives host + "/doctors?cursor=20&count=10";
		// values are appended as given.
		StringBuilder url = new StringBuilder(host).append(path);
		if (!TextUtils.isEmpty(cursor)) {
			url.append(url.indexOf("?") < 0 ? "?" : "&").append("cursor=").append(cursor);
		}
		if (!TextUtils.isEmpty(count)) {
			url.append(url.indexOf("?") < 0 ? "?" : "&").append("count=").append(count);
		}
		// Only paths starting with "/recommends" get the city saved under key userlocation in
		// preference file user_location; an empty or missing city adds nothing.
		if (path.startsWith("/recommends")) {
			String city = PrefUtils.getUserCityPreference(context, "user_location", "userlocation", "");
			if (!TextUtils.isEmpty(city)) {
				url.append(url.indexOf("?") < 0 ? "?" : "&").append("city=").append(city);
			}
		}
		// A GET carries no form body, so params is null.
		add(context, new AppRequest(Request.Method.GET, url.toString(), null, listener, errorListener), shouldCache);
	}

	/**
	 * POST host + path with the params as form fields.
	 *
	 * @param shouldCache whether the reply may be kept in the request queue's cache
	 * @param retry       whether a timed-out request is sent once more
	 */
	public static void createRequest(Context context, String host, String path, boolean shouldCache,
			Map<String, String> params, boolean retry, Response.Listener listener, Response.ErrorListener errorListener) {
		AppRequest request = new AppRequest(Request.Method.POST, host + path, params, listener, errorListener);
		// Timeout and backoff stay at Volley's defaults; retry only chooses between the default
		// retry count and no retries.
		request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
				retry ? DefaultRetryPolicy.DEFAULT_MAX_RETRIES : 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		add(context, request, shouldCache);
	}

	private static void add(Context context, Request<String> request, boolean shouldCache) {
		// The flag is set before the queue takes the request, because the queue reads it when the
		// request is added.
		request.setShouldCache(shouldCache);
		getRequestQueue(context).add(request);
	}

	/**
	 * Reads replies as UTF-8 and sends the signed-in user's token.
	 */
	private static class AppRequest extends StringRequest {
		/**
		 * Form fields sent as the POST body; null for GET requests.
		 */
		private final Map<String, String> params;

		@SuppressWarnings("unchecked")
		AppRequest(int method, String url, Map<String, String> params, final Response.Listener listener,
				final Response.ErrorListener errorListener) {
			// The Volley listeners are wrapped so callers receive the app's own listener types; an
			// error is passed on inside the app's VolleyError built from the original error.
			super(method, url, new com.android.volley.Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					listener.onResponse(response);
				}
			}, new com.android.volley.Response.ErrorListener() {
				@Override
				public void onErrorResponse(com.android.volley.VolleyError error) {
					errorListener.onErrorResponse(new VolleyError(error));
				}
			});
			this.params = params;
		}

		@Override
		protected Map<String, String> getParams() {
			return params;
		}

		@Override
		public Map<String, String> getHeaders() {
			// Headers are built each time the request asks for them, so they reflect the user
			// signed in when the request is sent, not when it was created.
			Map<String, String> headers = new HashMap<String, String>();
			User user = ValmevexApplication.getApplication().getCurrentUser();
			// With no user or an empty token, no Authorization header is sent.
			if (user != null && !TextUtils.isEmpty(user.getToken())) {
				headers.put("Authorization", "Bearer " + user.getToken());
			}
			return headers;
		}

		@Override
		protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
			try {
				// The body is always decoded as UTF-8, whatever charset the response declares, and
				// cache headers are taken from the response.
				return com.android.volley.Response.success(new String(response.data, "UTF-8"),
						HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				// Falls back to the stock decoding, which uses the response's declared charset.
				return super.parseNetworkResponse(response);
			}
		}
	}
}
