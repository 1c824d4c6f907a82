/*
 * Stores exception timestamps as a JSON array of longs under one key in a private
 * SharedPreferences file, and the last block trigger as a separate long. Every call reloads the
 * list from preferences, so an instance holds no list in memory. Callers append with
 * addExceptionOccurred and later ask for the count since a window start, a query that also prunes
 * older entries from storage.
 */
package com.cyratra.android.plus.core.kill_switch;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyratra.androidinternal.utils.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A class for handling all kill-switch persistence needs.
 * Keeps track of all exceptions that occurred during a time window in order to switch off push notifications if needed.
 * Also stores the time the kill-switch was last triggered.
 */
class KillSwitchStorage {
    private static final String TAG = "KillSwitchStorage";
    private static final String SHARED_PREF_KEY = "com.cyratra.android.reader.EXCEPTION_PREFERENCES_KEY";
    private static final String CRASH_LIST_KEY = "crash_list";
    private static final String LAST_CRASH_TIMESTAMP = "last_crash_timestamp";

    private final SharedPreferences preferences;
    private final Gson gson;

    KillSwitchStorage(Context context) {
        this.preferences = context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    /**
     * Read-modify-write of the whole list, saved with apply, which writes to disk asynchronously.
     * Any error, including a stored string Gson cannot parse, is logged and swallowed, so that
     * timestamp is not recorded.
     */
    void addExceptionOccurred(long exceptionTimestamp) {
        try {
            List<Long> crashList = getCrashList();
            crashList.add(exceptionTimestamp);
            String crashListJson = gson.toJson(crashList);
            preferences.edit().putString(CRASH_LIST_KEY, crashListJson).apply();
        } catch (Throwable t) {
            Logger.e(TAG, "addExceptionOccurred: error " + t, t);
        }
    }

    /**
     * Counts entries at or after the start and rewrites storage without the older ones, so a later
     * call with an earlier start cannot get them back. Example: stored [100, 250, 300] with start
     * 200 removes 100, saves [250, 300] and returns 2.
     */
    int getCurrentExceptionCountForPeriod(long exceptionWindowStartTime) {
        // Unlike in addExceptionOccurred, this read is outside any try, so a parse failure here
        // propagates to the caller.
        List<Long> crashList = getCrashList();

        // An empty list returns 0 without writing anything back.
        if (crashList.isEmpty()) {
            return 0;
        }

        // Remove all timestamps that are older than the time window we care about
        Iterator<Long> iterator = crashList.iterator();
        while (iterator.hasNext()) {
            Long timestamp = iterator.next();
            if (timestamp < exceptionWindowStartTime) {
                iterator.remove();
            }
        }

        // Update the saved JSON
        try {
            String crashListJson = gson.toJson(crashList);
            preferences.edit().putString(CRASH_LIST_KEY, crashListJson).apply();
        } catch (Throwable t) {
            Logger.e(TAG, "getCurrentExceptionCountForPeriod: error " + t, t);
        }

        // The count is returned even if saving the pruned list failed.
        return crashList.size();
    }

    long getLastNotificationBlockTriggeredTimestamp() {
        // Returns 0 when nothing has been set yet.
        return preferences.getLong(LAST_CRASH_TIMESTAMP, 0);
    }

    void setLastNotificationBlockTriggeredTimestamp(long timestamp) {
        preferences.edit().putLong(LAST_CRASH_TIMESTAMP, timestamp).apply();
    }

    private List<Long> getCrashList() {
        String crashListString = preferences.getString(CRASH_LIST_KEY, null);
        Type type = new TypeToken<ArrayList<Long>>() {
        }.getType();
        // The key is absent on first use, and Gson returns null for a null string, so the fallback
        // gives an empty, mutable list.
        List<Long> crashList = gson.fromJson(crashListString, type);
        if (crashList != null) return crashList;
        return new ArrayList<>();
    }
}
