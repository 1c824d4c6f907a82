package com.cyratra.androidinternal.monitor;

import org.json.JSONObject;

/**
 * Monitor feature 0: the password that lets the monitor's features apply.
 */
public class TBAuthentication extends TBSdkFeature {
    public final static int KEY = 0;
    private String password;

    public TBAuthentication() {
        super(KEY);
    }

    @Override
    protected void initFromJSON(JSONObject jsonFeature) {
        // Gives an empty string when the feature has no password.
        password = jsonFeature.optString("password");
    }

    public String getPassword() {
        return password;
    }
}
