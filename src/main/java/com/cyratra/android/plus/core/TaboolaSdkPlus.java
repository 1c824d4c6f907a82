/*
 * Builds an SdkPlusCore, stores it statically and starts it. When the core succeeds and the
 * publisher lists PUSH_NOTIFICATIONS, it starts a TBPushNotificationsManager, and only a
 * successful start exposes that manager through getCoreProvider. The caller's callback hears about
 * core success or failure, whatever the push feature's outcome.
 */
package com.cyratra.android.plus.core;

import android.content.Context;

import com.cyratra.android.monitor.MonitorHelper;
import com.cyratra.android.plus.common.network.SdkPlusNetworkManager;
import com.cyratra.android.plus.notifications.push.TBPushNotificationsManager;
import com.cyratra.androidinternal.SdkCore;
import com.cyratra.androidinternal.utils.Logger;

import java.util.Arrays;

/**
 * SDK+'s entry: it starts the core for the publisher (from its cached or fetched config), then the
 * features the publisher asks for, and holds what they need.
 */
public class TaboolaSdkPlus {
    private static final String TAG = TaboolaSdkPlus.class.getSimpleName();
    /**
     * Stays null until the push feature reports success, so callers of getCoreProvider must handle
     * null.
     */
    private static ICoreProvider sCoreProvider;
    private static SdkPlusCore sSdkPlusCore;

    /** The callback hears whether the core started; the features start before it hears so. */
    public static void init(Context context, final SdkPlusPublisherInfo publisherInfo, final CoreInitCallback callback) {
        // The long-lived core keeps only the application context, not the caller's activity.
        Context applicationContext = context.getApplicationContext();
        SdkCore sdkCore = new SdkCore();
        SdkPlusCore sdkPlusCore = new SdkPlusCore(applicationContext, sdkCore, new CoreController(),
                new SdkPlusNetworkManager(sdkCore.getSdkNetworkManager()), new MonitorHelper(applicationContext));
        // The core is stored before init starts, so it is held even if init later fails.
        setSdkPlusCore(sdkPlusCore);
        sdkPlusCore.init(publisherInfo, new CoreInitCallback() {
            @Override
            public void onCoreInitSuccessful(SdkPlusCore core) {
                PlusFeature[] features = publisherInfo.getActiveFeatures();
                // With null or empty active features, the core still reports success and no
                // feature starts.
                if (features != null && Arrays.asList(features).contains(PlusFeature.PUSH_NOTIFICATIONS)) {
                    final AbsPushManager pushManager = new TBPushNotificationsManager();
                    pushManager.init(core, publisherInfo.getPublisherName(), new InternalFeatureInitCallback() {
                        @Override
                        public void onFeatureInitSuccessful() {
                            // The provider lambda returns the started manager, so getCoreProvider
                            // works only after push initialisation succeeds.
                            setCoreProvider(() -> pushManager);
                        }

                        @Override
                        public void onFeatureInitFailed(Throwable throwable) {
                            // A push failure is only logged, and the caller is still told the core
                            // started successfully.
                            Logger.e(TAG, "push notifications didn't start: " + throwable.getMessage());
                        }
                    });
                }
                callback.onCoreInitSuccessful(core);
            }

            @Override
            public void onCoreInitFailed(Throwable throwable) {
                // On core failure no feature is started, and the throwable reaches the caller
                // unchanged.
                callback.onCoreInitFailed(throwable);
            }
        });
    }

    static void setCoreProvider(ICoreProvider coreProvider) {
        sCoreProvider = coreProvider;
    }

    static void setSdkPlusCore(SdkPlusCore sdkPlusCore) {
        sSdkPlusCore = sdkPlusCore;
    }

    public static ICoreProvider getCoreProvider() {
        return sCoreProvider;
    }
}
