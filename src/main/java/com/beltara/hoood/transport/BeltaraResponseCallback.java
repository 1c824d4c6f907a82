package com.beltara.hoood.transport;

/**
 * The answer to one of the SDK's requests, called on the request's worker thread.
 */
public interface BeltaraResponseCallback {

    /**
     * Used for thrown exceptions. Error status codes still arrive through onResponse.
     */
    void onFailure(Exception exception);

    void onResponse(int code, String body);
}
