/*
 * Subclasses set mUrl, the optional headers and the cookie key and group, and implement
 * protocolSpecificConnectionSetup. performRequestOnBackgroundThread notes the caller's looper,
 * runs perform on a shared pool and posts the result back. perform sets timeouts, default headers,
 * caller headers and stored cookies, then the protocol setup, and afterwards stores new cookies
 * and reads the body.
 */
package com.cyratra.androidinternal.api;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP request, made on a worker thread; the listener (if any) hears the answer on the looper
 * of the thread that asked (the main thread, mostly), or on the worker thread where that has none:
 * a 2xx is a response, anything else an error.
 */
abstract class HttpRequest {
    /**
     * Shared by every request: at most four run at once, and more wait in the queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
    private final int mConnectionTimeout;
    private final HeadersManager mHeadersManager;
    private final CookiesTracker mCookiesTracker;
    String mUrl;
    Map<String, String> mRequestHeaders;
    /**
     * Both cookie fields are used only when the key is non-null; the group, a publisher id, splits
     * one key's cookies by publisher.
     */
    String mTrackHeadersByGroup;
    String mTrackHeadersKey;

    HttpRequest(int connectionTimeout, HeadersManager headersManager, CookiesTracker cookiesTracker) {
        mConnectionTimeout = connectionTimeout;
        mHeadersManager = headersManager;
        mCookiesTracker = cookiesTracker;
    }

    abstract void protocolSpecificConnectionSetup(HttpURLConnection connection) throws IOException;

    void performRequestOnBackgroundThread(final HttpManager.NetworkResponse listener) {
        // Must run on the calling thread, since myLooper is per thread; inside the task it would
        // see the pool thread.
        final Handler caller = Looper.myLooper() == null ? null : new Handler(Looper.myLooper());
        EXECUTOR.execute(() -> {
            Object answer;
            try {
                answer = perform();
            } catch (Exception e) {
                // Any exception, such as a bad URL or a timeout, becomes an HttpError holding its
                // text, so a listener always gets exactly one callback.
                answer = new HttpError(e.toString());
            }
            final Object result = answer;
            // With no listener the request is still made and its answer thrown away.
            if (listener != null) {
                Runnable deliver = () -> {
                    if (result instanceof HttpResponse) {
                        listener.onResponse((HttpResponse) result);
                    } else {
                        listener.onError((HttpError) result);
                    }
                };
                if (caller != null) {
                    caller.post(deliver);
                } else {
                    // Without a looper, the callback runs on the pool thread.
                    deliver.run();
                }
            }
        });
    }

    private Object perform() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            connection.setConnectTimeout(mConnectionTimeout);
            // One value for both: with HttpManager's 15000 ms, connecting and each read may take
            // up to 15 s.
            connection.setReadTimeout(mConnectionTimeout);
            for (Map.Entry<String, String> header : mHeadersManager.getDefaultHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (mRequestHeaders != null) {
                // Set after the defaults, so a caller's header replaces a default one of the same
                // name, such as Content-Type.
                for (Map.Entry<String, String> header : mRequestHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            String cookies = mTrackHeadersKey == null ? null : mCookiesTracker.getCookies(mTrackHeadersKey, mTrackHeadersByGroup);
            if (cookies != null) {
                connection.setRequestProperty("Cookie", cookies);
            }
            // Runs after all request properties, which can't be set once the connection has been
            // opened, as writing a body would do.
            protocolSpecificConnectionSetup(connection);
            // Sends the request and blocks the worker until the status line arrives.
            int code = connection.getResponseCode();
            List<String> setCookies = connection.getHeaderFields().get("Set-Cookie");
            if (mTrackHeadersKey != null && setCookies != null) {
                // Replaces whatever was stored for this key and group with this response's cookies
                // alone.
                mCookiesTracker.setCookies(mTrackHeadersKey, mTrackHeadersByGroup, setCookies);
            }
            // For codes of 400 and up, getInputStream throws, so the error stream is read, and a
            // null one gives "". A 404 becomes HttpError(404, body), and a 304 is read from the
            // input stream but is still an error.
            String body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            return code >= 200 && code < 300 ? new HttpResponse(code, body) : new HttpError(code, body);
        } finally {
            // Disconnects even when reading throws.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads 8 KB at a time until end of stream; the body is decoded as UTF-8 whatever
            // charset the server declares.
            for (int n; (n = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }
}
