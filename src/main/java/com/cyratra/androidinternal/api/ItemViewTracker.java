package com.cyratra.androidinternal.api;

import android.graphics.Rect;
import android.view.View;

/**
 * What an item's view tells its item: that it is shown (attached), that half of it is on screen
 * (checked while attached, until the item is visible), and its clicks.
 */
class ItemViewTracker implements Runnable {
    /**
     * How often the half-visible check repeats while the view is attached and the item isn't
     * visible yet.
     */
    private static final long CHECK_INTERVAL_MS = 300;
    private final View mView;
    private TBRecommendationItem mItem;
    private boolean mStopped;

    ItemViewTracker(View view) {
        mView = view;
        view.setOnClickListener(clicked -> {
            if (mItem != null) {
                mItem.onViewClick(clicked.getContext());
            }
        });
    }

    void setItem(TBRecommendationItem item) {
        mItem = item;
    }

    void onAttached() {
        if (mItem != null) {
            mItem.onViewAvailable();
            // The check runs as a later message on the view's looper, not during the attach call.
            mView.post(this);
        }
    }

    void onDetached() {
        mView.removeCallbacks(this);
    }

    void stop() {
        // This flag stays set, so a later attach still reports the item available but never checks
        // visibility again.
        mStopped = true;
        mView.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (mStopped || mItem == null) {
            return;
        }
        Rect visible = new Rect();
        // Long, so a large width times height can't overflow int. The area is zero before layout,
        // which keeps the check polling.
        long area = (long) mView.getWidth() * mView.getHeight();
        if (area > 0 && mView.isShown() && mView.getGlobalVisibleRect(visible)
                && 2L * visible.width() * visible.height() >= area) {
            mItem.onViewVisible();
        } else {
            mView.postDelayed(this, CHECK_INTERVAL_MS);
        }
    }
}
