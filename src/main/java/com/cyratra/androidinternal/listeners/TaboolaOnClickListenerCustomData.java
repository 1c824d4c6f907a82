package com.cyratra.androidinternal.listeners;

/**
 * Click callback that also carries a customData of type String;
 * in onItemClick(ClickData item) the customData can be read through the relevant getter.
 */
public interface TaboolaOnClickListenerCustomData {

    /**
     * This event occurs after a user clicks on a Taboola 'widget'
     */
    boolean onItemClick(ClickData item);

    /**
     * Immutable value holder: every field is set once in the constructor and only read through
     * getters.
     */
    class ClickData {
        private String mPlacementName;
        private String mItemId;
        private String mClickUrl;
        private boolean mIsOrganic;
        /**
         * Free-form string passed through unchanged; it may be null when the caller supplies none.
         */
        private String mCustomData;

        public ClickData(String placementName, String itemId, String clickUrl, boolean isOrganic, String customData) {
            mPlacementName = placementName;
            mItemId = itemId;
            mClickUrl = clickUrl;
            mIsOrganic = isOrganic;
            mCustomData = customData;
        }

        public String getClickUrl() {
            return mClickUrl;
        }

        public String getCustomData() {
            return mCustomData;
        }

        public String getItemId() {
            return mItemId;
        }

        public String getPlacementName() {
            return mPlacementName;
        }

        public boolean isOrganic() {
            return mIsOrganic;
        }
    }
}
