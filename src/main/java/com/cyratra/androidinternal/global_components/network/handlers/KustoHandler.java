package com.cyratra.androidinternal.global_components.network.handlers;

import com.cyratra.androidinternal.api.HttpManager;

/**
 * The Kusto (log analytics) handler; nothing in the SDK sends through it yet.
 */
public class KustoHandler {
    private HttpManager mHttpManager;

    /**
     * Replaces any manager that was set before.
     */
    public void setHttpManager(HttpManager httpManager) {
        mHttpManager = httpManager;
    }
}
