/*
 * Callback that reports either a loaded Bitmap or the Exception that stopped the load.
 */
package com.cyratra.android.plus.notifications.push;

import android.graphics.Bitmap;

public interface OnBitmapLoadedCallback {
    void onBitmapLoadedCallback(Bitmap bitmap);

    void failedToLoadBitmap(Exception e);
}
