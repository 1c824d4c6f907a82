/*
 * Builds and posts breaking-news notifications in two forms on one high-importance channel.
 * renderNativeNotification first loads an image, adds a breaking badge to it and posts a standard
 * big-picture notification, reporting through a callback. renderNotification instead posts at once
 * and, when the content has an image, uses custom collapsed and expanded RemoteViews whose
 * thumbnails Picasso fills in afterwards. Both paths stop early when the user has blocked
 * notifications or a needed resource is missing, and describe the outcome with RenderResult. The
 * content id is the notification id and the request code of the click and dismiss PendingIntents,
 * whose extras PushNotificationsStateHelper reads back.
 */
package com.cyratra.android.plus.notifications.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.cyratra.android.plus.R;
import com.cyratra.android.plus.common.ConditionCheckUtil;
import com.cyratra.android.plus.common.LocalizationStrings;
import com.cyratra.android.plus.common.SharedNotificationUtil;
import com.cyratra.android.plus.core.NotificationDismissBroadcastReceiver;
import com.cyratra.android.plus.notifications.push.models.BreakingNotificationContent;
import com.cyratra.androidinternal.utils.UrlUtils;

import java.util.ArrayList;

class TBPushNotificationRenderer {
    private static final String TAG = TBPushNotificationRenderer.class.getSimpleName();
    private static final String INTENT_KEY_REQUEST_CODE = "intent_key_request_code";
    /**
     * Request codes put into the dismiss and click intents;
     * PushNotificationsStateHelper.handleRequest switches on these same values, so both sides must
     * change together.
     */
    public static final int PUSH_BREAKING_REQUEST_CODE_DISMISSED = 4100;
    public static final int PUSH_BREAKING_REQUEST_CODE_DEFAULT_NOTIFICATION_CLICK = 5300;
    public static final String NOTIFICATION_TIMESTAMP = "notification_timestamp";
    /**
     * Extra key under which the whole parcelable content travels in both intents.
     */
    static final String NOTIFICATION_INTENT_EXTRA_KEY_PUSH_CONTENT = "com.cyratra.android.plus.notification.NOTIFICATION_INTENT_EXTRA_KEY_PUSH_CONTENT";
    private static final int NOTIFICATION_ID = 3335996;
    /**
     * Serves as both the channel id and its user-visible name when the channel is created.
     */
    static final String BREAKING_NEWS_CHANNEL_ID = "Breaking News";

    //frame collapsed view
    private final int collapsedThumbnailHeight;
    /**
     * Collapsed thumbnail size in pixels, read from dimension resources and written into the image
     * URL so the requested image matches the view.
     */
    private final int collapsedThumbnailWidth;

    //frame expanded view
    private final int expandedThumbnailHeight;
    /**
     * Width is the system display width in pixels, so the expanded image spans the screen; the
     * height comes from a dimension resource.
     */
    private final int expandedThumbnailWidth;

    private final NotificationManager notificationManager;

    /**
     * To prevent getting Target garbage collected, keep strong reference until it's not needed - till the image has been loaded for the notification
     */
    private final ArrayList<Target> targets = new ArrayList<>(1);

    private final Context appContext;
    private final PushNotificationsUtil utils;
    private final IPushNotificationsInternal tbPushNotificationsManager;

    /**
     * notificationManager must be assigned before createNotificationChannelIfNeeded runs, since
     * that method uses it. Thumbnail sizes are read once here into final fields and do not follow
     * later display changes.
     */
    TBPushNotificationRenderer(Context appContext, IPushNotificationsInternal tbPushNotificationsManager, PushNotificationsUtil pushNotificationsUtil) {
        this.appContext = appContext;
        this.tbPushNotificationsManager = tbPushNotificationsManager;
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        createNotificationChannelIfNeeded();
        utils = pushNotificationsUtil;

        final Resources resources = appContext.getResources();
        collapsedThumbnailHeight = (int) resources.getDimension(R.dimen.tbn_collapsed_stream_image_height);
        collapsedThumbnailWidth = (int) resources.getDimension(R.dimen.tbn_collapsed_stream_image_width);

        expandedThumbnailHeight = (int) resources.getDimension(R.dimen.tbn_expanded_img_height);
        expandedThumbnailWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Asynchronous path: the outcome arrives through the callback rather than a return value. A
     * user block or missing resource reports failure at once, and exceptions thrown while starting
     * the build are caught and reported as a failed RenderResult.
     */
    void renderNativeNotification(BreakingNotificationContent pushNotificationContent, NativeNotificationRenderResultCallback nativeNotificationRenderResultCallback) {
        if (tbPushNotificationsManager.handleNotificationBlockByUser()) {
            nativeNotificationRenderResultCallback.notificationRenderResultCallback(new RenderResult(false, "User has blocked notifications for app or channel"));
            return;
        }
        try {
            if (!doAllResourcesExist(appContext, utils.getNotificationAppIconId())) {
                // Throwing sends control to the catch below, so a missing layout or icon becomes a
                // failed result carrying this message.
                throw new IllegalStateException("Not all resource files exist (is the app being updated?)");
            }
            this.buildNativeNotification(pushNotificationContent, new NativeNotificationBuiltCallback() {
                @Override
                public void nativeNotificationWasBuiltSuccessfully(Notification nativeNotification) {
                    // A null notification is reported as a failure instead of being posted.
                    if (nativeNotification == null) {
                        nativeNotificationRenderResultCallback.notificationRenderResultCallback(new RenderResult(false, "Failed to build native notification with error, missing data for creating notification"));
                    } else {

                        // display the notification
                        notificationManager.notify(pushNotificationContent.getId(), nativeNotification);
                        nativeNotificationRenderResultCallback.notificationRenderResultCallback(new RenderResult(true, null));
                    }
                }

                @Override
                public void nativeNotificationBuiltFailed(Exception exception) {
                    Log.e(TAG, "nativeNotificationBuiltFailed: failed");
                    nativeNotificationRenderResultCallback.notificationRenderResultCallback(new RenderResult(false, exception.getLocalizedMessage()));
                }
            });
        } catch (Exception e) {
            nativeNotificationRenderResultCallback.notificationRenderResultCallback(new RenderResult(false, "Failed to build Notification with error: " + e.getLocalizedMessage()));
        }
    }

    /**
     * Synchronous path: returns once the notification is posted, before any thumbnail has loaded,
     * and turns any exception from building or posting into a failed RenderResult.
     */
    RenderResult renderNotification(BreakingNotificationContent pushNotificationContent, PushNotificationsConfig pushNotificationsConfig) {
        if (tbPushNotificationsManager.handleNotificationBlockByUser()) {
            return new RenderResult(false, "User has blocked notifications for app or channel");
        }
        try {
            if (!doAllResourcesExist(appContext, utils.getNotificationAppIconId())) {
                throw new IllegalStateException("Not all resource files exist (is the app being updated?)");
            }
            final Notification notification = buildNotification(pushNotificationContent, pushNotificationsConfig);

            if (notification == null) {
                return new RenderResult(false, "Failed to build Notification with error: missing data for creating notification");
            }

            //display the notification
            notificationManager.notify(pushNotificationContent.getId(), notification);

            return new RenderResult(true, null);
        } catch (Exception e) {
            return new RenderResult(false, "Failed to build Notification with error: " + e.getLocalizedMessage());
        }
    }

    /**
     * The image URL is rewritten to the native expanded height and the full screen width before
     * loading, and the targets list is handed to the loader. Both the success and the failure of
     * the load are forwarded to the built-callback.
     */
    private void buildNativeNotification(final BreakingNotificationContent pushNotificationContent, final NativeNotificationBuiltCallback nativeNotificationBuiltCallback) {
        final int nativeDialogImageHeight = (int) appContext.getResources().getDimension(R.dimen.tbn_native_expanded_img_height);
        final int nativeDialogImageWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        final String imageUrl = UrlUtils.replaceImageSizeInUrl(pushNotificationContent.getImage(), nativeDialogImageHeight, nativeDialogImageWidth);
        SharedNotificationUtil.loadNativeNotificationBitmap(imageUrl, new OnBitmapLoadedCallback() {
            @Override
            public void onBitmapLoadedCallback(Bitmap bitmap) {
                final Notification notification = buildNativeNotification(pushNotificationContent, bitmap);
                if (notification != null) {
                    nativeNotificationBuiltCallback.nativeNotificationWasBuiltSuccessfully(notification);
                } else {
                    nativeNotificationBuiltCallback.nativeNotificationBuiltFailed(new IllegalStateException("Failed to build Notification"));
                }
            }

            @Override
            public void failedToLoadBitmap(Exception exception) {
                nativeNotificationBuiltCallback.nativeNotificationBuiltFailed(exception);
            }
        }, targets);
    }

    /**
     * Returns null without a bitmap, which the loader callback turns into a build failure. The
     * plain bitmap is the collapsed large icon, while the expanded big picture is the badged copy
     * from buildBreakingBitmap; bigLargeIcon(null) hides the large icon when expanded.
     * setSound(null) and a one-element vibration pattern of 0 ms ask for no sound and no
     * vibration.
     */
    private Notification buildNativeNotification(BreakingNotificationContent pushNotificationContent, Bitmap notificationBitmap) {
        if (notificationBitmap == null) return null;

        final PendingIntent pendingIntentForDismiss = getPendingIntentForDismiss(appContext, pushNotificationContent);
        final PendingIntent pendingIntentForClick = getPendingIntentForClick(appContext, pushNotificationContent);
        final LocalizationStrings localizationStrings = tbPushNotificationsManager.getLocalizationStrings();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, BREAKING_NEWS_CHANNEL_ID)
                .setSmallIcon(utils.getNotificationAppIconId())
                .setAutoCancel(false)
                .setSound(null)
                .setContentIntent(pendingIntentForClick)
                .setContentTitle(pushNotificationContent.getTitle())
                .setContentText(pushNotificationContent.getDescription())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setVibrate(new long[]{0})
                .setLargeIcon(notificationBitmap)
                .setDeleteIntent(pendingIntentForDismiss)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSubText(localizationStrings.getBreaking())
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(buildBreakingBitmap(notificationBitmap)).bigLargeIcon((Bitmap) null));
        return builder.build();
    }

    /**
     * Without an image the result is a plain text notification; with one, custom collapsed and
     * expanded views replace the standard layout.
     */
    private Notification buildNotification(final BreakingNotificationContent pushNotificationContent, PushNotificationsConfig pushNotificationsConfig) {
        String appNameLabel = utils.getNotificationAppNameLabel(pushNotificationsConfig.getPushNotificationsLayout());

        //Separate pending intents per item (request code is the item id)
        PendingIntent pendingIntentForDismiss = getPendingIntentForDismiss(appContext, pushNotificationContent);
        PendingIntent pendingIntentForClick = getPendingIntentForClick(appContext, pushNotificationContent);

        //Base notification builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, BREAKING_NEWS_CHANNEL_ID)
                .setSmallIcon(utils.getNotificationAppIconId())
                .setAutoCancel(false)
                .setContentTitle(pushNotificationContent.getTitle())
                .setContentText(pushNotificationContent.getDescription())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setDeleteIntent(pendingIntentForDismiss)
                .setContentIntent(pendingIntentForClick)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        if (pushNotificationContent.getImage() != null && !pushNotificationContent.getImage().isEmpty()) {
            final PushNotificationsConfig.LayoutSpecificConfigs layoutSpecificConfigs = pushNotificationsConfig.getPushNotificationsLayout().getSpecificConfigs();
            // Each size gets its own breaking label, looked up by the string id the layout config
            // gives for that view.
            RemoteViews collapsedRemoteView = buildCollapsedView(pushNotificationContent, appNameLabel, tbPushNotificationsManager.getLocalizationStrings(), layoutSpecificConfigs.getCollapsedBreaking().getBreakingLabelStringId());
            RemoteViews expandedRemoteView = buildExpandedView(pushNotificationContent, appNameLabel, tbPushNotificationsManager.getLocalizationStrings(), layoutSpecificConfigs.getExpandedBreaking().getBreakingLabelStringId());
            builder = builder.setCustomContentView(collapsedRemoteView).setCustomBigContentView(expandedRemoteView);
            // Built before the thumbnails load so Picasso can re-post this same Notification under
            // the content id as each image arrives.
            Notification notification = builder.build();
            loadNotificationThumbnails(notification, pushNotificationContent.getId(), expandedRemoteView, collapsedRemoteView, pushNotificationContent.getImage());
            return notification;
        }
        return builder.build();
    }

    /**
     * Fills the collapsed layout; it differs from buildExpandedView only in the layout resource,
     * so both layouts must contain the same view ids.
     */
    private RemoteViews buildCollapsedView(BreakingNotificationContent pushNotificationContent, String appNameLabel, LocalizationStrings localizationStrings, String breakingLabelStringId) {
        RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.layout_breaking_news_collapsed);

        remoteViews.setTextViewText(R.id.title, pushNotificationContent.getTitle());
        remoteViews.setTextViewText(R.id.application_name, appNameLabel);
        remoteViews.setTextViewText(R.id.description, pushNotificationContent.getDescription());
        remoteViews.setImageViewResource(R.id.application_icon, utils.getNotificationAppIconId());
        remoteViews.setTextViewText(R.id.brand, pushNotificationContent.getBrand());

        remoteViews.setTextViewText(R.id.content_text, breakingLabel(localizationStrings, breakingLabelStringId));
        return remoteViews;
    }

    private RemoteViews buildExpandedView(BreakingNotificationContent pushNotificationContent, String appNameLabel, LocalizationStrings localizationStrings, String breakingLabelStringId) {
        RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.layout_breaking_news_expanded);

        remoteViews.setTextViewText(R.id.title, pushNotificationContent.getTitle());
        remoteViews.setTextViewText(R.id.application_name, appNameLabel);
        remoteViews.setTextViewText(R.id.description, pushNotificationContent.getDescription());
        remoteViews.setImageViewResource(R.id.application_icon, utils.getNotificationAppIconId());
        remoteViews.setTextViewText(R.id.brand, pushNotificationContent.getBrand());

        remoteViews.setTextViewText(R.id.content_text, breakingLabel(localizationStrings, breakingLabelStringId));
        return remoteViews;
    }

    /** The config's breaking label in the localization strings, or the default "Breaking". */
    private static String breakingLabel(LocalizationStrings localizationStrings, String breakingLabelStringId) {
        // An id absent from the map, or mapped to null, falls back to the default breaking text;
        // for example, an empty map yields the default.
        String breakingLabelText = localizationStrings.getLocalizationStringsMap().get(breakingLabelStringId);
        return breakingLabelText != null ? breakingLabelText : localizationStrings.getDefaultPushNotificationBreakingText();
    }

    /**
     * Collapsed and expanded images are requested at different sizes from the same source URL. A
     * failed load shows the placeholder drawable in content_img, while an empty rewritten URL
     * skips that view with a warning and leaves it without an image.
     */
    private void loadNotificationThumbnails(final Notification notification, final int notificationId, RemoteViews expandedRemoteViews, RemoteViews collapsedRemoteViews, String imageUrl) {
        final String colImageURL = UrlUtils.replaceImageSizeInUrl(imageUrl, collapsedThumbnailHeight, collapsedThumbnailWidth);
        final String expImageURL = UrlUtils.replaceImageSizeInUrl(imageUrl, expandedThumbnailHeight, expandedThumbnailWidth);

        if (colImageURL != null && !colImageURL.isEmpty()) {
            Picasso.get().load(colImageURL).error(R.drawable.push_img_placeholder).into(collapsedRemoteViews, R.id.content_img, notificationId, notification);
        } else {
            Log.w(TAG, "Collapsed thumbnail URL is empty or null");
        }

        if (expImageURL != null && !expImageURL.isEmpty()) {
            Picasso.get().load(expImageURL).error(R.drawable.push_img_placeholder).into(expandedRemoteViews, R.id.content_img, notificationId, notification);
        } else {
            Log.w(TAG, "Expanded thumbnail URL is empty or null");
        }
    }

    /**
     * Runs only where ConditionCheckUtil reports channel support. Creating a channel whose id
     * already exists does not reset the importance or other settings the user has changed.
     */
    private void createNotificationChannelIfNeeded() {
        if (ConditionCheckUtil.areNotificationChannelsSupported()) {
            NotificationChannel notificationChannel = new NotificationChannel(BREAKING_NEWS_CHANNEL_ID, BREAKING_NEWS_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Explicit broadcast to NotificationDismissBroadcastReceiver. Using the content id as the
     * request code keeps one PendingIntent per notification, and FLAG_UPDATE_CURRENT replaces its
     * extras if the same id is posted again.
     */
    private PendingIntent getPendingIntentForDismiss(Context context, BreakingNotificationContent pushNotificationContent) {
        final Intent intentDismiss = new Intent(context, NotificationDismissBroadcastReceiver.class);
        intentDismiss.setAction("com.cyratra.android.plus.notification.NOTIFICATION_DISMISS_EVENT");
        intentDismiss.putExtra(INTENT_KEY_REQUEST_CODE, PUSH_BREAKING_REQUEST_CODE_DISMISSED);
        setNotificationIntentData(intentDismiss, pushNotificationContent);
        return PendingIntent.getBroadcast(context, pushNotificationContent.getId(), intentDismiss, getNotificationIntentFlags());
    }

    /**
     * Implicit activity intent limited to this app's package. NEW_TASK is needed because it starts
     * from outside an activity, and CLEAR_TOP clears activities above an existing instance of the
     * target.
     */
    private PendingIntent getPendingIntentForClick(Context context, BreakingNotificationContent pushNotificationContent) {
        final Intent intentClick = new Intent("com.cyratra.android.plus.notification.NOTIFICATION_CLICK_EVENT");
        intentClick.setPackage(context.getPackageName());
        intentClick.addCategory(Intent.CATEGORY_DEFAULT);
        intentClick.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intentClick.putExtra(INTENT_KEY_REQUEST_CODE, PUSH_BREAKING_REQUEST_CODE_DEFAULT_NOTIFICATION_CLICK);
        setNotificationIntentData(intentClick, pushNotificationContent);
        return PendingIntent.getActivity(context, pushNotificationContent.getId(), intentClick, getNotificationIntentFlags());
    }

    private void setNotificationIntentData(Intent intent, BreakingNotificationContent pushNotificationContent) {
        intent.putExtra("notification_type", "breaking");
        intent.putExtra(NOTIFICATION_INTENT_EXTRA_KEY_PUSH_CONTENT, pushNotificationContent);
        // The timestamp is taken when the intent is built, that is when the notification is
        // rendered, not when it is tapped.
        intent.putExtra(NOTIFICATION_TIMESTAMP, System.currentTimeMillis());
    }

    /**
     * Cancels by the same id passed to notify, which is the content id.
     */
    void dismissNotification(int notificationId) {
        notificationManager.cancel(notificationId);
    }

    /**
     * Opens each layout and closes its parser straight away, then loads the app icon; the first
     * Resources.NotFoundException yields false. Other exceptions propagate to the callers' catch
     * blocks.
     */
    private boolean doAllResourcesExist(Context context, int appIconId) {
        int[] layouts = {R.layout.layout_breaking_news_collapsed, R.layout.layout_breaking_news_expanded};
        try {
            for (int layoutId : layouts) {
                context.getResources().getLayout(layoutId).close();
            }
            context.getResources().getDrawable(appIconId, null);
        } catch (Resources.NotFoundException e) {
            Log.d(TAG, "doAllResourcesExist: " + e.getMessage());
            return false;
        }

        return true;
    }

    public Bitmap buildBreakingBitmap(final Bitmap notificationBitmap) {
        final String language = tbPushNotificationsManager.getLocalizationStrings().getLanguage();
        // The Spanish badge is chosen only when the language equals
        // SharedNotificationUtil.SPANISH_LANGUAGE exactly; any other language, or null, gets the
        // default badge.
        final Drawable breakingDrawable = appContext.getResources().getDrawable(SharedNotificationUtil.SPANISH_LANGUAGE.equals(language) ? R.drawable.ic_breaking_spanish : R.drawable.ic_breaking);
        return SharedNotificationUtil.buildNativeNotificationBitmap(notificationBitmap, breakingDrawable);
    }

    private int getNotificationIntentFlags() {
        // FLAG_IMMUTABLE is added from API 23 (M), the first level that has it; below that only
        // FLAG_UPDATE_CURRENT is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            return PendingIntent.FLAG_UPDATE_CURRENT;
        }
    }

    /**
     * Outcome of one render attempt: a success flag and, on failure, a message.
     */
    static final class RenderResult {
        private final boolean isSuccessful;
        private final String errorMessage;

        RenderResult(boolean isSuccessful, String errorMessage) {
            this.isSuccessful = isSuccessful;
            this.errorMessage = errorMessage;
        }

        /**
         * The one-argument form sets the message to an empty string, whereas the two-argument
         * calls in this class pass null on success.
         */
        public RenderResult(boolean isSuccessful) {
            this.isSuccessful = isSuccessful;
            this.errorMessage = "";
        }

        String getErrorMessage() {
            return errorMessage;
        }

        boolean isSuccessful() {
            return isSuccessful;
        }
    }

}
