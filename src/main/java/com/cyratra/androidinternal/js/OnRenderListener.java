package com.cyratra.androidinternal.js;

import android.webkit.WebView;

/**
 * Hears whether a placement in a web view rendered.
 */
public interface OnRenderListener {
    /**
     * The height is the one the page reported for the placement.
     */
    void onRenderSuccessful(WebView webView, String placementName, int height);

    void onRenderFailed(WebView webView, String placementName, String errorMessage);
}
