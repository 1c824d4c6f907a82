/*
 * A WebView that shares touch scrolling with its nearest parent scroll view and reports its scroll
 * position. On attach it records the parent's screen top. If interception, the progress bar and
 * online state are all on, it also registers a parent listener that asks TaboolaJs to show a
 * progress bar when the parent reaches its bottom. onTouchEvent decides on each move whether the
 * parent may intercept, using the recorded top, the gesture listener's angle check and the
 * carousel flag set by carouselTouchStart. onScrollChanged tracks whether the page is at its top
 * and notifies the registered listener. Detach unregisters the parent listener; clearDependencies
 * drops the detector, which the next attach recreates.
 */
package com.cyratra.androidinternal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import com.cyratra.androidinternal.js.TaboolaJs;
import com.cyratra.androidinternal.listeners.ScrollToTopListener;
import com.cyratra.androidinternal.utils.SdkDetailsHelper;

public class TaboolaWebView extends WebView {

    private static final String TAG = TaboolaWebView.class.getSimpleName();

    /**
     * Looked up through SdkDetailsHelper on attach unless already set, and cleared on detach, so
     * each attach resolves it again.
     */
    protected View mScrollviewParent;
    /**
     * Coordinates of the last down event; mDeltaY is the vertical distance from it and is positive
     * when the finger moved up.
     */
    private float mOldPointX = 0;
    private float mOldPointY = 0;
    private float mDeltaY;

    /**
     * Reused by every screen-top check instead of being allocated per touch event.
     */
    private final int[] mViewLocation = new int[2];

    /**
     * Set by carouselTouchStart and cleared on up or cancel when horizontal scroll is enabled;
     * while set, a horizontal swipe stays with this view.
     */
    private boolean mLastClickDownWasOnCarousel;
    private boolean mScrolledToTop;
    // the listener must be created before the detector that uses it
    private SimpleOnGestureListener mGestureDetectorListener = getSimpleOnGestureListener();
    private GestureDetector mGestureDetector = getGestureDetector();

    /**
     * Screen y of the parent scroll view at attach time; -1 means no parent was found, which turns
     * interception off.
     */
    private int mTopScrollview = -1;

    private ScrollToTopListener mScrollTopListener;
    // When true, touch scrolling is coordinated with the parent scroll view.
    protected boolean mShouldInterceptScroll = false;
    /**
     * Pixel thresholds for a horizontal swipe: the horizontal travel must exceed 120 and be at
     * least 1.4 times the vertical travel.
     */
    private static final int MIN_DISTANCE = 120;
    private static final float OFFSET_DELTA_X = 1.4f;
    protected boolean mEnableHorizontalScroll = false;
    protected boolean mProgressBarEnabled = true;
    /**
     * Lets the first arrival at the parent's bottom show the progress bar even when the page is
     * not scrolled to its top.
     */
    private boolean mIsFirstTimeReachedEnd = true;
    private OnScrollChangedListenerImpl mParentOnScrollChangedListenerImpl;
    // The parent scroll listener that shows the progress bar is only added while this is true.
    protected boolean mIsOnline = true;
    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;

    public TaboolaWebView(Context context) {
        super(context);
    }

    public TaboolaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaboolaWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private SimpleOnGestureListener getSimpleOnGestureListener() {
        return new SimpleOnGestureListener();
    }

    private GestureDetector getGestureDetector() {
        return new GestureDetector(getContext(), mGestureDetectorListener);
    }

    private static class SimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        private boolean mHorizontalSwipeDetected;

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            if (event1 != null && event2 != null) {
                // deltaY is inverted so that upward is positive. Moving 100 right and 30 up gives
                // atan2(30, 100), about 16.7 degrees, which counts as horizontal; 30 right and 100
                // down gives about -73 degrees, which counts as vertical. The flag keeps its last
                // value until the next scroll.
                float deltaY = event1.getY() - event2.getY();
                float deltaX = event2.getX() - event1.getX();
                float angle = (float) Math.toDegrees(Math.atan2(deltaY, deltaX));

                mHorizontalSwipeDetected = ((angle > -45 && angle <= 45) || (angle >= 135 && angle <= 180) || (angle < -135 && angle >= -180));
            }
            // we don't consume the event, let it propagate further
            return false;
        }

        boolean isHorizontalSwipeDetected() {
            return mHorizontalSwipeDetected;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // clearDependencies nulls these, so a view reattached after it gets a fresh detector and
        // listener.
        if (mGestureDetectorListener == null) {
            mGestureDetectorListener = getSimpleOnGestureListener();
        }
        if (mGestureDetector == null) {
            mGestureDetector = getGestureDetector();
        }
        if (mScrollviewParent == null) {
            mScrollviewParent = SdkDetailsHelper.getParentScrollView(this);
        }

        if (mScrollviewParent != null) {

            final int[] scrollviewParentLocation = new int[2];
            mScrollviewParent.getLocationOnScreen(scrollviewParentLocation);
            // Only the vertical coordinate is kept; the widget's top must reach this line before
            // touch interception starts.
            mTopScrollview = scrollviewParentLocation[1];

            // The progress-bar listener is added only when all three flags hold; otherwise the
            // parent top is still recorded but nothing is registered.
            if (mShouldInterceptScroll && mProgressBarEnabled && mIsOnline) {
                initParentViewScrollChangeListener();
                if (onScrollChangedListener == null) {
                    // Created once and kept until detach, so attaches in between reuse the same
                    // instance.
                    onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            if (mScrollviewParent != null) {
                                // Fires when the parent cannot scroll further down and either the
                                // page is at its top or this is the first arrival at the bottom;
                                // after that first time, only the at-top case shows the bar.
                                if (!mScrollviewParent.canScrollVertically(1)
                                        && (isScrolledToTop() || mIsFirstTimeReachedEnd)) {
                                    mIsFirstTimeReachedEnd = false;
                                    if (mShouldInterceptScroll) {
                                        showProgressBarJS();
                                    }
                                }
                            }
                        }
                    };
                }
                mParentOnScrollChangedListenerImpl.addListener(onScrollChangedListener);
            }
        }
        if (SdkDetailsHelper.shouldRemoveFocus(this)) {
            setFocusable(false);
        }
    }

    private void initParentViewScrollChangeListener() {
        if (mParentOnScrollChangedListenerImpl == null) {
            mParentOnScrollChangedListenerImpl = new OnScrollChangedListenerImpl(mScrollviewParent);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mParentOnScrollChangedListenerImpl != null) {
            // The listener is nulled after removal so the next attach builds and registers a new
            // one; the wrapper object is kept for reuse.
            mParentOnScrollChangedListenerImpl.removeListener(onScrollChangedListener);
            onScrollChangedListener = null;
        }
        mScrollviewParent = null;
        super.onDetachedFromWindow();
    }

    /**
     * The detector and wrapper exist again only after the view is reattached; onTouchEvent skips
     * the detector while it is null.
     */
    protected void clearDependencies() {
        mGestureDetector = null;
        mGestureDetectorListener = null;
        onScrollChangedListener = null;
        if (mParentOnScrollChangedListenerImpl != null) {
            mParentOnScrollChangedListenerImpl.clear();
            mParentOnScrollChangedListenerImpl = null;
        }
    }

    private void showProgressBarJS() {
        TaboolaJs.getInstance().showProgressBar(TaboolaWebView.this);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Uses getScrollY() rather than t; the callback fires only at the top and only when the
        // last step did not move down, e.g. t=0 and oldt=40 give deltaY -40 and a callback.
        mScrolledToTop = (getScrollY() == 0);
        if (mScrolledToTop) {
            int deltaY = t - oldt;

            if (deltaY <= 0 && mScrollTopListener != null) {
                mScrollTopListener.onTaboolaWidgetOnTop();
            }
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Needs the flag and a known parent top. With the parent top at y=200, a widget top at 180
        // counts as at the screen top but one at 220 does not, and its touches go straight to the
        // WebView.
        if (isScrollInterceptionEnabled()) {
            if (isWidgetAtScreenTop()) {
                if (mEnableHorizontalScroll && mGestureDetector != null) {
                    // Every event goes to the detector so that its swipe flag reflects the current
                    // gesture.
                    mGestureDetector.onTouchEvent(ev);
                }
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mOldPointY = ev.getY();
                        mOldPointX = ev.getX();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        mDeltaY = mOldPointY - ev.getY();

                        if (mEnableHorizontalScroll) {
                            // A horizontal swipe that began on a carousel keeps the parent out,
                            // and any other horizontal swipe lets the parent intercept; both
                            // return early and skip the vertical decision below.
                            if (isHorizontalScrolling(ev)) {
                                if (mLastClickDownWasOnCarousel) {
                                    requestDisallowInterceptTouchEvent(true);
                                    return super.onTouchEvent(ev);

                                }
                                requestDisallowInterceptTouchEvent(false);
                                return super.onTouchEvent(ev);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Up ends the gesture: the carousel flag resets and interception is
                        // disallowed again before returning.
                        if (mEnableHorizontalScroll) {
                            requestDisallowInterceptTouchEvent(true);
                            mLastClickDownWasOnCarousel = false;
                        }
                        return super.onTouchEvent(ev);
                    case MotionEvent.ACTION_CANCEL:
                        // Unlike up, cancel falls through to the vertical decision below.
                        if (mEnableHorizontalScroll) {
                            mLastClickDownWasOnCarousel = false;
                        }
                        break;
                    default:
                        return super.onTouchEvent(ev);
                }
                // let the parent intercept when the webview is at its top and the finger moves down
                if (!canScrollVertically(-1) && (mDeltaY < 0)) {
                    requestDisallowInterceptTouchEvent(false);
                } else {
                    // Any other case, such as a finger moving up (mDeltaY > 0) or a page that can
                    // still scroll up, keeps the parent from intercepting.
                    requestDisallowInterceptTouchEvent(true);
                }

            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean isHorizontalScrolling(MotionEvent e) {
        float deltaX = mOldPointX - e.getX();

        float absDeltaX = Math.abs(deltaX);
        float absDeltaY = Math.abs(mDeltaY);

        // Example: 150 px across and 100 px down passes, since 150 > 120 and 150 >= 140; 130
        // across and 100 down fails the 1.4 ratio.
        return mGestureDetectorListener.isHorizontalSwipeDetected() && absDeltaX > MIN_DISTANCE && absDeltaX >= (absDeltaY * OFFSET_DELTA_X);
    }

    private boolean isWidgetAtScreenTop() {
        getLocationOnScreen(mViewLocation) ;
        return mViewLocation[1] <= mTopScrollview;
    }

    private boolean isScrollInterceptionEnabled() {
        return mShouldInterceptScroll && mTopScrollview > -1;
    }

    public void carouselTouchStart() {
        // The flag lasts until the gesture's up or cancel, and is reset there only when horizontal
        // scroll is enabled.
        mLastClickDownWasOnCarousel = true;
    }

    public boolean isScrolledToTop() {
        return mScrolledToTop;
    }

    public void registerScrollToTopListener(ScrollToTopListener listener) {
        // Only one listener is held, so registering replaces the previous one.
        this.mScrollTopListener = listener;
    }

    public void unregisterScrollToTopListener() {
        this.mScrollTopListener = null;
    }
}
