/*
 * Builds HTTP GET, POST and PUT calls over HttpURLConnection as Runnables that do nothing until
 * they are run. All three go through one private method, which sets the timeouts, adds
 * If-Modified-Since or a UTF-8 JSON body when given, reads the status and optionally the body, and
 * reports to the callback. The callback gets either onResponse with the code and text, or
 * onFailure with the exception that stopped the request.
 */
package com.beltara.hoood.transport;

import com.beltara.hoood.util.BeltaraLogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Makes the SDK's HTTP requests. Each method returns the request as a Runnable for the thread
 * pool; running it calls the callback (when there is one) with the status code and body, or with
 * the exception that stopped it.
 */
public class BeltaraCreateRequest {
    private static final String TAG = BeltaraCreateRequest.class.getSimpleName();
    /**
     * Applied to both connecting and reading, so a stalled server ends the request after about 15
     * s in either phase, with a timeout exception that goes to onFailure.
     */
    private static final int TIMEOUT_MS = 15000;
    private static BeltaraCreateRequest INSTANCE;

    /**
     * Lazily creates the one shared instance; synchronized keeps two first callers from each
     * making one.
     */
    public static synchronized BeltaraCreateRequest getInstance() {
        if (INSTANCE == null)
            INSTANCE = new BeltaraCreateRequest();
        return INSTANCE;
    }

    /**
     * @param ifModifiedSince an HTTP date sent as If-Modified-Since, or "" for none
     * @param readBody        whether the answer's body is read and handed on; "" when not
     */
    public Runnable get(final String url, final String ifModifiedSince, final boolean readBody,
                        final BeltaraResponseCallback callback) {
        return () -> request("GET", url, ifModifiedSince, null, readBody, callback);
    }

    public Runnable post(final String url, final JSONObject body, final BeltaraResponseCallback callback) {
        return () -> request("POST", url, "", body, true, callback);
    }

    public Runnable put(final String url, final JSONObject body, final BeltaraResponseCallback callback) {
        return () -> request("PUT", url, "", body, true, callback);
    }

    private void request(String method, String url, String ifModifiedSince, JSONObject body,
                         boolean readBody, BeltaraResponseCallback callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (ifModifiedSince != null && !ifModifiedSince.isEmpty()) {
                connection.setRequestProperty("If-Modified-Since", ifModifiedSince);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            String answer = "";
            // Statuses of 400 and above are read from the error stream, since getInputStream
            // throws for them; the error stream can be null when the server sent no body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (readBody && in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                // Without readBody the answer stays "", so such a GET reaches the callback as the
                // status code with "".
                answer = bytes.toString("UTF-8");
            }
            if (in != null) in.close();
            if (callback != null) callback.onResponse(code, answer);
        } catch (Exception exception) {
            BeltaraLogUtils.w(TAG, method + " " + url + " failed: " + exception);
            if (callback != null) callback.onFailure(exception);
        } finally {
            // Runs after success and failure alike, releasing the connection once the callback has
            // returned.
            if (connection != null) connection.disconnect();
        }
    }
}
