/*
 * Sends one GET for the latest version record of a package; the response is passed to the caller's
 * callback. setHttpManager must be called before getLatestSdkVersion.
 */
package com.cyratra.androidinternal.global_components.network.handlers;

import com.cyratra.androidinternal.api.HttpManager;

public class BintrayHandler {
    // Bintray urls
    private static final String BINTRAY_BASE_URL = "https://api.bintray.com/";
    private static final String BINTRAY_LATEST_VERSION_SUFFIX = "packages/sample-org/sample-android-sdk/android-sdk/versions/_latest";
    // Bintray json keys
    public static final String BINTRAY_KEY_LATEST_VERSION = "name";
    private HttpManager mHttpManager;

    public void getLatestSdkVersion(HttpManager.NetworkResponse networkResponse){
        mHttpManager.get(BINTRAY_BASE_URL + BINTRAY_LATEST_VERSION_SUFFIX, networkResponse);
    }

    public void setHttpManager(HttpManager httpManager) {
        this.mHttpManager = httpManager;
    }
}
