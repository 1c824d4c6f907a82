/*
 * Holds the details of one push-notification analytics event, such as its title, text, image,
 * link, brand, message id, push type, channel and sponsored flag. A nested fluent Builder collects
 * these values, with each setter returning the same builder so that calls chain. Calling build()
 * hands the builder to the private constructor, which copies every field. The getters are
 * package-private, so only code in this package reads the values back.
 */
package com.cyratra.android.plus.notifications.push;

import com.cyratra.android.plus.common.EventProperties;

class TBPushNotificationsEventProperties extends EventProperties {

    private final String notificationTitle;
    private final String notificationDescription;
    private final String notificationImage;
    private final String notificationUrl;
    private final String notificationBrand;
    private final String customData;
    private final String messageId;
    private final String pushType;
    private String channelId;
    private Boolean isSponsoredContent;

    /**
     * super(builder) runs first, so the base event state, such as the name and send-immediately
     * flag, comes from the same builder; a builder can be reused, and later setter calls leave
     * objects already built unchanged.
     */
    private TBPushNotificationsEventProperties(TBPushNotificationsEventProperties.Builder builder) {
        super(builder);
        this.notificationTitle = builder.notificationTitle;
        this.notificationDescription = builder.notificationDescription;
        this.notificationImage = builder.notificationImage;
        this.notificationUrl = builder.notificationUrl;
        this.notificationBrand = builder.notificationBrand;
        this.customData = builder.customData;
        this.messageId = builder.messageId;
        this.pushType = builder.pushType;
        this.channelId = builder.channelId;
        this.isSponsoredContent = builder.isSponsoredContent;
    }

    String getChannelId() {
        return channelId;
    }

    String getCustomData() {
        return customData;
    }

    /**
     * Returns null when setIsSponsoredContent was never called, so unboxing the result to a
     * primitive boolean would throw NullPointerException.
     */
    Boolean getIsSponsoredContent() {
        return isSponsoredContent;
    }

    String getMessageId() {
        return messageId;
    }

    String getNotificationBrand() {
        return notificationBrand;
    }

    String getNotificationDescription() {
        return notificationDescription;
    }

    String getNotificationImage() {
        return notificationImage;
    }

    String getNotificationTitle() {
        return notificationTitle;
    }

    String getNotificationUrl() {
        return notificationUrl;
    }

    String getPushType() {
        return pushType;
    }

    /**
     * The self-type parameter lets setters inherited from the base builder return this Builder
     * type, keeping chained calls typed.
     */
    public static class Builder extends EventProperties.Builder<TBPushNotificationsEventProperties.Builder> {

        private String notificationTitle = null;
        private String notificationDescription = null;
        private String notificationImage = null;
        private String notificationUrl = null;
        private String notificationBrand = null;
        /**
         * Unlike the other text fields, customData starts as an empty string, so an unset value
         * reaches the built object as "" rather than null.
         */
        private String customData = "";
        private String messageId = null;
        private String pushType = null;
        /**
         * The builder has no setter for channelId, so it keeps this default unless the field is
         * assigned directly.
         */
        private String channelId = "Breaking News";
        private Boolean isSponsoredContent = null;

        /**
         * Package-private, so only code in this package can start a builder; both arguments go
         * straight to the base builder.
         */
        Builder(String eventName, boolean sendImmediately) {
            super(eventName, sendImmediately);
        }

        public TBPushNotificationsEventProperties build() {
            return new TBPushNotificationsEventProperties(this);
        }

        /**
         * Takes a primitive and stores it boxed, so once this is called the field can no longer go
         * back to null.
         */
        TBPushNotificationsEventProperties.Builder setIsSponsoredContent(boolean isSponsoredContent) {
            this.isSponsoredContent = isSponsoredContent;
            return this;
        }

        /**
         * Stores the argument as given, so passing null replaces the empty-string default with
         * null.
         */
        TBPushNotificationsEventProperties.Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        TBPushNotificationsEventProperties.Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        TBPushNotificationsEventProperties.Builder setNotificationBrand(String notificationBrand) {
            this.notificationBrand = notificationBrand;
            return this;
        }

        TBPushNotificationsEventProperties.Builder setNotificationDescription(String notificationDescription) {
            this.notificationDescription = notificationDescription;
            return this;
        }

        TBPushNotificationsEventProperties.Builder setNotificationImage(String notificationImage) {
            this.notificationImage = notificationImage;
            return this;
        }

        TBPushNotificationsEventProperties.Builder setNotificationTitle(String notificationTitle) {
            this.notificationTitle = notificationTitle;
            return this;
        }

        TBPushNotificationsEventProperties.Builder setNotificationUrl(String notificationUrl) {
            this.notificationUrl = notificationUrl;
            return this;
        }

        /**
         * Like every setter here, it stores the value without checks, and a repeated call simply
         * overwrites it, so the last value wins.
         */
        TBPushNotificationsEventProperties.Builder setPushType(String pushType) {
            this.pushType = pushType;
            return this;
        }
    }
}
