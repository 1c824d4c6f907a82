package ro.norvatia.stiripesurse.modules.newslist;

/**
 * The news list of one category's stories (the first page).
 */
public class CategoryNewsListFragment extends NewsListFragment {

    public void loadData(int id, String name) {
        // Page 0 asks for the first page; later pages are not loaded here.
        getDataMaster().getListingForCategory(getListRunnable(), id, name, 0);
    }
}
