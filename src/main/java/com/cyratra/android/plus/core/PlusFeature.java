package com.cyratra.android.plus.core;

/**
 * The features an app turns on in SDK+.
 */
public enum PlusFeature {
    /**
     * Putting this in the publisher info's active features starts push notifications.
     */
    PUSH_NOTIFICATIONS
}
