package com.cyratra.android.plus.core;

/**
 * A feature of SDK+ that starts once the core has (see PlusFeature).
 */
public interface IFeatureModule {
}
