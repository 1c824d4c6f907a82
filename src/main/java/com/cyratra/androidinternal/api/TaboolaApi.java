package com.cyratra.androidinternal.api;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.util.SparseArray;

import com.squareup.picasso.Picasso;
import com.cyratra.androidinternal.MonitorManager;
import com.cyratra.androidinternal.Taboola;
import com.cyratra.androidinternal.TaboolaInterfaceComponent;
import com.cyratra.androidinternal.global_components.advertisingid.AdvertisingIdInfo;
import com.cyratra.androidinternal.global_components.configuration.ConfigManager;
import com.cyratra.androidinternal.global_components.network.NetworkManager;
import com.cyratra.androidinternal.listeners.TaboolaOnClickListenerCustomData;
import com.cyratra.androidinternal.monitor.TBNetworkMonitoring;
import com.cyratra.androidinternal.monitor.TBSdkFeature;
import com.cyratra.androidinternal.monitor.TBSimCodeChange;
import com.cyratra.androidinternal.monitor.TBSuspendMonitor;
import com.cyratra.androidinternal.utils.Logger;
import com.cyratra.androidinternal.utils.MonitorUtils;
import com.cyratra.androidinternal.utils.SdkDetailsHelper;

import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the public api interface {@link PublicApi.PublicTaboolaApi} and the base infrastructure methods.
 */
public class TaboolaApi implements PublicApi.PublicTaboolaApi, TaboolaInterfaceComponent {


    //region Members
    public static final String TAG = "TaboolaApi";

    private Handler mHandler;
    private SparseArray<TBSdkFeature> mSdkFeatures;

    private MonitorManager mSdkMonitorManager;
    private Messenger mMonitorMessenger;
    private Boolean mIsSdkMonitorInstalled;

    private Context mApplicationContext;
    private TBImageErrorListener mTBImageErrorListener;

    private Picasso mPicasso;
    private TaboolaEventsListener mEventsListener;

    private TBPublisherApi mDefaultTBPublisherApi;
    private NetworkManager mNetworkManager;
    private ConfigManager mConfigManager;
    private AdvertisingIdInfo mAdvertisingIdInfo;

    // Holds TBPublisherApi's data (a TBPublisherApi per publisherId)
    private Map<String, TBPublisherApi> mTBPublisherApiMap;
    //endregion

    //region Construct
    private TaboolaApi(){
        mSdkMonitorManager = null;
        mTBPublisherApiMap = new HashMap<>();

        // extract resources
        mNetworkManager = Taboola.getTaboolaImpl().getNetworkManager();
        mConfigManager = Taboola.getTaboolaImpl().loadAndGetConfigManager();
        mAdvertisingIdInfo = Taboola.getTaboolaImpl().getAdvertisingIdInfo();

        mDefaultTBPublisherApi = new TBPublisherApi(mNetworkManager, mConfigManager, mAdvertisingIdInfo);
    }

    public static TaboolaApi getInstance() { return LazyHolder.INSTANCE; }

    //Returns a TBPublisherApi instance which is responsible for a TBPublisherApi with a publisherId.
    public static TBPublisherApi getInstance(String publisherId) {
        TaboolaApi taboolaApi = TaboolaApi.getInstance();
        TBPublisherApi tbPublisherApi = taboolaApi.mTBPublisherApiMap.get(publisherId);
        if (tbPublisherApi == null) {
            tbPublisherApi = new TBPublisherApi(taboolaApi.mNetworkManager, taboolaApi.mConfigManager, publisherId, taboolaApi.mAdvertisingIdInfo);
            taboolaApi.addTBPublisherApiToMap(publisherId, tbPublisherApi);
        }
        return tbPublisherApi;
    }

    //Adds a TBPublisherApi to the map of TBPublisherApis.
    // Every TBPublisherApi is identified with its publisherId.
    private void addTBPublisherApiToMap(String publisherId, TBPublisherApi tbPublisherApi) {
        TaboolaApi taboolaApi = TaboolaApi.getInstance();
        taboolaApi.mTBPublisherApiMap.put(publisherId, tbPublisherApi);
    }

    private static class LazyHolder {
        static final TaboolaApi INSTANCE = new TaboolaApi();
    }
    //endregion

    //region Implements Api

    public TaboolaApi createTBPublisherApiAndInit(Context context, String publisherId, String apiKey, Map<String, String> extraProperties) {
        mDefaultTBPublisherApi = new TBPublisherApi(mNetworkManager, mConfigManager, publisherId, mAdvertisingIdInfo);
        mDefaultTBPublisherApi.init(context, apiKey, extraProperties);
        mTBPublisherApiMap.put(publisherId, mDefaultTBPublisherApi);
        return this;
    }

    /**
     * Returns TaboolaApi and sets the wanted publisherId as the current active publisherId.
     * If publisherId wasn't initialized yet, a new TBPublisherApi is created and the provided extra properties are set.
     * If publisherId was already initialized, then the provided extra properties override any old existing extra properties.
     *
     * @param context the current context
     * @param apiKey The api key given by Taboola
     * @param publisherId the publisher id of the wanted TBPublisherApi
     * @param extraProperties current TBPublisherApi extra properties
     * @return TaboolaApi object
     */
    public TaboolaApi init(Context context, String publisherId, String apiKey, Map<String, String> extraProperties){
        mConfigManager.setConfigDataFromRemoteWithPublisher(publisherId);
        // Only the first context is kept. Later calls do not replace the stored application
        // context until clear() resets it.
        updateApplicationContext(context);

        TBPublisherApi tbPublisherApi = mTBPublisherApiMap.get(publisherId);
        if (tbPublisherApi!=null && tbPublisherApi.isInitialized()) {
            mDefaultTBPublisherApi = tbPublisherApi;
            tbPublisherApi.updateCurrentPublisher(extraProperties);
        } else {
            createTBPublisherApiAndInit(context, publisherId, apiKey, extraProperties);
        }

        return this;
    }

    @Override
    public TaboolaApi init(Context context, String publisherId, String apiKey) {
        return init(context, publisherId, apiKey, null);
    }

    public boolean isInitialized() {
        return      mApplicationContext != null
                &&  mDefaultTBPublisherApi != null
                &&  mDefaultTBPublisherApi.isInitialized();
    }

    /**
     * Checks once whether the monitor is installed; the result stays cached until clear(). Every
     * call, including later ones, sends the feature-set request when the monitor is installed.
     */
    void initSdkMonitor(Context context){
        if (mIsSdkMonitorInstalled == null) {
            mIsSdkMonitorInstalled = MonitorUtils.isSdkMonitorInstalled(context);
            if (mIsSdkMonitorInstalled) {
                mSdkMonitorManager = MonitorManager.getInstance(SdkDetailsHelper.getApplicationName(context));
                mSdkMonitorManager.bindService(context);
                Logger.setSdkMonitorManager(mSdkMonitorManager);
                if (mHandler == null) {
                    mHandler = new Handler(Looper.getMainLooper());
                }
                if (mMonitorMessenger == null){
                    mMonitorMessenger = new Messenger(new SdkApiMonitorHandler(Looper.getMainLooper()));
                }
            }
        }
        if (mIsSdkMonitorInstalled) {
            String featureSetObject = SdkDetailsHelper.createSdkJsonString(context, null, "Taboola Android SDK - API", false);
            mSdkMonitorManager.sendGetFeatureSet(mMonitorMessenger, featureSetObject);
        }
    }

    /**
     * Fetches a recommendation request from the Taboola server
     * and get the response from the callback.
     * The response object is a map of placement(name) and its placements data the placement(name) is the key.
     * more info at {@link TBRecommendationsRequest}
     * @param request request data for making the request
     * @param callback callback to deliver response to
     */
    public void fetchRecommendations(TBRecommendationsRequest request, TBRecommendationRequestCallback callback) {
        mDefaultTBPublisherApi.fetchRecommendations(request, callback);
    }

    /**
     * Fetches more recommendation from the Taboola server for an existing placement.
     * The response is still a map of placements but this time will contain only a single placement.
     * @param placementName placement associated with original request from calling method {@linkplain TaboolaApi#fetchRecommendations}
     * @param callback callback to deliver response to
     */
    public void getNextBatchForPlacement(TBPlacement placementName, final TBRecommendationRequestCallback callback) {
        mDefaultTBPublisherApi.getNextBatchForPlacement(placementName, callback);
    }

    /**
     * Fetches more recommendation from the Taboola server for an existing placement.
     * The response is still a map of placements but this time will contain only a single placement.
     * @param placement placement associated with original request from calling method {@linkplain TaboolaApi#fetchRecommendations}
     * @param contentToReturn Number of articles to return
     * @param callback callback to deliver response to
     */
    @Override
    public void getNextBatchForPlacement(TBPlacement placement, int contentToReturn, TBRecommendationRequestCallback callback) {
        mDefaultTBPublisherApi.getNextBatchForPlacement(placement, contentToReturn, callback);
    }

    /**
     * Fetch more batches for the given Placements
     *
     * @param placementNames - Placements to get more recommendations for
     */
    public void getNextBatchForPlacements(TBRecommendationRequestCallback callback, TBPlacement... placementNames) {
        mDefaultTBPublisherApi.getNextBatchForPlacements(callback, placementNames);
    }

    /**
     * Handles the click of the Taboola branding image from the UI.
     * @param context activity context for capturing click
     */
    @Override
    public void handleAttributionClick(Context context) {
        mDefaultTBPublisherApi.handleAttributionClick(context);
    }

    /**
     * Set the onClick listener Which provides access to both premium and organic recommendations' clicks.
     * It supplies data regarding the clicked item.
     * More information regarding the data see {@linkplain TaboolaOnClickListener}
     *
     * @param listener callback to trigger
     * @return instance of this TaboolaApi object
     */
    public TaboolaApi setOnClickListener(TaboolaOnClickListener listener) {
        mDefaultTBPublisherApi.setOnClickListener(listener);
        return this;
    }

    /**
     * Set onClickListenerCustomData which provides access to both premium and organic recommendations' clicks.
     * More information regarding the data see {@linkplain TaboolaOnClickListenerCustomData}
     *
     * @param listener callback to trigger onItemClick(...)
     * @return instance of this TaboolaApi object
     */
    @Override
    public TaboolaApi setOnClickListenerCustomData(TaboolaOnClickListenerCustomData listener) {
        mDefaultTBPublisherApi.setOnClickListenerCustomData(listener);
        return this;
    }

    /**
     * Prevents click through multiple elements.
     * The value will be used to block actions for the given ms.
     * @param timeInMS time in ms for which the clicks handler should be blocked.
     */
    @Override
    public TaboolaApi setOnClickIgnoreTimeMs(int timeInMS) {
        mDefaultTBPublisherApi.setOnClickIgnoreTimeMs(timeInMS);
        return this;
    }

    /**
     * Set logging levels
     */
    public TaboolaApi setLogLevel(@Logger.LogLevel int logLevel) {
        mDefaultTBPublisherApi.setLogLevel(logLevel);
        return this;
    }

    public TaboolaApi setImagePlaceholder(Drawable drawable){
        mDefaultTBPublisherApi.setImagePlaceholder(drawable);
        return this;
    }

    /**
     * Set the SDK events listener used by tests
     */
    void setSdkEventsTestListener(TestHelperInternal.SdkEventsTestListener listener) {
        mDefaultTBPublisherApi.setSdkEventsTestListener(listener);
    }

    /**
     * Sets the extra properties of the default TBPublisherApi
     */
    public TBPublisherApi setExtraProperties(Map<String, String> properties){
        return mDefaultTBPublisherApi.setExtraProperties(properties);
    }

    /**
     * Clears every publisher and removes the default, so any forwarding method called before the
     * next init throws NullPointerException. It also drops the cached monitor check so
     * initSdkMonitor checks again.
     */
    public void clear() {
        Logger.d(TAG, "clear() called");
        mTBImageErrorListener = null;
        mEventsListener = null;

        for (TBPublisherApi tbPublisherApi : mTBPublisherApiMap.values()){
            if (tbPublisherApi != null)
                tbPublisherApi.clear();
        }
        mTBPublisherApiMap.clear();
        mDefaultTBPublisherApi = null;

        if (mIsSdkMonitorInstalled != null && mIsSdkMonitorInstalled) {
            if (mSdkMonitorManager != null){
                mIsSdkMonitorInstalled = null;
                // Unbinds using the stored application context, which is nulled only at the end of
                // this method.
                mSdkMonitorManager.unbindService(mApplicationContext);
                Logger.setSdkMonitorManager(null);
                mSdkMonitorManager = null;
                mMonitorMessenger = null;

                if (mSdkFeatures != null) {
                    mSdkFeatures.clear();
                }
            }
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        mApplicationContext = null;
    }
    //endregion

    //region Getters / Setters

    void createPicasso(final Context context){
        // Builds Picasso only once. A build failure is logged and leaves mPicasso null, so
        // getPicasso() can return null.
        if (mPicasso == null){
            try {
                Picasso.Builder picassoBuilder = new Picasso.Builder(context);
                picassoBuilder.listener(new Picasso.Listener() {
                    @Override
                    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                        Logger.e(TAG, "Fail to load image url: " + uri.toString(), exception);
                        if (mTBImageErrorListener != null) {
                            mTBImageErrorListener.onImageLoadFailed(uri, exception);
                        }
                    }
                });
                mPicasso = picassoBuilder.build();
            }catch (Exception exception){
                Logger.e(TAG, exception.getMessage(), exception);
            }
        }
    }

    void updateApplicationContext(Context context){
        if (mApplicationContext == null){
            mApplicationContext = context.getApplicationContext();
        }
    }

    Boolean isSdkMonitorEnabled() {
        return mIsSdkMonitorInstalled != null && mIsSdkMonitorInstalled && !isSdkMonitorSuspended();
    }

    /**
     * Feature ids: 5 is sim code change, 2 is suspend monitor, 4 is network monitoring. When the
     * array is null or empty, getFeature returns null for all of them.
     */
    void setSdkFeatures(SparseArray<TBSdkFeature> sdkFeatures) {
        mSdkFeatures = sdkFeatures;
        // feature 5: sim code change
        SdkDetailsHelper.verifyIfNeededToChangeSimCode(getFeature(TBSimCodeChange.KEY));
        if (isSdkMonitorEnabled()) {
            Logger.setSdkMonitorLevelActive();
        }
    }

    boolean isSdkMonitorSuspended() {
        TBSuspendMonitor suspendMonitor = this.getFeature(TBSuspendMonitor.KEY);
        return suspendMonitor != null && suspendMonitor.isShouldSuspend();
    }

    boolean isShouldMonitorNetwork() {
        TBNetworkMonitoring networkMonitoring = this.getFeature(TBNetworkMonitoring.KEY);
        // Network monitoring defaults to on when the feature is missing. Suspension, by contrast,
        // defaults to off.
        return networkMonitoring == null || networkMonitoring.isShouldMonitor();
    }

    private boolean isMissingSdkFeatures() {
        return mSdkFeatures == null || mSdkFeatures.size() == 0;
    }

    <T extends TBSdkFeature> T getFeature(Integer featureId) {
        if (this.isMissingSdkFeatures()) {
            return null;
        }

        return (T)mSdkFeatures.get(featureId);
    }

    /**
     * Assumes the monitor manager exists. It is null when the monitor is not installed or after
     * clear().
     */
    void sendUrlToMonitor(long timestamp, String url){
        mSdkMonitorManager.sendNetworkCall(timestamp,url);
    }

    /**
     * Decodes the url as UTF-8 before sending it. Decode errors and a missing manager are caught
     * and only logged.
     */
    void sendUrlToMonitor(String url){
        try {
            String urlDecoded = URLDecoder.decode(url, "UTF-8");
            long timestamp = new Date().getTime();
            sendUrlToMonitor(timestamp, urlDecoded);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    public void reportEventToListener(@TaboolaEvent int eventCode, String reason) {
        TaboolaEventsListener listener = TaboolaApi.getInstance().getTaboolaEventsListener();
        if (listener != null)
            listener.onEvent(eventCode, reason);
    }

    //endregion

    //region Base Getters / Setters
    Context getApplicationContext() {
        return mApplicationContext;
    }

    TBImageErrorListener getImageErrorListener() {
        return mTBImageErrorListener;
    }

    Picasso getPicasso() {
        return mPicasso;
    }

    MonitorManager getSdkMonitorManager(){
        return mSdkMonitorManager;
    }

    TaboolaEventsListener getTaboolaEventsListener() {
        return mEventsListener;
    }

    public void setImageErrorListener(TBImageErrorListener listener) {
        mTBImageErrorListener = listener;
    }

    public void setTaboolaEventsListener(TaboolaEventsListener listener) {
        mEventsListener = listener;
    }
    //endregion

    //region Subclasses
    public static abstract class TaboolaEventsListener{
        public abstract void onEvent(@TaboolaEvent int eventCode, String reason);
    }
    //endregion

}
