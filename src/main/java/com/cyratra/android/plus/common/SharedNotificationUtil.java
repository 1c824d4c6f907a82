/*
 * Builds images for notifications. loadNativeNotificationBitmap fetches a remote image with
 * Picasso and hands the result to a callback. buildNativeNotificationBitmap draws a drawable into
 * a small bitmap and overlays it near the top-left corner of a photo, returning the unchanged
 * photo on any failure.
 */
package com.cyratra.android.plus.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.cyratra.android.plus.notifications.push.OnBitmapLoadedCallback;

import java.util.ArrayList;

public class SharedNotificationUtil {
    private static final String TAG = SharedNotificationUtil.class.getSimpleName();
    public static final String NATIVE_ITEM_NOTIFICATIONS_LAYOUT = "nativeItemNotificationsLayout";

    public static final String SPANISH_LANGUAGE = "es";
    public static final int DEFAULT_SPONSORED_MARGIN = 30;
    public static final int DEFAULT_SPONSORED_MARGIN_SMALL = 10;

    public static String getCurrentApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the app label was given as a literal, so nonLocalizedLabel is used
        // instead of a string resource.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    public static Bitmap buildNativeNotificationBitmap(Bitmap originPhoto, Drawable drawable) {
        if (drawable != null) {
            try {
                Bitmap icon = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                if (icon != null) {
                    final Canvas canvas = new Canvas(icon);
                    // The bitmap is the drawable's intrinsic size, but its bounds start at 10,10,
                    // so the drawable is drawn inset by 10 px at the top and left and shrunk by 10
                    // px in each dimension.
                    drawable.setBounds(10, 10, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    final Bitmap processedBitmap = createBitmapFromMultiple(originPhoto, icon);
                    if (processedBitmap != null) {
                        return processedBitmap;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return originPhoto;
    }

    /**
     * Returns a new bitmap with the size and config of largePhoto and smallPhoto drawn on top at
     * an offset, or null on failure so the caller keeps the original photo.
     */
    private static Bitmap createBitmapFromMultiple(Bitmap largePhoto, Bitmap smallPhoto) {
        Bitmap processedBitmap;
        try {
            Bitmap.Config conf = largePhoto.getConfig();
            processedBitmap = Bitmap.createBitmap(largePhoto.getWidth(), largePhoto.getHeight(), conf);
            int heightMargin = 0;
            int widthMargin = 0;
            int smallPhotoHeight = smallPhoto.getHeight() / 2;
            int smallPhotoWidth = smallPhoto.getWidth() / 2;

            // The offset comes from half the icon's height checked against 30. Example with a
            // square icon: 40x40 gives half-height 20, below 30, so both margins are 20 - 10 = 10;
            // 100x100 gives half-height 50, so both margins are 30.
            if (smallPhotoHeight < DEFAULT_SPONSORED_MARGIN) {
                heightMargin = smallPhotoHeight - DEFAULT_SPONSORED_MARGIN_SMALL;
            } else {
                heightMargin = DEFAULT_SPONSORED_MARGIN;
            }

            if (smallPhotoHeight < DEFAULT_SPONSORED_MARGIN) {
                widthMargin = smallPhotoWidth - DEFAULT_SPONSORED_MARGIN_SMALL;
            } else {
                widthMargin = DEFAULT_SPONSORED_MARGIN;
            }

            Canvas canvas = new Canvas(processedBitmap);
            canvas.drawBitmap(largePhoto, 0, 0, null);
            canvas.drawBitmap(smallPhoto, widthMargin, heightMargin, null);

            return processedBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Picasso keeps only a weak reference to a Target, so the list holds it until a result
     * arrives, and both outcomes clear the list. targets should be empty on entry, since the load
     * goes into element 0.
     */
    public static void loadNativeNotificationBitmap(String imageUrl, final OnBitmapLoadedCallback callback, final ArrayList<Target> targets) {
        targets.add(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                targets.clear();
                Log.i(TAG, "onBitmapLoaded: image loaded");
                callback.onBitmapLoadedCallback(bitmap);

            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                targets.clear();
                Log.e(TAG, "onBitmapFailed: failed to load bitmap with: " + e.getMessage());
                callback.failedToLoadBitmap(e);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Log.d(TAG, "onPrepareLoad:");
            }
        });
        Picasso.get().load(imageUrl).into(targets.get(0));
    }
}
