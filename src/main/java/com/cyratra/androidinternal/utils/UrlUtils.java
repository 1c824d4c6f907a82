package com.cyratra.androidinternal.utils;

import android.text.TextUtils;

public class UrlUtils {

    private static final String TAG = UrlUtils.class.getSimpleName();

    /**
     * Sets the URL-encoded ",h_" and ",w_" size parameters in the path before the last slash,
     * appending any that are absent; a URL without a slash comes back unchanged.
     */
    public static String replaceImageSizeInUrl(String originalUrl, int height, int width) {
        String resizedUrl = originalUrl;

        if (TextUtils.isEmpty(originalUrl)) {
            return originalUrl;
        }

        final int lastSlashIndex = originalUrl.lastIndexOf("/");

        if (lastSlashIndex != -1) {
            //Extract the image dimension structure from url
            String urlCommon = originalUrl.substring(0, lastSlashIndex);
            //Extract the original image name
            String urlImageName = originalUrl.substring(lastSlashIndex + 1);

            boolean isDimDefaultH = false;
            boolean isDimDefaultW = false;

            // Appended parameters already carry the requested size, so the flags keep them from
            // being rewritten below.
            if (!urlCommon.contains("%2Ch_")) {
                isDimDefaultH = true;
                //Construct default dimension for image
                urlCommon += "%2Ch_" + height;
            }

            if (!urlCommon.contains("%2Cw_")) {
                isDimDefaultW = true;
                //Construct default dimension for image
                urlCommon += "%2Cw_" + width;
            }

            //Replace dimension within image url
            if (!isDimDefaultW) {
                // Only the first occurrence is replaced; "\\d*" also matches an empty number, so
                // "%2Cw_" alone becomes "%2Cw_300".
                urlCommon = urlCommon.replaceFirst("%2Cw_\\d*", "%2Cw_" + width);
            }

            if (!isDimDefaultH) {
                urlCommon = urlCommon.replaceFirst("%2Ch_\\d*", "%2Ch_" + height);
            }

            //Construct final url with original image and computed dimension structure from url
            try {
                resizedUrl = String.format("%s/%s", urlCommon, urlImageName);
            } catch (Exception e) {
                Logger.e(TAG, "replaceImageSizeInUrl() : Unable to format final Url. Returning original image url: " + resizedUrl);
            }
        }

        return resizedUrl;

    }
}
