/*
 * Immutable pair of status code and body, built by the request worker only for 2xx codes; toString
 * gives, for example, "HttpResponse(200): {...}".
 */
package com.cyratra.androidinternal.api;

/**
 * A successful HTTP answer: its status code and body.
 */
public class HttpResponse {
    private final int mCode;
    private final String mBody;

    public HttpResponse(int code, String body) {
        mCode = code;
        mBody = body;
    }

    public int getCode() {
        return mCode;
    }

    public String getBody() {
        return mBody;
    }

    @Override
    public String toString() {
        return "HttpResponse(" + mCode + "): " + mBody;
    }
}
