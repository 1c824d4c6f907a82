/*
 * Holds the settings for one placement request (name, recommendation count, target type, thumbnail
 * size and the visible and available flags) and turns them into a flat map of query parameters,
 * each keyed "placement<id>.<field>". The constructor applies defaults first and then the name and
 * count, and every setter returns the same object so calls can be chained. An id other than 0 must
 * be set through setId before generatePlacementQueryParameters is called. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them.
 */
package com.cyratra.androidinternal.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class TBPlacementRequest implements PublicApi.PublicTBPlacementRequest, Parcelable {
    /**
     * 0 means no id has been assigned yet; generatePlacementQueryParameters refuses to run in that
     * state, and the id becomes part of every parameter key.
     */
    private int mId = 0;

    /**
     * While this is 0 the name is sent unchanged; otherwise it is appended after a space, e.g.
     * name "feed" with counter 2 is sent as "feed 2".
     */
    private int mBatchCounter = 0;
    private String mName;
    private int mRecCount;
    private String mTargetType;
    private int mThumbnailWidth;
    private int mThumbnailHeight;
    private boolean mIsVisible;
    private boolean mIsAvailable;

    public TBPlacementRequest(String name, int recCount) {
        // Defaults touch only target type and flags, so the name and count set afterwards are not
        // overwritten.
        initDefaultValues();
        setRecCount(recCount);
        setName(name);
    }

    /**
     * Example: id 3, name "feed", counter 0, count 4, no thumbnail size gives
     * placement3.name=feed, placement3.rec-count=4, placement3.organic-type=mix,
     * placement3.visible=false, placement3.available=true.
     */
    Map<String, String> generatePlacementQueryParameters() {
        if (mId == 0) {
            throw new IllegalArgumentException("Placement id is not set");
        }
        Map<String, String> urlParams = new HashMap<>();
        if (mBatchCounter == 0) {
          urlParams.put("placement" + mId + ".name", mName);
        } else {
          urlParams.put("placement" + mId + ".name", mName + " " + mBatchCounter);
        }
        urlParams.put("placement" + mId + ".rec-count", String.valueOf(mRecCount));
        urlParams.put("placement" + mId + ".organic-type", mTargetType);
        // Both dimensions must be non-zero; if only one is set, neither is sent.
        if (mThumbnailWidth != 0 && mThumbnailHeight != 0) {
            urlParams.put("placement" + mId + ".thumbnail.width", String.valueOf(mThumbnailWidth));
            urlParams.put("placement" + mId + ".thumbnail.height", String.valueOf(mThumbnailHeight));
        }
        urlParams.put("placement" + mId + ".visible", String.valueOf(mIsVisible));
        urlParams.put("placement" + mId + ".available", String.valueOf(mIsAvailable));

        return urlParams;
    }

    private void initDefaultValues() {
        setTargetType("mix");
        setVisible(false);
        setAvailable(true);
    }


    /**
     * Field order mirrors writeToParcel; booleans travel as single bytes, and any non-zero byte
     * reads as true.
     */
    protected TBPlacementRequest(Parcel in) {
        mId = in.readInt();
        mBatchCounter = in.readInt();
        mName = in.readString();
        mRecCount = in.readInt();
        mTargetType = in.readString();
        mThumbnailWidth = in.readInt();
        mThumbnailHeight = in.readInt();
        mIsVisible = in.readByte() != 0;
        mIsAvailable = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeInt(mBatchCounter);
        dest.writeString(mName);
        dest.writeInt(mRecCount);
        dest.writeString(mTargetType);
        dest.writeInt(mThumbnailWidth);
        dest.writeInt(mThumbnailHeight);
        dest.writeByte((byte) (mIsVisible ? 1 : 0));
        dest.writeByte((byte) (mIsAvailable ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TBPlacementRequest> CREATOR = new Creator<TBPlacementRequest>() {
        @Override
        public TBPlacementRequest createFromParcel(Parcel in) {
            return new TBPlacementRequest(in);
        }

        @Override
        public TBPlacementRequest[] newArray(int size) {
            return new TBPlacementRequest[size];
        }
    };

    boolean getAvailable() {
        return mIsAvailable;
    }

    int getBatchCounter() {
        return mBatchCounter;
    }

    int getId() {
        return mId;
    }

    String getName() {
        return mName;
    }

    public int getRecCount() {
        return mRecCount;
    }

  int getThumbnailHeight() {
        return mThumbnailHeight;
    }

    int getThumbnailWidth() {
        return mThumbnailWidth;
    }

    /**
     * Mutates this request in place, so the name suffix changes on the next parameter generation.
     */
    TBPlacementRequest incrementBatchCounter() {
        mBatchCounter++;
        return this;
    }

    public TBPlacementRequest setAvailable(boolean available) {
        mIsAvailable = available;
        return this;
    }

    /**
     * Any non-zero value unlocks parameter generation.
     */
    TBPlacementRequest setId(int id) {
        mId = id;
        return this;
    }

    public TBPlacementRequest setName(String name) {
        mName = name;
        return this;
    }

    public TBPlacementRequest setRecCount(int recCount) {
        mRecCount = recCount;
        return this;
    }

    public TBPlacementRequest setTargetType(String targetType) {
        mTargetType = targetType;
        return this;
    }

    /**
     * Passing 0 for either dimension keeps the thumbnail parameters out of the query.
     */
    public TBPlacementRequest setThumbnailSize(int thumbnailWidth, int thumbnailHeight) {
        mThumbnailWidth = thumbnailWidth;
        mThumbnailHeight = thumbnailHeight;
        return this;
    }

    TBPlacementRequest setVisible(boolean visible) {
        mIsVisible = visible;
        return this;
    }
}
