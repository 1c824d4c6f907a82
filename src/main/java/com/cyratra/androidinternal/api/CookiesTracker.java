package com.cyratra.androidinternal.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cookies that servers set on requests that track them, kept per key and group (a
 * publisher), and sent back on the next such request.
 */
class CookiesTracker {
    private final Map<String, String> mCookies = new HashMap<>();

    /**
     * Stored under "key|group", so a null group becomes "key|null". Returns null when nothing is
     * kept.
     */
    synchronized String getCookies(String key, String group) {
        return mCookies.get(key + "|" + group);
    }

    /**
     * Keeps only each header's name=value part and replaces what the pair held before. E.g. "a=1;
     * Path=/" and "b=2" give "a=1; b=2".
     */
    synchronized void setCookies(String key, String group, List<String> setCookieHeaders) {
        StringBuilder cookies = new StringBuilder();
        for (String header : setCookieHeaders) {
            cookies.append(cookies.length() == 0 ? "" : "; ").append(header.split(";", 2)[0]);
        }
        mCookies.put(key + "|" + group, cookies.toString());
    }
}
