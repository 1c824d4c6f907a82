package ro.norvatia.stiripesurse.modules.newslist;

/**
 * The news list of the stories that match a search (the first page).
 */
public class SearchNewsListFragment extends NewsListFragment {

    public void loadData(String text) {
        // Page 0 asks for the first page; later pages are not loaded here.
        getDataMaster().getSearchListing(getListRunnable(), text, 0);
    }
}
