package com.cyratra.androidinternal.api;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

/**
 * Makes the SDK's GET and POST requests (see HttpRequest); a null listener ignores the answer.
 */
public class HttpManager {
    /**
     * Used as both the connect and the read timeout, 15 s each.
     */
    private static final int CONNECTION_TIMEOUT_MS = 15000;
    private final HeadersManager mHeadersManager = new HeadersManager();
    /**
     * One tracker per HttpManager: its requests share cookies, and other managers don't see them.
     */
    private final CookiesTracker mCookiesTracker = new CookiesTracker();

    public HttpManager(Context context) {
    }

    public void get(String url) {
        get(url, null);
    }

    public void get(String url, NetworkResponse networkResponse) {
        get(url, null, null, null, networkResponse);
    }

    /**
     * @param trackCookiesKey the key under which the server's cookies are kept and sent back, or null
     * @param publisherId     the publisher that the cookies belong to
     */
    public void get(String url, Map<String, String> headers, String trackCookiesKey, String publisherId, NetworkResponse networkResponse) {
        // Each call builds a new request object.
        new HttpGet(mHeadersManager, mCookiesTracker, CONNECTION_TIMEOUT_MS).get(url, headers, trackCookiesKey, publisherId, networkResponse);
    }

    public void post(String url, JSONObject body) {
        post(url, body, null);
    }

    public void post(String url, JSONObject body, NetworkResponse networkResponse) {
        // POSTs get no extra headers and track no cookies.
        new HttpPost(mHeadersManager, mCookiesTracker, CONNECTION_TIMEOUT_MS).post(url, body, null, null, null, networkResponse);
    }

    public interface NetworkResponse {
        void onResponse(HttpResponse response);

        void onError(HttpError error);
    }
}
