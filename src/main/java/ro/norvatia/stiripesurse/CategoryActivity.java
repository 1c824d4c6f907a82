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
        newsFragment = new CategoryNewsListFragment();
        newsFragment.setNewsListInterface(this);
        ft.add(R.id.id_mainView, newsFragment);
        ft.commit();

        prepLoadingFragment();

        Handler h = new Handler();
        // Loading is delayed 300 ms after the fragment transaction is committed, so the fragment
        // is attached before loadData runs.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                atachFragments();
            }
        }, 300);
    }

    public void atachFragments() {
        showLoadingOverlay();

        newsFragment.loadData(category_id, category_name);
    }

    /**
     * Called by the list fragment when its data is in; removes the overlay shown in
     * atachFragments.
     */
    @Override
    public void doneLoading() {
        hideLoadingOverlay();
    }

}
