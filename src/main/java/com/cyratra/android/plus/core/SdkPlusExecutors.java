/*
 * Bundles the executors used across SDK+. One posts to the Android main thread through a Handler,
 * two are separate pools for worker and network tasks, and one is a single-thread executor that
 * runs disk I/O tasks one at a time in submission order. Each instance creates its own pools.
 */
package com.cyratra.android.plus.core;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SdkPlusExecutors {
    private final Executor mainThreadExecutor;
    private final Executor workerThreadExecutor;
    private final Executor networkExecutor;
    private final Executor diskIOExecutor;

    SdkPlusExecutors() {
        mainThreadExecutor = new MainThreadExecutor();
        workerThreadExecutor = getWorkerExecutor();
        // A separate call, so network tasks get their own pool apart from worker tasks.
        networkExecutor = getWorkerExecutor();
        diskIOExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * mainThreadExecutor
     */
    private static class MainThreadExecutor implements Executor {
        /**
         * Bound to the main Looper whatever thread builds it. post always queues, so a command
         * runs later even if execute is called on the main thread.
         */
        private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mainThreadHandler.post(command);
        }
    }

    private static Executor getWorkerExecutor() {
        // newWorkStealingPool exists only from API 24 (N). Older devices get a cached pool, which
        // adds threads as tasks arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Executors.newWorkStealingPool();
        } else {
            return Executors.newCachedThreadPool();
        }
    }

    /**
     * Getter
     */

    public Executor getDiskIOExecutor() {
        return diskIOExecutor;
    }

    public Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    public Executor getNetworkExecutor() {
        return networkExecutor;
    }

    public Executor getWorkerThreadExecutor() {
        return workerThreadExecutor;
    }
}
