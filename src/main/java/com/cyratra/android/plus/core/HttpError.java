/*
 * Holds an HTTP status code and message, with -1 when no code is known. toString shows that case
 * as NA, so new HttpError("timeout") prints "Http error! Code (NA), HttpResponse message:
 * timeout."
 */
package com.cyratra.android.plus.core;

public class HttpError {

    private static final int NO_CODE = -1;

    public int mCode;
    public String mMessage;

    public HttpError(String message) {
        this(NO_CODE, message);
    }

    public HttpError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() {
        // A null message prints as empty text.
        return String.format("Http error! Code (%s), HttpResponse message: %s.", (mCode == NO_CODE ? "NA" : mCode), (mMessage == null ? "" : mMessage));
    }
}
