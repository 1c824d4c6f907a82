/*
 * Still-image media content. It holds one bitmap set through setMainImage and returns it
 * unchanged, reports itself as not animated, ignores any GIF decoder, and returns null when asked
 * for one.
 */
package com.beltara.hoood.adex.banner;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;

public class BeltaraBitmapMedia implements MediaContent {

    private Bitmap mBitmap;

    @Override
    public void setGifDecoder(GifDecoder aGifDecoder) {
    }

    @Override
    public Bitmap getMainImage() {
        return mBitmap;
    }

    @Override
    public GifDecoder gifDecoder() {
        return null;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public void setMainImage(Bitmap aBitmap) {
        mBitmap = aBitmap;
    }
}
