package ro.norvatia.stiripesurse;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentTransaction;

import ro.selraria.social.stiripesurse.R;
import ro.norvatia.stiripesurse.modules.newslist.CategoryNewsListFragment;
import ro.norvatia.stiripesurse.modules.newslist.NewsListFragment;

/**
 * Shows one category's news list; the category comes from the "id" and "name" extras, which must
 * be present or onCreate throws.
 */
public class CategoryActivity extends BaseActivity implements NewsListFragment.NewsListInterface{

    CategoryNewsListFragment newsFragment;

    int category_id;
    String category_name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.category_id = this.getIntent().getExtras().getInt("id");
        this.category_name = this.getIntent().getExtras().getString("name");

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A screen made again (as after a rotation) takes back its restored fragment.
        newsFragment = (CategoryNewsListFragment) getSupportFragmentManager().findFragmentByTag("news");
        if (newsFragment == null) {
            newsFragment = new CategoryNewsListFragment();
            ft.add(R.id.id_mainView, newsFragment, "news");
        }
        newsFragment.setNewsListInterface(this);
        ft.commit();

        prepLoadingFragment();

        Handler h = new Handler();
        // Loading is delayed 300 ms after the fragment transaction is committed, so the fragment
        // is attached before loadData runs.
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

        newsFragment.loadData(category_id, category_name);
    }

    /**
     * Called by the list fragment when its data is in; removes the overlay shown in
     * attachFragments.
     */
    @Override
    public void doneLoading() {
        hideLoadingOverlay();
    }

}
