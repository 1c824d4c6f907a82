/*
 * Posts JSON bodies to two paths under one base URL: exception reports go to one path through
 * either overload, and events go to the other. The base URL is read once, when the class
 * initializes, so setting the property later has no effect.
 */
package com.cyratra.androidinternal.global_components.network.handlers;

import com.cyratra.androidinternal.api.HttpManager;
import com.cyratra.androidinternal.global_components.network.requests.kibana.GlobalExceptionKibanaReport;

import org.json.JSONObject;

public class KibanaHandler {
    // Kibana urls
    // the setting "cyratra.kibana_url", by default the public host
    private static final String KIBANA_BASE_URL = System.getProperty("cyratra.kibana_url", "https://analytics.example/putes");
    /**
     * Each suffix starts with a slash and is joined directly to the base, so a base URL that ends
     * in a slash produces a double slash.
     */
    private static final String KIBANA_INDEX_SUFFIX_EVENT = "/mobile";
    private static final String KIBANA_INDEX_SUFFIX_GUEH = "/sdk_gueh_exception";
    private HttpManager mHttpManager;

    public void sendGUEHExceptionToKibana(GlobalExceptionKibanaReport globalExceptionKibanaReport, HttpManager.NetworkResponse networkResponse){
        // The body comes from the report's getJsonBody, and the outcome goes to networkResponse.
        mHttpManager.post(KIBANA_BASE_URL + KIBANA_INDEX_SUFFIX_GUEH, globalExceptionKibanaReport.getJsonBody(), networkResponse);
    }

    /**
     * An exception report that the caller made itself (SDK+'s) goes to the same index.
     */
    public void sendGUEHExceptionToKibana(JSONObject report, HttpManager.NetworkResponse networkResponse) {
        mHttpManager.post(KIBANA_BASE_URL + KIBANA_INDEX_SUFFIX_GUEH, report, networkResponse);
    }

    public void sendEvent(JSONObject jsonObject){
        // Uses the post overload without a callback, so the caller never learns whether the event
        // was delivered.
        mHttpManager.post(KIBANA_BASE_URL + KIBANA_INDEX_SUFFIX_EVENT, jsonObject);
    }

    public void setHttpManager(HttpManager httpManager) {
        this.mHttpManager = httpManager;
    }
}
