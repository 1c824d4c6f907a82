package com.cyratra.androidinternal.global_components.gueh;

/**
 * One of the handlers that the SDK's GlobalUncaughtExceptionHandler hands each uncaught exception
 * to, before the app's own handler runs.
 */
public abstract class TaboolaExceptionHandler {

    /**
     * Called for every uncaught exception. Each implementation decides for itself which exceptions
     * it acts on.
     */
    public abstract void handle(Thread thread, Throwable throwable);

    /** Whether a frame of the throwable, or of its causes, lies in the package. */
    protected static boolean comesFrom(Throwable throwable, String packagePrefix) {
        // Walks the cause chain, so an app exception that wraps one thrown in the SDK still
        // counts. An empty stack trace matches nothing.
        for (Throwable cause = throwable; cause != null; cause = cause.getCause()) {
            for (StackTraceElement frame : cause.getStackTrace()) {
                if (frame.getClassName().startsWith(packagePrefix)) {
                    return true;
                }
            }
        }
        return false;
    }
}
