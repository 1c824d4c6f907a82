package com.cyratra.androidinternal.global_components.gueh;

import android.content.Context;

import com.cyratra.androidinternal.global_components.network.NetworkManager;
import com.cyratra.androidinternal.utils.Logger;

import java.util.ArrayList;

/**
 * Generic Global Uncaught Exception Handler. Provides the basic structure for
 * handling uncaught exceptions.
 * <p>
 * Upon start(), the GlobalUncaughtExceptionHandler (hereafter known as 'GUEH') sets the Thread
 * default UncaughtExceptionHandler. In this handler, the main logic begins, allowing
 * us to disassemble whichever caught Exception and do whatever we may need to do with it.
 */

public abstract class GlobalUncaughtExceptionHandler {
    protected static final String TAG = GlobalUncaughtExceptionHandler.class.getSimpleName();
    protected Thread.UncaughtExceptionHandler mAndroidDefaultHandler;
    private Thread.UncaughtExceptionHandler mTaboolaGenericExceptionHandler;
    private boolean mIsEnabled;
    protected ArrayList<TaboolaExceptionHandler> mTaboolaExceptionHandlerList;
    protected Throwable mLastThrownException;

    public GlobalUncaughtExceptionHandler(NetworkManager networkManager, Context appContext) {
        mIsEnabled = false;
        mTaboolaExceptionHandlerList = new ArrayList<>();
        registerExceptionHandler(new SDKExceptionHandler(appContext, networkManager));
        // The handler list must exist and hold the SDK handler before the behaviour is built,
        // since getGUEHBehaviour may read it.
        mTaboolaGenericExceptionHandler = getGUEHBehaviour();
    }

    /**
     * Use this method to register the various TaboolaExceptionHandlers that are
     * supported by the mobile sdk.
     * @param taboolaExceptionHandler singleExceptionHandler;
     **/
    public void registerExceptionHandler(TaboolaExceptionHandler taboolaExceptionHandler) {
        mTaboolaExceptionHandlerList.add(taboolaExceptionHandler);
    }

    /**
     * Checks for a cycle of identical exceptions.
     * @param throwable Incoming throwable
     * @param lastThrownException Last throwable
     * @return True if throwables have same LocalizedMessage.
     **/
    protected boolean checkSameException(Throwable throwable, Throwable lastThrownException) {
        // Exceptions whose localized message is null are never treated as repeats, so only
        // message-bearing throwables can trigger cycle detection.
        if (throwable != null && throwable.getLocalizedMessage() != null && lastThrownException != null &&
                lastThrownException.getLocalizedMessage() != null) {
            boolean isSame = throwable.getLocalizedMessage().equals(lastThrownException.getLocalizedMessage());
            if (isSame) {
                Logger.d(TAG, "Incoming exception is the same as last one thrown in this session. Suspecting cycle, not handling.");
            }
            return isSame;
        } else {
            return false;
        }
    }

    /**
     * Provides the handler that GlobalUncaughtExceptionHandler.start() sets
     * as the default uncaught exception handler.
     **/
    protected abstract Thread.UncaughtExceptionHandler getGUEHBehaviour();

    /**
     * This constructor leaves the handler list null, so registerExceptionHandler would throw on an
     * instance built this way.
     */
    public GlobalUncaughtExceptionHandler(Thread.UncaughtExceptionHandler exceptionHandler) {
        mTaboolaGenericExceptionHandler = exceptionHandler;
    }

    /**
     * Gets called to set Android's default UncaughtExceptionHandler to GUEH.
     * Also sets the uncaught exception flow's main brain: 'uncaughtException(...)'.
     **/
    public GlobalUncaughtExceptionHandler start() {
        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Detection relies on the current default handler's toString containing this class's
        // simple name; a handler whose toString lacks it is not recognised.
        if (checkRedundantStart(defaultUncaughtExceptionHandler)) {
            Logger.e(TAG, "GlobalUncaughtExceptionHandler | start | redundantStart detected, not setting GUEH.");
            return this;
        }

        // The previous default is kept so stop can restore it; a redundant start returns early and
        // leaves it unchanged.
        mAndroidDefaultHandler = defaultUncaughtExceptionHandler;
        Thread.setDefaultUncaughtExceptionHandler(mTaboolaGenericExceptionHandler);
        mIsEnabled = true;

        return this;
    }

    /**
     * Fail safe against setting GUEH when the current default handler is already GUEH.
     **/
    private boolean checkRedundantStart(Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler) {
        if (defaultUncaughtExceptionHandler != null && defaultUncaughtExceptionHandler.toString().contains(TAG)) {
            Logger.d(TAG, "GlobalUncaughtExceptionHandler | start | GUEH.start() found current handler to be GUEH, avoiding looping error.");
            return true;
        }
        return false;
    }

    /**
     * By restoring the previous default exception handler, normal Android operation
     * will be restored.
     */
    public void stop() {
        // Calling stop without a prior successful start installs null, which clears the default
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(mAndroidDefaultHandler);
        mIsEnabled = false;
    }

    public void toggle(boolean isOn) {
        // The enabled flag makes toggle idempotent; repeated calls with the same value do nothing.
        if (isOn && !mIsEnabled) {
            start();
        } else if (!isOn && mIsEnabled) {
            stop();
        }
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }
}
