package com.cyratra.android.plus.core;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

/**
 * TBLPushManager implementation
 */
public abstract class AbsPushManager extends TBLPushManager {
    /**
     * Abstract method that init the module
     *
     * @param sdkPlusCore          - SdkPlusCore
     * @param publisherId          - Publisher ID
     * @param initCallback         - InternalFeatureInitCallback reference.
     */
    public abstract void init(final SdkPlusCore sdkPlusCore, final String publisherId, final InternalFeatureInitCallback initCallback);

    /**
     * Internal handler for a new Firebase token.
     */
    public abstract void onNewFirebaseTokenInternal(final String newToken);

    /**
     * Internal behaviour for handling a Taboola push.
     *
     * @param message - incoming message
     */
    public abstract void handleTaboolaPushInternal(final RemoteMessage message);

    /**
     * Opens tha URL saved in the {@code bundle}.
     *
     * @param bundle - Push data bundle.
     * @param context
     */
    public abstract void openClickUrl(final Bundle bundle, final Context context);

    /**
     * Returns the URL to open (from bundle)
     *
     * @param bundle - Push data bundle.
     * @return the URL
     */
    public abstract String getClickUrl(final Bundle bundle);

    /**
     * Method that handles on "Push" clicks (android in our case). instances will call this method.
     *
     * @param bundle - Push data bundle.
     * @param context
     */
    public abstract void handleClick(final Bundle bundle, final Context context);
}
