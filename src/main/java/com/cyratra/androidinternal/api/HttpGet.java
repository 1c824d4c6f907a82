/*
 * Sends GET requests that ask for JSON. The get method copies the url, headers and tracking keys
 * into fields inherited from HttpRequest and then calls performRequestOnBackgroundThread, while
 * the overridden setup sets the method and Accept header.
 */
package com.cyratra.androidinternal.api;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

class HttpGet extends HttpRequest {

    //region Constructors

    public HttpGet(HeadersManager headersManager, CookiesTracker cookiesTracker, int connectionTimeout) {
        super(connectionTimeout, headersManager, cookiesTracker);
    }

    //endregion

    //region Package Methods

    void get(String url, Map<String, String> headers, String trackCookiesKey, String publisherId, HttpManager.NetworkResponse networkResponseListener){
        mUrl = url;
        mRequestHeaders = headers;
        // The publisher id goes into the tracking-group field and the cookie key into the
        // tracking-key field.
        mTrackHeadersByGroup = publisherId;
        mTrackHeadersKey = trackCookiesKey;
        performRequestOnBackgroundThread(networkResponseListener);
    }

    @Override
    void protocolSpecificConnectionSetup(HttpURLConnection connection) throws IOException {
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Accept", "application/json");
    }

    //endregion
}
