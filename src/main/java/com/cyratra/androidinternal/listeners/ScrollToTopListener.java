package com.cyratra.androidinternal.listeners;

/**
 * Hears when a widget that was scrolled reaches its top again.
 */
public interface ScrollToTopListener {
    /**
     * Takes no arguments, so the listener must know which widget it watches.
     */
    void onTaboolaWidgetOnTop();
}
