/*
 * Shows one news item through a DetailFragment tagged "news". After a re-creation it reuses the
 * restored fragment instead of adding a second one. After a 300 ms delay, and only if the activity
 * still exists, it shows the loading overlay and asks the fragment to load the id from the Intent.
 * The fragment's doneLoading call then hides the overlay.
 */
package ro.norvatia.stiripesurse;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import ro.selraria.social.stiripesurse.R;
import ro.norvatia.stiripesurse.modules.detail.DetailFragment;

public class DetailActivity__ extends BaseActivity implements DetailFragment.DetailNewsInterface{

    DetailFragment newsFragment;

    int news_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A screen made again (as after a rotation) takes back its restored fragment.
        newsFragment = (DetailFragment) getSupportFragmentManager().findFragmentByTag("news");
        if (newsFragment == null) {
            newsFragment = new DetailFragment();
            ft.add(R.id.id_mainView, newsFragment, "news");
        }
        newsFragment.setNewsInterface(this);
        ft.commit();

        // Runs before the delayed load, which is the step that shows the overlay.
        prepLoadingFragment();

        // Read before the delayed task can run, so attachFragments always sees the id.
        this.news_id = this.getIntent().getExtras().getInt("id");

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A screen closed or made again meanwhile loads nothing.
                if (!isDestroyed()) {
                    attachFragments();
                }
            }
        }, 300);
    }

    public void attachFragments() {
        showLoadingOverlay();
        newsFragment.loadData(news_id);
    }

    @Override
    public void doneLoading() {
        hideLoadingOverlay();
    }

    /**
     * Takes the clicked View so it can serve as a click handler; the view itself is not used.
     */
    public void shareNews(View view) {
        newsFragment.shareNewsToSocial();
    }

    @Override
    public void refreshView() {
        // Replaces the base refreshView and reapplies the stored text size in the fragment.
        newsFragment.refreshTextSize();
    }

}
