/*
 * Shows an animated ad by setting the frame its BeltaraGifMedia hands out, then posting the next
 * step on the view's own queue for the decoder's next delay.
 */
package com.beltara.hoood.adex.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.beltara.hoood.adex.banner.BeltaraGifMedia;

/**
 * Plays an animated ad: each frame of its decoder for that frame's delay, over and over, while
 * the view is attached.
 */
public class BeltaraGifView extends ImageView {
    private final BeltaraGifMedia mMedia = new BeltaraGifMedia();
    private final Runnable mNextFrame = this::showNextFrame;

    public BeltaraGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifDecoder(GifDecoder gifDecoder) {
        mMedia.setGifDecoder(gifDecoder);
    }

    public void play() {
        // Drops any pending step first, so calling play twice doesn't start two loops.
        removeCallbacks(mNextFrame);
        showNextFrame();
    }

    private void showNextFrame() {
        Bitmap frame = mMedia.getMainImage();
        // With no frame nothing is posted, so the loop stops until play is called again.
        if (frame == null) return;
        setImageBitmap(frame);
        // A delay below 20 ms, for example 0, is raised to 20 so the loop doesn't run flat out.
        postDelayed(mNextFrame, Math.max(mMedia.gifDecoder().getNextDelay(), 20));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the queued step so frames stop being posted once the view leaves the window.
        removeCallbacks(mNextFrame);
        super.onDetachedFromWindow();
    }
}
