package com.cyratra.android.plus.core;

import android.content.Context;

/**
 * Keeps the periodic refresh of SDK+'s config scheduled.
 */
public interface ICoreController {

    /** (Re)schedules the refresh when its interval isn't the one scheduled before. */
    void rescheduleJobIfNeeded(Context context, CoreLocalStorage coreLocalStorage, long configRefreshIntervalMs);
}
