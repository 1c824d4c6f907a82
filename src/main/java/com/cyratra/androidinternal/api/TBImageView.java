package com.cyratra.androidinternal.api;

import android.content.Context;
import android.widget.ImageView;

/**
 * A recommendation's image view: it reports the item available when shown and visible when
 * half of it is on screen, and hands its clicks to the item.
 */
public class TBImageView extends ImageView {
    private final ItemViewTracker mTracker = new ItemViewTracker(this);

    /**
     * publisherId isn't kept.
     */
    public TBImageView(Context context, String publisherId) {
        super(context);
    }

    public void setRecommendationItem(TBRecommendationItem item) {
        mTracker.setItem(item);
    }

    public void stopVisibilityCheck() {
        mTracker.stop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After super, so the view is already attached when the tracker reports it and posts its
        // check.
        mTracker.onAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Before super: any pending check is dropped while the view is still attached.
        mTracker.onDetached();
        super.onDetachedFromWindow();
    }
}
