/*
 * Creates one HttpManager and one State from the given Context and gives that same HttpManager to
 * each of the five request handlers, so they all send through a single client. The short
 * constructor builds default handlers, and the long one takes handlers from the caller. Callers
 * reach the handlers, the client and the State only through getters. Every field is assigned once,
 * in the constructor.
 */
package com.cyratra.androidinternal.global_components.network;

import android.content.Context;

import com.cyratra.androidinternal.api.HttpManager;
import com.cyratra.androidinternal.api.State;
import com.cyratra.androidinternal.global_components.network.handlers.BintrayHandler;
import com.cyratra.androidinternal.global_components.network.handlers.EventsManagerHandler;
import com.cyratra.androidinternal.global_components.network.handlers.KibanaHandler;
import com.cyratra.androidinternal.global_components.network.handlers.KustoHandler;
import com.cyratra.androidinternal.global_components.network.handlers.TrackingHandler;

public class NetworkManager {


    private final KibanaHandler mKibanaHandler;
    private final BintrayHandler mBintrayHandler;
    private final TrackingHandler mTrackingHandler;
    private final EventsManagerHandler mEventsManagerHandler;
    private final KustoHandler mKustoHandler;
    private State mState;
    private final HttpManager mHttpManager;

    public NetworkManager(Context context) {
        // Handlers built with no-argument constructors have no HttpManager until the constructor
        // below injects one.
        this(context, new KibanaHandler(), new BintrayHandler(), new TrackingHandler(), new EventsManagerHandler(), new KustoHandler());
    }

    /**
     * Every handler argument must be non-null, because setHttpManager is called on each; a null
     * handler throws NullPointerException here.
     */
    public NetworkManager(Context context, KibanaHandler kibanaHandler, BintrayHandler bintrayHandler, TrackingHandler trackingHandler, EventsManagerHandler eventsManagerHandler, KustoHandler kustoHandler){
        mKibanaHandler = kibanaHandler;
        mBintrayHandler = bintrayHandler;
        mTrackingHandler = trackingHandler;
        mEventsManagerHandler = eventsManagerHandler;
        mKustoHandler = kustoHandler;
        mState = new State(context);
        mHttpManager = new HttpManager(context);
        // The shown handlers dereference mHttpManager in their request methods, so the client must
        // be injected before any request is sent, or the first send fails.
        mKibanaHandler.setHttpManager(mHttpManager);
        mBintrayHandler.setHttpManager(mHttpManager);
        mTrackingHandler.setHttpManager(mHttpManager);
        mEventsManagerHandler.setHttpManager(mHttpManager);
        mKustoHandler.setHttpManager(mHttpManager);
    }

    public KibanaHandler getKibanaHandler() {
        return mKibanaHandler;
    }

    public BintrayHandler getBintrayHandler() {
        return mBintrayHandler;
    }

    public TrackingHandler getTrackingHandler() {
        return mTrackingHandler;
    }

    public EventsManagerHandler getEventsManagerHandler() {
        return mEventsManagerHandler;
    }

    public KustoHandler getKustoHandler() {
        return mKustoHandler;
    }

    public HttpManager getHttpManager() {
        return mHttpManager;
    }

    public State getState() {
        return mState;
    }

}
