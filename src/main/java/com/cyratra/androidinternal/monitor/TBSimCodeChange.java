/*
 * Feature stored under key 5 that holds a SIM code and a password read from its JSON object.
 */
package com.cyratra.androidinternal.monitor;

import org.json.JSONObject;

public class TBSimCodeChange extends TBSdkFeature {
    public final static int KEY = 5;
    private static final String PASSWORD = "password";
    private static final String SIM_CODE = "simCode";
    private String simCode;
    private  String password;

    public TBSimCodeChange() {
        super(KEY);
    }

    @Override
    protected void initFromJSON(JSONObject jsonFeature) {
        // optString gives an empty string for a missing field, so absent fields are stored as
        // empty strings.
        simCode = jsonFeature.optString(SIM_CODE);
        password = jsonFeature.optString(PASSWORD);

    }

    public String getPassword() {
        return password;
    }

    public String getSimCode() {
        return simCode;
    }
}
