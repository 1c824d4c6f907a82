package com.cyratra.androidinternal.api;

import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyratra.androidinternal.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Model class representing a single placement in the response.
 */
public class TBPlacement implements PublicApi.PublicTBPlacement, Parcelable {

    //region Consts
    private static final String TAG = "TBPlacement";
    //endregion

    //region Creator
    public static final Creator<TBPlacement> CREATOR = new Creator<TBPlacement>() {
        @Override
        public TBPlacement createFromParcel(Parcel in) {
            return new TBPlacement(in);
        }

        @Override
        public TBPlacement[] newArray(int size) {
            return new TBPlacement[size];
        }
    };
    //endregion

    //region Members

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("ui")
    @Expose
    private String ui;

    @SerializedName("variant")
    @Expose
    private String variant;

    private String mPlacementName;
    private String mPlacementKey;

    private String mPublisherId;

    @SerializedName("list")
    @Expose
    private List<TBRecommendationItem> mRecommendationItems = new ArrayList<>();

    /**
     * These flags make the availability and visibility callbacks fire once per instance; they are
     * carried across parceling.
     */
    private boolean hasReportedAvailability;
    private boolean hasReportedVisibility;

    private TBRecommendationsRequest mNextBatchRequest;
    private boolean mIsHighlighted;

    // handler that receives api monitoring messages for this placement
    private transient ApiMonitorHandler mApiMonitorHandler;
    //endregion

    //region Public Methods

    /**
     * This methods pre fetch all thumbnails of each of the items in this placement.
     */
    @Override
    public void prefetchThumbnails() {
        for (TBRecommendationItem item : mRecommendationItems) {
            item.prefetchThumbnail();
        }
    }

    public void notifyAvailable() {
        onItemAvailable();
    }

    /**
     * Gets the batch id of this batch.
     */
    public int getBatchId() {
        // Takes the first placement request in the next batch and subtracts one from its counter,
        // because the counter already points to the next batch; a counter of 3 gives batch id 2.
        // Throws if no next batch request has been set or it holds no placement requests.
        return mNextBatchRequest.getPlacementRequests().values().iterator().next().getBatchCounter() - 1;
    }

    //endregion

    //region Package Methods

    /**
     * Callback when the placement becomes available; reported only once.
     */
    void onItemAvailable(){
        if (!hasReportedAvailability) {
            // The flag is set before the publisher check, so a call made before initialization is
            // logged once and then never reported again.
            hasReportedAvailability = true;

            TBPublisherApi publisherApi = TaboolaApi.getInstance(mPublisherId);

            // The publisher API is looked up by publisher id, so setPublisherId must have been
            // called before this runs.
            if(publisherApi.isInitialized()) {
                publisherApi.onPlacementAvailable(id, this);

                if (publisherApi.isSdkMonitorEnabled()) {
                    publisherApi.sendApiAvailable(id);
                }

            } else {
                reportErrorNotInitialized();
            }
        }
    }

    private void reportErrorNotInitialized() {
        Logger.e(TAG, "TBPublisherApi is not initialized, mPublisherId =  " + mPublisherId, new Exception());
    }

    /**
     * Callback when the placement item appears on the screen; reported only once.
     */
    void onItemVisible(){

        Log.d(TAG, "onItemVisible() called");

        if (!hasReportedVisibility) {
            // The flag is set before the check here as well, so a missed visibility report is not
            // retried.
            hasReportedVisibility = true;
            TBPublisherApi publisherApi = TaboolaApi.getInstance(mPublisherId);

            if(publisherApi.isInitialized()) {
                publisherApi.onPlacementVisible(id, this);

                if (publisherApi.isSdkMonitorEnabled()) {
                    publisherApi.sendApiVisible(id);
                }
            } else {
                reportErrorNotInitialized();
            }
        }
    }

    /**
     * Reports a client event for this placement and a given event type.
     *
     * @param eventName - the name of the event.
     * @param props - The properties to be sent with the event (a map of strings)
     * @param eventType The type of the event to be sent
     */
    public void reportEvent(String eventName, Map<String,String> props, String eventType) {

        TBPublisherApi publisherApi = TaboolaApi.getInstance(mPublisherId);

        if(publisherApi.isInitialized()) {
            publisherApi.reportClientEvent(eventName, props, eventType, id);
        } else {
            reportErrorNotInitialized();
        }
    }

    /**
     * Applies the same state to every item so the items stay in step with the placement.
     */
    private void setHighlighted(boolean selected) {
        mIsHighlighted = selected;

        for (TBRecommendationItem item : mRecommendationItems) {
            item.setHighlighted(mIsHighlighted);
        }
    }

    /**
     * Lets the caller clear the flag so that availability can be reported a second time.
     */
    void setHasReportedAvailability(boolean hasReportedAvailability) {
        this.hasReportedAvailability = hasReportedAvailability;
    }

    void setName(String name) {
        mPlacementName = name;
    }

    void setNextBatchRequest(TBRecommendationsRequest nextBatchRequest) {
        this.mNextBatchRequest = nextBatchRequest;
    }

    public void setPlacementKey(String placementKey) {
        this.mPlacementKey = placementKey;
    }

    void setPublisherId(String publisherId) {
        mPublisherId = publisherId;
    }

    //endregion

    //region Getters/Setters

    String getId() {
        return id;
    }

    TBRecommendationsRequest getNextBatchRequest() {
        return mNextBatchRequest;
    }

    @Override
    public List<TBRecommendationItem> getItems() {
        return mRecommendationItems;
    }

    String getName() {
        return mPlacementName;
    }

    String getPlacementKey() {
        return mPlacementKey;
    }

    private boolean isHighlighted() {
        return mIsHighlighted;
    }

    String getPublisherId() {
        return mPublisherId;
    }

    //endregion

    //region Internal classes

    /**
     * A handler that receives messages from the api monitor and applies the changes to the parent placement.
     */
    static class ApiMonitorHandler extends Handler {

        /**
         * A weak reference, so a message still queued does not keep a discarded placement in
         * memory; such a message is then ignored.
         */
        private final WeakReference<TBPlacement> mPlacementWeakReference;

        // region Constructors

        ApiMonitorHandler(TBPlacement placement) {
            mPlacementWeakReference = new WeakReference<>(placement);
        }

        //endregion

        //region Overridden Methods

        @Override
        public void handleMessage(Message msg) {

            TBPlacement placement = mPlacementWeakReference.get();

            // 291: toggle the highlighted state of the placement
            if (msg.what == 291) {
                // Each message flips the current state, so two messages return the placement to
                // where it started.
                if (placement != null) placement.setHighlighted(!placement.isHighlighted());
            }
        }

        //endregion
    }

    ApiMonitorHandler getApiMonitorHandler() {
        // Created lazily and not synchronized, so it should only be called from one thread.
        if (mApiMonitorHandler==null) {
            mApiMonitorHandler = new ApiMonitorHandler(this);
        }
        return mApiMonitorHandler;
    }

    //endregion

    //region Parcelable

    protected TBPlacement(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them; both methods have to
        // change together.
        id = in.readString();
        ui = in.readString();
        variant = in.readString();
        mPlacementName = in.readString();
        mPlacementKey = in.readString();
        mPublisherId = in.readString();
        mRecommendationItems = in.createTypedArrayList(TBRecommendationItem.CREATOR);
        hasReportedAvailability = in.readByte() != 0;
        hasReportedVisibility = in.readByte() != 0;
        mIsHighlighted = in.readByte() != 0;
        mNextBatchRequest = in.readParcelable(TBRecommendationsRequest.class.getClassLoader());

        // restore each item's reference to its placement
        for(TBRecommendationItem item : mRecommendationItems) {
            item.setPlacement(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(ui);
        parcel.writeString(variant);
        parcel.writeString(mPlacementName);
        parcel.writeString(mPlacementKey);
        parcel.writeString(mPublisherId);
        parcel.writeTypedList(mRecommendationItems);
        parcel.writeByte((byte) (hasReportedAvailability ? 1 : 0));
        parcel.writeByte((byte) (hasReportedVisibility ? 1 : 0));
        parcel.writeByte((byte) (mIsHighlighted ? 1 : 0));
        parcel.writeParcelable(mNextBatchRequest, flags);
    }
    //endregion
}
