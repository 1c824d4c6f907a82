package com.cyratra.androidinternal.global_components.configuration;

import com.cyratra.androidinternal.utils.ExtraProperty;

/**
 * Gives the key under which a publisher sets an extra property: the property's own key, unchanged.
 */
public class PropertyResolver {

    /** The key under which a publisher sets the property. */
    public static String resolve(ExtraProperty extraProperty) {
        return extraProperty.getKey();
    }
}
