/*
 * Settings come from XML attributes (two-argument constructor) or chained setters, and
 * fetchContent reads them all at the moment it runs. Its order is config, kill-switch check,
 * JavaScript on, bridge registration, listeners, page load, then the content request. The resize
 * wrapper sets this view's height, if auto-resize is on, before passing each event to the caller's
 * listener.
 */
package com.cyratra.androidinternal;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyratra.androidinternal.js.OnRenderListener;
import com.cyratra.androidinternal.js.OnResizeListener;
import com.cyratra.androidinternal.js.TaboolaJs;

import java.util.HashMap;
import java.util.Map;

/**
 * The ready-made recommendations widget: a web view that loads the widget page (the setting
 * "cyratra.widget_url") for its publisher, mode, placement, page type, page url and target type
 * (XML attributes tb_* or setters), registers with TaboolaJs and asks for its content. With
 * autoResizeHeight it takes the height its placement renders at. (The attributes are those that
 * com.cyratra.android.plus.R names; aapt v1 can't give attrs that R's ids, so this reads the
 * package's own R.)
 */
public class TaboolaWidget extends TaboolaWebView implements TaboolaInterfaceComponent {
    /**
     * Read once when the class loads; setting the property later has no effect, and the default is
     * used when it is unset.
     */
    private static final String WIDGET_URL = System.getProperty("cyratra.widget_url", "https://widget.example/mobile-loader.html");
    private String mPublisher;
    private String mMode;
    private String mPlacement;
    private String mPageType;
    private String mPageUrl;
    /**
     * Stays "mix" unless an attribute or setTargetType replaces it.
     */
    private String mTargetType = "mix";
    private boolean mAutoResizeHeight = true;
    private OnRenderListener mOnRenderListener;
    private OnResizeListener mOnResizeListener;

    public TaboolaWidget(Context context) {
        super(context);
    }

    public TaboolaWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TaboolaWidget);
        mPublisher = a.getString(R.styleable.TaboolaWidget_tb_publisher);
        mMode = a.getString(R.styleable.TaboolaWidget_tb_mode);
        mPlacement = a.getString(R.styleable.TaboolaWidget_tb_placement);
        mPageType = a.getString(R.styleable.TaboolaWidget_tb_page_type);
        mPageUrl = a.getString(R.styleable.TaboolaWidget_tb_url);
        // Without hasValue, an absent attribute would make getString return null over the "mix"
        // default.
        if (a.hasValue(R.styleable.TaboolaWidget_tb_target_type)) {
            mTargetType = a.getString(R.styleable.TaboolaWidget_tb_target_type);
        }
        mAutoResizeHeight = a.getBoolean(R.styleable.TaboolaWidget_autoResizeHeight, true);
        // Both fields are inherited from the web-view base class; scroll interception defaults off
        // and the progress bar on.
        mShouldInterceptScroll = a.getBoolean(R.styleable.TaboolaWidget_scrollEnabled, false);
        mProgressBarEnabled = a.getBoolean(R.styleable.TaboolaWidget_progressBarEnabled, true);
        // The TypedArray must not be used after recycle, so every value is read first.
        a.recycle();
    }

    /**
     * Setters return this for chaining and take effect only at the next fetchContent.
     */
    public TaboolaWidget setPublisher(String publisher) {
        mPublisher = publisher;
        return this;
    }

    public TaboolaWidget setMode(String mode) {
        mMode = mode;
        return this;
    }

    public TaboolaWidget setPlacement(String placement) {
        mPlacement = placement;
        return this;
    }

    public TaboolaWidget setPageType(String pageType) {
        mPageType = pageType;
        return this;
    }

    public TaboolaWidget setPageUrl(String pageUrl) {
        mPageUrl = pageUrl;
        return this;
    }

    public TaboolaWidget setTargetType(String targetType) {
        mTargetType = targetType;
        return this;
    }

    public TaboolaWidget setOnRenderListener(OnRenderListener listener) {
        mOnRenderListener = listener;
        return this;
    }

    public TaboolaWidget setOnResizeListener(OnResizeListener listener) {
        mOnResizeListener = listener;
        return this;
    }

    /**
     * Does nothing until the view has layout params, such as after being added to a parent; a
     * height of 600 sets params.height to 600, and setLayoutParams requests a new layout.
     */
    private void resize(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (mAutoResizeHeight && params != null) {
            params.height = height;
            setLayoutParams(params);
        }
    }

    /**
     * Fetches the publisher's remote config, then, unless its kill switch is on, loads the widget
     * page and asks it for the placement's recommendations.
     */
    public void fetchContent() {
        // The remote config is asked for before the kill-switch check, and the check is keyed by
        // the same publisher.
        Taboola.getTaboolaImpl().loadAndGetConfigManager().setConfigDataFromRemoteWithPublisher(mPublisher);
        if (Taboola.getTaboolaImpl().isKillSwitchEnabled(mPublisher)) {
            // When the switch is on, the page, bridge and listeners are all left untouched.
            return;
        }
        // Turned on before loadUrl, so scripts run from the page's first load.
        getSettings().setJavaScriptEnabled(true);
        Map<String, String> properties = new HashMap<>();
        properties.put("isUsedInTaboolaWidget", "true");
        // mEnableHorizontalScroll is inherited from the base class.
        properties.put("enableHorizontalScroll", String.valueOf(mEnableHorizontalScroll));
        TaboolaJs taboolaJs = TaboolaJs.getInstance().registerWebView(this, properties);
        taboolaJs.setOnRenderListener(this, mOnRenderListener);
        // Wrapped so the height follows the placement even when no caller listener is set.
        taboolaJs.setOnResizeListener(this, new OnResizeListener() {
            @Override
            public void onResize(WebView webView, String placementName, int height) {
                resize(height);
                if (mOnResizeListener != null) {
                    mOnResizeListener.onResize(webView, placementName, height);
                }
            }

            @Override
            public void onOrientationChange(WebView webView, int height) {
                resize(height);
                if (mOnResizeListener != null) {
                    mOnResizeListener.onOrientationChange(webView, height);
                }
            }
        });
        // Uri.Builder encodes each value, so a page url full of slashes and ampersands survives as
        // one parameter.
        loadUrl(Uri.parse(WIDGET_URL).buildUpon()
                .appendQueryParameter("publisher", mPublisher).appendQueryParameter("mode", mMode)
                .appendQueryParameter("placement", mPlacement).appendQueryParameter("page_type", mPageType)
                .appendQueryParameter("url", mPageUrl).appendQueryParameter("target_type", mTargetType)
                .build().toString());
        // Asked last, with listeners already in place, so render and resize callbacks from this
        // request reach them.
        taboolaJs.fetchContent(this);
    }
}
