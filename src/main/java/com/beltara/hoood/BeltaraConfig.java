package com.beltara.hoood;

import androidx.annotation.Nullable;

import com.beltara.hoood.util.BeltaraLogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The remote config of the app's API key: feature switches that may override the builder's, and
 * the custom permission prompt that custom_prompt.html renders. The Hoood endpoints lie under the
 * host given by the system property "beltara.host_url" (none by default).
 */
class BeltaraConfig {
    private static final String TAG = BeltaraConfig.class.getSimpleName();

    enum Type {
        CONFIG_URL("/config/"), USERS_URL("/users"), ACTIVITY_URL("/activity"), CRASH_URL("/crash");

        private final String path;

        Type(String path) {
            this.path = path;
        }
    }

    /** A feature switch: whether the config overrides the builder's flag, and with what. */
    static class Feature {
        private final boolean mOverride;
        private final boolean mEnabled;

        Feature(@Nullable JSONObject json) {
            // A missing switch never overrides the builder's flag and reads as enabled.
            mOverride = json != null && json.optBoolean("override", false);
            mEnabled = json == null || json.optBoolean("enabled", true);
        }

        boolean shouldOverride() {
            return mOverride;
        }

        boolean isEnabled() {
            return mEnabled;
        }
    }

    private Feature mAnalytics = new Feature(null);
    private Feature mPush = new Feature(null);
    private boolean mHasPrompts;

    /**
     * Takes the config's values; text that is not a config object leaves them as they were. A
     * config that differs from the stored one is stored.
     */
    void parseResponse(String response) {
        try {
            // Nothing is assigned before this parse succeeds, so text that is not an object leaves
            // all three values as they were.
            JSONObject config = new JSONObject(response);
            mAnalytics = new Feature(config.optJSONObject("analytics"));
            mPush = new Feature(config.optJSONObject("push"));
            JSONObject prompts = config.optJSONObject("prompts");
            // An empty "prompts" object counts as no prompts.
            mHasPrompts = prompts != null && prompts.length() > 0;
            // An unchanged config is not written again.
            if (!response.equals(BeltaraPrefManager.getRemoteConfig())) {
                BeltaraPrefManager.setRemoteConfig(response);
            }
        } catch (JSONException exception) {
            BeltaraLogUtils.w(TAG, "parseResponse(): no config in [" + response + "]");
        }
    }

    Feature getAnalytics() {
        return mAnalytics;
    }

    Feature getPush() {
        return mPush;
    }

    boolean hasPrompts() {
        return mHasPrompts;
    }

    /** The endpoint under the configured host, or "" while no host is configured. */
    String getUrl(Type type) {
        String host = System.getProperty("beltara.host_url", "");
        return host.isEmpty() ? "" : host + type.path;
    }
}
