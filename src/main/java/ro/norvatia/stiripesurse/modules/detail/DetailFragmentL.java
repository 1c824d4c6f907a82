/*
 * Builds an article detail screen from a JSON string passed in the fragment arguments. It fills
 * the title, date, category label, author, header image, tag buttons, related-story list and HTML
 * body, and embeds the last YouTube object or iframe found in the body in a web view. Share
 * buttons, tag buttons, the author name, related rows and in-body links start other activities or
 * apps, and the author, related and internal-link taps push a Cxense page-view event first.
 * shareUrl, shareTitle, authorId, tagIds, relatedIds and news_id are filled while onCreateView
 * parses the JSON, and click handlers and the broadcast receiver read them later. The receiver
 * registered in onCreateView is released in onDestroyView, and onResume reapplies the stored font
 * size to the body.
 */
package ro.norvatia.stiripesurse.modules.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import io.piano.android.cxense.CxenseSdk;
import io.piano.android.cxense.model.CustomParameter;
import io.piano.android.cxense.model.PageViewEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.selraria.social.stiripesurse.R;
import ro.norvatia.stiripesurse.AuthorActivity;
import ro.norvatia.stiripesurse.BaseActivity;
import ro.norvatia.stiripesurse.DetailActivity;
import ro.norvatia.stiripesurse.TagActivity;
import ro.norvatia.stiripesurse.data.ImageDownloader;
import ro.norvatia.stiripesurse.data.LinkGetter;
import ro.norvatia.stiripesurse.data.RelatedNewsEntity;
import ro.norvatia.stiripesurse.data.URLImageParser;
import ro.norvatia.stiripesurse.modules.newslist.RelatedNewsListAdapter;

import timber.log.Timber;

/**
 * Also serves as the item-click listener of the related-stories list, where a row position is used
 * as an index into relatedIds.
 */
public class DetailFragmentL extends Fragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "DetailFragmentL";
    Context context;
    private AdView mAdView;
    private AdView mAdViewRectangular;
    View mView;
    Button FBshare;
    Button WAshare;
    Button TWshare;
    View mShareView;
    /**
     * Both stay null until the JSON parses. The share handlers read them as they stand at tap
     * time.
     */
    String shareUrl = null;
    String shareTitle = null;
    String authorId = null;
    private DrawerLayout mDrawerLayout;
    /**
     * tagNames and tagIds are parallel arrays sized to six in onCreateView. relatedNews and
     * relatedIds are parallel arrays sized to the JSON "related" array, so one list position
     * indexes both.
     */
    private String[] tagNames;
    private String[] tagIds;
    private String[] relatedNews;
    private String[] relatedIds;
    private ImageButton mDrawerTitle;
    private ImageButton mDrawerToggle;
    TextView parsedContent;
    TextView authorNameTV;
    ArrayList<String> allLinks;
    /**
     * Article id from the arguments. The INTERNET_LOST receiver reopens this article by it.
     */
    int news_id;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated before anything else so that mView exists for the lookups below
        // and for applyScrollViewPadding, which returns early while mView is null.
        mView = inflater.inflate(R.layout.detail_fragment,container,false);
        super.onCreateView(inflater, container, savedInstanceState);
        // Both casts assume that the inflater's context is the hosting BaseActivity. Neither local
        // is used except in the debug logs below.
        final Activity parent = (Activity) mView.getContext();
        BaseActivity ba = (BaseActivity) mView.getContext();

        // Apply top padding for toolbar
        applyScrollViewPadding();

        // Register broadcast receiver as not exported where the flag is supported
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The receiver stays registered with the activity until onDestroyView, which holds the
            // matching unregister call.
            getActivity().registerReceiver(broadCastNewMessage, new IntentFilter("INTERNET_LOST"),
                Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(broadCastNewMessage, new IntentFilter("INTERNET_LOST"));
        }

        authorNameTV = (TextView) mView.findViewById(R.id.news_author);
        authorNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // authorId is filled only after the JSON parses; without a numeric id the tap
                // does nothing.
                if (authorId == null || !authorId.matches("\\d+")) {
                    return;
                }
                Intent intentAuthorNews = new Intent(getActivity(), AuthorActivity.class);
                intentAuthorNews.putExtra("id", Integer.parseInt(authorId));
                // The event's custom parameter uses the current time, formatted as dd.MM.yyyy
                // HH:mm:ss in the device locale, as its key and that locale's display language as
                // its value. The related-row and internal-link events below use the same shape.
                CxenseSdk.getInstance().pushEvents(new PageViewEvent.Builder(getString(R.string.site_id))
                        .location("https://www.news-portal.example/webservice/webservice.php?author_id=" + Integer.parseInt(authorId) + "&device=Android")
                        .addCustomParameters(new CustomParameter(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", getLocale()).format(new Date()),
                                getLocale().getDisplayLanguage()))
                        .build());
                startActivity(intentAuthorNews);
            }
        });

        mShareView = (LinearLayout) mView.findViewById(R.id.shareLayout);
        FBshare = (Button) mView.findViewById(R.id.shareFB);
        TWshare = (Button) mView.findViewById(R.id.shareTW);
        WAshare = (Button) mView.findViewById(R.id.shareIM);

        // The share buttons are sized only once the share row has been measured, because measured
        // sizes read zero before the first layout pass.
        mShareView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // Removing the listener first makes the resize run a single time. Without
                        // it, every later layout pass would reset the buttons' params.
                        mShareView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int myHeight = mShareView.getMeasuredHeight();

                        Log.d(TAG, "height shareView: " + myHeight);
                        int myWidth = mShareView.getMeasuredWidth();

                        Log.d(TAG, "width shareView: " + myWidth);

                        // Each button gets a quarter of the row's width and the row's height plus
                        // 20 px. For example, a 1080 by 120 px row gives buttons of 270 by 140 px,
                        // plus 25 px margins on each side.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((myWidth / 4), myHeight + 20);
                        layoutParams.setMargins(25, 0, 25, 0);
                        // All three buttons share this one LayoutParams instance.
                        FBshare.setLayoutParams(layoutParams);
                        TWshare.setLayoutParams(layoutParams);
                        WAshare.setLayoutParams(layoutParams);
                    }
                });

        FBshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the URL as plain text straight to the Facebook app when a matching
                // activity exists. Otherwise it opens the web sharer page.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
                share.putExtra(Intent.EXTRA_TEXT, shareUrl);
                PackageManager pm = getActivity().getPackageManager();
                List<ResolveInfo> queryIntentActivities = pm.queryIntentActivities(share, 0);
                boolean posted = false;
                for (ResolveInfo info : queryIntentActivities) {
                    // Matches on a lowercased package-name prefix and stops at the first hit.
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                        share.setPackage(info.activityInfo.packageName);
                        posted = true;
                        break;
                    }
                }
                if (!posted) {
                    // shareUrl is appended unencoded. A null shareUrl becomes the text "null".
                    String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + shareUrl;
                    share = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                }
                startActivity(share);
            }
        });

        TWshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // URLEncoder form-encodes both values, so spaces in the title arrive as '+'.
                String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                        urlEncode(shareTitle), urlEncode(shareUrl));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));

                // Narrow down to official Twitter app, if available:
                List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                // Unlike the Facebook loop, this one has no break, so the last matching package
                // wins. With no match, the intent goes to whatever handles the tweet URL.
                for (ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                        intent.setPackage(info.activityInfo.packageName);
                    }
                }
                startActivity(intent);
            }
        });

        WAshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent whatsappIntent = new Intent();
                whatsappIntent.setAction(Intent.ACTION_SEND);
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareTitle + "\n" + shareUrl);
                whatsappIntent.setType("text/plain");
                // The intent is pinned to the WhatsApp package, with no chooser and no web
                // fallback.
                whatsappIntent.setPackage("com.whatsapp");
                startActivity(whatsappIntent);
            }
        });

        Log.d("test", "getActivity():" + getActivity());

        Log.d("test", "getActivity( parent):" + parent);

        Log.d("test", "getActivity( ba):" + ba);

        // The tag loop below is bounded by these six-slot arrays, so at most the first six tags
        // are shown. Buttons tag7 to tag9 are left as the layout defines them.
        tagIds = new String[6];
        tagNames = new String[6];

        Button tag1Button = (Button) mView.findViewById(R.id.tag1);
        Button tag2Button = (Button) mView.findViewById(R.id.tag2);
        Button tag3Button = (Button) mView.findViewById(R.id.tag3);
        Button tag4Button = (Button) mView.findViewById(R.id.tag4);
        Button tag5Button = (Button) mView.findViewById(R.id.tag5);
        Button tag6Button = (Button) mView.findViewById(R.id.tag6);
        Button tag7Button = (Button) mView.findViewById(R.id.tag7);
        Button tag8Button = (Button) mView.findViewById(R.id.tag8);
        Button tag9Button = (Button) mView.findViewById(R.id.tag9);
        final Button[] tagButtons = {tag1Button, tag2Button, tag3Button, tag4Button, tag5Button,
                tag6Button, tag7Button, tag8Button, tag9Button};

        ListView related = (ListView) mView.findViewById(R.id.list_view_related);
        related.setBackgroundColor(Color.rgb(247, 247, 247));
        // Row taps arrive at onItemClick, which maps the position into relatedIds.
        related.setOnItemClickListener(this);

        ImageButton share = (ImageButton) mView.findViewById(R.id.news_share);
        Log.d("test", "share:" + share);
        Log.d(TAG, "DetailFragmentL started");

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("test", "share on click");
                shareNewsToSocial();
            }
        });

        // The arguments must hold "jsonString". A missing "newsId" reads as 0.
        String jsonString = getArguments().getString("jsonString");
        news_id = getArguments().getInt("newsId");

        SimpleDateFormat sdf;
        // Parses the day part of "data" in the default locale. The same variable is later swapped
        // for the display format.
        sdf = new SimpleDateFormat("dd.MM.yyyy");

        try {
            JSONObject news = new JSONObject(jsonString);
            // getJSONArray throws JSONException when "related" is missing. That skips the rest of
            // the setup down to the ads, leaving every field filled from the JSON at null.
            relatedNews = new String[news.getJSONArray("related").length()];
            relatedIds = new String[news.getJSONArray("related").length()];
            if (news.getJSONArray("related").length() != 0) {
                for (int i = 0; i < news.getJSONArray("related").length(); i++) {
                    relatedNews[i] = news.getJSONArray("related").getJSONObject(i).optString("title");
                    relatedIds[i] = news.getJSONArray("related").getJSONObject(i).optString("id");
                }
            }

            // Each of the article's tags, as many as the slots hold, shows on its button; a tap
            // lists the tag's stories.
            JSONArray tags = news.optJSONArray("tags");
            for (int i = 0; tags != null && i < tags.length() && i < tagIds.length; i++) {
                final int slot = i;
                // Ids are stored as text and parsed to int only when the button is tapped.
                tagIds[i] = tags.getJSONObject(i).optString("id");
                tagNames[i] = tags.getJSONObject(i).optString("name");
                tagButtons[i].setText(tagNames[i]);
                tagButtons[i].setVisibility(View.VISIBLE);
                tagButtons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), TagActivity.class)
                                .putExtra("id", Integer.parseInt(tagIds[slot])).putExtra("name", tagNames[slot]));
                    }
                });
            }

            String authorName;
            // Only the text before the first comma of the author name is shown, so "A, B" displays
            // as "A".
            if (news.getJSONObject("author").optString("name").contains(",")) {
                authorName = news.getJSONObject("author").optString("name").substring(0, news.getJSONObject("author").optString("name").indexOf(","));
            } else {
                authorName = news.getJSONObject("author").optString("name");
            }

            String shortDate = null;
            String hours = null;

            // For a "data" value of the form "<day> <time>", shortDate takes the text before the
            // first space and hours takes the text from the last space on, so hours starts with a
            // space. Without a space, both stay null and the parse below fails into its catch.
            if (news.optString("data").contains(" ")) {
                shortDate = news.optString("data").substring(0, news.optString("data").indexOf(" "));
                hours = news.optString("data").substring(news.optString("data").lastIndexOf(" "));
            }

            // optString yields an empty string when "id" is absent. The author tap handler then
            // ignores the tap, because the digit check fails.
            authorId = news.getJSONObject("author").optString("id");
            Log.d("test", "doneloading:" + news);

            // The adapter is set before the date block, so the related list fills even when that
            // block fails.
            related.setAdapter(new RelatedNewsListAdapter(getActivity(), generateRelatedNewsList()));
            // An exception anywhere in this block skips the setters after the failing step and
            // hides the type label and its point. Examples are a day text that won't parse, or a
            // "culoare" value that Color.parseColor rejects.
            try {
                Date newDate = sdf.parse(shortDate);
                // Reformats the date as day, full month name and year in the default locale, then
                // appends a bullet and the time part.
                sdf = new SimpleDateFormat("dd MMMM yyyy");
                String bullet = "  \u25CF  ";
                String date = sdf.format(newDate) + bullet + hours;
                ((TextView) mView.findViewById(R.id.news_title)).setText(Html.fromHtml(news.optString("titlu")).toString());
                ((TextView) mView.findViewById(R.id.news_date)).setText(date);
                ((TextView) mView.findViewById(R.id.news_type)).setText(news.optString("tip"));
                ((TextView) mView.findViewById(R.id.news_author)).setText(authorName);
                ((TextView) mView.findViewById(R.id.news_type)).setBackgroundColor(Color.parseColor(news.optString("culoare")));
                ((TextView) mView.findViewById(R.id.news_type)).setVisibility(View.VISIBLE);
                ((TextView) mView.findViewById(R.id.point)).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ((TextView) mView.findViewById(R.id.news_type)).setVisibility(View.GONE);
                ((TextView) mView.findViewById(R.id.point)).setVisibility(View.GONE);
            }

            try {
                // Starts loading the "image" URL into the header image. Exceptions thrown by this
                // call are swallowed.
                new ImageDownloader((ImageView) mView.findViewById(R.id.news_image))
                        .execute(news.optString("image"));
            } catch (Exception e) {
                // Image loading errors are ignored
            }
            TextView content = (TextView) mView.findViewById(R.id.news_content);

            // The Georgia bold face is applied to both the title and the author name. The Roboto
            // bold face below goes on the "read more" header of the related list.
            Typeface title = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Georgia-Bold.ttf");
            ((TextView) mView.findViewById(R.id.news_title)).setTypeface(title);
            ((TextView) mView.findViewById(R.id.news_author)).setTypeface(title);

            Typeface readMore = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");
            ((TextView) mView.findViewById(R.id.list_view_read)).setTypeface(readMore);
            ((TextView) mView.findViewById(R.id.list_view_read)).setBackgroundColor(Color.rgb(247, 247, 247));

            String contentText = news.optString("content");
            Log.d(TAG, "For debuging" + news);
            if (contentText.contains("href=")){
                LinkGetter linkGetter = new LinkGetter();
                linkGetter.grabHTMLLinks(contentText);
                contentText.replace("href=\"","href=/\"" );
                Log.d(TAG, "href links tests: " + linkGetter.grabHTMLLinks(contentText));
            }
            contentText.trim();
            String youtubeURL = null;
            String videoId = null;
            String YTWidth = null;
            String videoHtml = null;
            // The YouTube branch runs only when the body holds both an http YouTube address and an
            // <object> tag. Otherwise any <iframe> is embedded as it stands, and with neither the
            // web view is hidden.
            if (contentText.contains("http://www.youtube.com/") && contentText.contains("<object")){
                // Matches one <object> element through its closing tag. Its body may hold other
                // tags, but no other opening or closing object tag.
                String obj = "<object\\b[^>]*>[^<]*(?:(?!</?object\\b)<[^<]*)*</object\\s*>";
                String ed = null;
                Pattern o = Pattern.compile(obj, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                Matcher m = o.matcher(contentText);
                // Only the last <object> block is kept. A link that extractYTurl doesn't take
                // leaves the video id null.
                while (m.find()) {
                    ed = m.group();
                    youtubeURL = extractYTurl(ed);
                    videoId = youtubeURL == null ? null : extractYTId(youtubeURL);
                }

                //get width
                String ptrn = "(?<=width=\").*?(?=[\\?\"])";
                Pattern p = Pattern.compile(ptrn);
                Matcher t = p.matcher(ed == null ? "" : ed);
                if (t.find()) {
                    // A non-numeric width, such as "100%", leaves YTWidth null.
                    try {
                        // The numeric width gets 25 px added, so 640 becomes 665.
                        YTWidth = Integer.toString(Integer.valueOf(t.group()) + 25);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "Could not parse width value: " + t.group(), e);
                    }
                }
                Log.d(TAG, "code youtube: " + videoId);

                // The player is rebuilt as an iframe at the object's width plus 25 px and a fixed
                // height of 415. If no width was found, YTWidth is the text "null" and the web
                // view keeps its default scale.
                videoHtml = "<html><body><iframe width=\"" + YTWidth + "\" height=\"415\" src=" + "\"http://www.youtube.com/embed/" + videoId + "\"" + " frameborder=\"0\" allowfullscreen></iframe></body></html>";
                ((WebView) mView.findViewById(R.id.mWebView)).setVisibility(View.VISIBLE);
                WebView mWebView = (WebView) mView.findViewById(R.id.mWebView);
                // Returning false lets the web view itself load every navigation, instead of
                // handing links to another app.
                mWebView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view,String url){
                        return false;
                    }
                });
                WebSettings settings = mWebView.getSettings();


                settings.setJavaScriptEnabled(true);
                mWebView.setPadding(0, 0, 0, 0);
                // With YTWidth at 665 on a 1080 px wide screen, the scale is 162, since 1080 / 665
                // × 100 is about 162.4 and is truncated.
                mWebView.setInitialScale(getScale(YTWidth));
                settings.setAllowFileAccess(false);

                // The HTML is loaded as plain text, not as a data URL, so a '#' or '%' in it stays.
                mWebView.loadDataWithBaseURL(null, videoHtml,"text/html","utf-8", null);
            }
            else
        if(contentText.contains("<iframe"))
        {
            // The '.' matches newlines too, so an iframe whose body spans several lines is found.
            // Only the last match is kept.
            String obj = "<iframe[^>]+>.*?</iframe>";
            String ed = null;
            // DOTALL together with CASE_INSENSITIVE means an <IFRAME> written in capitals matches
            // as well.
            Pattern o = Pattern.compile(obj, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
            Matcher m = o.matcher(contentText);
            while (m.find()) {
                ed = m.group();
                Log.d(TAG, "videomatch facebook: " + ed);
            }

            //get width
            String YTWidthLP = null;
            String ptrn = "(?<=width=\").*?(?=[\\?\"])";
            Pattern p = Pattern.compile(ptrn);
            Matcher t = p.matcher(ed);
            if (t.find()) {
                YTWidthLP = t.group();
                try {
                    // Verificăm dacă width conține % și convertim
                    if (YTWidthLP.endsWith("%")) {
                        // A percentage width becomes that share of the screen width plus 15 px. On
                        // a 1080 px screen, 100% gives 1095, which getScale turns into a scale of
                        // 98.
                        int percentage = Integer.parseInt(YTWidthLP.replace("%", "").trim());
                        // Calculăm lățimea efectivă bazată pe ecran
                        DisplayMetrics metrics = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int screenWidth = metrics.widthPixels;
                        YTWidthLP = Integer.toString((screenWidth * percentage / 100) + 15);
                        Log.d(TAG, "Width is percentage: " + t.group() + ", calculated: " + YTWidthLP);
                    } else {
                        // Încercăm să parsăm ca număr
                        int width = Integer.valueOf(YTWidthLP);
                        // A plain number gets 15 px added, so 560 becomes 575.
                        YTWidthLP = Integer.toString(width + 15);
                    }
                } catch (NumberFormatException e) {
                    // Dacă nu putem converti, folosim lățimea ecranului implicit
                    Log.e(TAG, "Could not parse width value: " + YTWidthLP + ", using screen width", e);
                    // Any other value, such as "auto", falls back to the full screen width, which
                    // getScale turns into 100.
                    DisplayMetrics metrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    YTWidthLP = Integer.toString(metrics.widthPixels);
                }
            }
            Log.d(TAG, "code facebook: " + ed + YTWidthLP);

            ((WebView) mView.findViewById(R.id.mWebView)).setVisibility(View.VISIBLE);
            WebView mWebView = (WebView) mView.findViewById(R.id.mWebView);
            mWebView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view,String url){
                    return false;
                }
            });
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            mWebView.setPadding(0, 0, 0, 0);
            // If no width attribute was found, YTWidthLP is null and the web view keeps its
            // default scale.
            mWebView.setInitialScale(getScale(YTWidthLP));
            settings.setAllowFileAccess(false);
            // Only the iframe tag itself is loaded, not the rest of the article HTML, as plain text
            // (a width such as "100%" stays).
            mWebView.loadDataWithBaseURL(null, ed,"text/html","utf-8", null);
        }
                else
        {
            ((WebView) mView.findViewById(R.id.mWebView)).setVisibility(View.GONE);
        }

            parsedContent = (TextView) mView.findViewById(R.id.news_content);
            // Converts the body HTML, with images resolved through URLImageParser, then swaps each
            // URLSpan for a ClickableSpan via makeLinkClickable.
            SpannableStringBuilder contentB = getSpannableStringBuilderFromHtml(contentText);
            // This attaches an Integer object as a span from 0 to length-1 (0 for an empty
            // content).
            contentB.setSpan(contentB.length(), 0, Math.max(0, contentB.length() - 1), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            content.setText(contentB);
            // LinkMovementMethod is what routes taps on the TextView to the ClickableSpans.
            content.setMovementMethod(LinkMovementMethod.getInstance());




            Timber.tag("test").d("content:" + contentText);


            // Saved under "shareUrl" and "shareTitle" in the private "SharedParams" preferences.
            // apply writes asynchronously and does not report failure.
            shareUrl = news.optString("share_url");
            shareTitle = news.optString("titlu");

            SharedPreferences data = mView.getContext().getSharedPreferences("SharedParams", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = data.edit();
            editor.putString("shareUrl", shareUrl);
            editor.putString("shareTitle", shareTitle);
            editor.apply();

        } catch (JSONException e) {
            // A JSONException anywhere above lands here and leaves the rest of the views as
            // inflated. Ad loading below still runs.
            Timber.tag("test").d("detail fragment exception:" + e);
            e.printStackTrace();
        }

        // Top banner ad

        mAdView = (AdView) mView.findViewById(R.id.adView);

        // Rectangular ad

        mAdViewRectangular = (AdView) mView.findViewById(R.id.adView350x200);

        // One AdRequest is built and passed to both ad views. Both listeners only log load
        // failures.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Timber.tag(TAG).d("RectangularAd failed to load! error code: " + loadAdError.toString());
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
        });
        mAdView.loadAd(adRequest);
        mAdViewRectangular.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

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
        });
        mAdViewRectangular.loadAd(adRequest);

        return mView;

    }


    /**
     * Returns the WebView initial scale as a percentage: screen width divided by content width,
     * times 100. For example, 1080 / 675 gives 160. A zero width gives Infinity, which intValue
     * turns into Integer.MAX_VALUE. No width (null) gives 0, the web view's default scale. Text
     * that is not numeric throws.
     */
    private int getScale(String videoWidth){
        if (videoWidth == null) {
            return 0;
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
            // Dividing as doubles keeps the fraction until after the ×100, so 1080 / 1095 gives 98
            // rather than 0.
            Double val = new Double( width ) / new Double( videoWidth );
            val = val * 100d;
            Log.d(TAG, "testing value scale: " + val.intValue());
            return val.intValue();
    }

    /**
     * Returns the last YouTube link found in the text, or null if there is none. A link must be
     * http or https, on youtu.be or a youtube.com path, and carry an 11-character id of letters,
     * digits, '_' or '-'. Trailing query characters are kept. A link directly followed by a quote
     * and a later tag end, or by </a>, is skipped.
     */
    public static String extractYTurl(String url) {
        String pattern = "https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w]*";
        Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(url);
        String m = null;
        while (matcher.find()){
            m = matcher.group();
        }
        return m;
    }

    /**
     * Returns the text after a marker such as "youtube.com/", "v/", "u/x/" or "embed/", up to the
     * first '#', '&' or '?', or null when the text doesn't start with http or https. Because the
     * leading .* is greedy, the capture starts after the last marker in the URL. For example, a
     * path ending in embed/ followed by an id and ?rel=0 yields just the id.
     */
    public static String extractYTId(String ytUrl){
        String vId = null;
        Pattern pattern = Pattern.compile("^https?://.*(?:youtube.com/|v/|u/\\w/|embed/|watch?v=)([^#&?]*).*$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(ytUrl);
        if(matcher.matches()){
            vId = matcher.group(1);
        }
        return vId;
    }

    /**
     * Uses form encoding: spaces become '+', and reserved characters such as '&' and '=' become
     * percent escapes.
     */
    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.wtf(TAG, "UTF-8 should always be supported", e);
            throw new RuntimeException("URLEncoder.encode() failed for " + s);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        // The position comes from the adapter, which generateRelatedNewsList builds in the same
        // order as relatedIds.
        intent.putExtra("id", Integer.parseInt(relatedIds[position]));

        // Besides the time and language parameter, this event carries a "Related article"
        // parameter that holds the web-service address for the article id.
        CxenseSdk.getInstance().pushEvents(new PageViewEvent.Builder(getString(R.string.site_id))
                .location("https://www.news-portal.example/" + Integer.parseInt(relatedIds[position]))
                .addCustomParameters(new CustomParameter(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", getLocale()).format(new Date()),
                        getLocale().getDisplayLanguage()))
                .addCustomParameters(new CustomParameter("Related article",
                        "https://www.news-portal.example/webservice/webservice.php?article_id=" + Integer.parseInt(relatedIds[position])))
                .build());

        startActivity(intent);
    }

    /*
     * This method generates a list of News entities for the relatedNewsAdapter
     */
    private ArrayList<RelatedNewsEntity> generateRelatedNewsList() {

        ArrayList<RelatedNewsEntity> relatedNewsList = new ArrayList<>();

        for (int i = 0; i < relatedNews.length; i++) {
            RelatedNewsEntity newsEntity = new RelatedNewsEntity(relatedNews[i]);
            relatedNewsList.add(newsEntity);
        }

        return relatedNewsList;
    }


    /**
     * Replaces one URLSpan with a ClickableSpan over the same range and with the same flags.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        final String url = span.getURL();
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Links that contain "http" open externally. A numeric href is an internal
                // article id; any other href does nothing.
                if (!DetailFragmentL.this.onLinkClicked(url) && span.getURL().contains("http")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL())));
                } else if (span.getURL().matches("\\d+")) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("id", Integer.parseInt(span.getURL()));

                    CxenseSdk.getInstance().pushEvents(new PageViewEvent.Builder(getString(R.string.site_id))
                            .location("https://www.news-portal.example/" + Integer.parseInt(span.getURL()))
                            .addCustomParameters(new CustomParameter(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", getLocale()).format(new Date()),
                                    getLocale().getDisplayLanguage()))
                            .addCustomParameters(new CustomParameter("Internal link to article",
                                    "https://www.news-portal.example/webservice/webservice.php?article_id=" + Integer.parseInt(span.getURL())))
                            .build());

                    startActivity(intent);
                }

                // Logs every tap, including those on links that lead nowhere.
                Log.d(TAG, "click handled url: " + span.getURL());
            }
        };
        // start, end and flags were read while the URLSpan was still attached, so the new span is
        // added before the old one is removed.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    private SpannableStringBuilder getSpannableStringBuilderFromHtml(String htmlText) {
        CharSequence sequence = getCharSequenceFromHtml(htmlText);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // Querying the whole text collects every link span that Html.fromHtml produced.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        return strBuilder;
    }

    /**
     * Hook for subclasses that can claim an http link click. This class never claims one.
     */
    protected boolean onLinkClicked(String url) {

        return false;
    }

    protected CharSequence getCharSequenceFromHtml(String html) {
        // parsedContent is set in onCreateView just before the body is converted. The null tag
        // handler leaves unknown tags to Html's default handling.
        return Html.fromHtml(html, new URLImageParser(parsedContent, context), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh font size each time the fragment resumes
        refreshTextSize();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(broadCastNewMessage);
    }

    /**
     * On INTERNET_LOST, it opens a new DetailActivity for the current article by news_id.
     */
    BroadcastReceiver broadCastNewMessage = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Intent intent1 = new Intent(getActivity(), DetailActivity.class);
            intent1.putExtra("id", news_id);
            startActivity(intent1);
        }
    };

    public void refreshTextSize() {
        // The size comes from key "fs" in the "font" preferences, defaulting to 16. setTextSize
        // treats the value as sp.
        int fs = getActivity().getSharedPreferences("font", 0).getInt("fs", 16);
        Log.d("test", "refreshTextSize fs:" + fs);
        TextView content = (TextView) mView.findViewById(R.id.news_content);
        content.setTextSize(fs);
    }

    public void shareNewsToSocial() {
        Log.d("test", "share shareNewsToSocial");
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // This flag drops the chosen share activity from the task when the task is reset.
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        share.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        share.putExtra(Intent.EXTRA_TEXT, shareUrl);

        // Always shows a chooser, unlike the per-app share buttons.
        startActivity(Intent.createChooser(share, "Share link!"));
    }

    private Locale getLocale() {
        // From API 24 the first locale in the configuration's list is used. Older versions read
        // the single locale field.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return getResources().getConfiguration().getLocales().get(0);
        } else {
            return getResources().getConfiguration().locale;
        }
    }

    public void shareNews(){
       // Builds the same intent and chooser as shareNewsToSocial.
       Intent share = new Intent(Intent.ACTION_SEND);
       share.setType("text/plain");
       share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

       share.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
       share.putExtra(Intent.EXTRA_TEXT, shareUrl);

       startActivity(Intent.createChooser(share, "Share link!"));
   }

    /**
     * Applies top padding to the scroll view so content is not hidden
     * behind the toolbar. The padding is the actual toolbar height.
     */
    private void applyScrollViewPadding() {
        if (mView == null || getActivity() == null) {
            return;
        }

        View scrollView = mView.findViewById(R.id.detail_fragment_id);
        if (scrollView == null) {
            return;
        }

        // Posted because onCreateView calls this before the view is attached and laid out. The
        // runnable waits in the view's queue until then.
        scrollView.post(() -> {
            try {
                BaseActivity baseActivity = (BaseActivity) getActivity();
                if (baseActivity != null && baseActivity.getSupportActionBar() != null) {
                    View customView = baseActivity.getSupportActionBar().getCustomView();
                    if (customView != null) {
                        // The toolbar is taken to be the parent of the action bar's custom view,
                        // and its height becomes the top padding.
                        View toolbar = (View) customView.getParent();
                        if (toolbar != null) {
                            int toolbarHeight = toolbar.getHeight();
                            // A zero height leaves the padding unchanged, and nothing retries
                            // later.
                            if (toolbarHeight > 0) {
                                scrollView.setPadding(
                                    scrollView.getPaddingLeft(),
                                    toolbarHeight,
                                    scrollView.getPaddingRight(),
                                    scrollView.getPaddingBottom()
                                );
                                Log.d(TAG, "Applied top padding to detail ScrollView: " + toolbarHeight + "px");
                            } else {
                                Log.w(TAG, "ActionBar height is 0, layout not ready yet");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception in the lookup, such as a failed cast of the activity or the
                // parent, is only logged.
                Log.e(TAG, "Error applying ScrollView padding", e);
            }
        });
    }
}
