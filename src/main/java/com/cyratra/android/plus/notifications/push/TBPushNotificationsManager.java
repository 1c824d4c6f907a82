/*
 * Implements the public push manager and the internal interface used by SDK+'s other push classes.
 * init validates the push config, builds local storage, the renderer and the analytics manager,
 * and starts the push SDK with a custom layout. It reports success even when the feature is
 * disabled. Each incoming notification object is reported as received, checked against the feature
 * flag, the kill switch and manual rendering, then rendered natively (asynchronously) or through
 * the config's layout (synchronously). Taps and user tracking go back through the push SDK or open
 * the article's URL.
 */
package com.cyratra.android.plus.notifications.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.beltara.hoood.BeltaraHoood;
import com.beltara.hoood.push.notifications.BeltaraNotificationObject;
import com.beltara.hoood.push.notifications.BeltaraNotificationRenderer;
import com.cyratra.android.plus.common.LocalizationStrings;
import com.cyratra.android.plus.core.AbsPushManager;
import com.cyratra.android.plus.core.InternalFeatureInitCallback;
import com.cyratra.android.plus.core.SdkPlusCore;
import com.cyratra.android.plus.core.TBLPushManager;
import com.cyratra.android.plus.core.kill_switch.SdkPlusExceptionHandler;
import com.cyratra.android.plus.notifications.push.models.BreakingNotificationContent;
import com.cyratra.androidinternal.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK+'s push notifications: breaking news that reaches the app through the push SDK (which
 * renders nothing itself here), shown as the config's layout says, unless the feature is off, the
 * app has no push API key in the config, frequent crashes blocked push, the app renders itself,
 * or the user blocked its notifications. Taps open the article.
 */
public class TBPushNotificationsManager extends AbsPushManager implements IPushNotificationsInternal {
    private static final String TAG = TBPushNotificationsManager.class.getSimpleName();
    private static final String NATIVE_LAYOUT = "native";
    /**
     * All fields stay null until init passes validation, so every other method assumes init
     * succeeded.
     */
    private SdkPlusCore sdkPlusCore;
    private Context appContext;
    private PushNotificationsConfig config;
    private PushNotificationsLocalStorage localStorage;
    private TBPushNotificationRenderer renderer;
    private TBPushNotificationsAnalyticsManager analyticsManager;

    @Override
    public void init(SdkPlusCore sdkPlusCore, String publisherId, InternalFeatureInitCallback initCallback) {
        JsonElement pushConfig = sdkPlusCore.getSdkPlusConfig().getPushNotificationsConfig();
        PushNotificationsConfigValidator validator = new PushNotificationsConfigValidator();
        // A missing or invalid config fails initialisation before any field is assigned.
        if (pushConfig == null || !validator.isConfigValid(pushConfig)) {
            initCallback.onFeatureInitFailed(new IllegalStateException("The push notifications config of " + publisherId + " is invalid"));
            return;
        }
        this.sdkPlusCore = sdkPlusCore;
        appContext = sdkPlusCore.getApplicationContext();
        config = validator.parseConfig(pushConfig, PushNotificationsConfig.class);
        localStorage = new PushNotificationsLocalStorage(appContext);
        renderer = new TBPushNotificationRenderer(appContext, this, new PushNotificationsUtil(appContext, localStorage));
        analyticsManager = new TBPushNotificationsAnalyticsManager(sdkPlusCore);
        // The push SDK starts only when the feature is enabled and an API key resolves for this
        // app.
        if (config.isPushNotificationsFeatureEnabled() && config.getApiKey(appContext) != null) {
            BeltaraHoood.getBuilder().push()
                    .notificationBuilder(new BeltaraHoood.Builder.NotificationBuilder().customLayout())
                    .init(config.getApiKey(appContext));
        }
        // Success is reported even when the push SDK was not started, so the manager is still
        // exposed and later methods fall back on the same feature check.
        initCallback.onFeatureInitSuccessful();
    }

    @Override
    public void onNewFirebaseTokenInternal(String newToken) {
        // The token is saved locally before the push SDK receives it.
        localStorage.setFirebaseToken(newToken);
        BeltaraHoood.getInstance().pushToken(newToken);
    }

    @Override
    public void handleTaboolaPushInternal(RemoteMessage message) {
        BeltaraHoood.getInstance().onMessageReceived(message);
    }

    @Override
    public void handleNotificationObject(BeltaraNotificationObject notification) {
        // Repeats init's feature check for each message, because the manager can exist without the
        // push SDK having been started.
        if (!config.isPushNotificationsFeatureEnabled() || config.getApiKey(appContext) == null) {
            Logger.d(TAG, "handleNotificationObject | push notifications are off for " + appContext.getPackageName());
            return;
        }
        final BreakingNotificationContent content = new BreakingNotificationContent(notification);
        // The received event is sent before the block checks, so blocked or manually rendered
        // messages still count as received.
        analyticsManager.sendPushBreakingReceivedEvent(content);
        // Blocked while the latest frequent-crash block is younger than the configured duration; a
        // failure event records why.
        if (SdkPlusExceptionHandler.isPushBlocked(appContext,
                sdkPlusCore.getSdkPlusConfig().getCoreConfig().getKillSwitch().getFrequentCrashBlockConfig())) {
            analyticsManager.sendPushBreakingFailedEvent(content, "Blocked by frequent crashes");
            return;
        }
        // When the app renders notifications itself, nothing is shown and no failure is reported.
        if (config.isManualRenderingEnabled()) {
            return;
        }
        if (NATIVE_LAYOUT.equals(config.getPushNotificationsLayout().getPreferredNotificationLayout())) {
            // Native rendering loads the picture first and reports through the callback. The
            // layout renderer returns its result directly.
            renderer.renderNativeNotification(content, result -> reportRenderResult(content, result));
        } else {
            reportRenderResult(content, renderer.renderNotification(content, config));
        }
    }

    private void reportRenderResult(BreakingNotificationContent content, TBPushNotificationRenderer.RenderResult result) {
        // Only failures are reported; a successful render sends no further event.
        if (!result.isSuccessful()) {
            analyticsManager.sendPushBreakingFailedEvent(content, result.getErrorMessage());
        }
    }

    @Override
    public TBPushNotificationsAnalyticsManager getAnalyticsManagerInternal() {
        return analyticsManager;
    }

    @Override
    public LocalizationStrings getLocalizationStrings() {
        LocalizationStrings strings = sdkPlusCore.getLocalizationStrings();
        // Falls back to the built-in strings, so this never returns null.
        return strings != null ? strings : new LocalizationStrings();
    }

    @Override
    public void dismissNotification(int notificationId) {
        renderer.dismissNotification(notificationId);
    }

    @Override
    public boolean handleNotificationBlockByUser() {
        // True when the app's notifications or the breaking-news channel are disabled; the result
        // is saved to shared storage on every call.
        boolean blocked = !BeltaraNotificationRenderer.canShowNotifications(appContext, TBPushNotificationRenderer.BREAKING_NEWS_CHANNEL_ID);
        sdkPlusCore.getSharedLocalStorage().setIsNotificationBlockBySystem(blocked);
        return blocked;
    }

    @Override
    public TBLPushManager setNotificationAppIconId(int drawableRes) {
        // Returns this so calls can be chained. PushNotificationsUtil reads the stored value each
        // time a notification is built.
        localStorage.setNotificationAppIconId(drawableRes);
        return this;
    }

    @Override
    public TBLPushManager setNotificationAppNameLabel(String appNameLabel) {
        localStorage.setNotificationAppNameLabel(appNameLabel);
        return this;
    }

    /** The app's data about its user goes to the push SDK's user record. */
    @Override
    public void sendUserTrackingData(Map<String, Object> trackingData) {
        // Copies the map into a HashMap for the push SDK, then sends the updated record right
        // away.
        BeltaraHoood.getInstance().track(new HashMap<>(trackingData));
        BeltaraHoood.getInstance().sendTrack();
    }

    @Override
    public void removeUserTrackingDataKey(String key) {
        // The removal is sent right away, as with added data.
        BeltaraHoood.getInstance().removeTrack(key);
        BeltaraHoood.getInstance().sendTrack();
    }

    @Override
    public void openClickUrl(Bundle bundle, Context context) {
        String url = getClickUrl(bundle);
        // With a null or empty URL, a tap opens nothing.
        if (url != null && !url.isEmpty()) {
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public String getClickUrl(Bundle bundle) {
        // The renderer stores the content in the tap intent under this key; if the key is missing,
        // the URL is null.
        BreakingNotificationContent content = bundle.getParcelable(TBPushNotificationRenderer.NOTIFICATION_INTENT_EXTRA_KEY_PUSH_CONTENT);
        return content == null ? null : content.getUrl();
    }

    @Override
    public void handleClick(Bundle bundle, Context context) {
        // With manual click handling enabled, nothing opens here, and the app reads the URL
        // through getClickUrl itself.
        if (!config.isManualClickHandlingEnabled()) {
            openClickUrl(bundle, context);
        }
    }
}
