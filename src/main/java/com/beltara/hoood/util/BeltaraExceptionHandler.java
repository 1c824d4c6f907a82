package com.beltara.hoood.util;

import com.beltara.hoood.BeltaraRequest;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports the uncaught exceptions that come from the SDK's own code to the Hoood crash endpoint,
 * then hands every exception on to the handler that was installed before.
 */
public class BeltaraExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String SDK_PACKAGE = "com.beltara.hoood";
    private final Thread.UncaughtExceptionHandler mPrevious;

    private BeltaraExceptionHandler(Thread.UncaughtExceptionHandler previous) {
        mPrevious = previous;
    }

    /** Installs the handler once; later calls leave it as it is. */
    public static synchronized void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Checks the current default so a second call cannot wrap this handler around itself and
        // report twice.
        if (!(current instanceof BeltaraExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new BeltaraExceptionHandler(current));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            // The trace includes causes, so an SDK frame anywhere in the chain counts, subpackages
            // included.
            if (trace.toString().contains("at " + SDK_PACKAGE + ".")) {
                BeltaraRequest.getInstance().postCrash(trace.toString(), "uncaughtException(" + thread.getName() + ")");
            }
        } finally {
            // In finally so the earlier handler runs even if reporting throws. With none, handling
            // ends here.
            if (mPrevious != null) mPrevious.uncaughtException(thread, throwable);
        }
    }
}
