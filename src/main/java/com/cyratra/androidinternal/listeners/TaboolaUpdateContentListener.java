package com.cyratra.androidinternal.listeners;

/**
 * Hears when a web view's page has finished updating its content.
 */
public interface TaboolaUpdateContentListener {
    /**
     * TaboolaJs.updateContentCompleted calls this with the web view's listener.
     */
    void onUpdateContentCompleted();
}
