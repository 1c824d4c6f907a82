/*
 * Carries a placements map and a session string; package-level setters fill them, and the public
 * getter returns the map itself rather than a copy.
 */
package com.cyratra.androidinternal.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the server response for recommendations
 * @see PublicApi.PublicTBRecommendationsResponse
 */
public class TBRecommendationsResponse implements PublicApi.PublicTBRecommendationsResponse {

    private Map<String, TBPlacement> mPlacementsMap = new HashMap<>();
    private String session;

    @Override
    public Map<String, TBPlacement> getPlacementsMap() { return mPlacementsMap; }

    String getSession() {
        return session;
    }

    /**
     * Replaces the reference; passing null makes getPlacementsMap return null.
     */
    void setPlacementsMap(Map<String, TBPlacement> map) {
        mPlacementsMap = map;
    }

    void setSession(String session) {
        this.session = session;
    }
}
