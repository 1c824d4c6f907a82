package com.beltara.hoood;

import android.content.Context;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.beltara.hoood.analytics.BeltaraAnalyticsAppState;
import com.beltara.hoood.images.BeltaraLruImageLoader;
import com.beltara.hoood.push.BeltaraNotificationUtils;
import com.beltara.hoood.push.BeltaraPermissionActivity;
import com.beltara.hoood.push.notifications.BeltaraNotificationObject;
import com.beltara.hoood.push.notifications.BeltaraNotificationRenderer;
import com.beltara.hoood.push.notifications.BeltaraScheduledNotifications;
import com.beltara.hoood.transport.BeltaraResponseCallback;
import com.beltara.hoood.util.BeltaraExceptionHandler;
import com.beltara.hoood.util.BeltaraLogUtils;
import com.beltara.hoood.util.BeltaraUtils;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class BeltaraHoood {
    private static final String TAG = "BeltaraHoood";
    private static BeltaraHoood INSTANCE;
    private boolean isInitFinished = false;
    private boolean isUserSent = true;
    @Nullable
    private Context mContext;
    private BeltaraLruImageLoader mLruImageLoader;
    @Nullable
    private BeltaraAnalyticsAppState mAnalyticsAppState;
    private BeltaraConfig mConfig;

    private String mToken;
    private long sessionCurrentId;
    private int sessionEventCounter;
    private BeltaraResponseCallback iPushResponseCallback;
    private ExecutorService mExecutorService;

    private final ArrayList<String> mSaveSessionEvents = new ArrayList<>();
    private final ArrayList<String> mSaveSessionEventsBeforeInit = new ArrayList<>();
    private final ConcurrentHashMap<String, String> mUtmMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Object> mTrackMap = new ConcurrentHashMap<>();


    private static Builder mBuilder;

    protected static void setContextProvider(@Nullable Context context) {
        if (context == null) return;
        // This check and the assignment are separate steps, so two threads that both see null can
        // each create an instance, and the last one assigned wins.
        if (INSTANCE == null) {
            synchronized (BeltaraHoood.class) {
                BeltaraLogUtils.i(TAG, "init new");
                INSTANCE = new BeltaraHoood(context);
            }
        } else {
            BeltaraLogUtils.i(TAG, "init exist");
        }
    }

    /**
     * The preferences are set up first because the other helpers created here may read them.
     */
    private BeltaraHoood(@NonNull Context context) {
        mContext = context;
        BeltaraPrefManager.setSharedPreferences(mContext);
        mLruImageLoader = new BeltaraLruImageLoader(mContext);
        mExecutorService = Executors.newSingleThreadExecutor();
        mAnalyticsAppState = new BeltaraAnalyticsAppState(mContext);
        mAnalyticsAppState.registerLifecycle();
    }

    public static Builder getBuilder() {
        // The Builder is created lazily, and its constructor reads getInstance(), so one built
        // before setContextProvider() keeps a null instance and init() does nothing.
        if (mBuilder == null) {
            mBuilder = new Builder();
        }
        return mBuilder;
    }

    public static class Builder {
        private boolean mAnalytics = true;
        private boolean mPush = false;
        private boolean mScheduledNotification = false;
        private boolean mAdex = false;
        private long mScheduledTime = 0L;
        private String mTrackId;
        private NotificationBuilder mNotificationBuilder;
        private final BeltaraHoood mBeltaraHoood;

        private Builder() {
            mBeltaraHoood = BeltaraHoood.getInstance();
        }

        public static class NotificationBuilder {
            private boolean mCustomLayout = false;
            private boolean mCustomTrack = false;
            private boolean mCustomActionButtons = false;

            public NotificationBuilder() {
            }

            /**
             * Enables the custom tracker; also enables the custom layout
             * <b>Must be called before {@link BeltaraHoood.Builder#init()}</b>.
             *
             * @return this {@link NotificationBuilder} instance
             */
            public NotificationBuilder customTrack() {
                // A custom tracker needs the custom layout, so enabling it turns that on as well.
                mCustomTrack = true;
                return customLayout();
            }

            /**
             * Register notification action buttons
             * <b>Must be called before {@link BeltaraHoood.Builder#init()}</b>.
             *
             * @return this {@link NotificationBuilder} instance
             */
            public NotificationBuilder customActionButtons() {
                mCustomActionButtons = true;
                return this;
            }

            public NotificationBuilder customLayout() {
                mCustomLayout = true;
                return this;
            }

            public boolean isCustomActionButtons() {
                return mCustomActionButtons;
            }

            public boolean isCustomLayout() {
                return mCustomLayout;
            }

            public boolean isCustomTrack() {
                return mCustomTrack;
            }
        }

        /**
         * Enables or disables analytics
         *
         * @param allow boolean
         * @return instance of {@link Builder}
         */
        public Builder analytics(boolean allow) {
            mAnalytics = allow;
            return this;
        }

        /**
         * <p>
         * Use this method to set currently predefined notification layout.
         * </p><p>
         * <b>Must be called before {@link BeltaraHoood.Builder#init()}</b>.
         *
         * @param notificationBuilder {@link NotificationBuilder} class instance.
         * @return instance of {@link Builder}
         */
        public Builder notificationBuilder(NotificationBuilder notificationBuilder) {
            mNotificationBuilder = notificationBuilder;
            return this;
        }

        /**
         * Enables push notifications
         *
         * @return instance of {@link Builder}
         */
        public Builder push() {
            mPush = true;
            return this;
        }


        /**
         * Enables the scheduled local notification
         *
         * @param timeMillis milliseconds after the local notification will be fired
         * @return instance of {@link Builder}
         */
        public Builder scheduledNotification(long timeMillis) {
            mScheduledTime = timeMillis;
            mScheduledNotification = true;
            return this;
        }

        /**
         * Enables the scheduled local notification with custom texts
         * <b>Must be called before {@link #init(String)}</b>
         *
         * @param timeMillis milliseconds after the local notification will be fired
         * @param titleText the text will appear as the title of local notification
         * @param bodyText the text will appear as the body content of local notification
         * @return instance of {@link Builder}
         */
        public Builder scheduledNotification(long timeMillis, String titleText, String bodyText) {
            // The custom texts are saved straight away, even if init() is never called.
            BeltaraPrefManager.setCustomNotificationTexts(titleText, bodyText);
            mScheduledTime = timeMillis;
            mScheduledNotification = true;
            return this;
        }

        /**
         * Sets the callback which receives Push responses
         *
         * @param iPushResponseCallback the result is returned to the callback
         * @return instance of {@link Builder}
         */
        public Builder setPushResponse(final BeltaraResponseCallback iPushResponseCallback) {
            try {

                // Stored on the instance so that a later sendUser() can report the postUser()
                // result to this callback.
                if (mBeltaraHoood != null) mBeltaraHoood.setPushCallback(iPushResponseCallback);

                BeltaraLogUtils.d(TAG, "setPushResponse() Is push initialized: "
                                + BeltaraPrefManager.isPushInitialized());

                // check if google/firebase libraries are present
                if (!BeltaraUtils.isFirebasePresent()) {
                    if (iPushResponseCallback != null) {
                        iPushResponseCallback.onFailure(new Exception("Firebase is not present!"));
                    }
                    return this;
                }

                if (mBeltaraHoood != null) {
                    final Context context = mBeltaraHoood.getContext();

                    // A null context skips the notification check and goes straight on to the
                    // Firebase token lookup.
                    if (context != null && !BeltaraNotificationRenderer.canShowNotifications(context)) {
                        if (iPushResponseCallback != null) {
                            iPushResponseCallback.onFailure(new Exception("Can't show notifications!"));
                        }
                        return this;
                    }
                }

                // Check class presence
                if (BeltaraUtils.firebaseMessagingTokenExists()) {
                    // Firebase is present use normally
                    FirebaseMessaging.getInstance().getToken()
                            .addOnCompleteListener(task -> {
                                if (!task.isSuccessful()) {
                                    BeltaraLogUtils.w(TAG, "setPushResponse firebase failed: "
                                                    + task.getException());
                                    if (iPushResponseCallback != null)
                                        iPushResponseCallback.onFailure(task.getException());
                                    return;
                                }
                                // A success response is only reported when the Firebase token
                                // matches the stored one and push is already initialised;
                                // otherwise the callback hears nothing here and the result arrives
                                // later through sendUser().
                                if (BeltaraPrefManager.isPushInitialized() &&
                                        BeltaraPrefManager.getToken().equals(task.getResult())) {
                                    if (iPushResponseCallback != null)
                                        iPushResponseCallback.onResponse(201, "Success");
                                }
                            });
                } else {
                    BeltaraLogUtils.w(TAG, "setPushResponse(), Firebase version mismatch!");
                    if (iPushResponseCallback != null)
                        iPushResponseCallback.onFailure(new Exception("Firebase version mismatch, no getToken method!"));
                }
            } catch (Exception exception) {
                BeltaraLogUtils.w(TAG, "setPushResponse() catch error: " + exception.getLocalizedMessage());
                if (iPushResponseCallback != null)
                    iPushResponseCallback.onFailure(exception);
            }

            return this;
        }

        /**
         * Initialize Beltara Hoood Sdk
         * <p>
         * The Track Id can be added between the application tags in the AndroidManifest.xml file:
         * <p>
         * <meta-data android:name="com.beltara.TrackId" android:value="[TRACK ID]"/>
         */
        public void init() {
            init(null);
        }

        /**
         * Initialize Beltara Hoood Sdk with the given API key
         *
         * @param apiKey id of the application on Beltara
         */
        public void init(@Nullable final String apiKey) {
            if (mBeltaraHoood != null) {
                // A new BeltaraConfig replaces any earlier one on each init call, so the remote
                // config is parsed from scratch every time.
                mBeltaraHoood.mConfig = new BeltaraConfig();
                mBeltaraHoood.init(apiKey);
            }
        }

        private void push(boolean allow) {
            mPush = allow;
        }

        public Builder adex() {
            mAdex = true;
            // An empty track id makes initAdex() fall back to the manifest value.
            mTrackId = "";
            return this;
        }

        public Builder adex(String trackId) {
            mAdex = true;
            mTrackId = trackId;
            return this;
        }

        public NotificationBuilder getNotificationBuilder() {
            return mNotificationBuilder;
        }

        public boolean isAnalyticEnabled() {
            return mAnalytics;
        }

        public boolean isPushDisabled() {
            return !mPush;
        }
    }

    private void init(@Nullable final String apiKey) {
        try {
            if (mContext == null) return;

            // Hands the instance to the lifecycle tracker before any session state is set up.
            if (mAnalyticsAppState != null) mAnalyticsAppState.setBeltaraInstance(INSTANCE);

            setSessionEvents();

            BeltaraExceptionHandler.init();
            final String key = BeltaraUtils.initApiKey(mContext, apiKey);
            BeltaraLogUtils.d(TAG, "a key: " + key);

            // Both paths end in initSdk(), so init always completes whether the config comes from
            // the server, the cache, or nothing.
            if (BeltaraPrefManager.shouldFetchNewData()) {
                //Download new configuration from Hood
                BeltaraRequest.getInstance().loadRemoteConfig(key, new BeltaraResponseCallback() {
                    @Override
                    public void onFailure(Exception exception) {
                        BeltaraLogUtils.w(TAG, "loadRemoteConfig() called, onFailure: " + exception.getLocalizedMessage());
                        // A failed fetch still finishes init; the config keeps whatever values a
                        // fresh BeltaraConfig holds.
                        initSdk();
                    }

                    @Override
                    public void onResponse(int responseCode, String responseMessage) {
                        BeltaraLogUtils.w(TAG, "loadRemoteConfig() called, onResponse: " + responseCode);
                        BeltaraLogUtils.w(TAG, "loadRemoteConfig() called, onResponse: " + responseMessage);

                        // A non-200 answer falls back to the cached remote config. The fetch time
                        // is stored so that shouldFetchNewData() can decide when the next fetch is
                        // due.
                        if (responseCode == 200) {
                            if (mConfig != null) mConfig.parseResponse(responseMessage);
                        } else {
                            if (mConfig != null)
                                mConfig.parseResponse(BeltaraPrefManager.getRemoteConfig());
                        }
                        BeltaraPrefManager.setRemoteConfigFetchTime();
                        initSdk();
                    }
                });
            } else {
                //Use last response
                if (mConfig != null)
                    mConfig.parseResponse(BeltaraPrefManager.getRemoteConfig());
                initSdk();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void initSdk() {
        try {
            // Set first so that sessionEvent() calls made during the steps below are posted
            // directly rather than queued.
            isInitFinished = true;
            mToken = BeltaraPrefManager.getToken();
            setBuilderFromSdk();
            // Must run after setBuilderFromSdk() so queued events go out under the settings taken
            // from the remote config.
            sendSessionEventsBeforeInit();
            // Runs last so that messages held while push was disabled are checked against the push
            // flag after the remote config has been applied; if push is still disabled they are
            // queued again.
            showReceivedMessages();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void setBuilderFromSdk() {
        if (mConfig != null) {
            final Builder builder = getBuilder();

            // Remote config only overrides the local builder flags when shouldOverride() is set;
            // otherwise the values set in code are kept.
            if (mConfig.getAnalytics().shouldOverride()) {
                builder.analytics(mConfig.getAnalytics().isEnabled());
            }

            if (mConfig.getPush().shouldOverride()) {
                builder.push(mConfig.getPush().isEnabled());
            }

            // Runs after the overrides above so each feature starts with the final flags.
            initAnalytics(builder.mAnalytics);
            initPush(builder.mPush);
            initAdex(builder.mAdex, builder.mTrackId);
            initScheduledNotifications(builder.mScheduledNotification, builder.mScheduledTime);
        }
    }

    protected void setSessionEvents() {
        // The session id is the current Unix time in seconds, so for example 1700000000123 ms
        // becomes 1700000000. Two sessions started within the same second get the same id.
        sessionCurrentId = System.currentTimeMillis() / 1000L;
        sessionEventCounter = 0;
        BeltaraPrefManager.setSessionCounter(1);
    }

    /**
     * Prepare Push Notification
     *
     * @param initCheck boolean - whether push is enabled
     */
    private void initPush(final boolean initCheck) {
        try {
            // Check if the necessary notifications permissions are present
            if (!BeltaraNotificationRenderer.canShowNotifications(mContext)) {
                BeltaraLogUtils.e(TAG, "Notifications are disabled or channel 'Beltara Push'!");
                return;
            }

            // Push registration only starts when the stored state says push is not yet
            // initialised; once it is initialised nothing is done here.
            final boolean pushInitialise = BeltaraPrefManager.isPushInitialized();
            if (initCheck) {
                if (!BeltaraUtils.isFirebasePresent()) {
                    return;
                }
                if (!pushInitialise) {
                    // An empty cached token means none was stored yet, so one is requested from
                    // Firebase; the Firebase callback stores it and then sends it.
                    if (mToken.equals("")) {
                        // Check class presence
                        if (BeltaraUtils.firebaseMessagingTokenExists()) {
                            // Firebase is present use normally
                            FirebaseMessaging.getInstance().getToken()
                                    .addOnCompleteListener(task -> {
                                        if (!task.isSuccessful()) {
                                            BeltaraLogUtils.w(TAG, "initPush() "
                                                    + "firebase failed: " + task.getException());
                                            return;
                                        }
                                        mToken = task.getResult();
                                        BeltaraPrefManager.setToken(mToken);
                                        sendUser(mToken);
                                    });
                        } else {
                            BeltaraLogUtils.w(TAG, "initPush(), Firebase version mismatch!");
                        }
                    } else {
                        sendUser(mToken);
                    }
                }
            } else {
                // Reached only when push is disabled, not when it is already initialised, despite
                // what the log message says.
                BeltaraLogUtils.w(TAG, "initPush() already initialised");
            }
        } catch (Exception exception) {
            BeltaraLogUtils.w(TAG, "initPush() catch error: " + exception.getLocalizedMessage());
        }
    }

    private void initAdex(final boolean adex, final String zoneId) {
        BeltaraLogUtils.d(TAG, "initAdex() called");
        if (adex) {
            String value;
            // A null or empty track id passed to adex() falls back to the com.beltara.TrackId
            // manifest value; if that is empty too, the stored zone id is left as it was.
            if (zoneId == null || zoneId.equals("")) {
                value = BeltaraUtils.getKey(mContext, "com.beltara.TrackId");
            } else {
                value = zoneId;
            }

            BeltaraLogUtils.i(TAG, "Track Id: " + value);
            if (value.equals("")) return;

            BeltaraPrefManager.setZoneTrackId(value);
        } else {
            // With adex off the stored zone id is cleared, so a value saved by an earlier run is
            // not used.
            BeltaraPrefManager.setZoneTrackId("");
        }
    }

    private void initScheduledNotifications(final boolean scheduledNotification, final long scheduledTime) {
        if (scheduledNotification) {
            BeltaraLogUtils.d(TAG, "initScheduledNotifications() called");
            BeltaraScheduledNotifications.startScheduledWorker(mContext, mExecutorService, scheduledTime);
        } else {
            BeltaraLogUtils.d(TAG, "cancelScheduledNotifications() called");
            // Cancels only when work is actually scheduled, so turning the option off also removes
            // a worker left from an earlier run.
            if (BeltaraScheduledNotifications.isWorkScheduled(mContext))
                BeltaraScheduledNotifications.cancelScheduledWorker(mContext, mExecutorService);
        }
    }

    /**
     * Send install on the first app launch if analytics is enabled
     */
    private void initAnalytics(boolean analytics) {
        // The install is only reported on the first app launch; later launches return here
        // whatever the analytics flag is.
        if (!BeltaraPrefManager.isAppFirstLaunch()) return;

        if (!analytics) {
            BeltaraLogUtils.w(TAG, "sendInstall() called, but Beltara Hoood Analytics is not enabled. Please, enable Analytics to send install.");
            return;
        }

        BeltaraRequest.getInstance().postInstall();
    }

    /**
     * Send user FCM token to Beltara server
     *
     * @param token string - User push token
     */
    private synchronized void sendUser(String token) {
        try {
            BeltaraLogUtils.v(TAG, "sendUser() called with: token = [" + token + "]");

            // Check if the necessary notifications permissions are present
            if (!BeltaraNotificationRenderer.canShowNotifications(mContext)) {
                BeltaraLogUtils.e(TAG, "Notifications are disabled or channel 'Beltara Push'!");
                return;
            }

            // isUserSent works as a gate: it is cleared below before postUser(), so only one
            // request is in flight until setUserSent() opens the gate again.
            if (!isUserSent) return;
            if (token == null) return;
            if (getBuilder().isPushDisabled()) {
                BeltaraLogUtils.e(TAG, "Push is disabled!");
                return;
            }

            // A token passed in, for example from pushToken(), replaces the cached one before the
            // empty check below.
            if (!token.equals(mToken)) mToken = token;

            if (mToken.equals("")) {
                BeltaraLogUtils.e(TAG, "Token cannot be empty String!");
                return;
            }

            // Cleared before the request is sent so that overlapping calls, such as initPush()
            // racing with pushToken(), do not post the same user twice.
            isUserSent = false;
            BeltaraLogUtils.d(TAG, "FCM token: " + mToken);
            BeltaraRequest.getInstance().postUser(mToken, iPushResponseCallback);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    protected boolean isAnalyticDisabled() {
        return !getBuilder().isAnalyticEnabled();
    }

    /**
     * Sets the callback which receives Push responses
     *
     * @param callback The result is returned to the callback
     */
    protected void setPushCallback(@Nullable BeltaraResponseCallback callback) {
        BeltaraLogUtils.d(TAG, "setPushCallback() called");
        iPushResponseCallback = callback;
    }

    /**
     * Send UTM (Urchin Tracking Module) parameters as defined by
     * Google Analytics. When tagging your campaign you may add
     * additional query parameters to your landing page URL.
     *
     * There are 5 UTM query parameters:
     *
     * <ul>
     * <li> Campaign Source, key: "source",  (utm_source)</li>
     * <li> Campaign Medium, key: "medium",   (utm_medium)</li>
     * <li> Campaign Name, key: "campaign",   (utm_campaign)</li>
     * <li> Campaign Term, key: "term",       (utm_term)</li>
     * <li> Campaign Content, key: "content", (utm_content)</li>
     * </ul>
     *
     * @param key String. Key for UTM parameter
     * @param value String. Value for UTM parameter
     */
    public void setUtm(@NotNull String key, @NotNull String value) {
        try {
            BeltaraLogUtils.d(TAG, "Utm key: " + key + ", value: " + value);
            if (getBuilder().isPushDisabled()) {
                BeltaraLogUtils.w(TAG, "Push is disabled!");
                return;
            }

            // Keys are stored with a "utm_" prefix, so "source" is stored as "utm_source"; getUtm
            // and removeUtm add the same prefix.
            mUtmMap.put("utm_" + key, value);
            // The whole map is saved again after each change so the stored copy matches the map in
            // memory.
            BeltaraPrefManager.setUtmObject(new JSONObject(mUtmMap).toString());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Method to return value by key
     *
     * @param key string
     * @return string or empty string if key not exist
     */
    public String getUtm(@NotNull String key) {
        BeltaraLogUtils.d(TAG, "getUtm() called with: key = [" + key + "]");
        try {
            if (mUtmMap.containsKey("utm_" + key))
                return mUtmMap.get("utm_" + key);
            else
                return "";
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }

    /**
     * Method to remove UTM property
     *
     * @param key of property to be deleted
     */
    public void removeUtm(@NotNull String key) {
        if (mUtmMap.containsKey("utm_" + key)) {
            mUtmMap.remove("utm_" + key);
        } else {
            BeltaraLogUtils.w(TAG, "This key not exist!");
        }
        BeltaraPrefManager.setUtmObject(new JSONObject(mUtmMap).toString());
    }

    /**
     * Method that stores the partner id
     *
     * @param partnerId String Partner Id
     */
    public void setPartnerKeyId(@NotNull String partnerId) {
        BeltaraLogUtils.d(TAG, "setPartnerKeyId(): " + partnerId);
        BeltaraPrefManager.setPartnerKeyId(partnerId);
    }

    /**
     * Get the partner key set by {@link #setPartnerKeyId(String)} method
     *
     * @return Partner Key string
     */
    public String getPartnerKeyId() {
        BeltaraLogUtils.d(TAG, "getPartnerKeyId()");
        return BeltaraPrefManager.getPartnerKeyId();
    }

    public void setCustomerUserId(@NotNull String customerUserId) {
        BeltaraLogUtils.d(TAG, "setCustomerUserId(): " + customerUserId);
        BeltaraPrefManager.setCustomerUserId(customerUserId);
    }

    @Nullable
    public String getCustomerUserId() {
        BeltaraLogUtils.d(TAG, "getCustomerUserId()");
        return BeltaraPrefManager.getCustomerUserId();
    }

    /**
     * Method which posts the event
     * Events posted before the SDK is initialised are kept and sent after initialisation
     *
     * @param eventName string name of the event
     */
    public void sessionEvent(@NotNull String eventName) {
        // Every event is recorded here, including those sent before init, so
        // notificationsPromptRequested() can read the event before the latest one.
        mSaveSessionEvents.add(eventName);
        if (!isInitFinished) {
            BeltaraLogUtils.w(TAG, "sessionEvent() called, but Beltara Hoood SDK is not initialized. : " + eventName);
            mSaveSessionEventsBeforeInit.add(eventName);
            return;
        }

        // mSaveSessionEvents already holds the new event at the end, so size minus two is the
        // event before it; with only one event recorded the index is -1 and the previous event is
        // sent as an empty string.
        final int index = mSaveSessionEvents.size() - 2;
        final String lastEvent = index > -1 ? mSaveSessionEvents.get(index) : "";
        BeltaraRequest.getInstance().postSessionEvent(eventName, lastEvent);
    }

    private void sendSessionEventsBeforeInit() {
        // Replays the queued events in the order they were added, pairing each with the one before
        // it in this queue; the first gets an empty previous event. For queued events A, B, C the
        // pairs sent are (A, ""), (B, A), (C, B).
        for (int i = 0; i < mSaveSessionEventsBeforeInit.size(); i++) {
            int lastEventIndex = i - 1;
            String lastEvent = lastEventIndex > -1 ? mSaveSessionEventsBeforeInit.get(lastEventIndex) : "";
            BeltaraRequest.getInstance().postSessionEvent(mSaveSessionEventsBeforeInit.get(i), lastEvent);
        }
        // Cleared after the replay so that a second initSdk() run does not send the same events
        // again.
        mSaveSessionEventsBeforeInit.clear();
    }

    /**
     * Posting session events to the Beltara Console
     *
     * @param eventName string name of the event
     * @param data      JSONObject object with the JSON to be sent
     */
    public void customSessionEvent(String eventName, JSONObject data) {
        JSONObject objectForSend = new JSONObject();
        try {
            objectForSend.put(eventName, data);
            BeltaraRequest.getInstance().postSessionEvent(objectForSend.toString(), "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Start registration for Push Notifications(user).
     */
    public synchronized void notificationsPermissionAllowed() {
        // The prompt is reported before registration starts so the server sees the request first.
        notificationsPromptRequested();
        initPush(getBuilder().mPush);
    }

    /**
     * Method which adds string type record to TRACKER
     *
     * @param key   string key value
     * @param value string record
     */
    public void track(@NotNull String key, String value) {
        try {
            BeltaraLogUtils.d(TAG, "Tracker key: " + key + ", value: " + value);
            if (getBuilder().isPushDisabled()) {
                BeltaraLogUtils.w(TAG, "Push is disabled!");
                return;
            }
            mTrackMap.put(key, value);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Method which adds integer type record to TRACKER
     *
     * @param key   string key value
     * @param value integer record
     */
    public void track(@NotNull String key, int value) {
        try {
            BeltaraLogUtils.d(TAG, "Tracker key: " + key + ", value: " + value);
            if (getBuilder().isPushDisabled()) {
                BeltaraLogUtils.w(TAG, "Push is disabled!");
                return;
            }
            mTrackMap.put(key, value);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Method which adds map type record to TRACKER
     *
     * @param track HashMap<String, Object> map of values to be sent
     */
    public void track(@NotNull HashMap<String, Object> track) {
        try {
            BeltaraLogUtils.d(TAG, "Tracker key: " + track.size());
            if (getBuilder().isPushDisabled()) {
                BeltaraLogUtils.w(TAG, "Push is disabled!");
                return;
            }
            for (Map.Entry<String, Object> element : track.entrySet()) {
                // Values that JSONObject.wrap cannot turn into JSON go through track(JSONObject)
                // instead, which stores the value as a string.
                if (JSONObject.wrap(element.getValue()) == null) {
                    final JSONObject value = new JSONObject();
                    value.put(element.getKey(), element.getValue());
                    track(value);
                    continue;
                }
                mTrackMap.put(element.getKey(), element.getValue());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Method which adds the JSON values as string records to TRACKER
     *
     * @param json JSONObject with the JSON to be sent
     */
    public void track(@NotNull JSONObject json) {
        try {
            BeltaraLogUtils.d(TAG, "Tracker key: " + json.length());
            if (getBuilder().isPushDisabled()) {
                BeltaraLogUtils.w(TAG, "Push is disabled!");
                return;
            }
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every value, nested objects and arrays included, is stored as its String.valueOf
                // text.
                String value = String.valueOf(json.get(key));
                mTrackMap.put(key, value);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Method which removes all records from the TRACKER
     */
    public void removeTrack() {
        mTrackMap.clear();
    }

    /**
     * Method which removes record from the TRACKER map with the specific key
     *
     * @param key String
     */
    public void removeTrack(String key) {
        if (mTrackMap.containsKey(key)) {
            mTrackMap.remove(key);
        } else {
            BeltaraLogUtils.w(TAG, "This key not exist!");
        }
    }

    /**
     * Method that asyncs send the TRACKER data to the server
     */
    public void sendTrack() {
        sendTrack(null);
    }

    /**
     * Method that asyncs send the TRACKER data to the server
     *
     * @param iCallback return interface with body or exception
     */
    public void sendTrack(BeltaraResponseCallback iCallback) {
        if (getBuilder().isPushDisabled()) {
            BeltaraLogUtils.w(TAG, "Push is disabled!");
            return;
        }
        // Without a token there is no user to attach the data to, so nothing is sent and the
        // callback is never called.
        if (mToken == null || mToken.equals("")) return;

        try {
            BeltaraRequest.getInstance().patchUserExtraTrack(mToken, new JSONObject(mTrackMap), iCallback);
        } catch (Exception e) {
            BeltaraRequest.getInstance().postCrash(e.getMessage(), "sendTrack()");
            e.printStackTrace();
        }
    }

    /**
     * Get the TRACKER map in string format
     *
     * @return String TRACKER map object
     */
    public String getTrack() {
        return mTrackMap.toString();
    }

    /**
     * Method to return value by key
     *
     * @param key string
     * @return string or empty string if key not exist
     */
    public String getTrack(@NotNull String key) {
        BeltaraLogUtils.d(TAG, "getTrack() called with: key = [" + key + "]");
        try {
            String value = "";
            if (mTrackMap.containsKey(key)) {
                Object obj = mTrackMap.get(key);
                if (obj != null) {
                    value = obj.toString();
                }
            }
            return value;
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }

    /**
     * Get the stored FCM token; if it is empty, the token is requested from Firebase
     *
     * @return String
     */
    public String getFcmToken() {
        try {

            // Check if push notification are disabled
            if (getBuilder().isPushDisabled()) {
                BeltaraLogUtils.e(TAG, "Push is disabled!");
                // Error cases return a message instead of a token, so callers cannot tell these
                // strings from a real token by type.
                return "Push is disabled!";
            }

            // Check if the necessary notifications permissions are present
            if (!BeltaraNotificationRenderer.canShowNotifications(mContext)) {
                BeltaraLogUtils.e(TAG, "Notifications are disabled or channel 'Beltara Push'!");
                return "Notifications are disabled or channel 'Beltara Push'!";
            }

            // Always reloads the stored token. When it is empty, the Firebase lookup runs
            // asynchronously and stores the token, so this call still returns the empty string;
            // a later call returns the new token.
            mToken = BeltaraPrefManager.getToken();
            if (!BeltaraUtils.isFirebasePresent()) {
                return mToken;
            }
            if (mToken.equals("")) {
                // Firebase must already have an initialised app before
                // FirebaseMessaging.getInstance() is used.
                if (!FirebaseApp.getApps(mContext).isEmpty()) {
                    // Check class presence
                    if (BeltaraUtils.firebaseMessagingTokenExists()) {
                        // Firebase is present use normally
                        FirebaseMessaging.getInstance().getToken()
                                .addOnCompleteListener(task -> {
                                    if (!task.isSuccessful()) {
                                        BeltaraLogUtils.w(TAG, "getFcmToken() firebase failed: "
                                                + task.getException());
                                        return;
                                    }
                                    mToken = task.getResult();
                                    BeltaraPrefManager.setToken(mToken);
                                    BeltaraLogUtils.d(TAG, "getInstanceId mToken: "
                                            + mToken);
                                });
                    } else {
                        BeltaraLogUtils.w(TAG, "getFcmToken(), Firebase version mismatch!");
                    }
                }
            }
            return mToken;
        } catch (Exception exception) {
            BeltaraLogUtils.w(TAG, "getFcmToken() catch error: " + exception.getLocalizedMessage());
            return "";
        }
    }

    public void pushToken(@NonNull String token) {
        try {
            BeltaraLogUtils.d(TAG, "pushToken() called with: token = [" + token + "]");
            // The new token is marked as not yet registered before it is stored and sent, so the
            // registration is done again.
            BeltaraPrefManager.setPushInitialized(false);
            BeltaraPrefManager.setToken(token);
            sendUser(token);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static BeltaraHoood getInstance() {
        return INSTANCE;
    }

    protected BeltaraConfig getConfig() {
        return mConfig;
    }

    @Nullable
    public Context getContext() {
        return mContext;
    }

    public BeltaraLruImageLoader getLruImageLoader() {
        return mLruImageLoader;
    }

    public BeltaraAnalyticsAppState getBeltaraAnalyticsAppState() {
        return mAnalyticsAppState;
    }

    public long getSessionCurrentId() {
        return sessionCurrentId;
    }

    public int getSessionEventCounter() {
        // Pre-increments, so the first call in a session returns 1 and every call advances the
        // counter.
        return ++sessionEventCounter;
    }

    public boolean isInitFinished() {
        return isInitFinished;
    }

    protected void setUserSent() {
        isUserSent = true;
    }

    /**
     * Method for determining if the data received from the firebase has come through Beltara Hood
     *
     * <pre>
     * if you use the method in FirebaseMessagingService#onMessageReceived(RemoteMessage)
     * please also call
     * {@link BeltaraHoood#onMessageReceived(RemoteMessage)}
     * </pre>
     *
     * @param message - remoteMessage from firebase
     * @return return <b>True</b> if the message comes from the push notification sent via Beltara
     * <p>
     * <b>False</b> - Other origin message
     */
    public boolean isBeltaraMessage(@NonNull RemoteMessage message) {
        return BeltaraUtils.isBeltaraMessage(message);
    }

    /**
     * Create custom notification
     *
     * @param remoteViewsSmall {@link RemoteViews} Small RemoteViews to be shown
     * @param remoteViewsBig   {@link RemoteViews} Big RemoteViews to be shown
     * @param notification     parameters to be set from the remote notification
     */
    public void createCustomNotification(RemoteViews remoteViewsSmall, RemoteViews remoteViewsBig,
                                         BeltaraNotificationObject notification) {
        final Context context = getContext();
        final Builder.NotificationBuilder builder = getBuilder().getNotificationBuilder();
        if (context != null && builder != null && builder.isCustomLayout()) {
            new BeltaraNotificationRenderer(context)
                    .createCustomUserNotification(remoteViewsSmall, remoteViewsBig, notification);
        }
    }

    /**
     * Show remote message sent from FCM, or keep it while push is disabled
     * <p>
     * Call in Your class that extends FirebaseMessagingService
     *
     * @param remoteMessage {@link RemoteMessage} object from FCM
     */
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        try {
            if (getBuilder().isPushDisabled()) {
                synchronized (remoteMessageList) {
                    remoteMessageList.add(remoteMessage);
                }
            } else {
                BeltaraUtils.sentNotificationMessage(remoteMessage);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Holds FCM messages that arrived while push was disabled; showReceivedMessages() replays them
     * once init has applied the remote config, and any still arriving while push stays disabled
     * are queued again.
     */
    private final ArrayList<RemoteMessage> remoteMessageList = new ArrayList<>();

    private void showReceivedMessages() {
        // Copy first, messages may be queued again while push is disabled
        ArrayList<RemoteMessage> messages;
        synchronized (remoteMessageList) {
            messages = new ArrayList<>(remoteMessageList);
            remoteMessageList.clear();
        }
        for (RemoteMessage message : messages) {
            onMessageReceived(message);
        }
    }

    /**
     * Method to notify server that Android is about to show prompt for push notification
     */
    public void notificationsPromptRequested() {
        String currentActivity = null;
        // mAnalyticsAppState is set in the constructor, so it is not null once the instance
        // exists.
        if (mAnalyticsAppState.getCurrentActivity() != null) {
            currentActivity = mAnalyticsAppState.getCurrentActivity().getClass().getCanonicalName();
        }
        String lastEvent = null;
        int index = mSaveSessionEvents.size() - 2;
        if (index > -1) {
            lastEvent = mSaveSessionEvents.get(index);
        }

        String fromView = currentActivity;

        // If page from which request permissions is the permissions request page
        if (fromView != null && fromView.equals(
                BeltaraPermissionActivity.class.getCanonicalName())) {
            fromView = lastEvent;
        }
        BeltaraRequest.getInstance().postPushRequestPermission(fromView);
    }

    /**
     * Callback with boolean parameter as answer if user gave the permissions on your app
     */
    public interface PromptForPushNotificationPermissionCallback {
        void notificationsPermission(boolean isAccepted);
    }

    /**
     * Check if the Beltara console has configured prompts
     * True or False
     *
     * <p>
     *     Use this method in combination with {@link #askForPushNotifications(boolean, PromptForPushNotificationPermissionCallback)}
     * </p>
     */
    public boolean configHasPrompts() {
        return mConfig != null && mConfig.hasPrompts();
    }

    /**
     * Register for push notifications
     *
     * @param fallbackToSettings    passed to the permission request
     * @param completionHandler     callback with boolean parameter if the permission was given or not
     */
    public void askForPushNotifications(boolean fallbackToSettings, @Nullable final PromptForPushNotificationPermissionCallback completionHandler) {
        BeltaraNotificationUtils.getInstance((isAnswer) -> {

            // Push registration only starts when push is enabled in the builder and the user
            // granted the permission.
            boolean registerForPush = getBuilder().mPush && isAnswer;

            initPush(registerForPush);

            if (completionHandler != null)
                completionHandler.notificationsPermission(isAnswer);
        }).askForPermission(fallbackToSettings);
    }
}
