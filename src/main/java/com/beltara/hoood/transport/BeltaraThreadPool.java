/*
 * Holds one lazily created, process-wide pool of four fixed threads that runs the Runnables handed
 * to it.
 */
package com.beltara.hoood.transport;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The worker threads that run the SDK's requests.
 */
public class BeltaraThreadPool {
    private static BeltaraThreadPool INSTANCE;
    /**
     * At most four requests run at once; the rest wait in the pool's queue in the order they were
     * added.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);

    public static synchronized BeltaraThreadPool getInstance() {
        if (INSTANCE == null)
            INSTANCE = new BeltaraThreadPool();
        return INSTANCE;
    }

    public void add(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
