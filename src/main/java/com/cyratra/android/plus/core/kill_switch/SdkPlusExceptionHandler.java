package com.cyratra.android.plus.core.kill_switch;

import android.content.Context;
import android.util.Log;

import com.cyratra.android.plus.core.CoreAnalyticsManager;
import com.cyratra.androidinternal.global_components.gueh.TaboolaExceptionHandler;

/**
 * Counts the uncaught exceptions that come from SDK+'s code and reports each (to Kusto and
 * Kibana); when as many as the config's threshold fall within its period, push notifications are
 * blocked for the config's duration.
 */
public class SdkPlusExceptionHandler extends TaboolaExceptionHandler {
    private static final String SDK_PLUS_PACKAGE = "com.cyratra.android.plus";
    private final KillSwitchStorage killSwitchStorage;
    private final FrequentCrashBlockConfig frequentCrashBlockConfig;
    private final CoreAnalyticsManager coreAnalyticsManager;

    public SdkPlusExceptionHandler(Context context, FrequentCrashBlockConfig frequentCrashBlockConfig, CoreAnalyticsManager coreAnalyticsManager) {
        killSwitchStorage = new KillSwitchStorage(context);
        this.frequentCrashBlockConfig = frequentCrashBlockConfig;
        this.coreAnalyticsManager = coreAnalyticsManager;
    }

    @Override
    public void handle(Thread thread, Throwable throwable) {
        // Exceptions that comesFrom doesn't tie to SDK+'s package are neither counted nor
        // reported.
        if (!comesFrom(throwable, SDK_PLUS_PACKAGE)) {
            return;
        }
        long now = System.currentTimeMillis();
        // The exception is stored before counting, so it is part of the count.
        killSwitchStorage.addExceptionOccurred(now);
        // This counts exceptions since now minus the period. For example, a 60000 ms period at
        // now=1000000 counts those since 940000.
        int count = killSwitchStorage.getCurrentExceptionCountForPeriod(now - frequentCrashBlockConfig.getExceptionCountPeriodMs());
        coreAnalyticsManager.sendUncaughtExceptionEvent(String.valueOf(throwable), Log.getStackTraceString(throwable), count,
                frequentCrashBlockConfig.getExceptionCountPeriodMs(), 0, 1);
        // For example, with threshold 3 the third exception in the period blocks push. Each later
        // one in the period moves the block start to now.
        if (count >= frequentCrashBlockConfig.getExceptionCountThreshold()) {
            killSwitchStorage.setLastNotificationBlockTriggeredTimestamp(now);
            coreAnalyticsManager.sendBlockedByFrequentCrashesExceeded(count);
        }
    }

    /** Whether push notifications are blocked now, by frequent crashes within the block's duration. */
    public static boolean isPushBlocked(Context context, FrequentCrashBlockConfig frequentCrashBlockConfig) {
        long blockedAt = new KillSwitchStorage(context).getLastNotificationBlockTriggeredTimestamp();
        // 0 means never blocked. For a trigger at T with a 3600000 ms duration, push stays blocked
        // until T+3600000.
        return blockedAt > 0 && System.currentTimeMillis() - blockedAt < frequentCrashBlockConfig.getKillSwitchDurationMs();
    }
}
