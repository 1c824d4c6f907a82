/*
 * Gathers, as nested interfaces, the methods that the native API's classes show to apps: setting
 * up the API and its click handling, fetching a placement's next batch, a placement's items and
 * thumbnails, an item's views and clicks, and a response's placements by name.
 */
package com.cyratra.androidinternal.api;

import android.content.Context;

import com.cyratra.androidinternal.listeners.TaboolaOnClickListenerCustomData;

import java.util.List;
import java.util.Map;

/**
 * The public faces of the native API's classes.
 */
public class PublicApi {

    public interface PublicTaboolaApi {
        /**
         * Returns TaboolaApi, as the two setters below do, so these calls can be chained.
         */
        TaboolaApi init(Context context, String publisherId, String apiKey);

        void getNextBatchForPlacement(TBPlacement placement, int contentToReturn, TBRecommendationRequestCallback callback);

        void handleAttributionClick(Context context);

        TaboolaApi setOnClickListenerCustomData(TaboolaOnClickListenerCustomData listener);

        TaboolaApi setOnClickIgnoreTimeMs(int timeInMS);
    }

    public interface PublicTBPlacement {
        void prefetchThumbnails();

        List<TBRecommendationItem> getItems();
    }

    /**
     * Declares no methods, as PublicTBRecommendationsRequest does not either.
     */
    public interface PublicTBPlacementRequest {
    }

    public interface PublicTBRecommendationItem {
        TBImageView getThumbnailView(Context context);

        TBTextView getTitleView(Context context);

        TBTextView getBrandingView(Context context);

        TBTextView getDescriptionView(Context context);

        void prefetchThumbnail();

        void handleClick(Context context);
    }

    public interface PublicTBRecommendationsRequest {
    }

    public interface PublicTBRecommendationsResponse {
        Map<String, TBPlacement> getPlacementsMap();
    }
}
