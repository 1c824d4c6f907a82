package io.piano.android.cxense;

import android.util.Log;

import io.piano.android.cxense.model.PageViewEvent;

/**
 * Stand-in for the Cxense SDK (not served by the registry): page views are written to the log
 * under the tag "CxenseSdk" instead of being sent to the analytics service.
 */
public final class CxenseSdk {
    private static CxenseSdk instance;

    public static synchronized CxenseSdk getInstance() {
        if (instance == null) {
            instance = new CxenseSdk();
        }
        return instance;
    }

    /**
     * Nothing is stored or retried here, unlike the real SDK, which queues events for later
     * sending.
     */
    public void pushEvents(PageViewEvent... events) {
        for (PageViewEvent event : events) {
            Log.i("CxenseSdk", event.toString());
        }
    }
}
