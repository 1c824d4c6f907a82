/*
 * Fetches a GIF over HTTP on the calling thread, buffers the whole body in memory and hands it to
 * Glide's StandardGifDecoder. The decoder gets its frames and work arrays through a provider that
 * allocates new ones each time. Any failure gives null instead of an exception.
 */
package com.beltara.hoood.adex.gif;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.beltara.hoood.util.BeltaraLogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an animated ad on the calling thread and reads it into a GIF decoder.
 */
public class MediaHelper {
    private static final String TAG = MediaHelper.class.getSimpleName();

    /** The decoder of the GIF at the url, or null when it can't be had or read. */
    public StandardGifDecoder downloadGif(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows 15 s to connect and 15 s of silence per read, so a stalled server ends in
            // null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Copies the body in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            StandardGifDecoder decoder = new StandardGifDecoder(new BitmapProvider());
            // A decoder that read the bytes but found no frames would have nothing to show, so it
            // is treated like a failed read.
            if (decoder.read(bytes.toByteArray()) != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
                return null;
            }
            return decoder;
        } catch (Exception exception) {
            BeltaraLogUtils.w(TAG, "downloadGif(" + url + "): " + exception);
            return null;
        } finally {
            // Runs on every path, after try-with-resources has already closed the stream.
            if (connection != null) connection.disconnect();
        }
    }

    /** Gives the decoder new frames and buffers; nothing is pooled. */
    private static class BitmapProvider implements GifDecoder.BitmapProvider {

        @NonNull
        @Override
        public Bitmap obtain(int width, int height, @NonNull Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        /**
         * Nothing is recycled; the bitmap is left to the garbage collector.
         */
        @Override
        public void release(@NonNull Bitmap bitmap) {
        }

        @NonNull
        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(@NonNull byte[] bytes) {
        }

        @NonNull
        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(@NonNull int[] array) {
        }
    }
}
