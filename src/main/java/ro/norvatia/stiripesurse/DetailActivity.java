/*
 * Shows one news item. The activity reads the news id from its Intent, puts a loading fragment in
 * the main view, and fetches the item's JSON on a background task. It then swaps in a
 * DetailFragmentL built from that JSON, or shows an error and closes if no JSON arrives. It also
 * logs an analytics event, sets a custom action bar whose buttons open the drawer or go home, and
 * shows a full-screen interstitial as soon as one loads. It offers share and font-size menu
 * actions, and the font size is kept in shared preferences and applied by restarting the activity.
 */
package ro.norvatia.stiripesurse;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

import ro.selraria.social.stiripesurse.R;
import ro.norvatia.stiripesurse.data.WebServiceClient;
import ro.norvatia.stiripesurse.data.WebServiceConfig;
import ro.norvatia.stiripesurse.modules.detail.DetailFragment;
import ro.norvatia.stiripesurse.modules.detail.DetailFragmentL;
import ro.norvatia.stiripesurse.modules.loading.LoadingFragment;

public class DetailActivity extends BaseActivity implements DetailFragment.DetailNewsInterface {

    String shareUrl = null;
    String shareTitle = null;

    private FirebaseAnalytics mFirebaseAnalytics;

    Context context;

    // about interstitial ================
    private InterstitialAd mInterstitialAd;
    // ===================================

    DetailFragment newsFragment;
    DetailFragment.DetailNewsInterface newsInterface;

    int news_id;

    private ImageButton mDrawerToggle;
    private ImageButton mDrawerTitle;
    private DrawerLayout mDrawerLayout;

    static final String TAG = "DetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Add firebase analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("view_item", "Detail activity");
        bundle.putString("app_open", "onCreate");
        // The event carries two free-form string params naming the screen and the lifecycle point.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        Log.d("test", "detail onCreate");

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // The header buttons looked up below live in this custom layout, so it must be set before
        // those findViewById calls, or they find nothing.
        actionBar.setCustomView(R.layout.action_bar_detail_modified);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.whitegrey)));
        // This fragment is never placed in the main view; the displayed one is the DetailFragmentL
        // from loadInBackground. Here it serves getShare in the share action.
        newsFragment = new DetailFragment();
        Log.d("test", "get parent:" + this.getParent());
        newsFragment.setNewsInterface(this);

        // getExtras() must not be null. A missing "id" key makes getInt return 0.
        news_id = this.getIntent().getExtras().getInt("id");

        // The request runs off the main thread, and its result is handled in onPostExecute, after
        // the rest of onCreate has finished.
        loadInBackground(news_id);

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 300);

        mDrawerToggle = (ImageButton) findViewById(R.id.id_header_menu_detail);
        mDrawerTitle = (ImageButton) findViewById(R.id.id_header_home_detail);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);


        mDrawerToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the start drawer is closed, it is opened and the drawer layout is set GONE
                // and then VISIBLE in the same pass, so it ends visible.
                if (mDrawerLayout.isDrawerOpen(Gravity.START))
                    mDrawerLayout.closeDrawer(Gravity.START);
                else {
                    mDrawerLayout.openDrawer(Gravity.START);
                    mDrawerLayout.setVisibility(View.GONE);
                    mDrawerLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        mDrawerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The home-shaped title button calls the inherited goHome.
                goHome(view);
            }
        });

        // Allocate scree width to title
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        // The cast needs the button's parent to be a LinearLayout. The button is centred and as
        // wide as the screen in pixels, for example 1080 on a 1080-pixel-wide display.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mDrawerTitle.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.width = displaymetrics.widthPixels;
        mDrawerTitle.setLayoutParams(layoutParams);

        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening and closing both rebuild the options menu. Closing also calls the
                // inherited refreshView.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                invalidateOptionsMenu();
                refreshView();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });


        // Prepare interstitial
        // ================================================
        AdRequest adRequest = new AdRequest.Builder().build();

        // The ad unit id comes from a string resource. Loading starts with the screen, and
        // onAdLoaded shows the ad right away, so it can appear over whatever is displayed at that
        // moment.
        InterstitialAd.load(this,getString(R.string.interstitial_full_screen), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        showInterstitial();
                        Log.d(TAG, "Interstitial Ad closed");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.d(TAG, "Interstitial Ad failed to load with errorCode: "
                                + loadAdError.toString());
                        // On failure the reference stays null, so showInterstitial does nothing.
                        mInterstitialAd = null;
                    }
                });


        Log.d("test", "get fragment: " + newsFragment);

    }


    /**
     * Part of DetailNewsInterface; it closes the start-side drawer.
     */
    @Override
    public void hideDrawerMenu() {
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    private void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        }
    }

    /**
     * The URL is built from the news_id field, which onCreate sets to the same value as newsId
     * before calling this. newsId itself only goes into the fragment arguments.
     */
    private void loadInBackground(final int newsId) {

        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... arg0) {

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                LoadingFragment lf = new LoadingFragment();
                ft.replace(R.id.id_mainView, lf);
                // commitAllowingStateLoss lets the transaction go through even after the
                // activity's state has been saved, a case where commit would throw.
                ft.commitAllowingStateLoss();

                // The news id and a device marker are appended to the configured base URL. A null
                // result sends onPostExecute to the error branch.
                return WebServiceClient.makeRequest(WebServiceConfig.stire_url + news_id + "&device=android");
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);

                Fragment nf;

                // On a null response the error is shown and the screen closes.
                if (json != null) {

                    nf = new DetailFragmentL();
                    Bundle args = new Bundle();
                    // The JSON travels as a string argument, so the fragment can rebuild it from
                    // its arguments when it is re-created.
                    args.putString("jsonString", json.toString());
                    args.putInt("newsId", newsId);
                    nf.setArguments(args);

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.id_mainView, nf);
                    ft.commitAllowingStateLoss();

                    try {
                        // The banner is hidden once the detail is shown. A failure while looking
                        // it up is only logged.
                        AdView ad = findViewById(R.id.adView);
                        if (ad != null) {
                            ad.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        Log.d("test", "exception at view:" + e);
                    }
                } else {
                    // Passing the activity itself gives the error display its context.
                    showErrorAndFinish(DetailActivity.this);
                }

            }

        }.execute(null, null, null);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        // Returning true makes the inflated share and font-size items show.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("test", "options selected");
        super.onOptionsItemSelected(item);

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_share:
                // Share asks newsFragment for its share Intent and wraps it in the system chooser.
                // Font size opens the dialog. Both return true to mark the item handled.
                Intent sharingIntent = newsFragment.getShare(getApplicationContext());
                startActivity(Intent.createChooser(sharingIntent, "Share link!"));
                return true;
            case R.id.action_enlargeText:
                fontSize();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The size lives in the "font" preferences under "fs", default 16. The seek bar shows size
     * minus 10, so 16 appears as progress 6 and progress 8 saves 18. The returned dialog is not
     * used by the caller.
     */
    private AlertDialog fontSize() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.fontsize, (ViewGroup) findViewById(com.beltara.hoood.R.id.layout));
        AlertDialog.Builder popDialog = new AlertDialog.Builder(this);
        popDialog.setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restart the activity so the new font size is applied
                        DetailActivity.this.finish();
                        // A new instance built from the same Intent keeps the "id" extra, so the
                        // same news loads again, now with the saved size.
                        startActivity(getIntent());
                        dialog.dismiss();
                    }
                });

        final AlertDialog dialog = popDialog.create();
        dialog.show();
        SeekBar seekBar = (SeekBar) layout.findViewById(R.id.size_seekbar);
        SharedPreferences sharedpreferences = getSharedPreferences("font", 0);
        int fontSize = sharedpreferences.getInt("fs", 16);

        seekBar.setProgress(fontSize - 10);
        final TextView sizeHelpText = (TextView) layout.findViewById(R.id.set_size_help_text);
        final TextView sizeText = (TextView) layout.findViewById(R.id.id_textSize);

        // Before any move, the preview text is drawn at the stored size.
        sizeText.setTextSize(fontSize);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int fontSize = progress + 10;
                SharedPreferences sharedpreferences = getSharedPreferences("font", 0);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt("fs", fontSize);
                // Each move is saved at once with a synchronous commit, so the value is already
                // stored when OK restarts the screen.
                editor.commit();
                // The help text shows the raw progress, not the size; at size 18 it reads 8.
                sizeHelpText.setText("marime font: " + progress);
                sizeText.setTextSize(fontSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return dialog;


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Left empty here, since the loading view is swapped out by loadInBackground itself.
     */
    @Override
    public void doneLoading() {
    }

    public void setNewsInterface(DetailFragment.DetailNewsInterface newsInterface) {
        this.newsInterface = newsInterface;
    }

}
