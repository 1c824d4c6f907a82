package com.cyratra.androidinternal.global_components.advertisingid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.cyratra.androidinternal.utils.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The device's advertising id and limit-ad-tracking choice, asked of Play services off the main
 * thread (first when it is built) and kept; "" while unknown or where there is no Play services.
 */
public class AdvertisingIdInfo {
    private static final String TAG = AdvertisingIdInfo.class.getSimpleName();
    /**
     * One thread, so updates run one at a time in call order and the last one's values stay.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile because it is written on the executor thread and read from any thread.
     */
    private volatile String mAdvertisingId = "";
    private volatile boolean mLimitedAdTracking;

    public AdvertisingIdInfo(Context context) {
        updateAdvertisingIdAsync(context, null);
    }

    public String getAdvertisingId() {
        return mAdvertisingId;
    }

    public boolean isLimitedAdTrackingEnabled() {
        return mLimitedAdTracking;
    }

    /** Asks for the id again; the callback, when given, hears the answer on the main thread. */
    public void updateAdvertisingIdAsync(Context context, final AdvertisingIdCallback callback) {
        final Context applicationContext = context.getApplicationContext();
        mExecutor.execute(() -> {
            boolean retrieved = false;
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext);
                mLimitedAdTracking = info.isLimitAdTrackingEnabled();
                // A null id is stored as "", so readers never get null and an empty id counts as
                // not found.
                mAdvertisingId = info.getId() == null ? "" : info.getId();
                retrieved = !mAdvertisingId.isEmpty();
            } catch (Exception | LinkageError e) {
                Logger.w(TAG, "updateAdvertisingIdAsync | no advertising id: " + e);
            }
            if (callback != null) {
                final boolean found = retrieved;
                // The callback runs on the main thread whether the id was found or not.
                mMainHandler.post(() -> {
                    if (found) {
                        callback.onIdRetrieved(mAdvertisingId);
                    } else {
                        callback.onIdUnavailable();
                    }
                });
            }
        });
    }

    public interface AdvertisingIdCallback {
        void onIdRetrieved(String adId);

        void onIdUnavailable();
    }
}
