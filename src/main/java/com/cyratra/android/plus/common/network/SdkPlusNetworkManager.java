/*
 * Routes SDK+'s network use through the recommendations SDK's NetworkManager: plain GETs for
 * config, JSON POSTs to the Kusto endpoint, and access to its Kibana handler.
 */
package com.cyratra.android.plus.common.network;

import com.cyratra.androidinternal.api.HttpManager;
import com.cyratra.androidinternal.global_components.network.NetworkManager;
import com.cyratra.androidinternal.global_components.network.handlers.KibanaHandler;

import org.json.JSONObject;

/**
 * SDK+'s HTTP, through the recommendations SDK's network: config downloads, analytics to Kusto
 * (the setting "cyratra.kusto_url") and crash reports to Kibana.
 */
public class SdkPlusNetworkManager {
    /**
     * The system property is read once when the class loads, so setting it later has no effect;
     * without it the built-in default endpoint is used.
     */
    private static final String KUSTO_URL = System.getProperty("cyratra.kusto_url", "https://kusto.example/sdkplus/events");
    private final NetworkManager networkManager;

    public SdkPlusNetworkManager(NetworkManager networkManager) {
        this.networkManager = networkManager;
    }

    public KibanaHandler getKibanaHandler() {
        return networkManager.getKibanaHandler();
    }

    public void get(String url, HttpManager.NetworkResponse response) {
        networkManager.getHttpManager().get(url, response);
    }

    public void sendToKusto(JSONObject event, HttpManager.NetworkResponse response) {
        networkManager.getHttpManager().post(KUSTO_URL, event, response);
    }
}
