package com.cyratra.androidinternal.utils;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rectangles that a web page needs to tell what of it is on screen.
 */
public class VisibilityUtil {

    /** The part of the view on screen, in screen pixels; all 0 when none of it is. */
    public static JSONObject getViewJsonRect(View view) throws JSONException {
        Rect visible = new Rect();
        // A null view, or one wholly off screen or hidden, gives all zeros, whatever
        // getGlobalVisibleRect left in the rect.
        if (view == null || !view.getGlobalVisibleRect(visible)) {
            visible.setEmpty();
        }
        return rect(visible);
    }

    public static JSONObject getScreenJsonRect() throws JSONException {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return rect(new Rect(0, 0, metrics.widthPixels, metrics.heightPixels));
    }

    /**
     * Keys x, y, width and height; e.g. Rect(10, 20, 110, 70) gives x 10, y 20, width 100, height
     * 50.
     */
    private static JSONObject rect(Rect rect) throws JSONException {
        return new JSONObject().put("x", rect.left).put("y", rect.top)
                .put("width", rect.width()).put("height", rect.height());
    }
}
