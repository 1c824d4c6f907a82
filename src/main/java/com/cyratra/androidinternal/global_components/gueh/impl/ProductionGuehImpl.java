/*
 * Supplies the uncaught-exception behaviour used in apps: the SDK's handlers run first, then the
 * handler that was the default before. It reads and writes the base class's shared fields
 * mLastThrownException, mTaboolaExceptionHandlerList and mAndroidDefaultHandler.
 */
package com.cyratra.androidinternal.global_components.gueh.impl;

import android.content.Context;

import com.cyratra.androidinternal.global_components.gueh.GlobalUncaughtExceptionHandler;
import com.cyratra.androidinternal.global_components.gueh.TaboolaExceptionHandler;
import com.cyratra.androidinternal.global_components.network.NetworkManager;
import com.cyratra.androidinternal.utils.Logger;

/**
 * The handler that runs in apps: each uncaught exception goes to the SDK's handlers (unless it
 * repeats the last one), then to the handler that was the default before.
 */
public class ProductionGuehImpl extends GlobalUncaughtExceptionHandler {

    public ProductionGuehImpl(NetworkManager networkManager, Context context) {
        super(networkManager, context);
    }

    @Override
    protected Thread.UncaughtExceptionHandler getGUEHBehaviour() {
        return new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                try {
                    // A throwable that checkSameException matches to the previous one is not
                    // reported again, but it still reaches the default handler through the finally
                    // block.
                    if (!checkSameException(throwable, mLastThrownException)) {
                        mLastThrownException = throwable;
                        for (TaboolaExceptionHandler handler : mTaboolaExceptionHandlerList) {
                            handler.handle(thread, throwable);
                        }
                    }
                } catch (Exception e) {
                    // A failing handler stops the rest of the list and is only logged, so the
                    // SDK's reporting never replaces the original crash.
                    Logger.e(TAG, "uncaughtException | a handler failed: " + e);
                } finally {
                    // Running this in finally keeps the app's normal crash behaviour even when
                    // reporting fails; with no earlier default handler, nothing else sees the
                    // exception.
                    if (mAndroidDefaultHandler != null) {
                        mAndroidDefaultHandler.uncaughtException(thread, throwable);
                    }
                }
            }

            @Override
            public String toString() {
                // Names the handler by the outer TAG and the identity hash, so logs that print the
                // default handler show it.
                return TAG + "@" + Integer.toHexString(hashCode());
            }
        };
    }
}
