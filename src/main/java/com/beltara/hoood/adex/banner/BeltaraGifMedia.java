/*
 * Animated media content backed by a GIF decoder. Each getMainImage call advances the decoder one
 * frame and returns that frame, or null before a decoder is set. Bitmaps passed to setMainImage
 * are ignored.
 */
package com.beltara.hoood.adex.banner;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

public class BeltaraGifMedia implements MediaContent {

    private StandardGifDecoder mGifDecoder;

    @Override
    public void setGifDecoder(GifDecoder aGifDecoder) {
        // The cast throws ClassCastException for any decoder that is not a StandardGifDecoder.
        mGifDecoder = (StandardGifDecoder) aGifDecoder;
    }

    @Override
    public Bitmap getMainImage() {
        if (mGifDecoder == null) {
            return null;
        }
        mGifDecoder.advance();
        return mGifDecoder.getNextFrame();
    }

    @Override
    public boolean isAnimated() {
        return true;
    }

    @Override
    public void setMainImage(Bitmap aBitmap) {
    }

    @Override
    public GifDecoder gifDecoder() {
        return mGifDecoder;
    }

}
