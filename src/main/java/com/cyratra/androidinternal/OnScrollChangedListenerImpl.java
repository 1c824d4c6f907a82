/*
 * Registers itself once, in the constructor, on the view's ViewTreeObserver, and passes each
 * scroll callback on to a list that holds no nulls or duplicates. clear empties the list and
 * unregisters.
 */
package com.cyratra.androidinternal;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * One scroll listener on a view's tree that hands each scroll on to several listeners.
 */
public class OnScrollChangedListenerImpl implements ViewTreeObserver.OnScrollChangedListener {
    private final View mView;
    private final List<ViewTreeObserver.OnScrollChangedListener> mListeners = new ArrayList<>();

    public OnScrollChangedListenerImpl(View view) {
        mView = view;
        mView.getViewTreeObserver().addOnScrollChangedListener(this);
    }

    public void addListener(ViewTreeObserver.OnScrollChangedListener listener) {
        // The contains check stops one listener from being called twice per scroll.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(ViewTreeObserver.OnScrollChangedListener listener) {
        mListeners.remove(listener);
    }

    /** Leaves the view's tree, with no listeners. */
    public void clear() {
        mListeners.clear();
        // Uses the view's current observer, which must be the one this registered on for removal
        // to work.
        mView.getViewTreeObserver().removeOnScrollChangedListener(this);
    }

    @Override
    public void onScrollChanged() {
        // A copy is iterated, so a listener may add or remove listeners during the callback
        // without a ConcurrentModificationException.
        for (ViewTreeObserver.OnScrollChangedListener listener : new ArrayList<>(mListeners)) {
            listener.onScrollChanged();
        }
    }
}
