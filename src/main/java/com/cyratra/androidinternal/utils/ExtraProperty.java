package com.cyratra.androidinternal.utils;

/**
 * The extra properties that a publisher sets by name (their keys are PropertyResolver's); a name
 * that is none of them is UNKNOWN.
 */
public enum ExtraProperty {
    SET_GUEH("setGUEH"),
    EVENTS_MANAGER_ENABLE("eventsManagerEnable"),
    EVENTS_MANAGER_MAX_QUEUE_SIZE("eventsManagerMaxQueue"),
    DISABLE_LOCATION_COLLECTION("disableLocationCollection"),
    VISIBLE_CHECK_HIDDEN_WIDGET("visibleCheckHiddenWidget"),
    OVERRIDE_ORGANIC_CLICK_EVENTS("overrideOrganicClickEvents"),
    /**
     * This is the fallback only. Its key matches no name.
     */
    UNKNOWN("");

    private final String mKey;

    ExtraProperty(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    /** The property of the key; never null. */
    public static ExtraProperty getExtraProperty(String key) {
        for (ExtraProperty property : values()) {
            // UNKNOWN is skipped, so it comes back only as the fallback. A null key also ends
            // there.
            if (property != UNKNOWN && property.mKey.equals(key)) {
                return property;
            }
        }
        return UNKNOWN;
    }
}
