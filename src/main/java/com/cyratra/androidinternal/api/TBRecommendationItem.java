/*
 * Represents one recommendation whose data fields are filled by Gson through their @SerializedName
 * and @Expose annotations, plus runtime state: publisher id, owning placement, extra data,
 * tracking pixels and visibility. It builds thumbnail, title, branding and description views on
 * demand and keeps them through weak references. A view is therefore returned again while it is
 * alive and rebuilt once it has been collected. Availability and visibility notifications are
 * forwarded to the placement, and the first visibility also stops visibility checks on the cached
 * views. Clicks and events go through the per-publisher API instance, and when that instance is
 * not initialized the error is logged instead. Parceling carries the data fields and visibility
 * state but not the views or the placement.
 */
package com.cyratra.androidinternal.api;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.cyratra.androidinternal.utils.Logger;
import com.cyratra.androidinternal.utils.UrlUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TBRecommendationItem implements PublicApi.PublicTBRecommendationItem, Parcelable {

    private static final String TAG = "TBRecommendationItem";
    /**
     * Key looked up in extraDataMap; its value is passed along with every click.
     */
    private static final String CUSTOM_DATA_KEY = "custom_data";

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("branding")
    @Expose
    private String branding;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * Only the first entry's url is ever used for the image.
     */
    @SerializedName("thumbnail")
    @Expose
    private List<Thumbnail> thumbnail = new ArrayList<>();
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("origin")
    @Expose
    private String origin;

    /**
     * 0 means the item has not been seen as visible; it is set on the first onViewVisible call
     * only and is the base of the click-ignore window.
     */
    private long onVisibleTimestamp = 0L;

    private HashMap<String, String> extraDataMap;
    /**
     * Lists of pixel URLs by key; the list under "c" is passed as the click pixels.
     */
    private Map<String, List<String>> trackingPixelMap;
    private boolean wasRecommendationItemVisible = false;

    private String mPublisherId;
    /**
     * Weak and transient, so the item neither keeps its views alive nor serializes them.
     */
    private transient WeakReference<TBImageView> mThumbnailView;
    private transient WeakReference<TBTextView> mTitleView;
    private transient WeakReference<TBTextView> mBrandingView;
    private transient WeakReference<TBTextView> mDescriptionView;
    /**
     * Not parceled, so after unparceling this stays null until setPlacement; handleClick,
     * getThumbnailView(Context), onViewAvailable and onViewVisible all dereference it.
     */
    private transient TBPlacement mPlacement;

    /**
     * Reads in the same order writeToParcel writes; the extra data comes out of a Bundle as a
     * Serializable, and a tracking-pixel count of 0 leaves the map null even if an empty map was
     * written.
     */
    protected TBRecommendationItem(Parcel in) {
        extraDataMap = (HashMap<String, String>) in.readBundle().getSerializable("extraDataMap");
        thumbnail = in.createTypedArrayList(Thumbnail.CREATOR);
        name = in.readString();
        mPublisherId = in.readString();
        branding = in.readString();
        description = in.readString();
        id = in.readString();
        url = in.readString();
        type = in.readString();
        origin = in.readString();
        onVisibleTimestamp = in.readLong();
        wasRecommendationItemVisible = in.readByte() != 0;
        final int trackingPixelMapSize = in.readInt();
        if (trackingPixelMapSize > 0) {
            trackingPixelMap = new HashMap<>(trackingPixelMapSize);
            addTrackingPixelParcel(in, trackingPixelMapSize);
        }
    }

    /**
     * Each entry is a key string followed by its string list, repeated trackingPixelMapSize times.
     */
    private void addTrackingPixelParcel(Parcel in, int trackingPixelMapSize) {
        for (int i = 0; i < trackingPixelMapSize; i++) {
            String key = in.readString();
            ArrayList<String> value = in.createStringArrayList();
            trackingPixelMap.put(key, value);
        }
    }

    /**
     * Same as the private overload with no Picasso callback.
     */
    public TBImageView getThumbnailView(Context context, int height, int width) {
        return getThumbnailView(context, height, width, null);
    }

    /**
     * A live cached view is returned as is, and the requested size is ignored; a zero size only
     * logs a warning. The image URL is rewritten for the requested height and width, and if the
     * rewrite throws, the original URL is loaded instead.
     */
    private TBImageView getThumbnailView(Context context, int height, int width, Callback picassoCallback) {
        if (mThumbnailView != null && mThumbnailView.get() != null) {
            return mThumbnailView.get();
        }
        TBImageView view = new TBImageView(context, mPublisherId);
        if (height == 0 || width == 0) {
            Log.w(TAG, "getThumbnailView() called with zero width or height: " + " height = [" + height + "], width = [" + width + "]");
        }
        view.setMinimumWidth(width);
        view.setMinimumHeight(height);
        String originalUrl = getImageUrl();
        String fixedUrl = originalUrl;
        try {
            fixedUrl = UrlUtils.replaceImageSizeInUrl(originalUrl, height, width);
        } catch (Exception e) {
            Logger.e(TAG, "fail to create override url with updated width & height, url = " + originalUrl + ", " + e.toString(), e);
        }
        loadImageViewUrl(view, fixedUrl, picassoCallback);
        return view;
    }

    /**
     * Size comes from the first value in the next batch request's placement map and is applied
     * only when both dimensions are non-zero; unlike the sized overload, the URL is not rewritten.
     */
    @Override
    public TBImageView getThumbnailView(Context context) {
        if ((mThumbnailView != null) && (mThumbnailView.get() != null)) {
            return mThumbnailView.get();
        }
        TBImageView view = new TBImageView(context, mPublisherId);
        if (mPlacement.getNextBatchRequest() != null) {
            TBPlacementRequest placementRequest = mPlacement.getNextBatchRequest().getPlacementRequests().values().iterator().next();
            if (placementRequest != null) {
                int height = placementRequest.getThumbnailHeight();
                int width = placementRequest.getThumbnailWidth();
                if (height != 0 && width != 0) {
                    view.setMinimumWidth(width);
                    view.setMinimumHeight(height);
                }
            }
        }
        loadImageViewUrl(view, getImageUrl(), null);
        return view;
    }

    /**
     * Sets bounds and links the view back to this item. When image loading is overridden, nothing
     * is loaded and the caller fills the view. Otherwise Picasso loads into it with the optional
     * placeholder and callback. The weak cache is set only if no exception occurs; any exception
     * is logged and the view is left uncached.
     */
    private void loadImageViewUrl(TBImageView view, String imageUrl, Callback picassoCallback) {
        try {
            view.setAdjustViewBounds(true); // This should preserve proportions on image resize
            view.setRecommendationItem(this);
            if (TaboolaApi.getInstance(mPublisherId).isOverrideImageLoad()) {
                // let the outside world known we got a view it has to insert into a useful place
            } else {
                Picasso picasso = TaboolaApi.getInstance().getPicasso();
                if (picasso != null && !TextUtils.isEmpty(imageUrl)) {
                    RequestCreator creator = picasso.load(imageUrl);
                    Drawable placeholder = TaboolaApi.getInstance(mPublisherId).getImagePlaceholder();
                    if (placeholder != null) {
                        creator.placeholder(placeholder);
                    }
                    if (picassoCallback != null) {
                        creator.into(view, picassoCallback);
                    } else {
                        creator.into(view);
                    }
                } else {
                    // Reached when Picasso is missing or the URL is empty; an empty URL is
                    // reported as Uri.EMPTY, and errors thrown by the listener are logged so they
                    // do not abort the call.
                    TBImageErrorListener listener = TaboolaApi.getInstance().getImageErrorListener();
                    if (listener != null) {
                        try {
                            if (!TextUtils.isEmpty(imageUrl)) {
                                listener.onImageLoadFailed(Uri.parse(imageUrl), new Exception("unable to create Picasso"));
                            } else {
                                listener.onImageLoadFailed(Uri.EMPTY, new Exception("unable to create Picasso"));
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, e.getMessage(), e);
                        }
                    }
                    Logger.e(TAG, "unable to create Picasso");
                }
            }
            mThumbnailView = new WeakReference<>(view);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns the first thumbnail URL, or "" when the list is null or empty, which sends
     * loadImageViewUrl down its error path.
     */
    private String getImageUrl() {
        if (thumbnail != null && !thumbnail.isEmpty()) {
            return thumbnail.get(0).getUrl();
        } else{
            Logger.e(TAG,  "thumbnail is null or empty - returning empty image url");
            return "";
        }
    }

    /**
     * The title is always created, even when the name is empty, unlike branding and description.
     */
    @Override
    public TBTextView getTitleView(Context context) {
        if ((mTitleView != null) && (mTitleView.get() != null)) {
            return mTitleView.get();
        }
        TBTextView view = new TBTextView(context, mPublisherId);
        view.setRecommendationItem(this);
        view.setText(name);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        view.setTextSize(16);
        view.setTextColor(Color.BLACK);
        mTitleView = new WeakReference<>(view);
        return view;
    }

    /**
     * Returns null for empty branding without caching anything, so each later call checks again.
     */
    @Override
    public TBTextView getBrandingView(Context context) {
        if ((mBrandingView != null) && (mBrandingView.get() != null)) {
            return mBrandingView.get();
        }
        if (TextUtils.isEmpty(branding)) {
            return null;
        }
        TBTextView view = new TBTextView(context, mPublisherId);
        view.setRecommendationItem(this);
        view.setText(branding);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        view.setTextSize(11);
        view.setTextColor(Color.rgb(153, 153, 153));
        mBrandingView = new WeakReference<>(view);
        return view;
    }

    /**
     * Same rules as the branding view: null and nothing cached when the description is empty.
     */
    @Override
    public TBTextView getDescriptionView(Context context) {
        if ((mDescriptionView != null) && (mDescriptionView.get() != null)) {
            return mDescriptionView.get();
        }
        if (TextUtils.isEmpty(description)) {
            return null;
        }
        TBTextView view = new TBTextView(context, mPublisherId);
        view.setRecommendationItem(this);
        view.setText(description);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        view.setTextSize(11);
        view.setTextColor(Color.rgb(153, 153, 153));
        mDescriptionView = new WeakReference<>(view);
        return view;
    }

    /**
     * fetch() only warms Picasso's cache without a target view; it is skipped when image loading
     * is handled outside.
     */
    @Override
    public void prefetchThumbnail() {
        if (TaboolaApi.getInstance(mPublisherId).isOverrideImageLoad()) {
            // image loading is handled outside, so there is nothing to prefetch here
        } else {
            Picasso picasso = TaboolaApi.getInstance().getPicasso();
            String url = getImageUrl();
            if (picasso != null && !TextUtils.isEmpty(url)) {
                picasso.load(url).fetch();
            }
        }
    }

    /**
     * Sends the click at once, with no visibility or ignore-time check, unlike onViewClick.
     */
    @Override
    public void handleClick(final Context context) {

        TBPublisherApi publisherApi = TaboolaApi.getInstance(mPublisherId);
        if (publisherApi.isInitialized()) {
            String placementName = mPlacement.getName();
            String placementKey = mPlacement.getId();
            String itemId = id;
            String clickUrl = url;
            boolean isOrganic = isOrganic();
            String tbOrganicType = type;
            List<String> clickPixels = trackingPixelMap == null ? null : trackingPixelMap.get("c");
            String customDataValue = extraDataMap == null ? null : extraDataMap.get(CUSTOM_DATA_KEY);

            publisherApi.onItemClick(context, // context
                    placementName, // placement name
                    placementKey,  // placement key
                    itemId, // item id
                    clickUrl, // click URL
                    isOrganic, // is organic?
                    tbOrganicType, // item type
                    clickPixels, // click pixels
                    customDataValue // the value for key custom_data
            );
        } else {
            reportErrorNotInitialized();
        }
    }

    private void reportErrorNotInitialized() {
        Logger.e(TAG, "TBPublisherApi is not initialized, mPublisherId =  " + mPublisherId, new Exception());
    }

    /**
     * Public entry that checks initialization before forwarding to the placement.
     */
    public void notifyAvailable() {
        if (TaboolaApi.getInstance(mPublisherId).isInitialized()) {
            onViewAvailable();
        } else {
            reportErrorNotInitialized();
        }
    }

    /**
     * Public entry that checks initialization before onViewVisible.
     */
    public void notifyVisible() {
        if (TaboolaApi.getInstance(mPublisherId).isInitialized()) {
            onViewVisible();
        } else {
            reportErrorNotInitialized();
        }

    }

    void onViewAvailable() {
        mPlacement.onItemAvailable();
    }

    /**
     * Repeated calls keep the first timestamp but still notify the placement each time.
     */
    void onViewVisible() {
        Logger.d(TAG, "RecommendationItemVisible: " + id);
        if (onVisibleTimestamp == 0L) {
            onVisibleTimestamp = System.currentTimeMillis();
        }
        wasRecommendationItemVisible = true;
        mPlacement.onItemVisible();
        stopVisibilityCheck();
    }

    /**
     * Example: visible at 10000 ms with an ignore time of 500 ms; a click at 10400 is ignored
     * because 10500 is not below 10400, and a click at 10600 is sent.
     */
    void onViewClick(final Context context) {
        if (!wasRecommendationItemVisible) {
            Logger.d(TAG, "onViewClick: click ignored, because item is not considered visible");
            return;
        }
        TBPublisherApi publisherApi = TaboolaApi.getInstance(mPublisherId);
        if (publisherApi.isInitialized()) {
            int onClickIgnoreTimeInMs = publisherApi.getOnClickIgnoreTimeMs();
            if ((onVisibleTimestamp + onClickIgnoreTimeInMs) < System.currentTimeMillis()) {

                String placementName = mPlacement.getName();
                String placementKey = mPlacement.getId();
                String itemId = id;
                String clickUrl = url;
                boolean isOrganic = isOrganic();
                String tbOrganicType = type;
                List<String> clickPixels = trackingPixelMap == null ? null : trackingPixelMap.get("c");
                String customDataValue = extraDataMap == null ? null : extraDataMap.get(CUSTOM_DATA_KEY);
                publisherApi.onItemClick(context, // context
                        placementName, // placement name
                        placementKey,  // placement key
                        itemId, // item id
                        clickUrl, // click URL
                        isOrganic, // is organic?
                        tbOrganicType, // item type
                        clickPixels, // click pixels
                        customDataValue // the value for key custom_data
                );
            } else {
                Logger.d(TAG, "onViewClick: click ignored, because item was visible for less than " + onClickIgnoreTimeInMs + " ms");
            }
        } else {
            reportErrorNotInitialized();
        }
    }

    /**
     * Only views that are still alive are told to stop.
     */
    private void stopVisibilityCheck() {
        if (mThumbnailView != null && mThumbnailView.get() != null) {
            mThumbnailView.get().stopVisibilityCheck();
        }
        if (mTitleView != null && mTitleView.get() != null) {
            mTitleView.get().stopVisibilityCheck();
        }
        if (mBrandingView != null && mBrandingView.get() != null) {
            mBrandingView.get().stopVisibilityCheck();
        }
        if (mDescriptionView != null && mDescriptionView.get() != null) {
            mDescriptionView.get().stopVisibilityCheck();
        }
    }

    /**
     * Case-insensitive; a null origin gives false.
     */
    boolean isOrganic() {
        return "organic".equalsIgnoreCase(origin);
    }

    /**
     * Highlights those of the thumbnail, title and branding views that were created; the
     * description view is not highlighted.
     */
    void setHighlighted(boolean highlight) {
        // false paints the views transparent, clearing an earlier highlight.
        int bgColor = highlight ? Color.GREEN : Color.TRANSPARENT;
        TBImageView thumbnailView = mThumbnailView == null ? null : mThumbnailView.get();
        TBTextView titleView = mTitleView == null ? null : mTitleView.get();
        TBTextView brandingView = mBrandingView == null ? null : mBrandingView.get();

        if (thumbnailView != null) {
            thumbnailView.setBackgroundColor(bgColor);
        }
        if (titleView != null) {
            titleView.setBackgroundColor(bgColor);
        }
        if (brandingView != null) {
            brandingView.setBackgroundColor(bgColor);
        }
    }

    /**
     * Reports an event through the placement, or directly through the publisher api when no placement is set.
     * @param eventName name of the event
     * @param eventParams event params
     * @param data params to report
     */
    public void reportEvent(String eventName, Map<String, String> eventParams, String data) {
        // The placement path does no initialization check here; the direct path also passes this
        // item's id.
        if (mPlacement != null) {
            mPlacement.reportEvent(eventName, eventParams, data);
        } else {
            TBPublisherApi publisherApi = TaboolaApi.getInstance(mPublisherId);
            if (publisherApi.isInitialized()) {
                publisherApi.reportClientEvent(eventName, eventParams, data, id);
            } else {
                reportErrorNotInitialized();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // extraDataMap travels inside a Bundle as a Serializable, and the constructor reads it
        // back the same way.
        Bundle extraData = new Bundle();
        extraData.putSerializable("extraDataMap", extraDataMap);
        dest.writeBundle(extraData);
        dest.writeTypedList(thumbnail);
        dest.writeString(name);
        dest.writeString(mPublisherId);
        dest.writeString(branding);
        dest.writeString(description);
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(type);
        dest.writeString(origin);
        dest.writeLong(onVisibleTimestamp);
        dest.writeByte((byte) (wasRecommendationItemVisible ? 1 : 0));

        // A null map is written as count 0, which the reader turns back into null.
        if (trackingPixelMap != null) {
            dest.writeInt(trackingPixelMap.size());
            for (Map.Entry<String, List<String>> entry : trackingPixelMap.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeStringList(entry.getValue());
            }
        } else {
            dest.writeInt(0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TBRecommendationItem> CREATOR = new Creator<TBRecommendationItem>() {
        @Override
        public TBRecommendationItem createFromParcel(Parcel in) {
            return new TBRecommendationItem(in);
        }

        @Override
        public TBRecommendationItem[] newArray(int size) {
            return new TBRecommendationItem[size];
        }
    };


    /**
     * Returns the stored map itself, so changes made by the caller show up in this item.
     */
    public HashMap<String, String> getExtraDataMap() {
        return extraDataMap;
    }

    public TBPlacement getPlacement() {
        return mPlacement;
    }

    public String getPublisherId() {
        return mPublisherId;
    }

    Map<String, List<String>> getTrackingPixelMap() {
        return trackingPixelMap;
    }

    void setExtraDataMap(HashMap<String, String> extraDataMap) {
        this.extraDataMap = extraDataMap;
    }

    public void setPlacement(TBPlacement placement) {
        mPlacement = placement;
    }

    void setPublisherId(String publisherId) {
        mPublisherId = publisherId;
    }

    void setTrackingPixelMap(Map<String, List<String>> trackingPixelMap) {
        this.trackingPixelMap = trackingPixelMap;
    }


    /**
     * Holds only the image URL, parceled as a single string.
     */
    private static class Thumbnail implements Parcelable {
        @SerializedName("url")
        @Expose
        private String url;

        protected Thumbnail(Parcel in) {
            url = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        String getUrl() {
            return url;
        }


        public static final Creator<Thumbnail> CREATOR = new Creator<Thumbnail>() {
            @Override
            public Thumbnail createFromParcel(Parcel in) {
                return new Thumbnail(in);
            }

            @Override
            public Thumbnail[] newArray(int size) {
                return new Thumbnail[size];
            }
        };
    }
}
