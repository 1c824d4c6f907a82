package com.cyratra.androidinternal.api;

/**
 * Hears the clicks on recommendations; answering true lets the SDK open the item, false keeps it
 * for the app.
 */
public interface TaboolaOnClickListener {
    /**
     * Asked after the click pixels fire. With a custom-data listener also set, both must answer
     * true for the item to open.
     */
    boolean onItemClick(String placementName, String itemId, String clickUrl, boolean isOrganic);
}
