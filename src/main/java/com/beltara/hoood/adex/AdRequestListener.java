package com.beltara.hoood.adex;

/**
 * The answer to an ad request, called on the request's worker thread.
 */
public interface AdRequestListener {

    void onRequestSuccess(BeltaraAdex beltaraAdex);

    /**
     * No cause of the failure is passed.
     */
    void onRequestFail();
}
