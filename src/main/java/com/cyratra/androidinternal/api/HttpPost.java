/*
 * Sends POST requests whose body may be a JSONArray, a JSONObject or a String. The JSON overloads
 * turn a non-empty body into text and pass it to the String overload, which stores the inputs in
 * inherited fields and starts the background request. The stored text is written as UTF-8 during
 * the overridden connection setup.
 */
package com.cyratra.androidinternal.api;

import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class HttpPost extends HttpRequest {

    /**
     * Holds the last non-empty body text; a null or empty body passed later does not clear it.
     */
    private String mBodyAsString;

    //region Constructor

    public HttpPost(HeadersManager headersManager, CookiesTracker cookiesTracker, int connectionTimeout) {
        super(connectionTimeout, headersManager, cookiesTracker);
    }

    //endregion

    //region Package Methods

    void post(String url, JSONArray body, Map<String, String> headers, String trackCookiesKey, String publisherId, HttpManager.NetworkResponse networkResponseListener){
        if (body != null && body.length() > 0) {
            mBodyAsString = body.toString();
        }
        // Passing the field on means the String overload reassigns the same value when it is
        // non-empty.
        post(url, mBodyAsString, headers, trackCookiesKey, publisherId, networkResponseListener);
    }

    void post(String url, JSONObject body, Map<String, String> headers, String trackCookiesKey, String publisherId, HttpManager.NetworkResponse networkResponseListener){
        if (body != null && body.length() > 0) {
            mBodyAsString = body.toString();
        }
        post(url, mBodyAsString, headers, trackCookiesKey, publisherId, networkResponseListener);
    }

    void post(String url, String body, Map<String, String> headers, String trackCookiesKey, String publisherId, HttpManager.NetworkResponse networkResponseListener) {
        mUrl = url;
        if (!TextUtils.isEmpty(body)) {
            mBodyAsString = body;
        }
        mRequestHeaders = headers;
        mTrackHeadersByGroup = publisherId;
        mTrackHeadersKey = trackCookiesKey;
        performRequestOnBackgroundThread(networkResponseListener);
    }

    @Override
    void protocolSpecificConnectionSetup(HttpURLConnection connection) throws IOException {
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        // Output has to be enabled before addPostBody calls getOutputStream, so both flags are set
        // before the body is written.
        connection.setDoOutput(true);
        addPostBody(connection);
    }

    //endregion

    //region Private Methods

    private void addPostBody(HttpURLConnection connection) throws IOException {
        // With no body text, no output stream is opened and nothing is sent in the body.
        if (!TextUtils.isEmpty(mBodyAsString)) {
            // The body goes out as UTF-8, and the stream is closed even when writing fails.
            try (DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream())) {
                outputStream.write(mBodyAsString.getBytes(StandardCharsets.UTF_8));
                outputStream.flush();
            }
        }
    }

    //endregion
}
