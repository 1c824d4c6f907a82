/*
 * Mutable holder for settings the host app supplies before SDK+ init: publisher name, config id,
 * API key, user unified id, active features, widget title and extra properties for scheduled
 * notifications. SdkPlusCore.init saves the user unified id, publisher name and config id to
 * storage, and the remote fetch uses the publisher name and config id. Setters store references as
 * given, without copying. widgetTitle starts as an empty string and the extra properties as an
 * empty map; the other fields start null.
 */
package com.cyratra.android.plus.core;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SdkPlusPublisherInfo {
    private String publisherName;
    private String configId;
    private String apiKey;
    private PlusFeature[] activeFeatures;
    private String userUnifiedId;
    private String widgetTitle = "";

    private Map<String, String> scheduledNotificationExtraProperties = new HashMap<>();

    @Override
    public String toString() {
        // Prints only the publisher name, config id, active features and extra properties. It
        // leaves out the API key, user unified id and widget title, and skips features or
        // properties that are null.
        StringBuilder sb = new StringBuilder();
        sb.append("SdkPlusPublisherInfo{");
        sb.append("publisherName='").append(publisherName).append('\'');
        sb.append(", configId='").append(configId).append('\'');
        if (activeFeatures != null) {
            sb.append(", activeFeatures=").append(Arrays.toString(activeFeatures));
        }
        if (scheduledNotificationExtraProperties != null) {
            sb.append(", scheduledNotificationExtraProperties=").append(scheduledNotificationExtraProperties);
        }
        sb.append('}');
        return sb.toString();
    }

    public PlusFeature[] getActiveFeatures() {
        return activeFeatures;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getConfigId() {
        return configId;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public Map<String, String> getScheduledNotificationExtraProperties() {
        return scheduledNotificationExtraProperties;
    }

    public String getUserUnifiedId() {
        return userUnifiedId;
    }

    public String getWidgetTitle() {
        return widgetTitle;
    }

    /**
     * Varargs: a call with no arguments stores an empty array. Passing an explicit null array
     * stores null, which toString skips.
     */
    public void setActiveFeatures(PlusFeature... activeFeatures) {
        this.activeFeatures = activeFeatures;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    /**
     * Accepts null; toString guards against it, but getScheduledNotificationExtraProperties would
     * then return null.
     */
    public void setScheduledNotificationExtraProperties(Map<String, String> scheduledNotificationExtraProperties) {
        this.scheduledNotificationExtraProperties = scheduledNotificationExtraProperties;
    }

    public void setUserUnifiedId(String userUnifiedId) {
        this.userUnifiedId = userUnifiedId;
    }

    public void setWidgetTitle(String widgetTitle) {
        this.widgetTitle = widgetTitle;
    }
}
