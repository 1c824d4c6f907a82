package com.cyratra.androidinternal.api;

import android.net.Uri;

/**
 * Hears of each thumbnail that couldn't be loaded.
 */
public interface TBImageErrorListener {
    /**
     * Gets the uri that failed and the exception that stopped its load.
     */
    void onImageLoadFailed(Uri uri, Exception exception);
}
