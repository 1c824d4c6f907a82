package com.beltara.hoood.adex.banner;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;

/**
 * What an ad shows: a still image, or the frames of a GIF decoder.
 */
public interface MediaContent {

    void setGifDecoder(GifDecoder gifDecoder);

    Bitmap getMainImage();

    GifDecoder gifDecoder();

    /**
     * True when frames come from gifDecoder(), false for the still main image.
     */
    boolean isAnimated();

    void setMainImage(Bitmap bitmap);
}
