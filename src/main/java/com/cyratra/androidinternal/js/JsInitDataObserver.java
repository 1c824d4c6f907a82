package com.cyratra.androidinternal.js;

/**
 * Hears the init data that the page hands over once it is ready.
 */
public interface JsInitDataObserver {
    /**
     * The data comes as one string. Its format is the page's.
     */
    void onData(String data);
}
