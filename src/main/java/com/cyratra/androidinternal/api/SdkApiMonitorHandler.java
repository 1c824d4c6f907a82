package com.cyratra.androidinternal.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyratra.androidinternal.monitor.TBSdkFeature;

/**
 * Takes the SDK monitor's answer to the feature-set request and hands its features to TaboolaApi.
 */
class SdkApiMonitorHandler extends Handler {

    SdkApiMonitorHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        // A message without a "featureSet" string is ignored, and the features set before stay.
        // This runs on the looper given at construction.
        String features = msg.getData().getString("featureSet");
        if (features != null) {
            TaboolaApi.getInstance().setSdkFeatures(TBSdkFeature.parseSdkFeatures(features));
        }
    }
}
