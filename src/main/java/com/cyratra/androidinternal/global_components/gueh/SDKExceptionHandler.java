/*
 * Picks out the uncaught exceptions that have a stack frame in the SDK's package, in the throwable
 * or in any of its causes, and sends each one as a Kibana report through the network manager's
 * Kibana handler. The result comes back to a callback that only logs it, so handle does not report
 * whether the send succeeded.
 */
package com.cyratra.androidinternal.global_components.gueh;

import android.content.Context;

import com.cyratra.androidinternal.api.HttpError;
import com.cyratra.androidinternal.api.HttpManager;
import com.cyratra.androidinternal.api.HttpResponse;
import com.cyratra.androidinternal.global_components.network.NetworkManager;
import com.cyratra.androidinternal.global_components.network.requests.kibana.GlobalExceptionKibanaReport;
import com.cyratra.androidinternal.utils.Logger;

/**
 * Reports the uncaught exceptions that come from the SDK's own code to Kibana.
 */
public class SDKExceptionHandler extends TaboolaExceptionHandler {
    private static final String TAG = SDKExceptionHandler.class.getSimpleName();
    private static final String SDK_PACKAGE = "com.cyratra.androidinternal";
    private final Context mAppContext;
    private final NetworkManager mNetworkManager;

    public SDKExceptionHandler(Context appContext, NetworkManager networkManager) {
        mAppContext = appContext;
        mNetworkManager = networkManager;
    }

    @Override
    public void handle(Thread thread, Throwable throwable) {
        // An exception with no frame in the package, such as the app's own crash, is left to the
        // other handlers and to the app's default handler.
        if (!comesFrom(throwable, SDK_PACKAGE)) {
            return;
        }
        // The report is built here, on the crashing thread, so its timestamp and stack trace
        // belong to this exception.
        mNetworkManager.getKibanaHandler().sendGUEHExceptionToKibana(new GlobalExceptionKibanaReport(mAppContext, throwable),
                new HttpManager.NetworkResponse() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        Logger.d(TAG, "exception reported: " + response);
                    }

                    @Override
                    public void onError(HttpError error) {
                        Logger.e(TAG, "exception not reported: " + error);
                    }
                });
    }
}
