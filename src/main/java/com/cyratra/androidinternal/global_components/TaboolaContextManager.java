package com.cyratra.androidinternal.global_components;

import android.content.Context;

/**
 * Holds the application context of the process (null until TaboolaContextProvider has run).
 */
public class TaboolaContextManager {
    private static final TaboolaContextManager INSTANCE = new TaboolaContextManager();
    private Context mApplicationContext;

    public static TaboolaContextManager getInstance() {
        return INSTANCE;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public void setApplicationContext(Context context) {
        // The application context is kept rather than the one given. getApplicationContext returns
        // null until this has run.
        mApplicationContext = context.getApplicationContext();
    }
}
