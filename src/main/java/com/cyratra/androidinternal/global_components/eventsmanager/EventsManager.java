/*
 * Holds pending events in a list read from preferences once, on first use, and rewritten there
 * after every change. reportTaboolaMobileEvent stamps each event with the publisher and session,
 * appends it, trims to the size limit and starts sending; sendQueue sends one event at a time, and
 * its callback removes that event and starts the next. The config switches it on or off and sets
 * the limit through toggleEventsManager and setQueueMaxSize. Every method that touches the queue
 * holds the instance's lock.
 */
package com.cyratra.androidinternal.global_components.eventsmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.cyratra.androidinternal.PublisherInfo;
import com.cyratra.androidinternal.global_components.eventsmanager.events.TaboolaEvent;
import com.cyratra.androidinternal.global_components.eventsmanager.events.TaboolaMobileEvent;
import com.cyratra.androidinternal.global_components.network.NetworkManager;
import com.cyratra.androidinternal.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Sends the mobile events in the order they were reported. Events that can't be sent stay queued
 * (in the app's preferences, up to the queue's size, oldest dropped first) and go out, in order,
 * with the next report or the next start. Switched off, it drops what is reported.
 */
public class EventsManager {
    private static final String TAG = EventsManager.class.getSimpleName();
    private static final String PREFS = "taboola_events_manager";
    private static final String KEY_QUEUE = "queue";
    private final SharedPreferences mPrefs;
    private final NetworkManager mNetworkManager;
    private final List<TaboolaMobileEvent> mQueue = new ArrayList<>();
    /**
     * Set at the first load attempt, so a failed or partial load is not retried.
     */
    private boolean mLoaded;
    private boolean mEnabled = true;
    /**
     * True while one event is in flight; keeps a second send from starting.
     */
    private boolean mSending;
    /**
     * A limit of zero drops every event as soon as it is reported.
     */
    private int mQueueMaxSize = 100;

    public EventsManager(Context context, NetworkManager networkManager) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mNetworkManager = networkManager;
        // after the core that its events read is built
        new Handler(Looper.getMainLooper()).post(this::sendQueue);
    }

    public synchronized void reportTaboolaMobileEvent(PublisherInfo publisherInfo, SessionInfo sessionInfo, TaboolaMobileEvent... events) {
        if (!mEnabled) {
            Logger.d(TAG, "reportTaboolaMobileEvent | events manager is off, dropping " + events.length + " events.");
            return;
        }
        // Loads before adding, so saved events stay ahead of the new ones.
        loadQueue();
        for (TaboolaMobileEvent event : events) {
            // Null publisher or session info leaves those fields of the event as they were.
            if (publisherInfo != null) {
                event.setPublisherId(publisherInfo.getPublisherName());
                event.setApiKey(publisherInfo.getApiKey());
            }
            if (sessionInfo != null) {
                event.setSessionId(sessionInfo.getSessionId());
                event.setResponseId(sessionInfo.getResponseId());
            }
            mQueue.add(event);
        }
        // Trims from the oldest; for example with limit 100, 99 queued plus 3 reported make 102,
        // and the two oldest go.
        while (mQueue.size() > mQueueMaxSize) {
            mQueue.remove(0);
        }
        // Saved before sending, so the events are kept if the send never completes.
        saveQueue();
        sendQueue();
    }

    public synchronized void toggleEventsManager(boolean on) {
        // Only reportTaboolaMobileEvent checks this; the queue and a send in progress are left
        // alone.
        mEnabled = on;
    }

    public synchronized void setQueueMaxSize(int queueMaxSize) {
        // Takes effect at the next report, where the queue is trimmed.
        mQueueMaxSize = queueMaxSize;
    }

    /**
     * Sends the oldest queued event, and on its success the next; a failure of a valid event leaves
     * the rest queued, an invalid one is dropped and the next is sent.
     */
    private synchronized void sendQueue() {
        loadQueue();
        // Returns while a send is in flight; that send's callback starts the next one.
        if (mSending || mQueue.isEmpty()) {
            return;
        }
        mSending = true;
        final TaboolaMobileEvent event = mQueue.get(0);
        event.sendEvent(mNetworkManager, new TaboolaEvent.SendEventCallback() {
            @Override
            public void onSuccess() {
                synchronized (EventsManager.this) {
                    mSending = false;
                    // Removed as the object that was sent, not by position, since a trim during
                    // the send may already have dropped it.
                    mQueue.remove(event);
                    saveQueue();
                }
                // Called outside the lock; sendQueue takes the lock again itself.
                sendQueue();
            }

            @Override
            public void onFailure() {
                synchronized (EventsManager.this) {
                    mSending = false;
                    if (event.isValid()) {
                        // A valid event that failed stays first; sending resumes with the next
                        // report or the next construction.
                        return;
                    }
                    mQueue.remove(event);
                    saveQueue();
                }
                sendQueue();
            }
        });
    }

    /**
     * Called only from methods that hold the lock.
     */
    private void loadQueue() {
        if (mLoaded) {
            return;
        }
        mLoaded = true;
        try {
            JSONArray saved = new JSONArray(mPrefs.getString(KEY_QUEUE, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                TaboolaMobileEvent event = new TaboolaMobileEvent(new HashMap<String, String>());
                // Each saved object is rebuilt on an event made with an empty map; a parse error
                // stops the load there, keeping the events read so far.
                event.fromJson(saved.getJSONObject(i));
                mQueue.add(event);
            }
        } catch (JSONException e) {
            Logger.e(TAG, "loadQueue | " + e.getMessage());
        }
    }

    private void saveQueue() {
        JSONArray saved = new JSONArray();
        for (TaboolaMobileEvent event : mQueue) {
            saved.put(event.toJson());
        }
        // The whole queue is written each time, and apply() writes it to disk in the background.
        mPrefs.edit().putString(KEY_QUEUE, saved.toString()).apply();
    }
}
