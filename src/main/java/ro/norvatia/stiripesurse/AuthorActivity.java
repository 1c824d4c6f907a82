package ro.norvatia.stiripesurse;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentTransaction;

import ro.selraria.social.stiripesurse.R;
import ro.norvatia.stiripesurse.modules.newslist.AuthorNewsListFragment;
import ro.norvatia.stiripesurse.modules.newslist.NewsListFragment;

/**
 * Shows the stories of the author given by the "id" extra.
 */
public class AuthorActivity extends BaseActivity implements NewsListFragment.NewsListInterface {

    AuthorNewsListFragment newsFragment;
    int author_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "id" extra must be there: with no extras at all this throws, and a missing key reads
        // as 0.
        author_id = getIntent().getExtras().getInt("id");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A screen made again (as after a rotation) takes back its restored fragment.
        newsFragment = (AuthorNewsListFragment) getSupportFragmentManager().findFragmentByTag("news");
        if (newsFragment == null) {
            newsFragment = new AuthorNewsListFragment();
            transaction.add(R.id.id_mainView, newsFragment, "news");
        }
        // A restored fragment is a new object, so the listener is set on every creation, not only
        // for a new one.
        newsFragment.setNewsListInterface(this);
        transaction.commit();

        // Must come before attachFragments, whose overlay this prepares.
        prepLoadingFragment();

        // Posted to the main thread 300 ms later, so the transaction committed above has run by
        // the time the list loads.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A screen closed or made again meanwhile loads nothing.
                if (!isDestroyed()) {
                    attachFragments();
                }
            }
        }, 300L);
    }

    public void attachFragments() {
        showLoadingOverlay();
        newsFragment.loadData(author_id);
    }

    @Override
    public void doneLoading() {
        hideLoadingOverlay();
    }
}
