package com.cyratra.androidinternal.utils;

import java.util.Map;

public class MapUtils {

    /** The value of the key read as "true" or "false"; the default when the map or key has none. */
    public static boolean getValueOrDefault(Map<String, String> map, String key, boolean defaultValue) {
        String value = map == null ? null : map.get(key);
        // Anything but "true", in any case, reads as false; for example "yes" or "1".
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
