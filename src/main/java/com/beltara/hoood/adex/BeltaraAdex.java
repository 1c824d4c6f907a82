/*
 * Holds one ad response: a list of ads and a timestamp string. The banner stores it after a
 * successful request and only ever reads the first ad, both for the media to show and for the
 * click URL.
 */
package com.beltara.hoood.adex;

import java.util.ArrayList;

public class BeltaraAdex {
    private ArrayList<BeltaraAdexAd> mBeltaraAds = new ArrayList<>(0);
    private String mTimestamp = "";

    public BeltaraAdex() {
        super();
    }

    @Override
    public String toString() {
        return "BeltaraAdex{" +
                "mBeltaraAds=" + mBeltaraAds +
                ", mTimestamp='" + mTimestamp + '\'' +
                '}';
    }

    public ArrayList<BeltaraAdexAd> getBeltaraAds() {
        return mBeltaraAds;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public void setBeltaraAds(ArrayList<BeltaraAdexAd> aBeltaraAds) {
        mBeltaraAds = aBeltaraAds;
    }

    public void setTimestamp(String aTimestamp) {
        mTimestamp = aTimestamp;
    }
}
