package com.cyratra.androidinternal;

/**
 * The publisher that reports events: its name, and the api key it was given.
 */
public class PublisherInfo {
    private final String mPublisherName;
    /**
     * Stays null until setApiKey, which returns this for chaining.
     */
    private String mApiKey;

    public PublisherInfo(String publisherName) {
        mPublisherName = publisherName;
    }

    public PublisherInfo setApiKey(String apiKey) {
        mApiKey = apiKey;
        return this;
    }

    public String getPublisherName() {
        return mPublisherName;
    }

    public String getApiKey() {
        return mApiKey;
    }
}
