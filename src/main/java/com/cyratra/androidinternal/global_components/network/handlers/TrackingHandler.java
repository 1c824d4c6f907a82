/*
 * Reports a pre-click as a GET request whose details travel in headers, with the publisher id
 * placed in the URL path. The expected browser label comes from the default browser and from
 * whether custom tabs are supported.
 */
package com.cyratra.androidinternal.global_components.network.handlers;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cyratra.androidinternal.api.HttpManager;
import com.cyratra.androidinternal.utils.Logger;
import com.cyratra.androidinternal.utils.OnClickHelper;
import com.cyratra.androidinternal.utils.SdkDetailsHelper;

import java.util.HashMap;

public class TrackingHandler {
    private static final String TAG = TrackingHandler.class.getSimpleName();
    // under the setting "cyratra.tracking_url", by default the public host
    private static final String PRE_CLICK_BASE_URL = System.getProperty("cyratra.tracking_url", "https://tracking.example") + "/mobile/%s/click/pre-click";
    private HttpManager mHttpManager;

    public void reportPreClick(Context applicationContext, String publisherId, String clickUrl, String sdkType) {
        // The context is needed for the browser lookups below; with a null context the method only
        // logs, and nothing is sent.
        if (applicationContext == null) {
            Logger.e(TAG, "reportPreClick | Cannot report, context is null.");
            return;
        }
        String defaultBrowser = SdkDetailsHelper.getDefaultBrowser(applicationContext);
        // An empty or null default browser gives "undefined"; a browser named X stays "X".
        String expectedPostClickBrowser = TextUtils.isEmpty(defaultBrowser) ? "undefined" : defaultBrowser;

        // The suffix is added only when a default browser was found, so "undefined" never gets it;
        // X becomes "X (Custom tab)".
        if (!TextUtils.isEmpty(defaultBrowser) && OnClickHelper.areChromeCustomTabsSupported(applicationContext)){
            expectedPostClickBrowser = expectedPostClickBrowser + " (Custom tab)";
        }

        //set the additional headers
        HashMap<String, String> headersMap = new HashMap<>();
        headersMap.put("cache-control", "no-cache");
        headersMap.put("x-tracking-click-url", clickUrl);
        headersMap.put("x-tracking-expected-post-click-browser", expectedPostClickBrowser);
        headersMap.put("x-tracking-os", "Android");
        headersMap.put("x-tracking-os-version", Build.VERSION.RELEASE);
        headersMap.put("x-tracking-sdk-type", sdkType);
        headersMap.put("x-tracking-sdk-version", SdkDetailsHelper.SDK_VERSION);


        // publisherId fills the %s path segment; if it is null, String.format writes "null". The
        // remaining arguments are null.
        mHttpManager.get(String.format(PRE_CLICK_BASE_URL, publisherId),
                headersMap, null, null, null);
    }

    public void setHttpManager(HttpManager httpManager) {
        this.mHttpManager = httpManager;
    }
}
