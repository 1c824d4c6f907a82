/*
 * Gives access to the push notifications manager through its AbsPushManager type.
 */
package com.cyratra.android.plus.core;

public interface ICoreProvider {
    AbsPushManager getPushNotificationsManager();
}
