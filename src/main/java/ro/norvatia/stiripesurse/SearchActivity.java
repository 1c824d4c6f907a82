/*
 * Search results screen: it reads the query from the launching intent's "search" extra and hosts a
 * SearchNewsListFragment under the tag "news". About 300 ms after creation it shows the loading
 * overlay and asks the fragment to load results for that query. The fragment hides the overlay
 * again by calling doneLoading.
 */
package ro.norvatia.stiripesurse;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import ro.selraria.social.stiripesurse.R;
import ro.norvatia.stiripesurse.modules.newslist.NewsListFragment;
import ro.norvatia.stiripesurse.modules.newslist.SearchNewsListFragment;

public class SearchActivity extends BaseActivity implements NewsListFragment.NewsListInterface{

	SearchNewsListFragment newsFragment;
	String search_string;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("view_item", "Search");
        bundle.putString("app_open", "onCreate");
        mFirebaseAnalytics.logEvent("select_content", bundle);

		// The activity must be started with extras, since without them getExtras returns null and
		// this line throws; a missing "search" key gives null.
		search_string = getIntent().getExtras().getString("search");

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // A screen made again (as after a rotation) takes back its restored fragment.
        newsFragment = (SearchNewsListFragment) manager.findFragmentByTag("news");
        if (newsFragment == null) {
            newsFragment = new SearchNewsListFragment();
            transaction.add(R.id.id_mainView, newsFragment, "news");
        }
        // Set on every creation so the fragment, new or restored, reports back to this instance.
        newsFragment.setNewsListInterface(this);
        transaction.commit();

        prepLoadingFragment();

        // The delay gives the asynchronous commit time to attach the fragment before it loads.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // A screen closed or made again meanwhile loads nothing.
                if (!isDestroyed()) {
                    attachFragments();
                }
            }
        }, 300L );
    }

    public void attachFragments() {
        showLoadingOverlay();
        newsFragment.loadData(search_string);
    }

	@Override
	public void doneLoading() {
		hideLoadingOverlay();
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onStop(){
		super.onStop();
	}
}
