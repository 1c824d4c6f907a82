package com.cyratra.androidinternal.api;

import android.content.Context;

/**
 * The SDK's network state, kept by its NetworkManager; it holds nothing that is read yet.
 */
public class State {

    /**
     * The context is neither kept nor read.
     */
    public State(Context context) {
    }
}
