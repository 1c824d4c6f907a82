package com.beltara.hoood.adex.banner;

/**
 * What happens to a BeltaraAdexBanner's ad, told to the app on the main thread.
 */
public interface BeltaraAdexAdListener {

    void onAdLoaded();

    /**
     * The cause arrives only as text.
     */
    void onAdLoadError(String error);

    void onAdClicked();

    void onAdClosed();
}
