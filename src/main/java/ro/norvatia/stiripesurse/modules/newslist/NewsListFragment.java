/*
 * Builds a ListView over NewsListAdapter, fetches listings through DataMaster and feeds them to
 * the adapter through the JsonRunnable that getListRunnable makes. The subclasses reuse
 * getListRunnable with their own listing calls. The host screen learns that loading has ended
 * through a NewsListInterface. The host must be a BaseActivity, whose retry overlay a failed load
 * shows.
 */
package ro.norvatia.stiripesurse.modules.newslist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import ro.norvatia.stiripesurse.BaseActivity;
import ro.norvatia.stiripesurse.DetailActivity;
import ro.norvatia.stiripesurse.data.DataMaster;
import ro.norvatia.stiripesurse.data.JsonRunnable;
import ro.norvatia.stiripesurse.modules.menu.MenuDrawerFragment;
import ro.selraria.social.stiripesurse.R;

/**
 * The home news list: the menu listing is fetched first, so that its categories name the
 * sections and the drawer lists them, then the home listing, shown as JSONForAdapterFactory flattens it. A tap on a story
 * opens it in DetailActivity.
 */
public class NewsListFragment extends Fragment implements AdapterView.OnItemClickListener {

    NewsListInterface newsListInterface;
    NewsListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter is made here, so a listing must arrive after the view exists, because the
        // list runnable writes into it.
        ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(0xFFFFFFFF);
        adapter = new NewsListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    public void setNewsListInterface(NewsListInterface listener) {
        this.newsListInterface = listener;
    }

    public void loadData() {
        final DataMaster dataMaster = getDataMaster();
        dataMaster.getMenuListing(new JsonRunnable() {
            @Override
            public void run(JSONObject json) {
                // The answer can come after the fragment has left its screen; then nothing is
                // shown.
                if (!isAdded()) {
                    return;
                }
                if (json == null) {
                    showError();
                    return;
                }
                ((MenuDrawerFragment) getParentFragmentManager().findFragmentById(R.id.menu_drawer)).showCategories();
                dataMaster.getHomeListing(getListRunnable());
            }

            @Override
            public void showError() {
                getListRunnable().showError();
            }
        });
    }

    protected DataMaster getDataMaster() {
        // new Handler() binds to the calling thread's looper, which is the main one when this is
        // called from the fragment's lifecycle.
        return DataMaster.getInstance(getActivity(), new Handler());
    }

    /** Shows the flattened listing it is given, then tells the screen that loading is done. */
    protected JsonRunnable getListRunnable() {
        return new JsonRunnable() {
            @Override
            public void run(JSONObject json) {
                // setData clears the rows first, so a later listing replaces an earlier one
                // instead of adding to it.
                adapter.setData(json);
                if (newsListInterface != null) {
                    newsListInterface.doneLoading();
                }
            }

            // A failed load of either the menu listing or a news listing ends here, leaving the
            // overlay up with its retry button.
            @Override
            public void showError() {
                ((BaseActivity) getActivity()).showRetry();
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        // Only story rows reach here, since headers are disabled; a story without an id sends 0.
        intent.putExtra("id", adapter.getItem(position).optInt("id"));
        startActivity(intent);
    }

    /**
     * Implemented by the host screen; AuthorActivity hides its loading overlay in doneLoading.
     */
    public interface NewsListInterface {
        void doneLoading();
    }
}
