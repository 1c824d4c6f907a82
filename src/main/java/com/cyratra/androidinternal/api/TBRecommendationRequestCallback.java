package com.cyratra.androidinternal.api;

/**
 * The answer to a recommendations request, on the main thread.
 */
public interface TBRecommendationRequestCallback {
    void onRecommendationsFetched(TBRecommendationsResponse response);

    /**
     * The cause: not initialized, kill switch on, an unreadable answer, or a network error.
     */
    void onRecommendationsFailed(Throwable throwable);
}
