/*
 * Main screen: it starts the GCM init service, logs an analytics event, hosts a NewsListFragment
 * under the tag "news", and loads the home listing shortly after creation. Loading shows an
 * overlay that stays until the fragment calls doneLoading through NewsListInterface.
 */
package ro.norvatia.stiripesurse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import ro.selraria.social.stiripesurse.R;
import ro.norvatia.stiripesurse.modules.newslist.NewsListFragment;
import ro.selraria.social.stiri.pesurse.GCMInitiService;

public class HomeActivity extends BaseActivity implements NewsListFragment.NewsListInterface{

    NewsListFragment newsFragment;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting a service that is already running does not call its onCreate again, so
        // registration runs only when the service is not yet alive.
        startService(new Intent(this, GCMInitiService.class));

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("view_item", "Home activity");
        bundle.putString("app_open", "onCreate");
        mFirebaseAnalytics.logEvent("select_content", bundle);

        // attach it
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // A screen made again (as after a rotation) takes back its restored fragment.
        newsFragment = (NewsListFragment) manager.findFragmentByTag("news");
        if (newsFragment == null) {
            newsFragment = new NewsListFragment();
            transaction.add(R.id.id_mainView, newsFragment, "news");
        }
        // The listener is set again on each creation so that a fragment, new or restored, reports
        // doneLoading to this activity instance.
        newsFragment.setNewsListInterface(HomeActivity.this);
        transaction.commit();

        prepLoadingFragment();
        
        // The 300 ms delay lets the asynchronously committed transaction attach the fragment
        // before loadData runs.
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
        newsFragment.loadData();
    }

    /**
     * Same steps as attachFragments: the overlay is shown first, then loadData runs.
     */
    public void loadDataFragment(){
    	showLoadingOverlay();
    	newsFragment.loadData();
    }

	/**
	 * Called by the fragment when its load ends; the overlay helpers come from BaseActivity.
	 */
	@Override
	public void doneLoading() {
		hideLoadingOverlay();
	}

	@Override
	public void goHome(View v){
		if(!(this instanceof HomeActivity)){
			Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);	
		}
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
