/*
 * Posts each mobile event as JSON to the events URL, which comes from a system property with a
 * fixed fallback.
 */
package com.cyratra.androidinternal.global_components.network.handlers;

import com.cyratra.androidinternal.api.HttpManager;
import com.cyratra.androidinternal.global_components.eventsmanager.events.TaboolaMobileEvent;

/**
 * Posts mobile events to the events endpoint, the setting "cyratra.events_url".
 */
public class EventsManagerHandler {
    /**
     * Read once when the class loads, so setting the property later has no effect.
     */
    private static final String EVENTS_URL = System.getProperty("cyratra.events_url", "https://events.example/mobile/events");
    private HttpManager mHttpManager;

    /**
     * mHttpManager stays null until setHttpManager is called, so that call has to come before the
     * first report.
     */
    public void reportMobileEvent(HttpManager.NetworkResponse networkResponse, TaboolaMobileEvent event) {
        mHttpManager.post(EVENTS_URL, event.toJson(), networkResponse);
    }

    public void setHttpManager(HttpManager httpManager) {
        mHttpManager = httpManager;
    }
}
