package com.cyratra.androidinternal.js;

import android.webkit.WebView;

/**
 * Hears the new heights of a web view's placements.
 */
public interface OnResizeListener {
    void onResize(WebView webView, String placementName, int height);

    /**
     * An orientation change reports one height for the whole web view.
     */
    void onOrientationChange(WebView webView, int height);
}
