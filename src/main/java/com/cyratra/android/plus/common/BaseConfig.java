package com.cyratra.android.plus.common;

/**
 * Base of SDK+'s config models (the remote config and its parts).
 */
public abstract class BaseConfig {
}
