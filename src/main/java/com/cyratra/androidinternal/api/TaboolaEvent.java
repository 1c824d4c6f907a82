package com.cyratra.androidinternal.api;

/**
 * Marks the code of an SDK event that TaboolaApi.TaboolaEventsListener hears.
 */
public @interface TaboolaEvent {
}
