package com.cyratra.android.plus.common.network;

import com.cyratra.androidinternal.api.HttpError;
import com.cyratra.androidinternal.api.HttpManager;
import com.cyratra.androidinternal.api.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * SDK+'s HTTP: config downloads, analytics to Kusto (the setting "cyratra.kusto_url") and crash
 * reports to Kibana ("cyratra.kibana_url"). Answers come on its own threads, so that a crash
 * report can be waited for on the thread that crashed.
 */
public class SdkPlusNetworkManager {
    private static final String KUSTO_URL = System.getProperty("cyratra.kusto_url", "https://kusto.example/sdkplus/events");
    private static final String KIBANA_URL = System.getProperty("cyratra.kibana_url", "https://analytics.example/putes") + "/sdk_gueh_exception";
    private static final int TIMEOUT_MS = 15000;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final KibanaHandler mKibanaHandler = new KibanaHandler();

    public KibanaHandler getKibanaHandler() {
        return mKibanaHandler;
    }

    public void get(String url, HttpManager.NetworkResponse response) {
        mExecutor.execute(() -> request("GET", url, null, response));
    }

    public void sendToKusto(JSONObject event, HttpManager.NetworkResponse response) {
        mExecutor.execute(() -> request("POST", KUSTO_URL, event, response));
    }

    /** Posts crash reports to Kibana. */
    public class KibanaHandler {
        public void sendGUEHExceptionToKibana(JSONObject report, HttpManager.NetworkResponse response) {
            mExecutor.execute(() -> request("POST", KIBANA_URL, report, response));
        }
    }

    private static void request(String method, String url, JSONObject body, HttpManager.NetworkResponse response) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                byte[] buffer = new byte[8192];
                for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                    answer.write(buffer, 0, n);
                }
            }
            if (code >= 200 && code < 300) {
                response.onResponse(new HttpResponse(code, answer.toString("UTF-8")));
            } else {
                response.onError(new HttpError(code, answer.toString("UTF-8")));
            }
        } catch (Exception e) {
            response.onError(new HttpError(e.toString()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
