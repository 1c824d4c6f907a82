package com.cyratra.androidinternal.api;

public class HttpError {

    /**
     * Sentinel for "no HTTP status"; toString prints it as "NA" instead of the number.
     */
    private static final int NO_CODE = -1;

    public int mCode;
    public String mMessage;

    //region Constructors

    public HttpError(String message) {
        this(NO_CODE, message);
    }

    public HttpError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    //endregion

    //region Public Methods

    /**
     * Override the {@link Object#toString()} to return the error code and message.
     */
    @Override
    public String toString() {
        // A null message is printed as an empty string, so this never shows "null".
        return String.format(
                "Http error! Code (%s), HttpResponse message: %s.",
                mCode == NO_CODE ? "NA" : mCode,
                mMessage == null ? "" : mMessage);
    }

    //endregion
}
