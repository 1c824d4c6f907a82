/*
 * Holds the session id and response id that a group of events belongs to; both are fixed at
 * construction.
 */
package com.cyratra.androidinternal.global_components.eventsmanager;

/**
 * The recommendations session and response that events belong to.
 */
public class SessionInfo {
    private final String mSessionId;
    private final String mResponseId;

    /**
     * Either id may be null; the constructor stores both as given, without checks.
     */
    public SessionInfo(String sessionId, String responseId) {
        mSessionId = sessionId;
        mResponseId = responseId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getResponseId() {
        return mResponseId;
    }
}
