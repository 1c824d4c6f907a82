/*
 * Schedules, checks and cancels one delayed local notification through WorkManager under a single
 * unique work name, so at most one such job is pending at a time. Start and cancel hand their
 * WorkManager call to the given executor and return at once, while the check blocks its caller
 * until WorkManager answers. When the delay has passed, WorkManager runs the nested worker, which
 * builds the notification from the stored custom texts and passes it to the renderer.
 */
package com.beltara.hoood.push.notifications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.beltara.hoood.BeltaraPrefManager;
import com.beltara.hoood.R;
import com.beltara.hoood.util.BeltaraLogUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The scheduled local notification: one WorkManager job that, once its delay has passed, shows a
 * notification with the texts given to the builder (the app's name and a default line without).
 */
public class BeltaraScheduledNotifications {
    private static final String TAG = BeltaraScheduledNotifications.class.getSimpleName();
    /**
     * The unique work name ties start, check and cancel to the same job, and the worker also sets
     * it as the notification's object.
     */
    static final String WORK_NAME = "beltara_scheduled_notification";

    /** Replaces any earlier scheduled notification with one due in delayMillis. */
    public static void startScheduledWorker(Context context, ExecutorService executor, long delayMillis) {
        // REPLACE cancels a pending job of the same name before enqueueing this one, so a call
        // with 60000 after one with 30000 leaves only the 60 s job, counted from the later call.
        executor.execute(() -> WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE,
                new OneTimeWorkRequest.Builder(ScheduledNotificationWorker.class)
                        .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS).build()));
    }

    public static boolean isWorkScheduled(Context context) {
        try {
            // get() blocks until WorkManager returns the list; an empty list, or one in which
            // every entry has finished (succeeded, failed or cancelled), gives false.
            List<WorkInfo> works = WorkManager.getInstance(context).getWorkInfosForUniqueWork(WORK_NAME).get();
            for (WorkInfo work : works) {
                if (!work.getState().isFinished()) return true;
            }
        } catch (Exception exception) {
            // Any failure of the lookup, including an interrupted wait, is logged and reported as
            // not scheduled.
            BeltaraLogUtils.w(TAG, "isWorkScheduled(): " + exception);
        }
        return false;
    }

    public static void cancelScheduledWorker(Context context, ExecutorService executor) {
        executor.execute(() -> WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME));
    }

    /** Shows the scheduled notification when WorkManager runs it. */
    public static class ScheduledNotificationWorker extends Worker {

        public ScheduledNotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        @NonNull
        @Override
        public Result doWork() {
            Context context = getApplicationContext();
            String title = BeltaraPrefManager.getCustomNotificationTitle();
            String body = BeltaraPrefManager.getCustomNotificationBody();
            BeltaraNotificationObject notification = new BeltaraNotificationObject();
            notification.setObject(WORK_NAME);
            notification.setScheduled(1);
            // An empty stored title means no custom one was set, so the app's label from the
            // package manager is shown instead; the body falls back to a string resource the same
            // way.
            notification.setTitle(title.isEmpty() ? context.getApplicationInfo().loadLabel(context.getPackageManager()).toString() : title);
            notification.setDescription(body.isEmpty() ? context.getString(R.string.beltara_scheduled_notification_body) : body);
            new BeltaraNotificationRenderer(context).renderNotification(notification);
            return Result.success();
        }
    }
}
