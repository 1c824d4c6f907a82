package com.beltara.hoood.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.beltara.hoood.BeltaraHoood;

/**
 * Follows the app's activities: which one is in front, a session event with the name of each
 * screen shown once the SDK is initialised, and the listener waiting for an activity to show
 * something over it.
 */
public class BeltaraAnalyticsAppState implements Application.ActivityLifecycleCallbacks {
    private final Context mContext;
    @Nullable
    private Activity mCurrentActivity;
    @Nullable
    private BeltaraHoood mBeltaraHoood;
    @Nullable
    private ActivityExistListener mActivityExistListener;

    public BeltaraAnalyticsAppState(Context context) {
        // The application context, so that no activity is held. registerLifecycle() relies on it
        // being the Application.
        mContext = context.getApplicationContext();
    }

    public void registerLifecycle() {
        ((Application) mContext).registerActivityLifecycleCallbacks(this);
    }

    public void setBeltaraInstance(BeltaraHoood beltaraHoood) {
        mBeltaraHoood = beltaraHoood;
    }

    @Nullable
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * The listener hears of the activity in front now, if there is one, and of each activity
     * that comes to the front until it is reset.
     */
    public void setActivityAvailableListener(ActivityExistListener listener) {
        mActivityExistListener = listener;
        // A listener set while an activity is in front hears of it at once. It hears again on
        // every later resume.
        if (mCurrentActivity != null) listener.exist(mCurrentActivity);
    }

    public void resetActivityAvailableListener() {
        mActivityExistListener = null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mCurrentActivity = activity;
        // No session events are sent before setBeltaraInstance(). getCanonicalName() is null for
        // anonymous and local classes.
        if (mBeltaraHoood != null) mBeltaraHoood.sessionEvent(activity.getClass().getCanonicalName());
        if (mActivityExistListener != null) mActivityExistListener.exist(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared only for the current activity. A late pause of the previous activity, arriving
        // after the next one resumed, leaves the new one in place.
        if (mCurrentActivity == activity) mCurrentActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface ActivityExistListener {
        void exist(Activity activity);
    }
}
