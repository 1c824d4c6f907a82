package com.beltara.hoood.push.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.beltara.hoood.BeltaraPrefManager;
import com.beltara.hoood.BeltaraRequest;
import com.beltara.hoood.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Dialog customizable by the remote config that will show the user the message defined in the config when you want to request access to Android permissions.
 * </p>
 */
public class CustomPermissionDialog extends AlertDialog {

    /**
     * Listener that will retrieve the actions that the user decides to take from the client.
     */
    private BeltaraDialogClickListener mBeltaraDialogClickListener;

    /**
     * Constructor of the dialog.
     *
     * @param context Context where the class is created
     */
    public CustomPermissionDialog(Context context) {
        // The translucent theme lets the WebView's transparent background show the screen behind
        // the dialog.
        super(context, R.style.Theme_AppCompat_Translucent);
    }

    @Override
    /**
     * Method executed when the dialog is created, here the html script is loaded to be shown in the webview.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);

        WebView nativeWebView = findViewById(R.id.n_web_view);
        WebSettings nativeWebSettings = nativeWebView.getSettings();

        nativeWebView.setBackgroundColor(Color.TRANSPARENT);
        nativeWebSettings.setJavaScriptEnabled(true);
        nativeWebSettings.setUseWideViewPort(true);
        nativeWebSettings.setLoadWithOverviewMode(true);
        nativeWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);


        // The page can reach only the methods of JSBridge marked @JavascriptInterface, under the
        // name "JSBridge".
        nativeWebView.addJavascriptInterface(new JSBridge(), "JSBridge");

        // If the asset can't be read, an empty page is loaded and the user can only cancel.
        // Loaded as plain text, not as a data URL, so a '#' or '%' in the page or its config stays.
        nativeWebView.loadDataWithBaseURL(null, readHtmlFromAsset(), "text/html", "UTF-8", null);

        // Cancelling, through back or a tap outside, counts as a negative click.
        setOnCancelListener(di -> {
            if (mBeltaraDialogClickListener != null) {
                mBeltaraDialogClickListener.onNegativeButtonClick();
            }
        });
    }

    /**
     * Method for loading the html script from the assets file
     *
     * @return String of the html generated
     */
    private String readHtmlFromAsset() {
        // Lines are joined without their line breaks, so the HTML must not depend on newlines.
        StringBuilder html = new StringBuilder();
        try {
            InputStream is = this.getContext().getAssets().open("custom_prompt.html");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                html.append(line);
            }
            reader.close();
        } catch (IOException exception) {
            BeltaraRequest.getInstance().postCrash(exception.getMessage(), "readHtmlFromAsset()");
            return "";
        }

        // The ${AUTOCONF} placeholder is replaced with the stored remote config before the page is
        // loaded.
        return html.toString().replace("${AUTOCONF}", BeltaraPrefManager.getRemoteConfig());
    }

    /**
     * Method for setting the dialog click listener
     *
     * @param beltaraDialogClickListener Listener that will retrieve the actions that the user decides to take from the client.
     */
    public void setBeltaraDialogClickListener(BeltaraDialogClickListener beltaraDialogClickListener) {
        mBeltaraDialogClickListener = beltaraDialogClickListener;
    }

    /**
     * Class that will create the communication bridge with the javascript code to be injected
     */
    private class JSBridge {

        /**
         * Called from the WebView's JavaScript thread, not the main thread. Only the event
         * "pns.ok" counts as positive; any other event is negative. JSON without an "event" key
         * fires nothing but still dismisses.
         */
        @JavascriptInterface
        public void showMessageInNative(String jsonString) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonObject.has("event")) {
                    String event = jsonObject.getString("event");

                    if (event.equals("pns.ok")) {
                        if (mBeltaraDialogClickListener != null) {
                            mBeltaraDialogClickListener.onPositiveButtonClick();
                        }
                    } else {
                        if (mBeltaraDialogClickListener != null) {
                            mBeltaraDialogClickListener.onNegativeButtonClick();
                        }
                    }
                }
            } catch (JSONException e) {
                BeltaraRequest.getInstance().postCrash(e.getMessage(), "showMessageInNative(" + jsonString + ")");
            }
            // The dialog is dismissed even after a parse failure, but no listener is called then.
            dismiss();
        }
    }
}
