/*
 * Keeps one periodic WorkManager job that refreshes SDK+'s config, and the worker that job runs.
 * rescheduleJobIfNeeded compares the requested interval with the one stored in CoreLocalStorage,
 * replaces the unique job only when they differ, and then stores the new interval. On each run,
 * ConfigRefreshWorker builds a fresh ConfigManager from the application context and turns the
 * result of updateConfigs into success or retry.
 */
package com.cyratra.android.plus.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cyratra.android.plus.common.SharedLocalStorage;
import com.cyratra.android.plus.common.network.SdkPlusNetworkManager;
import com.cyratra.androidinternal.SdkCore;

import java.util.concurrent.TimeUnit;

/**
 * Schedules the config refresh as WorkManager periodic work, the first an interval after the
 * config that was just taken.
 */
public class CoreController implements ICoreController {
    /**
     * The unique work name; because every enqueue uses it, at most one refresh job exists, and a
     * later enqueue replaces the earlier one.
     */
    static final String CONFIG_REFRESH_WORK = "sdk_plus_config_refresh";

    @Override
    public void rescheduleJobIfNeeded(Context context, CoreLocalStorage coreLocalStorage, long configRefreshIntervalMs) {
        // An unchanged interval leaves the running job and its timing alone, so calling this on
        // every config load does not push the next refresh further away.
        if (coreLocalStorage.getLastConfigRefreshWorkScheduleIntervalMs() == configRefreshIntervalMs) {
            return;
        }
        // REPLACE cancels any job queued under the same name. The initial delay equals the period,
        // so with 3,600,000 ms the first refresh runs an hour after enqueue and then roughly
        // hourly; WorkManager raises periods below its 15-minute minimum to that minimum.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(CONFIG_REFRESH_WORK, ExistingPeriodicWorkPolicy.REPLACE,
                new PeriodicWorkRequest.Builder(ConfigRefreshWorker.class, configRefreshIntervalMs, TimeUnit.MILLISECONDS)
                        .setInitialDelay(configRefreshIntervalMs, TimeUnit.MILLISECONDS).build());
        // The interval is stored only after the enqueue call returns, so an exception there leaves
        // the old value and the next call tries again.
        coreLocalStorage.setLastConfigRefreshWorkScheduleIntervalMs(configRefreshIntervalMs);
    }

    /** Fetches the configs of the publisher that SDK+ was started for, and keeps them. */
    public static class ConfigRefreshWorker extends Worker {

        public ConfigRefreshWorker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        @NonNull
        @Override
        public Result doWork() {
            // The worker reads no static SDK state; it builds every dependency of ConfigManager
            // from the application context.
            Context context = getApplicationContext();
            ConfigManager configManager = new ConfigManager(context, new SharedLocalStorage(context),
                    new SdkPlusNetworkManager(new SdkCore().getSdkNetworkManager()), null, new CoreLocalStorage(context));
            // A false result from updateConfigs asks WorkManager to retry this run with backoff;
            // the periodic schedule itself stays in place.
            return configManager.updateConfigs() ? Result.success() : Result.retry();
        }
    }
}
