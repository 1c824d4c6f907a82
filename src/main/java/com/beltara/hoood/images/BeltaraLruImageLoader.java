package com.beltara.hoood.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.beltara.hoood.util.BeltaraLogUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the images of ads and notifications on the calling thread and keeps the recent ones
 * in memory (an eighth of the app's heap).
 */
public class BeltaraLruImageLoader {
    private static final String TAG = BeltaraLruImageLoader.class.getSimpleName();
    private final LruCache<String, Bitmap> mCache;

    public BeltaraLruImageLoader(Context context) {
        // An eighth of the heap in bytes. For example, a 256 MB heap gives a 32 MB cache.
        mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counted in bytes, the same unit as the capacity.
                return bitmap.getByteCount();
            }
        };
    }

    /**
     * The image at the url, scaled to width x height pixels when both are set; null when it
     * can't be had.
     */
    public Bitmap getAdBitmapFromUrl(String url, int width, int height) {
        // The size is in the key, so one url at two sizes is cached twice. For example, "u@0x0" is
        // the unscaled image.
        String key = url + "@" + width + "x" + height;
        Bitmap bitmap = mCache.get(key);
        if (bitmap != null) return bitmap;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            // An undecodable image is not cached, so it is downloaded again on the next call.
            if (bitmap == null) return null;
            // A 0 in either dimension keeps the image's own size.
            if (width > 0 && height > 0) bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            mCache.put(key, bitmap);
            return bitmap;
        } catch (Exception exception) {
            BeltaraLogUtils.w(TAG, "getAdBitmapFromUrl(" + url + "): " + exception);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
