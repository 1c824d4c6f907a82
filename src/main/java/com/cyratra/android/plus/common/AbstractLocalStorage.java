/*
 * Wraps one private SharedPreferences file with typed getters and setters for subclasses; each
 * write is committed asynchronously with apply, and each missing read gets a fixed default.
 */
package com.cyratra.android.plus.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * One SharedPreferences file of SDK+. Missing values read as null, -1 (long), 0 (int) or false.
 */
public abstract class AbstractLocalStorage {
    protected final SharedPreferences sharedPreferences;
    protected final Gson gson = new Gson();

    protected AbstractLocalStorage(Context context, String prefsFileName) {
        // The file name passed in decides which preference file this instance shares; MODE_PRIVATE
        // limits it to this app.
        sharedPreferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
    }

    protected void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after the write already sees the new value.
        sharedPreferences.edit().putString(key, value).apply();
    }

    protected String getString(String key) {
        return sharedPreferences.getString(key, null);
    }

    protected void putLong(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    protected long getLong(String key) {
        // A stored -1 can't be told apart from a missing key.
        return sharedPreferences.getLong(key, -1L);
    }

    protected void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    protected boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    protected void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    protected int getInt(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    protected void removeKey(String key) {
        sharedPreferences.edit().remove(key).apply();
    }
}
