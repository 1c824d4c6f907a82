package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' ad request (an ad service is not rebuilt): it carries nothing. */
public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
