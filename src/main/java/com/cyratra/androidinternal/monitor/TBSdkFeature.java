/*
 * Turns a JSON configuration string into a SparseArray of feature objects keyed by their integer
 * feature type. Parser walks a fixed list of subclasses, reads each one's public static KEY by
 * reflection, looks up the JSON object stored under that key written as a string, and lets a fresh
 * instance fill itself through initFromJSON. The filled array is returned only when the entry at
 * key 0, cast to TBAuthentication, carries a password whose SHA-256 hex digest matches
 * FEATURE_PASSWORD. Otherwise every parsed feature is dropped and the caller gets a single suspend
 * monitor set to suspend.
 */
package com.cyratra.androidinternal.monitor;

import android.text.TextUtils;
import android.util.SparseArray;

import com.cyratra.androidinternal.utils.Logger;
import com.cyratra.androidinternal.utils.SecurityUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TBSdkFeature implements Serializable {

    private static final String TAG = "TBSdkFeature";
    /**
     * Feature type reported by getKey; a subclass passes its own KEY here, as TBSimCodeChange
     * passes 5.
     */
    final private int sdkFeatureType;
    public final static String FEATURE_PASSWORD = "376a188105caaa4c302aab507a5f21478ceb1b1758bad13551975121084e6742";

    public TBSdkFeature(int sdkFeatureType) {
        this.sdkFeatureType = sdkFeatureType;
    }

    public Integer getKey() {
        return sdkFeatureType;
    }

    public static SparseArray<TBSdkFeature> parseSdkFeatures(String jsonRes) {
        return Parser.parseSdkFeatures(jsonRes);
    }

    /**
     * Subclasses read their fields from their own JSON object here; the base keeps nothing.
     */
    protected void initFromJSON(JSONObject jsonFeature) {
    }

    private static class Parser {
        /**
         * Each listed class needs a public static int KEY and a public no-argument constructor for
         * setFeature. Two classes sharing a KEY would leave only the later one in the array.
         */
        static List<Class<? extends TBSdkFeature>> CLASS_LIST = new ArrayList<>();

        static {
            CLASS_LIST.add(TBAuthentication.class);
            CLASS_LIST.add(TBMobileLoaderChange.class);
            CLASS_LIST.add(TBSuspendMonitor.class);
            CLASS_LIST.add(TBUrlParamsChange.class);
            CLASS_LIST.add(TBNetworkMonitoring.class);
            CLASS_LIST.add(TBSimCodeChange.class);
            CLASS_LIST.add(TBOnlineTemplateChange.class);
            CLASS_LIST.add(TBWidgetLayoutParamsChange.class);
        }

        private static SparseArray<TBSdkFeature> parseSdkFeatures(String jsonRes) {
            SparseArray<TBSdkFeature> sdkFeatures = new SparseArray<>();
            try {
                JSONObject jsonObject = new JSONObject(jsonRes);
                for (Class<? extends TBSdkFeature> clazz : CLASS_LIST) {
                    setFeature(jsonObject, clazz, sdkFeatures);
                }
                // With no entry at key 0 the empty string is hashed instead; an entry of another
                // type throws ClassCastException, which the catch below turns into the fallback.
                TBAuthentication authentication = (TBAuthentication) sdkFeatures.get(0);
                String feature = authentication != null ? authentication.getPassword() : "";
                // The digest is lower-cased before comparing, so the hex case SecurityUtils
                // returns does not matter.
                if (TextUtils.equals(FEATURE_PASSWORD, SecurityUtils.getSHA256(feature).toLowerCase())) {
                    return sdkFeatures;
                }
            } catch (Exception exception) {
                // Malformed JSON also lands here and falls through to the fallback below.
                Logger.e(TAG, exception.toString(), exception);
            }
            // Authentication failed: only a suspend-monitor feature is returned
            sdkFeatures.clear();
            TBSuspendMonitor tbSuspendMonitor = new TBSuspendMonitor();
            tbSuspendMonitor.setShouldSuspend(true);
            sdkFeatures.put(2, tbSuspendMonitor);
            return sdkFeatures;
        }

        private static void setFeature(JSONObject jsonObject, Class<? extends TBSdkFeature> tbSdkFeatureClass, SparseArray<TBSdkFeature> sdkFeatures) {
            try {
                Field field = tbSdkFeatureClass.getField("KEY");
                // getInt(null) works because KEY is static. A class without a public KEY throws
                // here; the error is logged and only that feature is skipped.
                int key = field.getInt(null);
                // For example TBSimCodeChange, with KEY 5, reads the object stored under "5"; an
                // absent or non-object value yields null and adds nothing.
                JSONObject jsonFeature = jsonObject.optJSONObject(String.valueOf(key));
                if (jsonFeature != null) {
                    TBSdkFeature tbSdkFeature = tbSdkFeatureClass.newInstance();
                    tbSdkFeature.initFromJSON(jsonFeature);
                    sdkFeatures.put(key, tbSdkFeature);
                }
            } catch (Exception exception) {
                Logger.e(TAG, exception.toString(), exception);
            }
        }
    }

}
