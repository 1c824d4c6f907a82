package com.cyratra.androidinternal.utils.network;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class KibanaUtils {

    /** The current time as Kibana documents carry it, e.g. "2026-12-12T08:30:00.000Z". */
    public static String getISO8601currentTime() {
        // A new format on each call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The 'Z' is only a literal, so the time has to be in UTC for it to hold.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
