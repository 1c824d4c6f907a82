/*
 * An Android view that shows one exchange ad as a still image or an animated GIF, sized from a
 * layout attribute or setBannerSize. The attribute constructor reads the size, close-icon and ad
 * id attributes, inflates the banner layout and wires the tap handlers. loadAd then requests an ad
 * in dp and stores the response in mBeltaraAdex. getAdImage picks the GIF or the bitmap path from
 * the first ad's image URL. Either path ends on the main thread by showing the view, calling
 * getAdTrackers with CPV and reporting onAdLoaded. A tap opens the click URL and calls
 * getAdTrackers with CPC.
 */
package com.beltara.hoood.adex.banner;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beltara.hoood.BeltaraHoood;
import com.beltara.hoood.BeltaraPrefManager;
import com.beltara.hoood.BeltaraRequest;
import com.beltara.hoood.R;
import com.beltara.hoood.adex.AdRequestListener;
import com.beltara.hoood.adex.BeltaraAdex;
import com.beltara.hoood.adex.BeltaraAdexAd;
import com.beltara.hoood.adex.BeltaraAdexAdObject;
import com.beltara.hoood.adex.gif.MediaHelper;
import com.beltara.hoood.adex.gif.BeltaraGifView;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.beltara.hoood.util.BeltaraLogUtils;
import com.beltara.hoood.util.BeltaraUtils;

public class BeltaraAdexBanner extends ViewGroup {

    public static final String TAG = BeltaraAdexBanner.class.getSimpleName();
    /**
     * Optional listener. Every callback in this class is skipped while it is null, including after
     * removeBeltaraAdexAdListener.
     */
    private BeltaraAdexAdListener iBeltaraAdexAdListener;
    /**
     * Stays empty until the adId attribute or setAdId sets it, and loadAd refuses to send a
     * request while it is empty.
     */
    private String mAdId = "";

    private static final int mDefaultBannerHeightDP = 50;
    private static final int mDefaultBannerWidthDP = 320;

    private ImageView mBannerImage;
    private BeltaraGifView mGifView;
    /**
     * Banner height and width in pixels, set by setBannerSize. The getters convert them back to dp
     * for the ad request.
     */
    private int mBannerHeight;
    private int mBannerWidth;
    /**
     * The last successful response. The click URL and every tracker call read it, so it is null
     * until a request succeeds.
     */
    private BeltaraAdex mBeltaraAdex;

    public enum BannerSize {
        SMALL(0), MEDIUM(1), LARGE(2), ADAPTIVE(3);
        private final int size;
        BannerSize(int size) {
            this.size = size;
        }
        /**
         * Maps the attribute value to a size: 0, 1 and 2 give SMALL, MEDIUM and LARGE, and any
         * other value, for example 5 or -1, gives ADAPTIVE.
         */
        public static BannerSize getBannerSize(int value) {
            if (value == 0) {
                return SMALL;
            } else if (value == 1) {
                return MEDIUM;
            } else if (value == 2) {
                return LARGE;
            } else {
                return ADAPTIVE;
            }
        }
    }

    public BeltaraAdexBanner(Context context) {
        this(context, null);
    }

    /**
     * Unlike the one- and two-argument constructors, this one and the four-argument one only call
     * super. They inflate no layout and leave the image and GIF views null.
     */
    public BeltaraAdexBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BeltaraAdexBanner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public BeltaraAdexBanner(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BeltaraAdexBanner, 0, 0);

        int defaultHeight = BeltaraUtils.convertDpToPixel(mDefaultBannerHeightDP, getContext());
        int defaultWidth = BeltaraUtils.convertDpToPixel(mDefaultBannerWidthDP, getContext());
        BannerSize bannerSize;

        // Without the attribute the banner is SMALL, the default 320x50 dp, which the ad request
        // asks for too.
        if (a.hasValue(R.styleable.BeltaraAdexBanner_bannerSize)) {
            int size = a.getInt(R.styleable.BeltaraAdexBanner_bannerSize, defaultHeight);
            bannerSize = BannerSize.getBannerSize(size);
            BeltaraLogUtils.i(TAG, "Banner size: " + bannerSize);
            setBannerSize(bannerSize, defaultHeight, defaultWidth);
        } else {
            setBannerSize(BannerSize.SMALL, defaultHeight, defaultWidth);
        }

        boolean showCloseIcon = a.getBoolean(R.styleable.BeltaraAdexBanner_showCloseIcon, true);

        if (a.hasValue(R.styleable.BeltaraAdexBanner_adId)) {
            mAdId = a.getString(R.styleable.BeltaraAdexBanner_adId);
        }
        a.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view, so the lookups below search the
        // banner. The layout's root becomes child 0, which is cast to RelativeLayout and used by
        // onMeasure and onLayout.
        View layout = inflater.inflate(R.layout.beltara_banner_layout, this, true);

        RelativeLayout container = (RelativeLayout) getChildAt(0);
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // A 0 size falls back to the 320x50 dp defaults in pixels.
        lparams.height = (mBannerHeight != 0) ? mBannerHeight : defaultHeight;
        lparams.width = (mBannerWidth != 0) ? mBannerWidth : defaultWidth;
        BeltaraLogUtils.i(TAG, "Banner height: " + lparams.height);
        BeltaraLogUtils.i(TAG, "Banner width: " + lparams.width);

        container.setLayoutParams(lparams);

        mBannerImage = layout.findViewById(R.id.banner);
        mGifView = layout.findViewById(R.id.beltara_gif);
        mGifView.setOnClickListener((View v) -> handleBannerClick(v.getContext()));
        mBannerImage.setOnClickListener((View v) -> handleBannerClick(v.getContext()));

        ImageButton closeButton = layout.findViewById(R.id.close_banner);
        if (showCloseIcon) {
            closeButton.setVisibility(View.VISIBLE);
            // Closing hides the whole banner, not just the media, and then reports onAdClosed.
            closeButton.setOnClickListener((View v) -> {
                setVisibility(View.GONE);
                if (iBeltaraAdexAdListener != null) {
                    iBeltaraAdexAdListener.onAdClosed();
                }
            });
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Centers the first child in the banner's bounds. For example, with a banner 400 pixels wide
     * and a child 320 pixels wide, childLeft is (400 - 320) / 2 = 40. Only child 0 is placed, and
     * nothing is laid out while it is GONE.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final View child = getChildAt(0);

        if (child != null && child.getVisibility() != GONE) {
            final int childW = child.getMeasuredWidth();
            final int childH = child.getMeasuredHeight();

            final int childLeft = (r - l - childW) / 2;
            final int childTop = (b - t - childH) / 2;

            child.layout(childLeft, childTop, childLeft + childW, childTop + childH);
        }
    }

    /**
     * Sizes the banner to its first child, raised to at least the suggested minimum, then fits
     * that to the parent's spec with resolveSize. A GONE child counts as 0 by 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0;
        int h = 0;

        View child = getChildAt(0);

        if (child != null && child.getVisibility() != GONE) {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            w = child.getMeasuredWidth();
            h = child.getMeasuredHeight();
        }

        w = Math.max(w, getSuggestedMinimumWidth());
        h = Math.max(h, getSuggestedMinimumHeight());

        setMeasuredDimension(resolveSize(w, widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    /**
     * Opens the stored click URL through an ACTION_VIEW intent. A null context does nothing.
     */
    private void handleBannerClick(Context context) {
        if (context == null) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(getClickUrl());
        i.setData(uri);
        // NEW_TASK lets startActivity work from a context that is not an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Order matters: the CPC call comes before startActivity. onAdClicked is reported only if
        // neither of them throws; any exception goes to postCrash instead.
        try {
            BeltaraRequest.getInstance().getAdTrackers(BeltaraAdexAdObject.TrackerType.CPC, mBeltaraAdex);
            context.startActivity(i);
            if (iBeltaraAdexAdListener != null) {
                iBeltaraAdexAdListener.onAdClicked();
            }
        } catch (Exception e) {
            BeltaraRequest.getInstance().postCrash(e.getMessage(), "handleBannerClick()");
        }
    }

    /**
     * Requests one ad sized to this banner in dp. It logs a warning and returns, with no listener
     * callback, when the stored zone track id is empty or no ad id is set.
     */
    public void loadAd() {
        if (BeltaraPrefManager.getZoneTrackId().isEmpty()) {
            BeltaraLogUtils.w(TAG, "Adex not initialized.");
            return;
        }

        if (mAdId.isEmpty()) {
            BeltaraLogUtils.w(TAG, "loadAd: adId not set!");
            return;
        }

        BeltaraRequest.getInstance().getAdexAd(mAdId,
                getBannerWidth(),
                getBannerHeight(),
                new AdRequestListener() {
                    // The response is stored before loading the image, because the CPV and CPC
                    // trackers and the click URL read mBeltaraAdex.
                    @Override
                    public void onRequestSuccess(BeltaraAdex response) {
                        mBeltaraAdex = response;
                        getAdImage(response);
                    }

                    @Override
                    public void onRequestFail() {
                        // The failure is posted to the main thread, so the listener may touch
                        // views.
                        new Handler(Looper.getMainLooper())
                                .post(() -> {
                                    if  (iBeltaraAdexAdListener != null) {
                                        iBeltaraAdexAdListener.onAdLoadError("Request failed.");
                                    }
                                });
                    }
                });
    }

    /**
     * Checks the response step by step and reports onAdLoadError for a null response, an empty ad
     * list, a null first ad or a null creative. It then uses only the first ad.
     */
    private void getAdImage(final BeltaraAdex aBeltaraAdex) {
        if (aBeltaraAdex == null) {
            BeltaraLogUtils.w(TAG, "BeltaraAdex is null!");
            if (iBeltaraAdexAdListener != null) {
                iBeltaraAdexAdListener.onAdLoadError("Error");
            }
            return;
        }
        if (aBeltaraAdex.getBeltaraAds().isEmpty()) {
            BeltaraLogUtils.w(TAG, "BeltaraAdex has not ads!");
            if (iBeltaraAdexAdListener != null) {
                iBeltaraAdexAdListener.onAdLoadError("Error");
            }
            return;
        }
        BeltaraAdexAd beltaraAd = aBeltaraAdex.getBeltaraAds().get(0);
        if (beltaraAd == null) {
            BeltaraLogUtils.w(TAG, "beltaraAdexAd has not ads!");
            if (iBeltaraAdexAdListener != null) {
                iBeltaraAdexAdListener.onAdLoadError("Error");
            }
            return;
        }
        final int width = beltaraAd.getWidth();
        final int height = beltaraAd.getHeight();
        final BeltaraAdexAdObject adObject = beltaraAd.getBeltaraAdObject();
        if (adObject == null) {
            BeltaraLogUtils.w(TAG, "BeltaraAdexAdObject is null!");
            if (iBeltaraAdexAdListener != null) {
                iBeltaraAdexAdListener.onAdLoadError("Error");
            }
            return;
        }
        final String imageUrl = adObject.getImage();
        try {
            // The text after the last dot picks the loader. "ad.gif" gives "gif" and goes to
            // getGif. "ad.png", "ad.GIF" and a URL without a dot all go to getImage; with no dot,
            // lastIndexOf returns -1, so the whole string is compared.
            String format = imageUrl.substring(imageUrl.lastIndexOf(".") + 1);
            if (format.equals("gif")) {
                getGif(imageUrl, width, height);
            } else {
                getImage(imageUrl, width, height);
            }
        } catch (Exception e) {
            BeltaraLogUtils.w(TAG, "BeltaraAdexAdObject url is not okey");
            if (iBeltaraAdexAdListener != null) {
                iBeltaraAdexAdListener.onAdLoadError("Error");
            }
        }
    }

    /**
     * Fetches the bitmap through getLruImageLoader on the calling thread, then posts either the
     * load error or displayAd to the main thread.
     */
    private void getImage(final String imageUrl, int width, int height) {
        final Bitmap image = BeltaraHoood.getInstance().getLruImageLoader().getAdBitmapFromUrl(imageUrl, width, height);
        Handler uiHandler = new Handler(Looper.getMainLooper());
        if (image == null) {
            uiHandler.post(() -> {
                if (iBeltaraAdexAdListener != null) {
                    iBeltaraAdexAdListener.onAdLoadError("Error on downloading media from [" + imageUrl + "]");
                }
            });
            return;
        }
        uiHandler.post(() -> displayAd(image));
    }

    /**
     * Downloads the GIF through MediaHelper on the calling thread. When no decoder comes back, it
     * falls back to getImage with the same URL, so a failed GIF is still tried as a still image.
     */
    private void getGif(final String imageUrl, int width, int height) {
        final MediaHelper gifHelper = new MediaHelper();
        final StandardGifDecoder gifDecoder = gifHelper.downloadGif(imageUrl);
        if (gifDecoder == null) {
            getImage(imageUrl, width, height);
            return;
        }
        new Handler(Looper.getMainLooper())
                .post(() -> {
                    // Follows the same order as displayAd: the banner is shown, getAdTrackers gets
                    // CPV, and onAdLoaded is reported before playback starts.
                    setVisibility(View.VISIBLE);
                    BeltaraRequest.getInstance().getAdTrackers(BeltaraAdexAdObject.TrackerType.CPV, mBeltaraAdex);
                    if (iBeltaraAdexAdListener != null) {
                        iBeltaraAdexAdListener.onAdLoaded();
                    }
                    mGifView.setVisibility(View.VISIBLE);
                    mGifView.setGifDecoder(gifDecoder);
                    mGifView.play();
                });
    }

    /**
     * Shows a still ad and hides the GIF view, so only the bitmap is visible. A null bitmap
     * reports an error and leaves visibility unchanged.
     */
    public void displayAd(Bitmap bitmap) {
        if (bitmap == null) {
            if (iBeltaraAdexAdListener != null) {
                iBeltaraAdexAdListener.onAdLoadError("Bitmap is null!");
            }
            return;
        }
        BeltaraRequest.getInstance().getAdTrackers(BeltaraAdexAdObject.TrackerType.CPV, mBeltaraAdex);
        if (iBeltaraAdexAdListener != null) {
            iBeltaraAdexAdListener.onAdLoaded();
        }
        setVisibility(View.VISIBLE);
        mGifView.setVisibility(View.GONE);
        mBannerImage.setImageBitmap(bitmap);
        mBannerImage.setVisibility(View.VISIBLE);
    }

    /**
     * Stores pixel sizes for a preset. SMALL, MEDIUM and ADAPTIVE take the passed default width,
     * with heights of 50 dp, 100 dp and calculateBannerSizeForDisplay respectively. LARGE is 300
     * by 250 dp. The constructor calls it before setting the container's layout params; a later
     * call changes the requested size but not the container.
     */
    public void setBannerSize(BannerSize bannerSize, int defaultHeight, int defaultWidth) {
        if (bannerSize == BannerSize.SMALL) {
            mBannerWidth = defaultWidth;
            mBannerHeight = BeltaraUtils.convertDpToPixel(mDefaultBannerHeightDP, getContext());
        } else if (bannerSize == BannerSize.MEDIUM) {
            mBannerWidth = defaultWidth;
            mBannerHeight = BeltaraUtils.convertDpToPixel(100, getContext());
        } else if (bannerSize == BannerSize.LARGE) {
            mBannerWidth = BeltaraUtils.convertDpToPixel(300, getContext());
            mBannerHeight = BeltaraUtils.convertDpToPixel(250, getContext());
        } else if (bannerSize == BannerSize.ADAPTIVE) {
            mBannerWidth = defaultWidth;
            mBannerHeight = BeltaraUtils.calculateBannerSizeForDisplay(getContext());
        } else {
            mBannerHeight = defaultHeight;
            mBannerWidth = defaultWidth;
        }
    }

    /**
     * Converts the stored pixel height back to dp, the unit loadAd sends; getBannerWidth does the
     * same for the width.
     */
    public int getBannerHeight() {
        return BeltaraUtils.convertPixelsToDp(mBannerHeight, getContext());
    }

    public int getBannerWidth() {
        return BeltaraUtils.convertPixelsToDp(mBannerWidth, getContext());
    }

    /**
     * Empty when no response is stored; otherwise the creative URL of the first ad, the same ad
     * that getAdImage displays.
     */
    private String getClickUrl() {
        if (mBeltaraAdex == null) {
            return "";
        }
        return mBeltaraAdex.getBeltaraAds().get(0).getBeltaraAdObject().getUrl();
    }

    public void removeBeltaraAdexAdListener() {
        if (iBeltaraAdexAdListener != null) {
            iBeltaraAdexAdListener = null;
        }
    }

    public void setAdId(String aAdId) {
        mAdId = aAdId;
    }

    public void setBeltaraAdexAdListener(BeltaraAdexAdListener aOnAdListener) {
        iBeltaraAdexAdListener = aOnAdListener;
    }
}
