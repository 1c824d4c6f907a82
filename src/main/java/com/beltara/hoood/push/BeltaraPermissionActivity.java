package com.beltara.hoood.push;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.beltara.hoood.BeltaraHoood;
import com.beltara.hoood.analytics.BeltaraAnalyticsAppState;
import com.beltara.hoood.push.dialogs.CustomPermissionDialog;
import com.beltara.hoood.push.dialogs.BeltaraDialogClickListener;
import com.beltara.hoood.util.BeltaraUtils;

/**
 * <p>
 * Activity that requests the notification permission and handles the user's response.
 *
 * </p>
 */
public class BeltaraPermissionActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Log tag for this activity.
     */
    public final static String TAG = "BeltaraPermissionActivity";

    /**
     * Request code to identify the prompt of a notification permission request.
     */
    private static final int NOTIFICATION_PERMISSION_CODE = 672;

    /**
     * Permission requested for posting notifications.
     */
    private static final String NOTIFICATION_PERMISSION = "android.permission.POST_NOTIFICATIONS";

    /**
     * Dialog that shows up, if prompts are configured, to inform the user that they are being requested
     * permission to send notifications.
     */
    private CustomPermissionDialog mCustomPermissionDialog;

    /**
     * Flag that indicates that the permission has already been requested.
     */
    private static boolean requested;

    /**
     * Flag that indicates whether the application settings may be offered when the user rejects the permission.
     */
    private static boolean appSettings;

    /**
     * Callback to handle the user's response to the access prompt
     */
    private static ResultCallback sResultCallback;

    /**
     * Below API 23 there are no runtime permissions, so the callback is told the permission was
     * accepted and the activity closes at once. From API 23 on, the custom prompt is shown first
     * only when the config has prompts.
     */
    @Override
    /**
     * Method that is executed when the activity starts. Here we verify whether or not there is a configuration to show a
     * personalized prompt before launching the default notification permission prompt.
     *
     * @param savedInstanceState Activity saved instance state.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (BeltaraHoood.getInstance().configHasPrompts()) {
                // Positive goes on to the system permission request. Negative clears the activity
                // listener and finishes without asking, so the callback is never told of the
                // outcome.
                showCustomDialog(BeltaraPermissionActivity.this, new BeltaraDialogClickListener() {
                    @Override
                    public void onPositiveButtonClick() {
                        super.onPositiveButtonClick();
                        requestPermission();
                    }

                    @Override
                    public void onNegativeButtonClick() {
                        super.onNegativeButtonClick();
                        resetListenerAndFinishActivity();
                    }
                });
            } else {
                requestPermission();
            }
        } else {
            // Runtime permissions do not exist below API 23, so the permission counts as granted.
            if (sResultCallback != null) {
                sResultCallback.permissionAccepted();
            }
            finish();
        }

    }

    /**
     * The cancel listener is cleared before dismissing, so closing the dialog here does not report
     * a negative click, which would reset the listener and finish again.
     */
    @Override
    /**
     * Method to kill any custom dialog that is acquiring.
     */
    protected void onDestroy() {
        super.onDestroy();

        if (mCustomPermissionDialog != null) {
            mCustomPermissionDialog.setOnCancelListener(null);
            mCustomPermissionDialog.dismiss();
            mCustomPermissionDialog = null;
        }
    }

    /**
     * Method that requests the POST_NOTIFICATIONS permission and also reports that the prompt was requested.
     */
    private void requestPermission() {
        // The static flag stops the system prompt from being requested twice while a request is
        // outstanding. It is cleared only in onRequestPermissionsResult, so a request that never
        // returns a result blocks later prompts in the process.
        if (!requested) {
            requested = true;
            BeltaraHoood.getInstance().notificationsPromptRequested();
            requestPermissions(
                    new String[]{NOTIFICATION_PERMISSION},
                    NOTIFICATION_PERMISSION_CODE
            );
        }
    }

    /**
     * Method that launches the prompt of Hoood permission based on the value of the config and also indicates whether or not
     * the application settings will be shown.
     *
     * @param showAppSettings Shows whether or not the user can be shown the settings when he rejects the permission.
     * @param resultCallback  Result of the user's response to the prompt.
     */
    static void showPermissionPrompt(boolean showAppSettings, @NonNull ResultCallback resultCallback) {
        // Nothing is set up while a request is pending; the earlier callback and appSettings stay
        // in place.
        if (requested) {
            return;
        }
        sResultCallback = resultCallback;
        appSettings = showAppSettings;
        // The listener launches this activity on top of whichever activity becomes available, but
        // not on top of another instance of itself.
        BeltaraAnalyticsAppState.ActivityExistListener activityExistListener = new BeltaraAnalyticsAppState.ActivityExistListener() {
            @Override
            public void exist(Activity activity) {
                if (!activity.getClass().equals(BeltaraPermissionActivity.class)) {
                    Intent intent = new Intent(activity, BeltaraPermissionActivity.class);
                    // REORDER_TO_FRONT brings an existing instance in the task forward rather than
                    // stacking a second one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivity(intent);
                }
            }
        };
        BeltaraAnalyticsAppState beltaraAnalyticsAppState = BeltaraHoood.getInstance().getBeltaraAnalyticsAppState();
        if (beltaraAnalyticsAppState != null) {
            beltaraAnalyticsAppState.setActivityAvailableListener(activityExistListener);
        }
    }

    /***
     * Method to call the dialog that shows the reason for the prompt
     * @param activity is the activity where is called
     * @param clickListener sets the action in the new Dialog
     */
    private void showCustomDialog(Activity activity, BeltaraDialogClickListener clickListener) {
        // With no network the HTML prompt is skipped and treated as a positive click, so the
        // system prompt is requested at once.
        if (!BeltaraUtils.isNetworkAvailable(activity)) {
            clickListener.onPositiveButtonClick();
            return;
        }
        mCustomPermissionDialog = new CustomPermissionDialog(activity);
        mCustomPermissionDialog.setBeltaraDialogClickListener(clickListener);
        mCustomPermissionDialog.show();
    }

    /**
     * Method that resets the listeners that are executed upon entering an activity, and so the finish() of this activity.
     */
    private void resetListenerAndFinishActivity () {
        // Clears the activity listener so this activity is not launched again when the next
        // activity appears.
        BeltaraAnalyticsAppState beltaraAnalyticsAppState = BeltaraHoood.getInstance().getBeltaraAnalyticsAppState();
        if (beltaraAnalyticsAppState != null) {
            beltaraAnalyticsAppState.resetActivityAvailableListener();
        }
        finish();
    }

    /**
     * Method that determines whether or not application settings should be shown to the user.
     */
    private boolean showAppSettings() {
        // Settings are offered only when the caller allowed them and the system will show no
        // rationale. After a rejection, the rationale flag being false is the case where the
        // system prompt will no longer appear.
        return appSettings && !ActivityCompat.shouldShowRequestPermissionRationale(this, NOTIFICATION_PERMISSION);
    }

    @Override
    /**
     * Method for when the user responds to the notification permission request. In this method we also determine whether or not
     * to show application settings.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The flag is cleared right away, so a new prompt can be set up even before the delayed
        // callback runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        requested = false;
        // The outcome is reported 500 ms later, after this activity has already been finished by
        // the call below. The Handler is bound to the current thread's looper.
        new Handler().postDelayed(() -> {
            if (requestCode == NOTIFICATION_PERMISSION_CODE) {
                // An empty grantResults, as when the request is interrupted, is treated as a
                // rejection.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sResultCallback.permissionAccepted();
                } else {
                    sResultCallback.permissionRejected(showAppSettings());
                }
            }
        }, 500);
        resetListenerAndFinishActivity();
    }

    /**
     * <p>
     * Callback to know the result of the permission prompt.
     * </p>
     */
    interface ResultCallback {

        /**
         * Method that notifies when the user has accepted the prompt.
         */
        void permissionAccepted();

        /**
         * Method that notifies when the user has rejected the system prompt.
         *
         * @param showAppSettings Flag that indicates whether or not to show the user application settings.
         */
        void permissionRejected(boolean showAppSettings);
    }
}
