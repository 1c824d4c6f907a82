package com.cyratra.android.plus.notifications.push;

import android.app.Activity;
import android.os.Bundle;

import com.cyratra.android.plus.R;
import com.cyratra.android.plus.common.ConditionCheckUtil;
import com.cyratra.android.plus.core.AbsPushManager;
import com.cyratra.android.plus.core.BridgeInternalCore;
import com.cyratra.android.plus.core.PushManagerCallback;

/**
 * Where a tap on a breaking-news notification lands (action NOTIFICATION_CLICK_EVENT): over a
 * progress bar, the tap is tracked and the notification cancelled, then the article opens (with no
 * network, a toast says so instead).
 */
public class PushNotificationClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_progress_activity);
        // This runs for every intent, with or without extras or network, so the tap is always
        // handled.
        PushNotificationsStateHelper.handleIntent(this, getIntent());
        // Without extras or network, no article opens.
        if (getIntent().getExtras() != null && ConditionCheckUtil.isNetworkAvailable(this)) {
            BridgeInternalCore.getPushNotificationManagerAsync(new PushManagerCallback() {
                @Override
                public void onManagerRetrieved(AbsPushManager manager) {
                    // The activity may already be finishing here. getIntent still returns the
                    // launch intent.
                    manager.handleClick(getIntent().getExtras(), PushNotificationClickActivity.this);
                }

                @Override
                public void onManagerRetrieveFailed(Throwable throwable) {
                }
            });
        }
        // The activity finishes at once without waiting for the manager, so the progress layout
        // shows only briefly.
        finish();
    }
}
