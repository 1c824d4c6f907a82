/*
 * Displays one news article with two banner ads and a share button. The host calls loadData once
 * the view exists, and DataMaster hands the article JSON to doneLoading. doneLoading fills the
 * header, image, body and fonts, stores the share title and URL, and then notifies any
 * DetailNewsInterface listener. Any loading failure ends the host activity through
 * BaseActivity.showErrorAndFinish. The body text size is reapplied from preferences on every
 * resume, and both ads follow the fragment's resume, pause and destroy callbacks.
 */
package ro.norvatia.stiripesurse.modules.detail;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import ro.selraria.social.stiripesurse.R;
import ro.norvatia.stiripesurse.BaseActivity;
import ro.norvatia.stiripesurse.data.DataMaster;
import ro.norvatia.stiripesurse.data.ImageDownloader;
import ro.norvatia.stiripesurse.data.JsonRunnable;

/**
 * Shows one news item: header fields come from the "jsonString" argument, when there is one, while
 * title, body, image and share data come from the JSON fetched in loadData.
 */
public class DetailFragment extends Fragment {

    /**
     * Static, assigned when the view is created; refreshTextSize and shareNewsToSocial use it.
     */
    static Context context;
    private AdView mAdView;
    private AdView mAdViewRectangular;

    View mView;

    /**
     * Optional listener, set through setNewsInterface, that is told when the article has been
     * rendered; it may stay null.
     */
    DetailNewsInterface newsInterface ;

    public static final String TAG = "DetailFragment";

    /**
     * These are filled at the end of doneLoading, so until then a share sends null subject and
     * text extras.
     */
    String shareUrl = null;
    String shareTitle= null;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.detail_fragment, container, false);
        // Sets the shared static context that refreshTextSize reads, so refreshTextSize must not
        // run before the first onCreateView.
        context = inflater.getContext();

        // The button works at any time, but before loading finishes it shares the still-null share
        // fields.
        ImageButton share= mView.findViewById(R.id.news_share);

        Log.d("test","share:"+share);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("test","share on click");
                shareNewsToSocial();
            }
        });

        mAdView = (AdView) mView.findViewById(R.id.adView);
        mAdViewRectangular = (AdView) mView.findViewById(R.id.adView350x200);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();


            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });

        mAdView.loadAd(adRequest);

        // On the rectangular ad only the load-failure callback does anything, logging the error;
        // the other overrides keep the default behaviour.
        mAdViewRectangular.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(TAG, "RectangularAd failed to load! error code: " + loadAdError.toString());
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

        // Both banners share one AdRequest, and both are paused, resumed and destroyed in the
        // lifecycle methods below.
        mAdViewRectangular.loadAd(adRequest);
        return mView;
    }

    /**
     * Requests the article with the given id. The no-argument Handler binds to the calling
     * thread's Looper, so the call must come from a thread that has one, normally the main thread.
     * A null JSON, a reported error and any exception thrown while rendering all lead to
     * showErrorAndFinish, which casts the host to AppCompatActivity.
     */
    public void loadData(final int newsId) {
        DataMaster.getInstance(DetailFragment.this.getActivity(), new Handler()).getDetailForNewsId(
                newsId,
                new JsonRunnable() {
                    @Override
                    public void run(JSONObject json) {
                        if (json != null) {
                            try {
                                // doneLoading reads mView, so data that arrives before
                                // onCreateView throws here and is handled as a load error.
                                doneLoading(json);
                            } catch (Exception e) {
                                BaseActivity.showErrorAndFinish((AppCompatActivity) getActivity());
                            }
                        } else {
                            BaseActivity.showErrorAndFinish((AppCompatActivity) getActivity());
                        }
                    }

                    @Override
                    public void showError() {
                        BaseActivity.showErrorAndFinish((AppCompatActivity) getActivity());
                    }
                }
        );



    }

    private void doneLoading (JSONObject json) {
        // Without a "jsonString" argument (DetailActivity__ sets none) the header comes from the
        // fetched JSON too.
        String jsonString = getArguments() == null ? json.toString() : getArguments().getString("jsonString");
        // The formatter first parses the day.month.year input, then switches to a full month-name
        // pattern for output, so the month text follows the default locale.
        SimpleDateFormat oldFormat = new SimpleDateFormat("dd.MM.yyyy");
        String date = null;
        String time = null;


        try {
            JSONObject object = new JSONObject(jsonString) ;
            String authorProcessed = "";
            // Author and date come from the argument object, while title, type and colour come
            // from the fetched json. A missing "author" object throws and skips the rest of the
            // header.
            if (object.getJSONObject("author").optString("name").contains(",")) {
                // Keeps only the part before the first comma, so "Name One, Name Two" becomes
                // "Name One".
                authorProcessed = object.getJSONObject("author").optString("name").substring(0, object.getJSONObject("author").optString("name").indexOf(","));
            } else authorProcessed = object.getJSONObject("author").optString("name");

            // The "data" value splits at its first space, so "dd.MM.yyyy HH:mm" gives a date part
            // and a time part. With no space, date stays null, parse throws, and the catch hides
            // the type label and its dot.
            if(object.optString("data").contains(" ")) {
                date = object.optString("data").substring(0, object.optString("data").indexOf(" "));
                time = object.optString("data").substring(object.optString("data").indexOf(" ") + 1);
            }
            Log.d("test","doneloading:"+object);
            Date dateformat = oldFormat.parse(date);
            oldFormat.applyPattern("dd MMMM yyyy");
            String newFormatedDate = oldFormat.format(dateformat);
            // Joins the reformatted date and the time with a black circle set between double
            // spaces.
            String formatedData = newFormatedDate+"  \u25cf  "+time;
            TextView title = (TextView) mView.findViewById(R.id.news_title);
            // The title is set before the other header fields. A later failure, such as an invalid
            // "culoare" string in Color.parseColor, leaves the title shown but hides the type
            // label and dot.
            title.setText(Html.fromHtml(json.optString("titlu")).toString());
            ((TextView) mView.findViewById(R.id.news_date)).setText(formatedData);
            ((TextView) mView.findViewById(R.id.news_type)).setText(json.optString("tip"));
            ((TextView) mView.findViewById(R.id.news_author)).setText(authorProcessed);
            ((TextView) mView.findViewById(R.id.news_type)).setBackgroundColor(Color.parseColor(json.optString("culoare")));
            ((TextView) mView.findViewById(R.id.news_type)).setVisibility(View.VISIBLE);
            ((TextView) mView.findViewById(R.id.point)).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ((TextView) mView.findViewById(R.id.news_type)).setVisibility(View.GONE);
            ((TextView) mView.findViewById(R.id.point)).setVisibility(View.GONE);
        }

        // Image failures are ignored so that the body text and share data are still set.
        try {
            ImageDownloader downloader = new ImageDownloader((ImageView) mView.findViewById(R.id.news_image));
            downloader.execute(json.optString("image"));
        } catch (Exception e) {
        }
        ((TextView) mView.findViewById(R.id.news_content)).setText(Html.fromHtml(json.optString("content")).toString());

        // Both typefaces are loaded from assets on every call; a missing font file throws out of
        // doneLoading and becomes a load error in loadData.
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(),"fonts/SourceSerifProRegular.ttf");
        ((TextView) mView.findViewById(R.id.news_content)).setTypeface(type);

        Typeface type2 = Typeface.createFromAsset(getActivity().getAssets(),"fonts/SourceSerifPro-Bold.ttf");
        ((TextView) mView.findViewById(R.id.news_title)).setTypeface(type2);

        Log.d("DetailFragment","newsInterface:"+json.toString());

        // shareNewsToSocial and shareNews use these two fields; getShare does not.
        shareUrl = json.optString("share_url");
        shareTitle =json.optString("titlu");

        // The listener is told only after every view and both share fields have been set.
        if(newsInterface != null)   newsInterface.doneLoading();
        }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored font size each time the fragment returns, so a change made
        // elsewhere shows without reloading.
        refreshTextSize();
        if(mAdView != null) {
            mAdView.resume();
        }
        if(mAdViewRectangular != null) {
            mAdViewRectangular.resume();
        }
    }

    @Override
    public void onPause() {
        // Ads are paused before super.onPause, mirroring onResume, where they resume after
        // super.onResume.
        if(mAdView != null) {
            mAdView.pause();
        }
        if(mAdViewRectangular != null) {
            mAdViewRectangular.pause();
        }
        super.onPause();

    }

    @Override
    public void onDestroy() {
        // The null checks cover a fragment whose view was never created, so the ads were never
        // assigned.
        if(mAdView != null) {
            mAdView.destroy();
        }
        if(mAdViewRectangular != null) {
            mAdViewRectangular.destroy();
        }
        super.onDestroy();
    }

    public void refreshTextSize()
    {
        SharedPreferences prefs = context.getSharedPreferences("font", Context.MODE_PRIVATE);

        // The size comes from key "fs" in the "font" preferences and is 16 when unset.
        // setTextSize(float) reads it as scaled pixels, and only the body text changes.
        int fontSize = prefs.getInt("fs", 16);
        ((TextView) mView.findViewById(R.id.news_content)).setTextSize(fontSize);
    }

    /**
     * Shares the stored URL and title through a system chooser, with FLAG_ACTIVITY_NEW_TASK on the
     * inner intent.
     */
    public void shareNewsToSocial() {

        Log.d("test","share shareNewsToSocial");

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        share.putExtra(Intent.EXTRA_TEXT, shareUrl);

        Log.d(TAG, "share: " + share.toString() + "context: " + context);
        startActivity(Intent.createChooser(share, "Share link!"));
    }

    /**
     * Builds a share intent from the "SharedParams" preferences instead of this fragment's fields,
     * using empty strings when nothing is stored. It returns the intent without a chooser and does
     * not start it.
     */
    public Intent getShare(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        SharedPreferences prefs = context.getSharedPreferences("SharedParams" , Context.MODE_PRIVATE);

        share.putExtra(Intent.EXTRA_SUBJECT, prefs.getString("shareTitle",""));
        share.putExtra(Intent.EXTRA_TEXT, prefs.getString("shareUrl",""));

        Log.d(TAG, "share: " + share.toString() + "context: " + context);
        return share;
    }

    /**
     * Same share as shareNewsToSocial, but it marks the intent FLAG_ACTIVITY_NEW_DOCUMENT instead
     * of NEW_TASK.
     */
    public void shareNews () {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        share.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        share.putExtra(Intent.EXTRA_TEXT, shareUrl);

        startActivity(Intent.createChooser(share, "Share link!"));
    }

    public void setNewsInterface(DetailNewsInterface listener) {
        this.newsInterface = listener;
    }

    /**
     * Implemented by hosts that must know when doneLoading has finished rendering.
     */
    public interface DetailNewsInterface{
        void doneLoading();
    }


}
