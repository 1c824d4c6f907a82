package com.cyratra.androidinternal;

import com.cyratra.androidinternal.global_components.TaboolaContextManager;

/**
 * The SDK's static entry: the process's one core, built with the application context (which
 * TaboolaInitializer keeps at start-up) the first time it is needed.
 */
public class Taboola {
    private static ITaboolaImpl sTaboolaImpl;

    /**
     * Synchronized so concurrent first calls build one core. The field is set only after
     * internalGlobalInit returns, so no caller gets an uninitialised core.
     */
    public static synchronized ITaboolaImpl getTaboolaImpl() {
        if (sTaboolaImpl == null) {
            TaboolaImpl taboolaImpl = new TaboolaImpl();
            taboolaImpl.internalGlobalInit(TaboolaContextManager.getInstance().getApplicationContext());
            sTaboolaImpl = taboolaImpl;
        }
        return sTaboolaImpl;
    }

    /** The publisher that the app's own events are reported for. */
    public static void init(PublisherInfo publisherInfo) {
        getTaboolaImpl().init(publisherInfo);
    }
}
