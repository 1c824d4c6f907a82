/*
 * Tag listing screen: it takes a tag id and name from the launching intent and hosts a
 * TagNewsListFragment under the tag "news". After 300 ms it shows the loading overlay and loads
 * that tag's news, and doneLoading hides the overlay.
 */
package ro.norvatia.stiripesurse;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ro.selraria.social.stiripesurse.R;
import ro.norvatia.stiripesurse.modules.newslist.NewsListFragment;
import ro.norvatia.stiripesurse.modules.newslist.TagNewsListFragment;

public class TagActivity extends BaseActivity implements NewsListFragment.NewsListInterface{

	TagNewsListFragment newsFragment;
	int tag_id;
	String tag_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires extras; a missing "id" reads as 0 and a missing "name" as null, and both are
		// passed to loadData unchecked.
		tag_id = getIntent().getExtras().getInt("id");
		tag_name = getIntent().getExtras().getString("name");
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // A screen made again (as after a rotation) takes back its restored fragment.
        newsFragment = (TagNewsListFragment) manager.findFragmentByTag("news");
        if (newsFragment == null) {
            newsFragment = new TagNewsListFragment();
            transaction.add(R.id.id_mainView, newsFragment, "news");
        }
        // Set each time so that a restored fragment calls back into this instance.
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
        newsFragment.loadData(tag_id, tag_name);
    }

	@Override
	public void doneLoading() {
		hideLoadingOverlay();
	}
}
